/*
 * Wraps the app's SQLite database through SQLiteOpenHelper. The first open creates the playlist,
 * elan, history and app_set tables, and seeds elan and app_set with one row each. Callers
 * construct a DataHelper and then either use add, update and delete, each of which opens the
 * writable database and closes it again, or open a database through the public helper field and
 * pass it to query. In that second case the caller closes both the cursor and the database.
 */
package com.bridetix.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridetix.nahxa.ContextUtil;

public class DataHelper { 
	/**
	 * Public so callers can open the database themselves for query.
	 */
	public DBConnection helper = null;
	
    public DataHelper(Context ctx) {
        helper = new DBConnection(ctx);
    }
    
    /**
     * Uses the context held by ContextUtil, letting static helpers create instances without a
     * Context of their own.
     */
    public DataHelper() {
        helper = new DBConnection(ContextUtil.getInstance());
    }
    
    /**
     * onUpgrade does nothing, so raising DATABASE_VERSION leaves an existing schema unchanged.
     */
    public static class DBConnection extends SQLiteOpenHelper {
    	private static final String DATABASE_NAME = "karwanapp.db";
        private static final int DATABASE_VERSION = 1;

        private DBConnection(Context ctx) {
            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	String create_sql="";
        	
        	create_sql = "CREATE TABLE IF NOT EXISTS playlist("
					+"_id integer primary key autoincrement,"
					+"id integer,"
					+"musictype integer,"
					+"title text,"
					+"singer text,"
					+"img text,"
					+"lrc text,"
					+"url text"
					+");";
			db.execSQL(create_sql);

        	create_sql = "CREATE TABLE IF NOT EXISTS elan("
					+"_id integer primary key autoincrement,"
					+"loadtime DATETIME,"
					+"item1 text,"
					+"item2 text,"
					+"item3 text,"
					+"item4 text,"
					+"item5 text,"
					+"item6 text,"
					+"item7 text,"
					+"item8 text,"
					+"item9 text,"
					+"item10 text"
					+");";
			db.execSQL(create_sql);

			// elan holds exactly one row. The items are the literal text 'null', not SQL NULL, and
			// ElanHelper reads that text as an empty slot.
			create_sql="insert into elan (loadtime,item1,item2,item3,item4,item5,item6,item7,item8,item9,item10) values "
					+"(datetime('now'),'null','null','null','null','null','null','null','null','null','null'"
					+");";
			db.execSQL(create_sql);

			create_sql = "CREATE TABLE IF NOT EXISTS history ("
					+"_id integer primary key autoincrement,"
					+"search_history text"
					+")";
			db.execSQL(create_sql);

			create_sql = "CREATE TABLE IF NOT EXISTS app_set ("
					+"_id integer primary key autoincrement,"
					+"set_showimage integer,"
					+"set_down_only_wifi integer,"
					+"set_next_to_action integer,"
					+"set_play_show_notification integer,"
					+"set_downcomplate_auto_play integer,"
					+"set_use_basic_charachter integer,"
					+"set_use_ULY integer,"
					+"set_use_lock_screen integer"
					+");";
			db.execSQL(create_sql);

			// The single settings row; the values map by position to the column list, so
			// set_showimage=1, set_down_only_wifi=0 and so on through set_use_lock_screen=1.
			create_sql = "insert into app_set (set_showimage,set_down_only_wifi,set_next_to_action,set_play_show_notification,set_downcomplate_auto_play,set_use_basic_charachter,set_use_ULY,set_use_lock_screen)"
					+" values (1,0,1,1,0,0,0,1);";
			db.execSQL(create_sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
    
	/**
	 * The row id returned by insert is discarded, so a failed insert goes unnoticed.
	 */
	public void add(String TABLE_NAME,ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.insert(TABLE_NAME, null, values);
		db.close();
	}

	/**
	 * Any exception, such as dropping a table that does not exist, is swallowed.
	 */
	public void DropTable(String TB_NAME) {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			String sql = "DROP TABLE " +TB_NAME;
			db.execSQL(sql);
		} catch (Exception ex) {
		}
	}

	public void DropDatabase(Context ctx,String DATABASE_NAME) {
		try {
			ctx.deleteDatabase(DATABASE_NAME);
		} catch (Exception ex) {
		}
	}

	/**
	 * A null where updates every row, which ElanHelper and SettingHelper use to rewrite their
	 * single-row tables.
	 */
	public void update(String TABLE_NAME,ContentValues values,String where,String[] whereArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.update(TABLE_NAME, values, where, whereArgs);
		db.close();
	}

	public void delete(String TABLE_NAME,String where,String[] whereArgs){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE_NAME, where, whereArgs);
		db.close();
	}

	/**
	 * Opens and closes the writable database before deleting the database file by name.
	 */
	public void delDB(String DBName){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.close();
		ContextUtil.getInstance().deleteDatabase(DBName);
	} 
	 
	/**
	 * Selects all columns. It returns null if the query throws, and the caller owns the returned
	 * cursor and the passed database.
	 */
	public Cursor query(String TABLE_NAME,String where,String[] whereArgs, String orderBy, String limit, SQLiteDatabase db) {
		Cursor c = null;
		try {
			c = db.query(TABLE_NAME,null, where,whereArgs,null, null, orderBy, limit);
		} catch (Exception ex) {
		}
		return c;
	}
}
