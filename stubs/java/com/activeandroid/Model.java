package com.activeandroid;

// Stands in for ActiveAndroid's Model (the ORM is not on Maven Central): a row of its @Table,
// identified by its "id".

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Delete;

public abstract class Model {
    /**
     * Transient, so Gson neither writes nor reads it.
     */
    private transient Long mId;

    public final Long getId() {
        return mId;
    }

    final void setId(long id) {
        mId = id;
    }

    /**
     * Updates the row of this id, or inserts one when there is none. A save that breaks a unique
     * column stores nothing and leaves the id as it was.
     */
    public Long save() {
        SQLiteDatabase db = ActiveAndroid.database(getClass());
        String table = ActiveAndroid.tableName(getClass());
        ContentValues values = ActiveAndroid.values(this);
        if (mId != null) {
            String[] args = {mId.toString()};
            if (db.updateWithOnConflict(table, values, "id = ?", args, SQLiteDatabase.CONFLICT_IGNORE) > 0) {
                return mId;
            }
            values.put("id", mId);
        }
        long id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (id != -1) {
            mId = id;
        }
        return mId;
    }

    /**
     * Deletes the row of this id; does nothing for an object never saved.
     */
    public void delete() {
        if (mId != null) {
            ActiveAndroid.database(getClass()).delete(ActiveAndroid.tableName(getClass()), "id = ?", new String[]{mId.toString()});
        }
    }

    public static void delete(Class<? extends Model> type, long id) {
        new Delete().from(type).where("id = ?", id).execute();
    }

    @Override
    public boolean equals(Object obj) {
        if (mId == null || !(obj instanceof Model)) {
            return this == obj;
        }
        Model other = (Model) obj;
        return mId.equals(other.mId) && ActiveAndroid.tableName(getClass()).equals(ActiveAndroid.tableName(other.getClass()));
    }

    @Override
    public int hashCode() {
        return mId == null ? super.hashCode() : 31 * ActiveAndroid.tableName(getClass()).hashCode() + mId.hashCode();
    }
}
