/*
 * Builds the HTML strings that the reader's web views load, in two kinds. Shell builders
 * (getSinglePageHTML, getSinglePageHTMLReflowable, getTwoPageHTML) produce a document of support
 * scripts around empty iframes; each iframe's id and onload call carry a 1-based page number.
 * getPage1HTML and getPage2HTML take such a number, subtract 1 or 2 to find the fragment, and turn
 * that page's own HTML into iframe content with script hooks and hotspot markup. getNeatPageHTML
 * and getReflowableChapterHTML instead edit a page or chapter's HTML directly by string
 * replacement. Shared inputs are ReaderLaunchActivity fields, the tenant collaboration flag and
 * ReaderConstants.isShowHotspots. resetContentNotes also adds note data to the fragment as a side
 * effect.
 */
package com.telraria.magicbox.reader.managers;

import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.contentNotes.handlers.ContentNotesHTMLHandler;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.utils.ThumbnailUtilities;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every member is static, so the class keeps no per-reader state of its own. Each method reads
 * what it needs from the activity and fragment passed in.
 */
public class HTMLPageCreator {

    /**
     * Added to the head of page content by getPage1HTML, getPage2HTML and getNeatPageHTML. It
     * loads jQuery from the app assets and, on ready, walks every anchor: an href containing http
     * gets target _blank, then simulation or .html resets the target to empty, so later checks
     * win. An anchor whose onclick holds window.open(' while its href holds void(0) gets the
     * quoted URL copied into href and its onclick removed. Every div with data-toggle calls
     * parent.disableBars() on click.
     */
    public static String onClickRemovalScript = "<script src='file:///android_asset/Support/" + "jquery.min" + ".js'></script><script>\n$(document).ready(function(){\n   var aTag = $('a');\n   for(var i=0; i<aTag.length;i++){\n     var onclk = $(aTag[i]).attr('onclick');\nvar hrf = $(aTag[i]).attr('href');\nconsole.log(hrf);$(aTag[i]).each(function() {\n    if (this.href.indexOf('http') != -1) {\n        $(aTag[i]).attr('target', '_blank');\n    }\n    if (this.href.indexOf('simulation') != -1) {\n        $(aTag[i]).attr('target', '');\n    }\n    if (this.href.indexOf('.html') != -1) {\n        $(aTag[i]).attr('target', '');\n    }\n});\n if(onclk != null) {if(onclk.includes(\"window.open(\") && hrf.includes(\"void(0)\")) {\n     var splitted = onclk.split(\"window.open('\");\n     $(aTag[i]).attr('href',splitted[1].split(\"')\")[0]);\n    $(aTag[i]).attr('onclick','').unbind('click');\n    }\n}\n   }\n});\n</script>\n<script>\n$(document).ready(function(){\n   var divTag = $('div');\n   for(var i=0; i<divTag.length;i++){\n     var onclk = $(divTag[i]).attr('data-toggle');\n if(onclk != null) {$(divTag[i]).each(function() {\n   $(this).bind(\"click\", function () {\n       parent.disableBars();\n    });\n});}\n   }\n});\n</script>\n";

    // pageViewMode: 2 = two pages, 0 = automatic (two pages in landscape)
    public static boolean isTwoPageView(ReaderLaunchActivity readerAct){
        // Example: mode 0 in landscape gives true, mode 0 in portrait gives false, and mode 2
        // gives true in either orientation; any other mode gives false.
        return (readerAct.pageViewMode == 2 || (readerAct.pageViewMode == 0 && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE));
    }

    /**
     * Maps a content file path to a thumbnail path by stripping backslashes, dropping the last
     * extension, and adding the folder prefix and extension from the activity's
     * ThumbnailUtilities. An empty path is returned unchanged.
     */
    public static String getScreenShotName(String filePath, ReaderLaunchActivity readerAct) {
        if (filePath.isEmpty()) {
            return filePath;
        }
        // The pattern is a regex for one literal backslash, so an escaped path like
        // images\/p1.xhtml becomes images/p1.xhtml.
        String fixedFilePath = filePath.replaceAll("\\\\", "");
        ThumbnailUtilities thumbnailUtils = readerAct.getThumbNailUtils();
        // Only text after the last dot is cut, so images/p1.v2.xhtml keeps images/p1.v2 before the
        // thumbnail extension is appended.
        return thumbnailUtils.getThumbNailFolderName() + fixedFilePath.substring(0, fixedFilePath.lastIndexOf(".")) + thumbnailUtils.getThumbNailExtension();
    }

