/*
 * Wraps one DatabaseHelper in operations on search history, cached result sentences and
 * favourites. Each operation catches ORMLite's SQLException, prints it and returns null, false or
 * 0L, or does nothing. History rows own Cache rows through history_id, and categories own Favorite
 * rows through favoriteCategory_id, so the delete methods remove both sides. init must run before
 * getInstance for callers to share one manager; otherwise each getInstance call builds a fresh
 * manager with its own helper.
 */
package vn.garroto.android.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import vn.garroto.android.model.Cache;
import vn.garroto.android.model.Favorite;
import vn.garroto.android.model.FavoriteCategory;
import vn.garroto.android.model.History;
import vn.garroto.android.model.Sentence;

public class DatabaseManager {

    /**
     * Set once by init and never replaced or cleared.
     */
    private static DatabaseManager instance;

    static public void init(Context context) {
        if (null == instance) {
            instance = new DatabaseManager(context);
        }
    }

    static public DatabaseManager getInstance(Context context) {
        // Without init, the new manager is returned but not stored, so callers do not share it.
        if (null == instance)
            return new DatabaseManager(context);

        return instance;
    }

    private DatabaseHelper helper;

    private DatabaseManager(Context context) {
        helper = new DatabaseHelper(context);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    public List<History> getAllQueryHistory() {
        List<History> historyList = null;
        try {
            Dao<History, Integer> historyDao = getHelper().getHistoryDao();
            QueryBuilder<History, Integer> builder = historyDao.queryBuilder();
            // Newest first: false makes the datetime ordering descending. Returns null, not an
            // empty list, if the query fails.
            builder.orderBy("datetime", false);
            PreparedQuery<History> preparedQuery = builder.prepare();
            historyList = historyDao.query(preparedQuery);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return historyList;
    }

    public List<FavoriteCategory> getAllFavouriteCategory() {
        List<FavoriteCategory> categoryList = null;
        try {
            categoryList = getHelper().getFavoriteCategoryDao().queryForAll();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return categoryList;
    }

    public void clearHistory() {
        try {
            // Neither builder has a where clause, so both delete every row: all history, then all
            // cached sentences.
            DeleteBuilder<History, Integer> historyDelete = getHelper().getHistoryDao().deleteBuilder();
            historyDelete.delete();
            DeleteBuilder<Cache, Integer> cacheDelete = getHelper().getCacheDao().deleteBuilder();
            cacheDelete.delete();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    public void deleteHistory(int id) {
        try {
            DeleteBuilder<History, Integer> historyDelete = getHelper().getHistoryDao().deleteBuilder();
            historyDelete.where().eq("id", id);
            historyDelete.delete();
            DeleteBuilder<Cache, Integer> cacheDelete = getHelper().getCacheDao().deleteBuilder();
            // Cached sentences go with their history entry, matched by the history_id column.
            cacheDelete.where().eq("history_id", id);
            cacheDelete.delete();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    public Long getMaxHistoryId() {
        try {
            // The raw aggregate reads the id of the newest history row, and getMinHistoryId does
            // the same for the oldest; on failure either gives 0L.
            return getHelper().getHistoryDao().queryRawValue("SELECT MAX(id) FROM history");
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return 0L;
    }

    public Long getMinHistoryId() {
        try {
            return getHelper().getHistoryDao().queryRawValue("SELECT MIN(id) FROM history");
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return 0L;
    }

    public History getHistoryWithIdGreaterThan(long minId) {
        try {
            Dao<History, Integer> historyDao = getHelper().getHistoryDao();
            // Gives the next entry: ascending id with a limit of one picks the smallest id above
            // minId. With ids 3, 5, 9 and minId 5 the result is 9; with minId 9 it is null.
            List<History> historyList = historyDao.query(historyDao.queryBuilder().orderBy("id", true).limit(1L).where().gt("id", minId).prepare());
            if (historyList.size() != 0)
                return historyList.get(0);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Gives the previous entry: the largest id below maxId, or null when there is none or the
     * query fails.
     */
    public History getHistoryWithIdLessThan(long maxId) {
        Log.i("DatabaseManager","getHistoryWithIdLessThan: " + maxId);
        try {
            Dao<History, Integer> historyDao = getHelper().getHistoryDao();
            // With ids 3, 5, 9 and maxId 9, descending order and a limit of one give 5; with maxId
            // 3 the list is empty.
            List<History> historyList = historyDao.query(historyDao.queryBuilder().orderBy("id", false).limit(1L).where().lt("id", maxId).prepare());
            if (historyList.size() != 0)
                return historyList.get(0);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void createHistory(History history, ArrayList<Sentence> sentenceList) {
        try {
            // The history row is written first so each cache row created below can reference it
            // through setHistory.
            getHelper().getHistoryDao().create(history);
            if (null != sentenceList) {
                for (Sentence sentence : sentenceList) {
                    // Each sentence is copied into a Cache row holding its id and both language
                    // texts; a null list stores the history entry alone.
                    Cache cache = new Cache(sentence.get_id(),sentence.getInEnglish(),sentence.getInVietnamese());
                    cache.setHistory(history);
                    getHelper().getCacheDao().create(cache);
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    public boolean createFavoriteCategory(FavoriteCategory category) {
        try {
            getHelper().getFavoriteCategoryDao().create(category);
            // True once create returns without throwing, false if it throws;
            // updateFavoriteCategory reports the same way.
            return true;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public void deleteFavoriteCategory(int id) {
        try {
            DeleteBuilder<FavoriteCategory, Integer> favoriteCategoryDelete = getHelper().getFavoriteCategoryDao().deleteBuilder();
            favoriteCategoryDelete.where().eq("id", id);
            favoriteCategoryDelete.delete();
            DeleteBuilder<Favorite, Integer> favoriteDelete = getHelper().getFavoriteDao().deleteBuilder();
            // Favorites in the removed category are deleted too, matched on favoriteCategory_id.
            favoriteDelete.where().eq("favoriteCategory_id", id);
            favoriteDelete.delete();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    public boolean updateFavoriteCategory(FavoriteCategory category) {
        try {
            getHelper().getFavoriteCategoryDao().update(category);
            return true;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public void createFavorite(Favorite favorite) {
        try {
            getHelper().getFavoriteDao().create(favorite);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    public void deleteFavorite(int id) {
        try {
            DeleteBuilder<Favorite, Integer> deleteBuilder = getHelper().getFavoriteDao().deleteBuilder();
            deleteBuilder.where().eq("id", id);
            deleteBuilder.delete();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True when at least one favorite has this sentenceId, false when the query finds none. A
     * failed query also yields true.
     */
    public boolean isFavoriteExisted(String sentenceId) {
        try {
            Dao<Favorite, Integer> favoriteDao = getHelper().getFavoriteDao();
            List<Favorite> favouriteList = favoriteDao.query(favoriteDao.queryBuilder().where().eq("sentenceId", sentenceId).prepare());
            if (favouriteList == null || favouriteList.size() == 0)
                return false;
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            return true;
        }
        return true;
    }
}
