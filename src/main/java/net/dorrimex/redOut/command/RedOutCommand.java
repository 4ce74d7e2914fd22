/*
 * Handles /redout and its subcommands. execute lowercases the first word, dispatches on it, and
 * passes each handler the remaining words. Every handler works on live state reached through the
 * plugin's getters: the config, the frame manager, the shutdown scheduler, the daily command
 * scheduler and the tracker registered as "daily restart". Changing the daily time keeps four
 * places in step, in this order: the config value, the saved file plus the reloaded PluginConfig,
 * the daily command scheduler, and the tracker. suggest picks tab completions from the number of
 * words typed.
 */
package net.dorrimex.redOut.command;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.time.Instant;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.dorrimex.redOut.RedOut;
import net.dorrimex.redOut.scheduler.ShutdownScheduler;
import net.dorrimex.redOut.tracker.MetricTracker;
import net.dorrimex.redOut.tracker.impl.DailyRestartTracker;
import net.dorrimex.redOut.util.TimeParser;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * Paper calls execute and suggest with the words that follow the command label.
 */
public class RedOutCommand implements BasicCommand {

    /**
     * Used both to parse the daily time argument and to print restart times, so parsing and
     * display share one two-digit 24-hour form such as 03:00.
     */
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final RedOut plugin;