    /**
     * Builds the shell for one fixed-layout page: a hidden iframe with an empty src whose onload
     * calls loadPage1 with the page number, plus the support scripts. Example: pageIndex 4 gives
     * id iframe5 and loadPage1(5); getPage1HTML subtracts 1 from such a number to find the
     * fragment again.
     */
    public static  String getSinglePageHTML(ReaderLaunchActivity readerAct, ReaderFragment snBaseFragement) {
        String finalSrc;
        String sdCardPath;
        // File URL for the collaboration player assets on external storage; it is used only when
        // collaboration is visible.
        sdCardPath = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + readerAct.getPackageName() + "/nuclei_player/";
        // With collaboration visible, the head gets the native styles and scripts, the body gets
        // an ng-controller and popup-loader, and webviewLoaded(N) runs after the iframe. Otherwise
        // all three are left out.
        boolean corVisible = TenantSettingsManager.getInstance().isCollaborationVisible();

        // Decides whether AnnotationSupportReflowable.js is loaded into this fixed-layout shell.
        Boolean isShowHotspots = ReaderConstants.isShowHotspots;

        readerAct.bookInfoData.getContentImageType();

        // loadMetaScaling runs on body load. It pins html, body and the first iframe to the book's
        // page size and adds a viewport meta whose initial and minimum scale is outer width
        // divided by page width. Example: a 1200 px window and a 600 px page give pageXScale 2,
        // with zoom up to 3. pageYScale is only logged. Iframe scrolling is on only in a
        // Chromebook environment.
        String html = "<!DOCTYPE html>"
                + " <html><head><script>"
                + "function loadMetaScaling() {"
                + "var width = window.outerWidth;"
                + "var height = window.outerHeight;"
                + "console.log(width,'width',height);"
                + "var pageXScale = width/" + snBaseFragement.contentInfo.getPageWidth() + ";"
                + "var pageYScale = height/" + snBaseFragement.contentInfo.getPageHeight() + ";"
                + "console.log(pageXScale,'Scale',pageYScale);"
                + "document.getElementsByTagName('html')[0].style.width='" + snBaseFragement.contentInfo.getPageWidth() + "px';"
                + "document.getElementsByTagName('html')[0].style.height='" + snBaseFragement.contentInfo.getPageHeight() + "px';"
                + "document.getElementsByTagName('body')[0].style.width='" + snBaseFragement.contentInfo.getPageWidth() + "px';"
                + "document.getElementsByTagName('body')[0].style.height='" + snBaseFragement.contentInfo.getPageHeight() + "px';"
                + "document.getElementsByTagName('iframe')[0].style.width='" + snBaseFragement.contentInfo.getPageWidth() + "px';"
                + "document.getElementsByTagName('iframe')[0].style.height='" + snBaseFragement.contentInfo.getPageHeight() + "px';"
                + "var meta = document.createElement('meta');"
                + "meta.setAttribute('name', 'viewport');"
                + "meta.setAttribute('content', 'initial-scale='+pageXScale+', width=device-width, height= device-height, minimum-scale='+pageXScale+', maximum-scale=3');"
                + "document.getElementsByTagName('head')[0].appendChild(meta);"
                + "}</script>"
                + "<script src='file:///android_asset/Support/" + "FixedLayoutSupport.js" + "'></script>"
                + (!isShowHotspots ? "" : "<script src='file:///android_asset/Support/" + "AnnotationSupportReflowable.js" + "'></script>")
                + "<script src='file:///android_asset/Support/" + "CFISupport.js" + "'></script>"
                +"<script src='file:///android_asset/Support/" + "SearchSupport.js" + "'></script>"
                +"<script src='file:///android_asset/Support/" + "SMILSupport.js" + "'></script>"
                +"<script src='file:///android_asset/Support/" + "DrawingToolSupportSingle.js" + "'></script>"
                + (!corVisible ? "" : ""
                + "<link rel='stylesheet' href='" + sdCardPath + "native/styles/native-vendor.css'/>"
                + "<link rel='stylesheet' href='" + sdCardPath + "native/styles/native.css'/>"
                + "<script src='" + sdCardPath + "native/scripts/native-vendor.js'></script>"
                + "<script src='" + sdCardPath + "native/scripts/native.js'></script>")
                + "<style>html{width:100%; height:100%; position:absolute;}body{margin:0px; padding:0px; width:100%; height:100%;}iframe{margin:0px; padding:0px;  width:100%; height:100%;  visibility: hidden;} </style></head>"
                + (!corVisible ? "<body onload=\"loadMetaScaling()\">" : "<body onload=\"loadMetaScaling()\" ng-controller='MainController as main'><popup-loader></popup-loader>")
                + "<iframe src=\"\" onload=\"loadPage1(" + (snBaseFragement.pageIndex+1) + ")\" id=\"iframe"+ (snBaseFragement.pageIndex+1) + "\" frameBorder=\"0\" allowfullscreen scrolling=\"" + (AppUtil.isChromebookEnvironment()?"yes":"no")+ "\" style=\"visibility: hidden;\">" + " </iframe>"
                + (!corVisible ? "" : "<script>webviewLoaded("+ (snBaseFragement.pageIndex+1) +");</script>")
                + "</body></html>";
        finalSrc = html;
        return finalSrc;
    }

