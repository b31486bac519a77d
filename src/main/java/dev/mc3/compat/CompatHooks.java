/*
 * Forwards cube events from the client mirror to optional Voxy and Sodium entry classes by
 * reflection, so neither mod is needed at compile time. Event hooks go through dispatch, which is
 * void and goes to one handler or to both in array order, or through dispatchBoolean. Each first
 * checks that the mod is loaded and the handler is not failed, then resolves a public static
 * Method by name and parameter types, cached per "class#method" key, and invokes it with a null
 * receiver. The build-state probe uses a typed MethodHandle cache and invokeExact instead. A
 * resolution failure puts the class name into FAILED, which disables that handler; an exception
 * thrown by a hook is only logged, and the handler stays enabled. All shared state lives in
 * concurrent maps and sets.
 */
package dev.mc3.compat;

import dev.mc3.Mc3;
import dev.mc3.Mc3Config;
import dev.mc3.api.cube.CubePos;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.jspecify.annotations.Nullable;

/**
 * Single point of reflective dispatch for optional compat modules (Voxy / Sodium). The compat entry
 * points are reached by name through {@code Class.forName} and {@code getMethod} only when the other
 * mod is loaded; an entry point that cannot be resolved disables its handler.
 */
public final class CompatHooks {
    /** Describes one optional compat module's mod id and entry-point class name. */
    record Handler(String modId, String className) {}

    private static final Handler VOXY = new Handler("voxy", "dev.mc3.compat.voxy.VoxyCompat");
    private static final Handler SODIUM = new Handler("sodium", "dev.mc3.compat.sodium.SodiumCompat");
    /**
     * Array order is dispatch order for broadcast events: Voxy first, then Sodium.
     */
    private static final Handler[] HANDLERS = {VOXY, SODIUM};
    /**
     * A lookup that returns null from computeIfAbsent stores no entry. A failed Method lookup is
     * therefore not cached, but FAILED stops it from being retried.
     */
    private static final ConcurrentHashMap<String, Method> METHOD_CACHE = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, MethodHandle> HANDLE_CACHE = new ConcurrentHashMap<>();
    /**
     * Keyed by class name and never cleared, so one unresolved method disables every hook of that
     * handler for the rest of the process.
     */
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();
    /**
     * Holds "class#method" keys whose first throw has already been logged at warn.
     */
    private static final Set<String> INVOCATION_LOGGED = ConcurrentHashMap.newKeySet();

    private CompatHooks() {}

    public enum SectionBuildState {
        BUILT,
        UNBUILT,
        UNKNOWN
    }

    public static void onVoxyIngest(
            ClientLevel level, CubePos cube, LevelChunkSection section, @Nullable DataLayer sky, @Nullable DataLayer block) {
        // Goes to Voxy only; Sodium gets applied cubes through onSodiumCubeApplied.
        dispatch(VOXY, "onCubeApplied", new Class<?>[] {
            ClientLevel.class, CubePos.class, LevelChunkSection.class, DataLayer.class, DataLayer.class
        }, level, cube, section, sky, block);
    }

    public static void onCubeForgot(ClientLevel level, CubePos cube) {
        // Broadcasts to every handler in HANDLERS, each checked and resolved on its own.
        dispatch("onCubeForgot", new Class<?>[] {ClientLevel.class, CubePos.class}, level, cube);
    }

    /** Lighting-only update for all compat handlers. */
    public static void onCubeLight(
            ClientLevel level, CubePos cube, LevelChunkSection section, @Nullable DataLayer sky, @Nullable DataLayer block) {
        dispatch("onCubeLight", new Class<?>[] {
            ClientLevel.class, CubePos.class, LevelChunkSection.class, DataLayer.class, DataLayer.class
        }, level, cube, section, sky, block);
    }

    /** Returns whether the Voxy compat module is loaded and has not previously failed. */
    public static boolean isVoxyActive() {
        // The loaded check runs on every call, with no caching.
        return FabricLoader.getInstance().isModLoaded(VOXY.modId()) && !FAILED.contains(VOXY.className());
    }

