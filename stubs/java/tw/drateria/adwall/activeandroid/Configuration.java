// Part of the ActiveAndroid stand-in (see ActiveAndroid.java).
package tw.drateria.adwall.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Configuration {
	final Context context;
	final List<Class<? extends Model>> modelClasses;
	final String databaseName;
	final int databaseVersion;
	final Migration migration;

	private Configuration(Builder b) {
		context = b.context;
		modelClasses = b.modelClasses;
		databaseName = b.databaseName;
		databaseVersion = b.databaseVersion;
		migration = b.migration;
	}

	public static final class Builder {
		private final Context context;
		/**
		 * With no classes added here, no tables are made. ActiveAndroid instead scans the app for
		 * Model subclasses when none are listed.
		 */
		private final List<Class<? extends Model>> modelClasses = new ArrayList<Class<? extends Model>>();
		private String databaseName = "Application.db";
		private int databaseVersion = 1;
		private Migration migration;

		public Builder(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		@SafeVarargs
		public final Builder addModelClasses(Class<? extends Model>... classes) {
			modelClasses.addAll(Arrays.asList(classes));
			return this;
		}

		public Builder setDatabaseName(String name) {
			databaseName = name;
			return this;
		}

		public Builder setDatabaseVersion(int version) {
			databaseVersion = version;
			return this;
		}

		public Builder setMigration(Migration migration) {
			this.migration = migration;
			return this;
		}

		public Configuration create() {
			return new Configuration(this);
		}
	}
}
