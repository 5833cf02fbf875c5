/*
 * Plugin entry point that builds every manager from the current configuration, then registers the
 * chat listener and the /elementa command, disabling itself if any of those steps throws. The
 * managers live in instance fields and other code reaches them through the getters, so whatever
 * loadManagers last assigned is what callers see. reload shuts down the spam filter and
 * performance logger, rebuilds all managers from disk and reports the time taken, or -1 on
 * failure. The static instance is assigned before anything else in onEnable, so getInstance is
 * usable by code reached during loading.
 */
package dev.elementa;

import dev.elementa.command.ElementaCommand;
import dev.elementa.config.ConfigManager;
import dev.elementa.config.FormatManager;
import dev.elementa.config.LangManager;
import dev.elementa.listener.AsyncChatListener;
import dev.elementa.metrics.PerformanceLogger;
import dev.elementa.security.AntiCapsFilter;
import dev.elementa.security.AntiSpamFilter;
import dev.elementa.security.BlacklistFilter;

import java.util.logging.Level;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for Elementa.
 * Acts as the central hub for all managers and services.
 */
public final class Elementa extends JavaPlugin {

    /**
     * Null until onEnable runs, so getInstance must not be relied on before the plugin is enabled.
     */
    private static Elementa instance;
    /**
     * One parser shared by every caller; it is created with the class, so it is available even
     * before onEnable.
     */
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private ConfigManager configManager;
    private FormatManager formatManager;
    private LangManager langManager;
    private AntiCapsFilter antiCapsFilter;
    private AntiSpamFilter antiSpamFilter;
    private BlacklistFilter blacklistFilter;
    private PerformanceLogger performanceLogger;

    @Override
    public void onEnable() {
        instance = this;
        final long startTime = System.currentTimeMillis();

        printBanner();

        // Any exception from loading, listener or command registration lands in the catch below,
        // and the early return there skips the timing message.
        try {
            loadManagers();
            registerListeners();
            registerCommands();
        } catch (Exception ex) {
            getLogger().log(Level.SEVERE, "Failed to enable Elementa — disabling plugin.", ex);
            // Loading can stop partway, so some manager fields may still be null when onDisable
            // runs.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        final long elapsed = System.currentTimeMillis() - startTime;
        getLogger().info("Elementa enabled in " + elapsed + "ms. Running on Paper 1.21.4.");
    }

    @Override
    public void onDisable() {
        // Null checks cover a failed or partial enable where these fields were never assigned.
        if (antiSpamFilter != null) antiSpamFilter.shutdown();
        if (performanceLogger != null) performanceLogger.shutdown();
        getLogger().info("Elementa disabled. Goodbye!");
    }

    /** Public API: reloads all configuration-dependent managers. */
    public long reload() {
        // Returns elapsed milliseconds, or -1 when loading throws; handleReload in ElementaCommand
        // treats any negative value as failure.
        final long start = System.currentTimeMillis();

        // Both are stopped here because loadManagers overwrites these fields and starts a new
        // cleanup task, leaving no reference to the old objects afterwards.
        if (antiSpamFilter != null) antiSpamFilter.shutdown();
        if (performanceLogger != null) performanceLogger.shutdown();

        try {
            loadManagers();
        } catch (Exception ex) {
            getLogger().log(Level.SEVERE, "Error during reload.", ex);
            return -1L;
        }

        return System.currentTimeMillis() - start;
    }

    private void loadManagers() {
        // saveDefaultConfig writes the bundled config.yml only when none exists; reloadConfig then
        // rereads the file so edits made since the last load are picked up.
        saveDefaultConfig();
        reloadConfig();

        // Built first because the filters, LangManager and PerformanceLogger below all read their
        // settings from it.
        this.configManager = new ConfigManager(getConfig());
        this.formatManager = new FormatManager(this);
        this.langManager = new LangManager(this, configManager.getLanguage());
        this.antiCapsFilter = new AntiCapsFilter(configManager);
        this.antiSpamFilter = new AntiSpamFilter(configManager);
        // The cleanup task needs the plugin for scheduling and the interval in minutes, 5 by
        // default.
        this.antiSpamFilter.startCleanupTask(this, configManager.getAntiSpamCleanupIntervalMinutes());
        this.blacklistFilter = new BlacklistFilter(configManager);
        this.performanceLogger = new PerformanceLogger(this, configManager);
    }

    private void registerListeners() {
        // Registration happens only at enable; reload rebuilds managers but does not call this
        // method.
        getServer().getPluginManager().registerEvents(new AsyncChatListener(this), this);
        getLogger().info("AsyncChatListener registered.");
    }

    private void registerCommands() {
        // getCommand returns null when the command is missing from plugin.yml; this logs and
        // returns instead of throwing, so the plugin stays enabled without the command.
        PluginCommand cmd = getCommand("elementa");
        if (cmd == null) {
            getLogger().severe("Command 'elementa' not found in plugin.yml!");
            return;
        }
        // A single instance serves as both executor and tab completer.
        ElementaCommand handler = new ElementaCommand(this);
        cmd.setExecutor(handler);
        cmd.setTabCompleter(handler);
        getLogger().info("ElementaCommand registered.");
    }

    private void printBanner() {
        getLogger().info("======================================");
        getLogger().info("  Elementa v" + getDescription().getVersion());
        getLogger().info("  Async Chat Engine | Paper 1.21.4");
        getLogger().info("======================================");
    }

    public static Elementa getInstance() { return instance; }
    public static MiniMessage getMiniMessage() { return MINI_MESSAGE; }
    public ConfigManager getConfigManager() { return configManager; }
    public FormatManager getFormatManager() { return formatManager; }
    public LangManager getLangManager() { return langManager; }
    public AntiCapsFilter getAntiCapsFilter() { return antiCapsFilter; }
    public AntiSpamFilter getAntiSpamFilter() { return antiSpamFilter; }
    public BlacklistFilter getBlacklistFilter() { return blacklistFilter; }
    public PerformanceLogger getPerformanceLogger() { return performanceLogger; }
}
