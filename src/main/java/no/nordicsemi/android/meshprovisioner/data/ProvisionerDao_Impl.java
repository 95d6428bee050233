/*
 * Stores and loads Provisioner objects in the SQLite table `provisioner` through Room, mapping
 * each object field to a column and back. The constructor builds four statement holders tied to
 * one RoomDatabase: an insert-or-replace, a delete keyed on provisioner_uuid, an update-or-replace
 * keyed on provisioner_uuid, and an unconditional delete of every row. Each write method runs its
 * statement inside a database transaction. The two read methods bind their arguments, query
 * through DBUtil and rebuild Provisioner objects column by column. The three allocated-range lists
 * are stored as JSON text, converted by MeshTypeConverters in both directions.
 */
package no.nordicsemi.android.meshprovisioner.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.nordicsemi.android.meshprovisioner.AllocatedGroupRange;
import no.nordicsemi.android.meshprovisioner.AllocatedSceneRange;
import no.nordicsemi.android.meshprovisioner.AllocatedUnicastRange;
import no.nordicsemi.android.meshprovisioner.MeshTypeConverters;
import no.nordicsemi.android.meshprovisioner.Provisioner;

/**
 * Implements ProvisionerDao. Every field is final and set once in the constructor, so an instance
 * stays bound to the database it was built with.
 */
public final class ProvisionerDao_Impl implements ProvisionerDao {
  /**
   * Database that each statement runs against. It also supplies the transaction calls and the
   * check that the caller is not inside a suspending transaction.
   */
  private final RoomDatabase __db;

