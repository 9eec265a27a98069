/*
 * Shows a popup that plays back one recorded audio file and lets the user restart, pause, close,
 * delete or submit it. Either a reader activity or an assignment fragment hosts it. A
 * getAudioRecorderPlayer overload inflates the layout, binds the views through setUpViews,
 * positions and shows the popup, and wires the dismiss, submit, delete and restart handlers.
 * Playback runs as startAudioPlay, then playAudio, which creates the MediaPlayer and installs the
 * play/pause, close, completion and seek listeners, then MediaPlayer.start, then
 * startPlayProgressUpdater, which polls every 500 ms. The mediaPlayer, mediaCompleted and
 * isAudioPause fields carry playback state between these callbacks. Playback code picks the reader
 * activity when readerLaunchActivity is non-null and otherwise uses mAssignmentFragment.
 */
package com.telraria.magicbox.reader.contentNotes.utils;

import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.products.databeans.ContentAudioPageDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;

import java.io.File;
import java.util.HashMap;

/**
 * One instance serves a single popup and at most one live MediaPlayer at a time; each overload
 * overwrites the view and popup fields.
 */
public class ReaderPageAudioPlayer
{

	/**
	 * Its max is set to the track duration, so progress is counted in milliseconds.
	 */
	private SeekBar musicSeekbar;
	/**
	 * mp3_timer shows the elapsed position and mp3_timer_max the total length, both in the m:ss
	 * form built by milliSecondsToTimer.
	 */
	private TextView mp3_timer, mp3_timer_max;
	private CheckBox playAudioCheckButton;
	private ImageButton stopAudioButton;
	public ImageButton restartAudioButton;
	public ImageButton deleteAudioFileButton;
	/**
	 * Recreated by playAudio on every fresh start and released on completion, restart, cancel and
	 * delete. The field keeps pointing at the released player, so mediaCompleted is the flag that
	 * guards further calls.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object; the
	 * progress polling runnables are posted to it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Holds the path after every backslash has been stripped; playback, file checks and submit
	 * read this field.
	 */
	private String audio_path;
	private View audioPlayerPopupView;
	private LayoutInflater layoutInflater;
	/**
	 * isAudioPause is set when the user pauses and cleared on completion, so a later check resumes
	 * rather than recreates. mediaCompleted is true once the current player has been stopped and
	 * released.
	 */
	private boolean isAudioPause, mediaCompleted;
	public PopupWindow readerPageAudioPlayerPopupWindow;
	private ReaderLaunchActivity readerLaunchActivity;
	public Button submitRecButton;
	/**
	 * Read with the key "transactionId", which is passed to the page scripts and the database as
	 * the session id.
	 */
	public HashMap<String, String> infoHashMap;
	private AssignmentFragment mAssignmentFragment;
	private RelativeLayout submitButtonLayout;
	private ReaderFragment readerfrag;
	/**
	 * In assessment mode a tap on this outer layout deletes the recording.
	 */
	RelativeLayout mParent;

	/**
	 * The teacher recording bean for the current hot spot, fetched from the activity's shared map
	 * when submitting.
	 */
	private ContentAudioPageDataBean contentAUdioDataBean;

	LinearLayout mMainLayout;

