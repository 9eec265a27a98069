/*
 * Downloads one file over HTTP on an AsyncTask background thread and returns the outcome as a
 * string map. Unless the download type is "Thumbnails", it resumes from the length already on disk
 * by sending a Range header. doInBackground takes four arguments (URL, target path, book id,
 * download type) and fills keys such as Status, BookID, Path, FILEURL and ResponseCode. For "Book"
 * downloads it also publishes percentage snapshots, which onProgressUpdate passes to the
 * FolderProductManager given to the constructor; onPostExecute passes the final map to the same
 * manager. The expected size is added to the shared AppConstants.totalDownloadingContentDataSize
 * under a lock on AppConstants.class before the free-space check. It is removed again in
 * onPostExecute, or in cancelDownload.
 */
package com.telraria.magicbox.products.downloader;

import android.os.AsyncTask;
import android.util.Log;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.activities.FolderProductManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class FolderProductDownloadThread extends
        AsyncTask<String, HashMap<String, String>, HashMap<String, String>> {
    private int productDownloadType;
    private String oldThumbnailVersion;
    private FolderProductManager prodAccess;
    /**
     * The connection for the current run, kept in a field so cancelDownload and onProgressUpdate
     * can reach it from the UI thread.
     */
    public HttpURLConnection ucon;
    FileOutputStream fos;
    /**
     * Set once getInputStream succeeds; cancelDownload uses a non-null value to tell that the size
     * was already added to the shared total.
     */
    private InputStream is;
    /**
     * Full size of the file once complete (bytes sent in this reply plus bytes kept on disk); this
     * is the amount added to and later removed from the shared total.
     */
    private long contentActualSize;

    public FolderProductDownloadThread(FolderProductManager prodAccess) {
        this.prodAccess = prodAccess;
    }

    /**
     * Closes the response stream before disconnecting; it is only called after getInputStream has
     * returned a stream.
     */
    private void releaseConnection() {
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ucon.disconnect();
    }

    @Override
    protected HashMap<String, String> doInBackground(String... args) {
        // The caller must pass at least four arguments; fewer fail before the try block is
        // entered.
        String fileURL = args[0];
        String fullPath = args[1];
        String bookId = args[2];
        String downloadType = args[3];
        // Only a missing scheme is added; anything starting with "http", including "https", is
        // left unchanged.
        if (!fileURL.startsWith("http")) {
            fileURL = "http://" + fileURL;
            Log.e("HTTP Missing", fileURL);
        }
        HashMap<String, String> hm = new HashMap<String, String>();
        long contentLength=0, downloadedLength = 0;
        try {
            File file = new File(fullPath);
            long resumeOffset = 0;
            if (file.exists()) {
                // Find the size to resume availability.
                downloadedLength = file.length();
                resumeOffset = file.length();
                Log.d("BOOK DWNLDRESUMESIZE : ", downloadedLength + "");
            }
            // The status is appended with "&", which assumes fileURL already carries a query
            // string.
            if (downloadedLength == 0) {
                fileURL = fileURL + "&downloadStatus=START";
            } else {
                fileURL = fileURL + "&downloadStatus=INPROGRESS";
            }
            URL url = new URL(fileURL);
            System.out.println("DownloadThread.doInBackground()---   " + url);
            ucon = (HttpURLConnection) url.openConnection();
            ucon.setRequestMethod("GET");
            // For example, 4000 bytes on disk sends "bytes=4000-". Thumbnails send no Range, so
            // the server replies with the whole body and the 200 check below resets the offsets.
            if (file.exists()) {
                if (!downloadType.equalsIgnoreCase("Thumbnails")) {
                    ucon.setRequestProperty("Range", "bytes=" + downloadedLength
                            + "-");
                }
            }
            ucon.connect();
            // HttpURLConnection throws here for error statuses. A 416 (range not satisfiable) is
            // reported as "416" and any other failure as "-1", with the raw code kept in
            // SERVER_ERROR_CODE.
            try {
                is = ucon.getInputStream();
            } catch (Exception e) {
                Log.e("===Exception called===",
                        "=====input stream exception===== ucon.getInputStream()");
                System.out.println(">>>>>>>>>>>>>>>>> RESPONSE CODE"
                        + ucon.getResponseCode());
                hm.put("Status", "Error");
                hm.put("BookID", bookId);
                hm.put("Path", fullPath);
                hm.put("FILEURL", fileURL);
                if (ucon.getResponseCode() == 416)
                    hm.put("ResponseCode", "416");
                else
                    hm.put("ResponseCode", "-1");
                hm.put("SERVER_ERROR_CODE", ucon.getResponseCode() + "");
                e.printStackTrace();
                ucon.disconnect();
                return hm;
            }
            byte[] buffer = new byte[1024];
            // For a 206 reply this is the count of remaining bytes, not the full size; it is -1
            // when the server sends no length.
            contentLength = ucon.getContentLength();
            // The server ignored the Range and sent the whole file, so both offsets drop to 0 and
            // the file is truncated rather than appended to.
            if (resumeOffset > 0 && ucon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                downloadedLength = 0;
                resumeOffset = 0;
            }
            // For example, 4000 bytes on disk plus a 206 reply of 6000 gives 10000; after a 200
            // reset it equals contentLength.
            contentActualSize = contentLength + downloadedLength;
            synchronized (AppConstants.class) {
                AppConstants.totalDownloadingContentDataSize += contentActualSize;
            }
            // The check uses the sum over all running downloads; on failure the result is
            // ResponseCode 99999, and the added size stays counted until onPostExecute subtracts
            // it.
            if (!AppUtil.checkFreeMemoryAvailabilityOnDevice(AppConstants.totalDownloadingContentDataSize)) {
                hm.put("Status", "Error");
                hm.put("BookID", bookId);
                hm.put("Path", fullPath);
                hm.put("FILEURL", fileURL);
                hm.put("ResponseCode", "99999");
                releaseConnection();
                return hm;
            }
            hm.put("CONTENTFILESIZE", String.valueOf(contentLength));
            // Because contentActualSize includes the bytes on disk, a resumed file matches only
            // when the reply adds no bytes; after a 200 reset it matches when the disk already
            // holds the whole body.
            if (file.exists() && file.length() == contentActualSize
                    && !downloadType.equalsIgnoreCase("Thumbnails")) {
                hm.put("Status", "Already exists");
                hm.put("BookID", bookId);
                hm.put("Path", fullPath);
                hm.put("FILEURL", fileURL);
                releaseConnection();
                return hm;
            }
            // resumeOffset is the file length when the task started, or 0 if the server sent the whole
            // file. If it is non-zero, the file is opened
            // for appending so the ranged bytes follow the existing ones. Otherwise the file is
            // truncated.
            if (resumeOffset == 0) {
                fos = new FileOutputStream(file);
            } else {
                fos = new FileOutputStream(file, true);
            }
            int count;
            long prog = 0;
            if (is != null) {

                // Cancellation is checked after each read but before the write, so a cancelled run
                // leaves a partial file that the next run resumes from.
                while ((count = is.read(buffer)) > 0) {
                    if (this.isCancelled()) {
                        break;
                    }
                    fos.write(buffer, 0, count);
                    downloadedLength = downloadedLength + count;
                    // For example, resumeOffset 4000, contentLength 6000 and 5024 bytes so far
                    // give 5024*100/10000 = 50.
                    int per = (int) (downloadedLength * 100 / (contentLength + resumeOffset));
                    if (downloadType.equals("Book")) {
                        // A progress update is published only when the whole percent changes,
                        // which caps updates at about one per percent.
                        if (per != prog) {
                            hm.put("Status", "Downloading");
                            hm.put("BookID", bookId);
                            hm.put("Progress", per + "");
                            hm.put("FILEURL", fileURL);
                            // A copy is published because hm keeps changing on this thread while
                            // the UI thread reads the update.
                            this.publishProgress(new HashMap<String, String>(hm));
                            prog = per;
                        }
                    }
                }
            }
            try {
                // HttpURLConnection does not follow a redirect that changes protocol, so a 301 or
                // 302 reaches this point; its Location is returned as redirectPath for the caller.
                if (ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
                        || ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                    String redirectUrl = ucon.getHeaderField("Location");
                    System.out.println("Location>>>>> " + redirectUrl);
                    hm.put("redirectPath", redirectUrl);
                    hm.put("FILEURL", fileURL);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            fos.flush();
            fos.close();
            try {
                hm.put("ResponseCode", ucon.getResponseCode() + "");
                hm.put("FILEURL", fileURL);

            } catch (IOException e) {
                hm.put("ResponseCode", "Offline");
                hm.put("FILEURL", fileURL);

                e.printStackTrace();
            }
            // -1 means the reply could not be read as valid HTTP.
            if (ucon.getResponseCode() == -1) {
                hm.put("Status", "Error");
            } else {
                hm.put("Status", "Downloaded");
            }
            hm.put("BookID", bookId);
            hm.put("Path", fullPath);
            return hm;

        } catch (Exception ex) {
            // Any failure above lands here: the output file is closed and the error result below
            // is built.
            AppUtil.closeQuietly(fos);
        }
        try {
            // If the response code cannot be read either, the result reports "Offline".
            hm.put("ResponseCode", ucon.getResponseCode() + "");
        } catch (IOException e) {
            hm.put("ResponseCode", "Offline");
            e.printStackTrace();
        }
        hm.put("Status", "Error");
        hm.put("BookID", bookId);
        hm.put("Path", fullPath);
        hm.put("FILEURL", fileURL);

        return hm;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        // Runs on the UI thread; the guard keeps the shared total from being reduced when it is
        // already 0 or below.
        super.onPostExecute(result);
        try {
            synchronized (AppConstants.class) {
                if (AppConstants.totalDownloadingContentDataSize > 0) {
                    AppConstants.totalDownloadingContentDataSize -= contentActualSize;
                }
            }
            prodAccess.onProductDownloadCompleted(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onProgressUpdate(HashMap<String, String>... progress) {
        super.onProgressUpdate(progress);
        try {
            // Forwards progress only when the response code is not -1.
            if (ucon.getResponseCode() != -1) {
                prodAccess.updateProgress(progress[0]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the size is subtracted
     * here. That happens only once the stream exists, meaning the size has already been added.
     * Closing the stream and disconnecting makes a blocked read fail in doInBackground.
     */
    public void cancelDownload() {
        if (is != null) {
            synchronized (AppConstants.class) {
                if (AppConstants.totalDownloadingContentDataSize > 0) {
                    AppConstants.totalDownloadingContentDataSize -= contentActualSize;
                }
            }
            try {
                is.close();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        if (ucon != null) {
            ucon.disconnect();
        }
        this.cancel(true);
    }



}
