/*
 * Names the local database file and its version, the goods table and its columns, and builds the
 * CREATE TABLE statement from those names; SQLite_DBHelper reads all of these. Keeping every
 * column name in a constant lets the schema string and the query code share one spelling.
 */
package com.telnevia.exchange.database;

public class SQLiteContant {
	/* Example schema for the database operations; the database is not fully defined yet */
	
	//////////////////////////Goods information table column definition////////////////////////////////////
	public static final String DATABASE_NAME = "Goods.db";
    /**
     * SQLite_DBHelper passes this to SQLiteOpenHelper; raising it makes onUpgrade drop and
     * recreate the goods table, so stored rows are lost.
     */
    public static final int DATABASE_VERSION = 1;
    
    public static final String AROUND_GOODS_INFO_TABLE = "Around_goods_info_table";
    public static final String GOODS_ID = "goods_id";//primary key
    public static final String GOODS_TITLE = "goods_title";
    public static final String GOODS_DESC = "goods_desc";
    public static final String GOODS_RULE = "goods_rule";
    public static final String GOODS_CATEGORY = "goods_category";
    public static final String GOODS_LOCATION = "goods_location";
    public static final String GOODS_IMGURL = "goods_img_url";
    public static final String GOODS_STAR = "goods_star";
    public static final String GOODS_FAVORITE = "goods_favorite";
    public static final String GOODS_TOPICS = "goods_topics";
    public static final String GOODS_SHARED = "goods_shared";
    public static final String GOODS_PRICE = "goods_price";
    public static final String GOODS_EXCHANGE = "goods_exchange";
    public static final String PUBLISH_TIME = "publish_time";
    public static final String OWNER_NAME = "owner_name";
    public static final String OWNER_ID = "owner_id";
    public static final String OWNER_LEVEL = "owner_level";
    public static final String OWNER_ICON = "owner_icon";
    
    /**
     * IF NOT EXISTS lets the statement run again without error. INTEGER PRIMARY KEY makes goods_id
     * SQLite's rowid alias, so an insert without it gets an id assigned.
     */
    public static final String AROUND_GOODS_INFO_TABLE_CREATE =
    		"CREATE TABLE IF NOT EXISTS " + AROUND_GOODS_INFO_TABLE + " ("
                +  GOODS_ID + " INTEGER PRIMARY KEY,"
                +  GOODS_TITLE + " TEXT,"
                +  GOODS_DESC + " TEXT,"
                +  GOODS_RULE + " TEXT,"
                +  GOODS_CATEGORY + " TEXT,"
                +  GOODS_LOCATION + " TEXT,"
                +  GOODS_IMGURL + " TEXT,"
                +  GOODS_STAR + " INTEGER,"
                +  GOODS_FAVORITE + " INTEGER,"
                +  GOODS_TOPICS + " INTEGER,"
                +  GOODS_SHARED + " INTEGER,"
                +  GOODS_PRICE + " FLOAT,"
                +  PUBLISH_TIME + " TEXT,"
                +  OWNER_NAME + " TEXT,"
                +  OWNER_ID + " INTEGER,"
                +  OWNER_LEVEL + " INTEGER,"
                +  OWNER_ICON + " TEXT )"; 
                		
    // returned by insert when a record with the same primary key already exists
    public static final long RECORD_EXISTS = -2L;
	
}
