package com.example.coppergolemshulker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** The mod's commands, tick handler and mixin, started as a server owner starts the mod: the stand-in loader running a console script. */
class CopperGolemShulkerExtensionTest {
	/**
	 * Class loader of the latest run; the mod class it loaded holds the state that run's script
	 * left, so reflective checks must go through it.
	 */
	private ClassLoader loader;

	private String run(String... script) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			// The script lines are joined with newlines so each argument becomes one console line.
			loader = Launcher.start(new BufferedReader(new StringReader(String.join("\n", script))));
		} finally {
			// Restored in finally so a failing launch does not leave System.out captured for the
			// tests after it.
			System.setOut(console);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private static int count(String text, String part) {
		// The -1 limit keeps trailing empty strings, so a match at the very end still counts:
		// "abab" split on "ab" gives three empty strings, 3 - 1 = 2.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	void modLoadsWithCommandsTickHandlerAndMixin() throws Exception {
		// The console asks for status before any player exists; Alex's barrel preference plus one
		// tick makes the mod log its search and navigation lines.
		String out = run("coppergolem admin status", "player Alex 0 64 2", "block 5 64 0 barrel",
				"golem 0 64 0 stone 5", "as Alex coppergolem prefer barrel", "tick");
		assertTrue(out.contains("Initializing Copper Golem Container Extension with Admin Controls"), out);
		assertTrue(out.contains("Commands are: ENABLED"), out);
		assertTrue(out.contains("Mixin Search: Golem"), out);
		assertTrue(out.contains("Server Navigation: Golem"), out);
	}

	@Test
	void adminSwitchAndCommandSources() throws Exception {
		// Op joins with permission level 4, Bob with the default 0.
		String out = run("player Op 0 64 0 4", "player Bob 0 64 0",
				"as Bob coppergolem admin disable",
				"as Op coppergolem admin disable",
				"coppergolem admin status",
				"as Bob coppergolem prefer chest", "as Bob coppergolem prefer status", "as Bob coppergolem vanilla",
				"coppergolem admin enable",
				"as Op coppergolem admin status",
				"as Bob coppergolem prefer status",
				"coppergolem prefer chest",
				"coppergolem admin status");
		// Bob fails the admin literal's requirement, so the dispatcher reports an unknown command
		// rather than a refusal.
		assertTrue(out.contains("[Bob] Unknown or incomplete command"), out);
		assertTrue(out.contains("[Op] CopperGolem commands disabled for all players"), out);
		// The leading newline marks a console line, which carries no "[name] " prefix.
		assertTrue(out.contains("\nCommands are: DISABLED"), out);
		// Three refusals: prefer chest, prefer status and vanilla, all sent while commands were
		// disabled.
		assertEquals(3, count(out, "[Bob] CopperGolem commands are disabled by admin"), out);
		assertTrue(out.contains("\nCopperGolem commands enabled for all players"), out);
		assertTrue(out.contains("[Op] Commands are: ENABLED"), out);
		assertTrue(out.contains("[Bob] Current mode: Vanilla (no preference set)"), out);
		// The console's prefer command fails with the no-player message, and the admin status
		// after it still answers.
		assertTrue(out.contains("A player is required to run this command here\nCommands are: ENABLED"), out);
	}

	@Test
	void preferenceStatusChangesAndVanilla() throws Exception {
		String out = run("player Alex 0 64 0",
				"as Alex coppergolem prefer any", "as Alex coppergolem prefer status",
				"as Alex coppergolem prefer shulker", "as Alex coppergolem prefer shulker", "as Alex coppergolem prefer status",
				"as Alex coppergolem vanilla", "as Alex coppergolem prefer status");
		assertTrue(out.contains("[Alex] Current preference: any (smart search)"), out);
		assertEquals(2, count(out, "[Alex] Copper Golems will now prefer Shulker Boxes!"), out);
		// Only the first switch to shulker reports any as the previous value; the repeated command
		// does not.
		assertEquals(1, count(out, "[Alex] Changed from: any"), out);
		assertTrue(out.contains("[Alex] Current preference: shulker (preferred search)"), out);
		assertTrue(out.contains("[Alex] Copper Golems restored to vanilla behavior!\n[Alex] Previous preference was: shulker"), out);
		// endsWith proves the final status reply is the last thing printed.
		assertTrue(out.endsWith("[Alex] Current mode: Vanilla (no preference set)\n"), out);
	}

	@Test
	void mixinReplacesGolemSearchOnlyForPreferences() throws Exception {
		// After the first tick the tick handler is throttled, so navigation shows what the golem's search returned.
		String out = run("block 3 64 0 barrel", "block 1 64 0 chest", "player Alex 0 64 2",
				"golem 0 64 0 stone 5", "golem 0 64 5",
				"block 1001 64 0 copper_chest", "player Bea 1000 64 2", "golem 1000 64 0 stone 5",
				"block 2001 64 0 chest", "golem 2000 64 0 stone 5",
				"as Alex coppergolem prefer barrel", "as Bea coppergolem prefer chest",
				"tick 2", "show", "as Alex coppergolem vanilla", "tick", "show");
		// Splits at the vanilla command's reply, so before covers the two ticks and the first
		// show.
		String before = out.substring(0, out.indexOf("Previous preference")), after = out.substring(out.indexOf("Previous preference"));
		// Alex's barrel preference wins over the nearer chest at x=1 that the golem's own search
		// would pick.
		assertTrue(before.contains("-> barrel container at class_2338[x=3, y=64, z=0]"), out);
		assertTrue(before.contains("[x=0, y=64, z=0] holding 5 stone going to 3.5 64.0 0.5"), out);
		// Bea prefers chest but only a copper chest is near her golem; the search is blocked, so
		// its navigation stays at nothing.
		assertTrue(before.contains("No chest container found, blocking vanilla"), out);
		assertTrue(before.contains("[x=1000, y=64, z=0] holding 5 stone going to nothing"), out);
		// An empty-handed golem keeps the vanilla target, the chest at x=1.
		assertTrue(before.contains("[x=0, y=64, z=5] holding empty going to 1.5 64.0 0.5"), out);
		// No player stands near the golem at x=2000, so it keeps the vanilla result.
		assertTrue(before.contains("[x=2000, y=64, z=0] holding 5 stone going to 2001.5 64.0 0.5"), out);
		// Once Alex returns to vanilla, the same golem goes to the nearer chest instead of the
		// barrel.
		assertTrue(after.contains("[x=0, y=64, z=0] holding 5 stone going to 1.5 64.0 0.5"), out);
		assertFalse(after.contains("Mixin Search: Golem"), out);
	}

	@Test
	void tickHandlerChoosesContainerByNearestPlayer() throws Exception {
		// Bea is entity 1 of the fresh run, so the first golem gets id 2.
		String out = run("block 1003 64 0 chest", "fill 1003 64 0 stone 64", "block 1004 64 0 copper_chest",
				"block 1010 64 0 chest", "player Bea 1000 64 3", "golem 1000 64 0 stone 5",
				"block 2001 64 0 copper_chest", "block 2002 64 0 chest", "fill 2002 64 0 stone 64",
				"player Cy 2000 64 3", "golem 2000 64 0 stone 5",
				"block 3005 64 0 barrel", "player Near 3000 64 3", "player Far 3000 64 10", "golem 3000 64 0 stone 5",
				"block 4005 64 0 barrel", "player Away 4070 64 0", "golem 4000 64 0 stone 5",
				"block 5005 64 0 barrel", "player Fay 5000 64 3", "golem 5000 64 0",
				"tick",
				"as Bea coppergolem prefer chest", "as Cy coppergolem prefer any", "as Far coppergolem prefer barrel",
				"as Away coppergolem prefer barrel", "as Fay coppergolem prefer barrel",
				"tick", "show");
		// The full chest at x=1003 and the copper chest at x=1004 are passed over, leaving x=1010,
		// 10 blocks from the golem at x=1000.
		assertTrue(out.contains("Server Navigation: Golem 2 -> chest chest at class_2338[x=1010, y=64, z=0] (distance: 10.0)"), out);
		assertTrue(out.contains("[x=2000, y=64, z=0] holding 5 stone going to nothing"), out);
		// Near has no preference and is the nearest player, so Far's barrel is unused; Away is 70
		// blocks off and Fay's golem holds nothing.
		assertFalse(out.contains("x=3005") || out.contains("x=4005") || out.contains("x=5005"), out);
	}

	@Test
	void tickHandlerDepositsAndThrottles() throws Exception {
		// fill with a slot count of 1 puts 60 stone in slot 0 only.
		String out = run("block 1 64 0 chest", "fill 1 64 0 stone 60 1", "player Alex 0 64 3", "golem 0 64 0 stone 10",
				"as Alex coppergolem prefer chest", "tick", "show", "tick 19", "show", "tick", "show");
		// shows[0] is everything before the first show; shows[1] to shows[3] follow each show in
		// turn.
		String[] shows = out.split("golem 2 at class_2338\\[x=0, y=64, z=0\\] holding ");
		assertEquals(2, count(out, "Server Deposit: chest item into chest"), out);
		// The first tick tops slot 0 up from 60 to 64, so 10 - 4 = 6 stone stay in hand.
		assertTrue(shows[1].startsWith("6 stone") && shows[1].contains("slot 0: 64 stone"), out);
		// The next 19 ticks make no deposit, so slot 1 is still empty.
		assertTrue(shows[2].startsWith("6 stone") && !shows[2].contains("slot 1"), out);
		// The 20th tick after the first deposit moves the remaining 6 into slot 1.
		assertTrue(shows[3].startsWith("empty") && shows[3].contains("slot 1: 6 stone"), out);

		out = run("block 1 64 0 chest", "fill 1 64 0 stone 60 1", "player Alex 0 64 3", "golem 0 64 0 stone[custom_name=Bob] 10",
				"block 1001 64 0 shulker_box", "player Bea 1000 64 3", "golem 1000 64 0 shulker_box 1",
				"as Alex coppergolem prefer chest", "as Bea coppergolem prefer shulker", "tick", "show");
		// Named stone does not merge with plain stone, so slot 0 stays at 60 and all 10 go to slot
		// 1.
		assertTrue(out.contains("slot 0: 60 stone\n") && out.contains("slot 1: 10 stone[custom_name=Bob]"), out);
		// The shulker box container refuses shulker boxes, so that golem keeps holding its box.
		assertTrue(out.contains("[x=1000, y=64, z=0] holding 1 shulker_box") && !out.contains("slot 0: 1 shulker_box"), out);
	}

	@Test
	void publicPreferenceCallsReadWhatCommandsStore() throws Exception {
		run("player Alex 0 64 0", "as Alex coppergolem prefer barrel");
		Class<?> mod = loader.loadClass("com.example.coppergolemshulker.CopperGolemShulkerExtension");
		@SuppressWarnings("unchecked")
		Map<UUID, String> all = (Map<UUID, String>) mod.getMethod("getAllPreferences").invoke(null);
		UUID alex = all.keySet().iterator().next();
		assertEquals(Map.of(alex, "barrel"), all);
		// Clearing the returned map leaves the stored preference in place, as the next call shows.
		all.clear();
		assertEquals(true, mod.getMethod("hasPlayerPreference", UUID.class).invoke(null, alex));
		mod.getMethod("removePlayerPreference", UUID.class).invoke(null, alex);
		// After removal the lookup falls back to any.
		assertEquals("any", mod.getMethod("getPlayerPreference", UUID.class).invoke(null, alex));
		assertEquals(Map.of(), mod.getMethod("getAllPreferences").invoke(null));
	}
}