    /**
     * Reflowable version of getSinglePageHTML. It uses the same iframe id and loadPage1 numbering,
     * but sets no page size and adds no drawing or collaboration assets. The viewport is locked to
     * device width with user scaling off, and ReflowableSupport.js takes the place of
     * FixedLayoutSupport.js.
     */
    public static  String getSinglePageHTMLReflowable(ReaderLaunchActivity readerAct, ReaderFragment snBaseFragement) {
        String finalSrc;

        Boolean isShowHotspots = ReaderConstants.isShowHotspots;

        readerAct.bookInfoData.getContentImageType();

        // The chapterLoaded call is placed after the closing body tag. It therefore runs while the
        // shell is parsed, before the body onload handler fires.
        String html = "<!DOCTYPE html>"
                + " <html><head>"
                + "<script>"
                + "function loadMetaScaling() {"
                + "var meta = document.createElement('meta');"
                + "meta.setAttribute('name', 'viewport');"
                + "meta.setAttribute('content', 'width=device-width, user-scalable=0, maximum-scale=1');"
                + "document.getElementsByTagName('head')[0].appendChild(meta);"
                + "}</script>"
                + (!isShowHotspots ? "" : "<script src='file:///android_asset/Support/" + "AnnotationSupportReflowable.js" + "'></script>")
                + "<script src='file:///android_asset/Support/" + "ReflowableSupport.js" + "'></script>"
                + "<script src='file:///android_asset/Support/" + "CFISupport.js" + "'></script>"
                + "<script src='file:///android_asset/Support/" + "SearchSupport.js" + "'></script>"
                + "<script src='file:///android_asset/Support/" + "SMILSupport.js" + "'></script>"
                + "<style>html{width:100%; height:100%; position:absolute;}body{margin:0px; padding:0px; width:100%; overflow: hidden;}iframe{margin:0px; padding:0px;  width:100%; visibility: hidden;} </style></head>"
                + "<body onload=\"loadMetaScaling()\">"
                + "<iframe src=\"\" onload=\"loadPage1(" + (snBaseFragement.pageIndex+1) + ")\" id=\"iframe"+ (snBaseFragement.pageIndex+1) + "\" frameBorder=\"0\"  scrolling=\"" + (AppUtil.isChromebookEnvironment()?"yes":"no")+ "\" style=\"visibility: hidden;\" > </iframe>"
                + "</body><script>parent.chapterLoaded();</script></html>";
        finalSrc = html;
        return finalSrc;
    }

    /**
     * Turns the page's own HTML into a full document rather than a shell. Content notes are
     * rewritten first; then scripts go into the head, a bodyLoaded hook goes before the body
     * closes, and the body content is wrapped in a clipping div of the page's size. Unlike the
     * shells, the annotation script is always included, whatever the hotspots flag.
     */
    public static String getNeatPageHTML(ReaderLaunchActivity readerAct, ReaderFragment snBaseFragement) {
        String finalSrc;
        String sdCardPath;

        String htmlContent = snBaseFragement.contentInfo.getHtmlContent();

        // Must run before the edits below, so the note handler sees the markup before any injected
        // scripts. It also adds the collected note data to the fragment.
        htmlContent = resetContentNotes(htmlContent,readerAct,snBaseFragement);

        sdCardPath = "file://"
                + Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Android/data/"
                + readerAct.getPackageName() + "/nuclei_player/";


        // Opening tag of the wrapper div. Example: a 600 by 800 page gives width:600px and
        // height:800px, and overflow hidden clips anything larger.
        String styleAttribute = "<div style=\"overflow:hidden; width:"
                + snBaseFragement.contentInfo.getPageWidth()
                + "px; height:" + snBaseFragement.contentInfo.getPageHeight()
                + "px; padding: 0px;  margin: 0px;\">";

        String corJSFile = "<link rel='stylesheet' href='" + sdCardPath + "native/styles/native-vendor.css'/>"
                + "<link rel='stylesheet' href='" + sdCardPath + "native/styles/native.css'/>"
                + "<script src='" + sdCardPath + "native/scripts/native-vendor.js'></script>"
                + "<script src='" + sdCardPath + "native/scripts/native.js'></script>";
        String controlJSFile = "<script src='file:///android_asset/Support/" + "FixedLayoutSupport.js" + "'></script>";
        String annotationJS = "<script src='file:///android_asset/Support/" + "AnnotationSupportReflowable.js" + "'></script>";
        String contentNoteJS = controlJSFile + annotationJS
                +"<script src='file:///android_asset/Support/" + "CFISupport.js" + "'></script>"
                +"<script src='file:///android_asset/Support/" + "SearchSupport.js" + "'></script>"
                +"<script src='file:///android_asset/Support/" + "SMILSupport.js" + "'></script>"
                +"<script src='file:///android_asset/Support/" + "DrawingToolSupportSingle.js" + "'></script>"
                + (!TenantSettingsManager.getInstance().isCollaborationVisible() ? "" : corJSFile);

        // Only the exact text class="trn_link" matches, so an element whose class list holds other
        // names as well gets no _blank target.
        htmlContent = htmlContent.replace("class=\"trn_link\"", "class=\"trn_link\" target=\"_blank\" ");

        // bodyLoaded calls neatPageLoaded with the 1-based page number and a fixed second argument
        // of 1. contentNoteHandler forwards note clicks to the parent frame. These inline
        // functions come before the support script tags.
        contentNoteJS = "<script>" + "function bodyLoaded(){"
                + "neatPageLoaded(" + (snBaseFragement.pageIndex + 1) + ",1);"
                + "}\n" + "function contentNoteHandler(id){ parent.contentNoteHandler(id);}</script>\n"
                + contentNoteJS ;

        // Each replace changes every occurrence. A page lacking a closing head or body tag simply
        // gets no scripts or no hook there. The hook is added before the wrapping below, so it
        // ends up inside the wrapper div.
        htmlContent = htmlContent.replace("</head>", contentNoteJS + onClickRemovalScript + "</head>")
                .replace("</body>", "<script>bodyLoaded();</script></body>");

        // The groups are non-greedy: $1 is the first body tag's attribute text and $2 is
        // everything up to the first closing body tag. Example: <body class="p"><p>Hi</p></body>
        // becomes <body  class="p">, then the sized div, then <p>Hi</p></div></body>.
        String cssSelectorRegex = "<body([\\s\\S]*?)>([\\s\\S]*?)(</body>)";
        // The body attributes are kept, so the page's own body classes and inline styles still
        // apply.
        String bodyReplacer = "<body $1>" + styleAttribute + "$2</div></body>";
        htmlContent = htmlContent.replaceAll(cssSelectorRegex, bodyReplacer);
        finalSrc = htmlContent;
        return finalSrc;
    }

