/*
 * Starts the plugin by building its shared services and wiring them together, in an order that
 * matters: the config is loaded first because the built-in trackers read values from it, and the
 * shutdown scheduler exists before the trackers because the daily-restart tracker is given it.
 * Trackers are registered before the frame manager is enabled, so the registry already holds them
 * then. The getters expose each service to the command handler, which reads them on every call. On
 * disable, only the frame manager and the two schedulers are torn down.
 */
package net.dorrimex.redOut;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import net.dorrimex.redOut.command.RedOutCommand;
import net.dorrimex.redOut.config.PluginConfig;
import net.dorrimex.redOut.frame.FrameManager;
import net.dorrimex.redOut.listener.ItemFrameListener;
import net.dorrimex.redOut.scheduler.DailyCommandScheduler;
import net.dorrimex.redOut.scheduler.ShutdownScheduler;
import net.dorrimex.redOut.tracker.TrackerRegistry;
import net.dorrimex.redOut.tracker.impl.DailyRestartTracker;
import net.dorrimex.redOut.tracker.impl.MsptTracker;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class RedOut extends JavaPlugin {

    private PluginConfig pluginConfig;
    private TrackerRegistry trackerRegistry;
    private FrameManager frameManager;
    private ShutdownScheduler shutdownScheduler;
    private DailyCommandScheduler dailyCommandScheduler;

    @Override
    public void onEnable() {
        // Save default config if it doesn't exist
        saveDefaultConfig();

        // Initialise config
        pluginConfig = new PluginConfig(this);
        // The reload has to come before registerDefaultTrackers, which reads the mspt maximum and
        // the daily restart time from this config.
        pluginConfig.reload();

        // Initialise tracker registry
        trackerRegistry = new TrackerRegistry(getLogger());

        // Initialise shutdown scheduler
        shutdownScheduler = new ShutdownScheduler(this);

        // Register built-in trackers
        registerDefaultTrackers();

        // Initialise frame manager
        frameManager = new FrameManager(this, trackerRegistry);
        // By this point both built-in trackers are already registered, so the registry passed in
        // is fully populated when enable runs.
        frameManager.enable();

        // Initialise daily command scheduler
        dailyCommandScheduler = new DailyCommandScheduler(this);
        // The same schedule call is made again by the reload and daily subcommands when the
        // restart time changes.
        dailyCommandScheduler.schedule();

        // Listeners
        getServer().getPluginManager().registerEvents(
                new ItemFrameListener(frameManager, trackerRegistry), this);

        // Commands via Paper Lifecycle API + Brigadier
        LifecycleEventManager<Plugin> manager = getLifecycleManager();
        // The command is registered inside a COMMANDS lifecycle handler, which receives the
        // registrar, rather than being registered directly in onEnable.
        manager.registerEventHandler(LifecycleEvents.COMMANDS, event -> {
            final Commands commands = event.registrar();
            commands.register(
                    "redout",
                    "RedOut management command",
                    new RedOutCommand(this));
        });

        // The count covers only what registerDefaultTrackers added, which is two trackers.
        getLogger().info("RedOut enabled. Trackers: " + trackerRegistry.getAll().size());
    }

    @Override
    public void onDisable() {
        // A field is still null if onEnable stopped before assigning it, so each teardown call is
        // guarded.
        if (frameManager != null)
            frameManager.disable();
        if (shutdownScheduler != null)
            shutdownScheduler.cancel();
        if (dailyCommandScheduler != null)
            dailyCommandScheduler.cancel();
        getLogger().info("RedOut disabled.");
    }

    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    public TrackerRegistry getTrackerRegistry() {
        return trackerRegistry;
    }

    public FrameManager getFrameManager() {
        return frameManager;
    }

    public ShutdownScheduler getShutdownScheduler() {
        return shutdownScheduler;
    }

    public DailyCommandScheduler getDailyCommandScheduler() {
        return dailyCommandScheduler;
    }

    /**
     * Register all built-in trackers. Add new trackers here.
     */
    private void registerDefaultTrackers() {
        // 50.0 is passed as the fallback for the "mspt" key.
        double msptMax = pluginConfig.getTrackerMaxValue("mspt", 50.0);
        trackerRegistry.register(new MsptTracker(msptMax));

        // The tracker shares the single shutdownScheduler instance, which is why that scheduler is
        // built before this method runs.
        trackerRegistry.register(new DailyRestartTracker(
                pluginConfig.getDailyRestartTime(),
                shutdownScheduler,
                this));
    }
}