    public RedOutCommand(RedOut plugin) {
        this.plugin = plugin;
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    private static void msg(CommandSender s, String miniMessage) {
        // The string is parsed as MiniMessage markup, so tags like <gold> become colours.
        s.sendMessage(MM.deserialize(miniMessage));
    }

    private static void msg(CommandSender s, Component component) {
        s.sendMessage(component);
    }

    // =========================================================================
    // Execution
    // =========================================================================

    @Override
    public void execute(@NotNull CommandSourceStack source, @NotNull String[] args) {
        CommandSender sender = source.getSender();

        // Sending a bare /redout only lists the subcommands and changes nothing.
        if (args.length == 0) {
            msg(sender, "<gold>[RedOut]</gold> Subcommands: <yellow>reload</yellow>, <yellow>status</yellow>, <yellow>trackers</yellow>, <yellow>schedule</yellow>.");
            return;
        }

        // Each branch gets the arguments minus the subcommand word, e.g. "/redout trackers list
        // #all" passes ["list", "#all"] to cmdTrackers.
        switch (args[0].toLowerCase()) {
            case "reload" -> cmdReload(sender);
            case "status" -> cmdStatus(sender);
            case "trackers" -> cmdTrackers(sender, Arrays.copyOfRange(args, 1, args.length));
            case "schedule" -> cmdSchedule(sender, Arrays.copyOfRange(args, 1, args.length));
            default -> msg(sender, "<red>[RedOut]</red> Unknown subcommand: <white>" + args[0] + "</white>");
        }
    }

    // =========================================================================
    // /redout reload
    // =========================================================================

    private void cmdReload(CommandSender sender) {
        if (!sender.hasPermission("redout.reload")) {
            noPerms(sender);
            return;
        }
        // The config is reloaded first so that the frame manager and daily scheduler are
        // rescheduled after PluginConfig holds the new values.
        plugin.getPluginConfig().reload();
        plugin.getFrameManager().reschedule();
        plugin.getDailyCommandScheduler().schedule();

        // The instanceof check also covers a missing tracker (null), in which case no restart time
        // is pushed.
        MetricTracker t = plugin.getTrackerRegistry().get("daily restart");
        if (t instanceof DailyRestartTracker drt) {
            drt.setRestartTime(plugin.getPluginConfig().getDailyRestartTime());
        }
        msg(sender, "<green>[RedOut]</green> Config reloaded.");
    }

    // =========================================================================
    // /redout status
    // =========================================================================

    private void cmdStatus(CommandSender sender) {
        if (!sender.hasPermission("redout.status")) {
            noPerms(sender);
            return;
        }

        ShutdownScheduler ss = plugin.getShutdownScheduler();
        MetricTracker drt = plugin.getTrackerRegistry().get("daily restart");

        // A one-time shutdown is reported only when the scheduler says it is scheduled and also
        // has a target instant.
        if (ss.isScheduled() && ss.getScheduledInstant() != null) {
            // The time left is clamped to 0, so a target that has already passed but not yet fired
            // shows zero rather than a negative value.
            long secs = ss.getScheduledInstant().getEpochSecond() - Instant.now().getEpochSecond();
            msg(sender, "<gold>[RedOut]</gold> Next shutdown: <yellow>one-time</yellow> <gray>(in "
                    + TimeParser.format(Math.max(0, secs)) + ")</gray>");
        } else {
            msg(sender, "<gold>[RedOut]</gold> Next shutdown: <gray>no one-time scheduled</gray>");
        }

        // If no DailyRestartTracker is registered, the status output has no daily line at all.
        if (drt instanceof DailyRestartTracker d) {
            if (d.isDailyEnabled() && d.getRestartTime() != null) {
                // between() is negative when the restart time is earlier in the day than now. For
                // example, at 23:00 with a 03:00 restart it gives -72000, and adding 86400 gives
                // 14400 s (4 h). Exactly zero also rolls over to a full day.
                long dailySecs = ChronoUnit.SECONDS.between(LocalTime.now(), d.getRestartTime());
                if (dailySecs <= 0)
                    dailySecs += 86400L;
                msg(sender, "<gold>[RedOut]</gold> Daily restart: <yellow>" + d.getRestartTime().format(HM)
                        + "</yellow> <gray>(in " + TimeParser.format(dailySecs) + ")</gray>");
            } else {
                msg(sender, "<gold>[RedOut]</gold> Daily restart: <gray>disabled</gray>");
            }
        }
    }

    // =========================================================================
    // /redout trackers list <id | #all>
    // =========================================================================

    private void cmdTrackers(CommandSender sender, String[] args) {
        if (!sender.hasPermission("redout.trackers")) {
            noPerms(sender);
            return;
        }
        // Both the word "list" and at least one filter word are required.
        if (args.length < 2 || !args[0].equalsIgnoreCase("list")) {
            msg(sender, "<red>[RedOut]</red> Usage: /redout trackers list <#all|trackerId>");
            return;
        }

        // Tracker ids may contain spaces, so every argument after "list" is joined into one
        // filter, e.g. "daily restart".
        String filter = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        // "#all" in any letter case selects every tracker id.
        boolean all = filter.equalsIgnoreCase("#all");

        // Maps each tracker id to the locations of its frames. An empty map gets its own message,
        // separate from the case where the filter matches nothing.
        Map<String, List<Location>> frameMap = plugin.getFrameManager().getTrackedFrameLocations();

        if (frameMap.isEmpty()) {
            msg(sender, "<yellow>[RedOut]</yellow> No tracked frames are currently loaded.");
            return;
        }

        boolean found = false;
        for (var entry : frameMap.entrySet()) {
            String id = entry.getKey();
            // Ids are compared without regard to case, and every matching entry is printed.
            if (!all && !id.equalsIgnoreCase(filter))
                continue;
            found = true;

            List<Location> locs = entry.getValue();
            msg(sender, "<gold>[RedOut]</gold> Tracker <yellow>" + id + "</yellow> <gray>(" + locs.size()
                    + " frame(s))</gray>:");
            for (Location loc : locs) {
                World w = loc.getWorld();
                // A location whose world is null is printed as "unknown" instead of failing.
                String dim = w != null ? w.getName() : "unknown";
                msg(sender, String.format("  <white>%s</white> <gray>@ %d, %d, %d</gray>",
                        dim, loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()));
            }
        }

        if (!found) {
            msg(sender, "<yellow>[RedOut]</yellow> No loaded frames found for tracker: <white>" + filter + "</white>");
        }
    }

    // =========================================================================
    // /redout schedule shutdown <...>
    // =========================================================================

    private void cmdSchedule(CommandSender sender, String[] args) {
        if (!sender.hasPermission("redout.schedule")) {
            noPerms(sender);
            return;
        }
        if (args.length == 0 || !args[0].equalsIgnoreCase("shutdown")) {
            msg(sender, "<red>[RedOut]</red> Usage: /redout schedule shutdown <set|unset|status|daily> [args]");
            return;
        }
        // The set, unset, status and daily actions have no permission checks of their own, so
        // redout.schedule here guards all of them.
        cmdShutdown(sender, Arrays.copyOfRange(args, 1, args.length));
    }

    private void cmdShutdown(CommandSender sender, String[] args) {
        if (args.length == 0) {
            msg(sender, "<red>[RedOut]</red> Usage: /redout schedule shutdown <set|unset|status|daily>");
            return;
        }
        switch (args[0].toLowerCase()) {
            case "set" -> cmdShutdownSet(sender, Arrays.copyOfRange(args, 1, args.length));
            case "unset" -> cmdShutdownUnset(sender);
            case "status" -> cmdShutdownStatus(sender);
            case "daily" -> cmdShutdownDaily(sender, Arrays.copyOfRange(args, 1, args.length));
            default -> msg(sender, "<red>[RedOut]</red> Unknown: <white>" + args[0] + "</white>");
        }
    }

    private void cmdShutdownSet(CommandSender sender, String[] args) {
        if (args.length == 0) {
            msg(sender, "<red>[RedOut]</red> Usage: /redout schedule shutdown set <time> [--force]");
            msg(sender, "<gray>  Time formats: <white>10m  30m  2h  23:00  23:00:00</white></gray>");
            msg(sender, "<gray>  Minimum: <white>8 minutes</white> (override with <white>--force</white>)</gray>");
            return;
        }
        // "--force" may appear anywhere among the words, and the last word that is not the flag
        // becomes the time. For example, "30m --force 1h" schedules 1h with force on.
        boolean force = false;
        String timeArg = null;
        for (String a : args) {
            if (a.equalsIgnoreCase("--force"))
                force = true;
            else
                timeArg = a;
        }
        // This is reached only when every word given was "--force".
        if (timeArg == null) {
            msg(sender, "<red>[RedOut]</red> Please provide a time argument.");
            return;
        }

        long seconds;
        try {
            // A parse failure arrives as an IllegalArgumentException whose message is shown to the
            // sender as is.
            seconds = TimeParser.parseSeconds(timeArg);
        } catch (IllegalArgumentException e) {
            msg(sender, "<red>[RedOut]</red> " + e.getMessage());
            return;
        }

        try {
            // The scheduler can also reject the request with an IllegalArgumentException; per the
            // usage text, a time under 8 minutes needs --force. The success message is sent only
            // if schedule returns normally.
            plugin.getShutdownScheduler().schedule(seconds, force);
            msg(sender, "<green>[RedOut]</green> Shutdown scheduled in <yellow>" + TimeParser.format(seconds)
                    + "</yellow>.");
        } catch (IllegalArgumentException e) {
            msg(sender, "<red>[RedOut]</red> " + e.getMessage());
        }
    }

    private void cmdShutdownUnset(CommandSender sender) {
        ShutdownScheduler ss = plugin.getShutdownScheduler();
        if (!ss.isScheduled()) {
            msg(sender, "<yellow>[RedOut]</yellow> No one-time shutdown is currently scheduled.");
            return;
        }
        // Only the one-time shutdown is cancelled; the daily restart is left alone.
        ss.cancel();
        msg(sender, "<green>[RedOut]</green> One-time shutdown cancelled.");
    }

    private void cmdShutdownStatus(CommandSender sender) {
        // A null status line means no one-time shutdown is pending.
        String line = plugin.getShutdownScheduler().getStatusLine();
        if (line == null) {
            msg(sender, "<yellow>[RedOut]</yellow> No one-time shutdown scheduled.");
        } else {
            msg(sender, "<gold>[RedOut]</gold> " + line);
        }

        MetricTracker t = plugin.getTrackerRegistry().get("daily restart");
        if (t instanceof DailyRestartTracker drt) {
            // The figure in brackets comes from timeFromNow, so it shows whichever comes sooner:
            // the daily restart or a pending one-time shutdown.
            if (drt.isDailyEnabled() && drt.getRestartTime() != null) {
                msg(sender, "<gold>[RedOut]</gold> Daily restart at: <yellow>" + drt.getRestartTime().format(HM)
                        + "</yellow> <gray>(" + timeFromNow(drt, plugin) + ")</gray>");
            } else {
                msg(sender, "<gold>[RedOut]</gold> Daily restart: <gray>disabled</gray>");
            }
        }
    }

    private void cmdShutdownDaily(CommandSender sender, String[] args) {
        if (args.length == 0) {
            msg(sender, "<red>[RedOut]</red> Usage: /redout schedule shutdown daily <HH:mm|disable>");
            return;
        }

        // Disabling writes the literal "disabled" into the config, saves it, reloads PluginConfig,
        // cancels the daily command scheduler and clears the tracker's time. This leaves the file,
        // the scheduler and the tracker agreeing with each other.
        if (args[0].equalsIgnoreCase("disable")) {
            plugin.getConfig().set("trackers.daily restart.time", "disabled");
            plugin.saveConfig();
            plugin.getPluginConfig().reload();
            plugin.getDailyCommandScheduler().cancel();
            MetricTracker t = plugin.getTrackerRegistry().get("daily restart");
            if (t instanceof DailyRestartTracker drt)
                drt.setRestartTime(null);
            msg(sender, "<green>[RedOut]</green> Daily restart <red>disabled</red> and saved to config.");
            return;
        }

        LocalTime parsed;
        try {
            // HH:mm requires two-digit hours and minutes, so "3:00" or "03:00:00" fails. Any
            // exception from parsing is treated as a bad format.
            parsed = LocalTime.parse(args[0], HM);
        } catch (Exception e) {
            msg(sender, "<red>[RedOut]</red> Invalid time format. Use HH:mm (e.g. <white>03:00</white>) or <white>disable</white>.");
            return;
        }

        // The parsed value is stored re-formatted, so the config always holds the canonical HH:mm
        // text.
        plugin.getConfig().set("trackers.daily restart.time", parsed.format(HM));
        plugin.saveConfig();
        plugin.getPluginConfig().reload();
        // The scheduler is re-armed after the reload, so PluginConfig already holds the new time.
        plugin.getDailyCommandScheduler().schedule();

        MetricTracker t = plugin.getTrackerRegistry().get("daily restart");
        if (t instanceof DailyRestartTracker drt)
            drt.setRestartTime(parsed);
        msg(sender, "<green>[RedOut]</green> Daily restart time updated to <yellow>" + parsed.format(HM)
                + "</yellow> and saved to config.");
    }

    // =========================================================================
    // Tab suggestions
    // =========================================================================

    @Override
    public @NotNull Collection<String> suggest(@NotNull CommandSourceStack source, @NotNull String[] args) {
        // Completions are chosen only by how many words have been typed, and each list is returned
        // unfiltered.
        return switch (args.length) {
            case 0, 1 -> List.of("reload", "status", "trackers", "schedule");
            case 2 -> switch (args[0].toLowerCase()) {
                case "schedule" -> List.of("shutdown");
                case "trackers" -> List.of("list");
                default -> List.of();
            };
            case 3 -> switch (args[0].toLowerCase()) {
                case "schedule" -> args[1].equalsIgnoreCase("shutdown") ? List.of("set", "unset", "status", "daily")
                        : List.of();
                case "trackers" -> args[1].equalsIgnoreCase("list") ? buildTrackerSuggestions() : List.of();
                default -> List.of();
            };
            // At four words the choice depends only on the third word, "set" or "daily", which
            // picks time examples or daily presets.
            case 4 -> switch (args[2].toLowerCase()) {
                case "set" -> List.of("10m", "30m", "1h", "2h", "23:00");
                case "daily" -> List.of("03:00", "04:00", "05:00", "disable");
                default -> List.of();
            };
            // "--force" is offered only as the fifth word, after a time has been given to set.
            case 5 -> args[2].equalsIgnoreCase("set") ? List.of("--force") : List.of();
            default -> List.of();
        };
    }

    /**
     * "#all" comes first, followed by each registered id as a single entry even when it contains a
     * space, like "daily restart".
     */
    private List<String> buildTrackerSuggestions() {
        List<String> list = new ArrayList<>();
        list.add("#all");
        plugin.getTrackerRegistry().getAll().forEach(t -> list.add(t.getId()));
        return list;
    }

    /**
     * Returns the seconds until the sooner of the next daily restart and a pending one-time
     * shutdown. For example, a daily restart 5 h away and a one-time shutdown 40 min away gives
     * 2400 s.
     */
    private static String timeFromNow(DailyRestartTracker tracker, RedOut plugin) {
        long dailySecs = ChronoUnit.SECONDS.between(LocalTime.now(), tracker.getRestartTime());
        if (dailySecs <= 0)
            dailySecs += 86400L;
        long secs = dailySecs;
        ShutdownScheduler ss = plugin.getShutdownScheduler();
        if (ss.isScheduled()) {
            var target = ss.getScheduledInstant();
            if (target != null) {
                long onetimeSecs = target.getEpochSecond() - Instant.now().getEpochSecond();
                // A one-time target that has already passed (zero or negative seconds) never
                // replaces the daily figure.
                if (onetimeSecs > 0 && onetimeSecs < secs)
                    secs = onetimeSecs;
            }
        }
        return TimeParser.format(secs) + " from now";
    }

    private static void noPerms(CommandSender s) {
        msg(s, "<red>[RedOut]</red> You don't have permission.");
    }
}
