// Stand-in for the Bukkit API (org.bukkit.plugin.PluginManager): the loaded plugins, their enabling
// and disabling, and the events passed to their listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

	private final Server server;
	private final Map<String, Plugin> plugins = new LinkedHashMap<>();
	private final List<Handler> handlers = new ArrayList<>();

	public PluginManager(Server server) {
		this.server = server;
	}

	public void addPlugin(Plugin plugin) {
		plugins.put(plugin.getName().toLowerCase(), plugin);
	}

	public Collection<Plugin> getPlugins() {
		return plugins.values();
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name.toLowerCase());
	}

	public void enablePlugin(Plugin plugin) {
		if (!plugin.isEnabled()) {
			try {
				plugin.setEnabled(true);
			} catch (RuntimeException | LinkageError e) {
				server.print("[console] Error occurred while enabling " + plugin.getName() + ": " + e);
			}
		}
	}

	public void disablePlugin(Plugin plugin) {
		if (plugin.isEnabled()) {
			plugin.setEnabled(false);
			// Services the plugin registered stay registered; Bukkit's disable also unregisters
			// them.
			handlers.removeIf(handler -> handler.plugin == plugin);
			server.cancelTasks(plugin);
		}
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(new Handler(plugin, listener, method));
			}
		}
	}

	public void callEvent(Event event) {
		for (Handler handler : new ArrayList<>(handlers)) {
			// Handlers run in registration order, while Bukkit orders them by EventPriority and
			// skips cancelled events for ignoreCancelled handlers.
			if (handler.plugin.isEnabled() && handler.method.getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method.invoke(handler.listener, event);
				} catch (IllegalAccessException | InvocationTargetException e) {
					server.print("[console] Could not pass event " + event.getEventName() + " to " + handler.plugin.getName() + ": "
							+ (e.getCause() != null ? e.getCause() : e));
				}
			}
		}
	}

	private static final class Handler {
		final Plugin plugin;
		final Listener listener;
		final Method method;

		Handler(Plugin plugin, Listener listener, Method method) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
		}
	}
}
