/*
 * Stores a context and a table name. Each of its two private helpers builds a fresh
 * SQLite_DBHelper: one counts a table's rows and shows a toast when there are none, and the other
 * calls insert a given number of times and shows a toast for each result.
 */
package com.telnevia.exchange.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.telnevia.exchange.entity.TicketShowUnitInfo;

public class SQLite_Oper {  
    private String mTableName = null;   
    private Context mContext = null;  
    
    public SQLite_Oper (Context aContext, String aTableName){
		mContext = aContext;
		mTableName = aTableName;
	}
    
    /////////database operate
	private void dataBaseOperGet(String tablenName,
			TicketShowUnitInfo goodsItemInfo) {
		SQLite_DBHelper mSQLite_database = new SQLite_DBHelper(mContext);
		int counter = 0;
		Cursor mCursor = mSQLite_database.select(tablenName, null);
		if (mCursor.getCount() > 0) {
			counter = mCursor.getCount();//get the data query count
			while (mCursor.moveToNext()) {
				// rows are not processed yet
			} 
		} else
			Toast.makeText(mContext, "No user info in database", Toast.LENGTH_SHORT).show();
    } 
	
	//////////insert operation
	private void dataBaseOperInsert(String tablenName, int counter){
		SQLite_DBHelper mSQLite_database = new SQLite_DBHelper(mContext);
		ContentValues mCV = new ContentValues();
 		for (int i = 0; i < counter; i++) {
 			// mCV carries no goods_id, so the duplicate check inside insert is skipped.
 			long result = mSQLite_database.insert(tablenName, mCV);//check for already storeed data
			// Three outcomes: -2 means a duplicate, -1 a failure, and any other value is the new
			// rowid.
			if (result == SQLiteContant.RECORD_EXISTS)
				Toast.makeText(mContext, "record exits", Toast.LENGTH_LONG).show();
			else if (result != -1)
				Toast.makeText(mContext, "Insert done", Toast.LENGTH_LONG).show();
			else
				Toast.makeText(mContext, "Insert failed", Toast.LENGTH_LONG).show();
 		} 
	}
}
