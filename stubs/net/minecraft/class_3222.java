// Stand-in for Minecraft's server player (class_3222): a named player with a permission level.
package net.minecraft;

public class class_3222 extends class_1297 {
	public final String name;
	public final int level;

	public class_3222(class_1937 world, String name, double x, double y, double z, int level) {
		super(world, x, y, z);
		this.name = name;
		this.level = level;
	}

	public void method_64398(class_2561 message) {
		System.out.println("[" + name + "] " + message);
	}
}
