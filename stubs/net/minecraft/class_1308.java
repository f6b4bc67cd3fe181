// Stand-in for Minecraft's mob (class_1308): an entity with navigation and a main hand.
package net.minecraft;

public class class_1308 extends class_1297 {
	private final class_1408 navigation = new class_1408();
	private class_1799 mainHand = class_1799.field_8037;

	public class_1308(class_1937 world, double x, double y, double z) {
		super(world, x, y, z);
	}

	public class_1408 method_5942() {
		return navigation;
	}

	public class_1799 method_6047() {
		return mainHand;
	}

	/**
	 * Hand ignored: main hand is set, unlike Minecraft.
	 */
	public void method_6122(class_1268 hand, class_1799 stack) {
		mainHand = stack;
	}
}
