/*
 * Holds the table and column name strings for three SQLite tables in one place, so every query can
 * use the same spelling.
 */
package com.quavera.frontend.offline;

import android.provider.BaseColumns;

/**
 * Defines constants for name of database tables and columns.
 */
public final class SQLiteContract
{
    /**
     * Implementing BaseColumns adds the inherited _ID and _COUNT name constants, and the href
     * column is spelled "url", the same as in CollectionStorage.
     */
    public static abstract class ObjectStorage implements BaseColumns
    {
        public static final String TABLE_NAME = "objectstorage";
        public static final String COLUMN_NAME_HREF = "url";
        public static final String COLUMN_NAME_BODY = "body";
        public static final String COLUMN_NAME_MIMETYPE = "mimetype";
        public static final String COLUMN_NAME_LAST_UPDATE = "lastupdate";
        public static final String COLUMN_NAME_HTTP_METHOD = "httpmethod";
    }


    /**
     * Uses the same "url" and "lastupdate" spellings as ObjectStorage, but has no body, mimetype
     * or http method columns.
     */
    public static abstract class CollectionStorage implements BaseColumns
    {
        public static final String TABLE_NAME = "collectionstorage";
        public static final String COLUMN_NAME_HREF = "url";
        public static final String COLUMN_NAME_LAST_UPDATE = "lastupdate";
    }


    /**
     * Adds only two column names, one for each side of a collection-to-object pairing, beside the
     * inherited BaseColumns names.
     */
    public static abstract class CollectionObjectMapping implements BaseColumns
    {
        public static final String TABLE_NAME = "collectionobjectmapping";
        public static final String COLUMN_NAME_FID_COLLECTION = "fidcollection";
        public static final String COLUMN_NAME_FID_OBJECT = "fidobject";
    }
}
