// Stand-in for Minecraft's mob navigation (class_1408): records where the mob is sent; it does not walk.
package net.minecraft;

public class class_1408 {
	public String target = "nothing";

	public void method_6340() {
		target = "nothing";
	}

	/**
	 * Always true; Minecraft gives false without a path.
	 */
	public boolean method_6337(double x, double y, double z, double speed) {
		target = x + " " + y + " " + z;
		return true;
	}
}
