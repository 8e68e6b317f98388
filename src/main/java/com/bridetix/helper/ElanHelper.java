/*
 * Persists a list of ten elanList entries in the single elan row. Each itemN column holds one
 * entry as "img|action|content". GetElanList reads the row and parses the columns back into
 * objects; UpdateList joins the fields and rewrites the row.
 */
package com.bridetix.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bridetix.unit.commonType.elanList;

import java.util.ArrayList;

public class ElanHelper {

	public static ArrayList<elanList> GetElanList(){
		ArrayList<elanList> list = new ArrayList<elanList>();
		try {
			DataHelper db = new DataHelper();
			SQLiteDatabase sd = db.helper.getWritableDatabase();
			Cursor c = db.query("elan", null, null, null, null, sd);
			if (c.getCount() > 0){
				c.moveToFirst();
				// Reads item1 through item10 in order. Literal "null", or text that does not split
				// into exactly three parts, becomes a placeholder, so a present row always yields
				// ten entries. Example: "a.jpg|open|hi" gives three fields, but "a|b|" splits into
				// two, because trailing empty strings are dropped, and becomes a placeholder.
				for (int i=1;i<=10;i++){
					String line = c.getString(c.getColumnIndex("item"+i));
					if (line.equals("null")){
						list.add(new elanList("null","null","null"));
					}else{
						String[] arr = line.split("\\|");
						if (arr.length==3){
							list.add(new elanList(arr[0],arr[1],arr[2]));
						}else{
							list.add(new elanList("null","null","null"));
						}
					}
				}
			}
			c.close();
			sd.close();
		}catch(Exception ex ){
			// A failure, such as a null cursor from query, is logged and the entries parsed so far
			// are returned.
			Log.e("elan list err",String.valueOf(ex.getMessage()));
		}
		return list;
	}
	
	public static void UpdateList(ArrayList<elanList> list){
		DataHelper db = new DataHelper();
		ContentValues values = new ContentValues();
		for (int i=0;i<list.size();i++){
			// Entry i goes to column item(i+1), so the list must hold at most ten entries. A field
			// that contains "|" will not parse back into three parts.
			values.put("item"+(i+1), list.get(i).img+"|"+list.get(i).action+"|"+list.get(i).content);
		}
		values.put("loadtime", System.currentTimeMillis());
		db.update("elan", values, null,null);
	}
	
	public static boolean GetIsTimeUP(){
		return true;
	}
}
