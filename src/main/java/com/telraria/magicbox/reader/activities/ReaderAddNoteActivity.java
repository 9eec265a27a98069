/*
 * Edits one reader annotation in a modal screen, writes the result to the offline database held by
 * the open ReaderLaunchActivity, and then mirrors the change on the page shown by its current
 * ReaderFragment. This screen and the reader activity share state through readerAct fields, so
 * toUpdateNoteObj or toUpdateHighlightObj must be set before this screen opens in update or
 * highlight mode. Save and delete both set isSaved before calling finish. finish uses that flag to
 * decide what to undo on the page and which shared objects to clear.
 */
package com.telraria.magicbox.reader.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.DBUtils;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The note editor of the reader.
 * Extras: "ontapnote" true for a sticky (on-tap) note, type_id 12; without it, a note on the selected
 * text, type_id 3. A new sticky note also gets "coord_x"/"coord_y" (page-relative) and "page_index"
 * (1 left, 2 right page of the spread). "ACTION"="update" edits or deletes readerAct.toUpdateNoteObj;
 * "ACTION"="highlight" shows readerAct.toUpdateHighlightObj and deletes it.
 * A new note on the selected text is handed to the page (createNote), which calls saveNote back.
 */
public class ReaderAddNoteActivity extends BaseActivity {

    /**
     * Values of the "ACTION" extra; any other value, or none, opens the editor for a new note.
     */
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_HIGHLIGHT = "highlight";