    /** Returns whether the Sodium compat module is loaded and has not previously failed. */
    public static boolean isSodiumActive() {
        return FabricLoader.getInstance().isModLoaded(SODIUM.modId()) && !FAILED.contains(SODIUM.className());
    }

    /** Notifies the Sodium compat module that a cube section was applied to the client mirror. */
    public static boolean onSodiumCubeApplied(
            ClientLevel level, CubePos cube, LevelChunkSection section, @Nullable DataLayer sky, @Nullable DataLayer block) {
        // Returns false when Sodium is not loaded, the hook is failed or unresolved, or the hook
        // throws. It returns true when the hook returns true or returns no Boolean.
        return dispatchBoolean(SODIUM, "onCubeApplied", new Class<?>[] {
            ClientLevel.class, CubePos.class, LevelChunkSection.class, DataLayer.class, DataLayer.class
        }, level, cube, section, sky, block);
    }

    /** Content-change hand-off to the Voxy compat module. */
    public static void onVoxyCubeChanged(
            ClientLevel level, CubePos cube, LevelChunkSection section, @Nullable DataLayer sky, @Nullable DataLayer block,
            boolean becameNonEmpty) {
        dispatch(VOXY, "onCubeChanged", new Class<?>[] {
            ClientLevel.class, CubePos.class, LevelChunkSection.class, DataLayer.class, DataLayer.class, boolean.class
        }, level, cube, section, sky, block, becameNonEmpty);
    }

    /** Build state of the cube's section as reported by the Sodium compat module, or
     * {@link SectionBuildState#BUILT} when Sodium is not active. */
    public static SectionBuildState sodiumSectionBuildState(ClientLevel level, CubePos cube) {
        // BUILT is also the answer whenever the Sodium handler is in FAILED, since isSodiumActive
        // then returns false.
        if (!isSodiumActive()) return SectionBuildState.BUILT;
        return probeSectionBuildState(SODIUM, level, cube);
    }

    /** Calls the handler's {@code sectionBuildState} entry point. A missing entry point disables the
     * handler; a missing entry point or a failed call reports {@link SectionBuildState#UNKNOWN}. */
    static SectionBuildState probeSectionBuildState(
            Handler handler, ClientLevel level, CubePos cube) {
        MethodHandle handle = resolveStaticHandle(handler.className(), "sectionBuildState",
                MethodType.methodType(SectionBuildState.class, ClientLevel.class, CubePos.class));
        // A null handle means the class or method could not be found with this exact signature.
        if (handle == null) {
            FAILED.add(handler.className());
            Mc3.LOGGER.warn("Compat hook {} for mod '{}' disabled after resolution failure: {}", "sectionBuildState", handler.modId(),
                handler.className() + "#sectionBuildState not found");
            return SectionBuildState.UNKNOWN;
        }
        try {
            // invokeExact needs the call-site type to match exactly: the SectionBuildState cast
            // and the static types of level and cube must equal the MethodType above. A mismatch
            // throws, is caught below, and yields UNKNOWN.
            return (SectionBuildState) handle.invokeExact(level, cube);
        } catch (Throwable throwable) {
            logInvocationFailure(handler, "sectionBuildState", throwable);
            return SectionBuildState.UNKNOWN;
        }
    }

    /** Test hook: whether the handler has been permanently failed. */
    static boolean isHandlerDisabledForTests(Handler handler) {
        return FAILED.contains(handler.className());
    }

    /** Resolves and caches a public static method handle; returns null when the class or method is missing. */
    static @Nullable MethodHandle resolveStaticHandle(
            String className, String methodName, MethodType type) {
        return HANDLE_CACHE.computeIfAbsent(className + "#" + methodName, key -> {
            try {
                // publicLookup only sees public members of public classes, so a non-public entry
                // point resolves to null here.
                return MethodHandles.publicLookup().findStatic(Class.forName(className), methodName, type);
            } catch (ReflectiveOperationException | NoClassDefFoundError throwable) {
                return null; // failure non-sticky: a not-yet-present class/method re-resolves next call
            }
        });
    }

