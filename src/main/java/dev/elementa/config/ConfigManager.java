/*
 * Reads every Elementa setting from a FileConfiguration once, in the constructor, into final
 * fields, supplying a default for each key except the blacklist patterns, and exposes them through
 * plain getters. Elementa creates a new instance on each load, so values change only when the
 * plugin reloads and a fresh object replaces this one. Fields are grouped by feature: language,
 * anti-caps, anti-spam, blacklist, item sharing and performance logging.
 */
package dev.elementa.config;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Centralised configuration wrapper for Elementa.
 *
 * <p>All property reads happen once in the constructor for zero
 * per-invocation overhead.</p>
 */
public final class ConfigManager {

    /**
     * Defaults to "en"; LangManager turns it into the file name "<language>-lang.yml".
     */
    private final String language;

    // ── Anti-Caps ────────────────────────────────────────────────────────────
    private final boolean antiCapsEnabled;
    /**
     * Defaults to 70, read as a whole number; its interpretation belongs to AntiCapsFilter.
     */
    private final int     antiCapsThreshold;
    /**
     * Defaults to 6.
     */
    private final int     antiCapsMinLength;
    /**
     * Stored upper-cased, so "normalize" in the file compares equal to "NORMALIZE".
     */
    private final String  antiCapsAction;

    // ── Anti-Spam ────────────────────────────────────────────────────────────
    private final boolean antiSpamEnabled;
    /**
     * Cooldown in milliseconds, 1500 by default, so a value of 2 means two milliseconds, not
     * seconds.
     */
    private final long    antiSpamCooldownMs;
    /**
     * In minutes, 5 by default; Elementa passes it to the spam filter's cleanup task on each load.
     */
    private final int     antiSpamCleanupIntervalMinutes;

    // ── Blacklist ────────────────────────────────────────────────────────────
    private final boolean       blacklistEnabled;
    /**
     * Defaults to true.
     */
    private final boolean       blacklistLogViolations;
    /**
     * Read with no default; Bukkit returns an empty list when the key is absent, which leaves the
     * blacklist with no patterns.
     */
    private final List<String>  blacklistPatterns;

    // ── Item Share ───────────────────────────────────────────────────────────
    private final boolean itemShareEnabled;
    /**
     * Two chat tokens are read: "[item]" by default and the shorter alias "[i]".
     */
    private final String  itemSharePlaceholder;
    private final String  itemShareAlias;
    /**
     * These three are MiniMessage templates carrying the {item_name} placeholder; the empty format
     * is the one used for an empty hand.
     */
    private final String  itemShareDisplayFormat;
    private final String  itemShareEmptyFormat;
    private final String  itemShareHoverHeader;

    // ── Performance ──────────────────────────────────────────────────────────
    private final boolean performanceLoggingEnabled;
    /**
     * Defaults to 10 minutes between performance log entries.
     */
    private final int     performanceLogIntervalMinutes;
    /**
     * Defaults to 5 milliseconds.
     */
    private final long    performanceWarnThresholdMs;

    /**
     * Each read below passes its own default, so a config.yml missing a key still yields a
     * complete object.
     */
    public ConfigManager(FileConfiguration config) {
        this.language = config.getString("language", "en");

        // Anti-Caps
        this.antiCapsEnabled   = config.getBoolean("anticaps.enabled", true);
        this.antiCapsThreshold = config.getInt("anticaps.threshold", 70);
        this.antiCapsMinLength = config.getInt("anticaps.min-length", 6);
        // The upper-casing applies to the default too, which is already upper-case.
        this.antiCapsAction    = config.getString("anticaps.action", "NORMALIZE").toUpperCase();

        // Anti-Spam
        this.antiSpamEnabled                = config.getBoolean("antispam.enabled", true);
        this.antiSpamCooldownMs             = config.getLong("antispam.cooldown-ms", 1500L);
        this.antiSpamCleanupIntervalMinutes = config.getInt("antispam.cleanup-interval-minutes", 5);

        // Blacklist
        this.blacklistEnabled       = config.getBoolean("blacklist.enabled", true);
        this.blacklistLogViolations = config.getBoolean("blacklist.log-violations", true);
        // Unlike the other settings, there is no fallback list here.
        this.blacklistPatterns      = config.getStringList("blacklist.patterns");

        // Item Share
        this.itemShareEnabled       = config.getBoolean("item-share.enabled", true);
        this.itemSharePlaceholder   = config.getString("item-share.placeholder", "[item]");
        this.itemShareAlias         = config.getString("item-share.alias", "[i]");
        this.itemShareDisplayFormat = config.getString("item-share.display-format", "<gold>[<white>{item_name}</white>]</gold>");
        this.itemShareEmptyFormat   = config.getString("item-share.empty-format", "<gold>[<gray>Empty Hand</gray>]</gold>");
        this.itemShareHoverHeader   = config.getString("item-share.hover-header", "<gold><bold>{item_name}</bold></gold>");

        // Performance
        this.performanceLoggingEnabled   = config.getBoolean("performance.enabled", true);
        this.performanceLogIntervalMinutes = config.getInt("performance.log-interval-minutes", 10);
        this.performanceWarnThresholdMs  = config.getLong("performance.warn-threshold-ms", 5L);
    }

    public String getLanguage() { return language; }

    public boolean isAntiCapsEnabled() { return antiCapsEnabled; }
    public int     getAntiCapsThreshold() { return antiCapsThreshold; }
    public int     getAntiCapsMinLength() { return antiCapsMinLength; }
    public String  getAntiCapsAction() { return antiCapsAction; }

    public boolean isAntiSpamEnabled() { return antiSpamEnabled; }
    public long    getAntiSpamCooldownMs() { return antiSpamCooldownMs; }
    public int     getAntiSpamCleanupIntervalMinutes() { return antiSpamCleanupIntervalMinutes; }

    public boolean      isBlacklistEnabled() { return blacklistEnabled; }
    public boolean      isBlacklistLogViolations() { return blacklistLogViolations; }
    /**
     * Returns the field as stored, with no copy made here.
     */
    public List<String> getBlacklistPatterns() { return blacklistPatterns; }

    public boolean isItemShareEnabled() { return itemShareEnabled; }
    public String  getItemSharePlaceholder() { return itemSharePlaceholder; }
    public String  getItemShareAlias() { return itemShareAlias; }
    public String  getItemShareDisplayFormat() { return itemShareDisplayFormat; }
    public String  getItemShareEmptyFormat() { return itemShareEmptyFormat; }
    public String  getItemShareHoverHeader() { return itemShareHoverHeader; }

    public boolean isPerformanceLoggingEnabled() { return performanceLoggingEnabled; }
    public int     getPerformanceLogIntervalMinutes() { return performanceLogIntervalMinutes; }
    /**
     * Milliseconds, matching the unit of the field.
     */
    public long    getPerformanceWarnThresholdMs() { return performanceWarnThresholdMs; }
}
