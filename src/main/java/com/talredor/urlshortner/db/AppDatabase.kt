/*
 * Defines the Room database for shortened urls and their providers at schema version 3, and hands
 * out one shared instance. getInstance builds it on first call with a creation callback and the
 * 1→2 and 2→3 migrations. Callers then reach the tables through urlDao and providerDao. The
 * creation callback seeds providers through the shared INSTANCE, so seeding relies on that field
 * being assigned by the time the callback's coroutine runs.
 */
package com.talredor.urlshortner.db

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.talredor.urlshortner.db.entity.ShortUrl
import com.talredor.urlshortner.db.entity.UrlProvider
import com.talredor.urlshortner.db.dao.UrlDao
import com.talredor.urlshortner.db.dao.UrlProviderDao
import com.talredor.urlshortner.models.Providers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Database(entities = [(ShortUrl::class), (UrlProvider::class)], version = 3, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    companion object {
        /**
         * Volatile so a thread that reads this outside the lock sees an instance fully assigned by
         * another thread.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        // Double-checked locking so only one database instance is ever built
        fun getInstance(context: Context): AppDatabase {
            var instance = INSTANCE
            if (instance == null) {
                synchronized(this) {
                    instance = INSTANCE
                    if (instance == null) {
                        // The application context is passed so the singleton does not keep a
                        // short-lived context such as an activity.
                        val builder = Room.databaseBuilder(
                            context.applicationContext,
                            AppDatabase::class.java,
                            "app_database"
                        ).addCallback(OnCreateCallback())
                        builder.addMigrations(Migration1To2(1,2), Migration2To3(2,3))
                        instance = builder.build()
                        INSTANCE = instance
                    }
                }
            }
            // Non-null here because every path either found an existing instance or assigned a new
            // one.
            return instance!!
        }


        // Seeds the provider table when the database is first created
        class OnCreateCallback : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                // Inserts go through the DAO on a background coroutine, and if INSTANCE is still
                // null when it runs, nothing is inserted.
                GlobalScope.launch {
                    INSTANCE?.providerDao()?.apply {
                        Providers.providers.forEach {
                            insert(
                                UrlProvider(
                                    it.id,
                                    it.name,
                                    it.baseUrl
                                )
                            )
                        }
                    }
                }
            }
        }

        class Migration1To2(startVersion: Int, endVersion: Int):Migration(startVersion, endVersion) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The default of '' gives existing rows an empty title, matching the empty title
                // that new rows are inserted with.
                database.execSQL("alter table urls add column `title` text not null default ''")
                Log.d("MIGRATED", "migrated")
            }
        }

        class Migration2To3(startVersion: Int, endVersion: Int):Migration(startVersion, endVersion) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Rows in urls that reference the removed provider are not changed by this
                // statement.
                database.execSQL("delete from url_providers where name='link.la'")
            }
        }
    }

    abstract fun urlDao(): UrlDao
    abstract fun providerDao(): UrlProviderDao
}
