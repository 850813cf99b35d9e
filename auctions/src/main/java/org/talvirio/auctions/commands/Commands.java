/*
 * Handles the auction command for players. It first checks a general permission, then sends the
 * first argument (a full word or its short alias) to a subcommand handler behind its own
 * permission; operators pass every check. Messages come from the language configuration held by
 * Main.pl, get their prefix filled in through Functions, and are sent with funcs.msg. Help output
 * filters the "main" string list by permission markers written inside each line and strips those
 * markers before sending. Senders that are not players get no reply, and true is the only value
 * returned.
 */
package org.talvirio.auctions.commands;

import java.util.List;
import java.util.regex.Matcher;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.talvirio.auctions.functions.Functions;
import org.talvirio.auctions.main.Main;

public class Commands implements CommandExecutor
{
	/**
	 * One Functions instance per Commands object, shared by every message this class sends.
	 */
	Functions funcs = new Functions();
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		// A Start is built on every call, even when the subcommand is not start.
		Start start = new Start();
		
		// Looked up before the sender check, but only the start branch uses it.
		String not_enough_arguments = Main.pl.getLanguage().getString("not_enough_arguments");
		
		if(sender instanceof Player)
		{			
			Player p = (Player)sender;
			
			// Outer gate: without auctions.main, every subcommand is refused, including help.
			if(!p.hasPermission("auctions.main") && !p.isOp())
			{
				noPermsMsg(p);
			}
			else
			{
				if(args.length == 0)
				{
					showHelp(p);
					
				}else if(args[0].equalsIgnoreCase("start") || args[0].equalsIgnoreCase("s"))
				{
					if(!p.hasPermission("auctions.start") && !p.isOp())
					{
						noPermsMsg(p);
					}else
					{
						// Start needs an amount and a price. For example "start 5 100" gives
						// amount 5, price 100.0, and increment and autowin left at 0.0.
						if(args.length < 3)
						{
							funcs.msg(p, funcs.replacePrefix(not_enough_arguments));
						}else
						{
							try
							{								
								// The catch takes any Exception. A parse failure here, and
								// anything thrown by startAuction, both end in the wrong-format
								// message.
								Integer amount = Integer.parseInt(args[1]);
								Double price = Double.parseDouble(args[2]);
								
								Double increment = 0.0;
								Double autowin = 0.0;
								
								// The fourth and fifth arguments are optional. Arguments after the
								// fifth are ignored.
								if(args.length >= 4)			
								{
									 increment = Double.parseDouble(args[3]);									
								}
								
								if(args.length >= 5)			
								{
									autowin = Double.parseDouble(args[4]);									
								}
								
								
								start.startAuction(p, amount, price, increment, autowin);
								
							}catch(Exception e)
							{
								String wrong_argument_format = Main.pl.getLanguage().getString("wrong_argument_format");
								wrong_argument_format = funcs.replacePrefix(wrong_argument_format);
								funcs.msg(p, wrong_argument_format);
							}	
						}
					}
				}else if(args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("rl"))
				{
					if(!p.hasPermission("auctions.reload") && !p.isOp())
					{
						noPermsMsg(p);
					}else
					{
						// Reload needs exactly one target name, which is passed to reloadFiles
						// unchanged.
						if(args.length == 2)
						{
							Reload rl = new Reload();
							
							rl.reloadFiles(args[1], p);
							
						}else
						{
							String wrong_arguments = Main.pl.getLanguage().getString("wrong_arguments");								
							wrong_arguments = funcs.replacePrefix(wrong_arguments);
							funcs.msg(p, wrong_arguments);
						}
						
					}
				}else if(args[0].equalsIgnoreCase("bid") || args[0].equalsIgnoreCase("b"))
				{
					if(!p.hasPermission("auctions.bid") && !p.isOp())
					{
						noPermsMsg(p);
					}else
					{
						Bid bid = new Bid();
						// With exactly one amount it is parsed. With any other count ("bid" alone,
						// or extra arguments) onBid receives null, so Bid decides what a missing
						// amount means.
						if(args.length == 2)
						{
							try
							{
								// The catch also covers exceptions from onBid itself, not just
								// from parseDouble.
								bid.onBid(p, Double.parseDouble(args[1]));
							}catch(Exception e)
							{
								String wrong_argument_format = Main.pl.getLanguage().getString("wrong_argument_format");								
								wrong_argument_format = funcs.replacePrefix(wrong_argument_format);
								funcs.msg(p, wrong_argument_format);
							}
							
						}else
						{
							bid.onBid(p, null);
						}
					}
				}
				else if(args[0].equalsIgnoreCase("claim") || args[0].equalsIgnoreCase("cl"))
				{
					if(!p.hasPermission("auctions.claim") && !p.isOp())
					{
						noPermsMsg(p);
					}else
					{
						Claim claim = new Claim();
						claim.claim(p);
						
					}
				}
				else if(args[0].equalsIgnoreCase("info") || args[0].equalsIgnoreCase("i"))
				{
					if(!p.hasPermission("auctions.info") && !p.isOp())
					{
						noPermsMsg(p);
					}else
					{
						Info i = new Info();
						i.show(p);
						
					}
				}
				else if(args[0].equalsIgnoreCase("end") || args[0].equalsIgnoreCase("e"))
				{
					if(!p.hasPermission("auctions.end") && !p.isOp())
					{
						noPermsMsg(p);
					}else
					{
						End e = new End();
						e.endAuction(p);
						
					}
				}else if(args[0].equalsIgnoreCase("cancel") || args[0].equalsIgnoreCase("c"))
				{
					if(!p.hasPermission("auctions.cancel") && !p.isOp())
					{
						noPermsMsg(p);
					}else
					{
						Cancel cancel = new Cancel();
						cancel.cancelAuction(p);
						
					}
				}else if(args[0].equalsIgnoreCase("impound") || args[0].equalsIgnoreCase("imp"))
				{
					if(!p.hasPermission("auctions.impound") && !p.isOp())
					{
						noPermsMsg(p);
					}else
					{
						Impound imp = new Impound();
						imp.imp(p);
						
					}
				}
				else if(args[0].equalsIgnoreCase("ignore") || args[0].equalsIgnoreCase("ign"))
				{
					if(!p.hasPermission("auctions.ignore") && !p.isOp())
					{
						noPermsMsg(p);
					}else
					{
						Ignore ign = new Ignore();
						ign.ignore(p);
					}
				}
				else if(args[0].equalsIgnoreCase("queue") || args[0].equalsIgnoreCase("q"))
				{
					if(!p.hasPermission("auctions.queue") && !p.isOp())
					{
						noPermsMsg(p);
					}else
					{
						Queue queue = new Queue();
						queue.queue(p);
						
					}
				}
				else if(args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("h"))
				{
					if(!p.hasPermission("auctions.help") && !p.isOp())
					{
						noPermsMsg(p);
					}else
					{
						showHelp(p);
						
					}
				}else
				{
					String unknown_command = Main.pl.getLanguage().getString("unknown_command");
					unknown_command = funcs.replacePrefix(unknown_command);
					// quoteReplacement makes the typed text literal in the replacement. Input such
					// as "a$1" is shown as typed instead of being read as a group reference.
					unknown_command = unknown_command.replaceAll("\\{command\\}",Matcher.quoteReplacement(args[0]));
					funcs.msg(p, unknown_command);
				}
						
			}
					
							
		}
		
