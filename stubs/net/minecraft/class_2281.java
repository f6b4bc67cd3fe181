// Stand-in for Minecraft's chest block (class_2281).
package net.minecraft;

public class class_2281 extends class_2248 {
	public class_2281(String name) {
		super(name);
	}
}
