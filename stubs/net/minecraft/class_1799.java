// Stand-in for Minecraft's item stack (class_1799): an item, its components as text ("" for none) and a
// count, at most 64.
package net.minecraft;

public class class_1799 {
	public static final class_1799 field_8037 = new class_1799(null, "", 0);
	private final class_1792 item;
	private final String components;
	private int count;

	public class_1799(class_1792 item, String components, int count) {
		this.item = item;
		this.components = components;
		this.count = count;
	}

	public boolean method_7960() {
		return item == null || count <= 0;
	}

	public class_1799 method_7972() {
		return new class_1799(item, components, count);
	}

	public static boolean method_31577(class_1799 first, class_1799 second) {
		return first.item == second.item && first.components.equals(second.components);
	}

	public class_1792 method_7909() {
		return item;
	}

	/**
	 * Fixed at 64 here; Minecraft's limit depends on the item, 1 for a shulker box.
	 */
	public int method_7914() {
		return 64;
	}

	public int method_7947() {
		return count;
	}

	public void method_7933(int amount) {
		count += amount;
	}

	public void method_7934(int amount) {
		count -= amount;
	}

	@Override
	public String toString() {
		return method_7960() ? "empty" : count + " " + item + components;
	}
}
