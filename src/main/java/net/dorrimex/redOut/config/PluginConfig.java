/*
 * Reads config.yml into cached fields on each reload(), clamping the signal interval, parsing the
 * daily restart time and turning the two command sections into PreShutdownCommand lists. The
 * getters return these cached values, so reload() must run before they mean anything: until then
 * the restart time is null and both command lists are empty. getTrackerMaxValue is the exception,
 * since it queries the live configuration on every call.
 */
package net.dorrimex.redOut.config;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.dorrimex.redOut.RedOut;
import net.dorrimex.redOut.scheduler.PreShutdownCommand;
import net.dorrimex.redOut.util.TimeParser;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Loads and exposes all plugin configuration values.
 * Call {@link #reload()} after config.yml changes on disk.
 */
public class PluginConfig {

    private static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("HH:mm");

    private final RedOut plugin;

    private int updateIntervalTicks;
    private long signalIntervalSeconds;
    private LocalTime dailyRestartTime;
    private boolean dailyRestartEnabled;
    private List<PreShutdownCommand> shutdownCommands = new ArrayList<>();
    private List<PreShutdownCommand> dailyRestartCommands = new ArrayList<>();

    public PluginConfig(RedOut plugin) {
        this.plugin = plugin;
    }

    /**
     * Reloads all values from {@code config.yml}.
     */
    public void reload() {
        plugin.reloadConfig();
        FileConfiguration cfg = plugin.getConfig();

        updateIntervalTicks = cfg.getInt("update-interval-ticks", 20);
        signalIntervalSeconds = cfg.getLong("signal-interval-seconds", 60);

        // Values of zero or below become 1, so getMinShutdownSeconds never returns less than 8.
        if (signalIntervalSeconds < 1) signalIntervalSeconds = 1;

        String timeStr = cfg.getString("trackers.daily restart.time", "03:00");
        // Any casing of "disabled" switches the restart off, and the time is only parsed when the
        // restart stays enabled.
        dailyRestartEnabled = !timeStr.equalsIgnoreCase("disabled");
        if (dailyRestartEnabled) {
            try {
                // The HH:mm pattern needs a two-digit hour, so "3:00" fails here and falls back to
                // 03:00.
                dailyRestartTime = LocalTime.parse(timeStr, TIME_FMT);
            } catch (DateTimeParseException e) {
                plugin.getLogger().warning("[PluginConfig] Invalid restart time '" + timeStr
                        + "', defaulting to 03:00. Expected format: HH:mm");
                dailyRestartTime = LocalTime.of(3, 0);
            }
        }

        // Each reload builds fresh lists rather than changing the old ones.
        shutdownCommands      = parseCommands(cfg, "shutdown-commands");
        dailyRestartCommands  = parseCommands(cfg, "daily-restart-commands");
    }

    public int getUpdateIntervalTicks() { return updateIntervalTicks; }
    public long getSignalIntervalSeconds() { return signalIntervalSeconds; }
    public LocalTime getDailyRestartTime() { return dailyRestartTime; }
    public boolean isDailyRestartEnabled() { return dailyRestartEnabled; }
    public List<PreShutdownCommand> getShutdownCommands() { return shutdownCommands; }
    public List<PreShutdownCommand> getDailyRestartCommands() { return dailyRestartCommands; }

    /**
     * The minimum sensible pre-shutdown window in seconds - the largest of
     * 8× the signal-interval and all configured pre-shutdown command offsets.
     */
    public long getMinShutdownSeconds() {
        // For example, a 60-second interval gives 480, and offsets of 600 and 30 give 600, so the
        // method returns 600. With no commands configured, orElse(0) leaves the interval term as
        // the result.
        long byInterval = signalIntervalSeconds * 8L;
        long byCommands = shutdownCommands.stream()
                .mapToLong(PreShutdownCommand::secondsBefore)
                .max()
                .orElse(0L);
        return Math.max(byInterval, byCommands);
    }

    /**
     * Reads the per-tracker override for max-value from the config.
     * If the tracker has {@code max-value} set, that is used; otherwise {@code defaultMax}.
     */
    public double getTrackerMaxValue(String trackerId, double defaultMax) {
        // The tracker ID is lowercased, so only lowercase tracker keys in the config match.
        return plugin.getConfig().getDouble("trackers." + trackerId.toLowerCase() + ".max-value", defaultMax);
    }

    // ---- Parsing --------

    private List<PreShutdownCommand> parseCommands(FileConfiguration cfg, String sectionKey) {
        List<PreShutdownCommand> result = new ArrayList<>();
        ConfigurationSection section = cfg.getConfigurationSection(sectionKey);
        // A missing section yields an empty list instead of null.
        if (section == null) return result;

        // Only direct child keys are read, and each key is a time expression for TimeParser. Blank
        // commands and unparseable keys are skipped, and unparseable keys also log a warning, so
        // one bad entry never drops the rest.
        for (String key : section.getKeys(false)) {
            String command = section.getString(key);
            if (command == null || command.isBlank()) continue;
            try {
                long seconds = TimeParser.parseSeconds(key);
                result.add(new PreShutdownCommand(seconds, command));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("[PluginConfig] Invalid key '" + key + "' in " + sectionKey + ": " + e.getMessage());
            }
        }

        // Sort descending so largest secondsBefore fires first (earliest warning first)
        result.sort(Comparator.comparingLong(PreShutdownCommand::secondsBefore).reversed());
        return result;
    }
}
