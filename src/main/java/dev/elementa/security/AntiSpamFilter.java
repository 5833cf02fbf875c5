package dev.elementa.security;

import dev.elementa.config.ConfigManager;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * High-performance filter for anti-spam protection based on cooldowns.
 */
public final class AntiSpamFilter {

    private final boolean enabled;
    private final long cooldownMs;
    private final ConcurrentHashMap<UUID, Long> lastMessageTime = new ConcurrentHashMap<>();

    private BukkitTask cleanupTask;

    /**
     * Creates a new filter from configuration.
     *
     * @param config the configuration manager
     */
    public AntiSpamFilter(ConfigManager config) {
        this.enabled = config.isAntiSpamEnabled();
        this.cooldownMs = config.getAntiSpamCooldownMs();
    }

    /**
     * Starts the periodic asynchronous cleanup task to remove inactive data.
     *
     * @param plugin the plugin instance
     * @param intervalMinutes cleanup interval in minutes
     */
    public void startCleanupTask(JavaPlugin plugin, int intervalMinutes) {
        if (!enabled || intervalMinutes <= 0) return;

        // Minutes become ticks at 20 per second, used as both the delay and the period.
        long intervalTicks = intervalMinutes * 60L * 20L;
        cleanupTask = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            // Entries older than ten cooldowns are dropped; for a 2000 ms cooldown anything idle
            // over 20 seconds goes, and a removed player simply starts fresh.
            long cutoff = System.currentTimeMillis() - (cooldownMs * 10); // Ten times the cooldown
            lastMessageTime.entrySet().removeIf(entry -> entry.getValue() < cutoff);
        }, intervalTicks, intervalTicks);
    }

    /**
     * Checks if the player can send a message according to the cooldown.
     *
     * @param playerUuid the player's UUID
     * @return 0 if allowed, or milliseconds remaining before allowed
     */
    public long check(UUID playerUuid) {
        // A disabled filter or a null UUID always allows the message without recording anything.
        if (!enabled || playerUuid == null) return 0;

        long now = System.currentTimeMillis();
        Long lastTime = lastMessageTime.get(playerUuid);

        if (lastTime != null) {
            long elapsed = now - lastTime;
            // While in cooldown the stored time is not refreshed, so retries do not extend the
            // wait.
            if (elapsed < cooldownMs) {
                return cooldownMs - elapsed;
            }
        }

        // Update the last message time
        lastMessageTime.put(playerUuid, now);
        return 0;
    }

    /**
     * Clearing the map after cancelling resets every player's cooldown.
     */
    public void shutdown() {
        if (cleanupTask != null && !cleanupTask.isCancelled()) {
            cleanupTask.cancel();
            cleanupTask = null;
        }
        lastMessageTime.clear();
    }
}
