// Stand-in for Minecraft's world (class_1937): block states and block entities by position; air elsewhere.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1937 {
	private static final class_2680 AIR = new class_2680(new class_2248("air"));
	public final Map<class_2338, class_2680> blocks = new LinkedHashMap<>();
	public final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();

	public class_2680 method_8320(class_2338 pos) {
		return blocks.getOrDefault(pos, AIR);
	}

	public class_2586 method_8321(class_2338 pos) {
		return blockEntities.get(pos);
	}

	public boolean method_8608() {
		return false;
	}
}
