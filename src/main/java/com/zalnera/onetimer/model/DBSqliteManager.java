package com.zalnera.onetimer.model;

import android.content.Context;

import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.sqlite.SQLiteManager;

/**
 * The database of the current user, named by Constants.database ("oneTimer" for a guest,
 * "oneTimer_<user_id>" when signed in). It is opened again when that name has changed.
 */
public class DBSqliteManager extends SQLiteManager {
    private static DBSqliteManager currentSqlite;

    private DBSqliteManager(Context context, String name) {
        super(context, name, null, 1);
    }

    public static synchronized DBSqliteManager getCurrentSqlite(Context context) {
        if (currentSqlite == null || !currentSqlite.getDatabaseName().equals(Constants.database)) {
            updateCurrentSqlite();
            currentSqlite = new DBSqliteManager(context.getApplicationContext(), Constants.database);
        }
        return currentSqlite;
    }

    /**
     * Closes the open database, so that the next getCurrentSqlite opens Constants.database.
     */
    public static synchronized void updateCurrentSqlite() {
        if (currentSqlite != null)
            currentSqlite.close();
        currentSqlite = null;
    }
}
