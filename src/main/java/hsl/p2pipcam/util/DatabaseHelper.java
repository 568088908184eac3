/*
 * Opens one SQLite file at version 1 with two tables. Callers make a helper, use it once and close
 * it. A message names its camera by the did text, with no link enforced between the tables.
 */
package hsl.p2pipcam.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the saved cameras and the stored messages of each camera.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String CAMERA_TABLE = "camera";
	public static final String MESSAGE_TABLE = "message";

	public DatabaseHelper(Context context) {
		// The version is 1 and onUpgrade is empty, so changing a table needs a higher version and
		// upgrade code.
		super(context, "cam360.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + CAMERA_TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, name TEXT, type INTEGER)");
		db.execSQL("CREATE TABLE " + MESSAGE_TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, msgType INTEGER,"
				+ " message TEXT, time INTEGER, path TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
