/*
 * Defines the Room database that holds the employee and punch tables. It hands out one shared
 * instance, built lazily from the application context, and upgrades schema version 1 to 2 by
 * adding the secondary fingerprint column. It also decodes Base64 photo strings into bitmaps.
 */
package com.obtavia.timeclock.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [EmployeeTime::class, Employee::class], version = 2)
abstract class AppDatabase : RoomDatabase() {

    abstract fun employeeTimeDao(): EmployeeTimeDao
    abstract fun employeeDao(): EmployeeDao

    companion object {

        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Version 1 to 2 only adds the nullable fingerprint_secondary column, so existing rows
         * keep their data and hold null there. Employee.fingerprintSecondary must stay nullable to
         * match.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE employee ADD COLUMN fingerprint_secondary TEXT");
            }

        }

        fun getDatabase(context: Context): AppDatabase? {
            if (INSTANCE == null) {
                synchronized(AppDatabase::class) {
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(context.applicationContext,
                            AppDatabase::class.java, "timeclock.db")
                            .addMigrations(MIGRATION_1_2)
                            .build()
                }
            }
            return INSTANCE
        }

        /**
         * Returns null for null input or when decoding throws, and BitmapFactory.decodeByteArray
         * itself returns null for bytes that are not an image.
         */
        fun getPhotoFromBase64(photo: String?): Bitmap? {
            var decodedBitmap: Bitmap? = null
            try {
                if (photo != null) {
                    val imageBytes = Base64.decode(photo, Base64.NO_WRAP)
                    decodedBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                }
            } catch(e: Exception) {
                // Undecodable photo data yields no bitmap
            }
            return decodedBitmap
        }

    }

    /**
     * Acts on the shared instance rather than on this object. It deletes every table's rows but
     * keeps the schema.
     */
    fun clearDb() {
        INSTANCE?.clearAllTables()
    }
}
