/*
 * Bound service that, when created, reads its port from a string resource and, if a non-loopback
 * IPv4 address is found, starts an HTTP server answering GET requests on "/". Each request names a
 * file through the path query parameter, and source=thumbnail asks for a cached video thumbnail
 * instead of the file itself. A request missing either parameter gets 400, and a file that is
 * absent or outside external storage gets 404.
 */
package com.app.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore.Video.Thumbnails;

import com.app.common.util.Logger;
import com.app.common.util.Util;
import com.app.ui.CastManager;
import com.app.ui.R;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class LocalService extends Service {
	private static final String TAG = "LocalService";
	/**
	 * Always overwritten in onCreate, either by the resource value or by 4321 when that value is
	 * not a number.
	 */
	private int mServerPort = 4325;

	
	private final IBinder mBinder = new MyBinder();

	public class MyBinder extends Binder {
		/**
		 * This method is package-private, so only classes in this package can reach the instance
		 * through the binder.
		 */
		LocalService getService() {
			return LocalService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		String portNumber = getApplication().getString(R.string.port);
		try{
			// For example, a resource of "8080" gives port 8080, while "abc" throws and falls back
			// to 4321.
			mServerPort = Integer.valueOf(portNumber);
		}catch(NumberFormatException nfe){
			mServerPort = 4321;
		}
		buildServer();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private void buildServer(){
		String localServerIp = findIP(true);
		Logger.i(TAG,"Local IP address : [" + localServerIp +"]");
		
		// findIP returns an empty string when no address is found or an error occurs, and then no
		// server is started.
		if(localServerIp.equals("")){
			Logger.e(TAG,"Unable to find IP address of machine");
		}else{
	       
	        AsyncHttpServer localServer = new AsyncHttpServer();
	       	localServer.get("/", new HttpServerRequestCallback() {
	            @Override
	            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
	            	
	            	String source = request.getQuery().getString("source");
	            	String path = request.getQuery().getString("path");
	            	if(source == null || path == null){
	            		response.code(400).end();
	            		return;
	            	}
	            	
	            	boolean  isNeedThumbnail = false;
	            	if(source.equals("thumbnail")){
	            		isNeedThumbnail = true;
	            	}
	            	
	            	// Slashes arrive encoded as the PATH_SEPRETOR token, so
	            	// PATH_SEPRETORsdcardPATH_SEPRETORa.mp4 becomes /sdcard/a.mp4; the token has
	            	// no regex metacharacters, so replaceAll matches it literally.
	            	path = path.replaceAll("PATH_SEPRETOR", "/");
	               	
	            	File file = new File(path);
	            	// only files inside external storage are sent
	            	if(file.exists() && CastManager.isInExternalStorage(file)){
	            		Logger.i(TAG,"Got request of:" + path);
	            		
	            		if(isNeedThumbnail){
	            			File fileCache = new File(Environment.getExternalStorageDirectory()+
	      							getApplication().getString(R.string.app_cache_path));
	      					// The cache folder is created on first use so the thumbnail can be
	      					// written into it.
	      					if(! fileCache.exists()){
	      						fileCache.mkdirs();
	      					}
	      					String name = Util.getCacheFileName(file)+".cac";
	      					fileCache = new File(fileCache,name);
	      					
	            			// A thumbnail already cached for this file is sent as is, which skips
	            			// decoding the video.
	            			if(fileCache.exists() ){
	            				response.sendFile(fileCache);
	            				return; 
	            				
	            			}else{
    	            			Bitmap imageViewBitmap = ThumbnailUtils.createVideoThumbnail(
    	            							  file.getAbsolutePath(), Thumbnails.MINI_KIND);
    	            			if(!Util.saveBitmapToFile(fileCache, imageViewBitmap)){
    	            				response.code(404).end();
    	            				return; 
    	            			}
    	            			// The newly saved cache file is served instead of the video.
    	            			file = fileCache;
	            			}
	            		}
	            		response.sendFile(file);
	            	}else{
	            		response.code(404).end();
	            	}
	            	
	            }
	        });
	
	       	localServer.listen(mServerPort);
		}
	}
	
	/**
	 * Walks every address of every interface, skips loopback, and treats an address without ':' as
	 * IPv4. With preferIPv4 it returns the first IPv4 address and ignores IPv6. Otherwise it
	 * returns the first IPv6 address in upper case. Any exception is printed and "" is returned.
	 */
	private  String findIP(boolean preferIPv4) {
	    try {
	        List<NetworkInterface> interfaces = Collections.list(
	                           NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) {
	            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
	            for (InetAddress addr : addrs) {
	                if (!addr.isLoopbackAddress()) {
	                    String sAddr = addr.getHostAddress();
	                    boolean isIPv4 = (sAddr.indexOf(':')<0);

	                    if (preferIPv4) {
	                        if (isIPv4)
	                            return sAddr;
	                    } else {
	                        if (!isIPv4) {
	                            int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
	                            // For example, fe80::1%wlan0 becomes FE80::1.
	                            return delim<0 ? sAddr.toUpperCase() 
	                            			: sAddr.substring(0, delim).toUpperCase();
	                        }
	                    }
	                }
	            }
	        }
	    } catch (Exception ex){
	    	ex.printStackTrace();
	    }
	    return "";
	}
	
	
}