		return true;
		
		
	}
	
	/**
	 * Shared refusal message, so every permission failure gets the same text.
	 */
	private void noPermsMsg(Player p)
	{
		String no_perms = Main.pl.getLanguage().getString("no_perms");
		
		no_perms = funcs.replacePrefix(no_perms);
		
		funcs.msg(p, no_perms);
	}
	
	/**
	 * Returns the verdict for the first marker found, in this check order: start, info, bid,
	 * ignore, queue, claim, end, cancel, impound, reload. A line with two markers is judged only
	 * by the earlier one in this order. A line with no marker is always shown.
	 */
	private Boolean allowedToShowLine(Player p, String line)
	{
		if(line.contains("{permission:auctions.start}"))
		{
			if(!p.hasPermission("auctions.start") && !p.isOp())
			{
				return false;
			}else
			{
				return true;
			}
		}
		
		if(line.contains("{permission:auctions.info}"))
		{
			if(!p.hasPermission("auctions.info") && !p.isOp())
			{
				return false;
			}else
			{
				return true;
				
			}
		}
		
		if(line.contains("{permission:auctions.bid}"))
		{
			 if(!p.hasPermission("auctions.bid") && !p.isOp())
			 {
				 	return false;
			 }else
			 {
				 return true;
			 }
			
		}
		
		if(line.contains("{permission:auctions.ignore}"))
		{
			if(!p.hasPermission("auctions.ignore") && !p.isOp())
			{
				return false;
			}else
			{
				return true;
			}
		}
		
		if(line.contains("{permission:auctions.queue}"))
		{
			if(!p.hasPermission("auctions.queue") && !p.isOp())
			{
				return false;
			}else
			{
				return true;
			}
		}
		
		if(line.contains("{permission:auctions.claim}"))
		{
			if(!p.hasPermission("auctions.claim") && !p.isOp())
			{
				return false;
			}else
			{
				return true;
			}
		}
		
		if(line.contains("{permission:auctions.end}"))
		{
			if(!p.hasPermission("auctions.end") && !p.isOp())
			{
				return false;
			}else
			{
				return true;
			}
		}
		
		if(line.contains("{permission:auctions.cancel}"))
		{
			if(!p.hasPermission("auctions.cancel") && !p.isOp())
			{
				return false;
			}else
			{
				return true;
			}
		}
		
		if(line.contains("{permission:auctions.impound}"))
		{
			if(!p.hasPermission("auctions.impound") && !p.isOp())
			{
				return false;
			}else
			{
				return true;
			}
		}
		
		if(line.contains("{permission:auctions.reload}"))
		{
			if(!p.hasPermission("auctions.reload") && !p.isOp())
			{
				return false;
			}else
			{
				return true;
			}
		}
		
		return true;
	}
	
	private String removePermNodes(String line)
	{
		// replaceAll takes a regex, so the braces are escaped. These are the same ten markers that
		// allowedToShowLine checks.
		line = line.replaceAll("\\{permission:auctions.start\\}", "");
		line = line.replaceAll("\\{permission:auctions.info\\}", "");
		line = line.replaceAll("\\{permission:auctions.bid\\}", "");
		line = line.replaceAll("\\{permission:auctions.ignore\\}", "");
		line = line.replaceAll("\\{permission:auctions.queue\\}", "");
		line = line.replaceAll("\\{permission:auctions.claim\\}", "");
		line = line.replaceAll("\\{permission:auctions.end\\}", "");
		line = line.replaceAll("\\{permission:auctions.cancel\\}", "");
		line = line.replaceAll("\\{permission:auctions.impound\\}", "");
		line = line.replaceAll("\\{permission:auctions.reload\\}", "");
		
		return line;
		
	}
	
	/**
	 * The "main" list is read on each call rather than kept in a field.
	 */
	private void showHelp(Player p)
	{
		List<String> stringList = Main.pl.getLanguage().getStringList("main");
		
		for(String line : stringList)
		{
			if(allowedToShowLine(p, line))
			{
				line = removePermNodes(line);
				
				// Help lines are sent without replacePrefix, unlike the other messages in this
				// class.
				funcs.msg(p, line);
			}
			
		}
		
	}
	
}
