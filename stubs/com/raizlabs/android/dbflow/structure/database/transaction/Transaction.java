// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow.structure.database.transaction.Transaction),
// written for this project: execute() runs the work on the database's background queue inside one
// database transaction, then calls success or error on the main thread.
package com.raizlabs.android.dbflow.structure.database.transaction;

import android.os.Handler;
import android.os.Looper;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowLog;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class Transaction {

    private final ITransaction transaction;
    private final DatabaseDefinition databaseDefinition;
    private final Error errorCallback;
    private final Success successCallback;

    private Transaction(Builder builder) {
        this.transaction = builder.transaction;
        this.databaseDefinition = builder.databaseDefinition;
        this.errorCallback = builder.errorCallback;
        this.successCallback = builder.successCallback;
    }

    public void execute() {
        databaseDefinition.executeTransaction(this::run);
    }

    private void run() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        try {
            DatabaseWrapper wrapper = databaseDefinition.getWritableDatabase();
            wrapper.beginTransaction();
            try {
                transaction.execute(wrapper);
                wrapper.setTransactionSuccessful();
            } finally {
                wrapper.endTransaction();
            }
        } catch (final Throwable throwable) {
            FlowLog.log(FlowLog.Level.E, "Transaction failed", throwable);
            // With no error callback the failure is only logged and dropped here, unlike DBFlow,
            // which then throws a RuntimeException wrapping it.
            if (errorCallback != null) {
                mainHandler.post(() -> errorCallback.onError(Transaction.this, throwable));
            }
            return;
        }
        if (successCallback != null) {
            // Callbacks always go through the main looper here, whereas DBFlow can run them on the
            // worker thread through runCallbacksOnSameThread, which this Builder lacks.
            mainHandler.post(() -> successCallback.onSuccess(Transaction.this));
        }
    }

    public interface Error {
        void onError(Transaction transaction, Throwable error);
    }

    public interface Success {
        void onSuccess(Transaction transaction);
    }

    public static final class Builder {
        private final ITransaction transaction;
        private final DatabaseDefinition databaseDefinition;
        private Error errorCallback;
        private Success successCallback;

        public Builder(ITransaction transaction, DatabaseDefinition databaseDefinition) {
            this.transaction = transaction;
            this.databaseDefinition = databaseDefinition;
        }

        public Builder error(Error errorCallback) {
            this.errorCallback = errorCallback;
            return this;
        }

        public Builder success(Success successCallback) {
            this.successCallback = successCallback;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }
}
