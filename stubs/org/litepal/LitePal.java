// Stands in for LitePal's org.litepal.LitePal: the static entry of a small ORM over
// android.database.sqlite.
package org.litepal;

import android.content.Context;

import org.litepal.crud.LitePalSupport;
import org.litepal.crud.TableMapper;
import org.litepal.tablemanager.Connector;

import java.util.Collection;
import java.util.List;

/**
 * Static finders and bulk writes. Conditions are a where clause with ? placeholders followed by
 * its arguments.
 */
public class LitePal {

    /**
     * Must run before any database use (normally in Application.onCreate).
     */
    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        Connector.init(app != null ? app : context);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return TableMapper.find(modelClass, "id", null);
    }

    /**
     * The row with the lowest id, or null.
     */
    public static <T> T findFirst(Class<T> modelClass) {
        List<T> list = TableMapper.find(modelClass, "id asc", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The row with the highest id, or null.
     */
    public static <T> T findLast(Class<T> modelClass) {
        List<T> list = TableMapper.find(modelClass, "id desc", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return TableMapper.deleteAll(modelClass, conditions);
    }

    /**
     * Saves each model in turn; a failure is thrown, and the models saved before it stay saved.
     */
    public static <T extends LitePalSupport> boolean saveAll(Collection<T> models) {
        for (T model : models) {
            model.saveThrows();
        }
        return true;
    }
}
