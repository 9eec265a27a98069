/*
 * Reads a JSON array of theme entries from a file into a static map keyed by element name, then
 * applies those entries' colors and images to reader widgets and builds icon URLs for page
 * content. Each entry can carry a background color, a tint color, a text color and an image set,
 * and most of these hold normal, selected and disabled variants. initializeContentThemeData must
 * run before any other method, because every setter and getter reads themeDict. Image names are
 * joined to imagesPath and handed to UIUtil loaders or ImageCache. Several methods also write
 * directly to widget fields of the launch activity. In most methods a missing entry makes a later
 * call throw, and a local catch prints and swallows the exception.
 */
package com.telraria.magicbox.reader.theme;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.reader.fragments.ReaderFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts theme JSON into ThemeItem objects and applies them to Android views. The launch
 * activity supplies widgets and database access, and it is also the owner whose parser supplies
 * the image path used by the teacher recording lookup.
 */
public class ReaderThemeParser {
    /**
     * Path of the theme JSON file that initializeContentThemeData reads.
     */
    public String jsonPath;
    /**
     * Folder prefix for theme images. It is joined by plain string concatenation, so any path
     * separator must already end this value or begin each image name.
     */
    public String imagesPath;

    /**
     * Static, so all instances share one map. Each constructor call replaces it with an empty map,
     * which drops entries loaded through any earlier parser until initializeContentThemeData runs
     * again.
     */
    public static HashMap<String, ThemeItem> themeDict;
    /**
     * Source of widgets, product data and the database context used by the state and recording
     * methods.
     */
    ReaderLaunchActivity readerAct;

    /**
     * Hotspot id from the most recent call to getContentNoteTeacherRecordingImage(String).
     */
    public String HotspId;
    /**
     * Raw status text from the audio annotations database for the last hotspot queried. It has the
     * form state#####operation.
     */
    public String resultStr;
    /**
     * Icon path returned by the most recent hotspot-based recording lookup.
     */
    public String resultStrPath;
    /**
     * Raw JSON text from the last theme load, kept after parsing.
     */
    public String jsonStr;

    /**
     * Stores both paths and the activity, and resets the shared theme map. Nothing is read from
     * disk here.
     */
    public ReaderThemeParser(String documentObjectPath, String resourcePath, ReaderLaunchActivity act) {
        this.jsonPath = documentObjectPath;
        this.readerAct = act;
        this.imagesPath = resourcePath;
        // A fresh map means a parser built after a load starts out with no entries for every
        // holder of themeDict.
        themeDict = new HashMap<>();
    }

