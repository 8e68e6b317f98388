/*
 * Keeps a disk cache on external storage for downloaded text and images, keyed by the uppercase
 * MD5 hex of the source URL. Text goes through setCache(String, url) and GetCache as a .txt file,
 * and bitmaps go through setCache(Bitmap, url) and getCache as a .tmp file. Each method hashes the
 * URL, and GetFolder spreads the files across three nested one-character directories taken from
 * the first three hash characters. Writers create those directories first and replace any existing
 * file. Read and write failures are logged and surface as a null result, and CleanCache removes
 * the whole cache tree.
 */
package com.bridetix.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.bridetix.nahxa.ContextUtil;
import com.bridetix.nahxa.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.util.EncodingUtils;

public class CacheHelper {
	public static final String tag="CacheHelper";
	
    /**
     * Resolved once, when the class is first loaded, from the app name string, so ContextUtil must
     * already hold an instance by then; the same name roots every cache path.
     */
    private static String upfolder = ContextUtil.getInstance().getString(R.string.app_name);

    public static void CleanCache(){
    	try {
    		File F = new File(Environment.getExternalStorageDirectory()+"/" + upfolder +"/cache/");  
    		DelFile(F);
    	}catch (Exception ex) {
    		Log.e(tag,String.valueOf(ex.getMessage()));
    	}
	}
    
    /**
     * Deletes depth-first: children go before their directory because File.delete does not remove
     * a non-empty directory.
     */
    public static void DelFile(File F){  
        if(F.isDirectory()){  
            int t = F.listFiles().length;  
            File[] Fs =    F.listFiles();  
            for(int i=0;i<t;i++){  
                DelFile(Fs[i]);  
            }  
            F.delete();  
        }else{  
            F.delete();  
        }  
    } 

	/**
	 * Returns null when nothing is cached for the URL or the file cannot be decoded, so callers
	 * treat null as a miss and download again.
	 */
	public static Bitmap getCache(String url){
		String _name = getMD5Str(url);
		String filename =  GetFolder(_name) + _name +".tmp";
		File file = new File(filename);
        Bitmap bitmap = null;
		if (file.exists()){
			try {
				bitmap = BitmapFactory.decodeFile(filename);  
		    }catch (Exception ex) {
		    	bitmap=null;
		    	Log.e(tag,String.valueOf(ex.getMessage()));
		    }
		}
		return bitmap;
	}
	
	/**
	 * Returns null on a miss; otherwise reads the whole file into one buffer sized by available()
	 * and decodes it as UTF-8.
	 */
	public static String GetCache(String url){
		String _name = getMD5Str(url);
		String filename =  GetFolder(_name) + _name +".txt";
		File file = new File(filename);
        String ret = null;
		if (!file.exists()){
			return ret;
		}
		try {
			FileInputStream fin = new FileInputStream(file);            
            int length = fin.available();         
            byte [] buffer = new byte[length];             
            fin.read(buffer);             
            ret = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();             
        }
        catch(Exception e)
        {
        	Log.e("file read", e.getMessage());
        }
        return ret;
	}
	
	/**
	 * Bytes come from getBytes() with the platform default charset, which on Android is UTF-8, the
	 * charset GetCache decodes with.
	 */
	public static void setCache(String Content,String url){
		String _name = getMD5Str(url);
		String filename =  GetFolder(_name) + _name +".txt";
		File file = new File(filename);
		if (file.exists()){
			file.delete();
		}
        try {
        	CreateFolder(_name);
        	try (FileOutputStream outStream = new FileOutputStream(file)) {
        		outStream.write(Content.getBytes());
        	}
        } catch(Exception ex) {
        	Log.e("fread", String.valueOf(ex.getMessage()));
        }
	}
	
	/**
	 * Every bitmap is re-encoded as JPEG at quality 100, whatever its source format, under the
	 * .tmp name that getCache reads.
	 */
	public static void setCache(Bitmap Content,String url){
		String _name = getMD5Str(url);
		String filename =  GetFolder(_name) + _name +".tmp";
		File file = new File(filename);
		if (file.exists()){
			file.delete();
		}
        try {
        	CreateFolder(_name);
        	try (FileOutputStream fOut = new FileOutputStream(filename)) {
        		Content.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        		fOut.flush();
        	}
        } catch(Exception ex) {
        	Log.e(tag, String.valueOf(ex.getMessage()));
       }
	}
	
	/**
	 * Example: a hash starting "A1B" maps to <external storage>/<app name>/cache/A/1/B/. The name
	 * needs at least three characters, and an MD5 hex string always has 32.
	 */
	private static String GetFolder(String _name) {
		String folder="";
		folder = Environment.getExternalStorageDirectory()+"/" + upfolder +"/cache/"+_name.substring(0,1)+"/"+_name.substring(1,2)+"/"+_name.substring(2,3)+"/";
		return folder;
	}
	
	private static void CreateFolder(String _name){
		File f = new File (GetFolder(_name));   
	    if (!f.exists())   
	    {   
	        f.mkdirs();  
	    }   
	}
	
	
	/**
	 * Returns lowercase hex, or null for null input. Each byte is masked with 0xFF to drop sign
	 * extension and zero-padded to two digits, so byte 0x0A becomes "0a" rather than "a".
	 */
	public static String getMD5Bytes(byte[] buff) {
		if (buff!=null){
			MessageDigest messageDigest = null;
	
			try {
				messageDigest = MessageDigest.getInstance("MD5");
				messageDigest.reset();
				messageDigest.update(buff);
			} catch (NoSuchAlgorithmException e) {
				System.out.println("NoSuchAlgorithmException caught!");
				System.exit(-1);
			}
	
			byte[] byteArray = messageDigest.digest();
	
			StringBuffer md5StrBuff = new StringBuffer();
	
			for (int i = 0; i < byteArray.length; i++) {
				if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
					md5StrBuff.append("0").append(
							Integer.toHexString(0xFF & byteArray[i]));
				else
					md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
			return md5StrBuff.toString().toLowerCase();
		}
		return null;
	 }
	
	 /**
	  * Same hex encoding as getMD5Bytes but uppercase, so byte 0x0A becomes "0A". Cache file names
	  * and folders use this form, and the process exits if MD5 is unavailable.
	  */
	 public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
	
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		byte[] byteArray = messageDigest.digest();
	
		StringBuffer md5StrBuff = new StringBuffer();
	
		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
	
		return md5StrBuff.toString().toUpperCase();
	 }
}
