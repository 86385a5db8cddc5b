/*
 * Implements the SignDao contract over Room's SQLite API for two tables, `documents` (one row per
 * signable document) and `settings` (integer-keyed string values). Write methods are suspend
 * functions: each runs its statement on Room's transaction path inside an explicit transaction,
 * which is committed only when the statement succeeds. Reads come in three forms. Suspend one-shot
 * queries cancel through a CancellationSignal, blocking list queries run on the caller's thread,
 * and Flow queries re-run whenever Room reports the `documents` table changed. Reusable statements
 * are built once in the constructor and borrowed per call, so each borrow must be paired with a
 * release in a finally block.
 */
package ru.quamero.mig24.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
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
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class SignDao_Impl implements SignDao {
  /**
   * Every adapter and shared statement below is bound to this one database, so their writes all go
   * through its transactions and invalidation tracking.
   */
  private final RoomDatabase __db;

  /**
   * Turns a DocEntity into one INSERT, binding its eleven columns by position; addDocument is its
   * only caller.
   */
  private final EntityInsertionAdapter<DocEntity> __insertionAdapterOfDocEntity;

  /**
   * Inserts a single SettingsEntity as an (id, value) pair; used only by addSetting.
   */
  private final EntityInsertionAdapter<SettingsEntity> __insertionAdapterOfSettingsEntity;

  /**
   * Rewrites every column of an existing document row, matched by id; used only by updateDocument.
   */
  private final EntityDeletionOrUpdateAdapter<DocEntity> __updateAdapterOfDocEntity;

  /**
   * Each SharedSQLiteStatement below holds one fixed SQL text and compiles it lazily. It hands
   * back a cached statement when that statement is free, and must get it back through release()
   * after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDocThumbprint;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDocSignature;

  private final SharedSQLiteStatement __preparedStmtOfRevokeDocThumbprint;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDocument;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDocuments;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSetting;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllSettings;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSetting;

  /**
   * Builds every adapter and shared statement up front. Nothing is compiled here, because each SQL
   * string is only turned into a statement on first acquire or insert.
   */
  public SignDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDocEntity = new EntityInsertionAdapter<DocEntity>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint conflict, such as a duplicate key, fail just this statement
        // with an exception. The caller's transaction is then left unmarked and rolled back rather
        // than overwriting the row.
        return "INSERT OR ABORT INTO `documents` (`id`,`hash`,`thumbprint`,`signature`,`doc_type`,`name`,`description`,`url`,`arrival_date`,`prepare_date`,`sign_date`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DocEntity value) {
        // id is bound with no null check, so the row key must always be present; every nullable
        // column after it is bound as SQL NULL when its getter returns null.
        stmt.bindString(1, value.getId());
        if (value.getDocHash() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, value.getDocHash());
        }
        if (value.getDocThumbprint() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDocThumbprint());
        }
        if (value.getDocSignature() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.getDocSignature());
        }
        if (value.getDocType() == null) {
          stmt.bindNull(5);
        } else {
          // docType is a nullable Integer; after the null check it is unboxed and widened to long
          // for SQLite's INTEGER binding.
          stmt.bindLong(5, value.getDocType());
        }
        if (value.getDocName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDocName());
        }
        if (value.getDocDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDocDescription());
        }
        if (value.getDocUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDocUrl());
        }
        if (value.getArrivalDate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getArrivalDate());
        }
        if (value.getPrepareDate() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPrepareDate());
        }
        if (value.getSignDate() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSignDate());
        }
      }
    };
    this.__insertionAdapterOfSettingsEntity = new EntityInsertionAdapter<SettingsEntity>(__db) {
      @Override
      protected String createQuery() {
        // Same abort-on-conflict rule as documents: adding a setting whose id already exists
        // throws instead of replacing it, so use updateSetting to change a value.
        return "INSERT OR ABORT INTO `settings` (`id`,`value`) VALUES (?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, SettingsEntity value) {
        // The int id widens to long; value is bound with bindString and no null check, so a
        // SettingsEntity passed here must carry a non-null value.
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getValue());
      }
    };
    this.__updateAdapterOfDocEntity = new EntityDeletionOrUpdateAdapter<DocEntity>(__db) {
      @Override
      protected String createQuery() {
        // SET also writes `id`, with the same value the WHERE clause matches, so the key never
        // changes. An entity whose id matches no row updates zero rows and raises no error.
        return "UPDATE OR ABORT `documents` SET `id` = ?,`hash` = ?,`thumbprint` = ?,`signature` = ?,`doc_type` = ?,`name` = ?,`description` = ?,`url` = ?,`arrival_date` = ?,`prepare_date` = ?,`sign_date` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DocEntity value) {
        stmt.bindString(1, value.getId());
        if (value.getDocHash() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, value.getDocHash());
        }
        if (value.getDocThumbprint() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDocThumbprint());
        }
        if (value.getDocSignature() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.getDocSignature());
        }
        if (value.getDocType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getDocType());
        }
        if (value.getDocName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDocName());
        }
        if (value.getDocDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDocDescription());
        }
        if (value.getDocUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDocUrl());
        }
        if (value.getArrivalDate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getArrivalDate());
        }
        if (value.getPrepareDate() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPrepareDate());
        }
        if (value.getSignDate() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSignDate());
        }
        // Parameter 12 is the WHERE id; it must stay in step with parameter 1 or the SET would
        // move the row to another key.
        stmt.bindString(12, value.getId());
      }
    };
    // Replaces only the thumbprint of one document, leaving hash, signature and dates untouched.
    this.__preparedStmtOfUpdateDocThumbprint = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update documents set thumbprint = ? WHERE id = ?";
        return _query;
      }
    };
    // Sets signature and sign_date together in one statement. A non-null signature is what moves a
    // document out of the `signature IS NULL` queries further down.
    this.__preparedStmtOfUpdateDocSignature = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update documents set signature = ?,sign_date = ? WHERE id = ?";
        return _query;
      }
    };
    // Clears the thumbprint with a literal NULL. This is the only path to a null thumbprint, since
    // updateDocThumbprint binds a non-null string.
    this.__preparedStmtOfRevokeDocThumbprint = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update documents set thumbprint = null WHERE id = ?";
        return _query;
      }
    };
    // Removes one document by id; an unknown id deletes nothing and is not an error.
    this.__preparedStmtOfDeleteDocument = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM documents WHERE id = ?";
        return _query;
      }
    };
    // Empties the documents table in one statement; Flow readers re-query afterwards and see an
    // empty list and a count of 0.
    this.__preparedStmtOfDeleteAllDocuments = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM documents";
        return _query;
      }
    };
    // Changes the value of an existing setting only; a missing id updates zero rows and does not
    // insert one.
    this.__preparedStmtOfUpdateSetting = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update settings set value = ? where id = ?";
        return _query;
      }
    };
    // Removes every settings row; getSetting then returns null for any id until settings are added
    // again.
    this.__preparedStmtOfDeleteAllSettings = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM settings";
        return _query;
      }
    };
    // Deletes one setting by id; deleting an absent id is a silent no-op.
    this.__preparedStmtOfDeleteSetting = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from settings where id = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts one document as a suspend call. The coroutine resumes with Unit after commit, or with
   * the exception if the insert aborted on a conflict.
   */
  @Override
  public Object addDocument(final DocEntity doc, Continuation<? super Unit> $completion) {
    // The true flag runs the Callable on Room's transaction executor, so this write is serialized
    // with the other write methods here.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // An explicit transaction makes the insert all-or-nothing and lets Room notify document
        // observers once the commit happens.
        __db.beginTransaction();
        try {
          __insertionAdapterOfDocEntity.insert(doc);
          // Marked successful only after insert() returned; an exception skips this line, so
          // endTransaction rolls the insert back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // In finally so the transaction is always closed, committing or rolling back depending
          // on whether the line above ran.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Same pattern as addDocument, for the settings table; a repeated id throws from insert() and
   * nothing is committed.
   */
  @Override
  public Object addSetting(final SettingsEntity setting, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSettingsEntity.insert(setting);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Full-row update of one document; the matching id inside doc chooses the row.
   */
  @Override
  public Object updateDocument(final DocEntity doc, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle() binds all twelve parameters through the update adapter and runs the UPDATE,
          // discarding the affected-row count.
          __updateAdapterOfDocEntity.handle(doc);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Sets the thumbprint of the document with docId. Both arguments go through bindString, so
   * neither may be null; use revokeDocThumbprint to clear it.
   */
  @Override
  public Object updateDocThumbprint(final String docId, final String docThumbprint,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Borrows the cached compiled statement. A second caller arriving while it is in use
        // receives a fresh statement instead of sharing this one.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDocThumbprint.acquire();
        int _argIndex = 1;
        // Positions follow the placeholders in the SQL: 1 is the new thumbprint, 2 is the id in
        // the WHERE clause.
        _stmt.bindString(_argIndex, docThumbprint);
        _argIndex = 2;
        _stmt.bindString(_argIndex, docId);
        // Binding happens before the transaction opens, while the outer try guarantees the
        // statement is handed back even if beginTransaction or the update throws.
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returns the statement to its SharedSQLiteStatement; skipping this would make every
          // later call compile a new statement.
          __preparedStmtOfUpdateDocThumbprint.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Stores a signature and its sign date for one document in one atomic update. Once committed,
   * the document no longer appears in getNotSignedDocuments or its Flow, and
   * getNotSignedDocumentCount re-emits a smaller number.
   */
  @Override
  public Object updateDocSignature(final String docId, final byte[] docSignature,
      final String signDate, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDocSignature.acquire();
        int _argIndex = 1;
        // Placeholder order is signature (blob), sign_date (string), then id; reordering these
        // bindings would write the date into the wrong column.
        _stmt.bindBlob(_argIndex, docSignature);
        _argIndex = 2;
        _stmt.bindString(_argIndex, signDate);
        _argIndex = 3;
        _stmt.bindString(_argIndex, docId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateDocSignature.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Sets the thumbprint of docId to NULL. Only the id is bound, because the NULL is part of the
   * SQL text.
   */
  @Override
  public Object revokeDocThumbprint(final String docId, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRevokeDocThumbprint.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, docId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfRevokeDocThumbprint.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Deletes one document row. Subscribers to getDocumentFlow for that id then receive null on
   * their next emission.
   */
  @Override
  public Object deleteDocument(final String docId, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDocument.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, docId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteDocument.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * No parameters to bind, so the statement is executed straight after it is acquired.
   */
  @Override
  public Object deleteAllDocuments(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDocuments.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllDocuments.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * value is bound as the first placeholder and id as the second, matching `set value = ? where id
   * = ?`. value must be non-null for bindString.
   */
  @Override
  public Object updateSetting(final int id, final String value, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSetting.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, value);
        _argIndex = 2;
        // The int id is widened to long for SQLite's INTEGER parameter; every int fits, so there
        // is no overflow.
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateSetting.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Clears the whole settings table in one committed transaction.
   */
  @Override
  public Object deleteAllSettings(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllSettings.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllSettings.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Removes a single setting by its integer id.
   */
  @Override
  public Object deleteSetting(final int id, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSetting.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteSetting.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Suspend lookup of one document by id, resuming with the DocEntity or with null when no row
   * matches.
   */
  @Override
  public Object getDocument(final String docId, Continuation<? super DocEntity> $completion) {
    final String _sql = "SELECT * FROM documents WHERE id = ?";
    // Takes a query object from Room's shared pool sized for one argument; it is returned in the
    // finally block after the cursor is read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, docId);
    // Lets coroutine cancellation abort the SQLite query while it is still running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction: the read runs on Room's query executor and may run alongside
    // others.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DocEntity>() {
      @Override
      public DocEntity call() throws Exception {
        // The cursor is returned without copying, so it must be closed in finally once the row is
        // read.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name, so the `SELECT *` column order does not
          // matter; a missing column throws IllegalArgumentException instead of reading the wrong
          // field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDocHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
          final int _cursorIndexOfDocThumbprint = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbprint");
          final int _cursorIndexOfDocSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
          final int _cursorIndexOfDocType = CursorUtil.getColumnIndexOrThrow(_cursor, "doc_type");
          final int _cursorIndexOfDocName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDocDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDocUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfArrivalDate = CursorUtil.getColumnIndexOrThrow(_cursor, "arrival_date");
          final int _cursorIndexOfPrepareDate = CursorUtil.getColumnIndexOrThrow(_cursor, "prepare_date");
          final int _cursorIndexOfSignDate = CursorUtil.getColumnIndexOrThrow(_cursor, "sign_date");
          final DocEntity _result;
          // Only the first row is read. With a key match there is at most one; with no match
          // moveToFirst is false and the result is null.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            // Read without an isNull check, matching the insert path, which never binds null for
            // id.
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final byte[] _tmpDocHash;
            if (_cursor.isNull(_cursorIndexOfDocHash)) {
              _tmpDocHash = null;
            } else {
              _tmpDocHash = _cursor.getBlob(_cursorIndexOfDocHash);
            }
            final String _tmpDocThumbprint;
            if (_cursor.isNull(_cursorIndexOfDocThumbprint)) {
              _tmpDocThumbprint = null;
            } else {
              _tmpDocThumbprint = _cursor.getString(_cursorIndexOfDocThumbprint);
            }
            final byte[] _tmpDocSignature;
            if (_cursor.isNull(_cursorIndexOfDocSignature)) {
              _tmpDocSignature = null;
            } else {
              _tmpDocSignature = _cursor.getBlob(_cursorIndexOfDocSignature);
            }
            final Integer _tmpDocType;
            if (_cursor.isNull(_cursorIndexOfDocType)) {
              _tmpDocType = null;
            } else {
              // getInt returns an int that is boxed into the nullable Integer; SQL NULL has been
              // checked just above so it is not turned into 0.
              _tmpDocType = _cursor.getInt(_cursorIndexOfDocType);
            }
            final String _tmpDocName;
            if (_cursor.isNull(_cursorIndexOfDocName)) {
              _tmpDocName = null;
            } else {
              _tmpDocName = _cursor.getString(_cursorIndexOfDocName);
            }
            final String _tmpDocDescription;
            if (_cursor.isNull(_cursorIndexOfDocDescription)) {
              _tmpDocDescription = null;
            } else {
              _tmpDocDescription = _cursor.getString(_cursorIndexOfDocDescription);
            }
            final String _tmpDocUrl;
            if (_cursor.isNull(_cursorIndexOfDocUrl)) {
              _tmpDocUrl = null;
            } else {
              _tmpDocUrl = _cursor.getString(_cursorIndexOfDocUrl);
            }
            final String _tmpArrivalDate;
            if (_cursor.isNull(_cursorIndexOfArrivalDate)) {
              _tmpArrivalDate = null;
            } else {
              _tmpArrivalDate = _cursor.getString(_cursorIndexOfArrivalDate);
            }
            final String _tmpPrepareDate;
            if (_cursor.isNull(_cursorIndexOfPrepareDate)) {
              _tmpPrepareDate = null;
            } else {
              _tmpPrepareDate = _cursor.getString(_cursorIndexOfPrepareDate);
            }
            final String _tmpSignDate;
            if (_cursor.isNull(_cursorIndexOfSignDate)) {
              _tmpSignDate = null;
            } else {
              _tmpSignDate = _cursor.getString(_cursorIndexOfSignDate);
            }
            // Argument order must match the DocEntity constructor: id, hash, thumbprint,
            // signature, type, name, description, url, arrival, prepare and sign dates.
            _result = new DocEntity(_tmpId,_tmpDocHash,_tmpDocThumbprint,_tmpDocSignature,_tmpDocType,_tmpDocName,_tmpDocDescription,_tmpDocUrl,_tmpArrivalDate,_tmpPrepareDate,_tmpSignDate);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Release comes after close so the pooled query is only reused once nothing reads from
          // this cursor.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns a Flow that emits the current row for docId, or null when it is missing, and emits
   * again each time the documents table changes.
   */
  @Override
  public Flow<DocEntity> getDocumentFlow(final String docId) {
    final String _sql = "SELECT * FROM documents WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, docId);
    // The table list names `documents`, so any committed insert, update or delete there re-runs
    // call(), even for rows with other ids.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"documents"}, new Callable<DocEntity>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public DocEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDocHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
          final int _cursorIndexOfDocThumbprint = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbprint");
          final int _cursorIndexOfDocSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
          final int _cursorIndexOfDocType = CursorUtil.getColumnIndexOrThrow(_cursor, "doc_type");
          final int _cursorIndexOfDocName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDocDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDocUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfArrivalDate = CursorUtil.getColumnIndexOrThrow(_cursor, "arrival_date");
          final int _cursorIndexOfPrepareDate = CursorUtil.getColumnIndexOrThrow(_cursor, "prepare_date");
          final int _cursorIndexOfSignDate = CursorUtil.getColumnIndexOrThrow(_cursor, "sign_date");
          final DocEntity _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final byte[] _tmpDocHash;
            if (_cursor.isNull(_cursorIndexOfDocHash)) {
              _tmpDocHash = null;
            } else {
              _tmpDocHash = _cursor.getBlob(_cursorIndexOfDocHash);
            }
            final String _tmpDocThumbprint;
            if (_cursor.isNull(_cursorIndexOfDocThumbprint)) {
              _tmpDocThumbprint = null;
            } else {
              _tmpDocThumbprint = _cursor.getString(_cursorIndexOfDocThumbprint);
            }
            final byte[] _tmpDocSignature;
            if (_cursor.isNull(_cursorIndexOfDocSignature)) {
              _tmpDocSignature = null;
            } else {
              _tmpDocSignature = _cursor.getBlob(_cursorIndexOfDocSignature);
            }
            final Integer _tmpDocType;
            if (_cursor.isNull(_cursorIndexOfDocType)) {
              _tmpDocType = null;
            } else {
              _tmpDocType = _cursor.getInt(_cursorIndexOfDocType);
            }
            final String _tmpDocName;
            if (_cursor.isNull(_cursorIndexOfDocName)) {
              _tmpDocName = null;
            } else {
              _tmpDocName = _cursor.getString(_cursorIndexOfDocName);
            }
            final String _tmpDocDescription;
            if (_cursor.isNull(_cursorIndexOfDocDescription)) {
              _tmpDocDescription = null;
            } else {
              _tmpDocDescription = _cursor.getString(_cursorIndexOfDocDescription);
            }
            final String _tmpDocUrl;
            if (_cursor.isNull(_cursorIndexOfDocUrl)) {
              _tmpDocUrl = null;
            } else {
              _tmpDocUrl = _cursor.getString(_cursorIndexOfDocUrl);
            }
            final String _tmpArrivalDate;
            if (_cursor.isNull(_cursorIndexOfArrivalDate)) {
              _tmpArrivalDate = null;
            } else {
              _tmpArrivalDate = _cursor.getString(_cursorIndexOfArrivalDate);
            }
            final String _tmpPrepareDate;
            if (_cursor.isNull(_cursorIndexOfPrepareDate)) {
              _tmpPrepareDate = null;
            } else {
              _tmpPrepareDate = _cursor.getString(_cursorIndexOfPrepareDate);
            }
            final String _tmpSignDate;
            if (_cursor.isNull(_cursorIndexOfSignDate)) {
              _tmpSignDate = null;
            } else {
              _tmpSignDate = _cursor.getString(_cursorIndexOfSignDate);
            }
            _result = new DocEntity(_tmpId,_tmpDocHash,_tmpDocThumbprint,_tmpDocSignature,_tmpDocType,_tmpDocName,_tmpDocDescription,_tmpDocUrl,_tmpArrivalDate,_tmpPrepareDate,_tmpSignDate);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the query object stays bound and reused by the next
          // emission.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Blocking read of every document on the calling thread, returned in cursor order; an empty
   * table gives an empty list, never null.
   */
  @Override
  public List<DocEntity> getDocuments() {
    final String _sql = "SELECT * FROM documents";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Fails fast when called from inside a Room suspending transaction, where a blocking query on
    // this thread could deadlock.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDocHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfDocThumbprint = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbprint");
      final int _cursorIndexOfDocSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfDocType = CursorUtil.getColumnIndexOrThrow(_cursor, "doc_type");
      final int _cursorIndexOfDocName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDocDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDocUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfArrivalDate = CursorUtil.getColumnIndexOrThrow(_cursor, "arrival_date");
      final int _cursorIndexOfPrepareDate = CursorUtil.getColumnIndexOrThrow(_cursor, "prepare_date");
      final int _cursorIndexOfSignDate = CursorUtil.getColumnIndexOrThrow(_cursor, "sign_date");
      // Presized to the cursor's row count, so adding rows in the loop below does not grow the
      // backing array.
      final List<DocEntity> _result = new ArrayList<DocEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so every row including the first is visited once
      // and a zero-row cursor skips the loop.
      while(_cursor.moveToNext()) {
        final DocEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final byte[] _tmpDocHash;
        if (_cursor.isNull(_cursorIndexOfDocHash)) {
          _tmpDocHash = null;
        } else {
          _tmpDocHash = _cursor.getBlob(_cursorIndexOfDocHash);
        }
        final String _tmpDocThumbprint;
        if (_cursor.isNull(_cursorIndexOfDocThumbprint)) {
          _tmpDocThumbprint = null;
        } else {
          _tmpDocThumbprint = _cursor.getString(_cursorIndexOfDocThumbprint);
        }
        final byte[] _tmpDocSignature;
        if (_cursor.isNull(_cursorIndexOfDocSignature)) {
          _tmpDocSignature = null;
        } else {
          _tmpDocSignature = _cursor.getBlob(_cursorIndexOfDocSignature);
        }
        final Integer _tmpDocType;
        if (_cursor.isNull(_cursorIndexOfDocType)) {
          _tmpDocType = null;
        } else {
          _tmpDocType = _cursor.getInt(_cursorIndexOfDocType);
        }
        final String _tmpDocName;
        if (_cursor.isNull(_cursorIndexOfDocName)) {
          _tmpDocName = null;
        } else {
          _tmpDocName = _cursor.getString(_cursorIndexOfDocName);
        }
        final String _tmpDocDescription;
        if (_cursor.isNull(_cursorIndexOfDocDescription)) {
          _tmpDocDescription = null;
        } else {
          _tmpDocDescription = _cursor.getString(_cursorIndexOfDocDescription);
        }
        final String _tmpDocUrl;
        if (_cursor.isNull(_cursorIndexOfDocUrl)) {
          _tmpDocUrl = null;
        } else {
          _tmpDocUrl = _cursor.getString(_cursorIndexOfDocUrl);
        }
        final String _tmpArrivalDate;
        if (_cursor.isNull(_cursorIndexOfArrivalDate)) {
          _tmpArrivalDate = null;
        } else {
          _tmpArrivalDate = _cursor.getString(_cursorIndexOfArrivalDate);
        }
        final String _tmpPrepareDate;
        if (_cursor.isNull(_cursorIndexOfPrepareDate)) {
          _tmpPrepareDate = null;
        } else {
          _tmpPrepareDate = _cursor.getString(_cursorIndexOfPrepareDate);
        }
        final String _tmpSignDate;
        if (_cursor.isNull(_cursorIndexOfSignDate)) {
          _tmpSignDate = null;
        } else {
          _tmpSignDate = _cursor.getString(_cursorIndexOfSignDate);
        }
        _item = new DocEntity(_tmpId,_tmpDocHash,_tmpDocThumbprint,_tmpDocSignature,_tmpDocType,_tmpDocName,_tmpDocDescription,_tmpDocUrl,_tmpArrivalDate,_tmpPrepareDate,_tmpSignDate);
        _result.add(_item);
      }
      // The list has one DocEntity per row, each built with the same null handling as the
      // single-row lookup.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Flow version of getDocuments: emits the full list now and again after each change to the
   * documents table.
   */
  @Override
  public Flow<List<DocEntity>> getDocumentsAsync() {
    final String _sql = "SELECT * FROM documents";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"documents"}, new Callable<List<DocEntity>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<DocEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDocHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
          final int _cursorIndexOfDocThumbprint = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbprint");
          final int _cursorIndexOfDocSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
          final int _cursorIndexOfDocType = CursorUtil.getColumnIndexOrThrow(_cursor, "doc_type");
          final int _cursorIndexOfDocName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDocDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDocUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfArrivalDate = CursorUtil.getColumnIndexOrThrow(_cursor, "arrival_date");
          final int _cursorIndexOfPrepareDate = CursorUtil.getColumnIndexOrThrow(_cursor, "prepare_date");
          final int _cursorIndexOfSignDate = CursorUtil.getColumnIndexOrThrow(_cursor, "sign_date");
          final List<DocEntity> _result = new ArrayList<DocEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DocEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final byte[] _tmpDocHash;
            if (_cursor.isNull(_cursorIndexOfDocHash)) {
              _tmpDocHash = null;
            } else {
              _tmpDocHash = _cursor.getBlob(_cursorIndexOfDocHash);
            }
            final String _tmpDocThumbprint;
            if (_cursor.isNull(_cursorIndexOfDocThumbprint)) {
              _tmpDocThumbprint = null;
            } else {
              _tmpDocThumbprint = _cursor.getString(_cursorIndexOfDocThumbprint);
            }
            final byte[] _tmpDocSignature;
            if (_cursor.isNull(_cursorIndexOfDocSignature)) {
              _tmpDocSignature = null;
            } else {
              _tmpDocSignature = _cursor.getBlob(_cursorIndexOfDocSignature);
            }
            final Integer _tmpDocType;
            if (_cursor.isNull(_cursorIndexOfDocType)) {
              _tmpDocType = null;
            } else {
              _tmpDocType = _cursor.getInt(_cursorIndexOfDocType);
            }
            final String _tmpDocName;
            if (_cursor.isNull(_cursorIndexOfDocName)) {
              _tmpDocName = null;
            } else {
              _tmpDocName = _cursor.getString(_cursorIndexOfDocName);
            }
            final String _tmpDocDescription;
            if (_cursor.isNull(_cursorIndexOfDocDescription)) {
              _tmpDocDescription = null;
            } else {
              _tmpDocDescription = _cursor.getString(_cursorIndexOfDocDescription);
            }
            final String _tmpDocUrl;
            if (_cursor.isNull(_cursorIndexOfDocUrl)) {
              _tmpDocUrl = null;
            } else {
              _tmpDocUrl = _cursor.getString(_cursorIndexOfDocUrl);
            }
            final String _tmpArrivalDate;
            if (_cursor.isNull(_cursorIndexOfArrivalDate)) {
              _tmpArrivalDate = null;
            } else {
              _tmpArrivalDate = _cursor.getString(_cursorIndexOfArrivalDate);
            }
            final String _tmpPrepareDate;
            if (_cursor.isNull(_cursorIndexOfPrepareDate)) {
              _tmpPrepareDate = null;
            } else {
              _tmpPrepareDate = _cursor.getString(_cursorIndexOfPrepareDate);
            }
            final String _tmpSignDate;
            if (_cursor.isNull(_cursorIndexOfSignDate)) {
              _tmpSignDate = null;
            } else {
              _tmpSignDate = _cursor.getString(_cursorIndexOfSignDate);
            }
            _item = new DocEntity(_tmpId,_tmpDocHash,_tmpDocThumbprint,_tmpDocSignature,_tmpDocType,_tmpDocName,_tmpDocDescription,_tmpDocUrl,_tmpArrivalDate,_tmpPrepareDate,_tmpSignDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Each emission builds a new list from a fresh cursor; earlier emitted lists are not
          // modified.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Blocking list of documents with no stored signature, the same rows counted by
   * getNotSignedDocumentCount.
   */
  @Override
  public List<DocEntity> getNotSignedDocuments() {
    // Only the signature column decides membership; a document with a sign_date but a null
    // signature still appears here.
    final String _sql = "SELECT * FROM documents WHERE signature IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDocHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfDocThumbprint = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbprint");
      final int _cursorIndexOfDocSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfDocType = CursorUtil.getColumnIndexOrThrow(_cursor, "doc_type");
      final int _cursorIndexOfDocName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDocDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDocUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfArrivalDate = CursorUtil.getColumnIndexOrThrow(_cursor, "arrival_date");
      final int _cursorIndexOfPrepareDate = CursorUtil.getColumnIndexOrThrow(_cursor, "prepare_date");
      final int _cursorIndexOfSignDate = CursorUtil.getColumnIndexOrThrow(_cursor, "sign_date");
      final List<DocEntity> _result = new ArrayList<DocEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DocEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final byte[] _tmpDocHash;
        if (_cursor.isNull(_cursorIndexOfDocHash)) {
          _tmpDocHash = null;
        } else {
          _tmpDocHash = _cursor.getBlob(_cursorIndexOfDocHash);
        }
        final String _tmpDocThumbprint;
        if (_cursor.isNull(_cursorIndexOfDocThumbprint)) {
          _tmpDocThumbprint = null;
        } else {
          _tmpDocThumbprint = _cursor.getString(_cursorIndexOfDocThumbprint);
        }
        final byte[] _tmpDocSignature;
        if (_cursor.isNull(_cursorIndexOfDocSignature)) {
          _tmpDocSignature = null;
        } else {
          _tmpDocSignature = _cursor.getBlob(_cursorIndexOfDocSignature);
        }
        final Integer _tmpDocType;
        if (_cursor.isNull(_cursorIndexOfDocType)) {
          _tmpDocType = null;
        } else {
          _tmpDocType = _cursor.getInt(_cursorIndexOfDocType);
        }
        final String _tmpDocName;
        if (_cursor.isNull(_cursorIndexOfDocName)) {
          _tmpDocName = null;
        } else {
          _tmpDocName = _cursor.getString(_cursorIndexOfDocName);
        }
        final String _tmpDocDescription;
        if (_cursor.isNull(_cursorIndexOfDocDescription)) {
          _tmpDocDescription = null;
        } else {
          _tmpDocDescription = _cursor.getString(_cursorIndexOfDocDescription);
        }
        final String _tmpDocUrl;
        if (_cursor.isNull(_cursorIndexOfDocUrl)) {
          _tmpDocUrl = null;
        } else {
          _tmpDocUrl = _cursor.getString(_cursorIndexOfDocUrl);
        }
        final String _tmpArrivalDate;
        if (_cursor.isNull(_cursorIndexOfArrivalDate)) {
          _tmpArrivalDate = null;
        } else {
          _tmpArrivalDate = _cursor.getString(_cursorIndexOfArrivalDate);
        }
        final String _tmpPrepareDate;
        if (_cursor.isNull(_cursorIndexOfPrepareDate)) {
          _tmpPrepareDate = null;
        } else {
          _tmpPrepareDate = _cursor.getString(_cursorIndexOfPrepareDate);
        }
        final String _tmpSignDate;
        if (_cursor.isNull(_cursorIndexOfSignDate)) {
          _tmpSignDate = null;
        } else {
          _tmpSignDate = _cursor.getString(_cursorIndexOfSignDate);
        }
        _item = new DocEntity(_tmpId,_tmpDocHash,_tmpDocThumbprint,_tmpDocSignature,_tmpDocType,_tmpDocName,_tmpDocDescription,_tmpDocUrl,_tmpArrivalDate,_tmpPrepareDate,_tmpSignDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Flow of unsigned documents. It re-runs on any documents change, so a signature added by
   * updateDocSignature removes that document from the next emission.
   */
  @Override
  public Flow<List<DocEntity>> getNotSignedDocumentsAsync() {
    final String _sql = "SELECT * FROM documents WHERE signature IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"documents"}, new Callable<List<DocEntity>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<DocEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDocHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
          final int _cursorIndexOfDocThumbprint = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbprint");
          final int _cursorIndexOfDocSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
          final int _cursorIndexOfDocType = CursorUtil.getColumnIndexOrThrow(_cursor, "doc_type");
          final int _cursorIndexOfDocName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDocDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDocUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfArrivalDate = CursorUtil.getColumnIndexOrThrow(_cursor, "arrival_date");
          final int _cursorIndexOfPrepareDate = CursorUtil.getColumnIndexOrThrow(_cursor, "prepare_date");
          final int _cursorIndexOfSignDate = CursorUtil.getColumnIndexOrThrow(_cursor, "sign_date");
          final List<DocEntity> _result = new ArrayList<DocEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DocEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final byte[] _tmpDocHash;
            if (_cursor.isNull(_cursorIndexOfDocHash)) {
              _tmpDocHash = null;
            } else {
              _tmpDocHash = _cursor.getBlob(_cursorIndexOfDocHash);
            }
            final String _tmpDocThumbprint;
            if (_cursor.isNull(_cursorIndexOfDocThumbprint)) {
              _tmpDocThumbprint = null;
            } else {
              _tmpDocThumbprint = _cursor.getString(_cursorIndexOfDocThumbprint);
            }
            final byte[] _tmpDocSignature;
            if (_cursor.isNull(_cursorIndexOfDocSignature)) {
              _tmpDocSignature = null;
            } else {
              _tmpDocSignature = _cursor.getBlob(_cursorIndexOfDocSignature);
            }
            final Integer _tmpDocType;
            if (_cursor.isNull(_cursorIndexOfDocType)) {
              _tmpDocType = null;
            } else {
              _tmpDocType = _cursor.getInt(_cursorIndexOfDocType);
            }
            final String _tmpDocName;
            if (_cursor.isNull(_cursorIndexOfDocName)) {
              _tmpDocName = null;
            } else {
              _tmpDocName = _cursor.getString(_cursorIndexOfDocName);
            }
            final String _tmpDocDescription;
            if (_cursor.isNull(_cursorIndexOfDocDescription)) {
              _tmpDocDescription = null;
            } else {
              _tmpDocDescription = _cursor.getString(_cursorIndexOfDocDescription);
            }
            final String _tmpDocUrl;
            if (_cursor.isNull(_cursorIndexOfDocUrl)) {
              _tmpDocUrl = null;
            } else {
              _tmpDocUrl = _cursor.getString(_cursorIndexOfDocUrl);
            }
            final String _tmpArrivalDate;
            if (_cursor.isNull(_cursorIndexOfArrivalDate)) {
              _tmpArrivalDate = null;
            } else {
              _tmpArrivalDate = _cursor.getString(_cursorIndexOfArrivalDate);
            }
            final String _tmpPrepareDate;
            if (_cursor.isNull(_cursorIndexOfPrepareDate)) {
              _tmpPrepareDate = null;
            } else {
              _tmpPrepareDate = _cursor.getString(_cursorIndexOfPrepareDate);
            }
            final String _tmpSignDate;
            if (_cursor.isNull(_cursorIndexOfSignDate)) {
              _tmpSignDate = null;
            } else {
              _tmpSignDate = _cursor.getString(_cursorIndexOfSignDate);
            }
            _item = new DocEntity(_tmpId,_tmpDocHash,_tmpDocThumbprint,_tmpDocSignature,_tmpDocType,_tmpDocName,_tmpDocDescription,_tmpDocUrl,_tmpArrivalDate,_tmpPrepareDate,_tmpSignDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Emits the total number of document rows and a new value after every change to the documents
   * table.
   */
  @Override
  public Flow<Integer> getDocumentCount() {
    final String _sql = "SELECT count(*) FROM documents";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"documents"}, new Callable<Integer>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final int _tmp;
            // count(*) yields exactly one column, read by position 0 instead of by name.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            // An aggregate query always returns one row, so this 0 is only a fallback for a cursor
            // with no rows.
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Same counting flow limited to rows whose signature is NULL; for example, three documents with
   * one signed emit 2.
   */
  @Override
  public Flow<Integer> getNotSignedDocumentCount() {
    final String _sql = "SELECT count(*) FROM documents WHERE signature IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"documents"}, new Callable<Integer>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Suspend read of every setting as (id, value) pairs, resuming with an empty list when the table
   * is empty.
   */
  @Override
  public Object getAllSettings(Continuation<? super List<SettingsEntity>> $completion) {
    final String _sql = "select * from settings";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SettingsEntity>>() {
      @Override
      public List<SettingsEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final List<SettingsEntity> _result = new ArrayList<SettingsEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SettingsEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpValue;
            // Read without an isNull check, consistent with inserts that always bind a string
            // value.
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _item = new SettingsEntity(_tmpId,_tmpValue);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Suspend read of one setting's value by id.
   */
  @Override
  public Object getSetting(final int id, Continuation<? super String> $completion) {
    final String _sql = "select value from settings where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if(_cursor.moveToFirst()) {
            // A row whose value column is SQL NULL resolves to null instead of throwing.
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            // An absent id also resolves to null, so callers cannot tell a missing setting from a
            // NULL value.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * The entities here use only column types SQLite binds directly, so no type converters are
   * required and the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
