// Stand-in for Minecraft's command source (class_2168): the console (no player) or a player, with a permission level.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;

public class class_2168 {
	private final class_3222 player;
	private final int level;

	public class_2168(class_3222 player, int level) {
		this.player = player;
		this.level = level;
	}

	public boolean method_9259(int level) {
		return this.level >= level;
	}

	/**
	 * broadcastToOps is ignored here; Minecraft may also relay such feedback to operators.
	 */
	public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
		send(feedback.get());
	}

	public void method_9213(class_2561 error) {
		send(error);
	}

	public class_3222 method_9207() throws CommandSyntaxException {
		if (player == null) {
			throw new CommandSyntaxException("A player is required to run this command here");
		}
		return player;
	}

	private void send(class_2561 text) {
		if (player != null) {
			player.method_64398(text);
		} else {
			System.out.println(text);
		}
	}
}
