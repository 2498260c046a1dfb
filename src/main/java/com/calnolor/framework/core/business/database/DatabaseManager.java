package com.calnolor.framework.core.business.database;

import android.content.Context;

import com.calnolor.framework.core.app.FrameWorkCore;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app's database ("framework_core.db") on first use and hands out its DAOs.
 */
public class DatabaseManager {

    private static final String DATABASE_NAME = "framework_core.db";
    private Context mContext;
    private UserProfileDao mDao;

    private DatabaseManager() {
    }

    private static final class Holder {
        /**
         * Built on the first getInstance call, and class loading makes that thread-safe.
         */
        private static final DatabaseManager INSTANCE = new DatabaseManager();
    }

    public static DatabaseManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The database is opened for the current application; a new application object (as each
     * Robolectric test makes) gets its own.
     */
    public synchronized UserProfileDao getDao() {
        Context context = FrameWorkCore.getApplicationContext();
        // A new application object means a new context, so the old DAO is replaced rather than
        // reused.
        if (mDao == null || mContext != context) {
            // DevOpenHelper: a raised schema version drops the table, and the stored profile with
            // it.
            Database db = new DaoMaster.DevOpenHelper(context, DATABASE_NAME).getWritableDb();
            mDao = new DaoMaster(db).newSession().getUserProfileDao();
            mContext = context;
        }
        return mDao;
    }
}
