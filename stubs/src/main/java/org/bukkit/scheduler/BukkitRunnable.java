// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitRunnable): a task run by the server's ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

	private BukkitTask task;

	public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
		task = plugin.getServer().schedule(plugin, this, delay, period);
		return task;
	}

	/**
	 * Before runTaskTimer this throws a NullPointerException, where Bukkit throws
	 * IllegalStateException.
	 */
	public void cancel() {
		task.cancel();
	}
}
