// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow.config.FlowManager), written for this
// project: holds the Context the databases are opened through and one definition per database class.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FlowManager {

    private static Context context;
    private static final Map<Class<?>, DatabaseDefinition> DATABASES = new LinkedHashMap<>();

    private FlowManager() {
    }

    /** Keeps the context; database files are opened through its openOrCreateDatabase. */
    public static synchronized void init(Context ctx) {
        context = ctx;
    }

    public static synchronized Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init(Context) has not been called");
        }
        return context;
    }

    /**
     * The definition of a database class; the class names its database through the static fields
     * NAME (file name) and VERSION, read by reflection.
     */
    public static synchronized DatabaseDefinition getDatabase(Class<?> databaseClass) {
        DatabaseDefinition definition = DATABASES.get(databaseClass);
        if (definition == null) {
            definition = new DatabaseDefinition(databaseClass);
            DATABASES.put(databaseClass, definition);
        }
        return definition;
    }

    /**
     * The database a model class is stored in. Models carry no table annotation here, so this is the
     * first database the app asked for.
     */
    public static synchronized DatabaseDefinition getDatabaseForTable(Class<?> modelClass) {
        if (DATABASES.isEmpty()) {
            throw new IllegalStateException("No database known for " + modelClass.getName()
                    + "; call FlowManager.getDatabase first");
        }
        return DATABASES.values().iterator().next();
    }
}
