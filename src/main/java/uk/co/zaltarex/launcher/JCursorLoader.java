package uk.co.zaltarex.launcher;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * A CursorLoader that keeps what the query threw in error and then delivers a null cursor, so a
 * dataset that lacks a table does not stop the activity.
 */
public class JCursorLoader extends CursorLoader {

	/**
	 * Null after a query that worked.
	 */
	Throwable error;

	public JCursorLoader(Context context, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public Cursor loadInBackground() {
		error = null;
		try {
			return super.loadInBackground();
		} catch (RuntimeException e) {
			error = e;
			return null;
		}
	}
}
