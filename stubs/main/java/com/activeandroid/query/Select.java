// Stand-in for ActiveAndroid's query builder (com.activeandroid.query), which no registry serves:
// `new Select().from(X.class).execute()` reads every row of X's table.
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.List;

public class Select {

    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type);
    }

    public static class From<T extends Model> {
        private final Class<T> type;

        From(Class<T> type) {
            this.type = type;
        }

        public List<T> execute() {
            return Model.findAll(type);
        }
    }
}
