// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow.structure.database.DatabaseWrapper), written
// for this project: the transaction calls a Transaction runs its work inside.
package com.raizlabs.android.dbflow.structure.database;

public interface DatabaseWrapper {
    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();
}
