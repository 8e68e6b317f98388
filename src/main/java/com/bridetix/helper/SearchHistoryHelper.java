/*
 * Keeps the search history in the history table without duplicates. addHistory deletes any equal
 * entry before inserting, so repeating a search gives it the newest id. getHistory returns at most
 * ten entries, newest first, by ordering on _id descending.
 */
package com.bridetix.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SearchHistoryHelper {

	public static void addHistory(String cnt){
		DataHelper db = new DataHelper();
		db.delete("history", "search_history=?", new String[]{cnt});
		ContentValues val = new ContentValues();
		val.put("search_history", cnt);
		db.add("history", val);
	}
	
	public static ArrayList<String> getHistory(){
		ArrayList<String> list = new ArrayList<String>();
		DataHelper db = new DataHelper();
		SQLiteDatabase sd = db.helper.getWritableDatabase();
		Cursor c = db.query("history", null, null, "_id desc", "10", sd);
		try {
			if (c.getCount()>0){
				c.moveToFirst();
			} for (int i=0;i<c.getCount();i++){
				list.add(c.getString(c.getColumnIndex("search_history")));
				c.moveToNext();
			}
			c.close();
		}catch(Exception ex){
			
		}
		sd.close();
		return list;
	}

}
