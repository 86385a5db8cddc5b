/*
 * Room database holding the documents and settings tables. getInstance builds a single instance
 * lazily with double-checked locking. Callers get the DAO and a mutex from that shared instance.
 */
package ru.quamero.mig24.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

@Database(entities = [DocEntity::class, SettingsEntity::class], version = 1, exportSchema = false)
abstract class SignDb : RoomDatabase() {

    abstract fun signDao(): SignDao

    companion object {
        @Volatile
        private var INSTANCE: SignDb? = null

        fun getInstance(context: Context, scope: CoroutineScope): SignDb {
            INSTANCE?.also { return it }
            // Another thread may finish building while this one waits, so the lock checks again.
            synchronized(this) {
                INSTANCE?.also { return it }
                // Using the application context keeps the database from holding the caller's
                // activity. A version change without a migration drops and recreates the tables,
                // losing their rows.
                val applicationContext = context.applicationContext
                val instance = Room.databaseBuilder(
                    applicationContext,
                    SignDb::class.java,
                    "mig24_db")
                        .fallbackToDestructiveMigration()
                        .build()
                INSTANCE = instance
                return instance
            }
        }
    }

    val settingsMutex = Mutex()
}