    /**
     * Builds the reflowable chapter document for the activity's current fragment. Theme colours,
     * margins and an optional font size go into the head as CSS, and support scripts are added.
     * The body content is wrapped in two sections, setColumnDimensions outside and
     * setMarginAndFont inside, which that CSS targets. The document ends by calling
     * parent.chapterLoaded().
     */
    public static String getReflowableChapterHTML(ReaderLaunchActivity readerAct) {
        String finalSrc;
        ReaderFragment snBaseFragement = readerAct.getCurrentFragment();

        // Defaults are a white background with black text; the user's colours replace both
        // together or not at all.
        String bgColor = "#FFFFFF";
        String textColor = "#000000";

        // instanceof is false for null, so a missing background colour keeps the defaults. A saved
        // background is used only when a text colour of at least one character is also saved.
        if(readerAct.userSettingInfo.getBGColor() instanceof String){
            if(readerAct.userSettingInfo.getTextColor().length() >0 ) {
                textColor = readerAct.userSettingInfo.getTextColor();
                bgColor = readerAct.userSettingInfo.getBGColor();
            }
        }

        Log.d("check", "selected bgColor :" + bgColor + "and textColor :" + textColor + "in HTMLPageCreator");

        // The portrait_only boolean resource picks 10 px side margins instead of 30 px. The top
        // margin, 20 px padding, justified text and zero column gap are the same in both.
        String headTagCSS1 = (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
                ?"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\"/><style type=\"text/css\">#setMarginAndFont{margin-left:10px;margin-right:10px;margin-top:20px;} body{margin:0px !important; padding:0px !important; text-align:justify;} #setColumnDimensions{ -webkit-column-gap: 0px; -moz-column-gap: 0px; column-gap: 0px; margin-top:20px;} #setMarginAndFont{padding:20px; word-wrap:break-word}</style>"
                :"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\"/><style type=\"text/css\">#setMarginAndFont{margin-left:30px;margin-right:30px;margin-top:20px;} body{margin:0px !important; padding:0px !important; text-align:justify;} #setColumnDimensions{ -webkit-column-gap: 0px; -moz-column-gap: 0px; column-gap: 0px; margin-top:20px;} #setMarginAndFont{padding:20px; word-wrap:break-word}</style>";

        // Added after the base CSS, so its body colour rules come last among these styles.
        String headTagCSS2 =
                "<style>body{ color : "+ textColor +"; background-color: "+ bgColor +"; }</style>";

        String headTagCSS = headTagCSS1 + headTagCSS2;

        // The gate checks that the saved font size setting is non-empty. The value written,
        // however, is the activity's chapterFontSize in px, and it applies to the inner section
        // only.
        if(((readerAct.userSettingInfo.getFontSize() != null))&&(readerAct.userSettingInfo.getFontSize().length() >0)){
            Log.i("check1....", "readerAct.userSettingInfo.getFontSize().length().." + readerAct.userSettingInfo.getFontSize().length());
            String headTagCSS3 =
                    "<style>#setMarginAndFont { font-size : " + readerAct.chapterFontSize + "px;"
                     + "}</style>";
            headTagCSS = headTagCSS + headTagCSS3;
        }

        String htmlContent = snBaseFragement.contentInfo.getHtmlContent();

        // Scripts and CSS go before every closing head tag; a chapter without one gets none of
        // them.
        htmlContent = htmlContent.replace("</head>", "<script src='file:///android_asset/Support/" + "ReflowableSupport.js" + "'></script>" +
                "<script src='file:///android_asset/Support/" + "CFISupport.js" + "'></script>" +
                "<script src='file:///android_asset/Support/" + "SearchSupport.js" + "'></script>" +
                "<script src='file:///android_asset/Support/" + "SMILSupport.js" + "'></script>" + headTagCSS + "</head>");


        // Splices the two opening section tags right after the opening body tag. Example: for
        // <head></head><body class="c"><p>x</p>, the buffer takes everything through <body
        // class="c">, then the sections, then <p>x</p> onward.
        StringBuffer newHTMLBf = new StringBuffer();
        // The search runs on a lowercased copy so that <BODY also matches, and the index is then
        // used on the original string. The chapter is expected to have a body tag followed by a
        // '>'.
        int startIndx = htmlContent.toLowerCase().indexOf("<body");
        newHTMLBf.append(htmlContent.substring(0, startIndx));
        String remainHTml = htmlContent.substring(startIndx, htmlContent.length());
        // Copies the body tag itself, up to and including its first '>'.
        newHTMLBf.append(remainHTml.substring(0, remainHTml.indexOf(">")+1));
        // The buffer is now an exact prefix of htmlContent. Its length is therefore the index in
        // htmlContent just past the body tag, where copying resumes.
        startIndx = newHTMLBf.length();
        newHTMLBf.append("<section id=\"setColumnDimensions\" class=\"anno2\">"
                +"<section id=\"setMarginAndFont\" class=\"anno2\">");
        newHTMLBf.append(htmlContent.substring(startIndx, htmlContent.length()));


        // Both sections close just before the closing body tag, followed by the annotation script,
        // so that script loads after the wrapped content. chapterLoaded is placed after the body.
        htmlContent = newHTMLBf.toString().replace("</body>", "</section></section>"+"<script src='file:///android_asset/Support/" + "AnnotationSupportReflowable.js" + "'></script></body><script>parent.chapterLoaded();</script>");
        finalSrc = htmlContent;
        return finalSrc;
    }




    /**
     * Builds the two-page spread shell. A left div and a right div sit side by side, each holding
     * an iframe. The left iframe has id iframeN and calls loadPage1(N); the right has id
     * iframe(N+1) and calls loadPage2(N+1), where N is the fragment's pageIndex plus 1.
     * Collaboration assets and hooks follow the tenant setting, as in getSinglePageHTML.
     */
    public static  String getTwoPageHTML(ReaderLaunchActivity readerAct, ReaderFragment fragment) {
        String finalSrc;
        String sdCardPath;
        sdCardPath = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + readerAct.getPackageName() + "/nuclei_player/";
        String corJSFile = "<link rel='stylesheet' href='" + sdCardPath + "native/styles/native-vendor.css'/>"
                + "<link rel='stylesheet' href='" + sdCardPath + "native/styles/native.css'/>"
                + "<script src='" + sdCardPath + "native/scripts/native-vendor.js'></script>"
                + "<script src='" + sdCardPath + "native/scripts/native.js'></script>";

        Boolean isShowHotspots = ReaderConstants.isShowHotspots;

        String html;
        // Scaling is computed against half the window width, because each page fills one half of
        // the spread.
        String responsiveJS = "<script>"
                + "function loadMetaScaling() {"
                + "var width = window.outerWidth/2;"
                + "var height = window.outerHeight;"
                + "console.log(width,'width',height);"
                + "var pageXScale = width/";

        // Page size comes from the left page's ContentInfo when present and otherwise from the
        // right page's. Both halves are then sized to that one size.
        int pageWidth = 0;
        int pageHeight = 0;
        if (fragment.contentInfo != null) {
            pageWidth = (int) fragment.contentInfo.getPageWidth();
            pageHeight = (int) fragment.contentInfo.getPageHeight();
        } else {
            pageWidth = (int) fragment.contentInfo2.getPageWidth();
            pageHeight = (int) fragment.contentInfo2.getPageHeight();
        }

        // Example: a 2400 px window gives width 1200. With a 600 px page, pageXScale is 2, and the
        // 0.99 factor reduces it to 1.98. html, body and mainDiv become 1200 px wide, each iframe
        // stays 600 px, and each half div takes 50%.
        responsiveJS += pageWidth + ";"
                + "pageXScale = 0.99*pageXScale;"
                + "var pageYScale = height/" + pageHeight + ";"
                + "console.log(pageXScale,'Scale',pageYScale);"
                + "document.getElementsByTagName('html')[0].style.width='" + 2 * pageWidth + "px';"
                + "document.getElementsByTagName('html')[0].style.height='" + pageHeight + "px';"
                + "document.getElementsByTagName('body')[0].style.width='" + 2 * pageWidth + "px';"
                + "document.getElementsByTagName('body')[0].style.height='" + pageHeight + "px';"
                + "document.getElementsByTagName('iframe')[0].style.width='" + pageWidth + "px';"
                + "document.getElementsByTagName('iframe')[0].style.height='" + pageHeight + "px';"
                + "document.getElementsByTagName('iframe')[1].style.width='" + pageWidth + "px';"
                + "document.getElementsByTagName('iframe')[1].style.height='" + pageHeight + "px';"
                + "document.getElementById('mainDiv').style.width='" + 2 * pageWidth + "px';"
                + "document.getElementById('mainDiv').style.height='" + pageHeight + "px';"
                + "document.getElementById('leftDiv').style.width='" + 50 + "%';"
                + "document.getElementById('leftDiv').style.height='" + pageHeight + "px';"
                + "document.getElementById('rightDiv').style.width='" + 50 + "%';"
                + "document.getElementById('rightDiv').style.height='" + pageHeight + "px';"
                + "var meta = document.createElement('meta');"
                + "meta.setAttribute('name', 'viewport');"
                + "meta.setAttribute('content', 'initial-scale='+pageXScale+', width=device-width, height= device-height, minimum-scale='+pageXScale+', maximum-scale=3');"
                + "document.getElementsByTagName('head')[0].appendChild(meta);"
                + "}</script>";

        // The head holds the support scripts, including DrawingToolSupportTwo.js for the spread,
        // then the scaling function, then collaboration assets, then the inline-block style that
        // places the two divs side by side.
        html = "<!DOCTYPE html>"
                + " <html><head>"
                + "<script src='file:///android_asset/Support/" + "FixedLayoutSupport.js" + "'></script>"
                + (!isShowHotspots ? "" : "<script src='file:///android_asset/Support/" + "AnnotationSupportReflowable.js" + "'></script>")
                + "<script src='file:///android_asset/Support/" + "CFISupport.js" + "'></script>"
                + "<script src='file:///android_asset/Support/" + "SearchSupport.js" + "'></script>"
                + "<script src='file:///android_asset/Support/" + "SMILSupport.js" + "'></script>"
                + "<script src='file:///android_asset/Support/" + "DrawingToolSupportTwo.js" + "'></script>"
                + responsiveJS
                + (!TenantSettingsManager.getInstance().isCollaborationVisible() ? "" : corJSFile)
                + "<style>html{width:100%; height:100%;}#leftDiv{display:inline-block;}#rightDiv{display:inline-block;}</style></head>"
                + (!TenantSettingsManager.getInstance().isCollaborationVisible() ? "<body onload=\"loadMetaScaling()\">" : "<body onload=\"loadMetaScaling()\" ng-controller='MainController as main'><popup-loader></popup-loader>")
                + "<body style=\"visibility: hidden;\"><div id = \"mainDiv\"><div id = \"leftDiv\">"
                + "<iframe src=\"\" onload=\"loadPage1(" + (fragment.pageIndex+1) + ")\" allowfullscreen id=\"iframe"+ (fragment.pageIndex+1) + "\" frameBorder=\"0\" scrolling=\"no\"  style=\"visibility: visible;\">" + "" + " </iframe></div>"
                + "<div id = \"rightDiv\">"
                + "<iframe src=\"\" onload=\"loadPage2(" + (fragment.pageIndex+2) + ")\" allowfullscreen id=\"iframe"+ (fragment.pageIndex+2) + "\" frameBorder=\"0\" scrolling=\"no\" style=\" visibility: visible;\" >" + "" + "</iframe></div></div>"
                + (!TenantSettingsManager.getInstance().isCollaborationVisible() ? "" : "<script>webviewLoaded("+ (fragment.pageIndex+1) +");</script>")
                + "</body></html>";
        finalSrc = html;
        return finalSrc;
    }

    /**
     * Builds the content for the left iframe. currentPageIndex is the 1-based number the shell
     * wrote, e.g. 5 for pageIndex 4; subtracting 1 and applying getCorrectedPageIndex gives the
     * adapter position of the fragment. The page HTML then gets content notes rewritten and hooks
     * added to the head. Assessment and quiz hotspot markup and a bodyLoaded call go before the
     * closing body tag.
     */
    public static  String getPage1HTML(ReaderLaunchActivity readerAct, int currentPageIndex) {
        String finalSrc;
        String sdCardPath;

        currentPageIndex  = readerAct.getCorrectedPageIndex((currentPageIndex - 1));
        ReaderFragment snBaseFragement = readerAct.adapter.getFragment(currentPageIndex);
        // Without ContentInfo, the width and height passed to setStyleOnPage1 are both 0.
        double pageWidth = snBaseFragement.contentInfo == null ? 0 : snBaseFragement.contentInfo.getPageWidth();
        double pageHeight = snBaseFragement.contentInfo == null ? 0 : snBaseFragement.contentInfo.getPageHeight();

        // Blank-page case: a minimal document whose bodyLoaded still calls parent.setStyleOnPage1,
        // with zero size and a data multiplier of 1.
        if (snBaseFragement.contentInfo == null){
            String contentNoteJS = "<script>function bodyLoaded(){parent.setStyleOnPage1(" + (snBaseFragement.pageIndex + 1) + ","+ pageWidth+","+ pageHeight +",1);}" + "</script>" + onClickRemovalScript;
            String htmlContent =  "<html><head>"+contentNoteJS+"</head>"+"<body></body><script>bodyLoaded();</script></html>";
            // The stub already starts with <html, so this substring leaves it unchanged.
            htmlContent =  htmlContent.substring(htmlContent.indexOf("<html"));
            return htmlContent;
        }
        String htmlContent = snBaseFragement.contentInfo.getHtmlContent();

        htmlContent = resetContentNotes(htmlContent,readerAct,snBaseFragement);


        String corJSFile = "";
        // These nucleiclient styles and scripts differ from the native assets used by the shells.
        // They are added only when collaboration is visible.
        sdCardPath = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + readerAct.getPackageName() + "/nuclei_player/";
        corJSFile = "<link rel='stylesheet' href='" + sdCardPath + "nucleiclient/styles/nuclei-lib.css'/>"
                + "<link rel='stylesheet' href='" + sdCardPath + "nucleiclient/styles/nuclei.css'/>"
                + "<script src='" + sdCardPath + "nucleiclient/scripts/nuclei-lib.js' ></script>"
                + "<script src='" + sdCardPath + "nucleiclient/scripts/nuclei.js'  ></script>";

        // setStyleOnPage1 receives the 1-based page number, the page size as doubles and the data
        // multiplier. Example: pageIndex 4 on a 600 by 800 page gives 5, 600.0, 800.0 followed by
        // the multiplier.
        String contentNoteJS = "<script>function bodyLoaded(){parent.setStyleOnPage1(" + (snBaseFragement.pageIndex + 1) + ","+ pageWidth+","+ pageHeight + ","+ snBaseFragement.contentInfo.getDataMultiplier() +");}"+ "\n"+ "function contentNoteHandler(id){ parent.contentNoteHandler(id);}</script>\n"
                + (!TenantSettingsManager.getInstance().isCollaborationVisible() ? "" : corJSFile) + onClickRemovalScript;

        htmlContent = htmlContent.replace("</head>", contentNoteJS + "</head>");
        // Assessments are looked up by the 1-based page number as a string. Quizzes use the
        // 0-based pageIndex as their spine position. Both sets of markup come before the
        // bodyLoaded call.
        if (snBaseFragement.contentInfo != null) {
            htmlContent = htmlContent.replace("</body>", prepareAssessmentsData(""+(snBaseFragement.pageIndex + 1), readerAct) + prepareGSEQuizData(snBaseFragement.contentInfo, ""+ snBaseFragement.pageIndex, readerAct)+"<script>bodyLoaded();</script></body>");
        }
        int start=0;
        try {
            start = htmlContent.indexOf("<html");
        }catch (Exception e){
            e.printStackTrace();
        }

        // Anything before the first <html, such as an XML declaration or doctype, is dropped from
        // the returned document.
        finalSrc = htmlContent.substring(start);
        return finalSrc;
    }

    /**
     * Shared by getNeatPageHTML, getPage1HTML and getPage2HTML. It reads contentnote.css for the
     * product under content/en on external storage, choosing the OPS or OEBPS folder from the
     * activity's static flag. Three handler passes follow in order, each on the previous output:
     * non-text notes, text notes, then teacher recordings. The handler's note map is then added to
     * the fragment.
     */
    private static String resetContentNotes(String htmlContent, ReaderLaunchActivity readerAct, ReaderFragment fragment) {
        ContentNotesHTMLHandler cnHTMLHandler = new ContentNotesHTMLHandler();

        String contentNoteCSS = AppUtil.getStringFromSDCard(Environment
                .getExternalStorageDirectory().getPath() + "/Android/data/"
                + readerAct.getPackageName() + "/content/en/" + readerAct.productID + "/" + (ReaderLaunchActivity.isOPSFolder ? "OPS/":"OEBPS/") + "data/contentnote/contentnote.css");

        htmlContent = cnHTMLHandler.resetNonTextContentNotes(htmlContent, readerAct, contentNoteCSS);
        htmlContent = cnHTMLHandler.resetTextContentNote(htmlContent, readerAct, contentNoteCSS);
        htmlContent = cnHTMLHandler.resetTeacherRecordingContentNote(htmlContent, readerAct, contentNoteCSS);

        fragment.addContentNoteDataBeans(cnHTMLHandler.getMapContentNoteData());
        return htmlContent;
    }

    /**
     * currentPageIndex is a 0-based spine position passed as a string and parsed back. The spine
     * idref, the product ID and the page href select quizzes from the native reader database. Each
     * quiz becomes one positioned icon div, concatenated in the map's iteration order; an empty
     * map gives an empty string.
     */
    public static String prepareGSEQuizData(ContentInfo contentInfo, String currentPageIndex, ReaderLaunchActivity readerAct) {

        System.out.println(">>>>>>>>>>>>>> quiz spine >>>  "+readerAct.spineArrayList.get(Integer.parseInt(currentPageIndex)));
        String strSpineIdref = readerAct.spineArrayList.get(Integer.parseInt(currentPageIndex));

        Map<String, ContentInfo> contentInfoList = NativeReaderDatabaseHandler.getInstance(readerAct).getQuizDataForPage(readerAct.productID, strSpineIdref, contentInfo.href);

        Iterator<Map.Entry<String, ContentInfo>> iterator = contentInfoList.entrySet().iterator();
        String quizHTML = "";
        while (iterator.hasNext()) {
            Map.Entry pair = iterator.next();
            String quizID = pair.getKey().toString();

            ContentInfo cI = (ContentInfo) pair.getValue();

            // The margins are inserted verbatim as CSS left and top, so any unit must already be
            // part of the stored string.
            String hotPosXPer = cI.getLeftMargin();
            String hotPosYPer = cI.getTopMargin();

            String href = cI.getHref();

            String strHTML = getGSEQuizHTMLString(quizID,href ,hotPosXPer, hotPosYPer,readerAct, cI);
            quizHTML += strHTML;
            // Removing entries while building leaves the map returned by the database handler
            // empty afterwards.
            iterator.remove(); // avoids a ConcurrentModificationException
        }
        return quizHTML;
    }

    /**
     * The quizTitle parameter receives the quiz href from prepareGSEQuizData, and a click passes
     * it to parent.openQuiz. The div is absolutely positioned with z-index 99999, placing it above
     * the page content, and shows the theme's quiz icon at its natural size.
     */
    public static  String getGSEQuizHTMLString(String quizID, String quizTitle, String left, String top, ReaderLaunchActivity readerAct,ContentInfo cI) {
        String strAssHTML;
        strAssHTML ="<div id= \"" + quizID + "\" style=\"z-index: 99999; position: absolute; display:block;left: " + left + " ;top: " + top + "; \"onClick=\"parent.openQuiz('"
                + quizTitle +"');\"><img src = \"" + readerAct.readerThemeParser.getQuizPageIconImage() + "\" style = \"width: auto !important; height: auto !important;\" /></div>";
        return strAssHTML;
    }

    /**
     * Fetches assessment hotspots for the product and a 1-based page number string from the
     * activity's offline database handler. It returns their icon markup concatenated, or an empty
     * string when there are none.
     */
    public static  String prepareAssessmentsData(String pageIndex, ReaderLaunchActivity readerAct) {
        Map<String, JSONObject> assessmentsHSData = readerAct.mreadOfflineDBHandler.getAllAssessmentsHotspotData2(readerAct.productID,pageIndex);

        Iterator<Map.Entry<String, JSONObject>> iterator = assessmentsHSData.entrySet().iterator();
        String assessmentHTML = "";
        while (iterator.hasNext()) {
            Map.Entry pair = iterator.next();
            String assessmentID = pair.getKey().toString();

            JSONObject hotspotJSON = (JSONObject) pair.getValue();

            // optString returns an empty string for a missing key. A hotspot without questionId
            // therefore gets the page-level assessment icon.
            String hotPosXPer = hotspotJSON.optString("coord_x");
            String hotPosYPer = hotspotJSON.optString("coord_y");

            String questionId = hotspotJSON.optString("questionId");

            String strHTML = getAssessmentHTMLString(assessmentID,questionId,hotPosXPer, hotPosYPer,readerAct);
            assessmentHTML += strHTML;
            // As with quizzes, each entry is removed from the fetched map once its markup is
            // built.
            iterator.remove(); // avoids a ConcurrentModificationException
        }
        return assessmentHTML;
    }

    /**
     * Both branches build the same positioned div, and a click calls
     * parent.assessmentID(assessmentID, questionId). Only the icon differs: the page-level
     * assessment icon when questionId is empty, the question icon otherwise.
     */
    public static  String getAssessmentHTMLString(String assessmentID, String questionId, String left, String top, ReaderLaunchActivity readerAct) {
        String strAssHTML;
        if(questionId.equals("")) {
            strAssHTML = "<div id= \"" + assessmentID + "\" style=\"z-index: 99999; position: absolute;left: " + left + "; top: " + top + "; \"onClick=\"parent.assessmentID('" + assessmentID + "','" + questionId + "');\"><img src = \"" + readerAct.readerThemeParser.getAssessmentPageIconImage() + "\" style = \"width: auto !important; height: auto !important;\" /></div>";
        } else {
            strAssHTML = "<div id= \"" + assessmentID + "\" style=\"z-index: 99999; position: absolute;left: " + left + "; top: " + top + "; \"onClick=\"parent.assessmentID('" + assessmentID + "','" + questionId + "');\"><img src = \"" + readerAct.readerThemeParser.getAssessmentQuestionIconImage() + "\" style = \"width: auto !important; height: auto !important;\" /></div>";
        }
        return strAssHTML;
    }

    /**
     * Right-page version of getPage1HTML. The shell's right iframe carries pageIndex plus 2, so
     * subtracting 2 leads back to the same fragment, and contentInfo2 supplies the page. Example:
     * for fragment pageIndex 4 the right iframe number is 6, which maps back to 4 before
     * correction.
     */
    public static  String getPage2HTML(ReaderLaunchActivity readerAct, int currentPageIndex) {
        String finalSrc;
        String sdCardPath;

        currentPageIndex  = readerAct.getCorrectedPageIndex(currentPageIndex - 2);
        System.out.println("<<<---index--->>> " + currentPageIndex);
        ReaderFragment snBaseFragement = readerAct.adapter.getFragment(currentPageIndex);
        double pageWidth = snBaseFragement.contentInfo2 == null ? 0 : snBaseFragement.contentInfo2.getPageWidth();
        double pageHeight = snBaseFragement.contentInfo2 == null ? 0 : snBaseFragement.contentInfo2.getPageHeight();

        // Same blank stub as getPage1HTML, but calling setStyleOnPage2 with pageIndex plus 2.
        if (snBaseFragement.contentInfo2 == null){
            String contentNoteJS = "<script>function bodyLoaded(){parent.setStyleOnPage2(" + (snBaseFragement.pageIndex + 2) + ","+ pageWidth+","+ pageHeight +",1);}" + "</script>" + onClickRemovalScript;
            String htmlContent =  "<html><head>"+contentNoteJS+"</head>"+"<body></body><script>bodyLoaded();</script></html>";
            htmlContent =  htmlContent.substring(htmlContent.indexOf("<html"));
            return htmlContent;
        }

        String htmlContent = snBaseFragement.contentInfo2.getHtmlContent();

        htmlContent = resetContentNotes(htmlContent, readerAct, snBaseFragement);

        String corJSFile = "";
        sdCardPath = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + readerAct.getPackageName() + "/nuclei_player/";
        corJSFile = "<link rel='stylesheet' href='" + sdCardPath + "nucleiclient/styles/nuclei-lib.css'/>"
                + "<link rel='stylesheet' href='" + sdCardPath + "nucleiclient/styles/nuclei.css'/>"
                + "<script src='" + sdCardPath + "nucleiclient/scripts/nuclei-lib.js'></script>"
                + "<script src='" + sdCardPath + "nucleiclient/scripts/nuclei.js'></script>";

        String contentNoteJS = "<script>function bodyLoaded(){parent.setStyleOnPage2(" + (snBaseFragement.pageIndex + 2) + ","+ pageWidth+","+ pageHeight  + ","+ snBaseFragement.contentInfo2.getDataMultiplier() +");}\n" + "function contentNoteHandler(id){parent.contentNoteHandler(id);}</script>\n"
                + (!TenantSettingsManager.getInstance().isCollaborationVisible() ? "" : corJSFile) + onClickRemovalScript;

        htmlContent = htmlContent.replace("</head>", contentNoteJS + "</head>");
        // Assessments use the right page's number, pageIndex plus 2. Quizzes use spine position
        // pageIndex plus 1, one past the left page's.
        if (snBaseFragement.contentInfo2 != null) {
            htmlContent = htmlContent.replace("</body>", prepareAssessmentsData("" + (snBaseFragement.pageIndex + 2), readerAct) + prepareGSEQuizData(snBaseFragement.contentInfo2, "" + (snBaseFragement.pageIndex + 1), readerAct) + "<script>bodyLoaded();</script></body>");
        } else {
            htmlContent = htmlContent.replace("</body>", "<script>bodyLoaded();</script></body>");
        }

        // As in getPage1HTML, everything before the first <html is dropped.
        finalSrc = htmlContent.substring(htmlContent.indexOf("<html"));
        return finalSrc;
    }
}
