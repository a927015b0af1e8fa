package com.aldevex.contacts.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.paging.g1;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.l;
import androidx.room.o;

import com.aldevex.fragment.AgentContact;

import f.q.a.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.v;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDaoImpl implements ContactDao {
  private final RoomDatabase database;

  // Writes whole Contact rows; the sources list is stored as one joined string.
  private final androidx.room.c<Contact> insertAdapter;

  private final SourceListConverter sourcesConverter = new SourceListConverter();

  private final o deleteAdapter;

  public ContactDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new androidx.room.c<Contact>(database) {
      @Override
      public String d() {
        // OR REPLACE means a row that clashes on a unique key is overwritten rather than causing
        // an error.
        return "INSERT OR REPLACE INTO `contacts` (`id`,`firstName`,`lastName`,`sources`,`displayName`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void g(final f_2 statement, final Contact entity) {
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
        // Sources go through the converter; pagingSource reads them back with splitSourceNames, so
        // both sides must agree on the format.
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
    this.deleteAdapter = new o(database) {
      @Override
      public String d() {
        final String _query = "DELETE FROM contacts";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final Contact contact,
      final kotlin.coroutines.c<? super v> $completion) {
    return CoroutinesRoom.a(database, true, new Callable<v>() {
      @Override
      public v call() throws Exception {
        // The closing call sits in finally so it runs whether or not the insert throws.
        database.c();
        try {
          insertAdapter.i(contact);
          database.v();
          return v.a;
        } finally {
          database.g();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<Contact> contacts,
      final kotlin.coroutines.c<? super v> $completion) {
    return CoroutinesRoom.a(database, true, new Callable<v>() {
      @Override
      public v call() throws Exception {
        database.c();
        try {
          // All contacts go through the same single call, so the list shares one begin, commit and
          // close sequence.
          insertAdapter.h(contacts);
          database.v();
          return v.a;
        } finally {
          database.g();
        }
      }
    }, $completion);
  }

  @Override
  public Object clearAll(final kotlin.coroutines.c<? super v> $completion) {
    return CoroutinesRoom.a(database, true, new Callable<v>() {
      @Override
      public v call() throws Exception {
        // The statement comes from the adapter before the sequence starts and goes back to it in
        // finally, on success and on failure alike.
        final f_2 _stmt = deleteAdapter.a();
        database.c();
        try {
          _stmt.executeUpdateDelete();
          database.v();
          return v.a;
        } finally {
          database.g();
          deleteAdapter.f(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public g1<Integer, Contact> pagingSource(final String query) {
    // The same query fills both placeholders. A null or empty query makes NULLIF yield NULL, so
    // every row matches. Otherwise the text is used as the LIKE pattern unchanged; the caller must
    // add any wildcards, e.g. "%ann%".
    final l _statement = l.e("SELECT * FROM contacts WHERE displayName LIKE ? OR NULLIF(?, '') IS NULL", 2);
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
    return (g1) new DataSource.Factory<Integer, Contact>() {
      @Override
      public androidx.room.s.a<Contact> d() {
        return new androidx.room.s.a<Contact>(database , _statement, false, "contacts") {
          @Override
          protected List<Contact> n(final Cursor cursor) {
            // Columns are looked up by name, so the order of columns in the table does not matter.
            final int _cursorIndexOfId = androidx.room.t.b.d(cursor, "id");
            final int _cursorIndexOfFirstName = androidx.room.t.b.d(cursor, "firstName");
            final int _cursorIndexOfLastName = androidx.room.t.b.d(cursor, "lastName");
            final int _cursorIndexOfSources = androidx.room.t.b.d(cursor, "sources");
            final int _cursorIndexOfDisplayName = androidx.room.t.b.d(cursor, "displayName");
            // Presized from the cursor count so the list does not grow while rows are added.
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
    }.a().invoke();
  }
}
