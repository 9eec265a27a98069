/*
 * Downloads an assessment player zip over HTTP in the background, unpacks it and installs it in
 * place of any earlier copy. doInBackground saves the body to disk and returns a string map with
 * the outcome. onPostExecute passes that map to unzipAssessmentPlayer, which unpacks and copies on
 * a plain thread. Whether install succeeds or fails, control goes back to the UI thread through
 * callNow. A Timer races the connection setup and closes the shared connection and streams if no
 * input stream has arrived within fifteen seconds.
 */
package com.telraria.magicbox.products.downloader;

import android.os.AsyncTask;
import android.util.Log;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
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

/**
 * Takes three String parameters, reports integer percentages as progress, and yields a map whose
 * "Status" key is always set on every return path.
 */
public class AssessmentPlayerDownloadThread extends AsyncTask<String, Integer, HashMap<String, String>> {
    private HomeContract.View mActivity;
    private HomeActivity mContext;
    /**
     * The connection and both streams are fields rather than locals so that the timer thread can
     * close them from outside the download.
     */
    private HttpURLConnection ucon;
    /**
     * Created with the task, so each instance can arm its timeout only once; a cancelled Timer
     * cannot be scheduled again.
     */
    private Timer timeOutTimer = new Timer();
    private String fileLocation;
    private String assessmentPlayerVersion;
    private InputStream is;
    private FileOutputStream fos;

    /**
     * The HomeActivity supplies runOnUiThread and its presenter, while the View receives progress
     * text and hide requests.
     */
    public AssessmentPlayerDownloadThread(HomeActivity context, HomeContract.View activity) {
        this.mActivity = activity;
        this.mContext = context;
    }

