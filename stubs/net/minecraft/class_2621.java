// Stand-in for Minecraft's container block entity (class_2621): 27 item slots.
package net.minecraft;

import java.util.Arrays;

public class class_2621 extends class_2586 {
	private final class_1799[] slots = new class_1799[27];

	public class_2621() {
		Arrays.fill(slots, class_1799.field_8037);
	}

	public int method_5439() {
		return slots.length;
	}

	public class_1799 method_5438(int slot) {
		return slots[slot];
	}

	public void method_5447(int slot, class_1799 stack) {
		slots[slot] = stack;
	}

	/**
	 * Empty here; Minecraft marks the block entity to be saved.
	 */
	public void method_5431() {
	}
}
