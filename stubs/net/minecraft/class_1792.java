// Stand-in for Minecraft's item (class_1792): one instance a name, so items compare with ==.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1792 {
	private static final Map<String, class_1792> ITEMS = new HashMap<>();
	private final String name;

	private class_1792(String name) {
		this.name = name;
	}

	public static class_1792 byName(String name) {
		return ITEMS.computeIfAbsent(name, class_1792::new);
	}

	@Override
	public String toString() {
		return name;
	}
}
