/* Mixin config plugin of the compat configs: Distant Horizons and C2ME mixins apply only when that mod is loaded. */
package dev.mc3.compat;

import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class CompatMixinPlugin implements IMixinConfigPlugin {
	@Override
	public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
		// The choice goes by the mixin's package. Mixins under dev.mc3.compat.dh need the
		// distanthorizons mod, those under dev.mc3.compat.c2me need c2me, and any other mixin
		// always applies.
		if (mixinClassName.startsWith("dev.mc3.compat.dh.")) {
			return FabricLoader.getInstance().isModLoaded("distanthorizons");
		}
		if (mixinClassName.startsWith("dev.mc3.compat.c2me.")) {
			return FabricLoader.getInstance().isModLoaded("c2me");
		}
		return true;
	}

	@Override
	public void onLoad(String mixinPackage) {}

	@Override
	public String getRefMapperConfig() {
		// Null gives no refmap override for these configs.
		return null;
	}

	@Override
	public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

	@Override
	public List<String> getMixins() {
		// Null adds no mixins beyond those the config itself lists.
		return null;
	}

	@Override
	public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

	@Override
	public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
