/*
 * Downloads a theme archive over HTTP into a theme folder and returns the outcome as a map of
 * string fields. startThemeDownload creates the folder, then calls downloadFileOnSystem, which
 * opens the connection, may follow one redirect, streams the body to disk and sends percentage
 * updates through publishProgress1 to the ProductManager. The connection and both streams are
 * fields, so cancelThemeDownload can reach the open connection and the finally block can close the
 * streams.
 */
package com.telraria.magicbox.reader.downloader;

import android.util.Log;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.managers.ProductManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ThemeDownloadExecutor {
	
	private String url;
	private String fileName;
	private String folderName;
	private String themeDownloadFolderPath;
	private InputStream is;
	private FileOutputStream fos;
	private ProductManager prodAccess;
	/**
	 * Holds the latest connection, which is replaced when a redirect is followed;
	 * cancelThemeDownload and publishProgress1 read it.
	 */
	private HttpURLConnection ucon;
	
	public ThemeDownloadExecutor(String url,String fileName,String folderName,ProductManager prodAccess){
				this.url = url;
				this.fileName = fileName;
				this.folderName = folderName;
				this.prodAccess = prodAccess;
	}
	
	public String initThemeDownloadFolder(){
		// folderName is appended to the base path with no separator added; the result is kept in a
		// field and also returned.
		themeDownloadFolderPath=AppConstants.themeDownloadFolderPath + folderName;	
		File themeFileDir = new File(themeDownloadFolderPath);
		if (!themeFileDir.exists()) {
			themeFileDir.mkdirs();
		}
		return themeDownloadFolderPath;
	}
	
	public HashMap<String, String> startThemeDownload(String productId) {
		HashMap<String, String> responseCode;
		String themeFolderPath = initThemeDownloadFolder();
		// The archive is written as <folder>/<fileName>.zip, and the "themeFile" type turns on
		// progress reporting in the copy loop.
		responseCode=downloadFileOnSystem(url, themeFolderPath+"/"+fileName+".zip",productId,"themeFile");
		if (responseCode.get("Status").equalsIgnoreCase("Downloaded")) {
			if (responseCode.get("ResponseCode").equalsIgnoreCase("200")) {
				
			}
		}
		return responseCode;
	}
	
	
	/**
	 * Arguments by position: URL, destination path, product id, type; fewer than four throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected HashMap<String, String> downloadFileOnSystem(String... params) {
		String filePath = "";
		String urlStr = params[0];
		filePath = params[1];
		String productId = params[2];
		String type=params[3];
		HashMap<String, String> responseCode;


		System.out.println("ThemeDownloadThread.doInBackground()---   "+urlStr);
		if (!urlStr.startsWith("http")) {
			urlStr = "http://" + urlStr;
			Log.e("HTTP Missing", urlStr);
		}
			responseCode = new HashMap<String, String>();
			File file = null;
			try {
				file = new File(filePath);
				URL url = new URL(urlStr);
				ucon = (HttpURLConnection) url.openConnection();
				ucon.setConnectTimeout(50000);
				ucon.setRequestMethod("GET");
				boolean followRedirects = ucon.getInstanceFollowRedirects();
				if(followRedirects){
					// Reading the status sends the request; if a 302 or 301 still comes back, one
					// hop to its Location header is made on a fresh connection with the same
					// timeout.
					int redirectCheckCode = ucon.getResponseCode();
					if(redirectCheckCode == HttpURLConnection.HTTP_MOVED_TEMP || redirectCheckCode == HttpURLConnection.HTTP_MOVED_PERM){
						String location = ucon.getHeaderField("Location");
						url = new URL(location);

						ucon.disconnect();
						ucon = (HttpURLConnection) url.openConnection();
						ucon.setConnectTimeout(50000);

					}

				}


				if (file.exists()) {
					file.delete();
				}

				// When the status was already read above, this connection is open and the call
				// does nothing; after a redirect it opens the new connection.
				ucon.connect();
				

				// getInputStream throws on error statuses, so this is the server-error path:
				// Status "Error", the raw status in SERVER_ERROR_CODE, and ResponseCode "416"
				// (Range Not Satisfiable) or "-1".
				try {
					is = ucon.getInputStream();
				} catch (Exception e) {
					Log.e("Exception called==", "input stream exception ==== ucon.getInputStream()");
					System.out.println(">>>>>>>>>>>>>>>>> RESPONSE CODE"+ucon.getResponseCode());
					responseCode.put("Status", "Error");
					responseCode.put("BookID",productId);
					responseCode.put("Path",filePath);
					responseCode.put("FILEURL",urlStr);
					
					if (ucon.getResponseCode()==416) {
					   responseCode.put("ResponseCode", "416");
					}else {
						responseCode.put("ResponseCode", "-1");
					}
					
					responseCode.put("SERVER_ERROR_CODE",ucon.getResponseCode()+"");

					e.printStackTrace();

					return responseCode;
				}
				byte[] buffer = new byte[1024];
				long fileSize = ucon.getContentLength();	    // file size extraction from internet connection
				System.out.println("============ file size ============  "+ fileSize);
				responseCode.put("CONTENT FILE SIZE",""+fileSize);
				/**
				 * Checking offline file, is already exist or not.
				 * if exists then download ignore.
				 */
				if(file.exists() && file.length()==fileSize){
					responseCode.put("Status", "Already exists");
					responseCode.put("BookID",productId);
					responseCode.put("Path",filePath);
					responseCode.put("FILEURL",urlStr);
					return responseCode;
				}
				fos = new FileOutputStream(file);
				int bytesRead = 0;
				if (is != null) {
					long total = 0;
					long progressPercentCheck = 0;
					long progressPercent = 0;
					while ((bytesRead = is.read(buffer)) > 0) {
						fos.write(buffer, 0, bytesRead);
						total += bytesRead; // total
						// Whole-number percent written so far; with fileSize 2048 the first
						// 1024-byte read gives 50, and an unknown length (-1) always gives 0.
						long percent = fileSize > 0 ? (total * 100) / (fileSize+0) : 0;
						progressPercent = percent; // Here percentage is calculated
						if (type.equals("themeFile")) {
							// only report when the percentage changes
							if (progressPercent != progressPercentCheck) {
								responseCode.put("Status", "Downloading");
								responseCode.put("BookID", productId);
								responseCode.put("Progress",progressPercent + "");
								responseCode.put("FILEURL",urlStr);

								publishProgress1(responseCode);
								progressPercentCheck = progressPercent;
							}
						}
					}

				}
				try {

					if (ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
						String redirectPath = ucon.getHeaderField("Location");
						System.out.println("Location>>>>> " + redirectPath);
						responseCode.put("redirectPath",redirectPath);
						responseCode.put("FILEURL",urlStr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				fos.flush();
				fos.close();

				try {
					responseCode.put("ResponseCode", ucon.getResponseCode()+"");
					responseCode.put("FILEURL",urlStr);
				} catch (IOException e) {
					responseCode.put("ResponseCode","Offline");
					responseCode.put("FILEURL",urlStr);
					e.printStackTrace();
				}

				// getResponseCode returns -1 when the reply is not valid HTTP, which marks the
				// result "Error" even after bytes were written.
				if (ucon.getResponseCode()==-1) {
					responseCode.put("Status", "Error");
				}else {
					responseCode.put("Status", "Downloaded");
				}
				responseCode.put("BookID",productId);
				responseCode.put("Path",filePath);
				
			} catch (Exception e) {
				// Any other exception in the block ends here with Status "Error" and ResponseCode
				// set to the status or "Offline".
				try {
					responseCode.put("ResponseCode", ucon.getResponseCode()+"");
				} catch (IOException e1) {
					responseCode.put("ResponseCode","Offline");
					e1.printStackTrace();
				}
				responseCode.put("Status", "Error");

				responseCode.put("BookID",productId);
				responseCode.put("Path",filePath);
				responseCode.put("FILEURL",urlStr);

			} finally {
				AppUtil.closeQuietly(is);
				AppUtil.closeQuietly(fos);
			}
			return responseCode;


		}
	
	
	/**
	 * Does nothing before a download opens a connection; after that it disconnects the most recent
	 * one.
	 */
	public void cancelThemeDownload(){
		if (ucon!=null) 
		{
			ucon.disconnect();
			Log.e("Theme Download", "Cancel theme downloading");
		}
	}


	
	
	
	/**
	   * show list item downloading progress
	   */
	  protected void publishProgress1(HashMap<String, String>... responseCode) {
		AppLogs.e("Book Download in Progress...");
			try {
				// Only the first map is forwarded, and only when the status is not -1; if reading
				// the status throws, that update is dropped.
				if (ucon.getResponseCode() != -1) {
					prodAccess.updateThemeProgress(responseCode[0]);   
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
	  }
	

}
