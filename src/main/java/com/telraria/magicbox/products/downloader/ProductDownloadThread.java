/*
 * Downloads one product file to a local path on a background thread, resuming a partial file with
 * an HTTP Range request, and reports progress and the result to ProductManager. doInBackground
 * adds the expected byte count to the shared AppConstants.totalDownloadingContentDataSize before
 * writing and checks device free space against that total. onPostExecute, or cancelDownload,
 * subtracts the count again under the same lock. Progress maps are published only for the "Book"
 * type, and only when the whole percentage changes. onPreExecute schedules an accessibility focus
 * event on the product page's progress text one second later on the main thread.
 */
package com.telraria.magicbox.products.downloader;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.products.managers.ProductManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ProductDownloadThread extends
        AsyncTask<String, HashMap<String, String>, HashMap<String, String>> {
    private ProductManager prodAccess;

    /**
     * ucon and is are fields so cancelDownload, called from another thread, can close them.
     */
    public HttpURLConnection ucon;
    FileOutputStream fos;

    /**
     * The byte count this task added to the shared total. It stays 0 until doInBackground copies
     * its local value in, so releasing earlier subtracts nothing.
     */
    private long contentActualSize;
    private int productDownloadType;

    private String oldThumbnailVersion;
    private InputStream is;

    public ProductDownloadThread(ProductManager prodMan) {
        this.prodAccess = prodMan;
    }

    @Override
    protected HashMap<String, String> doInBackground(String... params) {

        // Expects at least four parameters: server path, local path, book ID and download type.
        String downloadServerPath = params[0];
        String localPath = params[1];
        String bookID = params[2];
        String downloadType = params[3];
        if (!downloadServerPath.startsWith("http")) {
            downloadServerPath = "http://" + downloadServerPath;
            Log.e("HTTP Missing", downloadServerPath);
        }

        HashMap<String, String> statusMap = new HashMap<String, String>();
        try {
            File file = new File(localPath);
            long downloadResumeSize = 0;
            long contentActualSize = 0;
            // The length of a file already on disk becomes the resume offset; 40000 bytes gives
            // the header "bytes=40000-".
            if (file.exists()) {

                downloadResumeSize = file.length();
                contentActualSize = file.length();
                Log.d("BOOK DWNLDRESUMESIZE : ", downloadResumeSize + "");
            }

            // tell the server whether this download is starting or already in progress
            if (downloadResumeSize == 0) {
                downloadServerPath += "&downloadStatus=START";
            } else {
                downloadServerPath += "&downloadStatus=INPROGRESS";
            }


            URL url = new URL(downloadServerPath);

            System.out.println("DownloadThread.doInBackground()---   " + url);
            ucon = (HttpURLConnection) url.openConnection();
            ucon.setRequestMethod("GET");

            if (file.exists()) {
                // Thumbnails never send Range, so they are always fetched whole.
                if (!downloadType.equalsIgnoreCase("Thumbnails"))
                    ucon.setRequestProperty("Range", "bytes=" + (downloadResumeSize) + "-"); // resume a partial download
            }

            ucon.connect();
            // Error statuses make getInputStream throw. A 416 means the requested range starts
            // beyond the server's file and is reported as ResponseCode "416". Nothing has been
            // reserved in the shared total on this path.
            try {
                is = ucon.getInputStream();
            } catch (Exception e) {

                Log.e("===Exception called===", "=====input stream exception===== ucon.getInputStream()");
                int status = ucon.getResponseCode();
                System.out.println(">>>>>>>>>>>>>>>>> RESPONSE CODE" + status);

                statusMap.put("Status", "Error");
                statusMap.put("BookID", bookID);
                statusMap.put("Path", localPath);
                statusMap.put("FILEURL", downloadServerPath);

                if (ucon.getResponseCode() == 416) {
                    statusMap.put("ResponseCode", "416");
                } else {
                    statusMap.put("ResponseCode", "-1");

                }
                statusMap.put("SERVER_ERROR_CODE", "" + ucon.getResponseCode());

                e.printStackTrace();
                ucon.disconnect();
                return statusMap;

            }

            byte[] data = new byte[1024];

            // For a 206 reply the content length is the remaining bytes. With 40000 bytes on disk
            // and 60000 remaining, 100000 is reserved. A redirect reserves 0.
            long fileSize = ucon.getContentLength();
            if (ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                contentActualSize = 0;
            } else {
                contentActualSize = downloadResumeSize + fileSize;
            }
            this.contentActualSize = contentActualSize;
            System.out.println("DownloadThread contentActualSize---   " + this.contentActualSize);
            boolean memoryAvailable;
            // Reserving and checking happen under one lock, so concurrent downloads count each
            // other's sizes. On failure the reservation stays until onPostExecute subtracts it,
            // and ResponseCode is "99999".
            synchronized (AppConstants.class) {
                AppConstants.totalDownloadingContentDataSize += contentActualSize;
                memoryAvailable = AppUtil.checkFreeMemoryAvailabilityOnDevice(AppConstants.totalDownloadingContentDataSize);
            }
            if (!memoryAvailable) {
                statusMap.put("Status", "Error");
                statusMap.put("BookID", bookID);
                statusMap.put("Path", localPath);
                statusMap.put("FILEURL", downloadServerPath);
                statusMap.put("ResponseCode", "99999");
                return statusMap;
            }
            statusMap.put("CONTENTFILESIZE", "" + fileSize);

            // Complete only when the local length equals the advertised length, the type is not
            // thumbnails and the reply is not 206. For example, a 100000-byte file answered with
            // 200 and a length of 100000 is not downloaded again.
            if (file.exists() && file.length() == fileSize && !downloadType.equalsIgnoreCase("Thumbnails")
                    && ucon.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                statusMap.put("Status", "Already exists");
                statusMap.put("BookID", bookID);
                statusMap.put("Path", localPath);
                statusMap.put("FILEURL", downloadServerPath);
                return statusMap;
            }

            // With nothing reserved, for example on a redirect, no output file is opened and fos
            // stays null.
            if (contentActualSize != 0) {
                // downloadResumeSize = 0 when the content is downloaded for the first time
                // downloadResumeSize > 0 when a partial download is resumed
                if (downloadResumeSize == 0 || ucon.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    downloadResumeSize = 0;
                    fos = new FileOutputStream(file);

                } else {

                    fos = new FileOutputStream(file, true);
                }


                long total = 0;
                long lastProgress = 0;
                int read;
                if (is != null) {
                    while ((read = is.read(data)) > 0) {
                        // cancel(true) stops writing after the current 1024-byte chunk.
                        if (isCancelled())
                            break;
                        fos.write(data, 0, read);
                        total += read;
                        // The percentage is over the whole file: resume 40000, total 30000,
                        // fileSize 60000 gives 70000*100/100000 = 70.
                        int progress = (int) ((downloadResumeSize + total) * 100 / (fileSize + downloadResumeSize));
                        if (downloadType.equals("Book")) {
                            // publish only when the percentage changes
                            if (progress != lastProgress) {
                                statusMap.put("Status", "Downloading");
                                statusMap.put("BookID", bookID);
                                statusMap
                                        .put("Progress", "" + progress);
                                statusMap.put("FILEURL",
                                        downloadServerPath);
                                // A copy is published because statusMap keeps changing on this
                                // thread while onProgressUpdate reads it on the UI thread.
                                publishProgress(new HashMap<String, String>(statusMap));
                                lastProgress = progress;

                            }
                        }

                    }
                }
            }
            try {
                if (ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
                        || ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                    String newUrl = ucon.getHeaderField("Location");

                    System.out.println("Location>>>>> " + newUrl);
                    statusMap.put("redirectPath", newUrl);
                    statusMap.put("FILEURL", downloadServerPath);


                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            // fos is null when no output file was opened above.
            if (fos != null) {
                fos.flush();
                fos.close();
            }

            try {
                statusMap.put("ResponseCode", "" + ucon.getResponseCode());
                statusMap.put("FILEURL", downloadServerPath);
            } catch (IOException e2) {

                statusMap.put("ResponseCode", "Offline");
                statusMap.put("FILEURL", downloadServerPath);
                e2.printStackTrace();
            }
            // A -1 status means the reply was not valid HTTP; any other code counts as Downloaded.
            if (ucon.getResponseCode() == -1) {
                statusMap.put("Status", "Error");

            } else {
                statusMap.put("Status", "Downloaded");
            }
            statusMap.put("BookID", bookID);
            statusMap.put("Path", localPath);
            return statusMap;

        } catch (Exception ex) {

            // Catching Exception also covers ucon being null when the URL could not be built,
            // which yields "Offline".
            try {
                statusMap.put("ResponseCode", "" + ucon.getResponseCode());
            } catch (Exception e1) {
                statusMap.put("ResponseCode", "Offline");
                e1.printStackTrace();
            }
            statusMap.put("Status", "Error");
            statusMap.put("BookID", bookID);
            statusMap.put("Path", localPath);
            statusMap.put("FILEURL", downloadServerPath);
            return statusMap;
        } finally {
            // Runs on every return, closing both streams and disconnecting.
            AppUtil.closeQuietly(is);
            AppUtil.closeQuietly(fos);
            if (ucon != null)
                ucon.disconnect();
        }
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        super.onPostExecute(result);
        try {
            // Releases this task's reservation before handing the result to ProductManager. After
            // cancelDownload, AsyncTask calls onCancelled instead, so the count is not subtracted
            // twice.
            synchronized (AppConstants.class) {
                if (AppConstants.totalDownloadingContentDataSize > 0)
                    AppConstants.totalDownloadingContentDataSize -= contentActualSize;
            }
            prodAccess.onProductDownloadCompleted(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(HashMap<String, String>... values) {
        super.onProgressUpdate(values);
        try {
            // An update is dropped when the status is -1 or reading it throws.
            if (ucon.getResponseCode() != -1) {
                prodAccess.updateProgress(values[0]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Fires once after one second and posts to the main looper, since views may only be
        // touched there. shutdown still lets the already scheduled task run.
        Runnable r = new Runnable() {

            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ProductDescriptionActivity.progressBarTextview != null)
                            ProductDescriptionActivity.progressBarTextview.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                });
            }
        };
        ScheduledExecutorService s = Executors.newSingleThreadScheduledExecutor();
        s.schedule(r, 1, TimeUnit.SECONDS);
        s.shutdown();


    }

    /**
     * Releases the reservation only once the body stream exists. It then closes the stream to end
     * a pending read, disconnects, and calls cancel(true), which interrupts the worker and makes
     * the per-chunk isCancelled check stop the loop.
     */
    public void cancelDownload() {
        if (is != null) {
            synchronized (AppConstants.class) {
                if (AppConstants.totalDownloadingContentDataSize > 0)
                    AppConstants.totalDownloadingContentDataSize -= contentActualSize;
            }
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (ucon != null)
            ucon.disconnect();
        cancel(true);
    }

}
