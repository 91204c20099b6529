/*
 * Creates the downloads table at schema version 5, and drops and rebuilds it on upgrade.
 */
package com.zl.zxing.client.android.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zl.zxing.client.android.resources.StringConstants;

class TaskDbHelper extends SQLiteOpenHelper {
  
  TaskDbHelper(Context context) {
    super(context, StringConstants.DATABASE_NAME, null, 5);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The time is read once, so the default for the created-time column is the moment the table
    // was made, not each row's insert time. TaskDao.insert always supplies its own value anyway.
    long time = System.currentTimeMillis();
    db.execSQL("CREATE TABLE " + StringConstants.TABLE_DOWNLOADS + " (" + StringConstants.COLUMN_ID + " INTEGER PRIMARY KEY,"
      + StringConstants.COLUMN_URL + " TEXT," + StringConstants.COLUMN_PATH
      + " TEXT," 
      + StringConstants.COLUMN_DOWNLOADED_SIZE + " INTEGER," + StringConstants.COLUMN_TOTAL_SIZE + " INTEGER,"                              
      + StringConstants.COLUMN_STATUS + " INTEGER," 
      + StringConstants.COLUMN_ETAG + " TEXT," 
      + StringConstants.COLUMN_TITLE + " TEXT,"
      + StringConstants.COLUMN_MODE + " INTEGER, "
      + StringConstants.COLUMN_TAG + " TEXT, "
      + StringConstants.COLUMN_CREATED_TIME + " LONG DEFAULT " + time + ");");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Dropping the table discards every stored task, so raising the version clears all downloads.
    db.execSQL("DROP TABLE IF EXISTS " + StringConstants.TABLE_DOWNLOADS);
    onCreate(db);
  }
}
