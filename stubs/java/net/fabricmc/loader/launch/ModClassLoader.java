/*
 * Stand-in for Fabric Loader's transforming class loader: the game, its mods and the stand-ins of
 * the hosts are defined here, each class passing through Mixin's transformer on the way; libraries
 * and the loader itself come from the parent.
 */
package net.fabricmc.loader.launch;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class ModClassLoader extends ClassLoader {
	static {
		registerAsParallelCapable();
	}

	/** Packages defined (and transformed) here; everything else is the parent's. */
	private static final String[] OWN = {"net.minecraft.", "com.seibel.", "com.ishland.", "dev.mc3.", "net.fabricmc.fabric."};

	final Set<String> invalid = ConcurrentHashMap.newKeySet();
	volatile IMixinTransformer transformer;

	ModClassLoader(ClassLoader parent) {
		super("mods", parent);
	}

	static boolean own(String name) {
		for (String prefix : OWN) {
			if (name.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	boolean isLoaded(String name) {
		return findLoadedClass(name) != null;
	}

	/** Raw class bytes from the class path, or null. */
	static byte[] bytes(ClassLoader from, String name) throws IOException {
		try (InputStream in = from.getResourceAsStream(name.replace('.', '/') + ".class")) {
			return in == null ? null : in.readAllBytes();
		}
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (!own(name)) {
			return super.loadClass(name, resolve);
		}
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			if (loaded == null) {
				if (invalid.contains(name)) {
					throw new ClassNotFoundException(name + " was marked invalid by Mixin");
				}
				byte[] code;
				try {
					code = bytes(getParent(), name);
				} catch (IOException failure) {
					throw new ClassNotFoundException(name, failure);
				}
				code = code == null
						? transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name)
						: transformer.transformClassBytes(name, name, code);
				if (code == null) {
					throw new ClassNotFoundException(name);
				}
				loaded = defineClass(name, code, 0, code.length);
			}
			if (resolve) {
				resolveClass(loaded);
			}
			return loaded;
		}
	}
}
