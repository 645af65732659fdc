// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow.structure.database.transaction.ITransaction),
// written for this project.
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** The work of a transaction, run inside one database transaction. */
public interface ITransaction {
    void execute(DatabaseWrapper databaseWrapper);
}
