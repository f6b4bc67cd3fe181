// Stand-in for Minecraft's sound events (class_3417).
package net.minecraft;

public class class_3417 {
	public static final String field_15197 = "field_15197";
}
