// Stand-in for the Bukkit API (org.bukkit.plugin.java.PluginClassLoader): the class loader of one
// plugin jar; it loads the jar's own classes itself and hands the plugin its server, description and
// data folder before the plugin's field initialisers run.
package org.bukkit.plugin.java;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public class PluginClassLoader extends URLClassLoader {

	final Server server;
	final PluginDescriptionFile description;
	final File dataFolder;
	final File file;

	public PluginClassLoader(File file, ClassLoader parent, Server server, PluginDescriptionFile description, File dataFolder)
			throws MalformedURLException {
		super(new URL[] { file.toURI().toURL() }, parent);
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
		this.file = file;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			if (loaded == null && findResource(name.replace('.', '/') + ".class") != null) {
				loaded = findClass(name);
			}
			if (loaded == null) {
				return super.loadClass(name, resolve);
			}
			if (resolve) {
				resolveClass(loaded);
			}
			return loaded;
		}
	}
}
