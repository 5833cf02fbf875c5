// Stand-in for the Paper server API: a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {

    boolean isCancelled();

    void cancel();
}
