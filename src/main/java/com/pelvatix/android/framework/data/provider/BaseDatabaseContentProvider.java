/*
 * Backs a ContentProvider with one SQLite database by mapping URI paths to tables. A subclass
 * calls initialized with its authority, base URI, open helper and entity list. Each entity gets
 * two matcher codes, one for the whole table and one for a numeric row id, and addCustomURI can
 * register extra paths. query, insert, update and delete decode the matched code into an entity
 * index and a pattern and run the SQL on that table. Codes beyond the entities go to overridable
 * onCustom hooks, which throw by default. Change notifications follow each entity's flag.
 */
package com.pelvatix.android.framework.data.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public abstract class BaseDatabaseContentProvider extends ContentProvider
{
  private static final String LOG_TAG = BaseDatabaseContentProvider.class.getSimpleName();

  private static final int PATTERN_ALL = 0;

  private static final int PATTERN_ID = 1;

  /**
   * Number of codes reserved per entity; a code equals pattern + PATTERN_COUNT * entityIndex.
   */
  private static final int PATTERN_COUNT = 2;

  private UriMatcher mMatcher;

  private String mAuthority;

  private Uri mBaseContentUri;

  private SQLiteOpenHelper mHelper;

  /**
   * Count of paths added through addCustomURI, which is also the next custom index.
   */
  private int mCustomIndex = 0;

  private ArrayList<EntityItem> mEntityItems;

  private int mEntityCount = 0;

  /**
   * First matcher code past the entity codes, where custom codes start; with three entities it is
   * 6.
   */
  private int mMatchingCount = 0;

  /**
   * Must run before any other call, because it builds the matcher that every operation and
   * addCustomURI use. A null list means no entities, so every match goes to the custom hooks.
   */
  protected void initialized(String authority, Uri baseContentUri, SQLiteOpenHelper helper,
      ArrayList<EntityItem> entityItems)
  {
    mAuthority = authority;
    mBaseContentUri = baseContentUri;
    mHelper = helper;
    mEntityItems = entityItems;

    if (mEntityItems == null)
    {
      mEntityItems = new ArrayList<EntityItem>();
    }
    onPrepareUriMatcher();
  }

  protected void onPrepareUriMatcher()
  {
    mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    mEntityCount = mEntityItems.size();
    mMatchingCount = mEntityCount * PATTERN_COUNT;

    if (mEntityCount > 0)
    {
      for (int i = 0; i < mEntityCount; i++)
      {
        EntityItem entityItem = mEntityItems.get(i);
        // Entity i owns code 2i for its path and 2i+1 for path/#, which matches only a numeric id;
        // the third entity gets 4 and 5.
        mMatcher.addURI(mAuthority, entityItem.getPath(), PATTERN_ALL + PATTERN_COUNT * i);
        mMatcher.addURI(mAuthority, entityItem.getPath() + "/#", PATTERN_ID + PATTERN_COUNT * i);
      }
    }
  }

  /**
   * Registers a path after the entity codes and returns its zero-based custom index, the same
   * value the onCustom hooks later receive; with three entities the first call uses code 6 and
   * returns 0.
   */
  protected int addCustomURI(String path)
  {
    mMatcher.addURI(mAuthority, path, mMatchingCount + mCustomIndex);
    mCustomIndex++;
    return mCustomIndex - 1;
  }

  /**
   * Runs all operations inside one database transaction. Each operation calls back into this
   * provider and receives the earlier results for back-references. If any operation throws,
   * setTransactionSuccessful is skipped and endTransaction rolls everything back.
   */
  @Override
  public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException
  {
    final SQLiteDatabase db = mHelper.getWritableDatabase();
    db.beginTransaction();
    try
    {
      final int numOperations = operations.size();
      final ContentProviderResult[] results = new ContentProviderResult[numOperations];
      for (int i = 0; i < numOperations; i++)
      {
        results[i] = operations.get(i).apply(this, results, i);
      }
      db.setTransactionSuccessful();
      return results;
    }
    catch (OperationApplicationException e)
    {
      Log.e(LOG_TAG, "Cannot apply batch.", e);
      throw e;
    }
    finally
    {
      db.endTransaction();
    }
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    Cursor c;

    final SQLiteDatabase db = mHelper.getReadableDatabase();
    final SQLiteQueryBuilder sqlb = new SQLiteQueryBuilder();
    final String groupBy = null;

    // UriMatcher returns NO_MATCH (-1) for unknown URIs, and that is rejected here.
    final int matchingIndex = mMatcher.match(uri);
    if (matchingIndex < 0)
    {
      throw new IllegalArgumentException("Uri does not match any pattern.");
    }

    // With two codes per entity, code 5 gives entity 2 with the id pattern. Codes past the
    // entities give an index beyond the list and fall to the custom branch.
    final int entityIndex = matchingIndex / PATTERN_COUNT;
    final int pattern = matchingIndex % PATTERN_COUNT;

    EntityItem entityItem = null;
    if (entityIndex >= 0 && entityIndex < mEntityItems.size())
    {
      entityItem = mEntityItems.get(entityIndex);

      sqlb.setTables(entityItem.getTableName());
      switch (pattern)
      {
        case PATTERN_ALL:
          break;

        case PATTERN_ID:
          // The path/# pattern ensures the last segment is numeric; this id filter is added on top
          // of any selection the caller passes.
          sqlb.appendWhere(BaseColumns._ID + " = " + uri.getLastPathSegment());
          break;
      }
      if (TextUtils.isEmpty(sortOrder))
      {
        sortOrder = entityItem.getDefaultSortOrder();
      }
      c = sqlb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
    }
    else
    {
      // Custom hooks get the code rebased to zero, so it matches the value addCustomURI returned.
      c = onCustomQuery(uri, matchingIndex - mMatchingCount, db, projection, selection, selectionArgs, sortOrder);
    }

    // Custom queries have no entity, so they always register for change notifications.
    if (entityItem == null || entityItem.isRequireNotifyChange())
    {
      c.setNotificationUri(getContext().getContentResolver(), uri);
    }
    c.moveToFirst();
    return c;
  }

  /**
   * Default for custom codes is to throw, so a subclass that registers custom paths must override
   * the hook for each operation it supports.
   */
  protected Cursor onCustomQuery(Uri uri, int customMatchingIndex, SQLiteDatabase sqlDb, String[] projection,
      String selection, String[] selectionArgs, String sortOrder)
  {
    throw new IllegalArgumentException();
  }

  @Override
  public String getType(Uri uri)
  {
    // MIME types are not offered; every getType call throws.
    throw new UnsupportedOperationException();
  }

  @Override
  public Uri insert(Uri uri, ContentValues values)
  {
    long id = -1;

    final SQLiteDatabase db = mHelper.getWritableDatabase();

    final int matchingIndex = mMatcher.match(uri);
    if (matchingIndex < 0)
    {
      throw new IllegalArgumentException("Uri does not match any pattern.");
    }

    final int entityIndex = matchingIndex / PATTERN_COUNT;
    EntityItem entityItem = null;
    if (entityIndex >= 0 && entityIndex < mEntityItems.size())
    {
      entityItem = mEntityItems.get(entityIndex);
      id = db.insert(entityItem.getTableName(), null, values);
    }
    else
    {
      id = onCustomInsert(uri, matchingIndex - mMatchingCount, db, values);
    }

    // db.insert returns -1 on failure: no change is notified and null is returned.
    if (id < 0)
    {
      return null;
    }

    if (entityItem == null || entityItem.isRequireNotifyChange())
    {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    // The new row id is appended to the request URI, so id 42 on an items path gives items/42.
    return ContentUris.withAppendedId(uri, id);
  }

  protected long onCustomInsert(Uri uri, int customMatchingIndex, SQLiteDatabase sqlDb, ContentValues values)
  {
    throw new IllegalArgumentException();
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    // Starts at 1, so a whole-database delete, which has no row count, reports one change.
    int affectedRows = 1;

    final SQLiteDatabase db = mHelper.getWritableDatabase();
    // The base URI removes all data through the subclass and always sends a notification.
    if (uri.equals(mBaseContentUri))
    {
      deleteDatabase();
      getContext().getContentResolver().notifyChange(uri, null);
    }
    else
    {
      final int matchingIndex = mMatcher.match(uri);
      if (matchingIndex < 0)
      {
        throw new IllegalArgumentException("Uri does not match any pattern.");
      }

      final int entityIndex = matchingIndex / PATTERN_COUNT;
      final int pattern = matchingIndex % PATTERN_COUNT;
      if (entityIndex >= 0 && entityIndex < mEntityItems.size())
      {
        EntityItem entityItem = mEntityItems.get(entityIndex);
        switch (pattern)
        {
          case PATTERN_ALL:
            break;

          case PATTERN_ID:
            // For single-row URIs the row id is combined with the caller's selection, whose
            // selectionArgs still pass through.
            selection = BaseColumns._ID + " = " + uri.getLastPathSegment()
                + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            break;
        }
        affectedRows = db.delete(entityItem.getTableName(), selection, selectionArgs);
        if (entityItem.isRequireNotifyChange())
        {
          getContext().getContentResolver().notifyChange(uri, null);
        }
      }
      else
      {
        // This branch sends no notification.
        affectedRows = onCustomDelete(uri, matchingIndex - mMatchingCount, db, selection, selectionArgs);
      }
    }

    return affectedRows;
  }

  protected int onCustomDelete(Uri uri, int customMatchingIndex, SQLiteDatabase sqlDb, String selection,
      String[] selectionArgs)
  {
    throw new IllegalArgumentException();
  }

  /**
   * Called for deletes on the base content URI; the subclass decides how its data is removed.
   */
  protected abstract void deleteDatabase();

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    int affectedRows = 0;

    final SQLiteDatabase db = mHelper.getWritableDatabase();

    final int matchingIndex = mMatcher.match(uri);
    if (matchingIndex < 0)
    {
      throw new IllegalArgumentException("Uri does not match any pattern.");
    }

    final int entityIndex = matchingIndex / PATTERN_COUNT;
    final int pattern = matchingIndex % PATTERN_COUNT;
    EntityItem entityItem = null;
    if (entityIndex >= 0 && entityIndex < mEntityItems.size())
    {
      entityItem = mEntityItems.get(entityIndex);
      String tableName = entityItem.getTableName();

      switch (pattern)
      {
        case PATTERN_ALL:
          break;

        case PATTERN_ID:
          // Combines the row id with the caller's selection, as in delete.
          selection = BaseColumns._ID + " = " + uri.getLastPathSegment()
              + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
          break;
      }
      affectedRows = db.update(tableName, values, selection, selectionArgs);
    }
    else
    {
      affectedRows = onCustomUpdate(uri, matchingIndex - mMatchingCount, db, values, selection, selectionArgs);
    }

    // Notifies even when zero rows changed, because the affected count is not checked.
    if (entityItem == null || entityItem.isRequireNotifyChange())
    {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return affectedRows;
  }

  protected int onCustomUpdate(Uri uri, int customMatchingIndex, SQLiteDatabase sqlDb, ContentValues values,
      String selection, String[] selectionArgs)
  {
    throw new IllegalArgumentException();
  }
}
