/*
 * Opens the goods database through SQLiteOpenHelper and wraps reads and writes on a caller-named
 * table, keyed on goods_id. The read, insert, delete and update methods close the database before
 * returning. select alone hands back an open cursor; insert and deleteAll call it and close that
 * cursor themselves. The schema comes from SQLiteContant and is dropped and rebuilt on any version
 * change.
 */
package com.telnevia.exchange.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnevia.exchange.entity.GeneralInfo;
import com.telnevia.exchange.entity.TicketShowUnitInfo;

import java.util.ArrayList;

public class SQLite_DBHelper extends SQLiteOpenHelper {
    
	public SQLite_DBHelper(Context context) {
        super(context, SQLiteContant.DATABASE_NAME, null, SQLiteContant.DATABASE_VERSION);      
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not yet exist, and again from onUpgrade after the
		// drop.
		db.execSQL(SQLiteContant.AROUND_GOODS_INFO_TABLE_CREATE);
		System.out.println("succeed to create AROUND_GOODS_INFO_TABLE table");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Ignores both version numbers: any change discards every row before the rebuild.
		db.execSQL("DROP TABLE IF EXISTS " + SQLiteContant.AROUND_GOODS_INFO_TABLE);
        onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
	    super.onOpen(db);
	}
	
	////////////*** database operations start *** /////////////////////
	public ArrayList<GeneralInfo> getAllItems(String mTableName){
		ArrayList<GeneralInfo> GeneralItems = new ArrayList<GeneralInfo>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(mTableName, null, null, null, null, null, null);
		while (cursor.moveToNext())
        {
			GeneralInfo item = new GeneralInfo();
			// One new object per row, added at index 0, so the list size equals the row count and
			// the last row read ends up first.
			GeneralItems.add(0, item);
        }
        cursor.close();
        db.close();
		return GeneralItems;		
	}
	
	public ArrayList<TicketShowUnitInfo> query(String mTableName){
		ArrayList<TicketShowUnitInfo> GoodsItems = new ArrayList<TicketShowUnitInfo>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(mTableName, null, null, null, null, null, null);
		while (cursor.moveToNext())
        {
			TicketShowUnitInfo item = new TicketShowUnitInfo();
			GoodsItems.add(0, item);
        }
        cursor.close();
        db.close();
		return GoodsItems;		
	}
	
	/**
	 * Leaves the database and cursor open so the caller can read rows, and the caller must close
	 * the cursor. A null id returns every row; otherwise the id is bound to the ? placeholder.
	 */
	public Cursor select(String mTableName, String mPrimeryID) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor;
		if (mPrimeryID == null) {
			cursor = db.query(mTableName, null, null, null, null, null, null);
		} else {
			String mwhere = SQLiteContant.GOODS_ID + " = ?";
			cursor = db.query(mTableName, null, mwhere, new String[] { mPrimeryID }, null, null, null);
		}

		return cursor;
	}
    /////////////database insert operation
	public long insert(String mTableName, ContentValues cv) {
		SQLiteDatabase db = this.getWritableDatabase();
		long mReturn = 0;
		// Only a given goods_id can match an existing row.
		String mPrimeryID = cv.getAsString(SQLiteContant.GOODS_ID);
		Cursor mCursor = select(mTableName, mPrimeryID);

		// Example: cv holds goods_id 7 and row 7 exists, so the count is 1 and -2 is returned
		// without inserting.
		if (mPrimeryID != null && mCursor.getCount() > 0) {
			// RECORD_EXISTS is negative, below any rowid SQLite assigns; db.insert returns -1 on failure.
			mReturn = SQLiteContant.RECORD_EXISTS;
			mCursor.close();
			db.close();
		} else {
			mReturn = db.insert(mTableName, null, cv);
			mCursor.close();
			db.close();
		}
		return mReturn;
	}
	//////////delete operation
	public void delete(String mTableName, String whereValue) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = SQLiteContant.GOODS_ID + " = ?";
		// String.valueOf turns a null whereValue into the text "null", so null does not mean all
		// rows here.
		db.delete(mTableName, where, new String[] { String.valueOf(whereValue) });
		db.close();
	}

	//////////delete all information at a specific table
	public int deleteAll(String mTableName) {
		int deletedNumber = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor mCursor = select(mTableName, null);

		// An empty table returns 0 without issuing a delete. Otherwise the null where clause
		// removes every row, and the count of removed rows is returned.
		if (mCursor.getCount() > 0) {
			deletedNumber = db.delete(mTableName, null, null);
		}
		mCursor.close();
		db.close();
		return deletedNumber;
	}

	//////////update opeation	
	public void update(String mTableName, String whereValue, ContentValues cv) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = SQLiteContant.GOODS_ID + " = ?";
		String[] whereArgs = new String[] { String.valueOf(whereValue) };
		// A null table name falls back to the goods table.
		if (mTableName == null) {
			db.update(SQLiteContant.AROUND_GOODS_INFO_TABLE, cv, where, whereArgs);
		} else {
			db.update(mTableName, cv, where, whereArgs);
		}
		db.close();
	}
}
