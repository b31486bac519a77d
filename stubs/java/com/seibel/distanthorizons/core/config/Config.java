/* Stand-in for Distant Horizons' config (DH is not served by any registry): the entries MC3 reads. */
package com.seibel.distanthorizons.core.config;

public final class Config {
	private Config() {}

	/** A config value the user sets, and an optional value an API caller sets over it. */
	public static final class ConfigEntry<T> {
		private volatile T value;
		private volatile T apiValue;

		public ConfigEntry(T value) {
			this.value = value;
		}

		public T get() {
			return value;
		}

		public void set(T value) {
			this.value = value;
		}

		public T getApiValue() {
			return apiValue;
		}

		public void setApiValue(T apiValue) {
			this.apiValue = apiValue;
		}
	}

	public static final class Client {
		public static final class Advanced {
			public static final class Graphics {
				public static final class Fog {
					public static final ConfigEntry<Boolean> enableDhFog = new ConfigEntry<>(true);
				}
			}
		}
	}
}
