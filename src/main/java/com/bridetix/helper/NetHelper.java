package com.bridetix.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class NetHelper {
	/**
	 * Returns an empty string if encoding fails.
	 */
	public static String urlEncode(String s) {
		String ret = "";
		try {
			ret = URLEncoder.encode(s, "UTF-8");
		} catch (Exception ex) {
		}
		return ret;
	}
	
	public static String GetLRC(String uri){
		String cnt=null;
		// The text "null", the placeholder other helpers store, returns null without a cache or
		// network lookup.
		if (uri!=null && uri.equals("null")){
			return cnt;
		}
		cnt = CacheHelper.GetCache(uri);
		if (null==cnt){
			Log.e("GetLRC url",""+uri);
			try {
				URL url;
				if (uri.indexOf("http://")<0){
					url = new URL("http://m.musicsite.example/"+uri);
				}else{
					url = new URL(uri);
				}
				StringBuffer sb = new StringBuffer();
				try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
					String inputLine = null;
					while ((inputLine = in.readLine()) != null) {
						// Lines are rejoined with CRLF, so non-empty downloaded text always ends
						// in "\r\n", and that is the form cached.
						sb.append(inputLine+"\r\n");
					}
				}
				cnt = sb.toString();
				CacheHelper.setCache(cnt,uri);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cnt;
	}
	
	public static Document GetDom(String uri){
		Document document = null;
		Log.e("GetDom",""+uri);
		String content= Get(uri);
		if (content!=null){
			try {
					DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
					// do not expand entity references from downloaded content
					dbfactory.setExpandEntityReferences(false);
					DocumentBuilder db = dbfactory.newDocumentBuilder();
					document = db.parse(new InputSource(new StringReader(content)));
			} catch(Exception e) {  
				e.printStackTrace();
			}
		}
		return document;
	}
	
	public static Bitmap getBitmapFromUrl(String imgUrl) {
		Bitmap bitmap = CacheHelper.getCache(imgUrl);
		if (bitmap == null){
			// With images switched off, cached bitmaps are still returned but nothing new is
			// downloaded.
			if (!SettingHelper.getSetList().set_showimage){
				return null;
			}
			try {
				URL url;
				if (imgUrl.indexOf("http://")>=0){
					url = new URL(imgUrl);
				}else{
					url = new URL("http://m.musicsite.example/"+imgUrl);
				}
				URLConnection conn = url.openConnection();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				bitmap = BitmapFactory.decodeStream(bis);
				bis.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Only a successfully decoded bitmap is cached, so a failed download is retried on the
			// next call.
			if (bitmap!=null){
				CacheHelper.setCache(bitmap, imgUrl);
			}
		}
		return bitmap;
	}
	
	/**
	 * Reads the whole response line by line and returns it, or null on a bad URL or I/O error.
	 */
	private static String Get(String uri) {
		try {
			URL url;
			if (uri.indexOf("http://")<0){
				url = new URL("http://m.musicsite.example/"+uri);
			}else{
				url = new URL(uri);
			}
			StringBuffer sb = new StringBuffer();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
				String inputLine = null;
				while ((inputLine = in.readLine()) != null) {
					sb.append(inputLine+"\r\n");
				}
			}
			return sb.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}	
	

}
