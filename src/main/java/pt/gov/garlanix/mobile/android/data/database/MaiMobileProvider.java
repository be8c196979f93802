/*
 * Exposes a SQLite database through Android's ContentProvider interface, mapping each content URI
 * path under one authority to a table or to a special query. Every entry point first turns the URI
 * into an integer code with a UriMatcher built once per instance. It then switches on that code to
 * pick a table, and a code with no case throws UnsupportedOperationException. The database helper
 * is created in onCreate and shared by all calls, and each call opens the readable or writable
 * database from it on demand. Writes that change rows notify observers of the written URI, and
 * query registers each returned cursor for such notices. applyBatch runs individual operations
 * back through this provider inside one transaction.
 */
package pt.gov.garlanix.mobile.android.data.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import pt.gov.garlanix.mobile.android.data.database.MaiMobileContract.FirestationEntry;
import pt.gov.garlanix.mobile.android.data.database.MaiMobileContract.GnrEntry;
import pt.gov.garlanix.mobile.android.data.database.MaiMobileContract.LocalityEntry;
import pt.gov.garlanix.mobile.android.data.database.MaiMobileContract.OccurrenceEntry;
import pt.gov.garlanix.mobile.android.data.database.MaiMobileContract.PspEntry;
import pt.gov.garlanix.mobile.android.data.database.MaiMobileContract.RadarEntry;
import pt.gov.garlanix.mobile.android.data.database.MaiMobileContract.ServicesEntry;
import timber.log.Timber;

public class MaiMobileProvider extends ContentProvider {

  // Type codes
  public static final int ALL_CODE = 5;
  public static final int FIRESTATION_CODE = 6;
  public static final int GNR_CODE = 1;
  public static final int HIGHLIGHT_CODE = 4;
  public static final int LOCALITY_CODE = 9;
  public static final int OCCURRENCE_CODE = 8;
  public static final int PSP_CODE = 2;
  public static final int RADAR_CODE = 7;
  public static final int SERVICES_CODE = 3;

  /**
   * Set in onCreate and used by every query and write, so it stays null until the platform has
   * called onCreate.
   */
  protected MaiMobileDbHelper mHelper;

  // Uri matcher
  protected UriMatcher mMatcher = buildUriMatcher();
  /**
   * Registers only exact paths under the authority. The root, any other path, and any path with an
   * extra segment such as a row id all get NO_MATCH (-1), so they reach the default branches and
   * throw. The codes are only keys for the switches below, so they need only be distinct. Matching
   * goes segment by segment, so services and services/highlight are separate entries and neither
   * shadows the other.
   */
  static UriMatcher buildUriMatcher() {
    final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    final String authority = "pt.gov.garlanix.mobile.android";

    // Path constants
    final String PATH_ALL = "all";
    final String PATH_GNR = "gnr";
    final String PATH_PSP = "psp";
    final String PATH_MILITARY_SERVICES = "services";
    final String PATH_HIGHLIGHTED_SERVICES = PATH_MILITARY_SERVICES + "/highlight";
    final String PATH_FIRESTATIONS = "firestations";
    final String PATH_RADARS = "radars";
    final String PATH_OCCURRENCES = "occurrences";
    final String PATH_LOCALITIES = "localities";

    // Here we'll list all our uri patterns along with its type code
    matcher.addURI(authority, PATH_ALL, ALL_CODE);
    matcher.addURI(authority, PATH_GNR, GNR_CODE);
    matcher.addURI(authority, PATH_PSP, PSP_CODE);
    matcher.addURI(authority, PATH_FIRESTATIONS, FIRESTATION_CODE);
    matcher.addURI(authority, PATH_RADARS, RADAR_CODE);
    matcher.addURI(authority, PATH_OCCURRENCES, OCCURRENCE_CODE);
    matcher.addURI(authority, PATH_LOCALITIES, LOCALITY_CODE);
    matcher.addURI(authority, PATH_MILITARY_SERVICES, SERVICES_CODE);
    matcher.addURI(authority, PATH_HIGHLIGHTED_SERVICES, HIGHLIGHT_CODE);

    return matcher;
  }

  /**
   * Returns services rows whose highlighted column is 1. The caller's selection and arguments are
   * not passed in, so a selection sent with the services/highlight URI has no effect, while
   * projection and sort order are honoured.
   */
  protected Cursor getHighlightedServices(String[] projection, String sortOrder) {
      String table = "services";
      String whereClause = "highlighted = 1";
      return mHelper.getReadableDatabase().query(
          table,
          projection,
          whereClause,
          null,
          null,
          null,
          sortOrder
      );
  }

  @Override
  public boolean onCreate() {
    // Constructing the helper does not open the database; the first getReadableDatabase or
    // getWritableDatabase call does. Returning true here therefore says nothing about whether the
    // file can be opened.
    mHelper = new MaiMobileDbHelper(getContext());
    return true;
  }


