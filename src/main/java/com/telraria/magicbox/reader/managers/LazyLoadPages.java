/*
 * Loads page HTML for a ReaderFragment on a background thread and then, on the main thread,
 * displays it only if that fragment is still the pager's current page. doInBackground uses
 * readerAct.pageViewMode to choose which of the fragment's one or two content infos to extract.
 * For mode 0 it also uses the reflowable flag and device orientation, and infos that already hold
 * HTML are skipped. onPostExecute then loads the page, or shows a corrupted-content alert when
 * neither info ended up with HTML.
 */
package com.telraria.magicbox.reader.managers;

import android.content.res.Configuration;
import android.os.AsyncTask;

import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;

public class LazyLoadPages extends AsyncTask<ReaderFragment, Void, ReaderFragment>
{
    ReaderFragment readerFragment;
    ReaderLaunchActivity readerAct;
    /**
     * Checked only in onPostExecute: setting it suppresses display but does not halt extraction
     * that is already running.
     */
    public boolean stopLoad;
    public LazyLoadPages(){
    }

    public LazyLoadPages(ReaderLaunchActivity readerAct) {
        stopLoad=false;
        this.readerAct=readerAct;
    }
    @Override
    protected ReaderFragment doInBackground(ReaderFragment... params) {

        // Only the first fragment passed to execute is processed.
        readerFragment=params[0];

        // Get Html Content if it is Null
        System.out.println("------doInBackground------"+readerFragment.pageIndex);
        // Mode 2 and landscape fixed layout under mode 0 extract both infos; mode 1, reflowable
        // mode 0 and portrait fixed layout extract only the first.
        switch (readerAct.pageViewMode) {
            case 2:
                if(readerFragment.contentInfo != null && readerFragment.contentInfo.getHtmlContent() == null)
                {
                    // isCancelled is checked just before each extraction so a cancelled task skips
                    // the next slow call; the null it returns also fails the result check in
                    // onPostExecute.
                    if (isCancelled()) { return null; }
                    readerAct.extractor.setHTMLPageContent(readerFragment.contentInfo,false,readerAct.isOPSFolder,readerAct.productID);
                }
                if(readerFragment.contentInfo2 != null && readerFragment.contentInfo2.getHtmlContent() == null)
                {
                    if (isCancelled()) { return null; }
                    readerAct.extractor.setHTMLPageContent(readerFragment.contentInfo2,false,readerAct.isOPSFolder,readerAct.productID);
                }
                break;
            case 0:
                if(readerAct.isReflowable){
                    // An exception during reflowable extraction is printed and the fragment is
                    // still returned, leaving onPostExecute to detect the missing HTML.
                    try {
                        if(readerFragment.contentInfo.getHtmlContent() == null)
                        {
                            if (isCancelled()) { return null; }
                            readerAct.extractor.setHTMLPageContent(readerFragment.contentInfo,false,readerAct.isOPSFolder,readerAct.productID);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    if(readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        if(readerFragment.contentInfo != null && readerFragment.contentInfo.getHtmlContent() == null)
                        {
                            if (isCancelled()) { return null; }
                            System.out.println(" ????? readerFragment.contentInfo.getHREF 1  "+readerFragment.contentInfo.getHref());

                            readerAct.extractor.setHTMLPageContent(readerFragment.contentInfo,false,readerAct.isOPSFolder,readerAct.productID);
                        }
                        if(readerFragment.contentInfo2 != null && readerFragment.contentInfo2.getHtmlContent() == null)
                        {
                            if (isCancelled()) { return null; }
                            System.out.println(" ????? readerFragment.contentInfo.getHREF 2  "+readerFragment.contentInfo2.getHref());

                            readerAct.extractor.setHTMLPageContent(readerFragment.contentInfo2,false,readerAct.isOPSFolder,readerAct.productID);
                        }
                    }
                    else
                    {
                        if(readerFragment.contentInfo.getHtmlContent() == null)
                        {
                            if (isCancelled()) { return null; }
                            readerAct.extractor.setHTMLPageContent(readerFragment.contentInfo,false,readerAct.isOPSFolder,readerAct.productID);
                        }

                    }

                }
                break;
            case 1:
                if(readerFragment.contentInfo != null && readerFragment.contentInfo.getHtmlContent() == null)
                {
                    if (isCancelled()) { return null; }
                    readerAct.extractor.setHTMLPageContent(readerFragment.contentInfo,false,readerAct.isOPSFolder,readerAct.productID);
                }
                break;
        }

        // Pass readerFragment
        return  readerFragment;
    }

    @Override
    protected void onPostExecute(ReaderFragment result) {

        // Display happens only if the task was not stopped, the fragment's corrected index still
        // equals the pager's current item, and its web view has not loaded yet or isURLOpened is
        // set. Example: the user pages from 4 to 6 while extraction runs; if getCorrectedPageIndex
        // gives 4 and the pager is at 6, the result is dropped.
        if(result != null && !stopLoad && readerAct.getCorrectedPageIndex(result.pageIndex) == readerAct.pager.getCurrentItem() &&
                (!result.readerWebView.isPageLoaded() || result.readerAct.isURLOpened) )
        {
            System.out.println("------doInBackground------ loadCurrentPage");
            // Either info holding HTML is enough to load the page; if both are still null after
            // extraction, the alert is shown instead.
            if((result.contentInfo != null && result.contentInfo.getHtmlContent() != null) || (result.contentInfo2 != null && result.contentInfo2.getHtmlContent() != null) )
                result.loadCurrentPage();
            else
                readerAct.showCorruptedContentAlert(". Not able to decrypt");
        }
    }

}
