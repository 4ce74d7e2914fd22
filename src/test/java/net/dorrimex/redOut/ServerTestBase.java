package net.dorrimex.redOut;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server on RedOut in a temporary folder, as its main does, and reads its console. */
abstract class ServerTestBase {

    /**
     * JUnit gives each test a fresh folder, so each starts with no config.
     */
    @TempDir
    Path folder;
    final ByteArrayOutputStream console = new ByteArrayOutputStream();
    Server server;
    RedOut plugin;

    /** Starts the server, first setting the given config paths to the given values. */
    void start(Object... pathsAndValues) throws Exception {
        // Edits go to disk before the server starts, so the plugin reads them on enable. With
        // none, it writes its own default.
        if (pathsAndValues.length > 0) configure(pathsAndValues);
        server = new Server(folder.toFile(), new PrintStream(console, true));
        plugin = (RedOut) server.getPlugin();
    }

    Path configFile() {
        return folder.resolve("plugins/RedOut/config.yml");
    }

    /** Sets paths of the config file on disk to values, starting from the bundled default. */
    void configure(Object... pathsAndValues) throws IOException {
        // Starting from the bundled default keeps unlisted keys, and later calls build on earlier
        // edits.
        if (Files.notExists(configFile())) {
            Files.createDirectories(configFile().getParent());
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                Files.copy(in, configFile());
            }
        }
        FileConfiguration config = FileConfiguration.load(configFile().toFile());
        // Arguments come as path, value pairs.
        for (int i = 0; i < pathsAndValues.length; i += 2) config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        config.save(configFile().toFile());
    }

    /** What the console printed while it ran the line. */
    String run(String line) {
        int from = console.size();
        server.command(line);
        return console.toString().substring(from);
    }

    /** What the console printed during up to n ticks; the server may stop before. */
    String ticks(long n) {
        int from = console.size();
        for (long i = 0; i < n && server.isRunning(); i++) server.tick();
        return console.toString().substring(from);
    }

    /** The clock time this many minutes from now, as HH:mm. */
    static String inMinutes(long minutes) {
        // Truncated to the minute, so the time is up to 59 s sooner than asked; it wraps past
        // midnight.
        return LocalTime.now().plusMinutes(minutes).format(DateTimeFormatter.ofPattern("HH:mm"));
    }
}