  @Nullable
  @Override
  public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

    Cursor cursor;

    // Each table branch hands the caller's projection, selection, arguments and sort order
    // straight to SQLiteDatabase.query, with no grouping or having clause.
    switch (mMatcher.match(uri)) {
      case GNR_CODE: {
        cursor = mHelper.getReadableDatabase().query(
                "gnr",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );
        break;
      }
      case PSP_CODE: {
        cursor = mHelper.getReadableDatabase().query(
                "psp",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );
        break;
      }
      case SERVICES_CODE: {
        cursor = mHelper.getReadableDatabase().query(
                "services",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );
        break;
      }
      // Uses the fixed highlighted filter on the services table in place of the caller's
      // selection.
      case HIGHLIGHT_CODE: {
        cursor = this.getHighlightedServices(projection, sortOrder);
        break;
      }
      case ALL_CODE: {

        // This path ignores projection and sortOrder and builds its own SQL. Both halves select
        // the same eleven columns in the same order, with empty strings filling the columns a
        // table lacks, because a union needs matching column lists. type is 1 for gnr rows and 0
        // for psp rows. The same selection text goes into each half: with "distance < 5" the SQL
        // reads "... from gnr where distance < 5 union select ... from psp where distance < 5
        // order by distance". Union also drops rows that are equal in every column.
        String rawSQLQuery =
            // Projection and select from gnr table
            "select _id, gnr_id as rem_id, name, 1 as type, distance, lat, long, address, telephone, email, '' as description"
                + " from gnr"
                + (selection != null ? " where " + selection : "")

                // Union
                + " union "

                // Projection and select from psp table
                + "select _id, psp_id as rem_id, name, 0 as type, distance, lat, long, address, telephone, '' as email, description"
                + " from psp"
                + (selection != null ? " where " + selection : "")

                // Sorting results by distance
                + " order by distance";

          cursor = mHelper.getReadableDatabase().rawQuery(rawSQLQuery, selectionArgs);
          break;

      }
      case FIRESTATION_CODE: {
        cursor = mHelper.getReadableDatabase().query(
            "firestation",
            projection,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder
        );
        break;
      }
      case RADAR_CODE: {
        cursor = mHelper.getReadableDatabase().query(
            "radars",
            projection,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder
        );
        break;
      }
      case OCCURRENCE_CODE: {
        cursor = mHelper.getReadableDatabase().query(
            "occurrences",
            projection,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder
        );
        break;
      }
      case LOCALITY_CODE: {
        cursor = mHelper.getReadableDatabase().query(
            "localities",
            projection,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder
        );
        break;
      }
      // Reached for the root, for unregistered paths and for paths with extra segments.
      default: {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
      }
    }

    // The cursor watches the URI that was queried. It is refreshed only by notifyChange calls on
    // that URI or on its descendants; the all union watches the whole authority, so that writes to
    // gnr or psp reach it.
    cursor.setNotificationUri(getContext().getContentResolver(),
        mMatcher.match(uri) == ALL_CODE ? MaiMobileContract.BASE_CONTENT_URI : uri);

