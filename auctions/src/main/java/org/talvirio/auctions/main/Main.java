/*
 * Acts as the plugin's entry point and as the owner of its four YAML configs: settings, auctions,
 * language and storage. onEnable runs three stages in order: loading the files, requiring a Vault
 * economy provider and starting the Timer. Each stage runs only if the ones before it succeeded,
 * and only then are the world-change listener, the auctions command executor and its tab completer
 * registered. Other classes reach the loaded configs through the static pl reference and the
 * getters here, and onDisable writes all four files back.
 */
package org.talvirio.auctions.main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.talvirio.auctions.commands.Commands;
import org.talvirio.auctions.events.WorldChange;
import org.talvirio.auctions.functions.Functions;
import org.talvirio.auctions.tabcompleter.TabCompletition;
import org.talvirio.auctions.timer.Timer;

public class Main extends JavaPlugin {
	
	/**
	 * Both statics point at the running instance once onEnable starts; Functions reads the console
	 * sender through plugin and every config through pl.
	 */
	public static Plugin plugin;
	public static Main pl;
	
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
	
	Functions funcs = new Functions();

	/**
	 * Each config pairs a File in the plugin data folder with a FileConfiguration that stays null
	 * until onEnable loads it.
	 */
	File settingsFile = new File(getDataFolder(), "settings.yml");
	FileConfiguration settings;

	File auctionsFile = new File(getDataFolder(), "auctions.yml");
	FileConfiguration auctionsConfig;

	File languageFile = new File(getDataFolder(), "language.yml");
	FileConfiguration language;

	File storageFile = new File(getDataFolder(), "storage.yml");
	FileConfiguration storageConfig;
	
	public void onEnable() {
		// A call to disablePlugin returns normally into this method, so this flag is what stops
		// the later stages after a failure.
		Boolean disabled = false;
		// These assignments come before the first funcs.msg call, which reads Main.plugin.
		pl = this;
		plugin = this;
		funcs.msg(plugin.getName()+" v."+plugin.getDescription().getVersion()+" is enabling ..");
		funcs.msg(plugin.getName()+" &8| &3loading files ....");
		try {
			// A missing file is first copied from the jar's bundled resource of the same name and
			// then loaded, so each config is read from disk in both branches.
			if(settingsFile.exists()) {
				settings = YamlConfiguration.loadConfiguration(settingsFile);
			} else {
				this.saveResource("settings.yml", false);
				settings = YamlConfiguration.loadConfiguration(settingsFile);
			}
			if(auctionsFile.exists()) {
				auctionsConfig = YamlConfiguration.loadConfiguration(auctionsFile);
			} else {
				this.saveResource("auctions.yml", false);
				auctionsConfig = YamlConfiguration.loadConfiguration(auctionsFile);
			}
			if(languageFile.exists()) {
				language = YamlConfiguration.loadConfiguration(languageFile);
			} else {
				this.saveResource("language.yml", false);
				language = YamlConfiguration.loadConfiguration(languageFile);
			}
			if(storageFile.exists()) {
				storageConfig = YamlConfiguration.loadConfiguration(storageFile);
			} else {
				this.saveResource("storage.yml", false);
				storageConfig = YamlConfiguration.loadConfiguration(storageFile);
			}
			funcs.msg(plugin.getName()+" &8| &3Files loaded.");
		} catch(Exception e) {
			e.printStackTrace();
			funcs.msg(plugin.getName()+" &8| &cFailed loading files. Error:");
			// Any exception while loading disables the plugin and skips the dependency and timer
			// stages.
			this.getServer().getPluginManager().disablePlugin(pl);
			disabled  = true;
		}
		if(!disabled) {
			funcs.msg(plugin.getName()+" &8| &3Checking dependencies ....");
			if(this.getServer().getPluginManager().getPlugin("Vault") != null) {
				funcs.msg(plugin.getName()+" &8| &3Vault found. Continue ..");
				// Success is judged by the static econ that setupEconomy fills, which stays null
				// when no provider is registered.
				setupEconomy();
				if(econ != null) {
					funcs.msg(plugin.getName()+" &8| &3Economy setup correctly. Provider: "+econ);
				} else {
					funcs.msg(plugin.getName()+" &8| &cNo economy plugin found. Please intall one and restart your server.");
					this.getServer().getPluginManager().disablePlugin(pl);
					disabled = true;
				}
			} else {
				funcs.msg(plugin.getName()+" &8| &cVault is missing.");
				funcs.msg(plugin.getName()+" &8| &cPlease install Vault from this link:");
				funcs.msg(plugin.getName()+" &8| &chttps://www.spigotmc.org/resources/vault.34315/");
				this.getServer().getPluginManager().disablePlugin(pl);
				disabled = true;
			}
		}
		if(!disabled) {
			funcs.msg(plugin.getName()+" &8| &3Trying to start the timer ....");
			// An exception thrown by startTimer counts as a failed start and disables the plugin.
			Timer timer = new Timer();
			try {
				timer.startTimer();
				funcs.msg(plugin.getName()+" &8| &3Timer started.");
			} catch(Exception e) {
				disabled = true;
				funcs.msg(plugin.getName()+" &8| &cFailed starting timer.");
				this.getServer().getPluginManager().disablePlugin(pl);
			}
		}
		
		// A disabled plugin may register no listener or command.
		if(disabled) {
			return;
		}
		
		// Events
		this.getServer().getPluginManager().registerEvents(new WorldChange(), this);
		
		// Commands
		this.getServer().getPluginCommand("auctions").setExecutor(new Commands());
		
		// TabCompletition
		this.getServer().getPluginCommand("auctions").setTabCompleter(new TabCompletition());
		
		funcs.msg(plugin.getName()+" &8| &3Plugin enabled.");
	}
	
