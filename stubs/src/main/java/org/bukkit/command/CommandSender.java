// Stand-in for the Bukkit API (org.bukkit.command.CommandSender): who a message or a command
// belongs to; spigot() sends chat components, printed as their text with the hover text in braces.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

public interface CommandSender {

	void sendMessage(String message);

	/**
	 * Each call builds a new Spigot that only relays plain text to sendMessage(String), so colours
	 * and click events of the components do not reach the sender, unlike Spigot.
	 */
	default Spigot spigot() {
		return new Spigot(this);
	}

	class Spigot {

		private final CommandSender sender;

		public Spigot(CommandSender sender) {
			this.sender = sender;
		}

		public void sendMessage(BaseComponent... components) {
			StringBuilder text = new StringBuilder();
			List<String> hovers = new ArrayList<>();
			for (BaseComponent component : components) {
				text.append(component.toPlainText());
				collectHovers(component, hovers);
			}
			for (String hover : hovers) {
				text.append(" {").append(hover.strip().replace("\n", " | ")).append("}");
			}
			sender.sendMessage(text.toString());
		}

		private static void collectHovers(BaseComponent component, List<String> hovers) {
			HoverEvent hover = component.getHoverEvent();
			if (hover != null) {
				for (Content content : hover.getContents()) {
					Object value = ((Text) content).getValue();
					hovers.add(value instanceof BaseComponent[] ? BaseComponent.toPlainText((BaseComponent[]) value) : String.valueOf(value));
				}
			}
			if (component.getExtra() != null) {
				for (BaseComponent extra : component.getExtra()) {
					collectHovers(extra, hovers);
				}
			}
		}
	}
}
