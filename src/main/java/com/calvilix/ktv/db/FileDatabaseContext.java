/*
 * Wraps an Android Context so that database files resolve inside a chosen directory instead of the
 * app's default database folder. getDatabasePath builds the File, creating the directory first if
 * needed, and both openOrCreateDatabase overloads open that File directly through SQLiteDatabase.
 * getApplicationContext returns the wrapper itself, so the redirect is kept.
 */
package com.calvilix.ktv.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

public class FileDatabaseContext extends ContextWrapper {
    private Context baseContext;
    /**
     * When null, every lookup falls back to the base context's own database path.
     */
    private File dbDirectory;
    public FileDatabaseContext(Context paramContext, File dbDir) {
        super(paramContext);
        this.dbDirectory = dbDir;
        this.baseContext = paramContext;
    }
    /**
     * Handing out the wrapper rather than the real application context keeps callers that ask for
     * it inside the redirected directory.
     */
    @Override
    public Context getApplicationContext() {
        return this;
    }
    @Override
    public File getDatabasePath(String dbname) {
        Log.d("FileDatabaseContext", "dbname ="+dbname);
        if (this.dbDirectory == null) {
            return this.baseContext.getDatabasePath(dbname);
        }

        if (!this.dbDirectory.exists()) {
            this.dbDirectory.mkdirs();
        }

        File dbFile = new File(this.dbDirectory, dbname);
        Log.d("FileDatabaseContext", "FILE ="+dbFile.getAbsolutePath());
        return dbFile;
    }

    /**
     * The mode, cursor factory and error handler arguments are not passed on; the file is opened
     * with no cursor factory.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String paramString,
                                               int paramInt,
                                               SQLiteDatabase.CursorFactory paramCursorFactory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(paramString), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String paramString,
                                               int paramInt,
                                               SQLiteDatabase.CursorFactory paramCursorFactory,
                                               DatabaseErrorHandler paramDatabaseErrorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(paramString), null);
    }
}
