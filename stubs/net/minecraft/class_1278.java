// Stand-in for Minecraft's container that rules what goes into each slot (class_1278).
package net.minecraft;

public interface class_1278 {
	boolean method_5492(int slot, class_1799 stack, class_2350 side);
}
