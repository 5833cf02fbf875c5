// Stand-in for the Paper server API: runs tasks on the server thread or a background timer.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    /** Runs the task on the server thread at the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /** Runs the task off the server thread after {@code delay} ticks, then every {@code period} ticks. */
    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);
}
