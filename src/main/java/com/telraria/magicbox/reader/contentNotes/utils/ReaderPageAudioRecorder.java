/*
 * Shows a popup that records microphone audio into a 3gp file and, when a take is finished, hands
 * that file to the host screen. Each getAudioRecorder overload stores the call's context in
 * fields, sets the auto-stop limit, creates the storage folder, then inflates, places and wires
 * the popup. The host is either a ReaderLaunchActivity or an AssignmentFragment, and
 * stopAudiorecording and AudioTimer pick their callbacks by which of those two fields is set.
 * Checking the checkbox starts MediaRecorder and a one-second Timer; unchecking it, or the timer
 * reaching audioRecMaxLength, ends the take with showPlayer true, which saves non-assessment
 * recordings to the annotations database and opens the host's player. The close button, a click on
 * the parent layout, cancelAudioRecording and closeDialog end with showPlayer false, which
 * releases the recorder without saving or showing anything.
 */
package com.telraria.magicbox.reader.contentNotes.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.products.databeans.ContentAudioPageDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This Class Used for recording audio and stoping recording
 * and displays as popup with checkbox/button and chronometer widget and stores audio file
 */

public class ReaderPageAudioRecorder {

    public static final int REQUEST_ID_AUDIO_PERMISSIONS = 1;
    /**
     * The popup for the current take; the finish paths set it to null after dismissing, which is
     * why abortFailedRecording checks it before use.
     */
    public PopupWindow recorderPopupWindow;

    public ImageButton closeImageButton;
    public CheckBox startStopAudioRecordingCheckBox;
    public Button submitRecButton;
    public TextView recordingTextView;
    public Chronometer cmRecordTimer;
    private AssignmentFragment mAssignmentFragment;
    private View readerAudioRecorderPopupView;
    private LayoutInflater layoutInflater;
    private RelativeLayout submitButtonLayout;
    private MediaRecorder mediaRecorder;
    private String audioFilePath;
    /**
     * recDuration holds the minutes string taken from teacherRecInfoHashMap; audioName is the clip
     * name used for the file and the database row.
     */
    private String audioName, recDuration;
    private String productID;
    private String objectID;
    private String pageTitle, mAssessmentId;
    private String recordingType;
    /**
     * Full path of the file being written, read by the host's player after the take ends; for
     * assessment takes it differs from audioFilePath/audioName.3gp.
     */
    public String audioFileSystemPath;
    /**
     * Keys read in this class are "recDuration", "hotSpotID" and "transactionId".
     */
    public HashMap<String, String> teacherRecInfoHashMap;
    /**
     * Created fresh in startAudioRecording and cancelled in stopAudiorecording.
     */
    private Timer audioRecTimer;
    /**
     * Set only by the reader overload; a non-null value here makes stopAudiorecording and
     * AudioTimer use the activity instead of mAssignmentFragment.
     */
    private ReaderLaunchActivity readerActivity;
    /**
     * Seconds elapsed in the current take, incremented on the Timer thread and reset to zero in
     * stopAudiorecording.
     */
    private int timerCount;
    /**
     * mParent is the outer layout whose click cancels the take; mMainLayout is the inner card that
     * absorbs clicks so they do not reach mParent.
     */
    LinearLayout mMainLayout, mParent;
    boolean isComingFromAssessmentRecording;

    /**
     * Auto-stop limit in timer ticks (one per second); 122 applies when no duration is supplied.
     */
    private int audioRecMaxLength = 122;