    /**
     * Parses the theme file and fills themeDict. Returns true only when the whole file reads and
     * every entry parses. On any exception it returns false, and entries stored before the failure
     * stay in the map. For example, a three-element array whose second element has a string as
     * BackgroundColor stores the first entry, throws on the second, and returns false without the
     * third.
     */
    public boolean initializeContentThemeData() {
        boolean isSuccess = false;
        try {
            jsonStr = AppUtil.readFileData(jsonPath);
            // The top-level value must be an array. An object or malformed text throws here, and
            // the method returns false with the map still empty.
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject gives null for elements that are not objects, so numbers or
                // strings in the array are skipped silently instead of ending the load.
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                if (jsonObj != null) {
                    ThemeItem themeItem = new ThemeItem();
                    // optString yields an empty string when ElementName is absent, so such entries
                    // are stored under the empty key and overwrite one another.
                    themeItem.setElementName(jsonObj.optString("ElementName"));
                    if (jsonObj.has("BackgroundColor")) {
                        // has() only checks presence. If the value is not an object, colorObj is
                        // null and the next line throws, which ends the whole load through the
                        // outer catch.
                        JSONObject colorObj = jsonObj.optJSONObject("BackgroundColor");
                        ThemeColor color = new ThemeColor();
                        // Missing variants default to empty strings. Color.parseColor later throws
                        // on them, so a theme that omits Selected breaks only the selected-state
                        // calls that read it.
                        color.setNormalColor(colorObj.optString("Normal", ""));
                        color.setSelectedColor(colorObj.optString("Selected", ""));
                        color.setDisabledColor(colorObj.optString("Disabled", ""));
                        themeItem.setBackgroundColor(color);
                    }

                    // TintColor is a plain string rather than an object, so only the normal slot
                    // is filled. The selected and disabled slots keep whatever ThemeColor gives by
                    // default.
                    if (jsonObj.has("TintColor")) {
                        ThemeColor color = new ThemeColor();
                        color.setNormalColor(jsonObj.optString("TintColor", ""));
                        themeItem.setTintColor(color);
                    }

                    // Same object shape as BackgroundColor. The text color variants are read by
                    // the segment, SMIL and TTS state methods.
                    if (jsonObj.has("TextColor")) {
                        JSONObject colorObj = jsonObj.optJSONObject("TextColor");
                        ThemeColor color = new ThemeColor();
                        color.setNormalColor(colorObj.optString("Normal", ""));
                        color.setSelectedColor(colorObj.optString("Selected", ""));
                        color.setDisabledColor(colorObj.optString("Disabled", ""));
                        themeItem.setTextColor(color);
                    }

                    // Image variants are file names relative to imagesPath. An absent key leaves
                    // getElementImage null, and the image setters then throw and are caught.
                    if (jsonObj.has("Image")) {
                        JSONObject imgObj = jsonObj.optJSONObject("Image");
                        ThemeImage imgThemeObj = new ThemeImage();
                        imgThemeObj.setNormalImage(imgObj.optString("Normal", ""));
                        imgThemeObj.setSelectedImage(imgObj.optString("Selected", ""));
                        imgThemeObj.setDisabledImage(imgObj.optString("Disabled", ""));
                        themeItem.setElementImage(imgThemeObj);
                    }
                    // A later entry with the same ElementName replaces an earlier one. For
                    // example, two Header entries leave only the second in the map.
                    themeDict.put(themeItem.getElementName(), themeItem);
                }
            }
            isSuccess = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Chooses the selected or normal image for identifier and hands imagesPath plus that name to
     * the asynchronous loader for the image button. An unknown identifier makes item null. The
     * call then throws, the exception is caught, and the button keeps its current image.
     */
    public void setUpReaderImageButtonThemeForState(ImageButton imgBtn, String identifier, boolean isSelected) {
        try {
            ThemeItem item = themeDict.get(identifier);
            if (isSelected) {
                String imgTitle = item.getElementImage().getSelectedImage();
                UIUtil.loadBitmapAsynchronously(null, imgBtn, imagesPath + imgTitle, null);
            } else {
                String imgTitle = item.getElementImage().getNormalImage();
                UIUtil.loadBitmapAsynchronously(null, imgBtn, imagesPath + imgTitle, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses count as a drawable resource id rather than a theme entry. The drawable is placed as
     * the top compound drawable with its intrinsic size. isSelected only switches the label
     * typeface between bold and normal. The Button variant of
     * setUpReaderHeaderTabBarMyNotesThemeForState calls this as its fallback, passing bundled tab
     * drawables.
     */
    public void setUpReaderButtonThemeForState(Button btn, int tabid, int count, boolean isSelected) {
        try {
            ThemeItem item = themeDict.get(count);
            if (isSelected) {
                // Arguments run left, top, right, bottom, so the icon sits above the text. The 0
                // arguments leave the other sides without a drawable.
                btn.setCompoundDrawablesWithIntrinsicBounds(0, count, 0, 0);
                btn.setTypeface(null, Typeface.BOLD);
            } else {
                btn.setCompoundDrawablesWithIntrinsicBounds(0, count, 0, 0);
                btn.setTypeface(null, Typeface.NORMAL);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the icon of the tab at position tabId from resource id count. Both branches load the
     * same drawable, so the result does not depend on isSelected. getTabAt returns null for an
     * index out of range, and the resulting exception is caught.
     */
    public void setUpReaderButtonThemeForState(TabLayout tabLayout, int tabId, int count, boolean isSelected) {
        try {
            ThemeItem item = themeDict.get(count);
            if (isSelected) {
                tabLayout.getTabAt(tabId).setIcon(MagicBoxApp.appContext.getResources().getDrawable(count));
            } else {
                tabLayout.getTabAt(tabId).setIcon(MagicBoxApp.appContext.getResources().getDrawable(count));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps Tabcount to a header tab entry: 1 is Bookmark, 2 is Highlights, 3 is Notes and 4 is
     * Collaboration. Any other value does nothing. isSelected picks the image variant, while
     * isselected and Tabcount are passed unchanged to the loader together with the tab layout. For
     * example, Tabcount 3 with isSelected true loads the selected image of
     * Reader_Header_Notes_Tabbar.
     */
    public void setUpReaderHeaderTabBarMyNotesThemeForState(boolean isselected, TabLayout tabLayout, int tabId, int Tabcount, boolean isSelected) {
        try {
            // The four checks are separate ifs, but only one can match a given Tabcount, so at
            // most one image is requested per call.
            if (Tabcount == 1) {
                if (isSelected) {
                    String imgTitle = themeDict.get("Reader_Header_Bookmark_Tabbar").getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(tabLayout, null, imagesPath + imgTitle, isselected, Tabcount);
                } else {
                    String imgTitle = themeDict.get("Reader_Header_Bookmark_Tabbar").getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(tabLayout, null, imagesPath + imgTitle, isselected, Tabcount);
                }
            }
            if (Tabcount == 3) {
                if (isSelected) {
                    String imgTitle = themeDict.get("Reader_Header_Notes_Tabbar").getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(tabLayout, null, imagesPath + imgTitle, isselected, Tabcount);
                } else {
                    String imgTitle = themeDict.get("Reader_Header_Notes_Tabbar").getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(tabLayout, null, imagesPath + imgTitle, isselected, Tabcount);
                }
            }
            if (Tabcount == 2) {
                if (isSelected) {
                    String imgTitle = themeDict.get("Reader_Header_Highlights_Tabbar").getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(tabLayout, null, imagesPath + imgTitle, isselected, Tabcount);
                } else {
                    String imgTitle = themeDict.get("Reader_Header_Highlights_Tabbar").getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(tabLayout, null, imagesPath + imgTitle, isselected, Tabcount);
                }
            }
            if (Tabcount == 4) {
                if (isSelected) {
                    String imgTitle = themeDict.get("Reader_Header_Collaboration_Tabbar").getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(tabLayout, null, imagesPath + imgTitle, isselected, Tabcount);
                } else {
                    String imgTitle = themeDict.get("Reader_Header_Collaboration_Tabbar").getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(tabLayout, null, imagesPath + imgTitle, isselected, Tabcount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same tab mapping as the TabLayout overload, but it targets a Button, and each lookup sits in
     * its own try. If the lookup or loader call throws synchronously, for example because the
     * theme lacks the entry, the button falls back to the bundled selected or normal drawable for
     * that tab through setUpReaderButtonThemeForState. That fallback also sets the label typeface.
     */
    public void setUpReaderHeaderTabBarMyNotesThemeForState(boolean isselected, Button btn, int tabId, int Tabcount, boolean isSelected) {
        try {
            if (Tabcount == 1) {
                if (isSelected) {
                    try {
                        String imgTitle = themeDict.get("Reader_Header_Bookmark_Tabbar").getElementImage().getSelectedImage();
                        UIUtil.loadBitmapAsynchronously(null, btn, imagesPath + imgTitle, isselected, Tabcount);
                    } catch (Exception ex) {
                        // The fallback passes the bundled drawable id as count and forwards
                        // isSelected, so a selected tab also gets a bold label.
                        setUpReaderButtonThemeForState(btn, tabId, R.drawable.reader_bookmarks_selected_tab, isSelected);
                    }
                } else {
                    try {
                        String imgTitle = themeDict.get("Reader_Header_Bookmark_Tabbar").getElementImage().getNormalImage();
                        UIUtil.loadBitmapAsynchronously(null, btn, imagesPath + imgTitle, isselected, Tabcount);
                    } catch (Exception ex) {
                        setUpReaderButtonThemeForState(btn, tabId, R.drawable.reader_bookmarks_normal_tab, isSelected);
                    }
                }
            }
            if (Tabcount == 3) {
                if (isSelected) {
                    try {
                        String imgTitle = themeDict.get("Reader_Header_Notes_Tabbar").getElementImage().getSelectedImage();
                        UIUtil.loadBitmapAsynchronously(null, btn, imagesPath + imgTitle, isselected, Tabcount);
                    } catch (Exception ex) {
                        setUpReaderButtonThemeForState(btn, tabId, R.drawable.reader_notes_selected_tab, isSelected);
                    }
                } else {
                    try {
                        String imgTitle = themeDict.get("Reader_Header_Notes_Tabbar").getElementImage().getNormalImage();
                        UIUtil.loadBitmapAsynchronously(null, btn, imagesPath + imgTitle, isselected, Tabcount);
                    } catch (Exception ex) {
                        setUpReaderButtonThemeForState(btn, tabId, R.drawable.reader_notes_normal_tab, isSelected);
                    }
                }
            }
            if (Tabcount == 2) {
                if (isSelected) {
                    try {
                        String imgTitle = themeDict.get("Reader_Header_Highlights_Tabbar").getElementImage().getSelectedImage();
                        UIUtil.loadBitmapAsynchronously(null, btn, imagesPath + imgTitle, isselected, Tabcount);
                    } catch (Exception ex) {
                        setUpReaderButtonThemeForState(btn, tabId, R.drawable.reader_highlights_selected_tab, isSelected);
                    }
                } else {
                    try {
                        String imgTitle = themeDict.get("Reader_Header_Highlights_Tabbar").getElementImage().getNormalImage();
                        UIUtil.loadBitmapAsynchronously(null, btn, imagesPath + imgTitle, isselected, Tabcount);
                    } catch (Exception ex) {
                        setUpReaderButtonThemeForState(btn, tabId, R.drawable.reader_highlights_normal_tab, isSelected);
                    }
                }
            }
            if (Tabcount == 4) {
                if (isSelected) {
                    try {
                        String imgTitle = themeDict.get("Reader_Header_Collaboration_Tabbar").getElementImage().getSelectedImage();
                        UIUtil.loadBitmapAsynchronously(null, btn, imagesPath + imgTitle, isselected, Tabcount);
                    } catch (Exception ex) {
                        setUpReaderButtonThemeForState(btn, tabId, R.drawable.reader_colloboration_selected_tab, isSelected);
                    }
                } else {
                    try {
                        String imgTitle = themeDict.get("Reader_Header_Collaboration_Tabbar").getElementImage().getNormalImage();
                        UIUtil.loadBitmapAsynchronously(null, btn, imagesPath + imgTitle, isselected, Tabcount);
                    } catch (Exception ex) {
                        setUpReaderButtonThemeForState(btn, tabId, R.drawable.reader_colloboration_normal_tab, isSelected);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Handles three header identifiers and ignores all others. Only Header_Search uses the theme
     * image. The help and settings branches set bundled drawables, but they look up the theme
     * entry first, so a missing entry throws before setIcon and the icon stays unchanged. A null
     * identifier throws from equals outside any try and reaches the caller.
     */
    public void setUpReaderHeaderThemeForState(MenuItem menuItem, String identifier) {

        if (identifier.equals("Header_Search")) {
            try {
                String imgTitle = themeDict.get(identifier).getElementImage().getNormalImage();
                // Drawable.createFromPath decodes the file on the calling thread, unlike the
                // asynchronous loaders used elsewhere in this class.
                menuItem.setIcon(Drawable.createFromPath(imagesPath + imgTitle));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (identifier.equals("Header_Help_Button")) {
            try {
                String imgTitle = themeDict.get(identifier).getElementImage().getNormalImage();
                menuItem.setIcon(R.drawable.reader_help_normal);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (identifier.equals("Header_Settings_Button_Tablet")) {
            try {
                String imgTitle = themeDict.get(identifier).getElementImage().getNormalImage();
                menuItem.setIcon(R.drawable.reader_settings_normal);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Colors a segmented button from Drawer_Segmented_Buttons. When state is true it uses the
     * normal colors, and when false it uses the selected colors. The background is set before the
     * text color, so if only the text color fails to parse, the new background stays in place.
     */
    public void setUpSegmentThemeForState(Button segButton, boolean state) {
        try {
            ThemeItem item = themeDict.get("Drawer_Segmented_Buttons");
            if (state) {
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB. An empty or
                // malformed string throws, and the catch leaves the remaining property untouched.
                segButton.setBackgroundColor(Color.parseColor(item.getBackgroundColor().getNormalColor()));
                segButton.setTextColor(Color.parseColor(item.getTextColor().getNormalColor()));
            } else {
                segButton.setBackgroundColor(Color.parseColor(item.getBackgroundColor().getSelectedColor()));
                segButton.setTextColor(Color.parseColor(item.getTextColor().getSelectedColor()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Function to set the color tint of overflow icon
     *
     * @param toolbar
     * @param color
     */
    public void setOverflowButtonColor(final Toolbar toolbar, final int color) {
        final Drawable overflow = toolbar.getOverflowIcon();
        if (overflow != null) {
            // Wrapping through DrawableCompat lets setTint work on older platform versions. mutate
            // gives this drawable its own state, so the tint does not spread to other users of the
            // same icon resource.
            Drawable wrapDrawable = DrawableCompat.wrap(overflow);
            DrawableCompat.setTint(wrapDrawable.mutate(), color);
            toolbar.setOverflowIcon(wrapDrawable);
        }
    }


    /**
     * Uses the theme entry only as a gate. When overflowMenuString is found with an image set, the
     * bundled overflow drawable is installed. If the entry is missing, the lookup throws and the
     * toolbar keeps its current icon. A toolbar with no existing overflow icon is also left
     * unchanged.
     */
    public void setOverflowButtonImage(final Toolbar toolbar, String overflowMenuString) {
        final Drawable overflow = toolbar.getOverflowIcon();
        try {
            ThemeItem overflowMenuItem = themeDict.get(overflowMenuString);
            String imgTitle = overflowMenuItem.getElementImage().getNormalImage();
            Drawable image = MagicBoxApp.appContext.getResources().getDrawable(R.drawable.reader_overflow_menu_normal);
            if (overflow != null) {
                toolbar.setOverflowIcon(image);
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    /**
     * Styles the toolbar in a fixed order: background color, overflow icon, then five header menu
     * items. Each menu item is themed in its own try, so a failure on one, such as a missing theme
     * entry or a null menu, does not skip the rest. Menu items are always given their normal,
     * unselected images here.
     */
    public void setUpActionBarDesign(Toolbar toolbar, Menu mainMenu) {
        // HashMap.get does not throw, so this can sit outside the try. A missing Header entry
        // makes the next line throw inside it.
        ThemeItem headerItem = themeDict.get("Header");
        try {
            String bgHeader = headerItem.getBackgroundColor().getNormalColor();
            toolbar.setBackground(new ColorDrawable(Color.parseColor(bgHeader)));
        } catch (Exception ex) {
            ex.printStackTrace();
            // Fallback for a missing Header entry or an unparseable color: the toolbar gets a
            // fixed color resource instead of keeping its previous background.
            toolbar.setBackgroundColor(MagicBoxApp.appContext.getResources().getColor(R.color.temporarytheme));
        }

       // setOverflowButtonImage has its own catch, so it cannot interrupt the menu item steps that
       // follow.
       setOverflowButtonImage(toolbar, "Header_OverflowMenu");

        try {
            // findItem returns null when the inflated menu lacks this id, and the null check then
            // skips theming for that item.
            MenuItem searchMenuItem = mainMenu.findItem(R.id.action_reader_search);
            if (searchMenuItem != null) {
                setReaderHeaderBarMenuItemImage(searchMenuItem, "Header_Search", false);
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        try {
            MenuItem drawingtoolMenuItem = mainMenu.findItem(R.id.action_reader_drawing_tool);
            if (drawingtoolMenuItem != null) {
                setReaderHeaderBarMenuItemImage(drawingtoolMenuItem, "Header_Drawing", false);
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        try {
            MenuItem settingMenuItem = mainMenu.findItem(R.id.action_reader_settings);
            if (settingMenuItem != null) {
                setReaderHeaderBarMenuItemImage(settingMenuItem, "Header_Settings_Button_Tablet", false);
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        try {
            MenuItem audiorecMenuItem = mainMenu.findItem(R.id.action_page_level_recording);
            if (audiorecMenuItem != null) {
                setReaderHeaderBarMenuItemImage(audiorecMenuItem, "Header_Audio_Recorder", false);
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        try {
            MenuItem helpMenuItem = mainMenu.findItem(R.id.action_reader_help);
            if (helpMenuItem != null) {
                setReaderHeaderBarMenuItemImage(helpMenuItem, "Header_Help_Button", false);
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    /**
     * Colors the reader fragment's view from Reader_Page, then loads the same normal recorder
     * image into both the left and right audio buttons. All three steps share one try. If the page
     * color entry is missing or invalid, the recorder icons are not requested.
     */
    public void setUpReaderPageDesign(ReaderFragment reader) {
        try {
            ThemeItem item = themeDict.get("Reader_Page");
            String colorCode = item.getBackgroundColor().getNormalColor();
            reader.view.setBackgroundColor(Color.parseColor(colorCode));
            // for Left Right audio recorder
            ThemeItem recorderItem = themeDict.get("Page_AudioRecorderIcon");
            String recorderImg = recorderItem.getElementImage().getNormalImage();
            UIUtil.loadBitmapAsynchronously(null, reader.pageAudioPlayBtnLeft, imagesPath + recorderImg);
            UIUtil.loadBitmapAsynchronously(null, reader.pageAudioPlayBtnRight, imagesPath + recorderImg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setUpReaderBaseDesign() {
    }

    public void setUpReaderMenuDesign() {
    }

    public void setUpActionBarOverFlowDesign() {
    }

    /**
     * Returns a file URL for a content note icon. noteType 1 is video, 2 audio, 3 image, 4 URL, 6
     * document and 11 product link. Any other value returns the bundled link asset. Each case
     * first sets a bundled asset, then replaces it with the theme image. If the lookup throws, the
     * asset for that case is returned. For example, noteType 2 with no Page_ContentNoteAudio_Icon
     * entry returns the audio asset URL.
     */
    public String getContentNoteNonTextImage(int noteType) {
        String fileName = "file:///android_asset/content_notes_img/note_link.png";
        try {
            ThemeItem item = null;
            // The item is assigned inside each case. A missing entry throws at getElementImage,
            // which is after the asset fallback was stored.
            switch (noteType) {
                case 1:
                    fileName = "file:///android_asset/content_notes_img/note_video.png";
                    item = themeDict.get("Page_ContentNoteVideo_Icon");
                    String videoName = item.getElementImage().getNormalImage();
                    // If the Normal image name was absent, it is an empty string, and the URL then
                    // names the imagesPath folder itself.
                    fileName = "file://" + imagesPath + videoName;
                    break;
                case 2:
                    fileName = "file:///android_asset/content_notes_img/note_audio.png";
                    item = themeDict.get("Page_ContentNoteAudio_Icon");
                    String audioName = item.getElementImage().getNormalImage();
                    fileName = "file://" + imagesPath + audioName;
                    break;
                case 3:
                    fileName = "file:///android_asset/content_notes_img/note_image.png";
                    item = themeDict.get("Page_ContentNoteImage_Icon");
                    String ImageName = item.getElementImage().getNormalImage();
                    fileName = "file://" + imagesPath + ImageName;
                    break;
                case 4:
                    fileName = "file:///android_asset/content_notes_img/note_link.png";
                    item = themeDict.get("Page_ContentNoteURL_Icon");
                    String urlName = item.getElementImage().getNormalImage();
                    fileName = "file://" + imagesPath + urlName;
                    break;
                case 6:
                    fileName = "file:///android_asset/content_notes_img/note_doc.png";
                    item = themeDict.get("Page_ContentNoteDocument_Icon");
                    String docName = item.getElementImage().getNormalImage();
                    fileName = "file://" + imagesPath + docName;
                    break;
                case 11:
                    fileName = "file:///android_asset/content_notes_img/note_link.png";
                    item = themeDict.get("Page_ContentProductLink_Icon");
                    String productlink = item.getElementImage().getNormalImage();
                    fileName = "file://" + imagesPath + productlink;
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fileName;
    }

    /**
     * Returns the theme text-note icon as a file URL, or the bundled text asset when the lookup
     * throws. The initial null is replaced before anything can throw, so the result is never null.
     */
    public String getContentNoteTextImage() {
        String fileName = null;
        try {

            fileName = "file:///android_asset/content_notes_img/note_text.png";
            ThemeItem item = themeDict.get("Page_ContentNoteText_Icon");
            String docName = item.getElementImage().getNormalImage();
            fileName = "file://" + imagesPath + docName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fileName;
    }

    /**
     * Same fallback pattern for the teacher recording icon. It ignores submission status, unlike
     * the hotspot overload.
     */
    public String getContentNoteTeacherRecordingImage() {
        String fileName = null;
        try {
            fileName = "file:///android_asset/content_notes_img/audio_icon_page.png";
            ThemeItem item = themeDict.get("Page_ContentNoteRecording_Icon");
            String recName = item.getElementImage().getNormalImage();
            fileName = "file://" + imagesPath + recName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fileName;
    }

    /**
     * Records the hotspot id, marks the activity's insert as finished when the device has no
     * internet, and then resolves the status-dependent icon. The result is also kept in
     * resultStrPath. The connectivity flag is set before the lookup runs.
     */
    public String getContentNoteTeacherRecordingImage(String hotSpotId) {

        this.HotspId = hotSpotId;
        if (!AppUtil.isInternetAvailableOnDevice()) {
            readerAct.isInsertFinish = true;
        }
        resultStrPath = getallDataForTeacherRecording(this.HotspId);
        return resultStrPath;
    }

    /**
     * Picks the recording icon from the database status for hotspotId. No record, a DELETE
     * operation, or NOTSUBMIT with INSERT gives the plain recording icon. SUBMIT or PENDING with
     * INSERT gives the submitted icon. Any other combination, or a theme lookup that throws,
     * returns an empty string. For example, the status SUBMIT#####INSERT yields the URL of
     * Page_ContentNoteRecordingSubmitted_Icon.
     */
    public String getallDataForTeacherRecording(String hotspotId) {
        String path = "";
        AudioAnnotationsDBHandler.getInstance(readerAct);
        String productId = readerAct.productID;
        resultStr =


                AudioAnnotationsDBHandler.getInstance(readerAct).getResourceStatus(hotspotId);
        String stateValue = null;
        String operationValue = null;
        String iconPath = "";
        if (resultStr != null) {
            // Splitting happens outside the try. A status without the separator makes the second
            // index throw ArrayIndexOutOfBoundsException, and that exception reaches the caller.
            stateValue = resultStr.split("#####")[0];
            operationValue = resultStr.split("#####")[1];
        }

        try {
            // Checking stateValue for null first short-circuits the rest, so operationValue is
            // never dereferenced while null. Both values come from the same split, so they are
            // either both null or both set.
            if (stateValue == null || operationValue.equals("DELETE") || (stateValue.equals("NOTSUBMIT") && operationValue.equals("INSERT"))) {
                ThemeItem item = themeDict.get("Page_ContentNoteRecording_Icon");
                String recName = item.getElementImage().getNormalImage();
                // This branch takes imagesPath from the activity's readerThemeParser rather than
                // from this instance. The two match only when the activity holds this same parser.
                iconPath = "file://" + readerAct.readerThemeParser.imagesPath + recName;

            } else if (stateValue.equals("SUBMIT") && operationValue.equals("INSERT")) {
                ThemeItem item = themeDict.get("Page_ContentNoteRecordingSubmitted_Icon");
                String recName = item.getElementImage().getNormalImage();
                iconPath = "file://" + imagesPath + recName;
            } else if (stateValue != null) {
                if (stateValue.equals("PENDING") && operationValue.equals("INSERT")) {
                    ThemeItem item = themeDict.get("Page_ContentNoteRecordingSubmitted_Icon");
                    String recName = item.getElementImage().getNormalImage();
                    iconPath = "file://" + imagesPath + recName;
                }
            }
            // path stays an empty string if a lookup throws, because the assignment is skipped.
            path = iconPath;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return path;
    }

    /**
     * Returns the themed assessment page icon, or the bundled assessment asset when
     * Page_Assessment_Icon is missing or has no image set.
     */
    public String getAssessmentPageIconImage() {
        String fileName = null;
        try {

            fileName = "file:///android_asset/content_notes_img/assessmetHotpsot.png";
            ThemeItem item = themeDict.get("Page_Assessment_Icon");
            String docName = item.getElementImage().getNormalImage();
            fileName = "file://" + imagesPath + docName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fileName;
    }

    /**
     * Uses Page_Assessment_Icon only as a presence check. On success it returns a fixed file name
     * under imagesPath regardless of the entry's image name. If the check throws, the bundled
     * assessment asset is returned instead.
     */
    public String getAssessmentQuestionIconImage() {
        String fileName = null;
        try {
            ThemeItem item = themeDict.get("Page_Assessment_Icon");
            String docName = item.getElementImage().getNormalImage();
            fileName = "file://" + imagesPath + "onpage_question_hotspot.png";
        } catch (Exception ex) {
            ex.printStackTrace();
            fileName = "file:///android_asset/content_notes_img/assessmetHotpsot.png";
        }
        return fileName;
    }

    /**
     * Same fallback pattern as the assessment icon, keyed on Page_Quiz_Icon and sharing the same
     * bundled asset.
     */
    public String getQuizPageIconImage() {
        String fileName = null;
        try {

            fileName = "file:///android_asset/content_notes_img/assessmetHotpsot.png";
            ThemeItem item = themeDict.get("Page_Quiz_Icon");
            String docName = item.getElementImage().getNormalImage();
            fileName = "file://" + imagesPath + docName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fileName;
    }

    /**
     * Loads the selected or normal Drawer_Menu_AutoPageView image into the button asynchronously.
     * A missing entry is caught, and the button keeps its current image.
     */
    public void setAutoPageButtonImage(Button autoPageBtn, boolean isselected) {
        try {
            ThemeItem item = themeDict.get("Drawer_Menu_AutoPageView");
            if (isselected) {
                String imgTitle = item.getElementImage().getSelectedImage();
                UIUtil.loadBitmapAsynchronously(null, autoPageBtn, imagesPath + imgTitle);
            } else {
                String imgTitle = item.getElementImage().getNormalImage();
                UIUtil.loadBitmapAsynchronously(null, autoPageBtn, imagesPath + imgTitle);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One-page view counterpart of setAutoPageButtonImage, keyed on Drawer_Menu_OnePageView.
     */
    public void setOnePageButtonImage(Button OnePageBtn, boolean isselected) {
        try {
            ThemeItem item = themeDict.get("Drawer_Menu_OnePageView");
            if (isselected) {
                String imgTitle = item.getElementImage().getSelectedImage();
                UIUtil.loadBitmapAsynchronously(null, OnePageBtn, imagesPath + imgTitle);
            } else {
                String imgTitle = item.getElementImage().getNormalImage();
                UIUtil.loadBitmapAsynchronously(null, OnePageBtn, imagesPath + imgTitle);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Two-page view counterpart, keyed on Drawer_Menu_TwoPageView.
     */
    public void setTwoPageButtonImage(Button twoPageBtn, boolean isselected) {
        try {
            ThemeItem item = themeDict.get("Drawer_Menu_TwoPageView");
            if (isselected) {
                String imgTitle = item.getElementImage().getSelectedImage();
                UIUtil.loadBitmapAsynchronously(null, twoPageBtn, imagesPath + imgTitle);
            } else {
                String imgTitle = item.getElementImage().getNormalImage();
                UIUtil.loadBitmapAsynchronously(null, twoPageBtn, imagesPath + imgTitle);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the selected Page_Bookmark_Icon image when the page is bookmarked, and the normal one
     * otherwise.
     */
    public void setBookMarkStateImageFor(Button bookmarkBtn, boolean isselected) {
        try {
            ThemeItem item = themeDict.get("Page_Bookmark_Icon");
            if (isselected) {
                String imgName = item.getElementImage().getSelectedImage();
                UIUtil.loadBitmapAsynchronously(null, bookmarkBtn, imagesPath + imgName);
            } else {
                String imgName = item.getElementImage().getNormalImage();
                UIUtil.loadBitmapAsynchronously(null, bookmarkBtn, imagesPath + imgName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    // Reader header bar menu items
    public void setReaderHeaderBarMenuItemImage(MenuItem menuItem, String identifier, boolean isSelected) {
        try {
            //searchButton
            if (identifier.equals("Header_Search")) {
                ThemeItem item = themeDict.get("Header_Search");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                }

            }
            //drawing tool
            if (identifier.equals("Header_Drawing")) {
                ThemeItem item = themeDict.get("Header_Drawing");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                }

            }
            if (identifier.equals("Header_Settings_Button_Tablet")) {
                ThemeItem item = themeDict.get("Header_Settings_Button_Tablet");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                }

            }
            //Audio recorder
            if (identifier.equals("Header_Audio_Recorder")) {
                ThemeItem item = themeDict.get("Header_Audio_Recorder");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                }

            }
            if (identifier.equals("Header_Help_Button")) {
                ThemeItem item = themeDict.get("Header_Help_Button");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Bottom bar counterpart for menu items, covering AllPages, AddNotes, TOC, MyNotes and
     * Resources. An unknown identifier leaves the item unchanged.
     */
    public void setReaderBottomBarMenuItemImage(MenuItem menuItem, String identifier, boolean isSelected) {

        try {
            if (identifier.equals("Reader_Tabbar_AllPages_Button")) {
                ThemeItem item = themeDict.get("Reader_Tabbar_AllPages_Button");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                }

            }
            if (identifier.equals("Reader_Tabbar_AddNotes_Button")) {
                ThemeItem item = themeDict.get("Reader_Tabbar_AddNotes_Button");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                }

            }
            if (identifier.equals("Reader_Tabbar_TOC_Button")) {
                ThemeItem item = themeDict.get("Reader_Tabbar_TOC_Button");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                }
            }
            if (identifier.equals("Reader_Tabbar_MyNotes_Button")) {
                ThemeItem item = themeDict.get("Reader_Tabbar_MyNotes_Button");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                }
            }
            if (identifier.equals("Reader_Tabbar_Resources_Button")) {
                ThemeItem item = themeDict.get("Reader_Tabbar_Resources_Button");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(menuItem, imagesPath + imgTitle);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Themes the resource category tab buttons: Assessment, Text, Image, Audio, Video, Doc,
     * Animation and Link. isSelected picks the image variant, and isselected is forwarded to the
     * button loader together with the path. Identifiers outside these eight do nothing.
     */
    public void setReaderMyResourcesItemImage(boolean isselected, Button btn, String identifier, boolean isSelected) {
        try {
            if (identifier.equals("Reader_Header_Resources_Assessment_Tabbar")) {
                ThemeItem item = themeDict.get("Reader_Header_Resources_Assessment_Tabbar");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                }
            }
            if (identifier.equals("Reader_Header_Resources_Text_Tabbar")) {
                ThemeItem item = themeDict.get("Reader_Header_Resources_Text_Tabbar");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                }

            }
            if (identifier.equals("Reader_Header_Resources_Image_Tabbar")) {
                ThemeItem item = themeDict.get("Reader_Header_Resources_Image_Tabbar");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                }

            }
            if (identifier.equals("Reader_Header_Resources_Audio_Tabbar")) {
                ThemeItem item = themeDict.get("Reader_Header_Resources_Audio_Tabbar");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                }
            }
            if (identifier.equals("Reader_Header_Resources_Video_Tabbar")) {
                ThemeItem item = themeDict.get("Reader_Header_Resources_Video_Tabbar");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                }
            }
            if (identifier.equals("Reader_Header_Resources_Doc_Tabbar")) {
                ThemeItem item = themeDict.get("Reader_Header_Resources_Doc_Tabbar");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                }
            }
            if (identifier.equals("Reader_Header_Resources_Animation_Tabbar")) {
                ThemeItem item = themeDict.get("Reader_Header_Resources_Animation_Tabbar");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                }
            }

            if (identifier.equals("Reader_Header_Resources_Link_Tabbar")) {
                ThemeItem item = themeDict.get("Reader_Header_Resources_Link_Tabbar");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Button version of the bottom bar theming. It adds a Text button entry that the menu item
     * version does not handle, and it forwards isselected to the loader as the resource tabs do.
     */
    public void setReaderBottomBarImages(boolean isselected, Button btn, String identifier, boolean isSelected) {
        try {
            if (identifier.equals("Reader_Tabbar_AllPages_Button")) {
                ThemeItem item = themeDict.get("Reader_Tabbar_AllPages_Button");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                }

            }
            if (identifier.equals("Reader_Tabbar_TOC_Button")) {
                ThemeItem item = themeDict.get("Reader_Tabbar_TOC_Button");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                }

            }
            if (identifier.equals("Reader_Tabbar_AddNotes_Button")) {
                ThemeItem item = themeDict.get("Reader_Tabbar_AddNotes_Button");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                }

            }
            if (identifier.equals("Reader_Tabbar_Resources_Button")) {
                ThemeItem item = themeDict.get("Reader_Tabbar_Resources_Button");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                }
            }
            if (identifier.equals("Reader_Tabbar_MyNotes_Button")) {
                ThemeItem item = themeDict.get("Reader_Tabbar_MyNotes_Button");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                }
            }
            if (identifier.equals("Reader_Tabbar_Text_Button")) {
                ThemeItem item = themeDict.get("Reader_Tabbar_Text_Button");
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(btn, imagesPath + imgTitle, isselected);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * No theme lookup and no try. imgName is joined to imagesPath as given, and any exception from
     * the loader reaches the caller.
     */
    public void setHelpImageForImageView(ImageView helpImg, String imgName) {
        UIUtil.loadBitmapAsynchronously(helpImg, null, imagesPath + imgName);
    }

    /**
     * Refreshes the SMIL drag view with the normal draggable image, then applies Page_SMIL_Button
     * for state 0 (disabled), 1 (normal) or 2 (selected). Other states only refresh the drag view.
     * The text color is set before the background, so a missing image leaves the new color in
     * place. A missing draggable entry aborts before the switch.
     */
    public void setMyNotesIconsState(int state) {
        try {
            ThemeItem dragitem = themeDict.get("Drawing_Tool_Draggable_Button");
            String dragImgName = dragitem.getElementImage().getNormalImage();
            UIUtil.loadBitmapAsynchronously(readerAct.bookSMILDragView, null, imagesPath + dragImgName);
            switch (state) {
                case 0: {
                    ThemeItem item = themeDict.get("Page_SMIL_Button");
                    String colorCode = item.getTextColor().getDisabledColor();
                    readerAct.smilTextView.setTextColor(Color.parseColor(colorCode));
                    String imgName = item.getElementImage().getDisabledImage();
                    // Unlike the asynchronous loaders, ImageCache returns the bitmap here and the
                    // background is replaced on the calling thread.
                    readerAct.bookSMILMenuBtn.setBackground(new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath + imgName)));
                    break;
                }
                case 1: {
                    ThemeItem item = themeDict.get("Page_SMIL_Button");
                    String colorCode = item.getTextColor().getNormalColor();
                    readerAct.smilTextView.setTextColor(Color.parseColor(colorCode));
                    String imgName = item.getElementImage().getNormalImage();
                    readerAct.bookSMILMenuBtn.setBackground(new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath + imgName)));
                    break;
                }
                case 2: {
                    ThemeItem item = themeDict.get("Page_SMIL_Button");
                    String colorCode = item.getTextColor().getSelectedColor();
                    readerAct.smilTextView.setTextColor(Color.parseColor(colorCode));
                    String imgName = item.getElementImage().getSelectedImage();
                    readerAct.bookSMILMenuBtn.setBackground(new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath + imgName)));
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Themes the one-page and two-page toggle in reader settings. When selected, it loads the
     * selected image, sets the on label and the primary color. Otherwise it loads the normal
     * image, sets the off label and the hint color. Only the label for the current state is
     * written. A missing entry throws at the image step, so the text and color are then left
     * unchanged.
     */
    public void setUpReaderSetting(ToggleButton settings, String identifier, boolean isSelected) {
        // pageView icon
        if (identifier.equals("Reader_One_PageView_Icon")) {
            ThemeItem item = themeDict.get("Reader_One_PageView_Icon");
            try {
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(settings, imagesPath + imgTitle);
                    settings.setTextOn(AppUtil.getStringResourceByName(R.string.reader_setting_one_page));
                    settings.setTextColor(AppUtil.getColor(R.color.colorPrimary));
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(settings, imagesPath + imgTitle);
                    settings.setTextOff(AppUtil.getStringResourceByName(R.string.reader_setting_one_page));
                    settings.setTextColor(AppUtil.getColor(R.color.colorSearchTextHint));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Two page icon
        if (identifier.equals("Reader_Two_PageView_Icon")) {
            ThemeItem item = themeDict.get("Reader_Two_PageView_Icon");
            try {
                if (isSelected) {
                    String imgTitle = item.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(settings, imagesPath + imgTitle);
                    settings.setTextOn(AppUtil.getStringResourceByName(R.string.reader_setting_two_page));
                    settings.setTextColor(AppUtil.getColor(R.color.colorPrimary));
                } else {
                    String imgTitle = item.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(settings, imagesPath + imgTitle);
                    settings.setTextOff(AppUtil.getStringResourceByName(R.string.reader_setting_two_page));
                    settings.setTextColor(AppUtil.getColor(R.color.colorSearchTextHint));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the single-page TTS drag view, then sets the TTS menu button background to the
     * Page_TTS_Button image for state 0, 1 or 2. The text color is read with a null guard, so an
     * entry without TextColor still works, but an entry without Image throws and is caught. Other
     * state values only refresh the drag view.
     */
    public void setPageTTSThemeState(int state) {
        try {
            ThemeItem dragitem = themeDict.get("Drawing_Tool_Draggable_Button");
            String dragImgName = dragitem.getElementImage().getNormalImage();
            UIUtil.loadBitmapAsynchronously(readerAct.bookPgeTTS, null, imagesPath + dragImgName);
            switch (state) {
                case 0: {
                    ThemeItem item = themeDict.get("Page_TTS_Button");
                    String colorCode = item.getTextColor() != null ? item.getTextColor().getDisabledColor() : null;
                    String imgName = item.getElementImage().getDisabledImage();
                    readerAct.PageTTsMenuBtn.setBackground(new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath + imgName)));
                    break;
                }
                case 1: {
                    ThemeItem item = themeDict.get("Page_TTS_Button");
                    String colorCode = item.getTextColor() != null ? item.getTextColor().getNormalColor() : null;
                    String imgName = item.getElementImage().getNormalImage();
                    readerAct.PageTTsMenuBtn.setBackground(new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath + imgName)));
                    break;
                }
                case 2: {
                    ThemeItem item = themeDict.get("Page_TTS_Button");
                    String colorCode = item.getTextColor() != null ? item.getTextColor().getSelectedColor() : null;
                    String imgName = item.getElementImage().getSelectedImage();
                    readerAct.PageTTsMenuBtn.setBackground(new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath + imgName)));
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }




    /**
     * Same steps as setPageTTSThemeState, applied to the two-page TTS drag view and the two-page
     * TTS menu button of the activity.
     */
    public void setPageTTSThemeStatePage2(int state) {
        try {

            ThemeItem dragitem = themeDict.get("Drawing_Tool_Draggable_Button");
            String dragImgName = dragitem.getElementImage().getNormalImage();
            UIUtil.loadBitmapAsynchronously(readerAct.bookTwoPgeTTS, null, imagesPath + dragImgName);

            switch (state) {
                case 0: {
                    ThemeItem item = themeDict.get("Page_TTS_Button");
                    String colorCode = item.getTextColor() != null ? item.getTextColor().getDisabledColor() : null;
                    String imgName = item.getElementImage().getDisabledImage();
                    readerAct.twoPageTTsMenuBtn.setBackground(new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath + imgName)));
                    break;
                }
                case 1: {
                    ThemeItem item = themeDict.get("Page_TTS_Button");
                    String colorCode = item.getTextColor() != null ? item.getTextColor().getNormalColor() : null;
                    String imgName = item.getElementImage().getNormalImage();
                    readerAct.twoPageTTsMenuBtn.setBackground(new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath + imgName)));
                    break;
                }
                case 2: {
                    ThemeItem item = themeDict.get("Page_TTS_Button");
                    String colorCode = item.getTextColor() != null ? item.getTextColor().getSelectedColor() : null;
                    String imgName = item.getElementImage().getSelectedImage();
                    readerAct.twoPageTTsMenuBtn.setBackground(new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath + imgName)));
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The mapping is inverted: isSelected false loads the selected word-highlighting image, and
     * true loads the normal one, into the activity's highlight switch.
     */
    public void setSMILSettingsImageForState(boolean isSelected) {
        try {
            ThemeItem item = themeDict.get("Drawer_Settings_Switch_Word_Highlighting");
            if (isSelected == false) {
                String imgName = item.getElementImage().getSelectedImage();
                UIUtil.loadBitmapAsynchronously(null, readerAct.switchTextHighlight, imagesPath + imgName);
            } else {
                String imgName = item.getElementImage().getNormalImage();
                UIUtil.loadBitmapAsynchronously(null, readerAct.switchTextHighlight, imagesPath + imgName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Performs the same steps as setMyNotesIconsState on the same activity fields. The draggable
     * image is refreshed first, and then the Page_SMIL_Button text color and background are chosen
     * for state 0, 1 or 2.
     */
    public void setSMILThemeState(int state) {
        try {
            ThemeItem dragitem = themeDict.get("Drawing_Tool_Draggable_Button");
            String dragImgName = dragitem.getElementImage().getNormalImage();
            UIUtil.loadBitmapAsynchronously(readerAct.bookSMILDragView, null, imagesPath + dragImgName);
            switch (state) {
                case 0: {
                    ThemeItem item = themeDict.get("Page_SMIL_Button");
                    String colorCode = item.getTextColor().getDisabledColor();
                    readerAct.smilTextView.setTextColor(Color.parseColor(colorCode));
                    String imgName = item.getElementImage().getDisabledImage();
                    readerAct.bookSMILMenuBtn.setBackground(new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath + imgName)));
                    break;
                }
                case 1: {
                    ThemeItem item = themeDict.get("Page_SMIL_Button");
                    String colorCode = item.getTextColor().getNormalColor();
                    readerAct.smilTextView.setTextColor(Color.parseColor(colorCode));
                    String imgName = item.getElementImage().getNormalImage();
                    readerAct.bookSMILMenuBtn.setBackground(new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath + imgName)));
                    break;
                }
                case 2: {
                    ThemeItem item = themeDict.get("Page_SMIL_Button");
                    String colorCode = item.getTextColor().getSelectedColor();
                    readerAct.smilTextView.setTextColor(Color.parseColor(colorCode));
                    String imgName = item.getElementImage().getSelectedImage();
                    readerAct.bookSMILMenuBtn.setBackground(new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath + imgName)));
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
