/*
 * Downloads one URL into the app's Download folder on external storage, on a new background
 * thread. It reports to a Handler in order: DM_START, then DM_PROGRESS with the percent in obj
 * after each chunk, then DM_COMPLATE or DM_ERR. SetHandler must be called before downloadFile,
 * because the worker sends messages without a null check. The progress fields and the
 * isDownloading flag live on the instance and are written by the worker; GetIsDownloading reads
 * the flag.
 */
package com.bridetix.helper;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.bridetix.nahxa.ContextUtil;
import com.bridetix.nahxa.R;
import com.bridetix.unit.consts.messages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {    
    private final String TAG = "AndroidTest";    
    private Handler handler = null;
    private Message message = null;
    private boolean flag = true;
    private String upfolder;
    private int size = 1;    
    private int hasRead = 0;    
    private int len = 0;
    private byte[] buffer = new byte[4096];
    private int index = 0;
    private boolean isDownloading = false;
    
    public DownloadHelper() {    
    }    

    public void downloadFile(final String urlStr,final String filename) {
    	new Thread(new Runnable(){
    		@Override
   		 	public void run(){
    			// Set at the start of each run and cleared on both the error and the completion
    			// exit.
    			isDownloading = true;
    			
    		 	/*判断文件是否存在*/
    			try {
    				upfolder = ContextUtil.getInstance().getString(R.string.app_name);
    				String folder= Environment.getExternalStorageDirectory()+"/" + upfolder+"/Download/";
    				File f = new File (folder);
    				if (!f.exists())   
    			    {   
    			        f.mkdirs();  
    			    }
    				String saveFile = folder + filename;
    				File file = new File(saveFile);
    				// The name is resolved to a canonical path and must stay inside the Download
    				// folder; "../x", for example, is rejected with an IOException and reported as
    				// DM_ERR.
    				if (!file.getCanonicalPath().startsWith(f.getCanonicalPath() + File.separator)) {
    					throw new IOException("Invalid file name: " + filename);
    				}
    				// An existing file of the same name is removed so the download starts from
    				// empty.
    				if (file.exists()){
    					file.delete();
    				}
    				
    				URL url = new URL(urlStr);    

    				/* 打开连接 */    
    				HttpURLConnection conn = (HttpURLConnection) url.openConnection();    
    				/* 得到文件大小 */    
    				size = conn.getContentLength();
    				try (InputStream is = conn.getInputStream();
    						OutputStream os = new FileOutputStream(saveFile)) {

    					index = 0;
    					hasRead = 0;

    					// getContentLength returns -1 when the length is unknown; clamping to 1
    					// avoids division by zero in the percent calculation.
    					if (size<=0){
    						size=1;
    					}

    					message = new Message();//消息
    					message.what = messages.DM_START;//此类消息发空消息---》
    					handler.sendMessage(message);

    					/*读文件，边读边写，通知界面设置进度条*/  
    					while ((len = is.read(buffer)) != -1) {    
    						os.write(buffer, 0, len);    

    						hasRead = hasRead + len;
    						// The long multiply prevents int overflow on large files. Example:
    						// 1000 bytes read of 2000 gives 1000*100/2000 = 50.
    						index = (int) (hasRead * 100L / size);

    						message = new Message();//消息
    						message.what = messages.DM_PROGRESS;//此类消息，用于报告当前下载进度
    						message.obj = index;//消息中要传送的信息
    						handler.sendMessage(message);//发送消息至UI主线程
    					}
    				}
    			} catch (Exception e) {    
    				// Any failure ends up here, from a bad name, URL or connection to a read or
    				// write error.
    				message = new Message();//消息
    				message.what = messages.DM_ERR;//此类消息发空消息---》
    				handler.sendMessage(message);//发送消息至UI主线程
    				e.printStackTrace();
    				isDownloading = false;
    				return;
    			}

    			message = new Message();//消息
    			message.what = messages.DM_COMPLATE;//此类消息发空消息---》
    			handler.sendMessage(message);//发送消息至UI主线程
    			
    			isDownloading = false;
    		}
    	}).start();
    }    

    public boolean GetIsDownloading(){
    	return isDownloading;
    }
    
    public void SetHandler(Handler handler){
    	this.handler = handler;
    }
}