    private ReaderLaunchActivity readerAct;
    private ReaderFragment readerFrag;
    private boolean isOnTapNote;
    private String action;
    private float coordX;
    private float coordY;
    private int pageIndex;
    private EditText noteEditText;
    /**
     * Set just before a save or delete closes the screen; finish reads it to tell a saved close
     * from a cancel.
     */
    private boolean isSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_add_note);
        // The reader screen must be open and have set this static field before this screen starts,
        // because the next line dereferences it.
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        readerFrag = readerAct.getCurrentFragment();

        Bundle extras = getIntent().getExtras();
        // Without extras every field keeps its default, so the screen opens as a new note on the
        // selected text; when only page_index is absent it falls back to 1, the left page.
        if (extras != null) {
            isOnTapNote = extras.getBoolean("ontapnote", false);
            action = extras.getString("ACTION");
            coordX = extras.getFloat("coord_x");
            coordY = extras.getFloat("coord_y");
            pageIndex = extras.getInt("page_index", 1);
        }
        setupToolbar(getString(ACTION_HIGHLIGHT.equals(action) ? R.string.native_reader_highlights : R.string.native_reader_notes), true);

        noteEditText = (EditText) findViewById(R.id.editText_note);
        TextView selectedText = (TextView) findViewById(R.id.textView_note_selection);
        Button saveButton = (Button) findViewById(R.id.button_note_save);
        Button deleteButton = (Button) findViewById(R.id.button_note_delete);
        ImageView closeButton = (ImageView) findViewById(R.id.closeButton);

        // Highlight mode shows the highlighted text read-only with only delete; update mode fills
        // the editor with the stored body and keeps both buttons; a new note gets the editor and
        // save only.
        if (ACTION_HIGHLIGHT.equals(action)) {
            noteEditText.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            selectedText.setText(readerAct.toUpdateHighlightObj.optString("data"));
        } else if (ACTION_UPDATE.equals(action)) {
            noteEditText.setText(readerAct.toUpdateNoteObj.optString("body_text"));
            selectedText.setVisibility(View.GONE);
        } else {
            selectedText.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote(noteEditText.getText().toString());
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAnnotation();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * An empty (or blank) note is refused with a message and the editor stays open.
     */
    public void saveNote(String noteText) {
        if (noteText.trim().length() == 0) {
            Toast.makeText(this, R.string.native_reader_empty_note, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Update is tested first, so editing an existing sticky note goes through updateNote,
            // not insertOnTapNote.
            if (ACTION_UPDATE.equals(action)) {
                updateNote(noteText);
            } else if (isOnTapNote) {
                insertOnTapNote(noteText);
            } else {
                // The page reads its own selection and calls JAVA_INTERFACE.saveNote or noteCrossUpdate.
                final String url = "javascript:createNote('" + URLEncoder.encode(noteText, "UTF-8").replace("+", "%20") + "');";
                // URLEncoder turns spaces into "+", which are rewritten as "%20", and it also
                // escapes quotes so the text cannot end the script's string literal; for example
                // "it's ok" becomes "it%27s%20ok".
                readerFrag.readerWebView.loadUrl(url);
            }
            // If any step above throws, isSaved stays false and finish is skipped, so the editor
            // stays open with its text.
            isSaved = true;
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void insertOnTapNote(String noteText) throws JSONException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault());
        String date = simpleDateFormat.format(new Date());
        // pageIndex is 1 for the left page and 2 for the right, so with the fragment on page index
        // 4 a tap on the right page gives pageNo 6, spine entry 5 and a stored index of 5, the
        // same index refreshPageArrays reads for the right page.
        int pageNo = readerFrag.pageIndex + pageIndex;
        String readerPage = readerAct.spineArrayList.get(pageNo - 1);
        double[] widthHeight = readerFrag.setPageHeightWidth();
        // In a two-page spread the measured width covers both pages, so the tap is scaled against
        // half of it.
        double displayWidth = HTMLPageCreator.isTwoPageView(readerAct) ? widthHeight[0] / 2 : widthHeight[0];
        // One generated id serves as both id and transactionId.
        String id = AppUtil.getTransactionId(MagicBoxApp.loginDetails.getGuid());

        JSONObject noteObj = new JSONObject();
        noteObj.put("id", id);
        noteObj.put("transactionId", id);
        noteObj.put("type", "notes");
        noteObj.put("date", date);
        noteObj.put("index", pageNo - 1);
        noteObj.put("pageTitle", readerPage);
        noteObj.put("href", readerAct.contentDict.get(readerPage).getHref());
        noteObj.put("content_id", readerAct.productID);
        noteObj.put("tenant", PersistenceManager.getLoginDetails().get("tenantName"));
        noteObj.put("object_id", pageNo);
        // Stored against the page size, as OnTapNoteUtils.updateOnTapNoteLocation stores a moved note.
        noteObj.put("coord_x", String.valueOf(readerFrag.onTapUtils.recorrectOnTapCoordX(coordX, displayWidth, readerFrag.pageWidth)));
        noteObj.put("coord_y", String.valueOf(readerFrag.onTapUtils.recorrectOnTapCoordY(coordY, widthHeight[1], readerFrag.pageHeight)));
        noteObj.put("screenWidth", readerFrag.pageWidth);
        noteObj.put("screenHeight", readerFrag.pageHeight);
        noteObj.put("data", "");
        noteObj.put("body_text", DBUtils.getDBOptimizedString(noteText));
        noteObj.put("title", "");
        noteObj.put("visibility_id", 1);
        noteObj.put("action", "insert");
        noteObj.put("userName", PersistenceManager.getLoginDetails("userName"));
        noteObj.put("type_id", "12");
        noteObj.put("creationDate", date);
        noteObj.put("modifyDate", date);

        // The note is stored first and then added to the page's sticky-note list for the side the
        // tap was on.
        readerAct.mreadOfflineDBHandler.insertNoteForProductAndUser(noteObj, new JSONArray(), "12");
        readerFrag.onTapUtils.addOnTapNote(pageIndex, noteObj);
        // Reflowable books mark the note with a span at the stored coordinates; on fixed-layout
        // pages the placeholder icon, when it is still there, is passed to setNoteCompletedImage.
        if (readerAct.isReflowable) {
            readerFrag.onTapUtils.createSpanTagForOnTapNote(id, noteObj.getString("coord_x"), noteObj.getString("coord_y"));
        } else if (readerFrag.readerWebView.findViewWithTag("imageview") != null) {
            readerFrag.onTapUtils.setNoteCompletedImage(noteObj);
        }
    }

    private void updateNote(String noteText) throws JSONException {
        // The shared object is changed in place and saved with action "update".
        JSONObject noteObj = readerAct.toUpdateNoteObj;
        noteObj.put("body_text", DBUtils.getDBOptimizedString(noteText));
        noteObj.put("modifyDate", new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault()).format(new Date()));
        noteObj.put("action", "update");
        readerAct.mreadOfflineDBHandler.updateNoteForProductAndUser(noteObj);
        // Only notes on selected text are redrawn, with the page arrays re-read before the page's
        // highlight is updated; sticky notes (type_id "12") are not redrawn here.
        if (!isOnTapNote && !"12".equals(noteObj.optString("type_id"))) {
            refreshPageArrays();
            readerFrag.readerWebView.updateTextHighlight(noteObj);
        }
    }

    /**
     * Deletes the note or highlight being edited: the row keeps its place with action "delete" so the
     * deletion reaches the server at the next sync.
     */
    public void deleteAnnotation() {
        try {
            if (ACTION_HIGHLIGHT.equals(action)) {
                // The highlight path sets no action here and leaves the delete marking to
                // deleteHighlightForProductAndUser.
                JSONObject highlightObj = readerAct.toUpdateHighlightObj;
                highlightObj.put("modifyDate", new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault()).format(new Date()));
                readerAct.mreadOfflineDBHandler.deleteHighlightForProductAndUser(highlightObj);
                readerFrag.readerWebView.removeHighlightFor(highlightObj);
                refreshPageArrays();
            } else {
                JSONObject noteObj = readerAct.toUpdateNoteObj;
                noteObj.put("modifyDate", new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault()).format(new Date()));
                noteObj.put("action", "delete");
                readerAct.mreadOfflineDBHandler.updateNoteForProductAndUser(noteObj);
                // A sticky note loses its icon and is taken out of both side arrays, because
                // either page of the spread may hold it; an array without it is left unchanged.
                if (isOnTapNote || "12".equals(noteObj.optString("type_id"))) {
                    readerFrag.onTapUtils.removeOnTapImageView(noteObj);
                    removeFrom(readerFrag.onTapNotesArray, noteObj);
                    removeFrom(readerFrag.onTapNotes2Array, noteObj);
                } else {
                    readerFrag.readerWebView.removeHighlightFor(noteObj);
                    refreshPageArrays();
                }
            }
            isSaved = true;
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the first element that is the very same object (==), not an equal copy; a null
     * array, or an array without the object, is left as it is.
     */
    private static void removeFrom(JSONArray array, JSONObject obj) {
        if (array == null)
            return;
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) == obj) {
                array.remove(i);
                return;
            }
        }
    }

    // Re-reads the highlights and notes of the shown pages, as ReaderWebInterface.saveNote does.
    private void refreshPageArrays() {
        String user = PersistenceManager.getLoginDetails("userName");
        // Each side is re-read only when its content is set, and the right page uses index
        // pageIndex + 1.
        if (readerFrag.contentInfo != null) {
            readerFrag.highlightsArray = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.productID, user, readerFrag.pageIndex, false);
            readerFrag.notesArray = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.productID, user, readerFrag.pageIndex, false);
        }
        if (readerFrag.contentInfo2 != null) {
            readerFrag.highlights2Array = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.productID, user, readerFrag.pageIndex + 1, false);
            readerFrag.notes2Array = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.productID, user, readerFrag.pageIndex + 1, false);
        }
    }

    @Override
    public void finish() {
        // Only an unsaved new sticky note has a placeholder to take off, so saves and edits skip
        // this step.
        if (!isSaved && isOnTapNote && !ACTION_UPDATE.equals(action) && readerFrag != null) {
            // A cancelled new sticky note takes its placeholder icon off the page.
            View placeholder = readerFrag.readerWebView.findViewWithTag("imageview");
            if (placeholder != null)
                readerFrag.readerWebView.removeView(placeholder);
        }
        // A saved new note on the selected text keeps toUpdateNoteObj for the page's saveNote call.
        if (readerAct != null && !(isSaved && !isOnTapNote && action == null)) {
            readerAct.toUpdateNoteObj = null;
            readerAct.toUpdateHighlightObj = null;
        }
        super.finish();
    }
}