	/**
	 * Reader-hosted overload. The caller tag picks the mode: TEACHER_AUDIO_REC keeps a submit
	 * button, PAGE_AUDIO_REC hides it, and the assessment flag forces it visible, shows a
	 * full-screen popup and deletes the file on dismissal. Returns the shown popup.
	 */
	public PopupWindow getAudioRecorderPlayer(View v, ReaderLaunchActivity activity, String audio_path, String audioName,
			String objectID, String pageTitle, String caller, final HashMap<String, String> infoHashMap, boolean isComingFromAssessmentRecording)
	{
		readerLaunchActivity = activity;
		// The layout is inflated with a null root, so the popup size comes from the PopupWindow
		// constructor below and not from the XML root.
		layoutInflater = (LayoutInflater) activity.getBaseContext().getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		audioPlayerPopupView = layoutInflater.inflate(R.layout.reader_page_audio_player, null);
		this.infoHashMap = infoHashMap;

		// Every view field is null until this runs, so it must come right after inflation and
		// before any listener wiring.
		setUpViews();

		// The inner if is the whole body of this one. A teacher recording whose stored status is
		// SUBMIT or PENDING, compared case-insensitively, gets a disabled submit button.
		if (caller.equals(readerLaunchActivity.TEACHER_AUDIO_REC))
			if (readerLaunchActivity.teacherRecDataMap.containsKey(readerLaunchActivity.hotSpotID)
					&& (readerLaunchActivity.teacherRecDataMap.get(readerLaunchActivity.hotSpotID).getStatus().equalsIgnoreCase("SUBMIT")
							|| readerLaunchActivity.teacherRecDataMap.get(readerLaunchActivity.hotSpotID).getStatus().equalsIgnoreCase("PENDING")))
			{
				submitRecButton.setBackgroundResource(R.drawable.submit_rec_disable_round_bg);
				submitRecButton.setEnabled(false);
			}

		if (caller.equals(readerLaunchActivity.PAGE_AUDIO_REC))
		{
			submitButtonLayout.setVisibility(View.GONE);
		}

		// Runs after the PAGE_AUDIO_REC check, so for assessment recordings it overrides the GONE
		// set there.
		if (isComingFromAssessmentRecording)
			submitButtonLayout.setVisibility(View.VISIBLE);
		// The regex matches one literal backslash and removes each one; for example
		// "/sdcard\/rec.mp3" becomes "/sdcard/rec.mp3".
		this.audio_path = audio_path.replaceAll("\\\\", "");

		// Assessment mode fills the screen and is centred. The other mode below wraps its content,
		// sits at the top and can be dragged.
		if (isComingFromAssessmentRecording)
		{
			readerPageAudioPlayerPopupWindow = new PopupWindow(audioPlayerPopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			if (AppUtil.isChromebookEnvironment())
			{
				// On Chromebook there is no horizontal offset, and the popup sits 140 dp below the
				// gravity point.
				readerPageAudioPlayerPopupWindow.showAtLocation(v, Gravity.CENTER, 0, (int) AppUtil.convertDpToPixel(140, activity));
			}
			else
			{
				// Other devices shift the popup 50 px horizontally in landscape and 10 px in
				// portrait.
				if (readerLaunchActivity.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					// From API 17 the integer resource gap is added before the dp conversion; for
					// example a gap of 20 gives a 160 dp offset instead of 140.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
					{
						readerPageAudioPlayerPopupWindow.showAtLocation(v, Gravity.CENTER, 50, (int) AppUtil.convertDpToPixel((
								activity.getResources().getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP) + 140), activity));
					}
					else
					{
						readerPageAudioPlayerPopupWindow.showAtLocation(v, Gravity.CENTER, 50, (int) AppUtil.convertDpToPixel(140, activity));
					}
				}
				else
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
					{
						readerPageAudioPlayerPopupWindow.showAtLocation(v, Gravity.CENTER, 10, (int) AppUtil.convertDpToPixel((
								activity.getResources().getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP) + 140), activity));
					}
					else
					{
						readerPageAudioPlayerPopupWindow.showAtLocation(v, Gravity.CENTER, 10, (int) AppUtil.convertDpToPixel(140, activity));
					}
				}
			}
		}
		else
		{
			// The same offset rules apply here, but anchored to the top edge.
			readerPageAudioPlayerPopupWindow = new PopupWindow(audioPlayerPopupView, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			if (AppUtil.isChromebookEnvironment())
			{
				readerPageAudioPlayerPopupWindow.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, 0,
						(int) AppUtil.convertDpToPixel(140, activity));
			}
			else
			{
				if (readerLaunchActivity.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
					{
						readerPageAudioPlayerPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 50,
								(int) AppUtil.convertDpToPixel((activity.getResources()
										.getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP) + 140), activity));
					}
					else
					{
						readerPageAudioPlayerPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 50,
								(int) AppUtil.convertDpToPixel(140, activity));
					}
				}
				else
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
					{
						readerPageAudioPlayerPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 10,
								(int) AppUtil.convertDpToPixel((activity.getResources()
										.getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP) + 140), activity));
					}
					else
					{

						readerPageAudioPlayerPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 10,
								(int) AppUtil.convertDpToPixel(140, activity));
					}
				}
			}
			// making popup draggable
			audioPlayerPopupView.setOnTouchListener(new PopupDragUtility(readerLaunchActivity, readerPageAudioPlayerPopupWindow));
		}
		// Clears the activity's references to this player and its popup so the activity no longer
		// treats it as open. Assessment recordings are deleted whenever the popup goes away.
		readerPageAudioPlayerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				readerLaunchActivity.readerPageAudioPlayer = null;
				readerLaunchActivity.audioPlayerPopupWindow = null;
				if (isComingFromAssessmentRecording)
				{
					deleteAudioFile(audio_path);
				}
			}
		});

		// Assessment recordings are handed to the activity for upload. Teacher recordings are
		// marked pending locally, and their hot-spot marker is recoloured in the page.
		submitRecButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isComingFromAssessmentRecording)
				{
					readerLaunchActivity.uploadAudioAssessmentFile(ReaderPageAudioPlayer.this.audio_path);
				}
				else
				{
					// The bean in the shared map and the database row are both marked "PENDING".
					// Disabling the button blocks a second submit from this popup.
					contentAUdioDataBean = readerLaunchActivity.teacherRecDataMap.get(readerLaunchActivity.hotSpotID);
					contentAUdioDataBean.setStatus("PENDING");
					readerLaunchActivity.teacherRecDataMap.put(readerLaunchActivity.hotSpotID, contentAUdioDataBean);

					submitRecButton.setBackgroundResource(R.drawable.submit_rec_disable_round_bg);
					submitRecButton.setEnabled(false);
					// The same transaction id is the session key for the database update and the
					// first argument to the page script.
					String sessionID = infoHashMap.get("transactionId");

					AudioAnnotationsDBHandler.getInstance(readerLaunchActivity).updateTeacherAudioSubmitData(
							"PENDING",
							readerLaunchActivity.hotSpotID,
							readerLaunchActivity.productID, sessionID);

					// The script is run in the current fragment's web view. pageIndex is
					// zero-based and the script takes one-based page numbers.
					readerfrag = readerLaunchActivity.getCurrentFragment();
					// In two-page view both visible pages are recoloured, and only when the second
					// page has content; for example pageIndex 4 sends pages 5 and 6. In single
					// view pageIndex 4 sends page 5.
					if (HTMLPageCreator.isTwoPageView(readerLaunchActivity))
					{
						if (readerfrag.contentInfo2 != null)
						{
							int pageNo = readerfrag.pageIndex;
							String transactionId = infoHashMap.get("transactionId");
							readerfrag.readerWebView.loadUrl("javascript:changeColorAudioRecording('" + transactionId + "','" + (pageNo + 1) + "');");
							readerfrag.readerWebView.loadUrl("javascript:changeColorAudioRecording('" + transactionId + "','" + (pageNo + 2) + "');");
						}
					}
					else
					{
						int pageNo = readerfrag.pageIndex + 1;
						String transactionId = infoHashMap.get("transactionId");
						readerfrag.readerWebView.loadUrl("javascript:changeColorAudioRecording('" + transactionId + "','" + (pageNo) + "');");
					}

				}
			}
		});

		// The bookkeeping runs only when deleteAudioFile finds the file and deletes it. That call
		// also stops playback and dismisses the popup, which fires the dismiss listener.
		deleteAudioFileButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (deleteAudioFile(audio_path))
				{
					// Page recordings drop the objectID entry from the activity list, refresh the
					// play button visibility and mark the database row deleted for the logged-in
					// user.
					if (readerLaunchActivity.audioPageDataBeansArrayList != null && caller.equals(readerLaunchActivity.PAGE_AUDIO_REC))
					{
						readerLaunchActivity.audioPageDataBeansArrayList.remove(objectID);

						try
						{
							readerLaunchActivity.checkAudioPlayButtonVisibility();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						AudioAnnotationsDBHandler.getInstance(readerLaunchActivity).updateDeleteFileInfoFromTable(
								readerLaunchActivity.productID,
								objectID, (MagicBoxApp.loginDetails.getUserName()));
					}
					else if (readerLaunchActivity.audioTeacherRecDataBeansArrayList != null && caller.equals(readerLaunchActivity.TEACHER_AUDIO_REC))
					{

						// Teacher recordings are removed by hot spot id from both the list and the
						// status map before the database update, so a later submit check finds no
						// entry.
						readerLaunchActivity.audioTeacherRecDataBeansArrayList.remove(readerLaunchActivity.hotSpotID);

						readerLaunchActivity.teacherRecDataMap.remove(readerLaunchActivity.hotSpotID);
						AudioAnnotationsDBHandler.getInstance(readerLaunchActivity).updateDeleteTeacherAudioFileInfoFromTable(
								readerLaunchActivity.productID,
								readerLaunchActivity.hotSpotID,
								(MagicBoxApp.loginDetails.getUserName()));
					}

					// After a deletion the matching recorder dialog is reopened so the user can
					// record again.
					if (caller.equals(readerLaunchActivity.PAGE_AUDIO_REC))
					{
						try
						{
							readerLaunchActivity.showAudioRecorderDialog(objectID, pageTitle, readerLaunchActivity.PAGE_AUDIO_REC);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else if (caller.equals(readerLaunchActivity.TEACHER_AUDIO_REC))
					{
						try
						{
							// The teacher dialog is reopened and the marker colour is reverted
							// through the delete variant of the script, using the same page
							// numbering as submit.
							readerLaunchActivity.showTeacherAudioRecorderDialog(objectID, pageTitle, readerLaunchActivity.TEACHER_AUDIO_REC, infoHashMap);
							readerfrag = readerLaunchActivity.getCurrentFragment();

							if (HTMLPageCreator.isTwoPageView(readerLaunchActivity))
							{
								if (readerfrag.contentInfo2 != null)
								{
									int pageNo = readerfrag.pageIndex;
									String transactionId = infoHashMap.get("transactionId");
									readerfrag.readerWebView.loadUrl("javascript:changeColorAudioRecordingforDelete('" + transactionId + "','" + (pageNo + 1)
											+ "');");
									readerfrag.readerWebView.loadUrl("javascript:changeColorAudioRecordingforDelete('" + transactionId + "','" + (pageNo + 2)
											+ "');");
								}
							}
							else
							{
								int pageNo = readerfrag.pageIndex + 1;
								String transactionId = infoHashMap.get("transactionId");
								readerfrag.readerWebView.loadUrl("javascript:changeColorAudioRecordingforDelete('" + transactionId + "','" + (pageNo) + "');");
							}

						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

					}
				}
			}
		});

		// The empty listener on the inner layout consumes taps so they do not reach mParent. Only
		// a tap outside the player, on mParent, deletes the recording, and for page recordings the
		// recorder reopens.
		if (isComingFromAssessmentRecording)
		{
			mMainLayout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

				}
			});

			mParent.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (deleteAudioFile(audio_path))
					{

						if (caller.equals(readerLaunchActivity.PAGE_AUDIO_REC))
						{
							try
							{
								readerLaunchActivity.showAudioRecorderDialog(objectID, pageTitle, readerLaunchActivity.PAGE_AUDIO_REC);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			});
		}

		// Restart is wired last; a failure here is only printed, and the popup is still returned.
		try
		{
			setRestartAudioEvent();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return readerPageAudioPlayerPopupWindow;
	}

	/**
	 * Assignment-hosted overload. It always uses a full-screen centred popup, and its dismiss
	 * listener clears the fragment's references instead of deleting the file. Submit acts only for
	 * assessment recordings. readerLaunchActivity is never set here, so playback uses the
	 * fragment's activity.
	 */
	public PopupWindow getAudioRecorderPlayer(View v, AssignmentFragment mAssignmentfra, String audio_path, String audioName,
			String et_teacherExpected, String pageTitle, String caller, final HashMap<String, String> infoHashMap, boolean isComingFromAssessmentRecording)
	{
		mAssignmentFragment = mAssignmentfra;
		layoutInflater = (LayoutInflater) mAssignmentfra.getActivity().getBaseContext().getSystemService(mAssignmentfra.getActivity().LAYOUT_INFLATER_SERVICE);
		audioPlayerPopupView = layoutInflater.inflate(R.layout.reader_page_audio_player, null);
		readerPageAudioPlayerPopupWindow = new PopupWindow(audioPlayerPopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.infoHashMap = infoHashMap;

		setUpViews();

		if (caller.equals(mAssignmentfra.PAGE_AUDIO_REC))
		{
			// The assessment flag below re-shows the submit layout even for PAGE_AUDIO_REC.
			submitButtonLayout.setVisibility(View.GONE);
		}

		if (isComingFromAssessmentRecording)
			submitButtonLayout.setVisibility(View.VISIBLE);
		this.audio_path = audio_path.replaceAll("\\\\", "");
		// Offsets follow the same Chromebook, orientation and API 17 rules as the reader overload,
		// with the fragment's stored orientation.
		if (AppUtil.isChromebookEnvironment())
		{
			readerPageAudioPlayerPopupWindow.showAtLocation(v, Gravity.CENTER, 0, (int) AppUtil.convertDpToPixel(140, mAssignmentfra.getActivity()));
		}
		else
		{
			if (mAssignmentfra.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					readerPageAudioPlayerPopupWindow.showAtLocation(v, Gravity.CENTER, 50,
							(int) AppUtil.convertDpToPixel((mAssignmentfra.getActivity().getResources()
									.getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP) + 140), mAssignmentfra.getActivity()));
				}
				else
				{
					readerPageAudioPlayerPopupWindow.showAtLocation(v, Gravity.CENTER, 50, (int) AppUtil.convertDpToPixel(140, mAssignmentfra.getActivity()));
				}
			}
			else
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					readerPageAudioPlayerPopupWindow.showAtLocation(v, Gravity.CENTER, 10,
							(int) AppUtil.convertDpToPixel((mAssignmentfra.getActivity().getResources()
									.getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP) + 140), mAssignmentfra.getActivity()));
				}
				else
				{
					readerPageAudioPlayerPopupWindow.showAtLocation(v, Gravity.CENTER, 10, (int) AppUtil.convertDpToPixel(140, mAssignmentfra.getActivity()));
				}
			}
		}

		readerPageAudioPlayerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				mAssignmentFragment.readerPageAudioPlayer = null;
				mAssignmentFragment.audioPlayerPopupWindow = null;
			}
		});

		submitRecButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isComingFromAssessmentRecording)
				{
					mAssignmentFragment.uploadAudioAssessmentFile(ReaderPageAudioPlayer.this.audio_path);
				}
			}
		});

		// When the deletion succeeds for page recordings, the fragment's recorder dialog reopens
		// with its static time limit.
		deleteAudioFileButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (deleteAudioFile(audio_path))
				{
					if (caller.equals(mAssignmentFragment.PAGE_AUDIO_REC))
					{
						try
						{
							mAssignmentFragment.showAudioRecorderDialog(AssignmentFragment.mTimeLimit);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		});
		// Unlike the reader overload, this tap-outside deletion is installed whatever the
		// assessment flag is.
		mMainLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

			}
		});
		mParent.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (deleteAudioFile(audio_path))
				{

					if (caller.equals(mAssignmentFragment.PAGE_AUDIO_REC))
					{
						try
						{
							mAssignmentFragment.showAudioRecorderDialog(AssignmentFragment.mTimeLimit);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		});

		try
		{
			setRestartAudioEvent();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return readerPageAudioPlayerPopupWindow;
	}

	/**
	 * Binds every view field from the inflated popup view; it must run after audioPlayerPopupView
	 * is set.
	 */
	private void setUpViews()
	{
		musicSeekbar = (SeekBar) audioPlayerPopupView.findViewById(R.id.seekbar);
		mp3_timer = (TextView) audioPlayerPopupView.findViewById(R.id.mp3timer);
		mp3_timer_max = (TextView) audioPlayerPopupView.findViewById(R.id.mp3_timer_max);
		playAudioCheckButton = (CheckBox) audioPlayerPopupView.findViewById(R.id.playPauseChkBox);
		stopAudioButton = (ImageButton) audioPlayerPopupView.findViewById(R.id.reader_ply_close_btn);
		deleteAudioFileButton = (ImageButton) audioPlayerPopupView.findViewById(R.id.deleteAudioFileButton);
		restartAudioButton = (ImageButton) audioPlayerPopupView.findViewById(R.id.restartAudioButton);
		submitRecButton = (Button) audioPlayerPopupView.findViewById(R.id.submitRecButton);
		submitButtonLayout = (RelativeLayout) audioPlayerPopupView.findViewById(R.id.submitButtonLayout);
		mParent = (RelativeLayout) audioPlayerPopupView.findViewById(R.id.parent);
		mMainLayout = (LinearLayout) audioPlayerPopupView.findViewById(R.id.main_layout);
	}

	/**
	 * Restart acts only while a track is playing, or paused and not finished. Otherwise it just
	 * resets the elapsed label and shows the inactive replay icon.
	 */
	private void setRestartAudioEvent() throws Exception
	{
		restartAudioButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if ((mediaPlayer != null && !mediaCompleted && mediaPlayer.isPlaying()) || (!mediaCompleted && (isAudioPause)))
				{
					if (mediaPlayer != null)
					{
						// The flag is set before stop and release, so a pending progress runnable
						// sees it and stops touching the player.
						mediaCompleted = true;
						mediaPlayer.stop();
						mediaPlayer.release();
						musicSeekbar.setProgress(0);
						// Marks the toggle as playing before the new player starts.
						playAudioCheckButton.setChecked(true);
					}
					try
					{
						// Builds a fresh player, because the old one was just released.
						startAudioPlay();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					mp3_timer.setText("00:00");
					restartAudioButton.setBackgroundResource(R.drawable.replay_nonactive);
				}
			}
		});
	}

	/**
	 * Clears the completion flag, shows the pause label and builds a player through playAudio. If
	 * that throws, the label returns to play, the toggle is unchecked and nothing starts.
	 */
	private void startAudioPlay() throws Exception
	{
		mediaCompleted = false;
		if (readerLaunchActivity != null)
		{
			try
			{
				try
				{
					playAudioCheckButton.setText(readerLaunchActivity.getResources().getString(R.string.rec_pause));
					playAudio();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					playAudioCheckButton.setText(readerLaunchActivity.getResources().getString(R.string.rec_play));
					playAudioCheckButton.setChecked(false);
					return;
				}
				// Polling begins only if the player reports that it is playing right after start.
				mediaPlayer.start();
				if (mediaPlayer.isPlaying())
				{
					try
					{
						startPlayProgressUpdater();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				try
				{
					playAudioCheckButton.setText(mAssignmentFragment.getActivity().getResources().getString(R.string.rec_pause));
					playAudio();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					playAudioCheckButton.setText(mAssignmentFragment.getActivity().getResources().getString(R.string.rec_play));
					playAudioCheckButton.setChecked(false);
					return;
				}
				mediaPlayer.start();
				if (mediaPlayer.isPlaying())
				{
					try
					{
						startPlayProgressUpdater();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks only that a file exists at the path; it is not opened.
	 */
	private boolean checkForAudioFileExists(String audioFile)
	{
		File audioFileCheck = new File(audioFile);
		return audioFileCheck.exists();
	}

	/**
	 * The completion flag keeps this from stopping a player that was already released. The flag is
	 * set first so polling stops.
	 */
	public void cancelAudioPlaying()
	{
		if (mediaPlayer != null && !mediaCompleted)
		{
			mediaCompleted = true;
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
		}
	}

	/**
	 * MediaPlayer.create prepares the source synchronously. If it fails, the duration calls throw,
	 * the exception is only printed, and the listener wiring below still runs. The duration in
	 * milliseconds sets both the seek bar max and the total label.
	 */
	public void playAudio() throws Exception
	{
		try
		{
			if (readerLaunchActivity != null)
			{
				mediaPlayer = MediaPlayer.create(readerLaunchActivity, Uri.parse(audio_path));
			}
			else
			{
				mediaPlayer = MediaPlayer.create(mAssignmentFragment.getActivity(), Uri.parse(audio_path));
			}
			milliSecondsToTimer(mediaPlayer.getDuration());
			mp3_timer.setText("00:00");
			mp3_timer_max.setText(milliSecondsToTimer(mediaPlayer.getDuration()));
			musicSeekbar.setMax(mediaPlayer.getDuration());
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		// The seek bar only shows progress; the user cannot drag it.
		musicSeekbar.setEnabled(false);

		/** play and pause the audio **/
		playAudioCheckButton.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			// Each toggle turns the replay icon active and checks that the file still exists.
			// Checked resumes a paused player or starts a fresh one; unchecked pauses and records
			// the pause.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				restartAudioButton.setBackgroundResource(R.drawable.replay);
				// This call returns nothing, so the branch below runs whatever it finds.
				checkAudioFileExistOrNot();
				if (isChecked)
				{
					try
					{
						// A paused player is resumed in place, and the polling chain that stopped
						// on pause is restarted.
						if (isAudioPause)
						{
							mediaPlayer.start();
							if (readerLaunchActivity != null)
							{
								playAudioCheckButton.setText(readerLaunchActivity.getResources().getString(R.string.rec_pause));
							}
							else
							{
								playAudioCheckButton.setText(mAssignmentFragment.getActivity().getResources().getString(R.string.rec_pause));
							}
							startPlayProgressUpdater();
						}
						else
						{
							startAudioPlay();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					if (mediaPlayer != null)
					{
						try
						{
							mediaPlayer.pause();
							if (readerLaunchActivity != null)
							{
								playAudioCheckButton.setText(readerLaunchActivity.getResources().getString(R.string.rec_play));
							}
							else
							{
								playAudioCheckButton.setText(mAssignmentFragment.getActivity().getResources().getString(R.string.rec_play));
							}
							// Set after the pause so the next checked toggle resumes instead of
							// recreating the player.
							isAudioPause = true;

						}
						catch (IllegalStateException e)
						{
							e.printStackTrace();
						}

					}
				}
			}
		});

		/** close the player window **/
		stopAudioButton.setOnClickListener(new OnClickListener()
		{
			// Stops playback before dismissing, which also runs the host's dismiss listener.
			@Override
			public void onClick(View v)
			{
				cancelAudioPlaying();
				try
				{
					readerPageAudioPlayerPopupWindow.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		});

		mediaPlayer.setOnCompletionListener(new OnCompletionListener()
		{
			// The flag is set first so polling stops. toggle() unchecks the box, and its listener
			// pauses and sets isAudioPause to true. The next line clears it again, so the next
			// play starts fresh.
			@Override
			public void onCompletion(MediaPlayer mediaCompleted)
			{
				Log.v("OnCompletion Audio", "Media file complete");
				ReaderPageAudioPlayer.this.mediaCompleted = true;
				playAudioCheckButton.toggle();
				isAudioPause = false;
				musicSeekbar.setProgress(0);
				mediaPlayer.stop();
				mediaPlayer.release();
				show_duration(audio_path);
				mp3_timer.setText("00:00");
				restartAudioButton.setBackgroundResource(R.drawable.replay_nonactive);
			}

		});

		// The listener only logs the duration and position when a touch ends; it does not seek.
		musicSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				if (seekBar != null && mediaPlayer != null)
				{
					int duration = mediaPlayer.getDuration();
					int currentPosition = mediaPlayer.getCurrentPosition();
					System.out.println("duration  " + duration + "   currentPosition   " + currentPosition);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0)
			{
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2)
			{
			}
		});

	}

	/**
	 * When the file is gone, a long toast is shown and the popup is dismissed, both through the
	 * current host.
	 */
	private void checkAudioFileExistOrNot()
	{
		if (!checkForAudioFileExists(audio_path))
		{
			if (readerLaunchActivity != null)
			{
				Toast.makeText(readerLaunchActivity, readerLaunchActivity.getResources().getString(R.string.rec_file_not_found), Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(mAssignmentFragment.getActivity(),
						mAssignmentFragment.getActivity().getResources().getString(R.string.rec_file_not_found), Toast.LENGTH_LONG).show();
			}
			try
			{
				readerPageAudioPlayerPopupWindow.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return;
		}
	}

	/**
	 * Moves the seek bar to the current position. While the player is still playing, it refreshes
	 * both labels and reposts itself after 500 ms. The chain ends on pause, completion or release,
	 * and resuming calls it again.
	 */
	public void startPlayProgressUpdater() throws Exception
	{
		if (!mediaCompleted)
		{
			musicSeekbar.setProgress(mediaPlayer.getCurrentPosition());
		}

		if (!mediaCompleted && mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mp3_timer.setText(milliSecondsToTimer(mediaPlayer.getCurrentPosition()));
			mp3_timer_max.setText(milliSecondsToTimer(mediaPlayer.getDuration()));

			Runnable notification = new Runnable()
			{
				public void run()
				{
					try
					{
						startPlayProgressUpdater();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};
			handler.postDelayed(notification, 500);
		}
	}

	/**
	 * Reads the duration metadata as milliseconds and writes it to the elapsed label as m:ss. For
	 * example 125000 gives 2 minutes and 5 seconds, shown as "2:05"; minutes are not padded, so
	 * 605000 shows "10:05".
	 */
	public void show_duration(String audioFile)
	{
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(audioFile);
		String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		Log.v("time", duration);
		System.out.println("===========-------" + duration);
		long durationInMillis = Long.parseLong(duration);
		System.out.println("duration ======  " + durationInMillis);
		long second = (durationInMillis % 60000) / 1000;
		String sec = String.valueOf(second);
		Log.v("seconds", sec);
		String min = String.valueOf((durationInMillis / 60000));
		if (sec.length() == 1)
		{
			mp3_timer.setText(min + ":" + "0" + sec);
		}
		else
		{
			mp3_timer.setText(min + ":" + sec);
		}

		Log.v("minutes", min);
		try { mmr.release(); } catch (java.io.IOException ignored) { }
	}

	/**
	 * Formats milliseconds as [h:]m:ss. For example 3725000 gives hours 1, minutes 125000 / 60000
	 * = 2 and seconds 5, so "1:2:05". 65000 gives "1:05".
	 */
	public String milliSecondsToTimer(long milliseconds)
	{
		String finalTimerString = "";
		String secondsString = "";

		// Convert total duration into time
		int hours = (int) (milliseconds / (1000 * 60 * 60));
		// The cast applies to the remainder, which is below 3600000 and fits in an int, before
		// dividing by 60000.
		int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
		// Add hours if there
		if (hours > 0)
		{
			finalTimerString = hours + ":";
			System.out.println("------------" + hours);
		}

		// Prepending 0 to seconds if it is one digit
		if (seconds < 10)
		{
			secondsString = "0" + seconds;
			System.out.println("------------" + seconds);
		}
		else
		{
			secondsString = "" + seconds;
		}

		finalTimerString = finalTimerString + minutes + ":" + secondsString;
		System.out.println("------------" + minutes);
		// return timer string
		return finalTimerString;
	}

	/**
	 * Returns false when no file exists. Otherwise it stops any active player, dismisses the
	 * popup, which runs the host's dismiss listener, and returns whether the delete succeeded.
	 */
	public boolean deleteAudioFile(String audioFile)
	{
		File audioFileExist = new File(audioFile);
		if (audioFileExist.exists())
		{
			if (mediaPlayer != null && !mediaCompleted)
			{
				mediaCompleted = true;
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
			}
			try
			{
				readerPageAudioPlayerPopupWindow.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return audioFileExist.delete();
		}
		return false;
	}

	/**
	 * Lets the host close the player: playback stops first, then the popup is dismissed, and any
	 * exception is only printed.
	 */
	public void closeDialog()
	{
		try
		{
			cancelAudioPlaying();
			readerPageAudioPlayerPopupWindow.dismiss();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
