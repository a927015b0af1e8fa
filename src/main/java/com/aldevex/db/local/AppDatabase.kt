/*
 * Room database base class whose generated subclass supplies the contact DAO.
 */
package com.aldevex.db.local

import androidx.room.RoomDatabase
import com.aldevex.contacts.dao.ContactDao

abstract class AppDatabase : RoomDatabase() {
    abstract fun getContactDao(): ContactDao
}
