/*
 * Room DAO implementation for the contacts table, covering insert-or-replace, delete by id, clear
 * all, and a paged search on displayName. Each write runs through CoroutinesRoom.execute and wraps
 * its statement in beginTransaction, setTransactionSuccessful and endTransaction. The sources list
 * is joined into one string by SourceListConverter on write and split back on read. The two delete
 * statements are shared: each call acquires one and releases it in a finally block after the
 * transaction ends.
 */
package com.aldevex.contacts.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.paging.PagingSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.aldevex.fragment.AgentContact;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDaoImpl implements ContactDao {
  private final RoomDatabase database;

  // Uses INSERT OR REPLACE, so inserting a contact whose id already exists overwrites that row
  // instead of failing.
  private final EntityInsertionAdapter<Contact> insertAdapter;

  // One converter serves both the insert binder and the paging reader, so the join and split
  // formats must stay in step.
  private final SourceListConverter sourcesConverter = new SourceListConverter();

  // Deletes every row in the table; deleteByIdAdapter below deletes a single row by id.
  private final SharedSQLiteStatement deleteAdapter;

  private final SharedSQLiteStatement deleteByIdAdapter;

  public ContactDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Contact>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `contacts` (`id`,`firstName`,`lastName`,`sources`,`displayName`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Contact entity) {
        // Placeholders 1 to 5 follow the column order of the INSERT. Each null field is bound as
        // SQL NULL rather than as a string.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getFirstName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFirstName());
        }
        if (entity.getLastName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLastName());
        }
        // The sources list is bound as one joined string, and a null join result is stored as
        // NULL.
        final String _tmp = sourcesConverter.joinSourceNames(entity.getSources());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDisplayName());
        }
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM contacts";
        return _query;
      }
    };
    this.deleteByIdAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM contacts WHERE id = ?";
      }
    };
  }

  @Override
  public Object insert(final Contact contact,
      final Continuation<? super Unit> $completion) {
    // Passing true runs the callable on Room's transaction executor. The Object result follows the
    // Kotlin suspend convention for the given continuation.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful is reached only if the insert returns normally. If it throws,
        // endTransaction rolls the write back.
        database.beginTransaction();
        try {
          insertAdapter.insert(contact);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<Contact> contacts,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // The whole list is written in one transaction, so either every row lands or none do. If
          // the list contains duplicate ids, the later contact replaces the earlier one.
          insertAdapter.insert(contacts);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The id is bound with bindString, which has no null branch here, unlike the insert
        // binder, so id must be non-null.
        final SupportSQLiteStatement _stmt = deleteByIdAdapter.acquire();
        _stmt.bindString(1, id);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          // Released after endTransaction so the shared statement can be reused by the next
          // delete, even when the delete throws.
          deleteByIdAdapter.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteAdapter.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteAdapter.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public PagingSource<Integer, Contact> pagingSource(final String query) {
    // Matches displayName LIKE query, or every row when query is null or empty. Example: "" gives
    // NULLIF('', '') = NULL, and NULL IS NULL is true, so all rows match. "%an%" matches only
    // names containing "an". The query is bound unchanged, so the caller supplies any wildcards.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM contacts WHERE displayName LIKE ? OR NULLIF(?, '') IS NULL", 2);
    // The same value is bound to both placeholders because the query text uses it twice.
    if (query == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, query);
    }
    if (query == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, query);
    }
    // A legacy DataSource.Factory is adapted with asPagingSourceFactory. LimitOffsetDataSource
    // watches the "contacts" table, so the inserts and deletes above invalidate open pages.
    return (PagingSource) new DataSource.Factory<Integer, Contact>() {
      @Override
      public LimitOffsetDataSource<Contact> create() {
        return new LimitOffsetDataSource<Contact>(database , _statement, false, "contacts") {
          @Override
          protected List<Contact> convertRows(final Cursor cursor) {
            // Column indexes are looked up by name once per page load and throw if a column is
            // missing.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(cursor, "firstName");
            final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(cursor, "lastName");
            final int _cursorIndexOfSources = CursorUtil.getColumnIndexOrThrow(cursor, "sources");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(cursor, "displayName");
            final List<Contact> _result = new ArrayList<Contact>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Contact _item;
              final String _tmpId;
              _tmpId = cursor.getString(_cursorIndexOfId);
              final String _tmpFirstName;
              _tmpFirstName = cursor.getString(_cursorIndexOfFirstName);
              final String _tmpLastName;
              _tmpLastName = cursor.getString(_cursorIndexOfLastName);
              final List<AgentContact.Source> _tmpSources;
              final String _tmp;
              _tmp = cursor.getString(_cursorIndexOfSources);
              // Turns the stored string back into the source list. How null or empty text is
              // handled depends on the converter.
              _tmpSources = sourcesConverter.splitSourceNames(_tmp);
              final String _tmpDisplayName;
              _tmpDisplayName = cursor.getString(_cursorIndexOfDisplayName);
              _item = new Contact(_tmpId,_tmpFirstName,_tmpLastName,_tmpSources,_tmpDisplayName);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    }.asPagingSourceFactory().invoke();
  }
}
