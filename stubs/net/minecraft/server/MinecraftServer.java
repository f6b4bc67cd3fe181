// Stand-in for Minecraft's dedicated server: one world, the command dispatcher and the tick loop,
// driven by a console script (see the README) instead of a network and a game.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.util.List;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.*;

public class MinecraftServer implements Consumer<BufferedReader> {
	private final class_3218 world = new class_3218();
	private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
	private int ticks;

	public MinecraftServer() {
		// Listeners receive null for the registry access and the environment, where Fabric API
		// passes real objects.
		CommandRegistrationCallback.EVENT.listeners.forEach(listener -> listener.register(dispatcher, null, null));
	}

	public int method_3780() {
		return ticks;
	}

	public Iterable<class_3218> method_3738() {
		return List.of(world);
	}

	/** Runs a console script, a line at a time. */
	@Override
	public void accept(BufferedReader script) {
		script.lines().map(String::trim).filter(line -> !line.isEmpty() && !line.startsWith("#")).forEach(this::run);
	}

	private void run(String line) {
		String[] w = line.split("\\s+");
		switch (w[0]) {
			case "block" -> {
				class_2338 pos = pos(w, 1);
				world.blocks.put(pos, new class_2680(switch (w[4]) {
					case "barrel" -> new class_3708(w[4]);
					case "shulker_box" -> new class_2480(w[4]);
					default -> new class_2281(w[4]);
				}));
				world.blockEntities.put(pos, w[4].equals("shulker_box") ? new class_2627() : new class_2621());
			}
			case "fill" -> {
				class_2621 container = (class_2621) world.method_8321(pos(w, 1));
				int slots = w.length > 6 ? Integer.parseInt(w[6]) : container.method_5439();
				for (int i = 0; i < slots; i++) {
					container.method_5447(i, stack(w[4], w[5]));
				}
			}
			case "player" -> world.entities.add(new class_3222(world, w[1], Double.parseDouble(w[2]), Double.parseDouble(w[3]),
					Double.parseDouble(w[4]), w.length > 5 ? Integer.parseInt(w[5]) : 0));
			case "golem" -> {
				class_11573 golem = new class_11573(world, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
				if (w.length > 5) {
					golem.method_6122(class_1268.field_5808, stack(w[4], w[5]));
				}
				world.entities.add(golem);
			}
			case "as" -> {
				class_3222 player = world.method_18456().stream().filter(p -> p.name.equals(w[1])).findFirst()
						.orElseThrow(() -> new IllegalArgumentException("No player " + w[1]));
				execute(line.split("\\s+", 3)[2], new class_2168(player, player.level));
			}
			case "tick" -> {
				for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
					tick();
				}
			}
			case "show" -> show();
			default -> execute(line, new class_2168(null, 4));
		}
	}

	private static class_2338 pos(String[] w, int at) {
		return new class_2338(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
	}

	/** ITEM or ITEM[COMPONENTS], e.g. stone[custom_name=Bob]. */
	private static class_1799 stack(String item, String count) {
		int at = item.indexOf('[');
		return new class_1799(class_1792.byName(at < 0 ? item : item.substring(0, at)), at < 0 ? "" : item.substring(at),
				Integer.parseInt(count));
	}

	private void execute(String command, class_2168 source) {
		try {
			dispatcher.execute(command, source);
		} catch (CommandSyntaxException e) {
			source.method_9213(class_2561.method_43470(e.getMessage()));
		}
	}

	private void tick() {
		ticks++;
		for (class_1297 entity : List.copyOf(world.entities)) {
			if (entity instanceof class_11573 golem) {
				// Every golem is sent toward its own container search each tick, before the
				// end-of-tick listeners run, so a listener's later navigation call replaces this
				// target; navigation only records the target and nothing walks.
				class_2338 target = golem.findContainer();
				if (target != null) {
					golem.method_5942().method_6337(target.x() + 0.5, target.y(), target.z() + 0.5, 1.0);
				}
			}
		}
		ServerTickEvents.END_SERVER_TICK.listeners.forEach(listener -> listener.onEndTick(this));
	}

	private void show() {
		for (class_1297 entity : world.entities) {
			if (entity instanceof class_11573 golem) {
				System.out.println("golem " + golem.method_5628() + " at " + golem.method_24515() + " holding "
						+ golem.method_6047() + " going to " + golem.method_5942().target);
			}
		}
		world.blockEntities.forEach((pos, container) -> {
			for (int i = 0; i < ((class_2621) container).method_5439(); i++) {
				class_1799 stack = ((class_2621) container).method_5438(i);
				if (!stack.method_7960()) {
					System.out.println(world.method_8320(pos).method_26204().method_63499() + " " + pos + " slot " + i + ": " + stack);
				}
			}
		});
	}
}
