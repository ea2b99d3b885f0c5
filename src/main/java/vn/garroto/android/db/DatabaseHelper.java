/*
 * Owns the app's ORMLite-backed SQLite database. On first creation it builds four tables and one
 * default favourite category, and on upgrade it migrates old schemas. It also hands out one lazily
 * created DAO per table. Static helpers, independent of any instance, check a separate read-only
 * dictionary database for full-text search support and read the running SQLite version; the
 * full-text check only opens that file once setDictDbAvailability(true) has been called.
 */
package vn.garroto.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

import vn.garroto.android.R;
import vn.garroto.android.model.Cache;
import vn.garroto.android.model.Favorite;
import vn.garroto.android.model.FavoriteCategory;
import vn.garroto.android.model.History;
import vn.garroto.android.util.Utils;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Each DAO field stays null until its getter first succeeds, then is reused for later calls.
     */
    private Dao<History, Integer> historyDao = null;
    private Dao<Cache, Integer> cacheDao = null;
    private Dao<FavoriteCategory, Integer> favoriteCategoryDao = null;
    private Dao<Favorite, Integer> favoriteDao = null;

    private static final String DATABASE_NAME = "tracauvn.sqlite";

    public static boolean isDictDbAvailable() {
        return dictDbAvailable;
    }

    public static void setDictDbAvailability(boolean dictDbStatus) {
        dictDbAvailable = dictDbStatus;
    }

    private static boolean dictDbAvailable = false;
    private static final int DATABASE_VERSION = 3;
    /**
     * Three-state cache for hasFTS4: null means not yet checked, otherwise the check's result for
     * the rest of the process.
     */
    private static Boolean isHavingFTS4 = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase,
                         ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Cache.class);
            TableUtils.createTable(connectionSource, History.class);
            TableUtils.createTable(connectionSource, Favorite.class);
            TableUtils.createTable(connectionSource, FavoriteCategory.class);
            // The default category's name comes from a string resource, read when the database is
            // first created.
            FavoriteCategory cat = new FavoriteCategory(Utils.getStringFromResource(R.string.favorite_category_default));
            getFavoriteCategoryDao().create(cat);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            List<String> allSql = new ArrayList<>();
            // Cases fall through on purpose so an old version collects every later migration step;
            // from version 1 the stype column is added, while versions 2 and 3 need no statements.
            switch (oldVersion) {
                case 1:
                    allSql.add("alter table history add column `stype` INTEGER");

                case 2:
                case 3:
                    break;

            }
            for (String sql : allSql) {
                sqLiteDatabase.execSQL(sql);
            }
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "exception during onUpgrade", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * On a java.sql.SQLException the error is printed and null is returned; the field stays null,
     * so the next call tries again. The other three DAO getters work the same way.
     */
    public Dao<History,Integer> getHistoryDao() {
        if (null == historyDao) {
            try {
                historyDao = getDao(History.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return historyDao;
    }

    public Dao<Cache,Integer> getCacheDao() {
        if (null == cacheDao) {
            try {
                cacheDao = getDao(Cache.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return cacheDao;
    }

    public Dao<FavoriteCategory, Integer> getFavoriteCategoryDao() {
        if (null == favoriteCategoryDao) {
            try {
                favoriteCategoryDao = getDao(FavoriteCategory.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return favoriteCategoryDao;
    }

    public Dao<Favorite, Integer> getFavoriteDao() {
        if (null == favoriteDao) {
            try {
                favoriteDao = getDao(Favorite.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return favoriteDao;
    }

    public static boolean hasFTS4() {
        // A false answer here is not cached, so a call made after the dictionary becomes available
        // still runs the check.
        if (!isDictDbAvailable()) return false;
        Log.i("Utils", "Check for FTS4");
        if (isHavingFTS4 != null)
            return isHavingFTS4;

        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(Utils.getDBPath() + "pattern.sqlite", null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            Cursor cursor;
            // Only whether rawQuery throws matters: a column-qualified MATCH that fails to run
            // raises SQLiteException, read as no FTS4, and the returned rows are never read.
            String sqlStatement = "SELECT id, sentence_vi, sentence_en FROM pattern WHERE pattern MATCH 'sentence_en:abc OR sentence_vi:abc' LIMIT 1";
            cursor = db.rawQuery(sqlStatement, null);
            isHavingFTS4 = true;
            cursor.close();
        } catch (SQLiteException ex) {
            Log.i("Utils", "Exception caught: Does not have FTS4");
            isHavingFTS4 = false;
            //don't need to handle this exception. Just return 'no'
        } finally {
            if (db != null)
                db.close();
        }
        return isHavingFTS4;
    }

    /**
     * Compares the running SQLite version with major.minor.patch field by field, returning at the
     * first field that differs; true means the running version is equal or newer. Example: running
     * 3.22.0, asked 3.8.3: majors match, 8 < 22, so true.
     */
    public static boolean isSQLiteVersionNoLessThan(int major, int minor, int patch) {
        int[] versionsArr = getSQLiteVersion();
        if (major < versionsArr[0]) {
            return true;
        }
        if (major > versionsArr[0]) {
            return false;
        }
        if (minor < versionsArr[1]) {
            return true;
        }
        if (minor > versionsArr[1]) {
            return false;
        }
        if (patch < versionsArr[2]) {
            return true;
        }
        // Reached only when major and minor match and patch is not below the running one, so this
        // is true only for an exact patch match.
        return patch <= versionsArr[2];
    }

    public static int[] getSQLiteVersion() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
        Cursor c = db.rawQuery("select sqlite_version() AS sqlite_version", null);
        String version = "";
        while(c.moveToNext()){
            version += c.getString(0);
        }
        c.close();
        db.close();
        Log.i("Utils", version);
        // The dot-separated string becomes integers, e.g. "3.22.0" gives [3, 22, 0], and
        // isSQLiteVersionNoLessThan reads the first three entries; a part that is not a number
        // makes parseInt throw NumberFormatException.
        String[] versionsStr = version.split("\\.");
        int[] versionsArr = new int[versionsStr.length];
        for (int i = 0; i < versionsStr.length; ++i) {
            versionsArr[i] = Integer.parseInt(versionsStr[i]);
        }
        return versionsArr;
    }
}