    return cursor;
  }

  @Nullable
  @Override
  public String getType(@NonNull Uri uri) {

    // Types are built as prefix + base + path, so the gnr URI gets
    // vnd.android.cursor.dir/pt.gov.garlanix.mobile.android/gnr. The dir prefix marks a URI that
    // yields a set of rows rather than one row.
    final String prefix = "vnd.android.cursor.dir/";
    final String base = "pt.gov.garlanix.mobile.android/";

    // Only the seven table paths are listed here; all and services/highlight reach the default and
    // throw like an unknown URI.
    switch (mMatcher.match(uri)) {
      case GNR_CODE:
        return prefix + base + "gnr";

      case PSP_CODE:
        return prefix + base + "psp";

      case SERVICES_CODE:
        return prefix + base + "services";

      case FIRESTATION_CODE:
        return prefix + base + "firestations";

      case RADAR_CODE:
        return prefix + base + "radars";

      case OCCURRENCE_CODE:
        return prefix + base + "occurrences";

      case LOCALITY_CODE:
        return prefix + base + "localities";

      default:
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }
  }

  @Nullable
  @Override
  public Uri insert(@NonNull Uri uri, ContentValues values) {

    final SQLiteDatabase db = mHelper.getWritableDatabase();
    long id;
    Uri newUri;

    // Each branch inserts into its table and builds the new row's URI from the id that
    // SQLiteDatabase.insert returns. insert reports a failure as -1 instead of throwing, so the id
    // check turns that into an SQLException. In that case the method exits before any notification
    // is sent.
    switch (mMatcher.match(uri)) {
      case FIRESTATION_CODE: {
        id = db.insert("firestation", null, values);
        // Only a positive id counts as success. For example, id 7 is passed to
        // buildFirestationUri, while -1 throws.
        if (id > 0) {
          newUri = FirestationEntry.buildFirestationUri(id);
        } else {
          throw new android.database.SQLException("Failed to insert row into " + uri);
        }
        break;
      }
      case RADAR_CODE: {
        id = db.insert("radars", null, values);
        if (id > 0) {
          newUri = RadarEntry.buildRadarUri(id);
        } else {
          throw new android.database.SQLException("Failed to insert row into " + uri);
        }
        break;
      }
      case LOCALITY_CODE: {
        id = db.insert("localities", null, values);
        if (id > 0) {
          newUri = LocalityEntry.buildLocalityUri(id);
        } else {
          throw new android.database.SQLException("Failed to insert row into " + uri);
        }
        break;
      }
      case GNR_CODE: {
        id = db.insert("gnr", null, values);
        if (id > 0) {
          newUri = GnrEntry.buildGnrUri(id);
        } else {
          throw new android.database.SQLException("Failed to insert row into " + uri);
        }
        break;
      }
      case PSP_CODE: {
        id = db.insert("psp", null, values);
        if (id > 0) {
          newUri = PspEntry.buildPspUri(id);
        } else {
          throw new android.database.SQLException("Failed to insert row into " + uri);
        }
        break;
      }
      case SERVICES_CODE: {
        id = db.insert("services", null, values);
        if (id > 0) {
          newUri = ServicesEntry.buildServicesUri(id);
        } else {
          throw new android.database.SQLException("Failed to insert row into " + uri);
        }
        break;
      }
      // Writes to the same services table as the services path and returns a services row URI. The
      // notification below still goes to services/highlight, because that is the URI the caller
      // used.
      case HIGHLIGHT_CODE: {
        id = db.insert("services", null, values);
        if (id > 0) {
          newUri = ServicesEntry.buildServicesUri(id);
        } else {
          throw new android.database.SQLException("Failed to insert row into " + uri);
        }
        break;
      }
      case OCCURRENCE_CODE: {
        id = db.insert("occurrences", null, values);
        if (id > 0) {
          newUri = OccurrenceEntry.buildOccurrenceUri(id);
        } else {
          throw new SQLException("Failed to insert row into " + uri);
        }
        break;
      }
      default: {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
      }
    }

    // Observers of the exact URI used for the write are notified. Cursors opened on other paths
    // over the same table, such as services/highlight, get no notice.
    getContext().getContentResolver().notifyChange(uri, null);

    return newUri;
  }


  /**
   * Applies the given set of {@link ContentProviderOperation} objects in a single
   * transaction.
   *
   * @param operations The operations to apply
   * @return A result having the same size as the number of passed in {@link ContentProviderOperation} objects and in the
   * same order.
   * @throws OperationApplicationException Thrown if an individual operation failed.
   *                                       All successful operations are rolled back when this exception is thrown.
   */
  @NonNull
  @Override
  public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

    // Each operation calls back into this provider's insert, update or delete, and these ask the
    // same helper for the writable database. The helper returns the instance that is already open,
    // so those writes join this transaction.
    final SQLiteDatabase db = mHelper.getWritableDatabase();

    db.beginTransaction();

    try {

      final int numOperations = operations.size();

      final ContentProviderResult[] results = new ContentProviderResult[numOperations];

      for (int i = 0; i < numOperations; i++) {
        // Passing the results gathered so far lets an operation back-reference the id or count of
        // an earlier operation at a lower index. Rollback happens because endTransaction in
        // finally runs without setTransactionSuccessful having been reached. Notifications that
        // earlier operations already sent are not withdrawn.
        results[i] = operations.get(i).apply(this, results, i);
      }

      db.setTransactionSuccessful();

      return results;

    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {

    final SQLiteDatabase db = mHelper.getWritableDatabase();
    int returnCount = 0;

    String tableName;

    // Only the seven table paths are accepted. all and services/highlight throw here, before any
    // row is written.
    switch (mMatcher.match(uri)) {

      case GNR_CODE: {
        tableName = "gnr";
        break;
      }

      case PSP_CODE: {
        tableName = "psp";
        break;
      }

      case SERVICES_CODE: {
        tableName = "services";
        break;
      }

      case FIRESTATION_CODE: {
        tableName = "firestation";
        break;
      }

      case LOCALITY_CODE: {
        tableName = "localities";
        break;
      }

      case OCCURRENCE_CODE: {
        tableName = "occurrences";
        break;
      }

      case RADAR_CODE: {
        tableName = "radars";
        break;
      }

      default: {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
      }
    }

    try {
      db.beginTransaction();
      long _id;

      // Null entries are skipped and not counted, so three values with one null return 2.
      // insertOrThrow raises SQLException on a failed row instead of returning -1. That ends the
      // loop and skips setTransactionSuccessful, and the exception propagates instead of a count
      // being returned.
      for (ContentValues cv : values) {
        if (cv != null) {
          _id = db.insertOrThrow(tableName, null, cv);
          if (_id != -1) {
            returnCount++;
            // When another thread is waiting, this commits the rows written so far and starts a
            // new transaction. After such a yield, a later failure rolls back only the rows
            // written since the yield.
            db.yieldIfContendedSafely();
          }
        }
      }

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }

    // Observers of the URI get one notice for the whole batch, and none when nothing was inserted.
    if (returnCount > 0) {
      notifyChange(uri);
    }

    return returnCount;
  }

  /**
   * Logs the URI at debug level through Timber before notifying its observers. Only bulkInsert
   * uses it; the other writes call the resolver directly.
   */
  private void notifyChange(Uri uri) {
    Timber.d("notifyChange: %s", uri);
    getContext().getContentResolver().notifyChange(uri, null);
  }

  @Override
  public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {

    final SQLiteDatabase db = mHelper.getWritableDatabase();
    int rowsDeleted;

    // SQLiteDatabase.delete with a null where clause removes every row but returns 0. The clause 1
    // also matches every row and still returns the real count, so emptying a table still triggers
    // the notification below.
    if (selection == null) {
      selection = "1";
    }

    switch (mMatcher.match(uri)) {
      case FIRESTATION_CODE: {
        rowsDeleted = db.delete(
            "firestation",
            selection,
            selectionArgs
        );
        break;
      }
      case RADAR_CODE: {
        rowsDeleted = db.delete(
            "radars",
            selection,
            selectionArgs
        );
        break;
      }
      case OCCURRENCE_CODE: {
        rowsDeleted = db.delete(
            "occurrences",
            selection,
            selectionArgs
        );
        break;
      }
      case LOCALITY_CODE: {
        rowsDeleted = db.delete(
            "localities",
            selection,
            selectionArgs
        );
        break;
      }
      case GNR_CODE: {
        rowsDeleted = db.delete(
                "gnr",
                selection,
                selectionArgs
        );
        break;
      }
      case PSP_CODE: {
        rowsDeleted = db.delete(
                "psp",
                selection,
                selectionArgs
        );
        break;
      }
      case SERVICES_CODE: {
        rowsDeleted = db.delete(
                "services",
                selection,
                selectionArgs
        );
        break;
      }
      // Deletes from services using only the caller's selection, with no highlighted filter added.
      // A null selection therefore becomes 1 and empties the whole table.
      case HIGHLIGHT_CODE: {
        rowsDeleted = db.delete(
                "services",
                selection,
                selectionArgs
        );
        break;
      }
      default: {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
      }
    }

    // Notify cursors & observers
    if (rowsDeleted != 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return rowsDeleted;
  }

  @Override
  public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {

    final SQLiteDatabase db = mHelper.getWritableDatabase();
    int rowsUpdated;

    // Unlike delete, this passes a null selection through unchanged. SQLiteDatabase.update then
    // changes every row of the table and returns their count.
    switch (mMatcher.match(uri)) {

      case FIRESTATION_CODE: {
        rowsUpdated = db.update(
            "firestation",
            values,
            selection,
            selectionArgs
        );
        break;
      }

      case RADAR_CODE: {
        rowsUpdated = db.update(
            "radars",
            values,
            selection,
            selectionArgs
        );
        break;
      }

      case OCCURRENCE_CODE: {
        rowsUpdated = db.update(
            "occurrences",
            values,
            selection,
            selectionArgs
        );
        break;
      }

      case LOCALITY_CODE: {
        rowsUpdated = db.update(
            "localities",
            values,
            selection,
            selectionArgs
        );
        break;
      }

      case GNR_CODE: {
        rowsUpdated = db.update("gnr", values, selection, selectionArgs);
        break;
      }

      case PSP_CODE: {
        rowsUpdated = db.update("psp", values, selection, selectionArgs);
        break;
      }

      case SERVICES_CODE: {
        rowsUpdated = db.update("services", values, selection, selectionArgs);
        break;
      }

      // Behaves like the services branch: the update is not limited to highlighted rows, and only
      // the notification URI differs.
      case HIGHLIGHT_CODE: {
        rowsUpdated = db.update("services", values, selection, selectionArgs);
        break;
      }

      default: {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
      }
    }

    // Notify cursors & observers
    if (rowsUpdated != 0) {
      // A zero count sends no notice, so an update whose selection matches nothing leaves open
      // cursors as they are.
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return rowsUpdated;
  }


  @Override
  public void shutdown() {
    // Releases the database held by the helper before the base shutdown runs; within this
    // provider, this is the only place the helper is closed.
    mHelper.close();
    super.shutdown();
  }

}
