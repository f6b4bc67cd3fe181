// Stand-in for Minecraft's copper golem (class_11573).
package net.minecraft;

import java.util.Comparator;

public class class_11573 extends class_1308 {
	public class_11573(class_1937 world, double x, double y, double z) {
		super(world, x, y, z);
	}

	/** The golem's own container search: the nearest chest block of any kind, copper chests included. */
	public class_2338 findContainer() {
		return method_73183().blocks.keySet().stream()
				.filter(pos -> method_73183().method_8320(pos).method_26204() instanceof class_2281)
				.min(Comparator.comparingDouble(method_24515()::method_10262)).orElse(null);
	}
}