  /**
   * Builds INSERT OR REPLACE statements, so a new row that clashes with an existing row on a
   * unique or primary key replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<Provisioner> __insertionAdapterOfProvisioner;

  private final EntityDeletionOrUpdateAdapter<Provisioner> __deletionAdapterOfProvisioner;

  private final EntityDeletionOrUpdateAdapter<Provisioner> __updateAdapterOfProvisioner;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ProvisionerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProvisioner = new EntityInsertionAdapter<Provisioner>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes bind indices 1 to 10 in bind below; reordering one side without
        // the other would store values in the wrong columns.
        return "INSERT OR REPLACE INTO `provisioner` (`mesh_uuid`,`provisioner_uuid`,`name`,`allocated_unicast_ranges`,`allocated_group_ranges`,`allocated_scene_ranges`,`provisioner_address`,`global_ttl`,`next_available_address`,`last_selected`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Provisioner value) {
        // Nullable strings are bound as SQL NULL, because bindString cannot take a null value.
        if (value.getMeshUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMeshUuid());
        }
        if (value.getProvisionerUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProvisionerUuid());
        }
        if (value.getProvisionerName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProvisionerName());
        }
        final String _tmp;
        // The unicast, group and scene range lists are serialized to JSON text. A null result from
        // the converter is stored as NULL rather than as a string.
        _tmp = MeshTypeConverters.allocatedUnicastRangeToJson(value.getAllocatedUnicastRanges());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = MeshTypeConverters.allocatedGroupRangeToJson(value.getAllocatedGroupRanges());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = MeshTypeConverters.allocatedSceneRangeToJson(value.getAllocatedSceneRanges());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        // The address is a boxed Integer and may be absent, so it can be NULL. Global TTL and next
        // available address are bound without a null check and are read back as plain int.
        if (value.getProvisionerAddress() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getProvisionerAddress());
        }
        stmt.bindLong(8, value.getGlobalTtl());
        // nextAvailableAddress is read as a field directly, not through a getter, and is written
        // back the same way in both read methods.
        stmt.bindLong(9, value.nextAvailableAddress);
        final int _tmp_3;
        // The boolean is stored as 1 or 0; the read methods turn any non-zero value back into
        // true.
        _tmp_3 = value.isLastSelected() ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
      }
    };
    this.__deletionAdapterOfProvisioner = new EntityDeletionOrUpdateAdapter<Provisioner>(__db) {
      @Override
      public String createQuery() {
        // Deletion binds only provisioner_uuid, so every other field of the passed object is
        // ignored when deleting.
        return "DELETE FROM `provisioner` WHERE `provisioner_uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Provisioner value) {
        if (value.getProvisionerUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProvisionerUuid());
        }
      }
    };
    this.__updateAdapterOfProvisioner = new EntityDeletionOrUpdateAdapter<Provisioner>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR REPLACE writes all ten columns of the row whose provisioner_uuid matches the
        // eleventh parameter. If the new values clash with another row's unique key, that other
        // row is replaced rather than the update failing.
        return "UPDATE OR REPLACE `provisioner` SET `mesh_uuid` = ?,`provisioner_uuid` = ?,`name` = ?,`allocated_unicast_ranges` = ?,`allocated_group_ranges` = ?,`allocated_scene_ranges` = ?,`provisioner_address` = ?,`global_ttl` = ?,`next_available_address` = ?,`last_selected` = ? WHERE `provisioner_uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Provisioner value) {
        if (value.getMeshUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMeshUuid());
        }
        if (value.getProvisionerUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProvisionerUuid());
        }
        if (value.getProvisionerName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProvisionerName());
        }
        final String _tmp;
        _tmp = MeshTypeConverters.allocatedUnicastRangeToJson(value.getAllocatedUnicastRanges());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = MeshTypeConverters.allocatedGroupRangeToJson(value.getAllocatedGroupRanges());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = MeshTypeConverters.allocatedSceneRangeToJson(value.getAllocatedSceneRanges());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        if (value.getProvisionerAddress() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getProvisionerAddress());
        }
        stmt.bindLong(8, value.getGlobalTtl());
        stmt.bindLong(9, value.nextAvailableAddress);
        final int _tmp_3;
        _tmp_3 = value.isLastSelected() ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        // The WHERE key comes from the same getter as parameter 2, so an update rewrites
        // provisioner_uuid to its current value. With a null uuid, the `=` test against NULL
        // matches no row and nothing changes.
        if (value.getProvisionerUuid() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getProvisionerUuid());
        }
      }
    };
    // Shared statement for deleteAll. acquire and release let calls reuse one compiled statement
    // instead of compiling the SQL each time.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM provisioner";
        return _query;
      }
    };
  }

  /**
   * The not-suspending check runs before the transaction opens. setTransactionSuccessful before
   * endTransaction commits; if the insert throws, endTransaction in finally runs without it, so
   * the transaction rolls back.
   */
  @Override
  public void insert(final Provisioner provisioner) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfProvisioner.insert(provisioner);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All rows are inserted in one transaction: if any row fails, none of the list is kept.
   */
  @Override
  public void insert(final List<Provisioner> provisioners) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfProvisioner.insert(provisioners);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes by provisioner_uuid only. The count of removed rows from handle is dropped, so a
   * missing row is not reported.
   */
  @Override
  public void delete(final Provisioner provisioner) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfProvisioner.handle(provisioner);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates the single row matching this provisioner's uuid. Like delete, it returns nothing, so a
   * call that matches no row goes unnoticed.
   */
  @Override
  public void update(final Provisioner provisioner) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfProvisioner.handle(provisioner);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies every update in one transaction, so either all of the list is written or, on failure,
   * none is.
   */
  @Override
  public void update(final List<Provisioner> provisioners) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfProvisioner.handleMultiple(provisioners);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the rows of every mesh, not just one, because the statement has no WHERE clause.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts. It is released in finally, after
    // endTransaction, so it goes back to the shared holder even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns every provisioner whose mesh_uuid equals the argument, in no defined order. Because
   * the test is `=`, a null meshUuid matches no row and the result is an empty list.
   * getProvisioner uses IS instead, which does match NULL.
   */
  @Override
  public List<Provisioner> getProvisioners(final String meshUuid) {
    final String _sql = "SELECT * from provisioner WHERE mesh_uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (meshUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, meshUuid);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor holds the query result. It must be closed, together with releasing the pooled
    // query, in the finally block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // here, before any row is read.
      final int _cursorIndexOfMeshUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "mesh_uuid");
      final int _cursorIndexOfProvisionerUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "provisioner_uuid");
      final int _cursorIndexOfProvisionerName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAllocatedUnicastRanges = CursorUtil.getColumnIndexOrThrow(_cursor, "allocated_unicast_ranges");
      final int _cursorIndexOfAllocatedGroupRanges = CursorUtil.getColumnIndexOrThrow(_cursor, "allocated_group_ranges");
      final int _cursorIndexOfAllocatedSceneRanges = CursorUtil.getColumnIndexOrThrow(_cursor, "allocated_scene_ranges");
      final int _cursorIndexOfProvisionerAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "provisioner_address");
      final int _cursorIndexOfGlobalTtl = CursorUtil.getColumnIndexOrThrow(_cursor, "global_ttl");
      final int _cursorIndexOfNextAvailableAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "next_available_address");
      final int _cursorIndexOfIsLastSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "last_selected");
      // The list is sized to the row count up front, so adding rows does not grow it.
      final List<Provisioner> _result = new ArrayList<Provisioner>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Provisioner _item;
        final String _tmpMeshUuid;
        // Each text column is checked with isNull first, so a NULL column becomes a null Java
        // value.
        if (_cursor.isNull(_cursorIndexOfMeshUuid)) {
          _tmpMeshUuid = null;
        } else {
          _tmpMeshUuid = _cursor.getString(_cursorIndexOfMeshUuid);
        }
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfProvisionerUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfProvisionerUuid);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAllocatedUnicastRanges)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAllocatedUnicastRanges);
        }
        final List<AllocatedUnicastRange> _tmpAllocatedUnicastRanges;
        // The stored JSON is turned back into typed range lists. A NULL column passes null into
        // the converter.
        _tmpAllocatedUnicastRanges = MeshTypeConverters.fromJsonToAllocatedUnicastRanges(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAllocatedGroupRanges)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAllocatedGroupRanges);
        }
        final List<AllocatedGroupRange> _tmpAllocatedGroupRanges;
        _tmpAllocatedGroupRanges = MeshTypeConverters.fromJsonToAllocatedGroupRanges(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfAllocatedSceneRanges)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfAllocatedSceneRanges);
        }
        final List<AllocatedSceneRange> _tmpAllocatedSceneRanges;
        _tmpAllocatedSceneRanges = MeshTypeConverters.fromJsonToAllocatedSceneRanges(_tmp_2);
        // The constructor takes the uuid, the three range lists and the mesh uuid. Name, address,
        // TTL, next address and the selection flag are set afterwards, so the steps must stay in
        // this order.
        _item = new Provisioner(_tmpUuid,_tmpAllocatedUnicastRanges,_tmpAllocatedGroupRanges,_tmpAllocatedSceneRanges,_tmpMeshUuid);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfProvisionerName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfProvisionerName);
        }
        _item.setProvisionerName(_tmpName);
        final Integer _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfProvisionerAddress)) {
          _tmpAddress = null;
        } else {
          // Address is read as int only when the column is not NULL, so a stored NULL stays a null
          // Integer instead of becoming 0.
          _tmpAddress = _cursor.getInt(_cursorIndexOfProvisionerAddress);
        }
        _item.setProvisionerAddress(_tmpAddress);
        final int _tmpGlobalTtl;
        // Global TTL and next available address are read with getInt without a null check. A NULL
        // in either column would come back as 0 from the cursor.
        _tmpGlobalTtl = _cursor.getInt(_cursorIndexOfGlobalTtl);
        _item.setGlobalTtl(_tmpGlobalTtl);
        _item.nextAvailableAddress = _cursor.getInt(_cursorIndexOfNextAvailableAddress);
        final boolean _tmpIsLastSelected;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsLastSelected);
        _tmpIsLastSelected = _tmp_3 != 0;
        _item.setLastSelected(_tmpIsLastSelected);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even if building a
      // Provisioner throws midway.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses IS for both tests, so a null meshUuid matches rows whose mesh_uuid is NULL. lastSelected
   * is bound as 1 or 0; for example, true matches rows storing 1. Only the first matching row is
   * built. With no ORDER BY, which row that is is not defined when several match, and the method
   * returns null when none match.
   */
  @Override
  public Provisioner getProvisioner(final String meshUuid, final boolean lastSelected) {
    final String _sql = "SELECT * from provisioner WHERE mesh_uuid IS ? AND last_selected IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (meshUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, meshUuid);
    }
    _argIndex = 2;
    final int _tmp;
    _tmp = lastSelected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMeshUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "mesh_uuid");
      final int _cursorIndexOfProvisionerUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "provisioner_uuid");
      final int _cursorIndexOfProvisionerName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAllocatedUnicastRanges = CursorUtil.getColumnIndexOrThrow(_cursor, "allocated_unicast_ranges");
      final int _cursorIndexOfAllocatedGroupRanges = CursorUtil.getColumnIndexOrThrow(_cursor, "allocated_group_ranges");
      final int _cursorIndexOfAllocatedSceneRanges = CursorUtil.getColumnIndexOrThrow(_cursor, "allocated_scene_ranges");
      final int _cursorIndexOfProvisionerAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "provisioner_address");
      final int _cursorIndexOfGlobalTtl = CursorUtil.getColumnIndexOrThrow(_cursor, "global_ttl");
      final int _cursorIndexOfNextAvailableAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "next_available_address");
      final int _cursorIndexOfIsLastSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "last_selected");
      final Provisioner _result;
      // moveToFirst is false on an empty result, which leads to the null return.
      if(_cursor.moveToFirst()) {
        final String _tmpMeshUuid;
        if (_cursor.isNull(_cursorIndexOfMeshUuid)) {
          _tmpMeshUuid = null;
        } else {
          _tmpMeshUuid = _cursor.getString(_cursorIndexOfMeshUuid);
        }
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfProvisionerUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfProvisionerUuid);
        }
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAllocatedUnicastRanges)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAllocatedUnicastRanges);
        }
        final List<AllocatedUnicastRange> _tmpAllocatedUnicastRanges;
        _tmpAllocatedUnicastRanges = MeshTypeConverters.fromJsonToAllocatedUnicastRanges(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfAllocatedGroupRanges)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfAllocatedGroupRanges);
        }
        final List<AllocatedGroupRange> _tmpAllocatedGroupRanges;
        _tmpAllocatedGroupRanges = MeshTypeConverters.fromJsonToAllocatedGroupRanges(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfAllocatedSceneRanges)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfAllocatedSceneRanges);
        }
        final List<AllocatedSceneRange> _tmpAllocatedSceneRanges;
        _tmpAllocatedSceneRanges = MeshTypeConverters.fromJsonToAllocatedSceneRanges(_tmp_3);
        // Built in the same order as in getProvisioners: constructor fields first, then setters
        // for the remaining columns.
        _result = new Provisioner(_tmpUuid,_tmpAllocatedUnicastRanges,_tmpAllocatedGroupRanges,_tmpAllocatedSceneRanges,_tmpMeshUuid);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfProvisionerName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfProvisionerName);
        }
        _result.setProvisionerName(_tmpName);
        final Integer _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfProvisionerAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getInt(_cursorIndexOfProvisionerAddress);
        }
        _result.setProvisionerAddress(_tmpAddress);
        final int _tmpGlobalTtl;
        _tmpGlobalTtl = _cursor.getInt(_cursorIndexOfGlobalTtl);
        _result.setGlobalTtl(_tmpGlobalTtl);
        // The field is assigned directly, matching how bind reads it.
        _result.nextAvailableAddress = _cursor.getInt(_cursorIndexOfNextAvailableAddress);
        final boolean _tmpIsLastSelected;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsLastSelected);
        _tmpIsLastSelected = _tmp_4 != 0;
        _result.setLastSelected(_tmpIsLastSelected);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports no converter classes that need instances. The JSON conversions in this class are
   * static calls on MeshTypeConverters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
