package dev.elementa.metrics;

import dev.elementa.Elementa;
import dev.elementa.config.ConfigManager;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Configurable performance logger for chat component rendering timing.
 *
 * <p>Metrics are collected per-event and aggregated in a background asynchronous task.
 * Only atomic counters are updated per event; the periodic report is produced
 * asynchronously.</p>
 */
public final class PerformanceLogger {

    private final Logger logger;
    private final boolean enabled;
    private final long warnThresholdMs;

    private final AtomicLong totalNanos = new AtomicLong(0);
    private final AtomicInteger eventCount = new AtomicInteger(0);
    private final AtomicLong maxNanos = new AtomicLong(0);

    private BukkitTask reportTask;

    /**
     * Creates a performance logger from the plugin configuration.
     *
     * @param plugin the plugin instance
     * @param config the configuration manager
     */
    public PerformanceLogger(Elementa plugin, ConfigManager config) {
        this.logger = plugin.getLogger();
        this.enabled = config.isPerformanceLoggingEnabled();
        this.warnThresholdMs = config.getPerformanceWarnThresholdMs();

        if (enabled && config.getPerformanceLogIntervalMinutes() > 0) {
            // Minutes become server ticks at 20 ticks per second, so 5 minutes gives 5 * 60 * 20 =
            // 6000 ticks, used as both the first delay and the period.
            long intervalTicks = config.getPerformanceLogIntervalMinutes() * 60L * 20L;
            reportTask = Bukkit.getScheduler().runTaskTimerAsynchronously(
                plugin, this::reportAndReset, intervalTicks, intervalTicks
            );
        }
    }

    /**
     * Records the duration of a chat event.
     *
     * <p>This method uses atomic operations for thread safety. It is safe to call
     * from the Bukkit main thread.</p>
     *
     * @param startNano start time from {@code System.nanoTime()}
     */
    public void record(long startNano) {
        if (!enabled) return;

        long elapsed = System.nanoTime() - startNano;
        totalNanos.addAndGet(elapsed);
        eventCount.incrementAndGet();

        long currentMax;
        // Retry until this sample is no larger than the stored maximum or the swap wins, so a
        // concurrent larger value is never overwritten by a smaller one.
        do {
            currentMax = maxNanos.get();
        } while (elapsed > currentMax && !maxNanos.compareAndSet(currentMax, elapsed));

        // Integer division truncates, so 1.9 ms counts as 1 ms against the threshold.
        long elapsedMs = elapsed / 1_000_000;
        if (elapsedMs >= warnThresholdMs) {
            logger.warning("[Performance] Chat event took " + elapsedMs + "ms (threshold: " + warnThresholdMs + "ms)");
        }
    }

    /**
     * Generates a report and resets the metrics for the next interval.
     */
    private void reportAndReset() {
        // Each counter is swapped to zero separately, so an event recorded between these swaps can
        // land partly in this report and partly in the next.
        int count = eventCount.getAndSet(0);
        long total = totalNanos.getAndSet(0);
        long max = maxNanos.getAndSet(0);

        if (count == 0) {
            logger.info("[Performance] No chat events processed in the last interval.");
            return;
        }

        // Division happens in double, so 3 events totalling 4,500,000 ns give 1.50 ms rather than
        // a truncated value.
        double avgMs = (double) total / count / 1_000_000;
        double maxMs = (double) max / 1_000_000;

        logger.info(String.format("[Performance] Chat events: %d | Avg: %.2fms | Max: %.2fms",
            count, avgMs, maxMs));
    }

    public void shutdown() {
        if (reportTask != null && !reportTask.isCancelled()) {
            reportTask.cancel();
            reportTask = null;
        }

        // The final report only runs when logging is enabled and at least one event is pending, so
        // shutdown never logs the empty-interval message.
        int count = eventCount.get();
        if (enabled && count > 0) {
            reportAndReset();
        }
    }
}
