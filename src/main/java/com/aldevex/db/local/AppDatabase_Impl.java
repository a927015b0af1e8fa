/*
 * Room database implementation with one table, contacts. createOpenHelper wires a RoomOpenHelper
 * delegate that creates, drops, validates and opens the schema, and it forwards create, open and
 * destructive-migration events to each registered RoomDatabase callback. The invalidation tracker
 * watches contacts. clearAllTables empties that table away from the main thread, and getContactDao
 * lazily builds one ContactDaoImpl bound to this database.
 */
package com.aldevex.db.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.aldevex.contacts.dao.ContactDao;
import com.aldevex.contacts.dao.ContactDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile ContactDao _contactDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate declares schema version 1. The two hash strings after it are the identity hash
    // and the legacy hash, which RoomOpenHelper checks against the stored row when the database
    // opens.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns and nullability here must match the expected schema in onValidateSchema, or opening reports a
        // mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`id` TEXT NOT NULL, `firstName` TEXT, `lastName` TEXT, `sources` TEXT, `displayName` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash in a single row with the fixed id 42, so a later open can tell
        // whether the schema on disk matches this one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b5ee23d309cb74ebdbb10e87779c6ba8')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // This runs on destructive migration: it drops contacts and then tells each registered
        // callback that the data was wiped.
        _db.execSQL("DROP TABLE IF EXISTS `contacts`");
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference is stored before the tracker is initialised and before any callback sees the
        // database.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's helper removes any FTS sync triggers before the migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsContacts = new HashMap<String, TableInfo.Column>(5);
        // The Column arguments are the name, the type, the not-null flag, the primary-key position
        // (1 for id, 0 for the others) and the default value (none).
        _columnsContacts.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsContacts.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0, null, 1));
        _columnsContacts.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0, null, 1));
        _columnsContacts.put("sources", new TableInfo.Column("sources", "TEXT", false, 0, null, 1));
        _columnsContacts.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContacts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContacts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContacts = new TableInfo("contacts", _columnsContacts, _foreignKeysContacts, _indicesContacts);
        final TableInfo _existingContacts = TableInfo.read(_db, "contacts");
        // TableInfo equality covers columns, foreign keys and indices. Any extra column, changed
        // nullability or stray index fails validation, and the message shows both the expected
        // table and the table found.
        if (! _infoContacts.equals(_existingContacts)) {
          return new RoomOpenHelper.ValidationResult(false, "contacts(com.aldevex.contacts.db.Contact).\n"
                  + " Expected:\n" + _infoContacts + "\n"
                  + " Found:\n" + _existingContacts);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "b5ee23d309cb74ebdbb10e87779c6ba8", "5aebef5fa66dd339c7c3fd00cc0178d1");
    // The open helper takes its context and name from Room's configuration and uses the
    // RoomOpenHelper as its callback, so create, upgrade and open events reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only contacts is tracked; there are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contacts");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless Room was configured to allow main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `contacts`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves logged pages into the main file.
      // The cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ContactDao getContactDao() {
    // Double-checked locking on the volatile field. The fast path skips the lock once the DAO
    // exists, and the second check inside the lock stops two threads from each creating a DAO.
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
