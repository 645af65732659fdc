// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow.config.DatabaseDefinition), written for this
// project: opens the database file its class names and runs transactions on a background thread.
package com.raizlabs.android.dbflow.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DatabaseDefinition {

    private final String databaseName;
    private final int databaseVersion;
    private final Set<String> createdTables = new HashSet<>();
    private final ExecutorService transactionQueue = Executors.newSingleThreadExecutor();
    private SQLiteDatabase database;
    private DatabaseWrapper wrapper;

    DatabaseDefinition(Class<?> databaseClass) {
        Object name = staticField(databaseClass, "NAME");
        Object version = staticField(databaseClass, "VERSION");
        this.databaseName = name != null ? name.toString() : databaseClass.getSimpleName();
        this.databaseVersion = version instanceof Number ? ((Number) version).intValue() : 1;
    }

    private static Object staticField(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getDatabaseFileName() {
        return databaseName.endsWith(".db") ? databaseName : databaseName + ".db";
    }

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    /** A builder for a transaction that runs on this database's background queue. */
    public Transaction.Builder beginTransactionAsync(ITransaction transaction) {
        return new Transaction.Builder(transaction, this);
    }

    /** Hands the transaction to the background queue, one at a time. */
    public void executeTransaction(Runnable runnable) {
        transactionQueue.execute(runnable);
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (wrapper == null) {
            Context context = FlowManager.getContext();
            database = context.openOrCreateDatabase(getDatabaseFileName(), Context.MODE_PRIVATE, null);
            if (database.getVersion() != databaseVersion) {
                database.setVersion(databaseVersion);
            }
            wrapper = new AndroidDatabase(database);
            FlowLog.log(FlowLog.Level.V, "Opened database " + getDatabaseFileName(), null);
        }
        return wrapper;
    }

    /**
     * Inserts the values as a row of the table, creating the table (one TEXT column per value) the
     * first time. Returns the row id, or -1 on failure.
     */
    public long insert(String table, ContentValues values) {
        getWritableDatabase();
        synchronized (this) {
            if (!createdTables.contains(table)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(table).append("` (");
                boolean first = true;
                for (String column : values.keySet()) {
                    sql.append(first ? "" : ", ").append('`').append(column).append("` TEXT");
                    first = false;
                }
                database.execSQL(sql.append(')').toString());
                createdTables.add(table);
            }
        }
        return database.insert("`" + table + "`", null, values);
    }

    /** The wrapper the transactions and models of this stand-in work on. */
    private static final class AndroidDatabase implements DatabaseWrapper {
        private final SQLiteDatabase database;

        AndroidDatabase(SQLiteDatabase database) {
            this.database = database;
        }

        @Override
        public void beginTransaction() {
            database.beginTransaction();
        }

        @Override
        public void setTransactionSuccessful() {
            database.setTransactionSuccessful();
        }

        @Override
        public void endTransaction() {
            database.endTransaction();
        }
    }
}
