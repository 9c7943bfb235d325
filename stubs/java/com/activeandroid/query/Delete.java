package com.activeandroid.query;

// Stands in for ActiveAndroid's Delete query builder.

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
