package org.talvirio.auctions.main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.configuration.Configuration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.talvirio.auctions.commands.onPlayerCommand;
import org.talvirio.auctions.events.PlayerJoin;
import org.talvirio.auctions.events.PlayerLeave;
import org.talvirio.auctions.events.WorldSwitch;

/**
 * Plugin entry point; shared state lives in static fields that other classes read directly.
 */
public class Main extends JavaPlugin {
	//plugin
	public static Main plugin;
	
	//config
	public static Configuration config;
	
	//groups list
	public static HashMap<String, List<String>> worlds = new HashMap<String, List<String>>();
	
	//auctions
	public static HashMap<String, HashMap<String, Object>> auctions = new HashMap<String, HashMap<String, Object>>();
	
	//bidders
	public static HashMap<String, HashMap<String, Object>> bidders = new HashMap<>();
	
	//items storage
	public static HashMap<String, HashMap<Player, List<ItemStack>>> storage = new HashMap<String, HashMap<Player, List<ItemStack>>>();
	
	//economy
	public static Economy econ = null;
	
	//queue
	public static HashMap<String, List<HashMap<String, Object>>> queue = new HashMap<String, List<HashMap<String, Object>>>();
	
	//toggled
	public static List<Player> toggled = new ArrayList<Player>();
	
	@Override
	public void onEnable(){
		// Set first so listeners and commands can reach the plugin and its config through the
		// static fields.
		plugin = this;
				
		//creates config
		getConfig().options().copyDefaults(true);
	    // Writes the bundled defaults to disk so missing keys, such as "groups", exist before they
	    // are read below.
	    saveConfig();
	    config = getConfig();
	    
	    //registers command auctions
		getCommand("auctions").setExecutor(new onPlayerCommand());
		
		//registers worlds
		for(String group : config.getConfigurationSection("groups").getKeys(false)){
			// Each key under "groups" maps a group name to its list of world names; a missing
			// "groups" section throws here.
			List<String> tempWorlds = new ArrayList<String>();
			for(String worldname : config.getStringList("groups." + group)){
				tempWorlds.add(worldname);
			}
			worlds.put(group, tempWorlds);
		}
		
		// The result is ignored; econ stays null when no Vault economy provider is registered.
		setupEconomy();
		
		//registering events
		getServer().getPluginManager().registerEvents(new WorldSwitch(), this);
		// Listeners are registered last so that config, worlds and economy are already set up when
		// events arrive.
		getServer().getPluginManager().registerEvents(new PlayerLeave(), this);
		getServer().getPluginManager().registerEvents(new PlayerJoin(), this);
	}
	
	/**
	 * Looks up the Vault Economy service and returns whether a provider was found.
	 */
	private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
        if (economyProvider != null) {
            econ = economyProvider.getProvider();
        }
        return (econ != null);
    }
	
	@Override
	public void onDisable(){
		
	}

}
