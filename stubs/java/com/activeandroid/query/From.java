package com.activeandroid.query;

// Stands in for ActiveAndroid's From: the where/orderBy chain of a Select or Delete, run on SQLite.

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArgs = new ArrayList<>();
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /**
     * Several calls are joined with AND. Args are bound as strings.
     */
    public From where(String clause, Object... args) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append('(').append(clause).append(')');
        for (Object arg : args) {
            mArgs.add(String.valueOf(arg));
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /**
     * Rows of a Select; a Delete removes the matching rows and returns null.
     */
    public <T extends Model> List<T> execute() {
        if (mDelete) {
            database().delete(ActiveAndroid.tableName(mType), mWhere.length() > 0 ? mWhere.toString() : null, args());
            return null;
        }
        return query("");
    }

    /**
     * For a Delete this stub still runs a SELECT with LIMIT 1 and returns that row, unlike
     * ActiveAndroid, which runs the delete and returns null.
     */
    public <T extends Model> T executeSingle() {
        List<T> rows = query(" LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public boolean exists() {
        return DatabaseUtils.longForQuery(database(), "SELECT EXISTS(" + sql("") + ")", args()) != 0;
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(String limit) {
        return ActiveAndroid.rows((Class<T>) mType, database().rawQuery(sql(limit), args()));
    }

    private SQLiteDatabase database() {
        return ActiveAndroid.database(mType);
    }

    private String sql(String limit) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(ActiveAndroid.tableName(mType));
        if (mWhere.length() > 0) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        return sql.append(limit).toString();
    }

    private String[] args() {
        return mArgs.toArray(new String[0]);
    }
}
