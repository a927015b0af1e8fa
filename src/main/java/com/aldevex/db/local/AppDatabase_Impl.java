package com.aldevex.db.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.t.e_2;

import com.aldevex.contacts.dao.ContactDao;
import com.aldevex.contacts.dao.ContactDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile ContactDao _contactDao;

  @Override
  protected f.q.a.c f(DatabaseConfiguration configuration) {
    // The first hash passed below must be the same string that is written into room_master_table
    // at creation. Change both together when the schema changes.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void a(f.q.a.b _db) {
        // Columns and nullability here must match the expected schema in g, or opening reports a
        // mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`id` TEXT NOT NULL, `firstName` TEXT, `lastName` TEXT, `sources` TEXT, `displayName` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b5ee23d309cb74ebdbb10e87779c6ba8')");
      }

      @Override
      public void b(f.q.a.b _db) {
        _db.execSQL("DROP TABLE IF EXISTS `contacts`");
        // Callbacks run only after the table has been dropped.
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.h.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void c(f.q.a.b _db) {
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.h.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(f.q.a.b _db) {
        // The database reference is stored before q runs and before any callback sees the
        // database.
        AppDatabase_Impl.this.a_4 = _db;
        AppDatabase_Impl.this.q(_db);
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.h.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void f(f.q.a.b _db) {
        androidx.room.t.c.a(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult g(f.q.a.b _db) {
        // Expected schema: id is the sole primary key column (position 1), and only id and
        // displayName are NOT NULL.
        final HashMap<String, e_2.a> _columnsContacts = new HashMap<String, e_2.a>(5);
        _columnsContacts.put("id", new e_2.a("id", "TEXT", true, 1, null, 1));
        _columnsContacts.put("firstName", new e_2.a("firstName", "TEXT", false, 0, null, 1));
        _columnsContacts.put("lastName", new e_2.a("lastName", "TEXT", false, 0, null, 1));
        _columnsContacts.put("sources", new e_2.a("sources", "TEXT", false, 0, null, 1));
        _columnsContacts.put("displayName", new e_2.a("displayName", "TEXT", true, 0, null, 1));
        final HashSet<e_2.b> _foreignKeysContacts = new HashSet<e_2.b>(0);
        // No foreign keys or indices are expected, so adding either to the table requires updating
        // these sets.
        final HashSet<e_2.d> _indicesContacts = new HashSet<e_2.d>(0);
        final e_2 _infoContacts = new e_2("contacts", _columnsContacts, _foreignKeysContacts, _indicesContacts);
        final e_2 _existingContacts = e_2.a(_db, "contacts");
        // Any difference from the on-disk table fails validation, with both descriptions included
        // in the message.
        if (! _infoContacts.equals(_existingContacts)) {
          return new RoomOpenHelper.ValidationResult(false, "contacts(com.aldevex.contacts.db.Contact).\n"
                  + " Expected:\n" + _infoContacts + "\n"
                  + " Found:\n" + _existingContacts);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void e(f.q.a.b _db) {
      }
    }, "b5ee23d309cb74ebdbb10e87779c6ba8", "5aebef5fa66dd339c7c3fd00cc0178d1");
    final f.q.a.c.b.a _sqliteConfigBuilder = f.q.a.c.b.a(configuration.b);
    _sqliteConfigBuilder.c(configuration.c);
    _sqliteConfigBuilder.b(_openCallback);
    final f.q.a.c.b _sqliteConfig = _sqliteConfigBuilder.a();
    return configuration.a.a(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the contacts table is tracked for invalidation, with no shadow or view tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contacts");
  }

  @Override
  public ContactDao getContactDao() {
    // Double-checked lazy creation. The volatile field and the recheck inside the lock ensure only
    // one ContactDaoImpl is ever built.
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new ContactDaoImpl(this);
        }
        return _contactDao;
      }
    }
  }
}
