package com.talredor.urlshortner.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.j_2;
import androidx.room.m;

import c.p.a.f_2;

import com.talredor.urlshortner.db.entity.UrlProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class UrlProviderDaoImpl extends UrlProviderDao {
  private final j_2 database;

  private final androidx.room.c_2<UrlProvider> insertionAdapter;

  private final androidx.room.b_2<UrlProvider> updateAdapter;

  public UrlProviderDaoImpl(j_2 database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.c_2<UrlProvider>(database) {
      @Override
      public void a(f_2 stmt, UrlProvider value) {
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
      public String c() {
        // nullif(?, 0) binds an id of 0 as NULL, so 0 stands for a row without an id yet. OR
        // IGNORE skips a conflicting row instead of failing.
        return "INSERT OR IGNORE INTO `url_providers` (`name`,`url`,`id`) VALUES (?,?,nullif(?, 0))";
      }
    };
    new androidx.room.c_2<UrlProvider>(database) {
      @Override
      public void a(f_2 stmt, UrlProvider value) {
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
      public String c() {
        return "INSERT OR ABORT INTO `url_providers` (`name`,`url`,`id`) VALUES (?,?,nullif(?, 0))";
      }
    };
    new androidx.room.b_2<UrlProvider>(database) {
      @Override
      public void a(f_2 stmt, UrlProvider value) {
        stmt.bindLong(1, value.getId());
      }

      @Override
      public String c() {
        return "DELETE FROM `url_providers` WHERE `id` = ?";
      }
    };
    this.updateAdapter = new androidx.room.b_2<UrlProvider>(database) {
      @Override
      public void a(f_2 stmt, UrlProvider value) {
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
        // The id is bound twice, once as the new value and once in the WHERE clause, so an update
        // never changes a row's id.
        stmt.bindLong(3, value.getId());
        stmt.bindLong(4, value.getId());
      }

      @Override
      public String c() {
        return "UPDATE OR ABORT `url_providers` SET `name` = ?,`url` = ?,`id` = ? WHERE `id` = ?";
      }
    };
  }

  @Override
  public void update(UrlProvider urlProvider) {
    this.database.b();
    this.database.c();
    // The write sits inside try so the call in finally runs even when the update throws.
    try {
      this.updateAdapter.a(urlProvider);
      this.database.m();
    } finally {
      this.database.e();
    }
  }

  @Override
  public long insert(UrlProvider provider) {
    this.database.b();
    this.database.c();
    try {
      long _result = this.insertionAdapter.b(provider);
      this.database.m();
      return _result;
    } finally {
      this.database.e();
    }
  }

  @Override
  public List<Long> insertAll(List<? extends UrlProvider> providers) {
    this.database.b();
    this.database.c();
    try {
      // The whole list is written within one c()/e() pair, not one pair per provider.
      List<Long> _result = this.insertionAdapter.a(providers);
      this.database.m();
      return _result;
    } finally {
      this.database.e();
    }
  }

  @Override
  public LiveData<List<UrlProvider>> getAll() {
    // SQL keywords are case-insensitive, so the mixed-case SElECT runs as written. The query takes
    // no arguments.
    final m _statement = m.b("SElECT * FROM url_providers", 0);
    return this.database.g().a(new String[]{"url_providers"}, true, new Callable<List<UrlProvider>>() {
      @Override
      public List<UrlProvider> call() throws Exception {
        database.c();
        try {
          final Cursor _cursor = androidx.room.t.c_2.a(database, _statement, false, null);
          try {
            // Column indexes are looked up by name once, so the loop does not depend on the column
            // order of SELECT *.
            final int _cursorIndexOfName = androidx.room.t.b_2.a(_cursor, "name");
            final int _cursorIndexOfUrl = androidx.room.t.b_2.a(_cursor, "url");
            final int _cursorIndexOfId = androidx.room.t.b_2.a(_cursor, "id");
            final List<UrlProvider> _result = new ArrayList<UrlProvider>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final UrlProvider _item;
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfName);
              final String _tmpUrl;
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              // The constructor takes the id first, unlike the column order name, url, id.
              _item = new UrlProvider(_tmpId,_tmpName,_tmpUrl);
              _result.add(_item);
            }
            database.m();
            return _result;
          } finally {
            // The cursor closes before the outer finally runs, on both normal and exception paths.
            _cursor.close();
          }
        } finally {
          database.e();
        }
      }

      // _statement is reused by every run of call(), so its e() is left to finalize rather than to
      // each query.
      @Override
      protected void finalize() {
        _statement.e();
      }
    });
  }
}