    /**
     * This method is used by the Reader Page
     */
    public PopupWindow getAudioRecorder(View view, ReaderLaunchActivity readerActivity, final String productid,
                                        final String clipName, String objectid, String recordingType, HashMap<String, String> teacherRecInfoHashMap, String pageTitle, boolean isComingFromAssessmentRecording, String mAssessmentId, String maxDuration) {
        // Reader-page entry point. Fields are assigned first because initAudioFilePathForUser
        // reads isComingFromAssessmentRecording and mAssessmentId. teacherRecInfoHashMap and
        // recordingType must be non-null, since both are dereferenced without checks. Returns the
        // popup already shown on screen.
        this.readerActivity = readerActivity;
        this.objectID = objectid;
        this.recordingType = recordingType;
        this.teacherRecInfoHashMap = teacherRecInfoHashMap;
        this.pageTitle = pageTitle;
        this.isComingFromAssessmentRecording = isComingFromAssessmentRecording;
        this.mAssessmentId = mAssessmentId;
        int popupWidth = LayoutParams.WRAP_CONTENT;
        int popupHeight = LayoutParams.WRAP_CONTENT;

        // Read on every call, though only used outside assessment mode.
        recDuration = teacherRecInfoHashMap.get("recDuration");

        if (isComingFromAssessmentRecording) {

            try {
                // maxDuration is seconds plus two ticks: "60" gives 62. The first tick fires
                // immediately, so the 62nd comes about 61 s after start. A null or non-numeric
                // value is printed and the previous limit, 122 by default, stays.
                audioRecMaxLength = Integer.valueOf(maxDuration) + 2;
            } catch (Exception e) {
                e.printStackTrace();

            }

        } else {
            if (recDuration != null && !recDuration.equals("")) {

                // recDuration is minutes: "2" gives 2*60+2 = 122 ticks. Null or empty keeps the
                // current limit; this parse sits outside any try, so a non-numeric string throws
                // NumberFormatException out of getAudioRecorder.
                audioRecMaxLength = Integer.valueOf(recDuration) * 60 + 2;

            }

        }

        layoutInflater = (LayoutInflater) readerActivity
                .getBaseContext().getSystemService(readerActivity.LAYOUT_INFLATER_SERVICE);
        readerAudioRecorderPopupView = layoutInflater.inflate(
                R.layout.audio_recorder_popup, null);
        // The folder must exist before a take can start, and it needs the assessment fields
        // assigned above.
        initAudioFilePathForUser(productid);
        initView();

        // Only teacher recordings show the submit controls; assessment mode turns the layout back
        // on just below, leaving the button's visibility as set here.
        if (recordingType.equals(readerActivity.TEACHER_AUDIO_REC)) {
            submitButtonLayout.setVisibility(View.VISIBLE);
            submitRecButton.setVisibility(View.VISIBLE);
        } else {
            submitButtonLayout.setVisibility(View.GONE);
            submitRecButton.setVisibility(View.GONE);
        }

        if (isComingFromAssessmentRecording) {

            // Assessment popups cover the whole screen so the outer parent layout can catch
            // clicks; other recordings get a wrap-content floating card.
            recorderPopupWindow = new PopupWindow(readerAudioRecorderPopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            submitButtonLayout.setVisibility(View.VISIBLE);
        } else {
            recorderPopupWindow = new PopupWindow(readerAudioRecorderPopupView, popupWidth, popupHeight);
        }


        if (isComingFromAssessmentRecording) {
            if (AppUtil.isChromebookEnvironment()) {
                // Placement: y is 140 dp converted to pixels, plus the resource gap on API 17 and
                // later; x is a raw pixel offset of 50 in landscape or 10 in portrait, and 0 on
                // Chromebook. Assessment popups are centred.
                recorderPopupWindow.showAtLocation(view, Gravity.CENTER, 0, (int) AppUtil.convertDpToPixel(140, readerActivity));
            } else {
                if (readerActivity.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //Landscape Mode
                    int yAxis = 140;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        yAxis = 140 + readerActivity.getResources().getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP);
                    } else {
                        yAxis = 140;
                    }
                    recorderPopupWindow.showAtLocation(view, Gravity.CENTER, 50,
                            (int) AppUtil.convertDpToPixel(yAxis, readerActivity));
                } else {
                    //For Portrait mode.
                    int yAxis = 140;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        yAxis = 140 + readerActivity.getResources().getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP);
                    } else {
                        yAxis = 140;
                    }
                    recorderPopupWindow.showAtLocation(view, Gravity.CENTER, 10,
                            (int) AppUtil.convertDpToPixel(yAxis, readerActivity));
                }
            }
        } else {

            // Non-assessment popups use the same offsets but are anchored at the top, to the right
            // on Chromebook and centred horizontally elsewhere.
            if (AppUtil.isChromebookEnvironment()) {
                recorderPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, (int) AppUtil.convertDpToPixel(140, readerActivity));
            } else {
                if (readerActivity.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //Landscape Mode
                    int yAxis = 140;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        yAxis = 140 + readerActivity.getResources().getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP);
                    } else {
                        yAxis = 140;
                    }
                    recorderPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 50,
                            (int) AppUtil.convertDpToPixel(yAxis, readerActivity));
                } else {
                    //For Portrait mode.
                    int yAxis = 140;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        yAxis = 140 + readerActivity.getResources().getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP);
                    } else {
                        yAxis = 140;
                    }
                    recorderPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 10,
                            (int) AppUtil.convertDpToPixel(yAxis, readerActivity));
                }
            }
        }

        if (!isComingFromAssessmentRecording) {
            // Only the floating card is draggable; the full-screen assessment popup stays fixed.
            readerAudioRecorderPopupView.setOnTouchListener(new PopupDragUtility(readerActivity, recorderPopupWindow));
        }

        // These are read later by the checkbox listener, startAudioRecording and setBeanInfoData,
        // not while showing the popup.
        this.audioName = clipName;
        this.productID = productid;
        startStopAudioRecordingCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Checked starts a take: the chronometer restarts from zero, the recording
                        // label appears and the box text switches to the finish prompt before
                        // MediaRecorder starts.
                        if (isChecked) {
                            cmRecordTimer.setBase(SystemClock
                                    .elapsedRealtime());
                            cmRecordTimer.start();
                            recordingTextView.setVisibility(View.VISIBLE);
                            startStopAudioRecordingCheckBox.setText(R.string.recorder_finish_recording);
                            startAudioRecording(audioName);
                        } else {
                            // Unchecked finishes the take. Dismissing first fires the dismiss
                            // listener, which clears the host's references, then
                            // stopAudiorecording(true) saves and opens the player; the window
                            // field is nulled afterwards.
                            recorderPopupWindow.dismiss();
                            cmRecordTimer.stop();
                            cmRecordTimer.setBase(SystemClock
                                    .elapsedRealtime());
                            try {
                                stopAudiorecording(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            recorderPopupWindow = null;
                        }

                    }
                });
        closeImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close discards the take: no database write and no player. The window field is
                // left set here.
                recorderPopupWindow.dismiss();
                cmRecordTimer.stop();
                cmRecordTimer.setBase(SystemClock.elapsedRealtime());
                try {
                    stopAudiorecording(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recorderPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Runs on every dismissal, whatever triggered it, so the activity drops
                        // its handles to the popup and to this recorder.
                        ReaderPageAudioRecorder.this.readerActivity.audioRecPopupWindow = null;
                        ReaderPageAudioRecorder.this.readerActivity.readerAudioRecorder = null;

                    }
                });

        if (isComingFromAssessmentRecording) {


            // An empty listener makes the main layout consume clicks, so taps inside the card do
            // not fall through to mParent, whose listener below cancels the recording.
            mMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });

            mParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the parent area discards the take in the same way as the close
                    // button.
                    recorderPopupWindow.dismiss();
                    cmRecordTimer.stop();
                    cmRecordTimer.setBase(SystemClock.elapsedRealtime());
                    try {
                        stopAudiorecording(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }

        return recorderPopupWindow;
    }

    /************************
     * This method is used by AssignmentFragment
     */
    public PopupWindow getAudioRecorder(View view, final AssignmentFragment assignmentFragment,
                                        final String productid, final String clipName, String objectid,
                                        String recordingType, HashMap<String, String> teacherRecInfoHashMap, boolean isComingFromAssessmentRecording, String mAssessmentId, String maxDuration) {
        // Assignment entry point, following the reader overload's sequence with three differences:
        // the popup is always full screen and centred, the outer click listeners are installed
        // even outside assessment mode, and the dismiss listener clears the fragment's fields.
        // readerActivity stays null on this path, which steers stopAudiorecording and AudioTimer
        // to the fragment.
        this.mAssignmentFragment = assignmentFragment;
        this.objectID = objectid;
        this.recordingType = recordingType;
        this.teacherRecInfoHashMap = teacherRecInfoHashMap;
        this.isComingFromAssessmentRecording = isComingFromAssessmentRecording;
        this.mAssessmentId = mAssessmentId;
        int popupWidth = LayoutParams.MATCH_PARENT;
        int popupHeight = LayoutParams.MATCH_PARENT;
        recDuration = teacherRecInfoHashMap.get("recDuration");

        if (isComingFromAssessmentRecording) {

            try {
                audioRecMaxLength = Integer.valueOf(maxDuration) + 2;
            } catch (Exception e) {
                e.printStackTrace();

            }

        } else {
            if (recDuration != null && !recDuration.equals("")) {

                audioRecMaxLength = Integer.valueOf(recDuration) * 60 + 2;

            }

        }


        layoutInflater = (LayoutInflater) assignmentFragment.getActivity()
                .getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        readerAudioRecorderPopupView = layoutInflater.inflate(
                R.layout.audio_recorder_popup, null);
        // Created before initView here; the order does not matter because both only use the
        // already inflated view.
        recorderPopupWindow = new PopupWindow(readerAudioRecorderPopupView,
                popupWidth, popupHeight);

        initAudioFilePathForUser(productid);
        initView();
        if (recordingType.equals(mAssignmentFragment.TEACHER_AUDIO_REC)) {
            submitButtonLayout.setVisibility(View.VISIBLE);
            submitRecButton.setVisibility(View.VISIBLE);
        } else {
            submitButtonLayout.setVisibility(View.GONE);
            submitRecButton.setVisibility(View.GONE);
        }

        if (isComingFromAssessmentRecording) {

            submitButtonLayout.setVisibility(View.VISIBLE);
        }

        // Same offset numbers as the reader overload, always centred, with the fragment's activity
        // supplying resources and density.
        if (AppUtil.isChromebookEnvironment()) {
            recorderPopupWindow.showAtLocation(view, Gravity.CENTER, 0, (int) AppUtil.convertDpToPixel(140, assignmentFragment.getActivity()));
        } else {
            if (assignmentFragment.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                //Landscape Mode
                int yAxis = 140;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    yAxis = 140 + assignmentFragment.getActivity().getResources().getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP);
                } else {
                    yAxis = 140;
                }
                recorderPopupWindow.showAtLocation(view, Gravity.CENTER, 50,
                        (int) AppUtil.convertDpToPixel(yAxis, assignmentFragment.getActivity()));
            } else {
                //For Portrait mode.
                int yAxis = 140;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    yAxis = 140 + assignmentFragment.getActivity().getResources().getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP);
                } else {
                    yAxis = 140;
                }
                recorderPopupWindow.showAtLocation(view, Gravity.CENTER, 10,
                        (int) AppUtil.convertDpToPixel(yAxis, assignmentFragment.getActivity()));
            }
        }

        if (!isComingFromAssessmentRecording) {
            // Dragging is enabled only for non-assessment takes, with the fragment as host.
            readerAudioRecorderPopupView.setOnTouchListener(new PopupDragUtility(assignmentFragment, recorderPopupWindow));
        }
        this.audioName = clipName;
        this.productID = productid;
        startStopAudioRecordingCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Same start behaviour as the reader overload's checkbox.
                        if (isChecked) {
                            cmRecordTimer.setBase(SystemClock
                                    .elapsedRealtime());
                            cmRecordTimer.start();
                            recordingTextView.setVisibility(View.VISIBLE);
                            startStopAudioRecordingCheckBox.setText(R.string.recorder_finish_recording);
                            startAudioRecording(audioName);
                        } else {
                            // Same finish sequence as the reader overload: dismiss, save and show
                            // the player, then drop the window reference.
                            recorderPopupWindow.dismiss();
                            cmRecordTimer.stop();
                            cmRecordTimer.setBase(SystemClock
                                    .elapsedRealtime());
                            try {
                                stopAudiorecording(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            recorderPopupWindow = null;
                        }

                    }
                });
        closeImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                recorderPopupWindow.dismiss();
                cmRecordTimer.stop();
                cmRecordTimer.setBase(SystemClock.elapsedRealtime());
                try {
                    stopAudiorecording(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        recorderPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Clears the fragment's handles on every dismissal.
                        assignmentFragment.audioRecPopupWindow = null;
                        assignmentFragment.readerAudioRecorder = null;


                    }
                });

        // Installed unconditionally on this path, so every assignment popup absorbs clicks on the
        // card and cancels on clicks on the parent.
        mMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        mParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recorderPopupWindow.dismiss();
                cmRecordTimer.stop();
                cmRecordTimer.setBase(SystemClock.elapsedRealtime());
                try {
                    stopAudiorecording(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        return recorderPopupWindow;
    }

    /**
     * Cancels the recording without showing the player
     */
    public void cancelAudioRecording() {
        // Stops the chronometer and releases the recorder with showPlayer false, so nothing is
        // saved or shown; unlike closeDialog it leaves the popup on screen.
        cmRecordTimer.stop();
        cmRecordTimer.setBase(SystemClock.elapsedRealtime());
        try {
            stopAudiorecording(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Must run after inflation and before any listener is attached, since the overloads use these
     * widget fields straight away; an id missing from audio_recorder_popup leaves its field null.
     */
    private void initView() {
        cmRecordTimer = (Chronometer) readerAudioRecorderPopupView
                .findViewById(R.id.cmtimeaudiorecord);
        closeImageButton = (ImageButton) readerAudioRecorderPopupView
                .findViewById(R.id.ply_close_btn);
        startStopAudioRecordingCheckBox = (CheckBox) readerAudioRecorderPopupView
                .findViewById(R.id.startStopRecordChkBox);
        recordingTextView = (TextView) readerAudioRecorderPopupView
                .findViewById(R.id.recordingText);
        submitRecButton = (Button) readerAudioRecorderPopupView.findViewById(R.id.submitRecButton);

        this.submitButtonLayout = (RelativeLayout) readerAudioRecorderPopupView.findViewById(R.id.submitButtonLayout);

        mParent = (LinearLayout) readerAudioRecorderPopupView.findViewById(R.id.parent);
        mMainLayout = (LinearLayout) readerAudioRecorderPopupView.findViewById(R.id.main_layout);
    }

    /**
     * Builds the database row for a finished non-assessment take. Resource type is "1" for page
     * recordings and "2" for anything else. The transaction ID is first set empty and then
     * replaced by the map's "transactionId". Status starts as NOTSUBMIT and unsubmitted. Each call
     * returns a new bean, so the teacher branch stores two separate objects.
     */
    private ContentAudioPageDataBean setBeanInfoData() {
        ContentAudioPageDataBean audioBeans = new ContentAudioPageDataBean();
        audioBeans.setActionType("INSERT");
        audioBeans.setFileChecksum("");
        audioBeans.setFileDownloadPath("");
        String s = audioFilePath + "/" + audioName + ".3gp";
        audioBeans.setFileLocalPath(s);
        audioBeans.setIsDirty("false");
        audioBeans.setObjectID(objectID);
        audioBeans.setPageTitle(pageTitle);
        audioBeans.setProductID(productID);
        if (recordingType.equals(readerActivity.PAGE_AUDIO_REC)) {
            audioBeans.setResourceType("1");
        } else {
            audioBeans.setResourceType("2");
        }
        audioBeans.setTransactionID("");
        audioBeans.setUserID(MagicBoxApp.loginDetails.getUserName());
        audioBeans.setHotspotId(teacherRecInfoHashMap.get("hotSpotID"));
        audioBeans.setTransactionID(teacherRecInfoHashMap.get("transactionId"));
        audioBeans.setStatus("NOTSUBMIT");

        audioBeans.setIsSubmitted("false");
        return audioBeans;

    }

    /**
     * Create a Directory for Audio File Path
     *
     * @param productid Product ID
     */
    private void initAudioFilePathForUser(String productid) {

        // Path layout is external
        // storage/Android/data/package/content/en/productid/userdata/[assessmentId/]user/audio, so
        // assessment takes get their own folder per assessment. mkdirs also creates any missing
        // parent folders.
        if (isComingFromAssessmentRecording) {
            audioFilePath = (Environment.getExternalStorageDirectory()
                    .getPath() + "/Android/data/"
                    + MagicBoxApp.appContext.getPackageName()
                    + "/content/en"
                    + "/"
                    + productid
                    + "/userdata"
                    + "/" + mAssessmentId + "/"
                    + MagicBoxApp.loginDetails.getUserName() + "/audio");
            File checkdir = new File(audioFilePath);
            if (!checkdir.exists()) {
                checkdir.mkdirs();
            }

        } else {

            audioFilePath = (Environment.getExternalStorageDirectory()
                    .getPath() + "/Android/data/"
                    + MagicBoxApp.appContext.getPackageName()
                    + "/content/en"
                    + "/"
                    + productid
                    + "/userdata"
                    + "/"
                    + MagicBoxApp.loginDetails.getUserName() + "/audio");
            File checkdir = new File(audioFilePath);
            if (!checkdir.exists()) {
                checkdir.mkdirs();
            }
        }

    }

    /**
     * Start Audio Recording
     *
     * @param fileName File name; replaced by the current time for assessment recordings
     */
    public void startAudioRecording(String fileName) {

        // A fresh Timer and task are made for every take; ticks run at a fixed one-second rate
        // starting immediately and drive AudioTimer until stopAudiorecording cancels them.
        AudioTimer audioTimerTask = new AudioTimer();

        audioRecTimer = new Timer();
        if (isComingFromAssessmentRecording) {

            audioRecTimer.scheduleAtFixedRate(audioTimerTask, 0, 1000);
            // Assessment takes are named by the current millisecond time, so each take writes a
            // new file rather than reusing clipName.
            fileName = String.valueOf(System.currentTimeMillis());

        } else {

            audioRecTimer.scheduleAtFixedRate(audioTimerTask, 0, 1000);
        }

        // Kept in a public field so the host's player receives the exact file written.
        audioFileSystemPath = audioFilePath + "/" + fileName + ".3gp";
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then output file and
        // encoder, then prepare, then start. If prepare or start fails, the error is printed and
        // the popup is dismissed and the take discarded, the same as the close button.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(audioFileSystemPath);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            mediaRecorder.prepare();
            // The chronometer is restarted only after prepare succeeds, so its zero lines up with
            // the recorder's start.
            cmRecordTimer.setBase(SystemClock.elapsedRealtime());
            cmRecordTimer.start();

            mediaRecorder.start();
        } catch (RuntimeException e) {
            e.printStackTrace();
            abortFailedRecording();
        } catch (IOException e) {
            e.printStackTrace();
            abortFailedRecording();
        }

    }

    /**
     * The null check is needed because the finish paths set recorderPopupWindow to null.
     * showPlayer false means the failed file is neither stored nor played.
     */
    private void abortFailedRecording() {
        if (recorderPopupWindow != null) {
            recorderPopupWindow.dismiss();
        }
        try {
            stopAudiorecording(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stop the Audio Recording
     *
     * @param showPlayer Set true if you want to open recorder dialog else false
     */
    public void stopAudiorecording(boolean showPlayer) throws Exception{

        // The timer is cancelled first so AudioTimer cannot fire again for this take, and the
        // count is reset so the next take starts at zero.
        if (audioRecTimer != null) {
            audioRecTimer.cancel();
        }

        timerCount = 0;
        cmRecordTimer.stop();
        cmRecordTimer.setBase(SystemClock.elapsedRealtime());

        try {
            // Database bookkeeping happens only for non-assessment takes finished with showPlayer
            // true. A page take is inserted and its objectID added before the play button
            // visibility is refreshed; a teacher take is inserted and indexed by hotspot ID in
            // both the list and the map. Errors are printed and do not block the recorder release
            // below.
            if (!isComingFromAssessmentRecording) {
                if (showPlayer && recordingType.equals(readerActivity.PAGE_AUDIO_REC)) {
                    AudioAnnotationsDBHandler audioAnnotationsDBHandler = AudioAnnotationsDBHandler
                            .getInstance(readerActivity);
                    // The bean's local path is audioFilePath/audioName.3gp. For these
                    // non-assessment recordings it matches audioFileSystemPath, because only
                    // assessment takes are renamed by timestamp.
                    audioAnnotationsDBHandler.insertPageAudioData(setBeanInfoData());
                    readerActivity.audioPageDataBeansArrayList.add(objectID);
                    readerActivity.checkAudioPlayButtonVisibility();
                } else if (showPlayer && recordingType.equals(readerActivity.TEACHER_AUDIO_REC)) {
                    AudioAnnotationsDBHandler audioAnnotationsDBHandler = AudioAnnotationsDBHandler
                            .getInstance(readerActivity);
                    audioAnnotationsDBHandler.insertTeacherAudioData(setBeanInfoData());
                    readerActivity.audioTeacherRecDataBeansArrayList.add(teacherRecInfoHashMap.get("hotSpotID"));
                    readerActivity.teacherRecDataMap.put(teacherRecInfoHashMap.get("hotSpotID"), setBeanInfoData());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (mediaRecorder != null) {
                // stop, reset and release in this order end the capture and free the microphone.
                // Setting the field to null makes any later stop call skip this block. stop throws
                // if the recorder never started, and its own catch absorbs that so release still runs.
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Player selection: a set readerActivity wins, and the fragment is used only when it is
        // null. hotSpotID is cleared for page takes and copied from the map for teacher takes
        // before the player opens. Assessment takes reach here too, so they get the player without
        // a database row.
        if (readerActivity != null) {
            if (readerActivity != null && showPlayer && recordingType.equals(readerActivity.PAGE_AUDIO_REC)) {
                readerActivity.hotSpotID = "";
                readerActivity.showAudioPlayerDialog(audioFileSystemPath, objectID, audioName, recordingType, teacherRecInfoHashMap);
            } else if (readerActivity != null && showPlayer && recordingType.equals(readerActivity.TEACHER_AUDIO_REC)) {
                readerActivity.hotSpotID = teacherRecInfoHashMap.get("hotSpotID");
                readerActivity.showAudioPlayerDialog(audioFileSystemPath, objectID, audioName, recordingType, teacherRecInfoHashMap);
            }

        } else if (mAssignmentFragment != null && showPlayer && recordingType.equals(mAssignmentFragment.PAGE_AUDIO_REC)) {
            mAssignmentFragment.hotSpotID = "";
            mAssignmentFragment.showAudioPlayerDialog(audioFileSystemPath, objectID, audioName, recordingType, teacherRecInfoHashMap);
        } else if (mAssignmentFragment != null && showPlayer && recordingType.equals(mAssignmentFragment.TEACHER_AUDIO_REC)) {
            mAssignmentFragment.hotSpotID = teacherRecInfoHashMap.get("hotSpotID");
            mAssignmentFragment.showAudioPlayerDialog(audioFileSystemPath, objectID, audioName, recordingType, teacherRecInfoHashMap);
        }


    }

    /**
     * Closes the Dialog
     */
    public void closeDialog() {
        // This dismisses through recorderPopupWindow, so it depends on the window still being
        // referenced.
        recorderPopupWindow.dismiss();
        // Discards the take exactly like the close button: no save and no player.
        cmRecordTimer.stop();
        cmRecordTimer.setBase(SystemClock.elapsedRealtime());
        try {
            stopAudiorecording(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**************************************
     * Create Inner Class for Audidio Timer
     * Timer will be used to stop the Recording automatically when it crosses the max recording length
     **/

    class AudioTimer extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's background thread, so all UI and recorder work below is posted
            // to the main thread.
            timerCount++;
            System.out.println("timerCount  " + timerCount);

            // Equality check: the count starts at 1 on the immediate first tick, so a limit of 122
            // is hit about 121 s after start. stopAudiorecording cancels the timer and resets the
            // count, so this fires once per take.
            if (timerCount == audioRecMaxLength) {
                //stop the recording
                if (null != readerActivity) {

                    // Uses the reader activity if set, otherwise the fragment's activity, which
                    // must still be attached for getActivity to return it.
                    readerActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Auto-stop behaves like unchecking the box: dismiss, save and show
                            // the player with showPlayer true, then drop the window reference.
                            recorderPopupWindow.dismiss();
                            cmRecordTimer.stop();
                            cmRecordTimer.setBase(SystemClock.elapsedRealtime());
                            try {
                                stopAudiorecording(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            recorderPopupWindow = null;

                        }

                    });
                } else {
                    mAssignmentFragment.getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Same auto-stop sequence for the assignment host.
                            recorderPopupWindow.dismiss();
                            cmRecordTimer.stop();
                            cmRecordTimer.setBase(SystemClock.elapsedRealtime());
                            try {
                                stopAudiorecording(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            recorderPopupWindow = null;

                        }

                    });
                }


            }
        }
    }
}
