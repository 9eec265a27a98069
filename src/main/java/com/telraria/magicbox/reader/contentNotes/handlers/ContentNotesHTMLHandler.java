/*
 * Rewrites a reader page's HTML so that each collaboration-note or recording marker becomes a
 * clickable, absolutely positioned icon, or is removed when the current user may not see it. Each
 * public reset method scans its input with one pattern and builds a ContentNoteDataBean from each
 * matched marker through the private attribute readers. It then swaps the marker for a generated
 * div whose top/left come from CSS rules found in a second HTML string. Every kept bean is stored
 * in a map keyed by transaction id, which callers read afterwards; recordings are also put in the
 * activity's teacherRecordingMap keyed by hotspot id.
 */
package com.telraria.magicbox.reader.contentNotes.handlers;

import android.util.Log;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.contentNotes.model.ContentNoteDataBean;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentNotesHTMLHandler {

    /**
     * Keyed by transaction id and filled by all three reset methods. Nothing here clears it, so
     * entries from earlier calls stay, and a repeated id overwrites its older bean.
     */
    private Map<String, ContentNoteDataBean> mapContentNoteData = new HashMap<String, ContentNoteDataBean>();

    /**
     * Returns the page with collaboration-note div markers replaced by icon divs. A marker is
     * deleted instead when the note is hidden from students and either the login type is 2 or the
     * user is an individual or ecom user; in every other case the icon is kept. originalHTML is
     * only searched for the position CSS.
     */
    public String resetNonTextContentNotes(String htmlString,ReaderLaunchActivity activity,String originalHTML) {

        if (htmlString.contains("&apos;")) {

            // Done before matching so that the pattern and the attribute readers see plain
            // apostrophes.
            htmlString = htmlString.replaceAll("&apos;", "'");

        }

        // Edits go to this copy while the matcher keeps scanning the unchanged htmlString, so
        // match offsets stay valid as the copy grows or shrinks.
        String html = new String(htmlString);

        // Case-insensitive. The attributes must appear in exactly this order, each separated by
        // one character (a newline counts), and the match stops at the first </div> after them.
        String regex = "(?i)<div[\\s\\S]id=\"[a-zA-Z0-9]*\"[\\s\\S]data-transactionid=\".+?\"[\\s\\S]data-type=\"collaborationNote\"[\\s\\S]+?</div>";

        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(htmlString);

        while (matcher.find()) {

            MatchResult mr = matcher.toMatchResult();

            String matchString = htmlString.substring(mr.start(), mr.end());

            ContentNoteDataBean data = extractData(matchString, htmlString);

            if (data.isAccessibleToStudent() == false) {

                if (MagicBoxApp.loginDetails.getLoginType() == 2) {

                    // replace removes every occurrence of this exact marker text in the copy, not
                    // only the one just matched.
                    html = html.replace(matchString, "");

                    continue;

                } else if (LoginDetailsManager.isIndividualUser() == true || LoginDetailsManager.isEcomUser == true) {

                    html = html.replace(matchString, "");

                    continue;

                }

            }

            StringBuilder sb = new StringBuilder();

            // For id 42 with position "top:120px; left:30px" this builds <div id= "42"
            // style="z-index: 11111; position: absolute;top:120px; left:30px; "
            // onClick="contentNoteHandler(this.id);"> around the icon image, so a click hands the
            // transaction id to the page script.
            sb.append("<div id= \"");

            sb.append(data.getTransactionId());

            sb.append("\" style=\"z-index: 11111; position: absolute;");

            sb.append(getContentNotePosition(originalHTML, data.getTransactionId()));

            sb.append("; \" onClick=\"contentNoteHandler(this.id);\"><img src = \"");

            // The icon is chosen from the note's data-notetype value.
            sb.append(activity.readerThemeParser.getContentNoteNonTextImage(data.getContentNoteType()));

            sb.append("\" style = \"width: auto !important; height: auto !important;\" /></div>");

            String replaceString = sb.toString();

            html = html.replace(matchString, replaceString);

            // Only markers that were kept reach this line; removed ones leave no entry.
            mapContentNoteData.put(data.getTransactionId(), data);

        }

        return html;

    }

    /**
     * Returns the text from "top:" through the first "left...px" in the matching .col<kind><id>
     * rule. For example, ".coltextNote42 {top:120px; left:30px" gives "top:120px; left:30px". If
     * nothing matches, the default places the note at the top left. The id is matched literally
     * and must not be followed by another id character.
     */
    private String getContentNotePosition(String originalHTML, String dataTransactionId) {

        String position = "top:0px; left:0px;";

        String regex = "(?i)\\.col(videoNoteHotspot|imageNoteHotspot|audioNoteHotspot|textNoteHotspot|linkNoteHotspot|documentNoteHotspot|textNote|audioRecordingNote)" + Pattern.quote(dataTransactionId) + "(?![A-Za-z0-9_-])[\\s\\S]+?left.+?px";

        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(originalHTML);

        if (matcher.find()) {

            MatchResult mr = matcher.toMatchResult();

            String matchString = originalHTML.substring(mr.start(), mr.end());

            // If the match has no "top:" before left, the default position is kept.
            int topIndex = matchString.indexOf("top:");

            if (topIndex >= 0) {

                String positionLeft = matchString.substring(topIndex);

                position = positionLeft;

            }

        }

        return position;

    }

    /**
     * Follows the same flow as resetNonTextContentNotes but for anchor markers. Every kept note
     * gets the single text-note icon, whatever its type.
     */
    public String resetTextContentNote(String htmlString,ReaderLaunchActivity activity,String originalHTML) {

        if (htmlString.contains("&apos;")) {

            htmlString = htmlString.replaceAll("&apos;", "'");

        }

        String html = new String(htmlString);

        // Matches <a> markers whose epub:type, href (only #, letters and digits), id,
        // data-transactionid and data-type="collaborationNote" come in this order, one separator
        // character apart, up to the first </a>.
        String regex = "(?i)<a[\\s\\S]epub:type=\"[a-zA-Z0-9]*\"[\\s\\S]href=\"[#a-zA-Z0-9]*\"[\\s\\S]id=\".+?\"[\\s\\S]data-transactionid=\".+?\"[\\s\\S]data-type=\"collaborationNote\"[\\s\\S]+?</a>";

        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(htmlString);

        while (matcher.find()) {

            MatchResult mr = matcher.toMatchResult();

            System.out.println("-------mr.start()--->>>>>>" + mr.start());

            System.out.println("-------mr.end()--->>>>>>" + mr.end());

            String matchString = htmlString.substring(mr.start(), mr.end());

            ContentNoteDataBean data = extractData(matchString, htmlString);

            if (data.isAccessibleToStudent() == false) {

                if (MagicBoxApp.loginDetails.getLoginType() == 2) {

                    html = html.replace(matchString, "");

                    continue;

                } else if (LoginDetailsManager.isIndividualUser() == true || LoginDetailsManager.isEcomUser == true) {

                    html = html.replace(matchString, "");

                    continue;

                }

            }

            StringBuilder sb = new StringBuilder();

            sb.append("<div id= \"");

            sb.append(data.getTransactionId());

            sb.append("\" style=\"z-index: 11111; position: absolute;");

            sb.append(getContentNotePosition(originalHTML, data.getTransactionId()));

            sb.append("; \" onClick=\"contentNoteHandler(this.id);\"><img src = \"");

            sb.append(activity.readerThemeParser.getContentNoteTextImage());

            sb.append("\" style = \"width:auto !important; height : auto !important;\" /></div>");

            String replaceString = sb.toString();

            html = html.replace(matchString, replaceString);

            mapContentNoteData.put(data.getTransactionId(), data);

        }

        return html;

    }

    /**
     * Handles teacher recording anchors. The visibility rules go further than in the other
     * methods: an individual user loses every recording, visible or not, and a visible recording
     * is also removed when isEcomUser() is true. Both the icon and the teacherRecordingMap key
     * come from the hotspot id.
     */
    public String resetTeacherRecordingContentNote(String htmlString,ReaderLaunchActivity activity,String originalHTML) {

        if (htmlString.contains("&apos;")) {

            htmlString = htmlString.replaceAll("&apos;", "'");

        }

        System.out.println("html" + htmlString);

        String html = new String(htmlString);

        // Requires xmlns, epub:type and data-type="recording" in this order, one character apart,
        // case-insensitive, up to the first </a>.
        String regex = "(?i)<a[\\s\\S]xmlns=\".+?\"[\\s\\S]epub:type=\".+?\"[\\s\\S]data-type=\"recording\"[\\s\\S]+?</a>";

        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(htmlString);

        while (matcher.find()) {

            MatchResult mr = matcher.toMatchResult();

            System.out.println("-------audio rec mr.start()--->>>>>>" + mr.start());

            System.out.println("-------audio rec mr.end()--->>>>>>" + mr.end());

            String matchString = htmlString.substring(mr.start(), mr.end());

            ContentNoteDataBean data = extractData(matchString, htmlString);

            if (data.isAccessibleToStudent() == false) {

                if (MagicBoxApp.loginDetails.getLoginType() == 2) {

                    html = html.replace(matchString, "");

                    continue;

                } else if (LoginDetailsManager.isIndividualUser() == true || LoginDetailsManager.isEcomUser == true) {

                    html = html.replace(matchString, "");

                    continue;

                }

            } else {

                if (LoginDetailsManager.isIndividualUser() == true) {

                    html = html.replace(matchString, "");

                    continue;

                }

                else if(LoginDetailsManager.isEcomUser() == true){

                    html = html.replace(matchString, "");

                    continue;

                }

            }

            StringBuilder sb = new StringBuilder();

            sb.append("<div id= \"");

            sb.append(data.getTransactionId());

            sb.append("\" style=\"z-index: 11111; position: absolute;");

            sb.append(getContentNotePosition(originalHTML, data.getTransactionId()));

            sb.append("; \" onClick=\"contentNoteHandler(this.id);\"><img src = \"");

            sb.append(activity.readerThemeParser.getContentNoteTeacherRecordingImage(data.getHotSpotID()));

            sb.append("\" style = \"width:auto !important; height:auto !important;\" /></div>");

            String replaceString = sb.toString();

            html = html.replace(matchString, replaceString);

            // Keyed by hotspot id, so of two recordings sharing a hotspot only the later stays in
            // this map.
            activity.teacherRecordingMap.put(data.getHotSpotID(), data);

            mapContentNoteData.put(data.getTransactionId(), data);

        }

        System.out.println("modifiedHtml" + html);

        return html;

    }

    /**
     * Every bean field is read from the marker text alone except the caption. The caption is
     * searched in the whole page passed as originalHTML, which is the &apos;-cleaned page given to
     * the reset method, not that method's originalHTML argument.
     */
    private ContentNoteDataBean extractData(String html, String originalHTML) {

        Log.v("html", html);

        Log.v("pageHtml", originalHTML);

        String dataTransactionId = getDataTransactioId(html);

        String contentNoteType = getContentNoteType(html);

        String recordingDuration = getAudioRecordingDuration(html);

        String hotSpotId = getHotSpotID(html);

        String str = getContentNoteTitle(html);

        ContentNoteDataBean bean = new ContentNoteDataBean(contentNoteType, getContentNotePath(html, dataTransactionId, contentNoteType),

                getCaptionText(originalHTML, dataTransactionId, contentNoteType), isAccessibleToStudent(html), dataTransactionId, recordingDuration, hotSpotId,

                str);

        return bean;

    }

    private String getContentNoteType(String html) {

        String dataNoteTypeString = "data-notetype=\"";

        // Returns the value between data-notetype=" and the next quote, so data-notetype="audio"
        // gives "audio". The other attribute readers use the same first-occurrence approach.
        int startingIndex = html.indexOf(dataNoteTypeString) + dataNoteTypeString.length();

        int lastIndex = html.indexOf("\"", startingIndex);

        CharSequence type = html.subSequence(startingIndex, lastIndex);

        return type.toString();

    }

    /**
     * Picks the lookup by type. Text has no path. Video or link reads the href of <link
     * class="linkTag<id>">, or the src of <video class="videoTag<id>"> if that href is empty.
     * Audio reads the src of <audio class="audioTag<id>">, and product_link reads the first
     * <link>. An unknown type, or a tag that isn't found, falls back to the href of the first tag
     * starting with "<a" in the marker; for anchor markers that is the marker itself.
     */
    private String getContentNotePath(String html, String dataTransactionId, String contentNoteType) {

        String path = "";

        if (contentNoteType.equalsIgnoreCase("text")) {

            return path;

        } else if (contentNoteType.equalsIgnoreCase("video") || contentNoteType.equalsIgnoreCase("link")) {

            // "." does not match line breaks, so these tag patterns only find tags written on a
            // single line.
            String regex = "(?i)<link.+?class=\"linkTag" + Pattern.quote(dataTransactionId) + "\".+?>";

            Pattern pattern = Pattern.compile(regex);

            Matcher matcher = pattern.matcher(html);

            if (matcher.find()) {

                MatchResult mr = matcher.toMatchResult();

                String matchString = html.substring(mr.start(), mr.end());

                path = getLinkHrefValue(matchString);

                if (path.isEmpty() == true) {

                    String regex1 = "(?i)<video.+?class=\"videoTag" + Pattern.quote(dataTransactionId) + "\".+?>";

                    Pattern pattern1 = Pattern.compile(regex1);

                    Matcher matcher1 = pattern1.matcher(html);

                    if (matcher1.find()) {

                        MatchResult mr1 = matcher1.toMatchResult();

                        String matchString1 = html.substring(mr1.start(), mr1.end());

                        path = getVideoHrefValue(matchString1);

                    }

                }

                return path;

            }

        } else if (contentNoteType.equalsIgnoreCase("audio")) {

            String regex = "(?i)<audio.+?class=\"audioTag" + Pattern.quote(dataTransactionId) + "\".+?>";

            Pattern pattern = Pattern.compile(regex);

            Matcher matcher = pattern.matcher(html);

            if (matcher.find()) {

                MatchResult mr = matcher.toMatchResult();

                String matchString = html.substring(mr.start(), mr.end());

                return getAudioHrefValue(matchString);

            }

        }

        else if (contentNoteType.equalsIgnoreCase("product_link")) {

            String regex = "<link.+?>";

            Pattern pattern = Pattern.compile(regex);

            Matcher matcher = pattern.matcher(html);

            if (matcher.find()) {

                MatchResult mr = matcher.toMatchResult();

                String matchString = html.substring(mr.start(), mr.end());

                path = getLinkHrefValue(matchString);

                if (path.isEmpty() == true) {

                    // This is the same pattern as above, so it finds the same <link> tag and reads
                    // its src instead of its href.
                    String regex1 = "<link.+?>";

                    Pattern pattern1 = Pattern.compile(regex1);

                    Matcher matcher1 = pattern1.matcher(html);

                    if (matcher1.find()) {

                        MatchResult mr1 = matcher1.toMatchResult();

                        String matchString1 = html.substring(mr1.start(), mr1.end());

                        path = getVideoHrefValue(matchString1);

                    }

                }

                return path;

            }

        }

        String regex = "<a.+?>";

        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(html);

        if (matcher.find()) {

            MatchResult mr = matcher.toMatchResult();

            String matchString = html.substring(mr.start(), mr.end());

            return getLinkHrefValue(matchString);

        }

        return path;

    }

    /**
     * Returns the text between the first src=" and the next quote; src="media/clip.mp4" gives
     * media/clip.mp4.
     */
    private String getVideoHrefValue(String matchString) {

        String dataNoteTypeString = "src=\"";

        int startingIndex = matchString.indexOf(dataNoteTypeString) + dataNoteTypeString.length();

        int lastIndex = matchString.indexOf("\"", startingIndex);

        CharSequence path = matchString.subSequence(startingIndex, lastIndex);

        return path.toString();

    }

    /**
     * Reads src the same way as getVideoHrefValue.
     */
    private String getAudioHrefValue(String matchString) {

        String dataNoteTypeString = "src=\"";

        int startingIndex = matchString.indexOf(dataNoteTypeString) + dataNoteTypeString.length();

        int lastIndex = matchString.indexOf("\"", startingIndex);

        CharSequence path = matchString.subSequence(startingIndex, lastIndex);

        return path.toString();

    }

    /**
     * Returns the text between the first href=" and the next quote; href="#n7" gives #n7.
     */
    private String getLinkHrefValue(String matchString) {

        String dataNoteTypeString = "href=\"";

        int startingIndex = matchString.indexOf(dataNoteTypeString) + dataNoteTypeString.length();

        int lastIndex = matchString.indexOf("\"", startingIndex);

        CharSequence path = matchString.subSequence(startingIndex, lastIndex);

        return path.toString();

    }

    /**
     * audioRecording notes are looked up in an <aside> with xmlns, epub:type and the id in that
     * order, matched case-sensitively. Other types use an <aside> with an alphanumeric epub:type
     * followed by the id, matched case-insensitively.
     */
    private String getCaptionText(String html, String dataTransactionId, String contentNoteType) {

        String caption = "";

        String regex;

        Matcher matcher;

        if(contentNoteType.equalsIgnoreCase("audioRecording")){

            regex = "<aside[\\s\\S]xmlns=\".+?\"[\\s\\S]epub:type=\".+?\"[\\s\\S]id=\"" + Pattern.quote(dataTransactionId) + "\"[\\s\\S]+?</aside>";

            Pattern pattern = Pattern.compile(regex);

            matcher = pattern.matcher(html);

        }

        else{

            regex = "(?i)<aside[\\s\\S]epub:type=\"[a-zA-Z0-9]*\"[\\s\\S]id=\"" + Pattern.quote(dataTransactionId) + "\"[\\s\\S]+?</aside>";

            Pattern pattern = Pattern.compile(regex);

            matcher = pattern.matcher(html);

        }

        if (matcher.find()) {

            MatchResult mr = matcher.toMatchResult();

            String matchString = html.substring(mr.start(), mr.end());

            // The caption starts after the ">" that closes the tag holding id="<id>" and runs to
            // the next </aside>.
            int index = matchString.indexOf("id=\"" + dataTransactionId + "\"");

            index = matchString.indexOf(">", index);

            caption = matchString.substring(index + 1, matchString.indexOf("</aside>", index));

            // When the aside begins with a closing anchor, the code takes the text after the first
            // </a>, then the part between its first and second ">". For example, "</a><p>Note
            // text" becomes "<p>Note text" and then "Note text".
            if (caption.startsWith("</a>")) {

                caption = caption.split("</a>")[1];

                String[] captionParts = caption.split(">");

                if (captionParts.length > 1) {

                    caption = captionParts[1];

                }

            }

        }

        return caption.trim();

    }

    /**
     * Returns true only when data-visibilitytoteacher is "0" (in any case); any other value, such
     * as "1", gives false.
     */
    private boolean isAccessibleToStudent(String html) {

        String dataNoteTypeString = "data-visibilitytoteacher=\"";

        // one past the opening quote; the value is read starting one character back
        int startingIndex = html.indexOf(dataNoteTypeString) + dataNoteTypeString.length() + 1;

        int lastIndex = html.indexOf("\"", startingIndex);

        String flag = html.subSequence(startingIndex - 1, lastIndex).toString();

        if (flag.equalsIgnoreCase("0"))

            return true;

        return false;

    }

    /**
     * Returns the value between data-transactionid=" and the next quote.
     */
    private String getDataTransactioId(String html) {

        String dataTransactionIdString = "data-transactionid=\"";

        int startingIndex = html.indexOf(dataTransactionIdString) + dataTransactionIdString.length();

        int lastIndex = html.indexOf("\"", startingIndex);

        CharSequence id = html.subSequence(startingIndex, lastIndex);

        return id.toString();

    }

    private String getAudioRecordingDuration(String html) {

        String duration = "";

        String dataNoteTypeString = "data-recording-time=\"";

        int startingIndex = html.indexOf(dataNoteTypeString) + dataNoteTypeString.length();

        int lastIndex = html.indexOf("\"", startingIndex);

        duration = html.subSequence(startingIndex, lastIndex).toString();

        return duration;

    }

    /**
     * indexOf finds the first hotspot-id=" anywhere, so a prefixed attribute such as
     * data-hotspot-id=" is also read.
     */
    private String getHotSpotID(String html) {

        String hotSpotId = "";

        String dataNoteTypeString = "hotspot-id=\"";

        int startingIndex = html.indexOf(dataNoteTypeString) + dataNoteTypeString.length();

        int lastIndex = html.indexOf("\"", startingIndex);

        hotSpotId = html.subSequence(startingIndex, lastIndex).toString();

        return hotSpotId;

    }

    private String getContentNoteTitle(String html) {

        String title = "";

        // The attribute is only parsed when present; otherwise the title stays empty.
        if (html.contains("data-title=") == true) {

            String dataNoteTypeString = "data-title=\"";

            int startingIndex = html.indexOf(dataNoteTypeString) + dataNoteTypeString.length();

            int lastIndex = html.indexOf("\"", startingIndex);

            title = html.subSequence(startingIndex, lastIndex).toString();

        }

        return title;

    }

    /**
     * Returns the field itself, not a copy, so later reset calls keep adding to the map the caller
     * already holds.
     */
    public Map<String, ContentNoteDataBean> getMapContentNoteData() {

        return mapContentNoteData;

    }

}
