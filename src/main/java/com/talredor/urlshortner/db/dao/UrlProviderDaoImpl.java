/*
 * Room data access for the url_providers table. Prepared-statement adapters are built once in the
 * constructor. update, insert and insertAll each run one adapter call inside their own transaction
 * and reject calls made on the main thread. getAll returns LiveData that re-runs its query
 * whenever the table is written to, and Room runs that query on its own executor.
 */
package com.talredor.urlshortner.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talredor.urlshortner.db.entity.UrlProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class UrlProviderDaoImpl extends UrlProviderDao {
  /**
   * Shared by the adapters and every method, and its transaction calls wrap each write.
   */
  private final RoomDatabase database;

  /**
   * Used by insert and insertAll. A row whose key conflicts with an existing one is skipped rather
   * than raising an error.
   */
  private final EntityInsertionAdapter<UrlProvider> insertionAdapter;

  /**
   * Used by update: it matches the row by id and rewrites every column.
   */
  private final EntityDeletionOrUpdateAdapter<UrlProvider> updateAdapter;

  public UrlProviderDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<UrlProvider>(database) {
      @Override
      public void bind(SupportSQLiteStatement stmt, UrlProvider value) {
        // Bind indexes 1, 2 and 3 follow the name, url, id order of the placeholders in
        // createQuery, and a null field is bound as SQL NULL.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        stmt.bindLong(3, value.getId());
      }

      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity built with id 0 is inserted without an
        // explicit id, while any other id is written as given; for example, id 0 binds NULL and id
        // 7 binds 7.
        return "INSERT OR IGNORE INTO `url_providers` (`name`,`url`,`id`) VALUES (?,?,nullif(?, 0))";
      }
    };
    new EntityInsertionAdapter<UrlProvider>(database) {
      @Override
      public void bind(SupportSQLiteStatement stmt, UrlProvider value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        stmt.bindLong(3, value.getId());
      }

      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `url_providers` (`name`,`url`,`id`) VALUES (?,?,nullif(?, 0))";
      }
    };
    new EntityDeletionOrUpdateAdapter<UrlProvider>(database) {
      @Override
      public void bind(SupportSQLiteStatement stmt, UrlProvider value) {
        stmt.bindLong(1, value.getId());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `url_providers` WHERE `id` = ?";
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<UrlProvider>(database) {
      @Override
      public void bind(SupportSQLiteStatement stmt, UrlProvider value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        stmt.bindLong(3, value.getId());
        // The id is bound twice, once as the new value of the id column and once in the WHERE
        // clause, so the matched row keeps its id.
        stmt.bindLong(4, value.getId());
      }

      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw. The exception skips setTransactionSuccessful
        // in update, so endTransaction rolls the change back.
        return "UPDATE OR ABORT `url_providers` SET `name` = ?,`url` = ?,`id` = ? WHERE `id` = ?";
      }
    };
  }

  @Override
  public void update(UrlProvider urlProvider) {
    this.database.assertNotMainThread();
    // setTransactionSuccessful is reached only if the adapter call returns normally, and
    // endTransaction in finally then commits; after an exception it rolls back instead.
    this.database.beginTransaction();
    try {
      this.updateAdapter.handle(urlProvider);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public long insert(UrlProvider provider) {
    this.database.assertNotMainThread();
    this.database.beginTransaction();
    try {
      // The row id from the adapter is returned only after the transaction has been marked
      // successful.
      long _result = this.insertionAdapter.insertAndReturnId(provider);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(List<? extends UrlProvider> providers) {
    this.database.assertNotMainThread();
    this.database.beginTransaction();
    try {
      // The whole list is written within one transaction, not one per provider.
      List<Long> _result = this.insertionAdapter.insertAndReturnIdsList(providers);
      // The returned ids follow the order of the input list.
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LiveData<List<UrlProvider>> getAll() {
    // A query with zero bind arguments, acquired once and reused on every refresh of the LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SElECT * FROM url_providers", 0);
    // Naming url_providers makes any write to that table invalidate the LiveData and run call()
    // again.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"url_providers"}, true, new Callable<List<UrlProvider>>() {
      @Override
      public List<UrlProvider> call() throws Exception {
        database.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            // Columns are looked up by name rather than position, so the mapping does not depend
            // on the table's column order, and a missing column throws.
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // Sized from the row count; an empty table gives an empty list, not null.
            final List<UrlProvider> _result = new ArrayList<UrlProvider>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final UrlProvider _item;
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfName);
              final String _tmpUrl;
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              _item = new UrlProvider(_tmpId,_tmpName,_tmpUrl);
              _result.add(_item);
            }
            database.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed before the transaction ends, whether the mapping succeeded or
            // threw.
            _cursor.close();
          }
        } finally {
          database.endTransaction();
        }
      }

      // _statement is reused by every run of call(), so its release() is left to finalize rather than
      // to each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
