/*
 * Stores download tasks as rows of one SQLite table, converting between TaskRecord fields and
 * table columns. Every method opens the database through TaskDbHelper and closes it before
 * returning, so no connection is held between calls. delete and update find rows by URL plus path,
 * the same pair that DownloadTask.equals compares. insert and update are synchronized on the DAO,
 * while queryAll and delete are not.
 */
package com.zl.zxing.client.android.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zl.zxing.client.android.resources.StringConstants;

import java.util.ArrayList;
import java.util.List;

class TaskDao {

  private TaskDbHelper helper;

  public TaskDao(Context context) {
    helper = new TaskDbHelper(context);
  }

  public List queryAll() {
    List list = new ArrayList();
    SQLiteDatabase db = helper.getReadableDatabase();
    // No selection or ordering is given, so every stored row comes back in whatever order SQLite
    // returns.
    Cursor c = db.query(StringConstants.TABLE_DOWNLOADS, null, null, null, null, null, null);
    while (c.moveToNext()) {
      TaskRecord r = new TaskRecord();
      r.url = c.getString(c.getColumnIndex(StringConstants.COLUMN_URL));
      r.path = c.getString(c.getColumnIndex(StringConstants.COLUMN_PATH));
      // Columns are looked up by name, so the column order of the table does not matter here.
      r.downloadedSize = c.getInt(c.getColumnIndex(StringConstants.COLUMN_DOWNLOADED_SIZE));
      r.totalSize = c.getInt(c.getColumnIndex(StringConstants.COLUMN_TOTAL_SIZE));
      r.status = c.getInt(c.getColumnIndex(StringConstants.COLUMN_STATUS));
      r.etag = c.getString(c.getColumnIndex(StringConstants.COLUMN_ETAG));
      r.title = c.getString(c.getColumnIndex(StringConstants.COLUMN_TITLE));
      r.mode = c.getInt(c.getColumnIndex(StringConstants.COLUMN_MODE));
      r.tag = c.getString(c.getColumnIndex(StringConstants.COLUMN_TAG));
      r.createdTime = c.getLong(c.getColumnIndex(StringConstants.COLUMN_CREATED_TIME));
      list.add(r);
    }
    c.close();
    db.close();
    return list;
  }

  public synchronized void insert(TaskRecord record) {
    SQLiteDatabase db = helper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put(StringConstants.COLUMN_URL, record.url);
    values.put(StringConstants.COLUMN_PATH, record.path);
    values.put(StringConstants.COLUMN_DOWNLOADED_SIZE, record.downloadedSize);
    values.put(StringConstants.COLUMN_TOTAL_SIZE, record.totalSize);
    values.put(StringConstants.COLUMN_STATUS, record.status);
    values.put(StringConstants.COLUMN_ETAG, record.etag);
    values.put(StringConstants.COLUMN_TITLE, record.title);
    values.put(StringConstants.COLUMN_MODE, record.mode);
    values.put(StringConstants.COLUMN_TAG, record.tag);
    values.put(StringConstants.COLUMN_CREATED_TIME, record.createdTime);
    // A plain insert adds a new row even when a row with the same URL and path already exists;
    // SQLite assigns the integer primary key.
    db.insert(StringConstants.TABLE_DOWNLOADS, null, values);
    db.close();
  }

  public void delete(TaskRecord record) {
    SQLiteDatabase db = helper.getWritableDatabase();
    // Deletes every row that matches both URL and path; when nothing matches, nothing is deleted.
    db.delete(StringConstants.TABLE_DOWNLOADS, StringConstants.COLUMN_URL+" = ? and "+StringConstants.COLUMN_PATH_SELECTION+" = ?",
        new String[] { record.url, record.path });
    db.close();
  }

  public synchronized void update(TaskRecord record) {
    SQLiteDatabase db = helper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put(StringConstants.COLUMN_URL, record.url);
    values.put(StringConstants.COLUMN_PATH, record.path);
    values.put(StringConstants.COLUMN_DOWNLOADED_SIZE, record.downloadedSize);
    values.put(StringConstants.COLUMN_TOTAL_SIZE, record.totalSize);
    values.put(StringConstants.COLUMN_STATUS, record.status);
    values.put(StringConstants.COLUMN_ETAG, record.etag);
    values.put(StringConstants.COLUMN_TITLE, record.title);
    values.put(StringConstants.COLUMN_MODE, record.mode);
    values.put(StringConstants.COLUMN_TAG, record.tag);
    values.put(StringConstants.COLUMN_CREATED_TIME, record.createdTime);
    // Rewrites all columns of each row that matches the URL and path. When no row matches, nothing
    // is stored, so the task must have been inserted first.
    db.update(StringConstants.TABLE_DOWNLOADS, values, StringConstants.COLUMN_URL+" = ? and "+StringConstants.COLUMN_PATH_SELECTION+" = ?",
        new String[] { record.url, record.path});
    db.close();
  }
}