    @Override
    protected HashMap<String, String> doInBackground(String... params) {

        // Parameters are expected in the order URL, target folder and player version, and the last
        // two are kept in fields for use in onPostExecute.
        String url = params[0];
        fileLocation = params[1];
        assessmentPlayerVersion = params[2];
        String fileName = fileLocation + "/assessment_player.zip";
        System.out.println("DownloadThread.doInBackground()--- " + url);
        System.out.println("DownloadThread.doInBackground()--- assessmentPlayerVersion :" + assessmentPlayerVersion);
        System.out.println("DownloadThread.doInBackground()--- fileLocation :" + fileLocation);
        // Check for time out

        initTimeOutTimer();
        // A URL with no scheme gets plain HTTP prepended; any value already starting with "http",
        // including https, is left unchanged.
        if (!url.startsWith("http")) {
            url = "http://" + url;
            Log.e("HTTP Missing", url);
        }


        // Common Code to download package
        int count;
        HashMap<String, String> pathHashmap = new HashMap<String, String>();
        try {
            long total = 0;
            File file = new File(fileName);
            // Both connect and read timeouts are 15 seconds, matching the delay of the separate
            // timer armed just above.
            ucon = (HttpURLConnection) new URL(url).openConnection();
            ucon.setConnectTimeout(15000);
            ucon.setReadTimeout(15000);
            ucon.setRequestMethod("GET");

            // remove any previous download
            if (file.exists()) {

                file.delete();
            }

            ucon.connect();

            // If the server answers with an error status, getInputStream throws and the task
            // returns at once with Status "Error", a ResponseCode of "416" or "-1", and the raw
            // status in SERVER_ERROR_CODE.
            try {
                is = ucon.getInputStream();
            } catch (Exception e) {
                Log.e("Exception called===", "input stream exception ========== ucon.getInputStream()");
                timeOutTimer.cancel();
                System.out.println(">>>>>>>>>>>>>>>>> RESPONSE CODE" + ucon.getResponseCode());
                pathHashmap.put("Status", "Error");
                pathHashmap.put("Path", fileName);
                pathHashmap.put("FILEURL", url);
                if (ucon.getResponseCode() == 416) {
                    // Requested range not satisfiable

                    pathHashmap.put("ResponseCode", "416");

                } else {

                    pathHashmap.put("ResponseCode", "-1");
                }
                pathHashmap.put("SERVER_ERROR_CODE", ucon.getResponseCode() + "");
                e.printStackTrace();
                String serverMsgInfo = String.valueOf(ucon.getResponseCode());
                return pathHashmap;
            }

            byte data[] = new byte[1024];
            // getContentLength returns -1 when the server sends no length, so progress updates are
            // then skipped but the download still runs.
            long fileLength = ucon.getContentLength();

            // cancel the time out timer
            if (timeOutTimer != null) {
                Log.e("Time Out Timer", "Cancelling time out timer, download assessment player begins");
                timeOutTimer.cancel();
            }

            System.out.println("============ file size ============  " + fileLength);
            // The reported size is stored as text, so an unknown length is recorded as "-1".
            pathHashmap.put("CONTENTFILESIZE", fileLength + "");

            if (file.exists()) {

                if (file.length() == fileLength) {
                    // Return if file is already complete
                    pathHashmap.put("Status", "Already exists");
                    pathHashmap.put("Path", fileName);
                    pathHashmap.put("FILEURL", url);

                    String serverMsgInfo = String.valueOf(ucon.getResponseCode());
                    return pathHashmap;
                }
            }

            fos = new FileOutputStream(file);

            if (is != null) {
                // Reads in 1 KB chunks until read returns -1 at end of stream, adding each chunk
                // to the running total used for progress.
                while ((count = is.read(data)) > 0) {
                    fos.write(data, 0, count);
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) {
                        // The multiplication is done in long before the cast, so large files don't
                        // overflow; for example, 512000 of 1024000 bytes gives 51200000 / 1024000
                        // = 50 percent.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                }
            }
            try {
                // After the body is read, a 302 or 301 status stores the Location header as
                // "redirectPath" so the caller can see where the file moved.
                if ((ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)
                        || (ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM)) {
                    String location = ucon.getHeaderField("Location");
                    System.out.println("Location>>>>> " + location);
                    pathHashmap.put("redirectPath", location);
                    pathHashmap.put("FILEURL", url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            fos.flush();
            fos.close();
            try {
                // If reading the status fails with an IOException, "Offline" is stored instead of
                // a number.
                pathHashmap.put("ResponseCode", ucon.getResponseCode() + "");
                pathHashmap.put("FILEURL", url);
            } catch (IOException e) {
                pathHashmap.put("ResponseCode", "Offline");
                pathHashmap.put("FILEURL", url);
                e.printStackTrace();
            }
            // Status is "Downloaded" unless the connection reports -1, meaning no valid HTTP
            // status could be parsed.
            if (ucon.getResponseCode() == -1) {
                pathHashmap.put("Status", "Error");
            } else {
                pathHashmap.put("Status", "Downloaded");
            }
            pathHashmap.put("Path", fileName);
            String serverMsgInfo = String.valueOf(ucon.getResponseCode());
            return pathHashmap;
        } catch (Exception e) {
            // Any failure during download lands here: the timer is stopped and both streams are
            // closed quietly before the error map is built below.
            timeOutTimer.cancel();
            AppUtil.closeQuietly(fos);
            AppUtil.closeQuietly(is);
        }

        // Builds the error map; the status read may itself throw once the connection is broken,
        // which again yields "Offline".
        try {
            pathHashmap.put("ResponseCode", ucon.getResponseCode() + "");

        } catch (IOException e) {
            pathHashmap.put("ResponseCode", "Offline");
            e.printStackTrace();
        }
        pathHashmap.put("Status", "Error");
        pathHashmap.put("Path", fileName);
        pathHashmap.put("FILEURL", url);
        try {
            String serverMsgInfo = String.valueOf(ucon.getResponseCode());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only this error path disconnects here; the success paths return with the connection
        // still open.
        ucon.disconnect();
        return pathHashmap;

    }

    /**
     * Schedules a single run 15 seconds after the download starts, on the Timer's own thread
     * rather than the AsyncTask thread.
     */
    private void initTimeOutTimer() {
        timeOutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("Time Out Timer", "Time out timer start");
                try {
                    // Waits one more second after the deadline before tearing anything down, so
                    // the real cutoff is about 16 seconds.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                Log.e("Time Out Timer", "Cancelling http connection");
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }


                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // cancel the http connection if any

                try {
                    // Disconnecting makes a blocked connect or read in doInBackground throw, which
                    // sends it to the outer catch and the error map.
                    ucon.disconnect();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }, 15000L);
    }

    @Override
    protected void onPreExecute() {
        // Only logs whether a player is already installed; nothing is deleted or changed before
        // the download.
        File dir = new File(AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH);
        if (dir.exists()) {

            Log.e("preferenceSavedVersion", "ARS file exists");
        }
    };

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // The message starts with the percentage, for example "50 %", followed by the localized
        // downloading text.
        Log.v("Progress", "Progress is " + progress[0] + " %");
        this.mActivity.updateProgress("\n" + progress[0] + " % \n\n " + AppUtil.getStringResourceByName(R.string.assessment_player_being_downloaded_msg));
    }

    @Override
    protected void onPostExecute(HashMap<String, String> response) {
        Log.e("Assesment Download Init", "onPostExecute assessment player downloading complete");
        unzipAssessmentPlayer(fileLocation, assessmentPlayerVersion, response);
    }

    /**
     * The zip is taken from the temp folder and unpacked into a subfolder of that same folder
     * named by ASSESSMENT_PLAYER_FILE_NAME.
     */
    public void unzipAssessmentPlayer(final String assessmentPlayerTempFolderPath, final String assessmentVersion, final HashMap<String, String> response) {
        // Installs only when both the download status and an HTTP 200 code match; because of the
        // &&, ResponseCode is read only after Status equals "Downloaded".
        if (response.get("Status").equalsIgnoreCase("Downloaded") && (response.get("ResponseCode").equals("200"))) {
            AppLogs.e("unzipAssessmentPlayer", "Assessment Player unzip start");
            // Unzipped into the temp folder first; the copy below replaces the installed player with it.
            final UnZipper unzipPlayer = new UnZipper(assessmentPlayerTempFolderPath + "/" + AppConstants.ASSESSMENT_PLAYER_TEMP_FILE_NAME, assessmentPlayerTempFolderPath + "/" + AppConstants.ASSESSMENT_PLAYER_FILE_NAME + "/");
            this.mActivity.updateProgress(AppUtil.getStringResourceByName(R.string.assessment_player_unzip_msg));
            // Unzipping and copying are file work, so they run off the UI thread, and only the
            // final callNow is posted back.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (unzipPlayer.unzip()) {
                        AppLogs.e("AP","Assessment Player unzip successful");
                        try {
                            File installedPlayerDir = new File(AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH);
                            File unzippedPlayerDir = new File(assessmentPlayerTempFolderPath + "/" + AppConstants.ASSESSMENT_PLAYER_FILE_NAME);

                            // The old player is removed first so that files absent from the new
                            // version don't remain in the installed folder.
                            if (installedPlayerDir.exists()) {
                                removeItemFromPath(installedPlayerDir);
                            }
                            AppLogs.e("AP","Assessment Player Start Copy");
                            copyAssessmentDirectory(unzippedPlayerDir, installedPlayerDir);
                            // The new version is saved only after the copy finishes without an
                            // exception, so a failed copy leaves the stored version as it was.
                            PersistenceManager.setAssessmentPlayerVersion(assessmentVersion);

                            AppLogs.e("AP","Assessment Player Copy Successful");
                            AppLogs.e("saving pref in copy", PersistenceManager.getAssessmentPlayerVersion());
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLogs.e("copyAPToDirectory", "error occured while unzip");
                            // Since unable to copy to correct location so deleting it
                            removeItemFromPath(new File(AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH));
                        } finally {
                            // The temp folder holding the zip and its unpacked copy is deleted
                            // whether the copy succeeded or not.
                            AppLogs.e("copyAPToDirectory", "Deleting tempfolder");
                            removeItemFromPath(new File(assessmentPlayerTempFolderPath));
                            AppLogs.e("copyAPToDirectory", "Deleting temp successfully");

                            // callNow touches the activity's views and presenter, so it is posted
                            // to the main thread.
                            mContext.runOnUiThread(new Runnable() {
                                public void run() {
                                    callNow();
                                }
                            });
                        }
                    } else {
                        AppLogs.e("AP","Assessment Player unzip failed");

                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                                callNow();
                            }
                        });
                    }
                }
            });
            thread.start();

        } else {
            // A failed or non-200 download leaves the installed player untouched and only clears
            // the temp folder.
            AppLogs.e("AP", "Assessment Player download error  " + response.get("ResponseCode"));
            removeItemFromPath(new File(assessmentPlayerTempFolderPath));

            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    callNow();
                }
            });
        }
    }

    /**
     * Ends the install flow by starting the collaboration service call or by hiding the progress
     * shown during the download.
     */
    public void callNow() {
        // The service is called only when collaboration is visible, the device isn't
        // portrait-only, and the user is a student, individual learner, teacher or individual
        // teacher; any other case just hides progress.
        if (TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            if (MagicBoxApp.loginDetails.isStudent()) {
                mContext.homePresenter.callCollaborationWebService();
            } else if (MagicBoxApp.loginDetails.isIndividualLearner()) {
                mContext.homePresenter.callCollaborationWebService();
            } else if (MagicBoxApp.loginDetails.isTeacher()) {
                mContext.homePresenter.callCollaborationWebService();
            } else if (MagicBoxApp.loginDetails.isIndividualTeacher()) {
                mContext.homePresenter.callCollaborationWebService();
            } else {
                mActivity.hideProgress();
            }
        } else {
            mActivity.hideProgress();
        }
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty folder, so children must go
     * before their parent.
     */
    public synchronized void removeItemFromPath(File deleteFile) {

        // Delete folder if the file is directory
        if (deleteFile.isDirectory()) {
            for (File subFile : deleteFile.listFiles()) {
                removeItemFromPath(subFile);
            }
            deleteFile.delete();

        } else {

            // delete and return true if file exists
            deleteFile.delete();
        }

    }

    /**
     * Method to copy the Unzipped file to destination location on device
     *
     * @param src
     * @param dst
     * @throws IOException
     */
    public void copyAssessmentDirectory(File src, File dst) throws IOException {
        // Mirrors the source tree into the destination, creating folders as needed and throwing
        // IOException if one cannot be created.
        if (src.isDirectory()) {

            if (!dst.exists() && !dst.mkdirs()) {
                throw new IOException("Cannot create dir " + dst.getAbsolutePath());
            }

            // Each child keeps its own name in the destination, so the copied layout matches the
            // source exactly.
            String[] children = src.list();
            for (int i = 0; i < children.length; i++) {
                copyAssessmentDirectory(new File(src, children[i]), new File(dst, children[i]));
            }
        } else {

            // A single file may sit under a folder that doesn't exist yet, so its parent is
            // created before the copy.
            File parentDirectory = dst.getParentFile();
            if (parentDirectory != null && !parentDirectory.exists()) {

                if (!parentDirectory.mkdirs()) {
                    throw new IOException("Cannot create dir " + parentDirectory.getAbsolutePath());
                }
            }
            // The byte copy itself is delegated to AppUtil, and any IOException it raises goes up
            // to the caller's catch block.
            AppUtil.copyFromDirectory(src, dst);
        }
    }

}
