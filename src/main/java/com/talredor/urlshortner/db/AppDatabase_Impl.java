/*
 * Builds the app's Room database on SQLite: it creates and validates the url_providers and urls
 * tables, drops them when a destructive migration runs, and hands out the DAOs that read and write
 * them. createOpenHelper plugs a RoomOpenHelper delegate into the platform open helper, so
 * SQLite's create, open and migrate events reach createAllTables, onOpen, onPreMigrate and
 * onValidateSchema. On open, the delegate stores the connection and prepares the invalidation
 * tracker, which watches both tables and lets UrlDaoImpl's LiveData queries rerun after writes.
 * Each DAO is built lazily, once per database instance, under double-checked locking.
 */
package com.talredor.urlshortner.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.talredor.urlshortner.db.dao.UrlDao;
import com.talredor.urlshortner.db.dao.UrlDaoImpl;
import com.talredor.urlshortner.db.dao.UrlProviderDao;
import com.talredor.urlshortner.db.dao.UrlProviderDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so the unlocked null check in urlDao() sees a fully built instance that another
   * thread published.
   */
  private volatile UrlDao urlDao;

  /**
   * Filled lazily by providerDao() with the same locked pattern as urlDao.
   */
  private volatile UrlProviderDao providerDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // 3 is the schema version; RoomOpenHelper compares the version stored in the file with it to
    // decide between creating, opening and migrating.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column definitions must match the TableInfo built in onValidateSchema, or every
        // open fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `url_providers` (`name` TEXT NOT NULL, `url` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // title defaults to an empty string, recorded as "''" in validation; the default only
        // applies when an insert leaves the column out, not when NULL is bound explicitly.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `urls` (`longUrl` TEXT NOT NULL, `shortUrl` TEXT NOT NULL, `title` TEXT NOT NULL DEFAULT '', `favourite` INTEGER NOT NULL, `providerId` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Records the schema identity hash, which RoomOpenHelper checks on later opens against the
        // hashes passed to its constructor, so a file whose schema does not match this code is
        // detected.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a1534d4ed6bf416be7199a4d48a6e79b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // All rows in both tables are lost here; callbacks are told only after both tables are
        // gone.
        _db.execSQL("DROP TABLE IF EXISTS `url_providers`");
        _db.execSQL("DROP TABLE IF EXISTS `urls`");
        // mCallbacks is null when no callbacks were registered, so each loop is guarded.
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the tracker and callbacks run, so they and later DAO calls work on this
        // open connection.
        mDatabase = _db;
        // Prepares change tracking on this connection before any LiveData observer needs it.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears Room's FTS sync triggers before migrations alter tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of url_providers: each Column gives name, type, NOT NULL flag,
        // primary-key position (1 for id, 0 otherwise), default value and a final origin flag.
        final HashMap<String, TableInfo.Column> _columnsUrlProviders = new HashMap<String, TableInfo.Column>(3);
        _columnsUrlProviders.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsUrlProviders.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        _columnsUrlProviders.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUrlProviders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUrlProviders = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUrlProviders = new TableInfo("url_providers", _columnsUrlProviders, _foreignKeysUrlProviders, _indicesUrlProviders);
        // TableInfo.read inspects the live table, so any differing column, type, nullability, key
        // position or default makes equals fail.
        final TableInfo _existingUrlProviders = TableInfo.read(_db, "url_providers");
        // Checks stop at the first mismatching table, so urls is not examined if url_providers
        // already fails; the message gives expected and found shapes and makes the open fail.
        if (!_infoUrlProviders.equals(_existingUrlProviders)) {
          return new RoomOpenHelper.ValidationResult(false, "url_providers(com.talredor.urlshortner.db.models.UrlProvider).\n"
                  + " Expected:\n" + _infoUrlProviders + "\n"
                  + " Found:\n" + _existingUrlProviders);
        }
        final HashMap<String, TableInfo.Column> _columnsUrls = new HashMap<String, TableInfo.Column>(8);
        _columnsUrls.put("longUrl", new TableInfo.Column("longUrl", "TEXT", true, 0, null, 1));
        _columnsUrls.put("shortUrl", new TableInfo.Column("shortUrl", "TEXT", true, 0, null, 1));
        // The "''" default must match the DEFAULT '' in createAllTables.
        _columnsUrls.put("title", new TableInfo.Column("title", "TEXT", true, 0, "''", 1));
        _columnsUrls.put("favourite", new TableInfo.Column("favourite", "INTEGER", true, 0, null, 1));
        _columnsUrls.put("providerId", new TableInfo.Column("providerId", "INTEGER", true, 0, null, 1));
        _columnsUrls.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        _columnsUrls.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        _columnsUrls.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUrls = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUrls = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUrls = new TableInfo("urls", _columnsUrls, _foreignKeysUrls, _indicesUrls);
        final TableInfo _existingUrls = TableInfo.read(_db, "urls");
        if (!_infoUrls.equals(_existingUrls)) {
          return new RoomOpenHelper.ValidationResult(false, "urls(com.talredor.urlshortner.db.models.Url).\n"
                  + " Expected:\n" + _infoUrls + "\n"
                  + " Found:\n" + _existingUrls);
        }
        // Both tables match their expected shapes, so opening may proceed.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a1534d4ed6bf416be7199a4d48a6e79b", "980ba4895ef701843ab32e4a5e6aaea1");
    // The platform helper gets the database name and RoomOpenHelper as its callback, so every
    // lifecycle event of the file passes through the delegate above.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so a failure leaves both tables intact; tables and
      // AUTOINCREMENT counters survive, so a row inserted after clearing still gets an id above
      // any earlier one.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `url_providers`");
      _db.execSQL("DELETE FROM `urls`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // With no shadow tables and no views, only the two listed tables are watched.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "url_providers","urls");
  }

  @Override
  public UrlDao urlDao() {
    // Fast path without locking once the DAO exists.
    if (urlDao != null) {
      return urlDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so two threads racing past the first check still build only one
        // UrlDaoImpl.
        if(urlDao == null) {
          urlDao = new UrlDaoImpl(this);
        }
        return urlDao;
      }
    }
  }

  @Override
  public UrlProviderDao providerDao() {
    if (providerDao != null) {
      return providerDao;
    } else {
      synchronized(this) {
        // Same recheck as urlDao, so only one UrlProviderDaoImpl is built.
        if(providerDao == null) {
          providerDao = new UrlProviderDaoImpl(this);
        }
        return providerDao;
      }
    }
  }
}
