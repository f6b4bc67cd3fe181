// Stand-in for Minecraft's block type (class_2248): a block with a name.
package net.minecraft;

public class class_2248 {
	private final String name;

	public class_2248(String name) {
		this.name = name;
	}

	public String method_63499() {
		return name;
	}
}
