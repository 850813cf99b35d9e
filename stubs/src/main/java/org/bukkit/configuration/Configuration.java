// Stand-in for the Bukkit API (org.bukkit.configuration.Configuration): the root section of a
// configuration.
package org.bukkit.configuration;

public class Configuration extends ConfigurationSection {
}
