/*
 * Downloads a product image or thumbnail over HTTP on an AsyncTask background thread and returns
 * the outcome as a string map with keys such as Status, Path and ResponseCode. For the
 * "Thumbnails" type the file is always fetched whole; other types resume from the length on disk
 * using a Range header and a downloadStatus parameter. No size is added to a shared total and no
 * free-space check is made. When the task ends, onPostExecute hands the request back to
 * HomeActivity.homePresenter. If a previous thumbnail version was given, it also passes the result
 * to LibraryFragment.prodAccess; published progress goes nowhere, since onProgressUpdate does
 * nothing.
 */
package com.telraria.magicbox.products.downloader;

import android.os.AsyncTask;
import android.util.Log;

import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.model.ProductThumbnailDownloadRequest;
import com.telraria.magicbox.products.managers.ProductManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ImageDownloadThread extends
        AsyncTask<String, HashMap<String, String>, HashMap<String, String>> {
    /**
     * A non-null, non-empty value makes onPostExecute update the library data with the result.
     */
    private String oldThumbnailVersion;
    /**
     * Taken from LibraryFragment.prodAccess when the task completes, not passed in.
     */
    private ProductManager prodAccess;
    public HttpURLConnection ucon;
    FileOutputStream fos;
    private InputStream is;
    private int productDownloadType;
    private long contentActualSize;
    /**
     * Handed back to the presenter when the task ends, whatever its outcome.
     */
    private ProductThumbnailDownloadRequest request;

    public ImageDownloadThread(String oldThumbnailVersion, ProductThumbnailDownloadRequest request) {
        this.oldThumbnailVersion = oldThumbnailVersion;
        this.request = request;
    }

    @Override
    protected HashMap<String, String> doInBackground(String... args) {
        String fileURL = args[0];
        String fullPath = args[1];
        String bookId = args[2];
        String downloadType = args[3];
        // Only a missing scheme is added; anything starting with "http", including "https", is
        // left unchanged.
        if (!fileURL.startsWith("http")) {
            fileURL = "http://" + fileURL;
            android.util.Log.e("HTTP Missing", fileURL);
        }
        HashMap<String, String> hm = new HashMap<String, String>();
        long contentLength, downloadedLength = 0;
        try {
            File file = new File(fullPath);
            long resumeOffset = 0;
            // A thumbnail never resumes. resumeOffset stays 0, so the file is truncated, and neither a
            // Range header nor a download status parameter is added.
            if (file.exists()) {
                if (!downloadType.equalsIgnoreCase("Thumbnails")) {
                    // Find the size to resume availability.
                    downloadedLength = file.length();
                    resumeOffset = file.length();
                    Log.d("IMGDWNLD RESUMESIZE:", downloadedLength + "");
                }
            }
            URL url = null;
            // A thumbnail URL is used as given; other types get the status parameter, appended
            // with "&", which assumes an existing query string.
            if (downloadType.equalsIgnoreCase("Thumbnails")) {
                url = new URL(fileURL);
            } else {
                if (downloadedLength == 0) {
                    fileURL = fileURL + "&downloadStatus=START";
                } else {
                    fileURL = fileURL + "&downloadStatus=INPROGRESS";
                }
                url = new URL(fileURL);
            }
            System.out.println("DownloadThread.doInBackground()---   " + url);
            ucon = (HttpURLConnection) url.openConnection();
            ucon.setRequestMethod("GET");
            if (file.exists()) {
                if (!downloadType.equalsIgnoreCase("Thumbnails")) {
                    // For example, 4000 bytes on disk sends "bytes=4000-".
                    ucon.setRequestProperty("Range", "bytes=" + downloadedLength
                            + "-");
                }
            }
            ucon.connect();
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
            // For a ranged 206 reply this is the count of remaining bytes, and -1 when the server
            // sends no length.
            contentLength = ucon.getContentLength();
            hm.put("CONTENTFILESIZE", String.valueOf(contentLength));
            // The file on disk is compared with the reply's length alone; a thumbnail never counts
            // as already present.
            if (file.exists() && file.length() == contentLength
                    && !downloadType.equalsIgnoreCase("Thumbnails")) {
                hm.put("Status", "Already exists");
                hm.put("BookID", bookId);
                hm.put("Path", fullPath);
                hm.put("FILEURL", fileURL);
                return hm;
            }
            // A non-zero resumeOffset appends the reply after the bytes on disk; 0 truncates the
            // file.
            if (resumeOffset == 0) {
                fos = new FileOutputStream(file);
            } else {
                fos = new FileOutputStream(file, true);
            }
            int count;
            long prog = 0;
            if (is != null) {

                // Cancellation is checked after each read but before the write, so a cancelled run
                // leaves a partial file.
                while ((count = is.read(buffer)) > 0) {
                    if (this.isCancelled()) {
                        break;
                    }
                    fos.write(buffer, 0, count);
                    downloadedLength = downloadedLength + count;
                    // For example, resumeOffset 4000, contentLength 6000 and 5024 bytes so far
                    // give 50 percent.
                    int per = (int) (downloadedLength * 100 / (contentLength + resumeOffset));
                    if (downloadType.equals("Book")) {
                        if (per != prog) {
                            hm.put("Status", "Downloading");
                            hm.put("BookID", bookId);
                            hm.put("Progress", per + "");
                            hm.put("FILEURL", fileURL);
                            // Publishes only when the whole percent changes; onProgressUpdate
                            // ignores the map, so it is passed as is.
                            this.publishProgress(hm);
                            prog = per;
                        }
                    }
                }
            }
            try {
                // A 301 or 302 that HttpURLConnection did not follow, such as a change of
                // protocol, is returned as redirectPath.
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
        ucon.disconnect();
        hm.put("Status", "Error");
        hm.put("BookID", bookId);
        hm.put("Path", fullPath);
        hm.put("FILEURL", fileURL);

        return hm;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        super.onPostExecute(result);
        // Runs on the UI thread and tells the presenter to continue for every result, including
        // errors.
        HomeActivity.homePresenter.thumbnailDownloadedDoNext(request);
        // Library data is updated only for a replaced thumbnail, meaning one with a previous
        // version string.
        if (oldThumbnailVersion != null && !oldThumbnailVersion.isEmpty()) {
            prodAccess = LibraryFragment.prodAccess;
            prodAccess.updateDataForThumbnailDownload(result);
        }
    }

    @Override
    protected void onProgressUpdate(HashMap<String, String>... progress) {
        super.onProgressUpdate(progress);


    }

}
