// Stand-in for the Bukkit API (org.bukkit.NamespacedKey): a key such as minecraft:sharpness.
package org.bukkit;

public final class NamespacedKey {

	private final String namespace;
	private final String key;

	/**
	 * There is no check of the characters here, unlike Bukkit, which rejects an invalid namespace
	 * or key.
	 */
	public NamespacedKey(String namespace, String key) {
		this.namespace = namespace;
		this.key = key;
	}

	public static NamespacedKey minecraft(String key) {
		return new NamespacedKey("minecraft", key);
	}

	public static NamespacedKey fromString(String string) {
		int colon = string.indexOf(':');
		return colon < 0 ? minecraft(string) : new NamespacedKey(string.substring(0, colon), string.substring(colon + 1));
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof NamespacedKey && toString().equals(other.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return namespace + ":" + key;
	}
}