    private static void dispatch(String methodName, Class<?>[] parameterTypes, Object... parameters) {
        for (Handler handler : HANDLERS) {
            dispatch(handler, methodName, parameterTypes, parameters);
        }
    }

    private static boolean dispatchBoolean(
            Handler handler, String methodName, Class<?>[] parameterTypes, Object... parameters) {
        // The loaded check comes first, so Class.forName is never attempted for a mod that is
        // absent.
        if (!FabricLoader.getInstance().isModLoaded(handler.modId()) || FAILED.contains(handler.className())) {
            return false;
        }

        Method method = METHOD_CACHE.computeIfAbsent(handler.className() + "#" + methodName, key -> {
            try {
                return Class.forName(handler.className()).getMethod(methodName, parameterTypes);
            } catch (ReflectiveOperationException | NoClassDefFoundError throwable) {
                return null;
            }
        });

        if (method == null) {
            FAILED.add(handler.className());
            Mc3.LOGGER.warn("Compat hook {} for mod '{}' disabled after resolution failure: {}", methodName, handler.modId(),
                handler.className() + "#" + methodName + " not found");
            return false;
        }

        try {
            Object result = method.invoke(null, parameters);
            // A non-boolean (void) result counts as true.
            return result instanceof Boolean fullRebuild ? fullRebuild : true;
        } catch (InvocationTargetException throwable) {
            // The wrapped cause is unwrapped so the log shows the hook's own exception rather than
            // the reflection wrapper.
            logInvocationFailure(handler, methodName, throwable.getCause() == null ? throwable : throwable.getCause());
            return false;
        } catch (ReflectiveOperationException | NoClassDefFoundError throwable) {
            logInvocationFailure(handler, methodName, throwable);
            return false;
        }
    }

    private static void dispatch(Handler handler, String methodName, Class<?>[] parameterTypes, Object... parameters) {
        // Same gate as dispatchBoolean: an absent mod or a failed handler is skipped silently.
        if (!FabricLoader.getInstance().isModLoaded(handler.modId()) || FAILED.contains(handler.className())) {
            return;
        }

        Method method = METHOD_CACHE.computeIfAbsent(handler.className() + "#" + methodName, key -> {
            try {
                return Class.forName(handler.className()).getMethod(methodName, parameterTypes);
            } catch (ReflectiveOperationException | NoClassDefFoundError throwable) {
                return null;
            }
        });

        // A missing method disables the whole handler by class name, not just this one hook.
        if (method == null) {
            FAILED.add(handler.className());
            Mc3.LOGGER.warn("Compat hook {} for mod '{}' disabled after resolution failure: {}", methodName, handler.modId(),
                handler.className() + "#" + methodName + " not found");
            return;
        }

        try {
            method.invoke(null, parameters);
        } catch (InvocationTargetException throwable) {
            logInvocationFailure(handler, methodName, throwable.getCause() == null ? throwable : throwable.getCause());
        } catch (ReflectiveOperationException | NoClassDefFoundError throwable) {
            logInvocationFailure(handler, methodName, throwable);
        }
    }

    // A recurring failure logs once at warn, then only at debug when cube traffic debugging is on.
    private static void logInvocationFailure(
            Handler handler, String methodName, Throwable throwable) {
        // Set.add returns true only on the first failure for each "class#method" key, so every
        // later failure falls through to the debug branch.
        if (INVOCATION_LOGGED.add(handler.className() + "#" + methodName)) {
            Mc3.LOGGER.warn("Compat hook {} for mod '{}' threw; the handler stays enabled", methodName,
                handler.modId(), throwable);
        } else if (Mc3Config.get().debugCubeTraffic) {
            Mc3.LOGGER.debug("Compat hook {} for mod '{}' threw again", methodName, handler.modId(),
                throwable);
        }
    }
}
