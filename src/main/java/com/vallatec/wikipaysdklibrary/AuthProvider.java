/*
 * Registered as a content provider so its onCreate runs while the app process starts, which it
 * uses to initialise BgManager with the Application.
 */
package com.vallatec.wikipaysdklibrary;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.vallatec.wikipaysdklibrary.common.bgstart.BgManager;

public class AuthProvider extends ContentProvider {
  @Override
  public boolean onCreate() {
    // The context is the application context here, so the cast to Application holds.
    BgManager.getInstance().init((Application) this.getContext().getApplicationContext());
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {
    // All data methods are empty: the provider serves no data, returning null or zero counts.
    return null;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
                    String[] selectionArgs) {
    return 0;
  }
}
