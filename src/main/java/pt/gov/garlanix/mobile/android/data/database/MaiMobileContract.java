/*
 * Content URIs of MaiMobileProvider: one entry per table, each with the Uri of its path and a
 * builder for the Uri of one row.
 */
package pt.gov.garlanix.mobile.android.data.database;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public final class MaiMobileContract {

    public static final String CONTENT_AUTHORITY = "pt.gov.garlanix.mobile.android";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    private MaiMobileContract() {
    }

    public static final class GnrEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("gnr").build();

        public static Uri buildGnrUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class PspEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("psp").build();

        public static Uri buildPspUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class FirestationEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("firestations").build();

        public static Uri buildFirestationUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class RadarEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("radars").build();

        public static Uri buildRadarUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class ServicesEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("services").build();

        public static Uri buildServicesUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class OccurrenceEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("occurrences").build();

        public static Uri buildOccurrenceUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class LocalityEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("localities").build();

        public static Uri buildLocalityUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
}
