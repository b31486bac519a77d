/*
 * Runs a test method inside the mod as the Fabric Loader stand-in loads it: the mod is started once
 * (mixins applied, entrypoints called) and the test class is loaded again from the mod's class
 * loader, where its method then runs.
 */
package dev.mc3;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.fabricmc.loader.launch.FabricLauncher;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

public final class LoadedMod implements InvocationInterceptor {
	@Override
	public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context,
			ExtensionContext extensionContext) throws Throwable {
		invocation.skip();
		Class<?> type = Class.forName(context.getExecutable().getDeclaringClass().getName(), true, FabricLauncher.launch());
		Method method = type.getDeclaredMethod(context.getExecutable().getName());
		Constructor<?> constructor = type.getDeclaredConstructor();
		method.setAccessible(true);
		constructor.setAccessible(true);
		try {
			method.invoke(constructor.newInstance());
		} catch (InvocationTargetException failure) {
			throw failure.getCause();
		}
	}
}
