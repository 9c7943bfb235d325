package com.activeandroid.query;

// Stands in for ActiveAndroid's Select query builder.

import com.activeandroid.Model;

public final class Select {
    public Select all() {
        return this;
    }

    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
