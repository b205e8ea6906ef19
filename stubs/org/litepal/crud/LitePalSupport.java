// Stands in for LitePal's org.litepal.crud.LitePalSupport: the base of every model class, whose
// fields are the columns of its table (see TableMapper).
package org.litepal.crud;

import java.util.HashSet;
import java.util.Set;

/**
 * A model row: saveThrows inserts it (or rewrites it once saved), update/updateAll write only the
 * fields that differ from their Java default plus those marked with setToDefault.
 */
public class LitePalSupport {

    /** The row id once saved, else 0. */
    transient long baseObjId;
    /** Field names whose default value the next update or updateAll writes. */
    final transient Set<String> fieldsToSetToDefault = new HashSet<>();

    long getBaseObjId() {
        return baseObjId;
    }

    boolean isSaved() {
        return baseObjId > 0;
    }

    /**
     * Saves this row; a failure is thrown (an android.database.SQLException or
     * IllegalStateException).
     */
    public void saveThrows() {
        TableMapper.save(this);
    }

    /**
     * Updates the row with this id; returns the number of rows changed.
     */
    public int update(long id) {
        return TableMapper.update(this, "id = ?", String.valueOf(id));
    }

    /**
     * conditions: a where clause with ? placeholders, then its arguments; none updates every row.
     */
    public int updateAll(String... conditions) {
        return TableMapper.update(this, conditions);
    }

    /**
     * Makes the next update or updateAll write this field's default value (0, false or null).
     */
    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName);
    }
}
