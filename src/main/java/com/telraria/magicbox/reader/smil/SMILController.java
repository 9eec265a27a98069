/*
 * Plays a page's SMIL audio in step with text highlighting in the reader's web view.
 * startCreatingMediaPlayer builds one MediaPlayer per distinct audio path of the current fragment
 * into mpMap. playPauseAudio then toggles between stop, play and pause, while startNewEvent picks
 * the audio clip and text span for the tag at smilTagIndex. scheduleTimer sets a one-shot timer
 * for the rest of that clip; its callback, posted to the UI thread, advances the index and either
 * plays the next tag or calls onSMILCompletion. The index, current player, timer and state byte
 * are shared by all these methods.
 */
package com.telraria.magicbox.reader.smil;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SMILController implements CompoundButton.OnCheckedChangeListener, MediaPlayer.OnCompletionListener {

    /**
     * Keys are audio paths relative to the content base URL. The key "error" with a null value
     * marks a player that could not be created.
     */
    private Map<String, MediaPlayer> mpMap;
    private Timer timer;
    private ReaderLaunchActivity readerAct;
    private ReaderFragment readerFrag;
    private String currSpanId;
    private AudioTag currAudiotag;
    private int smilTagIndex;
    /**
     * The player for the current audio tag. It is replaced in startNewEvent only when the previous
     * tag allowed stopping.
     */
    private MediaPlayer mpCurrent;
    /**
     * The number of top-level SMIL tags on the page; playback of the page ends when smilTagIndex
     * reaches it.
     */
    private int smilTagsSize;
    /**
     * The last player that played its file to the end. onCompletion has already released it, so it
     * is compared with mpCurrent to avoid pausing or starting it again.
     */
    private MediaPlayer mpFinished;
    public static final byte CURRENT_STATE_PLAYING = 1;
    public static final byte CURRENT_STATE_PAUSE = 2;
    public static final byte CURRENT_STATE_STOP = 3;
    /**
     * Holds one of the three state constants. The timer callback and stopAudio also write it
     * directly.
     */
    public byte CURRENT_STATE;
    /**
     * Copied from the last audio tag. When it is false, the next tag keeps playing mpCurrent
     * without a new seek.
     */
    private boolean isToStopAudio;
    /**
     * Set to true only when auto mode finishes the page, and cleared when players are rebuilt for
     * a new page.
     */
    private boolean isSMILCompletedForPage = false;


    public SMILController(ReaderLaunchActivity readerAct) {
        smilTagIndex = 0;
        mpMap = new HashMap<String, MediaPlayer>();
        mpFinished = null;
        this.readerAct = readerAct;

        // This stores the activity's highlight switch value back on the activity. currSpanId is
        // still null here, so neither this call nor the next one runs any highlighting script.
        onCheckedChanged(readerAct.cbAutoManual, readerAct.isSwitchHighLightIsChecked());
        highlightUnhighlightSpan(true);
        startCreatingMediaPlayer(false);
        // Set explicitly because startCreatingMediaPlayer returns before setting any state when
        // the page has no SMIL parser.
        CURRENT_STATE = CURRENT_STATE_STOP;
    }

    public void startCreatingMediaPlayer(boolean doStartAudio) {
        System.out.println("----<>----isToStartAudio" + doStartAudio);
        ReaderFragment currentFrag = readerAct.getCurrentFragment();
        // Pages without SMIL data keep the previous fragment, players and state.
        if (currentFrag.smilxmlParser == null && readerFrag != null)
            return;
        readerFrag = currentFrag;
        // On the first call readerFrag is set even for a page without SMIL, and mpMap stays empty.
        if (readerFrag.smilxmlParser == null)
            return;
        isSMILCompletedForPage = false;
        isToStopAudio = true;
        // The players built for the previous page are released before the map is refilled.
        for (MediaPlayer mp : mpMap.values())
            if (mp != null)
                mp.release();
        mpMap.clear();
        // This only drops the reference; the player itself was released above if it was in the
        // map.
        if (mpCurrent != null)
            mpCurrent = null;
        setCurrentState(CURRENT_STATE_STOP);
        // The tag count and elements come from the activity. Each top-level tag is walked
        // recursively, so nested audio tags get players too.
        smilTagsSize = readerAct.getSMILtagSize();
        smilTagIndex = 0;
        for (int index = 0; index < smilTagsSize; index++)
            createMediaPlayer(readerAct.getSMILElement(index));
        if (doStartAudio) {
            try {
                // Blocks the calling thread for 1.5 seconds before starting. An interruption is
                // swallowed, and playback is then skipped.
                Thread.sleep(1500);
                playPauseAudio();
            } catch (Exception e) {
            }
        }
    }

    /*
     * Creates a media player for every audio tag, walking nested par/seq tags.
     * Element types: 1 and 2 are containers, 3 is text, 4 is audio.
     */
    private void createMediaPlayer(SMILElementTimeControl smilElementTC) {

        byte eleType = smilElementTC.getType();

        switch (eleType) {

            case 1:
                ParTag parTag = (ParTag) smilElementTC;
                List<SMILElementTimeControl> eventList = parTag.getEventList();
                for (SMILElementTimeControl smilElement : eventList) {
                    createMediaPlayer(smilElement);
                }
                break;

            case 2:
                SeqTag seqTag = (SeqTag) smilElementTC;
                List<SMILElementTimeControl> eventList2 = seqTag.getEventList();
                for (SMILElementTimeControl smilElement : eventList2) {
                    createMediaPlayer(smilElement);
                }
                break;

            case 3:

                break;

            case 4:
                AudioTag audioTag = (AudioTag) smilElementTC;
                // Tags that share a path share one player, and each seeks within that file to its
                // own begin time.
                if (!mpMap.containsKey(audioTag.getPath())) {
                    MediaPlayer mp = null;
                    // The base URL comes from contentInfo, or else contentInfo2. With neither, mp
                    // stays null and the error entry is recorded.
                    if (readerFrag.contentInfo != null)
                        mp = MediaPlayer.create(readerAct.getApplicationContext(), Uri.parse(readerFrag.contentInfo.getBaseURL() + audioTag.getPath()));
                    else if (readerFrag.contentInfo2 != null)
                        mp = MediaPlayer.create(readerAct.getApplicationContext(), Uri.parse(readerFrag.contentInfo2.getBaseURL() + audioTag.getPath()));
                    if (mp != null) {
                        // Completion goes to onCompletion, which records the player as finished
                        // and releases it.
                        mp.setOnCompletionListener(this);
                        mpMap.put(audioTag.getPath(), mp);
                    } else
                        mpMap.put("error", null);
                }
                break;

            default:
                break;
        }

    }

    /*
     * Plays or pause the audio based on the current state of MediaPlayer.
     * At the first time when smil audio is started by the user
     * this method is used to start the SMIL audio and later it is used as
     * toggler to play/pause the smil audio.
     *
     */
    public void playPauseAudio() {
        try {
            // Once every tag has played, the call only clears mpFinished. Nothing plays until
            // stopAudio or startCreatingMediaPlayer resets the index.
            if (smilTagIndex >= smilTagsSize) {

                mpFinished = null;
                return;
            }
            // Playing to paused: the player is paused unless it already completed and was
            // released. The timer is cancelled so the index does not advance while paused.
            if (CURRENT_STATE == CURRENT_STATE_PLAYING) {
                if (!mpCurrent.equals(mpFinished)) {
                    ReaderLaunchActivity.smilTextView.setText("Play");
                    readerAct.bookSMILMenuBtn.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_SMIL_PLAY_HINT));

                    mpCurrent.pause();
                }

                setCurrentState(CURRENT_STATE_PAUSE);
                cancelTimer();
                Log.e("SMIL event", "SMIL Pause");
                try {
                    if (readerAct.nativeReaderTinCanHandler != null) {
                        readerAct.nativeReaderTinCanHandler.setSMILTimeSpend("smil", readerAct.actualPageNumber);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            }

            // Milliseconds until the current tag's end; -1 means the value is not computed yet.
            long diff = -1;
            if (CURRENT_STATE == CURRENT_STATE_STOP) {
                ReaderLaunchActivity.smilTextView.setVisibility(View.VISIBLE);
                ReaderLaunchActivity.smilTextView.setText("Pause");
                readerAct.bookSMILMenuBtn.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_SMIL_PAUSE_HINT));


                readerAct.isTurnPageAutoSMIL = ReaderConstants.isTurnPageAutoSMIL;
                setCurrentState(CURRENT_STATE_STOP);
                // startNewEvent sets currAudiotag and seeks the player, so the timer covers the
                // whole clip. For example, begin 2000 and end 5500 give 3500 ms.
                startNewEvent();
                diff = currAudiotag.getEndTime() - (currAudiotag.getBeginTime());
            } else if (CURRENT_STATE == CURRENT_STATE_PAUSE) {
                ReaderLaunchActivity.smilTextView.setVisibility(View.VISIBLE);
                ReaderLaunchActivity.smilTextView.setText("Pause");
                readerAct.bookSMILMenuBtn.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_SMIL_PAUSE_HINT));

                readerAct.isTurnPageAutoSMIL = ReaderConstants.isTurnPageAutoSMIL;
                setCurrentState(CURRENT_STATE_PLAYING);
                if (!mpCurrent.equals(mpFinished)) {
                    mpCurrent.pause();

                    // A resumed tag only has the rest of its clip left to play.
                    diff = currAudiotag.getEndTime() - mpCurrent.getCurrentPosition();
                } else
                    diff = 0;
            }
            // Only when neither branch above ran is the remaining time taken from the player's
            // position.
            if (diff == -1)
                if (!mpCurrent.equals(mpFinished))
                    diff = currAudiotag.getEndTime() - mpCurrent.getCurrentPosition();

            System.out.println("-------endTime-------" + currAudiotag.getEndTime());
            // A negative remainder falls back to the full clip length. For example, position 6000
            // with end 5500 gives end minus begin.
            scheduleTimer(diff < 0 ? (currAudiotag.getEndTime() - currAudiotag.getBeginTime()) : diff);

            // The player that completed has been released, so it is not started again.
            if (mpFinished == null || (mpFinished != null && !mpFinished.equals(mpCurrent))) {
                mpCurrent.start();
            }

            setCurrentState(CURRENT_STATE_PLAYING);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /*
     * Schedule a task to play next audio according to the smil-audio-tag timing.
     * The task will be kicked off after endTime milliseconds.
     */
    private void scheduleTimer(long endTime) {
        // One Timer is reused for each following task until cancelTimer discards it. owner records
        // which instance scheduled this task.
        if (timer == null)
            timer = new Timer();
        final Timer owner = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread and posts all work to the UI thread, where the index
                // moves to the next tag. Work from a timer that has since been cancelled is dropped.
                readerAct.runOnUiThread(new Runnable() {
                    public void run() {
                        if (timer != owner)
                            return;
                        smilTagIndex++;
                        // When the index reaches the first tag of the second page in a spread, the
                        // highlight on the first page is removed, and the current player is paused
                        // and rewound if it is playing.
                        if (smilTagIndex == readerFrag.smilxmlParser.getSeconPageSMILIndex()) {
                            readerFrag.readerWebView.loadUrl("javascript:RemoveHighlighting('" + currSpanId + "'," + (readerFrag.pageIndex + 1) + ");");
                            try {
                                if (mpCurrent.isPlaying()) {
                                    mpCurrent.pause();
                                    mpCurrent.seekTo(0);
                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                        // Setting STOP makes the playPauseAudio call below take its STOP branch,
                        // which runs startNewEvent for the new index.
                        CURRENT_STATE = CURRENT_STATE_STOP;
                        // The previous span's highlight is removed before startNewEvent highlights
                        // the next one. When the index equals the tag count, the page is done.
                        if (smilTagIndex < smilTagsSize) {
                            highlightUnhighlightSpan(false);
                            try {
                                playPauseAudio();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                highlightUnhighlightSpan(false);
                                onSMILCompletion();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
        }, endTime);
    }

    /*
     * Kicks off the SMIL tag event(is audio tag is to be run currently 
     * or text tag(highlight text)).
     * 
     */
    private void startNewEvent() {
        // The tag at smilTagIndex is cast to ParTag, and its children are handled in list order.
        ParTag parTag = (ParTag) readerFrag.smilxmlParser.getSmilElement(smilTagIndex);
        List<SMILElementTimeControl> eventList = parTag.getEventList();

        for (SMILElementTimeControl smilElementTC : eventList) {

            if (smilElementTC.getType() == 4) {
                AudioTag audioTag = (AudioTag) smilElementTC;

                // When the previous audio tag did not allow stopping, the player and its position
                // are kept, so audio runs on through this tag. The tag still becomes currAudiotag
                // for timing.
                if (isToStopAudio) {
                    mpCurrent = mpMap.get(audioTag.getPath());
                    try {
                        mpCurrent.seekTo(audioTag.getBeginTime());
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                isToStopAudio = audioTag.isToStopAudio();
                currAudiotag = audioTag;
            } else if (smilElementTC.getType() == 3) {
                TextTag textTag = (TextTag) smilElementTC;
                currSpanId = textTag.getSpanId();
                // Each text child highlights its span as it is read. With several text children,
                // the last span id is the one kept.
                highlightUnhighlightSpan(true);
            }
        }

    }

    /*
     * This method is used to stop the SMIL audio and as well as it calls
     * to reset all other parameters used in this class to initial stage 
     * @param isToCallResetSMIL -	used to minimize the number of calls when 
     *								resetSMIL is called.
     */
    public void stopAudio(boolean isToCallResetSMIL) throws Exception {
        System.out.println("<<smil>> stopAudio mpCurrent " + mpCurrent);
        // onSMILCompletion passes true and leaves the player as it is. With false, mpCurrent must
        // already be set.
        if (!isToCallResetSMIL) {
            mpCurrent.pause();
            mpCurrent.seekTo(0);
        }
        Log.e("SMIL event", "SMIL Stop");

        ReaderLaunchActivity.smilTextView.setText("Play");
        readerAct.bookSMILMenuBtn.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_SMIL_PLAY_HINT));
        try {
            if (readerAct.nativeReaderTinCanHandler != null) {
                readerAct.nativeReaderTinCanHandler.setSMILTimeSpend("smil", readerAct.actualPageNumber);
                System.out.println(">>>>>>>>>>>><<<<<<<<<<<<  value timespent " + readerAct.actualPageNumber);
            } else
                Log.e("SMIL event", "SMIL Stop NATIVE READER TINCAN HANDLER Null");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The highlight is removed before the index is reset, so the page number worked out from
        // smilTagIndex still matches the span's page.
        highlightUnhighlightSpan(false);
        CURRENT_STATE = CURRENT_STATE_STOP;
        // Resetting the index and mpFinished makes the next playPauseAudio start again from the
        // first tag.
        smilTagIndex = 0;
        cancelTimer();
        mpFinished = null;
    }

    /*
     * Cancels the timer
     */
    private void cancelTimer() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void onSMILCompletion() throws Exception {

        // Auto mode is read before stopAudio runs.
        boolean isAuto = isInAutoMode();
        stopAudio(true);
        boolean isLastpageOfBook = readerAct.isLastPageOfBook();
        boolean isTwoPageView = HTMLPageCreator.isTwoPageView(readerAct);

        // In single-page view a player that is still playing is paused and rewound. In two-page
        // view it is left alone.
        if (!isTwoPageView) {
            try {
                if (mpCurrent != null && mpCurrent.isPlaying()) {
                    mpCurrent.pause();
                    mpCurrent.seekTo(0);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        if (isAuto && !isLastpageOfBook) {
            // This moves forward a whole spread: from pageIndex 4, it goes to 6 in two-page view
            // or 5 otherwise.
            readerAct.moveToPage(isTwoPageView ? readerFrag.pageIndex + 2 : readerFrag.pageIndex + 1);
            isSMILCompletedForPage = true;
        } else if (isAuto && isLastpageOfBook) {
            isSMILCompletedForPage = true;
            readerAct.resetSMIL();
        }
        // onCompletion releases finished players and createMediaPlayer() the rest, so every path
        // in the map gets a new player before the next playback.
        createMediaPlayer();
    }

    private void createMediaPlayer() {

        // The loop runs over a copy of the keys because the loop body may add the "error" key to
        // mpMap.
        Iterator<String> audioUris = new ArrayList<String>(mpMap.keySet()).iterator();

        while (audioUris.hasNext()) {
            String key = audioUris.next();
            // A player that stopped at its page's last clip, before the end of its file, is still
            // open; it is released before its entry is replaced.
            if (mpMap.get(key) != null)
                mpMap.get(key).release();
            // This local variable hides the field, so the field mpCurrent is not changed here.
            MediaPlayer mpCurrent = null;
            if (readerFrag.contentInfo != null)
                mpCurrent = MediaPlayer.create(readerAct.getApplicationContext(), Uri.parse(readerFrag.contentInfo.getBaseURL() + key));
            else if (readerFrag.contentInfo2 != null)
                mpCurrent = MediaPlayer.create(readerAct.getApplicationContext(), Uri.parse(readerFrag.contentInfo2.getBaseURL() + key));
            if (mpCurrent != null) {
                mpCurrent.setOnCompletionListener(this);
                mpMap.put(key, mpCurrent);
            } else {
                System.out.println("<><><><>---error in SMIl");
                // Adding the error key makes isErrorOccuredInCreatingMediaPlayer report true.
                mpMap.put("error", null);
            }
        }
    }

    /*
     * Highlights the text in the Web Page in which audio is being played.
     */
    private void highlightUnhighlightSpan(boolean isHighlightSpan) {
        // Until startNewEvent has set a span, there is nothing to highlight or clear.
        if (currSpanId == null) {
            return;
        }

        // Page numbers for the script are 1-based. With pageIndex 4 the value is 5, or 6 once
        // smilTagIndex reaches the second page's first tag; an index of -1 means there is no
        // second page.
        int pageNo = readerFrag.pageIndex + 1;
        if (readerFrag.smilxmlParser.getSeconPageSMILIndex() != -1 && smilTagIndex >= readerFrag.smilxmlParser.getSeconPageSMILIndex()) {
            pageNo++;
        }

        // With the switch on but word highlighting off, the method returns without removing
        // anything. With the switch off, the span is cleared.
        if (isHighlightSpan && readerAct.isSwitchHighLightIsChecked()) {
            if (!ReaderConstants.isHighlightWordSMIL) {
                return;
            }
            AppLogs.e("Highlights Text SMIL");
            readerFrag.readerWebView.loadUrl("javascript:HighlightText('" + currSpanId + "'," + pageNo + ");");
        } else {
            AppLogs.e("Remove Highlights Text SMIL");
            readerFrag.readerWebView.loadUrl("javascript:RemoveHighlighting('" + currSpanId + "'," + pageNo + ");");
        }
    }

    /*
     * Releases the media player for smil and cancels the timer
     */
    public void releaseResources() {
        System.out.println("--------releaseResources----------" + mpMap.size());
        // An empty map means nothing was created or everything was already released.
        if (mpMap.size() == 0)
            return;
        highlightUnhighlightSpan(false);
        // Setting the index to the tag count makes any playPauseAudio call return at once until
        // the players are rebuilt.
        smilTagIndex = smilTagsSize;
        cancelTimer();
        Set<Map.Entry<String, MediaPlayer>> mpSet = mpMap.entrySet();
        for (Map.Entry<String, MediaPlayer> eachEntry : mpSet) {
            MediaPlayer mp = eachEntry.getValue();

            if (mp != null) {
                try {
                    mp.stop();
                    mp.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mpMap.clear();
        // The return value is not used.
        isInAutoMode();

    }


    public void pauseAudioOnStop(boolean isTohighlightSpan, byte currentState) {
        System.out.println("-------------SMILAudioPlayer--------------pauseAudioOnStop");
        // The switch tests the field, not the parameter; the parameter becomes the new state.
        // PLAYING falls through to PAUSE, so both can clear the highlight. stopSMILPlayer passes
        // PLAYING, so the state stays PLAYING while the audio is paused and the timer is
        // cancelled.
        switch (CURRENT_STATE) {
            case CURRENT_STATE_PLAYING:
                if (mpCurrent != null && mpCurrent.isPlaying())
                    mpCurrent.pause();
                setCurrentState(currentState);
                cancelTimer();
            case CURRENT_STATE_PAUSE:
                if (isTohighlightSpan)
                    highlightUnhighlightSpan(false);
                break;
            case CURRENT_STATE_STOP:

                break;
        }
    }

    public byte getCURRENT_STATE() {
        return CURRENT_STATE;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // While stopped, only the setting is stored and no script runs.
        readerAct.setSwitchHighLightIsChecked(isChecked);
        if (CURRENT_STATE != CURRENT_STATE_STOP)
            highlightUnhighlightSpan(isChecked);
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player becomes mpFinished and is released, but its map entry stays until
        // createMediaPlayer() replaces it.
        mpFinished = mp;
        mp.stop();
        mp.release();
    }


    public boolean isInAutoMode() {
        return readerAct.isTurnPageAutoSMIL;
    }


    public void setAutoManual(boolean issetAutoManual) {
        readerAct.cbAutoManual.setChecked(issetAutoManual);
    }

    private void setCurrentState(byte currentState) {
        CURRENT_STATE = currentState;
    }

    public boolean isSMILCompletedForPage() {
        return isSMILCompletedForPage;
    }

    public boolean isErrorOccuredInCreatingMediaPlayer() {
        // True once any player creation has failed since the map was last cleared.
        return mpMap.containsKey("error");
    }

    public void stopSMILPlayer(boolean checkIsTofinish) {

        // Acts on the activity's controller, which may be another instance. The PAUSE case below
        // still reads this instance's mpCurrent.
        SMILController smilAudioPlayer = readerAct.getSmilAudioPlayer();
        if (smilAudioPlayer != null) {
            byte smilState = smilAudioPlayer.getCURRENT_STATE();
            boolean isSMILinAutoMode = smilAudioPlayer.isInAutoMode();
            System.out.println("<-->smil isSMILinAutoMode" + isSMILinAutoMode);
            // In manual mode the activity always resets SMIL, whatever the state.
            if (!isSMILinAutoMode) {
                System.out.println("<-->smil isSMILinAutoMode1");
                readerAct.resetSMIL();
            }
            else if (isSMILinAutoMode) {
                System.out.println("<-->smil in else condition");
                switch (smilState) {
                    case SMILController.CURRENT_STATE_PLAYING:
                        System.out.println("<-->smil isSMILinAutoMode CURRENT_STATE_PLAYING");
                        // In auto mode while playing, checkIsTofinish pauses and releases the
                        // players in place; otherwise the activity resets SMIL.
                        if (checkIsTofinish) {
                            System.out.println("<-->smil in else conditions if");
                            smilAudioPlayer.pauseAudioOnStop(true, SMILController.CURRENT_STATE_PLAYING);
                            smilAudioPlayer.releaseResources();
                        } else {

                            System.out.println("<-->smil in else conditions else");
                            System.out.println("<-->smil readerAct.resetSMIL");

                            readerAct.resetSMIL();
                        }
                        break;
                    case SMILController.CURRENT_STATE_PAUSE:
                        System.out.println("<-->smil isSMILinAutoMode CURRENT_STATE_PAUSE");
                        if (mpCurrent == null)
                            smilAudioPlayer.releaseResources();
                        else {
                            System.out.println("<-->smil readerAct.resetSMIL");
                            readerAct.resetSMIL();
                        }
                        break;
                    case SMILController.CURRENT_STATE_STOP:
                    default:
                        // new Handler() binds to the calling thread's Looper, so this path needs a
                        // thread that has one. After 5 seconds it records a resource attempt and
                        // restores the Play label.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // actualPageNumber is read when the Runnable runs, 5 seconds after
                                // the post.
                                System.out.println("============== page number at smil controller =============  " + readerAct.actualPageNumber);
                                Log.e("SMIL event", "SMIL Resource Attempted");
                                try {
                                    if (readerAct.nativeReaderTinCanHandler != null) {
                                        readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("smil", readerAct.actualPageNumber);
                                        System.out.println(">>>>>>>>>>>><<<<<<<<<<<<  value at resource attempt " + readerAct.actualPageNumber);
                                        ReaderLaunchActivity.smilTextView.setText("Play");
                                        readerAct.bookSMILMenuBtn.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_SMIL_PLAY_HINT));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 5000);

                        break;
                }
            }
        }
    }


    public int getPageIndexForPlayingSmil() {

        return readerFrag.pageIndex;
    }


}