	public void onDisable() {
		// The files are saved in a fixed order, and one failure skips those after it. Catching
		// NullPointerException covers configs left null when enabling stopped early, since
		// disablePlugin in onEnable also leads here.
		try {
			auctionsConfig.save(auctionsFile);
			settings.save(settingsFile);
			language.save(languageFile);
			storageConfig.save(storageFile);
		} catch (IOException | NullPointerException e) {
			funcs.msg(plugin.getName()+" &8| &cError saving files.");
			e.printStackTrace();
		}
		funcs.msg(plugin.getName()+" &8| &e"+plugin.getName()+" disabled.");
	}
	
	public FileConfiguration getLanguage() {
		return language;
	}
	
	/**
	 * Each reload swaps in a new FileConfiguration object and drops changes not yet saved to the
	 * file. Code that kept the old object sees stale values, while Functions calls the getters on
	 * every use.
	 */
	public void reloadLanguage() {
		language = YamlConfiguration.loadConfiguration(languageFile);
	}
	
	public FileConfiguration getAuctions() {
		return auctionsConfig;
	}
	
	public File getAuctionsFile() {
		return auctionsFile;
	}
	
	public void reloadAuctions() {
		auctionsConfig = YamlConfiguration.loadConfiguration(auctionsFile);
	}
	
	public FileConfiguration getSettings() {
		return settings;
	}
	
	public File getSettingsFile() {
		return settingsFile;
	}
	
	public void reloadSettings() {
		settings = YamlConfiguration.loadConfiguration(settingsFile);
	}
	
	public FileConfiguration getStorage() {
		return storageConfig;
	}
	
	public File getStorageFile() {
		return storageFile;
	}
	
	public void reloadStorage() {
		storageConfig = YamlConfiguration.loadConfiguration(storageFile);
	}
	
	public Plugin getPluginObj() {
		return this;
	}
	
    private boolean setupEconomy() {
        // Looks up the Economy service registered with the Bukkit services manager, which Vault
        // exposes for an installed economy plugin; econ is left unchanged when none is registered.
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null) {
            econ = economyProvider.getProvider();
        }
        return (econ != null);
    }
    
    public Economy getEconomy() {
    	return econ;
    }

}
