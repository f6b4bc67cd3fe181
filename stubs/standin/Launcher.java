// Stand-in for the loader (in place of Fabric Loader's Knot): reads fabric.mod.json, applies the mod's
// mixin configs with the real Mixin library, loads the game's and the mod's classes through the Mixin
// transformer, calls the "main" entrypoints, then runs the stand-in server on a console script.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import net.fabricmc.api.ModInitializer;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public class Launcher {
	private static IMixinTransformer transformer;

	static {
		System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
		System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
	}

	/** Usage: Launcher [script]; the script is read from standard input when no file is named. */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
				: new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}

	/** One start of the server with the mod, on a new class loader (returned), so the mod starts with fresh state. */
	@SuppressWarnings("unchecked")
	public static ClassLoader start(BufferedReader script) throws Exception {
		JsonObject mod;
		try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
			mod = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		if (transformer == null) {
			MixinBootstrap.init();
			for (JsonElement config : mod.getAsJsonArray("mixins")) {
				Mixins.addConfiguration(config.getAsString());
			}
			StandInMixinService.phases.accept(Phase.DEFAULT);
			transformer = ((StandInMixinService) MixinService.getService()).createTransformer();
		}
		ClassLoader loader = new GameLoader(Launcher.class.getClassLoader());
		StandInMixinService.gameLoader = loader;
		// Only main entrypoints run; Fabric Loader also runs client or server ones.
		for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
			((ModInitializer) loader.loadClass(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
		}
		((Consumer<BufferedReader>) loader.loadClass("net.minecraft.server.MinecraftServer").getConstructor().newInstance()).accept(script);
		return loader;
	}

	/** Loads the game's and the mod's classes itself, passing their bytes through the Mixin transformer. */
	private static class GameLoader extends ClassLoader {
		GameLoader(ClassLoader parent) {
			super(parent);
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (!name.matches("(net\\.minecraft|com\\.mojang|net\\.fabricmc\\.fabric|com\\.example)\\..*")) {
				return super.loadClass(name, resolve);
			}
			synchronized (getClassLoadingLock(name)) {
				Class<?> loaded = findLoadedClass(name);
				if (loaded == null) {
					byte[] bytes;
					try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
						if (in == null) {
							throw new ClassNotFoundException(name);
						}
						bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
					} catch (java.io.IOException e) {
						throw new ClassNotFoundException(name, e);
					}
					loaded = defineClass(name, bytes, 0, bytes.length);
				}
				return loaded;
			}
		}
	}
}
