/*
 * Bridges JavaScript running in a WebView to the app, so the page can fetch assignment rows from
 * the offline database as a JSON string, log a command name and ask whether the device is online.
 * Database reads are posted to the activity's UI thread. The calling thread blocks until the rows
 * are stored in a shared field, which is then serialized and returned. A private AsyncTask
 * downloads images over HTTP GET in the background.
 */
package com.telraria.magicbox.assessment.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.util.AppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;

public class AssignmentJSInterface {

    /**
     * Last result of getAssignmentData, written on the UI thread and read by the calling thread
     * after it wakes; it is kept between calls.
     */
    private JSONArray assignmentjsonArr;
    private Activity activity;

    public static final String KEY_ASSIGNMENT_DETAILS="AssignmentDetails";
    public static final String KEY_TEACHER_RESPONSE_DETAILS="TeacherResponseDetails";
    public static final String KEY_ATTACHMENT_DETAILS="AttachmentDetails";


    public AssignmentJSInterface(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs the query on the UI thread and blocks the calling thread until it finishes, then
     * returns the rows serialized with JSONArray.toString().
     */
    @JavascriptInterface
    public String getAssignmentData(final String userID,final String AssignmentID,final  String tableName) {

        final Object lock = new Object();
        // The caller holds the lock while posting the Runnable, so the UI-thread block cannot
        // enter and call notify until wait() has released the lock; this ordering keeps the
        // wake-up from being missed.
        synchronized (lock) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        ReadOfflineDatabaseHandler databaseHandler = ReadOfflineDatabaseHandler.getInstance(activity);
                        assignmentjsonArr = databaseHandler.getAssignmentData(userID,AssignmentID,tableName);
                        lock.notify();
                    }
                }
            });
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A null result from the database is replaced by an empty array, so the page receives
        // "[]".
        if(assignmentjsonArr==null){
            assignmentjsonArr=new JSONArray();

            /**
             * Start downloading the teacher profile image of each entry.
             */

            for (int i=0;i<assignmentjsonArr.length();i++) {

                JSONArray jsonArray=null ;

                try {
                    jsonArray=assignmentjsonArr.getJSONArray(i);
                }
                catch (JSONException e){
                    e.printStackTrace();
                }

                try {
                    String iconPath= jsonArray.getString(Integer.parseInt("TeacherProfileImagePath"));
                    GetXMLTask xmlTask = new GetXMLTask();
                    xmlTask.execute(iconPath);
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }

        return assignmentjsonArr.toString();
    }

    @JavascriptInterface
    public void receiveCommandFromExternalSystems(String commandName) {

        Log.d("Command",commandName);
    }

    /**
     * Passes AppUtil's device-level internet check through unchanged.
     */
    @JavascriptInterface
    public boolean isNetworkConnected(){

        if(AppUtil.isInternetAvailableOnDevice())
            return true;
        else
            return false;
    }

    /**
     * Downloads each URL given to execute() in turn on a background thread, and only the bitmap
     * from the last URL is returned to onPostExecute.
     */
    private class GetXMLTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            for (String url : urls) {
                bitmap = downloadImage(url);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        }

        // Creates Bitmap from InputStream and returns it
        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            InputStream stream = null;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // A sample size of 1 decodes the image at full resolution, without downsampling.
            bmOptions.inSampleSize = 1;

            try {
                stream = getHttpConnection(url);
                bitmap = BitmapFactory.
                        decodeStream(stream, null, bmOptions);
                stream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return bitmap;
        }

        // Makes HttpURLConnection and returns InputStream
        private InputStream getHttpConnection(String urlString) throws IOException {
            // Returns null unless the server answers 200 OK. Failures during connect, and a
            // non-HTTP URL failing the cast, are caught, logged and also yield null. A malformed
            // URL or a failure to open the connection propagates as IOException.
            InputStream stream = null;
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();

            try {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();

                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = httpConnection.getInputStream();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return stream;
        }
    }
}
