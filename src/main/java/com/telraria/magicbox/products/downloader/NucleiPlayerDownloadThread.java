/*
 * Downloads a zip archive over HTTP on a background thread into a temporary folder under external
 * storage's Android/data, then, on the UI thread, unpacks it, replaces the installed copy under
 * the app's nuclei_player folder and records its version in SharedPreferences. doInBackground
 * returns a status map, and unzipNucleiPlayer reads its "Status" and "ResponseCode" entries to
 * decide whether to unzip. A Timer is scheduled before connecting and closes the shared connection
 * and streams if it fires. It is cancelled once the response body opens, and again in
 * onPostExecute. Each branch of unzipNucleiPlayer ends by deleting the temporary folder and hiding
 * the view's progress.
 */
package com.telraria.magicbox.products.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UnZipper;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.contract.HomeContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class NucleiPlayerDownloadThread extends AsyncTask<String, Void, HashMap<String, String>> {
	/**
	 * fileLocation is kept as a field because onPostExecute needs it after doInBackground has
	 * returned.
	 */
	private String downloadServerPath, fileVersion, fileName, fileLocation;
	private HomeActivity mActivity;
	private Timer timeOutTimer;
	/**
	 * The connection and streams are fields so the timer task, which runs on the Timer's own
	 * thread, can close them.
	 */
	private HttpURLConnection ucon;
	private InputStream is;
	private FileOutputStream fos;
	private HomeContract.View view;


	public NucleiPlayerDownloadThread(HomeActivity activity, HomeContract.View view) {
		mActivity = activity;
		// A cancelled Timer cannot be scheduled again, so each instance serves one execution, as
		// AsyncTask also requires.
		timeOutTimer = new Timer();
		this.view = view;
	}

	@Override
	protected HashMap<String, String> doInBackground(String... nucleiServerPath_FileVersion) {
		int status;

		// Expects at least three parameters in the order server path, file name, version; fewer
		// throws before the try block is reached.
		downloadServerPath = nucleiServerPath_FileVersion[0];
		fileName = nucleiServerPath_FileVersion[1];
		fileVersion = nucleiServerPath_FileVersion[2];


        // For a file name "player" the folder is <external>/Android/data/player_temp and the zip
        // path is .../player_temp/player.zip.
        fileLocation = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data" + "/"
                + nucleiServerPath_FileVersion[1] + "_temp";

		String systemFileZipPath = fileLocation + "/" + fileName +".zip";

        System.out.println("Nuclei Path downloadServerPath --- "+downloadServerPath);
        System.out.println("Nuclei Path"+" systemFileZipPath --- "+systemFileZipPath);




		// The timer starts before connecting, so its 15 seconds cover connecting and waiting for
		// response headers, alongside the connection's own 15000 ms timeouts.
		initTimeOutTimer();
		// check if downloadServerPath contains http
		if(!downloadServerPath.startsWith("http"))
		{
			downloadServerPath = "http://" + downloadServerPath;
			Log.e("HTTP Missing", downloadServerPath);
		}
		HashMap<String, String> statusMap = new HashMap<String, String>();
		try {
			File file = new File(systemFileZipPath);
			URL url = new URL(downloadServerPath);
			ucon = (HttpURLConnection) url.openConnection();
			ucon.setConnectTimeout(15000);
			ucon.setReadTimeout(15000);
			ucon.setRequestMethod("GET");
			if (file.exists()) {
				file.delete();
			}
			ucon.connect();
			try
			{
				is = ucon.getInputStream();
			}
			catch (Exception e) {
				Log.e("Exception called======", "input stream exception ==== ucon.getInputStream()");
				status = ucon.getResponseCode();
				System.out.println(">>>>>>>>>>>>>>>>> RESPONSE CODE"+status);
				statusMap.put("Status", "Error");
				statusMap.put("Path", systemFileZipPath);
				statusMap.put("FILEURL", downloadServerPath);
				if(ucon.getResponseCode() == 416)
				{
					statusMap.put("ResponseCode", "416");
				}

				else
				{
					statusMap.put("ResponseCode", "-1");

				}
				statusMap.put("SERVER_ERROR_CODE", ""+ucon.getResponseCode());
				e.printStackTrace();
				status = ucon.getResponseCode();
				statusMap.put("FILE_NAME",fileName);
				statusMap.put("FILE_VERSION",fileVersion);
				return statusMap;

			}

			byte buffer[] = new byte[1024];
			// getContentLength gives -1 when the length header is absent or too large for an int.
			long fileSize = ucon.getContentLength();
			//Nicely terminate the timer
			if (timeOutTimer != null)
			{
				Log.e("Time Out Timer", "Cancelling time out timer, download Nuclei player begins");
				timeOutTimer.cancel();
			}
			System.out.println("============ file size ============  "+fileSize);
			statusMap.put("CONTENTFILESIZE", ""+fileSize);
			// This map has no ResponseCode and its Status is not "Downloaded", so
			// unzipNucleiPlayer takes its failure branch and deletes the folder.
			if(file.exists()&&file.length()==fileSize)
			{
				statusMap.put("Status", "Already exists");
				statusMap.put("Path", systemFileZipPath);
				statusMap.put("FILEURL", downloadServerPath);

				status = ucon.getResponseCode();
				statusMap.put("FILE_NAME",fileName);
				statusMap.put("FILE_VERSION",fileVersion);
				return statusMap;
			}
			fos = new FileOutputStream(file);
			long total = 0;
			int read;
			if (is != null) {
				// Copies the body in 1024-byte chunks until read returns -1 at end of stream.
				while ((read = is.read(buffer)) > 0) {
					fos.write(buffer, 0, read);
					total += read;
					long progress = total * 100 / (fileSize+0);


				}
			}
			try {
				// A 301 or 302 seen here was not followed by the connection; its Location target
				// goes into the map as redirectPath, which unzipNucleiPlayer does not read.
				if (ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
						|| ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM)
				{
					String newUrl = ucon.getHeaderField("Location");

					System.out.println("Location>>>>> "+newUrl);
					statusMap.put("redirectPath", newUrl);
					statusMap.put("FILEURL", downloadServerPath);


				}
			} catch (Exception e3) {
				e3.printStackTrace();
			}
			fos.flush();
			fos.close();

			// If reading the status throws, ResponseCode becomes "Offline", which fails the "200"
			// test in unzipNucleiPlayer.
			try {
				statusMap.put("ResponseCode", ""+ucon.getResponseCode());
				statusMap.put("FILEURL", downloadServerPath);
			} catch (IOException e2) {

				statusMap.put("ResponseCode", "Offline");
				statusMap.put("FILEURL", downloadServerPath);
				e2.printStackTrace();
			}
			// getResponseCode returns -1 when the reply is not valid HTTP. Any other code, such as
			// 206, is marked Downloaded, and unzipNucleiPlayer also requires "200".
			if (ucon.getResponseCode() == -1) {
				statusMap.put("Status", "Error");
			} else {
				statusMap.put("Status", "Downloaded");
			}
			statusMap.put("Path", systemFileZipPath);
			status = ucon.getResponseCode();
			statusMap.put("FILE_NAME",fileName);
			statusMap.put("FILE_VERSION",fileVersion);

		} catch (Exception ex) {
			try {
				statusMap.put("ResponseCode", ""+ucon.getResponseCode());
			} catch (IOException e1) {
				statusMap.put("ResponseCode", "Offline");
				e1.printStackTrace();
			}
			statusMap.put("Status", "Error");
			statusMap.put("Path", systemFileZipPath);
			statusMap.put("FILEURL", downloadServerPath);
			try {
				status = ucon.getResponseCode();
			} catch (IOException e) {
				e.printStackTrace();
			}
			statusMap.put("FILE_NAME",fileName);
			statusMap.put("FILE_VERSION",fileVersion);
		} finally {
			AppUtil.closeQuietly(is);
			AppUtil.closeQuietly(fos);
		}
		return statusMap;
	}

	/**
	 * Schedules the timeOutTimer to close the connection after 15 seconds
	 * unless the download has begun and cancelled it
	 */
	private void initTimeOutTimer(){
		// The task fires 15000 ms after scheduling and waits one more second, so it acts at about
		// 16 s. Closing the stream and disconnecting makes a blocked read in doInBackground fail,
		// so doInBackground returns an Error map.
		timeOutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.e("Time Out Timer","Time out timer start");
				try {
					Thread.sleep(1*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.e("Time Out Timer","Cancelling http connection");
				try{
					if(is!=null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e){
					e.printStackTrace();
				}
				try{
					if(fos!=null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e){
					e.printStackTrace();
				}
				try{
					ucon.disconnect();
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}, 15000);
	}


	@Override
	protected void onPreExecute() {
		Log.e("Nuclei Download Init", "onPreExecute start downloading Nuclei player");

	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {

		Log.e("Nuclei Download Init", "onPostExecute Nuclei player downloading complete");
		//Nicely terminate the timer
		if (timeOutTimer != null)
		{
			Log.e("Time Out Timer", "Cancelling timeOutTimer onPostExecute");
			timeOutTimer.cancel();
		}

		unzipNucleiPlayer(fileLocation,result);

	}

    /**
     * Runs on the UI thread when called from onPostExecute. It proceeds only for Status
     * "Downloaded" with ResponseCode "200". It extracts <fileLocation>/<name>.zip into
     * <fileLocation>/<name>/, e.g. .../player_temp/player/, and then copies that folder to
     * nuclei_player/<name>.
     */
    public void unzipNucleiPlayer(String fileLocation, HashMap<String , String> result){
        if (result.get("Status").equals("Downloaded") && result.get("ResponseCode").equalsIgnoreCase("200")) {
            String systemPath_source = fileLocation;
            String zipFileName = systemPath_source + "/" +result.get("FILE_NAME")+".zip";
            String basePath = systemPath_source + "/" + result.get("FILE_NAME");
            UnZipper unZipper = new UnZipper(zipFileName, basePath + "/");
            boolean isUnzipped = unZipper.unzip();
            if(isUnzipped){
                try {
                    // view must be a HomeActivity here, since it is cast to one. The preferences
                    // file and its key are both named after the file name, and the value is the
                    // version.
                    SharedPreferences fileVersionSp = ((HomeActivity)view).getSharedPreferences(result.get("FILE_NAME"), Context.MODE_PRIVATE);
                    String systemPath_target = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/Android/data" + "/" + (MagicBoxApp.appContext).getPackageName() + "/nuclei_player" + "/"
                            + result.get("FILE_NAME");

                    File sourceDir = new File(basePath);
                    File targetDir = new File(systemPath_target);


                    // The stored version is cleared before the old copy is deleted. The new
                    // version is written only after copyDirectory returns without throwing, so a
                    // version is never recorded for a partial copy.
                    if (targetDir.exists()) {
                        fileVersionSp.edit().clear().commit();
                        AppUtil.deleteDirectory(targetDir);
                    }

                    copyDirectory(sourceDir,targetDir);

                    fileVersionSp.edit().putString(result.get("FILE_NAME"),result.get("FILE_VERSION")).commit();


                } catch (IOException e) {
                    e.printStackTrace();
                    AppUtil.deleteDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/Android/data" + "/" + (MagicBoxApp.appContext).getPackageName() + "/nuclei_player" + "/"
                            + result.get("FILE_NAME")));
                } finally {
                    // The temporary folder is removed and progress hidden whether the copy
                    // succeeded or not.
                    AppUtil.deleteDirectory(new File(fileLocation));
                    view.hideProgress();
                }
            } else {
                AppUtil.deleteDirectory(new File(fileLocation));
                view.hideProgress();
            }
        }  else {
            AppUtil.deleteDirectory(new File(fileLocation));
            view.hideProgress();
        }
    }

    /**
     * Recursively mirrors sourceLocation into targetLocation. Directories are created with mkdirs,
     * and each file is copied after its parent directory is ensured. For example, base/a/b.txt
     * becomes target/a/b.txt. Files already in the target are not removed, and an IOException is
     * thrown when a directory cannot be created.
     */
    public void copyDirectory(File sourceLocation , File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            // make sure the directory of the target file exists
            File directory = targetLocation.getParentFile();
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }

            AppUtil.copyFromDirectory(sourceLocation, targetLocation);
        }
    }

}
