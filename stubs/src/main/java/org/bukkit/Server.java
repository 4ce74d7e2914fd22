// Stand-in for the Paper server (see README), the host that loads RedOut; not Paper's code.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * One server with one world, {@code world}: loads the plugin that plugin.yml names, runs its tasks
 * on the tick, measures the ticks, fires the game's events and runs console lines as commands.
 */
public class Server {

    private final PrintStream out;
    private final Logger logger;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Commands commands = new Commands();
    private final List<World> worlds = List.of(new World("world"));
    private final List<Player> players = new ArrayList<>();
    private final Queue<String> console = new ConcurrentLinkedQueue<>();
    private final long[] tickTimes = new long[100];
    private final CommandSender consoleSender = new CommandSender() {
        @Override
        public void sendMessage(Component message) { out.println(PlainTextComponentSerializer.plainText().serialize(message)); }

        @Override
        public boolean hasPermission(String permission) { return true; }
    };
    private final JavaPlugin plugin;
    private int ticks;
    private boolean running = true;

    /** Starts the server in {@code folder}, printing its console to {@code out}, and enables the plugin. */
    public Server(File folder, PrintStream out) throws Exception {
        this.out = out;
        this.logger = logger("Server");
        Bukkit.setServer(this);

        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), logger(name));
        logger.info("Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
        plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS, () -> commands);
    }

    private Logger logger(String name) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (isLoggable(record)) out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() { out.flush(); }

            @Override
            public void close() {}
        });
        return log;
    }

    public Logger getLogger() { return logger; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public Commands getCommands() { return commands; }
    public List<World> getWorlds() { return worlds; }
    public List<Player> getOnlinePlayers() { return players; }
    public CommandSender getConsoleSender() { return consoleSender; }
    public JavaPlugin getPlugin() { return plugin; }
    public boolean isRunning() { return running; }

    /** The durations of the recent ticks (up to 100), in nanoseconds. */
    public long[] getTickTimes() { return Arrays.copyOf(tickTimes, Math.min(ticks, tickTimes.length)); }

    /** One tick: the console lines that came in, then the due tasks; its duration is kept. */
    public void tick() {
        long start = System.nanoTime();
        for (String line; running && (line = console.poll()) != null; ) command(line);
        scheduler.tick();
        tickTimes[ticks++ % tickTimes.length] = System.nanoTime() - start;
    }

    /** Runs a line typed at the console. */
    public void command(String line) {
        if (!line.isBlank() && !execute(consoleSender, line))
            consoleSender.sendMessage(Component.text("Unknown command. Type \"redout\" for RedOut's, or \"stop\"."));
    }

    /** Runs {@code stop} or a registered command for the sender; false when the label is unknown. */
    public boolean execute(CommandSender sender, String line) {
        String[] words = line.strip().replaceFirst("^/", "").split("\\s+");
        // Any sender may stop the server here; the game's stop command needs operator permission.
        if (words[0].equalsIgnoreCase("stop")) {
            shutdown();
            return true;
        }
        BasicCommand command = commands.get(words[0]);
        if (command == null) return false;
        command.execute(() -> sender, Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    public Player addPlayer(String name, String... permissions) {
        Player player = new Player(name, Set.of(permissions));
        players.add(player);
        return player;
    }

    /** A right-click: unless cancelled, an empty frame takes one held item and a filled one turns a step. */
    public void rightClick(Player player, Entity target, EquipmentSlot hand) {
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(player, target, hand);
        pluginManager.callEvent(event);
        if (event.isCancelled() || !(target instanceof ItemFrame frame)) return;
        if (!frame.getItem().getType().isAir()) {
            frame.setRotation(Rotation.values()[(frame.getRotation().ordinal() + 1) % Rotation.values().length]);
            return;
        }
        ItemStack held = player.getInventory().getItem(hand);
        if (held != null && !held.getType().isAir()) frame.setItem(held.takeOne());
    }

    /** An attack: unless cancelled, a frame drops its item. */
    public void attack(Entity target) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(target);
        pluginManager.callEvent(event);
        // The item is only cleared here; in the game it drops into the world.
        if (!event.isCancelled() && target instanceof ItemFrame frame) frame.setItem(null);
    }

    /** A frame breaking: unless cancelled, it is removed from its world. */
    public void breakHanging(Entity target) {
        HangingBreakEvent event = new HangingBreakEvent(target);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) target.remove();
    }

    /** Disables the plugin, cancels every task and ends the tick loop. */
    public void shutdown() {
        if (!running) return;
        running = false;
        logger.info("Stopping the server");
        plugin.onDisable();
        scheduler.cancelAll();
    }

    /** Starts the server in the folder given (default {@code server}), ticks 20 times a second and reads the console until {@code stop}. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "server"), System.out);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) server.console.add(line);
            } catch (IOException ignored) {
                // the console is gone; the server runs on until a command stops it
            }
        });
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            long start = System.nanoTime();
            server.tick();
            TimeUnit.NANOSECONDS.sleep(50_000_000L - (System.nanoTime() - start));
        }
    }
}
