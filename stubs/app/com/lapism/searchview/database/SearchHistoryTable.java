// Stand-in for the lapism SearchView library (com.lapism.searchview): the search history, kept in SQLite (search_history.db, table search_history).
package com.lapism.searchview.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lapism.searchview.widget.SearchItem;

public final class SearchHistoryTable {
    private final SQLiteOpenHelper helper;

    public SearchHistoryTable(Context context) {
        helper = new SQLiteOpenHelper(context, "search_history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "title TEXT NOT NULL UNIQUE, subtitle TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    // A query already in the history is replaced by a new row, so it becomes the newest (highest _id).
    public void addItem(SearchItem item) {
        ContentValues values = new ContentValues();
        values.put("title", item.getTitle().toString());
        values.put("subtitle", item.getSubtitle() != null ? item.getSubtitle().toString() : null);
        try {
            helper.getWritableDatabase().insertWithOnConflict("search_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            helper.close();
        }
    }
}
