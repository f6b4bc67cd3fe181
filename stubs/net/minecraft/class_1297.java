// Stand-in for Minecraft's entity (class_1297): an id, a uuid, a position in a world.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
	private static int nextId = 1;
	private final int id = nextId++;
	private final UUID uuid = UUID.randomUUID();
	private final class_1937 world;
	private final double x, y, z;

	public class_1297(class_1937 world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int method_5628() {
		return id;
	}

	public class_2338 method_24515() {
		return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	public double method_5858(class_1297 other) {
		double dx = x - other.x, dy = y - other.y, dz = z - other.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public UUID method_5667() {
		return uuid;
	}

	/**
	 * Plays nothing in this stub; in Minecraft this plays the sound at the entity.
	 */
	public void method_5783(String sound, float volume, float pitch) {
	}

	public class_1937 method_73183() {
		return world;
	}
}
