/*
 * Loads and saves the app settings in the single app_set row, mapping each 0/1 integer column to a
 * boolean field of setList. getSetList returns global.set_list when it is non-null and otherwise
 * reads the database, without storing the result there. UpdateSetList writes every flag and then
 * clears global.set_list, so an older copy held there is not returned afterwards.
 */
package com.bridetix.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bridetix.unit.commonType.setList;
import com.bridetix.unit.consts.global;

public class SettingHelper {
	
	public static setList getSetList(){
		setList setlist = null;
		if (global.set_list!=null){
			setlist = global.set_list;
		}else{
			setlist = new setList();
			DataHelper db = new DataHelper();
			SQLiteDatabase sd = db.helper.getWritableDatabase();
			
			try {
				Cursor c = db.query("app_set", null, null, null, null, sd);
				// An empty table leaves the new setList with its default field values.
				if (c.getCount()>0){
					c.moveToFirst();
					// Only the value 1 reads as true; 0 or any other number gives false.
					setlist.set_showimage= c.getInt(c.getColumnIndex("set_showimage"))==1;
					setlist.set_down_only_wifi= c.getInt(c.getColumnIndex("set_down_only_wifi"))==1;
					setlist.set_next_to_action= c.getInt(c.getColumnIndex("set_next_to_action"))==1;
					setlist.set_play_show_notification= c.getInt(c.getColumnIndex("set_play_show_notification"))==1;
					setlist.set_downcomplate_auto_play= c.getInt(c.getColumnIndex("set_downcomplate_auto_play"))==1;
					setlist.set_use_basic_charachter= c.getInt(c.getColumnIndex("set_use_basic_charachter"))==1;
					setlist.set_use_ULY= c.getInt(c.getColumnIndex("set_use_ULY"))==1;
					setlist.set_use_lock_screen= c.getInt(c.getColumnIndex("set_use_lock_screen"))==1;
				}
				c.close();
			}catch (Exception ex) {
				Log.e(SettingHelper.class.getName(),String.valueOf(ex.getMessage()));
			}
			sd.close();
		}
		return setlist;
	}
	
	public static void UpdateSetList(setList setlist){
		DataHelper db = new DataHelper();
		ContentValues values = new ContentValues();
		values.put("set_showimage", setlist.set_showimage?1:0);
		values.put("set_down_only_wifi", setlist.set_down_only_wifi?1:0);
		values.put("set_next_to_action", setlist.set_next_to_action?1:0);
		values.put("set_play_show_notification", setlist.set_play_show_notification?1:0);
		values.put("set_downcomplate_auto_play", setlist.set_downcomplate_auto_play?1:0);
		values.put("set_use_basic_charachter", setlist.set_use_basic_charachter?1:0);
		values.put("set_use_ULY", setlist.set_use_ULY?1:0);
		values.put("set_use_lock_screen", setlist.set_use_lock_screen?1:0);
		// A null where rewrites every row, and the table holds only the row seeded when the
		// database is created.
		db.update("app_set", values, null,null);
		global.set_list = null;
	}

}
