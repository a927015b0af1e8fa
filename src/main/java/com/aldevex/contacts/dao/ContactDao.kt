/*
 * Room access to the cached contact table. It offers a paged search by display name, inserts that
 * replace rows with the same id, and deletes.
 */
package com.aldevex.contacts.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ContactDao {

    /**
     * The caller must add any % wildcards to query. Without them, LIKE matches only the whole
     * display name, ignoring ASCII case.
     */
    @Query("SELECT * FROM contact WHERE displayName LIKE :query")
    fun pagingSource(query: String): PagingSource<Int, Contact>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(contacts: List<Contact>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(contact: Contact)

    @Query("DELETE FROM contact")
    suspend fun clearAll()

    /**
     * Drops one contact, e.g. after it was hidden.
     */
    @Query("DELETE FROM contact WHERE id = :id")
    suspend fun delete(id: String)
}
