/*
 * Stores and reads song entries in a local "playlist" table through DataHelper, mapping rows to
 * and from plyList objects. GetPlayList lists one music type newest first. GetMusicType also
 * serves as an existence check by id. saveSong uses that check to drop older rows for the same id,
 * then inserts the song again as a download with its url rewritten to a local file path.
 */
package com.bridetix.nahxa.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.bridetix.helper.CacheHelper;
import com.bridetix.helper.DataHelper;
import com.bridetix.nahxa.ContextUtil;
import com.bridetix.nahxa.R;
import com.bridetix.unit.commonType.plyList;
import com.bridetix.unit.consts.ServiceConst;

import java.util.ArrayList;

public class PlayList {

	public final static String tag = "PlayList";
	
	/**
	 * The exception is only logged, so when any step throws the caller gets an empty or partly
	 * filled list; rows come in descending _id order.
	 */
	public static ArrayList<plyList> GetPlayList(String musicType) {

		ArrayList<plyList> plylist = new ArrayList<plyList>();
		try {
			DataHelper db = new DataHelper();
			String[] whereValue = { musicType };
			SQLiteDatabase sd = db.helper.getWritableDatabase();
			Cursor c = db.query("playlist", "musictype=?", whereValue, "_id desc", null, sd );

			if (c.getCount() > 0)
				c.moveToFirst();

			// Steps the cursor once per row; moveToFirst is skipped only when there are no rows,
			// and then the loop body never runs.
			for (int i = 0; i < c.getCount(); i++) {

				plyList pl = new plyList();
				pl._id = c.getInt(c.getColumnIndex("_id"));
				pl.id = c.getInt(c.getColumnIndex("id"));
				pl.musictype = c.getInt(c.getColumnIndex("musictype"));
				pl.title = c.getString(c.getColumnIndex("title"));
				pl.singer = c.getString(c.getColumnIndex("singer"));
				pl.img = c.getString(c.getColumnIndex("img"));
				pl.lrc = c.getString(c.getColumnIndex("lrc"));
				pl.url = c.getString(c.getColumnIndex("url"));

				plylist.add(pl);
				c.moveToNext();
			}
			c.close();
			sd.close();
			
		} catch (Exception ex) {
			Log.e(tag, ex.getMessage() + "");
		}
		return plylist;
	}

	public static void addPlayList(plyList pl) {

		try {
			DataHelper db = new DataHelper();
			ContentValues values = new ContentValues();
			
			values.put("id", pl.id);
			values.put("musictype", pl.musictype);
			values.put("title", pl.title);
			values.put("singer", pl.singer);
			values.put("img", pl.img);
			values.put("lrc", pl.lrc);
			values.put("url", pl.url);
			db.add("playlist", values);

		} catch (Exception ex) {
			Log.e(tag, ex.getMessage() + "");
		}
	}
	
	public static void delPlayList(String where,String[] arg) {
		DataHelper db = new DataHelper();
		db.delete("playlist", where, arg);
	}
	
	/**
	 * Returns the musictype of the newest row with the given id, or -1 when none matches; unlike
	 * the other readers, exceptions here reach the caller.
	 */
	public static int GetMusicType(String id) {
		
		DataHelper db = new DataHelper();
		String[] whereValue = { id };
		int ret = -1;
		SQLiteDatabase sd = db.helper.getWritableDatabase();
		Cursor c = db.query("playlist", "id=?", whereValue, "_id desc", null, sd);
		
		if (c.getCount() < 1){ 
			ret = -1;
		}else{
			c.moveToFirst();
			ret = c.getInt(c.getColumnIndex("musictype"));
		}
		c.close();
		sd.close();
		
		return ret;
	}
	
	public static void saveSong(plyList pl){
		
		if (PlayList.GetMusicType(pl.id+"") != -1) {
			String idValue = pl.id + "";
			PlayList.delPlayList("id=?", new String[] { idValue });
		}
		// The url is hashed before it is overwritten, so the file name comes from the remote
		// address: external storage + "/<app name>/Download/" + MD5 of the url + ".mp3". pl itself
		// is changed in place.
		pl.musictype = ServiceConst.MUSICTYPE_DOWN;
		String upfolder = ContextUtil.getInstance().getString(R.string.app_name);
		String folder = Environment.getExternalStorageDirectory() + "/" + upfolder + "/Download/" ;
		
		String saveFile = folder + CacheHelper.getMD5Str(pl.url) + ".mp3";
		pl.url = saveFile;
		PlayList.addPlayList(pl);
	}
}
