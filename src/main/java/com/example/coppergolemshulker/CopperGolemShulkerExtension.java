/*
 * Moves copper golems toward a container type that a player has chosen, and makes them deposit
 * what they hold. Chat commands write each player's choice into a shared static map and toggle an
 * admin flag. The end-of-tick handler scans every world for golems and treats the nearest player
 * within 64 blocks as the owner. If that player has a stored choice, it looks for the nearest
 * matching container with an empty slot. A golem close enough deposits at once, a farther one is
 * sent walking there, and a per-entity tick map limits each golem to one attempt per 20 ticks.
 */
package com.example.coppergolemshulker;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1278;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2480;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2621;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3708;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopperGolemShulkerExtension implements ModInitializer {
	public static final String MOD_ID = "copper_golem_shulker_extension";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Maps entity id to the server tick of that golem's last handled attempt. The tick handler
	 * reads it as a 20-tick throttle and prunes entries after 1200 ticks.
	 */
	private static final Map<Integer, Integer> lastUpdate = new HashMap<>();

	// Admin control flag
	private static boolean commandsEnabled = true;

	// Store player-specific container type preferences
	private static final Map<UUID, String> playerPreferences = new HashMap<>();

	/**
	 * Set a player's container type preference
	 */
	public static void setPlayerPreference(UUID playerId, String preference) {
		// Overwrites any earlier choice without checking the value. Only the four command values
		// match a case in findBestContainer's switch, and any other string finds no container.
		playerPreferences.put(playerId, preference);
		LOGGER.info("Set preference for player {}: {}", playerId, preference);
	}

	/**
	 * Get a player's container type preference
	 */
	public static String getPlayerPreference(UUID playerId) {
		// Returns "any" both for players who chose it and for players with nothing stored, so
		// callers use hasPlayerPreference to tell the two apart.
		return playerPreferences.getOrDefault(playerId, "any");
	}

	/**
	 * Get all player preferences for commands
	 */
	public static Map<UUID, String> getAllPreferences() {
		// Returns a separate map, so callers that change it leave the stored preferences
		// untouched.
		return new HashMap<>(playerPreferences);
	}

	/**
	 * Remove a player's preference
	 */
	public static void removePlayerPreference(UUID playerId) {
		// remove returns null when nothing was stored, and the log then shows null.
		String oldPref = playerPreferences.remove(playerId);
		LOGGER.info("Removed preference for player {} (was: {})", playerId, oldPref);
	}

	/**
	 * Check if a player has a custom preference set
	 */
	public static boolean hasPlayerPreference(UUID playerId) {
		return playerPreferences.containsKey(playerId);
	}

	@Override
	public void onInitialize() {
		LOGGER.info("Initializing Copper Golem Container Extension with Admin Controls");

		// Register admin commands
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
			// Builds /coppergolem with admin, vanilla and prefer branches. Only the admin branch
			// requires permission level 4. The enabled flag is checked inside each player command
			// rather than as a requirement, so disabled commands still parse and answer with an
			// error.
			dispatcher.register(class_2170.method_9247("coppergolem")
					// Admin controls
					.then(class_2170.method_9247("admin")
							.requires(source -> source.method_9259(4)) // OP level 4
							.then(class_2170.method_9247("enable")
									.executes(context -> {
										// The flag gates only the player commands. The tick
										// handler never reads it, so golems keep following stored
										// preferences while commands are disabled.
										setCommandsEnabled(true);
										context.getSource().method_9226(() ->
												class_2561.method_43470("\u00a7aCopperGolem commands enabled for all players"), true);
										return 1;
									})
							)
							.then(class_2170.method_9247("disable")
									.executes(context -> {
										setCommandsEnabled(false);
										context.getSource().method_9226(() ->
												class_2561.method_43470("\u00a7cCopperGolem commands disabled for all players"), true);
										return 1;
									})
							)
							.then(class_2170.method_9247("status")
									.executes(context -> {
										context.getSource().method_9226(() ->
												class_2561.method_43470("\u00a76Commands are: " + (commandsEnabled ? "\u00a7aENABLED" : "\u00a7cDISABLED")), false);
										return 1;
									})
							)
					)
					// Vanilla reset command
					.then(class_2170.method_9247("vanilla")
							.executes(context -> {
								// Check if admin disabled
								if (!commandsEnabled) {
									// Returning 0 marks the command as not successful.
									context.getSource().method_9213(class_2561.method_43470("\u00a7cCopperGolem commands are disabled by admin"));
									return 0;
								}

								class_3222 player = context.getSource().method_9207();
								// Read before removal so the message can report it; a player with
								// nothing stored sees "any".
								String oldPreference = getPlayerPreference(player.method_5667());
								removePlayerPreference(player.method_5667());
								player.method_64398(class_2561.method_43470("\u00a76Copper Golems restored to vanilla behavior!"));
								player.method_64398(class_2561.method_43470("\u00a77Previous preference was: " + oldPreference));
								return 1;
							})
					)
					// Preference commands with admin check
					.then(class_2170.method_9247("prefer")
							.then(class_2170.method_9247("shulker")
									.executes(context -> {
										if (!commandsEnabled) {
											context.getSource().method_9213(class_2561.method_43470("\u00a7cCopperGolem commands are disabled by admin"));
											return 0;
										}

										class_3222 player = context.getSource().method_9207();
										String oldPref = getPlayerPreference(player.method_5667());
										setPlayerPreference(player.method_5667(), "shulker");
										player.method_64398(class_2561.method_43470("\u00a76Copper Golems will now prefer Shulker Boxes!"));
										// Choosing the same value again skips the "Changed from"
										// line, and a first choice reports "any" as the old value.
										if (!oldPref.equals("shulker")) {
											player.method_64398(class_2561.method_43470("\u00a77Changed from: " + oldPref));
										}
										return 1;
									})
							)
							.then(class_2170.method_9247("barrel")
									.executes(context -> {
										if (!commandsEnabled) {
											context.getSource().method_9213(class_2561.method_43470("\u00a7cCopperGolem commands are disabled by admin"));
											return 0;
										}

										class_3222 player = context.getSource().method_9207();
										String oldPref = getPlayerPreference(player.method_5667());
										setPlayerPreference(player.method_5667(), "barrel");
										player.method_64398(class_2561.method_43470("\u00a76Copper Golems will now prefer Barrels!"));
										if (!oldPref.equals("barrel")) {
											player.method_64398(class_2561.method_43470("\u00a77Changed from: " + oldPref));
										}
										return 1;
									})
							)
							.then(class_2170.method_9247("chest")
									.executes(context -> {
										if (!commandsEnabled) {
											context.getSource().method_9213(class_2561.method_43470("\u00a7cCopperGolem commands are disabled by admin"));
											return 0;
										}

										class_3222 player = context.getSource().method_9207();
										String oldPref = getPlayerPreference(player.method_5667());
										setPlayerPreference(player.method_5667(), "chest");
										player.method_64398(class_2561.method_43470("\u00a76Copper Golems will now prefer Chests!"));
										if (!oldPref.equals("chest")) {
											player.method_64398(class_2561.method_43470("\u00a77Changed from: " + oldPref));
										}
										return 1;
									})
							)
							.then(class_2170.method_9247("any")
									.executes(context -> {
										if (!commandsEnabled) {
											context.getSource().method_9213(class_2561.method_43470("\u00a7cCopperGolem commands are disabled by admin"));
											return 0;
										}

										class_3222 player = context.getSource().method_9207();
										String oldPref = getPlayerPreference(player.method_5667());
										setPlayerPreference(player.method_5667(), "any");
										player.method_64398(class_2561.method_43470("\u00a76Copper Golems will use any container (smart search)!"));
										if (!oldPref.equals("any")) {
											player.method_64398(class_2561.method_43470("\u00a77Changed from: " + oldPref));
										}
										return 1;
									})
							)
							.then(class_2170.method_9247("status")
									.executes(context -> {
										if (!commandsEnabled) {
											context.getSource().method_9213(class_2561.method_43470("\u00a7cCopperGolem commands are disabled by admin"));
											return 0;
										}

										class_3222 player = context.getSource().method_9207();
										String preference = getPlayerPreference(player.method_5667());
										// Tells an explicitly stored "any" apart from the default
										// "any" that getPlayerPreference returns when nothing is
										// stored.
										boolean isVanilla = !hasPlayerPreference(player.method_5667());

										if (isVanilla) {
											player.method_64398(class_2561.method_43470("\u00a76Current mode: \u00a7eVanilla (no preference set)"));
										} else {
											player.method_64398(class_2561.method_43470("\u00a76Current preference: \u00a7e" + preference +
													(preference.equals("any") ? " \u00a77(smart search)" : " \u00a77(preferred search)")));
										}
										return 1;
									})
							)
					)
			);
		});

		// Server-side tick handler
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// The server tick count is the clock for the throttle map.
			int currentTick = server.method_3780();

			for (class_3218 world : server.method_3738()) {
				for (class_1297 entity : world.method_27909()) {
					// Copper golems are recognised by their intermediary class name
					if (entity.getClass().getSimpleName().equals("class_11573")) {
						enhanceGolemNavigation((class_1308) entity, world, currentTick);
					}
				}
			}

			// Drops entries older than 1200 ticks. For example, at tick 5000 an entry stamped at
			// 3700 is 1300 ticks old and is removed, so ids of golems no longer handled do not
			// pile up.
			lastUpdate.entrySet().removeIf(entry -> currentTick - entry.getValue() > 1200);
		});
	}

	private void enhanceGolemNavigation(class_1308 copperGolem, class_1937 world, int currentTick) {
		int entityId = copperGolem.method_5628();
		class_1799 heldItem = copperGolem.method_6047();

		// A golem holding nothing returns before the throttle check, so it gets no timestamp.
		if (heldItem.method_7960()) return;

		// Allows at most one attempt per 20 ticks: a golem stamped at tick 100 is skipped through
		// tick 119 and handled again at 120.
		if (lastUpdate.containsKey(entityId) && currentTick - lastUpdate.get(entityId) < 20) {
			return;
		}

		// Treat the nearest player within 64 blocks as the golem's owner
		class_3222 owner = findNearestPlayer(copperGolem, world);

		// Check if this golem's owner has a preference set
		if (owner == null || !hasPlayerPreference(owner.method_5667())) {
			// With no player in range or no stored choice, the golem's own behaviour is left
			// untouched and no timestamp is written.
			LOGGER.debug("Golem {} has no player preference, using vanilla behavior", entityId);
			return;
		}

		// Get the player's preference
		String preference = getPlayerPreference(owner.method_5667());

		// If preference is "any" without a stored preference, use vanilla
		if (preference.equals("any") && !hasPlayerPreference(owner.method_5667())) {
			LOGGER.debug("Golem {} using vanilla behavior (no explicit preference)", entityId);
			return;
		}

		// Find the best container based on manually set preference
		class_2338 targetContainer = findBestContainer(copperGolem.method_24515(), world, preference);

		if (targetContainer != null) {
			// This is a squared distance, as the logs take its square root, so the 4.0 limit means
			// within 2 blocks.
			double distance = copperGolem.method_24515().method_10262(targetContainer);
			String containerType = getContainerTypeName(world.method_8320(targetContainer));

			if (distance <= 4.0) {
				// Within range - deposit item directly
				if (tryDepositItemDirect(copperGolem, targetContainer, world, heldItem)) {
					LOGGER.info("Server Deposit: {} item into {} {} at {}", preference, containerType, targetContainer, Math.sqrt(distance));
					// A successful deposit is stamped too, so the next deposit waits 20 ticks.
					lastUpdate.put(entityId, currentTick);
					return;
				}
			} else {
				// Not in range - navigate to container
				copperGolem.method_5942().method_6340();
				boolean success = copperGolem.method_5942().method_6337(
						targetContainer.method_10263() + 0.5,
						targetContainer.method_10264(),
						targetContainer.method_10260() + 0.5,
						1.0
				);

				if (success) {
					LOGGER.info("Server Navigation: Golem {} -> {} {} at {} (distance: {})",
							entityId, preference, containerType, targetContainer, Math.sqrt(distance));
				}
			}
		} else {
			// Clear navigation if no valid container found
			copperGolem.method_5942().method_6340();
			LOGGER.debug("Server: No {} container found for golem {}", preference, entityId);
		}

		// Stamped whether navigation started, failed or found nothing, so the next search waits 20
		// ticks.
		lastUpdate.put(entityId, currentTick);
	}

	public static void setCommandsEnabled(boolean enabled) {
		commandsEnabled = enabled;
		LOGGER.info("CopperGolem commands {}", enabled ? "enabled" : "disabled");
	}

	public static boolean areCommandsEnabled() {
		return commandsEnabled;
	}

	private String getContainerTypeName(class_2680 state) {
		// Checked in this order and used only for log text; any other block gives "container".
		if (state.method_26204() instanceof class_2480) return "shulker_box";
		if (state.method_26204() instanceof class_3708) return "barrel";
		if (state.method_26204() instanceof class_2281) return "chest";
		return "container";
	}

	private class_2338 findBestContainer(class_2338 golemPos, class_1937 world, String preference) {
		class_2338 nearestContainer = null;
		double nearestDistance = Double.MAX_VALUE;

		// Scans a 65 by 17 by 65 box, which is 71,825 positions per call: 32 blocks each way
		// horizontally and 8 vertically. The strict less-than below keeps the first position found
		// at a given distance, in x, then y, then z order.
		for (int x = -32; x <= 32; x++) {
			for (int y = -8; y <= 8; y++) {
				for (int z = -32; z <= 32; z++) {
					class_2338 pos = golemPos.method_10069(x, y, z);
					double distance = golemPos.method_10262(pos);

					boolean isTargetType = false;
					class_2680 state = world.method_8320(pos);

					// A preference outside these four cases leaves isTargetType false everywhere,
					// so the method returns null.
					switch (preference) {
						case "shulker":
							isTargetType = state.method_26204() instanceof class_2480;
							break;
						case "barrel":
							isTargetType = state.method_26204() instanceof class_3708;
							break;
						case "chest":
							// Chests that isCopperChest flags are excluded from both the chest and
							// the any searches.
							isTargetType = state.method_26204() instanceof class_2281 &&
									!isCopperChest(state, world, pos);
							break;
						case "any":
							if (state.method_26204() instanceof class_2480 ||
									state.method_26204() instanceof class_3708 ||
									(state.method_26204() instanceof class_2281 &&
											!isCopperChest(state, world, pos))) {
								isTargetType = true;
							}
							break;
					}

					if (isTargetType && distance < nearestDistance) {
						// Space is checked only for nearer candidates, which avoids block-entity
						// lookups for farther ones.
						if (hasAvailableSpace(world, pos)) {
							nearestContainer = pos;
							nearestDistance = distance;
						}
					}
				}
			}
		}

		return nearestContainer;
	}

	private boolean isCopperChest(class_2680 state, class_1937 world, class_2338 pos) {
		// The first test needs both words in the lower-cased block name string.
		String blockName = state.method_26204().method_63499().toLowerCase();
		if (blockName.contains("copper") && blockName.contains("chest")) {
			return true;
		}

		class_2586 be = world.method_8321(pos);
		if (be != null) {
			// As a fallback, any block entity whose class simple name contains "copper", in any
			// case, also counts.
			String className = be.getClass().getSimpleName().toLowerCase();
			if (className.contains("copper")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Puts the held item into the first empty slot, or tops up the first stack of the same item and
	 * components with room, whichever comes first in slot order. Returns false if the block entity
	 * has no such inventory or no slot fits.
	 */
	private boolean tryDepositItemDirect(class_1308 copperGolem, class_2338 containerPos,
										 class_1937 world, class_1799 heldItem) {
		class_2586 blockEntity = world.method_8321(containerPos);

		// Only block entities of this inventory type are considered; anything else returns false.
		if (blockEntity instanceof class_2621 inventory) {
			for (int i = 0; i < inventory.method_5439(); i++) {
				class_1799 slotStack = inventory.method_5438(i);

				// A slot the container refuses the item for (a shulker box for another shulker box) is skipped.
				if (inventory instanceof class_1278 sided && !sided.method_5492(i, heldItem, null)) {
					continue;
				}

				if (slotStack.method_7960()) {
					// The whole held stack goes into the empty slot, the hand is cleared, and the
					// method returns after this single slot.
					inventory.method_5447(i, heldItem.method_7972());
					copperGolem.method_6122(class_1268.field_5808, class_1799.field_8037);
					inventory.method_5431();

					copperGolem.method_5783(class_3417.field_15197, 0.8f, 1.0f);
					return true;

				} else if (canStackItemsDirect(slotStack, heldItem)) {
					// For example, if a slot holds 60 of a 64 maximum and the golem holds 10, then
					// 4 are added and the golem keeps 6. The method still returns true, and the
					// rest waits for a later attempt. A full matching stack is passed over and the
					// scan continues.
					int spaceLeft = slotStack.method_7914() - slotStack.method_7947();
					if (spaceLeft > 0) {
						int amountToAdd = Math.min(spaceLeft, heldItem.method_7947());
						slotStack.method_7933(amountToAdd);
						heldItem.method_7934(amountToAdd);

						if (heldItem.method_7960()) {
							copperGolem.method_6122(class_1268.field_5808, class_1799.field_8037);
						}

						inventory.method_5431();
						copperGolem.method_5783(class_3417.field_15197, 0.8f, 1.0f);
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Compares item type and components, so a renamed or enchanted stack never merges into a plain one.
	 */
	private boolean canStackItemsDirect(class_1799 stack1, class_1799 stack2) {
		return class_1799.method_31577(stack1, stack2);
	}

	private class_3222 findNearestPlayer(class_1308 copperGolem, class_1937 world) {
		class_3222 nearestPlayer = null;
		double nearestDistance = Double.MAX_VALUE;

		// The cast holds for the tick handler, which passes server worlds. Players beyond 64
		// blocks (4096 squared) are ignored, and on equal distance the first player listed is
		// kept.
		for (class_3222 player : ((class_3218) world).method_18456()) {
			double distance = player.method_5858(copperGolem);
			if (distance < nearestDistance && distance < 64 * 64) {
				nearestPlayer = player;
				nearestDistance = distance;
			}
		}

		return nearestPlayer;
	}

	private boolean hasAvailableSpace(class_1937 world, class_2338 pos) {
		class_2586 be = world.method_8321(pos);

		if (be instanceof class_2621 inventory) {
			for (int i = 0; i < inventory.method_5439(); i++) {
				// Only a wholly empty slot counts here. A container with every slot occupied is
				// therefore skipped, even when one of its stacks could take more, although
				// tryDepositItemDirect can top up such a stack.
				if (inventory.method_5438(i).method_7960()) {
					return true;
				}
			}

			return false;
		}

		return false;
	}
}
