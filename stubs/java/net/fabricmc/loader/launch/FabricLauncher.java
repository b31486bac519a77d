/*
 * Stand-in for Fabric Loader's launcher (the real loader is not served by any registry). It does the
 * loader's part and no more: reads every fabric.mod.json on the class path, starts sponge-mixin with
 * MixinServiceStandIn and MixinExtras, adds the mods' mixin configs, loads every mixin target and
 * fails when a selected mixin did not apply, then calls the "main" and "client" entrypoints (one
 * process plays an integrated client and server). main() then hands over to a host class.
 *
 * Usage: FabricLauncher <host class> [host arguments...], with -Dfabric.mods naming optional mods.
 */
package net.fabricmc.loader.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

public final class FabricLauncher {
	static final ModClassLoader LOADER = new ModClassLoader(FabricLauncher.class.getClassLoader());

	private static boolean launched;

	private FabricLauncher() {}

	public static void main(String[] args) throws Exception {
		ClassLoader loader = launch();
		Method host = Class.forName(args[0], true, loader).getMethod("main", String[].class);
		host.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
	}

	/** Starts the mods once per process and returns the loader their classes live in. */
	public static synchronized ClassLoader launch() throws Exception {
		if (launched) {
			return LOADER;
		}
		launched = true;
		System.setProperty("mixin.service", MixinServiceStandIn.class.getName());
		MixinBootstrap.init();
		List<JsonObject> mods = new ArrayList<>();
		for (URL url : Collections.list(FabricLauncher.class.getClassLoader().getResources("fabric.mod.json"))) {
			try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
				mods.add(mod);
				for (String config : strings(mod, "mixins")) {
					Mixins.addConfiguration(config);
				}
			}
		}
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		MixinExtrasBootstrap.init();
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		Thread.currentThread().setContextClassLoader(LOADER);

		List<Class<?>> main = new ArrayList<>();
		List<Class<?>> client = new ArrayList<>();
		for (JsonObject mod : mods) {
			JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
			for (String name : strings(entrypoints, "main")) {
				main.add(Class.forName(name, false, LOADER));
			}
			for (String name : strings(entrypoints, "client")) {
				client.add(Class.forName(name, false, LOADER));
			}
		}
		checkMixins(mods);
		for (Class<?> type : main) {
			((ModInitializer) type.getConstructor().newInstance()).onInitialize();
		}
		for (Class<?> type : client) {
			((ClientModInitializer) type.getConstructor().newInstance()).onInitializeClient();
		}
		return LOADER;
	}

	/**
	 * Loads the targets of every mixin the configs list (read from the mixin's @Mixin) and fails when
	 * a mixin that its config (and plugin) selects has merged nothing into one of them.
	 */
	private static void checkMixins(List<JsonObject> mods) throws Exception {
		ClassLoader libraries = FabricLauncher.class.getClassLoader();
		for (JsonObject mod : mods) {
			for (String configName : strings(mod, "mixins")) {
				JsonObject config;
				try (InputStreamReader reader = new InputStreamReader(libraries.getResourceAsStream(configName), StandardCharsets.UTF_8)) {
					config = JsonParser.parseReader(reader).getAsJsonObject();
				}
				IMixinConfigPlugin plugin = config.has("plugin")
						? (IMixinConfigPlugin) Class.forName(config.get("plugin").getAsString(), true, LOADER).getConstructor().newInstance()
						: null;
				List<String> names = new ArrayList<>(strings(config, "mixins"));
				names.addAll(strings(config, "client"));
				for (String name : names) {
					String mixin = config.get("package").getAsString() + "." + name;
					if (plugin != null && !plugin.shouldApplyMixin(null, mixin)) {
						continue;
					}
					for (String target : targets(mixin)) {
						Class<?> type = Class.forName(target, false, LOADER);
						if (Stream.concat(Arrays.stream(type.getDeclaredMethods()), Arrays.stream(type.getDeclaredFields()))
								.map(member -> member.getAnnotation(MixinMerged.class))
								.noneMatch(merged -> merged != null && merged.mixin().equals(mixin))) {
							throw new IllegalStateException("Mixin " + mixin + " of " + configName + " did not apply to " + target);
						}
					}
				}
			}
		}
	}

	/** The classes a mixin names in its @Mixin annotation. */
	private static List<String> targets(String mixin) throws Exception {
		ClassNode node = new ClassNode();
		new ClassReader(ModClassLoader.bytes(FabricLauncher.class.getClassLoader(), mixin)).accept(node, ClassReader.SKIP_CODE);
		List<String> targets = new ArrayList<>();
		for (AnnotationNode annotation : node.invisibleAnnotations) {
			if (annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) {
				for (int i = 0; i < annotation.values.size(); i += 2) {
					if (!List.of("value", "targets").contains(annotation.values.get(i))) {
						continue;
					}
					for (Object value : (List<?>) annotation.values.get(i + 1)) {
						targets.add(value instanceof Type type ? type.getClassName() : value.toString());
					}
				}
			}
		}
		return targets;
	}

	private static List<String> strings(JsonObject object, String key) {
		List<String> values = new ArrayList<>();
		if (object != null && object.has(key)) {
			for (JsonElement element : object.getAsJsonArray(key)) {
				values.add(element.getAsString());
			}
		}
		return values;
	}
}
