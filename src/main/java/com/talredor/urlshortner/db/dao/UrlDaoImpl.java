/*
 * Implements UrlDao against the urls table, binding ShortUrl fields into SQL parameters and
 * mapping cursor rows back into ShortUrl objects. The constructor prepares the insert, update and
 * delete-by-id statements once; write methods run them inside a transaction that is committed only
 * if no exception escapes. getById queries immediately on the calling thread, while getAll,
 * observeById and getFavourites return LiveData whose query the database's invalidation tracker
 * reruns whenever urls changes. Each blocking method starts with assertNotMainThread.
 */
package com.talredor.urlshortner.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talredor.urlshortner.db.entity.ShortUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class UrlDaoImpl extends UrlDao {
  /**
   * Shared with the adapters and statements below; every method also uses it for transactions and
   * the thread check.
   */
  private final RoomDatabase db;

  /**
   * OR IGNORE insert used by both insert and insertAll.
   */
  private final EntityInsertionAdapter<ShortUrl> insertAdapter;

  /**
   * Updates by primary key; a ShortUrl whose id has no row changes nothing and inserts nothing.
   */
  private final EntityDeletionOrUpdateAdapter<ShortUrl> updateAdapter;

  /**
   * Reusable compiled DELETE; each acquire must be paired with a release.
   */
  private final SharedSQLiteStatement deleteByIdQuery;

  public UrlDaoImpl(RoomDatabase db) {
    this.db = db;
    this.insertAdapter = new EntityInsertionAdapter<ShortUrl>(db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes a row that breaks the primary key or a NOT NULL column be skipped
        // instead of raising an error, and nullif turns an id of 0 into NULL so AUTOINCREMENT
        // picks a new id: a ShortUrl with id 0 gets the next free id, while one with id 7 keeps 7,
        // or is skipped if 7 is already taken.
        return "INSERT OR IGNORE INTO `urls` (`longUrl`,`shortUrl`,`title`,`favourite`,`providerId`,`createdAt`,`updatedAt`,`id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ShortUrl value) {
        // Positions 1 to 8 follow the column list in createQuery; a null string is bound as SQL
        // NULL, which the NOT NULL schema does not accept.
        if (value.getLongUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLongUrl());
        }
        if (value.getShortUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getShortUrl());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        final int _tmp;
        // Stored as 1 or 0, matching the favourite = 1 filter in getFavourites and the != 0 check
        // when reading rows back.
        _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // getProvider fills providerId and getLastUsed fills updatedAt, the column that getAll and
        // getFavourites sort on.
        stmt.bindLong(5, value.getProvider());
        stmt.bindLong(6, value.getCreatedAt());
        stmt.bindLong(7, value.getLastUsed());
        // The id goes last, into the nullif(?, 0) slot.
        stmt.bindLong(8, value.getId());
      }
    };
    new EntityInsertionAdapter<ShortUrl>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `urls` (`longUrl`,`shortUrl`,`title`,`favourite`,`providerId`,`createdAt`,`updatedAt`,`id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ShortUrl value) {
        if (value.getLongUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLongUrl());
        }
        if (value.getShortUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getShortUrl());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        final int _tmp;
        _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getProvider());
        stmt.bindLong(6, value.getCreatedAt());
        stmt.bindLong(7, value.getLastUsed());
        stmt.bindLong(8, value.getId());
      }
    };
    new EntityDeletionOrUpdateAdapter<ShortUrl>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `urls` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ShortUrl value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ShortUrl>(db) {
      @Override
      public String createQuery() {
        // The id is both set and matched, so a row keeps its key; OR ABORT makes a constraint
        // failure throw, which rolls back the transaction opened in update.
        return "UPDATE OR ABORT `urls` SET `longUrl` = ?,`shortUrl` = ?,`title` = ?,`favourite` = ?,`providerId` = ?,`createdAt` = ?,`updatedAt` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ShortUrl value) {
        if (value.getLongUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLongUrl());
        }
        if (value.getShortUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getShortUrl());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        final int _tmp;
        _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getProvider());
        stmt.bindLong(6, value.getCreatedAt());
        stmt.bindLong(7, value.getLastUsed());
        stmt.bindLong(8, value.getId());
        // Parameter 9 is the WHERE key; being the same value as parameter 8, an update never moves
        // a row to another id.
        stmt.bindLong(9, value.getId());
      }
    };
    // Deletes by key without needing a ShortUrl; an id with no row changes zero rows and raises no
    // error.
    this.deleteByIdQuery = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM urls where id = ?";
      }
    };
  }

  /**
   * Returns the new row id, or -1 when OR IGNORE skipped the row, since the underlying
   * executeInsert reports -1 when nothing was inserted.
   */
  @Override
  public long insert(final ShortUrl item) {
    db.assertNotMainThread();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    db.beginTransaction();
    try {
      long _result = insertAdapter.insertAndReturnId(item);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<? extends ShortUrl> items) {
    db.assertNotMainThread();
    db.beginTransaction();
    try {
      List<Long> _result = insertAdapter.insertAndReturnIdsList(items);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void update(final ShortUrl item) {
    db.assertNotMainThread();
    db.beginTransaction();
    try {
      // handle binds the item and runs the UPDATE in the surrounding transaction.
      updateAdapter.handle(item);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int id) {
    db.assertNotMainThread();
    // Bound before the transaction opens and handed back in the finally after it ends, so a failed
    // delete still releases the statement.
    final SupportSQLiteStatement _stmt = deleteByIdQuery.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteByIdQuery.release(_stmt);
    }
  }

  /**
   * Emits every row with the largest updatedAt first when observed, and again after each change
   * the invalidation tracker reports for urls.
   */
  @Override
  public LiveData<List<ShortUrl>> getAll() {
    final String _sql = "SElECT * FROM urls ORDER BY updatedAt DESC";
    // Acquired once and reused by every rerun of the callable below; it has no arguments to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only urls is listed, so changes to url_providers never trigger a rerun of this list.
    return db.getInvalidationTracker().createLiveData(new String[]{"urls"}, true, new Callable<List<ShortUrl>>() {
      @Override
      public List<ShortUrl> call() throws Exception {
        db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(db, _statement, false, null);
          try {
            // Column positions are looked up by name on each run, so the mapping does not depend
            // on the column order of SELECT *; a missing column throws.
            final int _cursorIndexOfLongUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "longUrl");
            final int _cursorIndexOfShortUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shortUrl");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
            final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "providerId");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // Presized to the row count; an empty table yields an empty list, never null.
            final List<ShortUrl> _result = new ArrayList<ShortUrl>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final ShortUrl _item;
              final String _tmpLongUrl;
              _tmpLongUrl = _cursor.getString(_cursorIndexOfLongUrl);
              final String _tmpShortUrl;
              _tmpShortUrl = _cursor.getString(_cursorIndexOfShortUrl);
              final String _tmpTitle;
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              final boolean _tmpFavourite;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfFavourite);
              // Any nonzero stored value reads as a favourite.
              _tmpFavourite = _tmp != 0;
              final int _tmpProviderId;
              _tmpProviderId = _cursor.getInt(_cursorIndexOfProviderId);
              final long _tmpCreatedAt;
              _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
              final long _tmpUpdatedAt;
              _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              // The constructor takes id first, then the remaining columns in table order with
              // updatedAt last.
              _item = new ShortUrl(_tmpId,_tmpLongUrl,_tmpShortUrl,_tmpTitle,_tmpFavourite,_tmpProviderId,_tmpCreatedAt,_tmpUpdatedAt);
              _result.add(_item);
            }
            db.setTransactionSuccessful();
            return _result;
          } finally {
            // The inner finally closes the cursor before the outer one ends the transaction.
            _cursor.close();
          }
        } finally {
          db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // The statement is shared by every rerun, so it is released only when this callable is
        // garbage collected and no rerun can follow.
        _statement.release();
      }
    });
  }

  /**
   * Blocking one-shot lookup that returns null when no row has the given id.
   */
  @Override
  public ShortUrl getById(final int id) {
    final String _sql = "SElECT * FROM urls WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQL parameter positions start at 1.
    _statement.bindLong(_argIndex, id);
    db.assertNotMainThread();
    db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(db, _statement, false, null);
      try {
        final int _cursorIndexOfLongUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "longUrl");
        final int _cursorIndexOfShortUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shortUrl");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
        final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "providerId");
        final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
        final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final ShortUrl _result;
        // Only the first row is read; id is the primary key, so at most one row can match.
        if(_cursor.moveToFirst()) {
          final String _tmpLongUrl;
          _tmpLongUrl = _cursor.getString(_cursorIndexOfLongUrl);
          final String _tmpShortUrl;
          _tmpShortUrl = _cursor.getString(_cursorIndexOfShortUrl);
          final String _tmpTitle;
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          final boolean _tmpFavourite;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfFavourite);
          _tmpFavourite = _tmp != 0;
          final int _tmpProviderId;
          _tmpProviderId = _cursor.getInt(_cursorIndexOfProviderId);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          _result = new ShortUrl(_tmpId,_tmpLongUrl,_tmpShortUrl,_tmpTitle,_tmpFavourite,_tmpProviderId,_tmpCreatedAt,_tmpUpdatedAt);
        } else {
          _result = null;
        }
        db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // Unlike the LiveData queries, this statement serves a single call, so it is released
        // right after the cursor closes.
        _statement.release();
      }
    } finally {
      db.endTransaction();
    }
  }

  /**
   * The id is bound once, so the LiveData follows that id for its whole life and emits null while
   * no such row exists, for example after deleteById removes it.
   */
  @Override
  public LiveData<ShortUrl> observeById(final int id) {
    final String _sql = "SElECT * FROM urls WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Any change to urls reruns the query, including changes to other rows, so observers may get
    // the same ShortUrl again.
    return db.getInvalidationTracker().createLiveData(new String[]{"urls"}, true, new Callable<ShortUrl>() {
      @Override
      public ShortUrl call() throws Exception {
        db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(db, _statement, false, null);
          try {
            final int _cursorIndexOfLongUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "longUrl");
            final int _cursorIndexOfShortUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shortUrl");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
            final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "providerId");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final ShortUrl _result;
            if(_cursor.moveToFirst()) {
              final String _tmpLongUrl;
              _tmpLongUrl = _cursor.getString(_cursorIndexOfLongUrl);
              final String _tmpShortUrl;
              _tmpShortUrl = _cursor.getString(_cursorIndexOfShortUrl);
              final String _tmpTitle;
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              final boolean _tmpFavourite;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfFavourite);
              _tmpFavourite = _tmp != 0;
              final int _tmpProviderId;
              _tmpProviderId = _cursor.getInt(_cursorIndexOfProviderId);
              final long _tmpCreatedAt;
              _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
              final long _tmpUpdatedAt;
              _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              _result = new ShortUrl(_tmpId,_tmpLongUrl,_tmpShortUrl,_tmpTitle,_tmpFavourite,_tmpProviderId,_tmpCreatedAt,_tmpUpdatedAt);
            } else {
              // A missing row is delivered to observers as null rather than skipped.
              _result = null;
            }
            db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<ShortUrl>> getFavourites() {
    // Only rows stored with favourite exactly 1 match; insert and update write only 1 or 0, so
    // these are the rows whose isFavorite was true.
    final String _sql = "SElECT * FROM urls WHERE favourite = 1 ORDER BY updatedAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return db.getInvalidationTracker().createLiveData(new String[]{"urls"}, true, new Callable<List<ShortUrl>>() {
      @Override
      public List<ShortUrl> call() throws Exception {
        db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(db, _statement, false, null);
          try {
            final int _cursorIndexOfLongUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "longUrl");
            final int _cursorIndexOfShortUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shortUrl");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
            final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "providerId");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // No favourites gives an empty list, not null.
            final List<ShortUrl> _result = new ArrayList<ShortUrl>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final ShortUrl _item;
              final String _tmpLongUrl;
              _tmpLongUrl = _cursor.getString(_cursorIndexOfLongUrl);
              final String _tmpShortUrl;
              _tmpShortUrl = _cursor.getString(_cursorIndexOfShortUrl);
              final String _tmpTitle;
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              final boolean _tmpFavourite;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfFavourite);
              _tmpFavourite = _tmp != 0;
              final int _tmpProviderId;
              _tmpProviderId = _cursor.getInt(_cursorIndexOfProviderId);
              final long _tmpCreatedAt;
              _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
              final long _tmpUpdatedAt;
              _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              _item = new ShortUrl(_tmpId,_tmpLongUrl,_tmpShortUrl,_tmpTitle,_tmpFavourite,_tmpProviderId,_tmpCreatedAt,_tmpUpdatedAt);
              _result.add(_item);
            }
            db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is collected, as in getAll.
        _statement.release();
      }
    });
  }
}
