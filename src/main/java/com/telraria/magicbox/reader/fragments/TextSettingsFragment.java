/*
 * A reader settings dialog lets the user change screen brightness, font size and the
 * background/text colour pair, and shows the result in a preview text. Each change is applied
 * straight away: brightness is written to the system settings, while font and colour are handed to
 * the shared ReaderLaunchActivity, whose current fragment's web view gets JavaScript calls and
 * whose font size is stored per user and product. init must run after the layout is inflated and
 * before the listeners are attached, so that filling in the stored values does not write them
 * back. The view fields and the activity reference are shared with the rest of the class.
 */
package com.telraria.magicbox.reader.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.database.UserSettingDbHandler;
import com.telraria.magicbox.common.persistance.PersistenceConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick handles all five colour radio buttons.
 */
public class TextSettingsFragment extends DialogFragment implements View.OnClickListener {

    private SeekBar seekBarBrightness, seekBarFontSize;
    /**
     * Static, so they point at the buttons of the most recently created view and can be reached
     * without a reference to this dialog.
     */
    public static RadioButton btnBgWhite, btnBgBlack, btnBgSepia, btnBgBlue, btnBgGrey;
    private TextView mReset;
    private LinearLayout mLayoutPreview;
    private TextView  mPreviewDisplay;
    private View rootView;
    /**
     * Activity object
     */
    public ReaderLaunchActivity readerLaunchActivity;
    /**
     * Set in onAttach; onStart and onCreateView read resources and the theme through it.
     */
    public Activity activity;
    /**
     * Screen brightness read in init, 0 when the system has no value.
     */
    int brightness_value;
    public static TextSettingsFragment settingsDialogFragInstance;

    /**
     * Also stores the new dialog in the static settingsDialogFragInstance, replacing any earlier
     * one.
     */
    public static TextSettingsFragment newInstance() {

        settingsDialogFragInstance= new TextSettingsFragment();
        return settingsDialogFragInstance;
    }

    @Override
    public void onCreate(Bundle savedIntanceState) {
        super.onCreate(savedIntanceState);
        Log.e("first", "on create");
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        Log.e("first", "on attach");
    }

    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    public void onStart() {
        super.onStart();
        String dencity = AppUtil.getDeviceDensityId();
        Log.d("Display :",activity.getResources().getInteger(R.integer.SETTINGS_WIDTH)+" Density :"+dencity);
        // Density id "4" or "5" uses SETTINGS_WIDTH and "6" uses TEXT_SETTINGS_WIDTH; any other id
        // leaves the dialog at its theme's size.
        if (dencity.equals(String.valueOf(5)) || dencity.equals(String.valueOf(4))) {
            if (getDialog() == null)
                return;
            int dialogWidth = activity.getResources().getInteger(R.integer.SETTINGS_WIDTH); // specify a value here
            int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT; // specify a value here
            // setLayout takes pixels, so the integer resource is used as a pixel width, with the
            // height wrapping the content.
            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        }
        else if(dencity.equals(String.valueOf(6))){

            if (getDialog() == null)
                return;
            int dialogWidth = activity.getResources().getInteger(R.integer.TEXT_SETTINGS_WIDTH); // specify a value here
            int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT; // specify a value here
            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.text_settings_fragment, container, false);
        // Runs before the seek bar listeners below are attached, so the setProgress calls in init
        // do not write brightness or save a font size.
        init();
        // Only on layouts where the portrait_only flag is false is the dialog window centred.
        if(!(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) && getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            TypedValue tv = new TypedValue();
            activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
            window.setGravity(Gravity.CENTER);
            window.setAttributes(windowParams);
        }

        seekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                AppLogs.e("Screen Brightness : "+  progress);
                // Progress 0 is skipped, so only 1 to 255 is written; a SecurityException from the
                // write, for example when write-settings access is missing, is only printed.
                if(progress > 0 && progress <= 255) {
                    try {
                        Settings.System.putInt(
                                PersistenceConstants.context.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS, progress);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        seekBarFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Kept up to date while dragging, but the font is applied only in onStopTrackingTouch,
            // once per release, rather than on every step.
            int progressChangedValue = 0;
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                progressChangedValue = arg0.getProgress();
                // The seek bar is offset by 10 points: progress 6 gives size 16, progress 0 gives
                // 10.
                int fontSize = progressChangedValue + 10;
                AppLogs.e("Screen Font i:j " +progressChangedValue+":"+fontSize);
                mPreviewDisplay.setTextSize(fontSize);
                mPreviewDisplay.scrollTo(0,0);
                readerLaunchActivity.getCurrentFragment().readerWebView.loadUrl("javascript:resizeText("+fontSize+");");
                // Saves the size under the logged-in user name and the current productID, then
                // reloads userSettingInfo so the activity holds the stored row.
                UserSettingDbHandler.userSettingDbHandler.insertOrUpdatePageFontsize(PersistenceManager.getLoginDetails("userName"), readerLaunchActivity.productID, fontSize + "");
                readerLaunchActivity.userSettingInfo=UserSettingDbHandler.getInstance(readerLaunchActivity).getUserSettingInfo(readerLaunchActivity.productID, MagicBoxApp.loginDetails.getUserName());
                JSONObject cfi = new JSONObject();
                try {
                    // The saved position is wrapped as {"cfi": value} and passed as a JavaScript
                    // object literal, so the page goes back to it after the text has been reflowed
                    // at the new size.
                    cfi.put("cfi", readerLaunchActivity.reflowableAutoBookmarkCFI);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                readerLaunchActivity.getCurrentFragment().readerWebView.loadUrl("javascript:loadAutobookmark(" + cfi + ");");

            }
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean arg2) {
                progressChangedValue = progressValue;
            }
        });

        // reset settings
        mReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setProgress from code does not fire onStopTrackingTouch, so the reset repeats
                // that work itself with the fixed size 16 (progress 6 plus 10) and colour index 0;
                // brightness is left as it is.
                seekBarFontSize.setProgress(6);
                btnBgWhite.setChecked(true);
                readerLaunchActivity.setBgAndTextColor(0);
                setBgAndTextColorPreview(0);
                mPreviewDisplay.setTextSize(16);
                mPreviewDisplay.scrollTo(0,0);
                readerLaunchActivity.getCurrentFragment().readerWebView.loadUrl("javascript:resizeText("+16+");");
                UserSettingDbHandler.userSettingDbHandler.insertOrUpdatePageFontsize(PersistenceManager.getLoginDetails("userName"), readerLaunchActivity.productID, 16 + "");
                readerLaunchActivity.userSettingInfo=UserSettingDbHandler.getInstance(readerLaunchActivity).getUserSettingInfo(readerLaunchActivity.productID, MagicBoxApp.loginDetails.getUserName());
            }
        });
        mPreviewDisplay.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the TextView, so its ScrollingMovementMethod
                // still scrolls the preview.
                return false;
            }
        });
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Initialize UI
     */
    public void init() {
        // Takes the activity from ReaderLaunchActivity's static field, which must already be set
        // when the dialog is built; every later call into the reader goes through it.
        readerLaunchActivity = ReaderLaunchActivity.readerLaunchActivity;
        seekBarBrightness = rootView.findViewById(R.id.seekbar_brightness);
        seekBarFontSize = rootView.findViewById(R.id.seekbar_font_size);
        btnBgWhite = rootView.findViewById(R.id.background_white);
        btnBgBlack = rootView.findViewById(R.id.background_black);
        btnBgSepia = rootView.findViewById(R.id.background_sepia);
        btnBgBlue=rootView.findViewById(R.id.background_blue);
        btnBgGrey=rootView.findViewById(R.id.background_grey);
        mReset = rootView.findViewById(R.id.textView_reset);
        mLayoutPreview = rootView.findViewById(R.id.ll_preview);
        mPreviewDisplay =  rootView.findViewById(R.id.textView_preview_display);
        // Lets the preview text scroll inside its own bounds when the text is larger than the box.
        mPreviewDisplay.setMovementMethod(new ScrollingMovementMethod());
        btnBgWhite.setOnClickListener(this);
        btnBgBlack.setOnClickListener(this);
        btnBgSepia.setOnClickListener(this);
        btnBgBlue.setOnClickListener(this);
        btnBgGrey.setOnClickListener(this);
        brightness_value = Settings.System.getInt(PersistenceConstants.
                        context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 0);
        // The system value is used unchanged as progress, so it shares the 0 to 255 scale written
        // by the brightness listener.
        seekBarBrightness.setProgress(brightness_value);
        // chapterFontSize -1 means no stored size, and progress 6 gives the default 16; a stored
        // 20 becomes progress 10.
        if (readerLaunchActivity.chapterFontSize == -1)
            seekBarFontSize.setProgress(6);

        else
            seekBarFontSize.setProgress(readerLaunchActivity.chapterFontSize - 10);
        // The preview panel is shown only when the portrait_only resource is true and is gone
        // otherwise.
        if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
            mLayoutPreview.setVisibility(View.VISIBLE);
        }else{
            mLayoutPreview.setVisibility(View.GONE);

        }
        // Uses the same plus-10 offset as the font listener, so the preview starts at the size the
        // reader uses.
        mPreviewDisplay.setTextSize(seekBarFontSize.getProgress()+10);
       // bg_text_color selects one of five colour pairs, 0 to 4; any other value checks no button
       // and leaves the preview in its layout colours.
       if (readerLaunchActivity.bg_text_color == 0) {
            btnBgWhite.setChecked(true);
            // set color whiteBackgroundWithBlackText
           setBgAndTextColorPreview(0);

        } else if (readerLaunchActivity.bg_text_color == 1) {
            btnBgBlack.setChecked(true);
           setBgAndTextColorPreview(1);

        } else if (readerLaunchActivity.bg_text_color==2) {
            btnBgSepia.setChecked(true);
            //set color sepiaBackgroundWithBlackText
           setBgAndTextColorPreview(2);

        }else if (readerLaunchActivity.bg_text_color==3) {
            btnBgBlue.setChecked(true);
           setBgAndTextColorPreview(3);

        }
        else if (readerLaunchActivity.bg_text_color==4) {
            btnBgGrey.setChecked(true);
           setBgAndTextColorPreview(4);

        }
       // Runs last, after the current values are shown, because it may open a system screen over
       // the dialog.
       settingPermission();
    }

    public void settingPermission() {
        // From API 23 writing system settings needs a user grant; without it the app's
        // write-settings page is opened with request code 200.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getActivity())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 200);
            }
        }
        // Checked again rather than in an else, so only an app that already has the grant switches
        // automatic brightness to manual; the values set by the seek bar then decide the screen
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  && Settings.System.canWrite(getActivity())) {
            if(getBrightnessMode()==Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
               setManualBrightness();
        }
    }

    private int getBrightnessMode(){
        // Defaults to SCREEN_BRIGHTNESS_MODE_AUTOMATIC, so a missing setting is treated as
        // automatic and gets switched to manual.
        int brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        try {
            brightnessMode = Settings.System.getInt(getContext().getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightnessMode;
    }

    private void setManualBrightness() {
        // Needs the same write-settings grant that settingPermission checks before calling it.
        Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }


	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
    @Override
    public void onClick(View v) {
        // Each case checks its button, tells the reader activity the colour index, then repaints
        // the preview with the same index, so the reader and the preview stay in step.
        switch (v.getId()) {

            case R.id.background_white:

                btnBgWhite.setChecked(true);
               readerLaunchActivity.setBgAndTextColor(0);
               setBgAndTextColorPreview(0);

                break;

            case R.id.background_black:
                btnBgBlack.setChecked(true);
                // switch to night mode
                readerLaunchActivity.setBgAndTextColor(1);
               setBgAndTextColorPreview(1);
                break;

            case R.id.background_sepia:
                btnBgSepia.setChecked(true);
                readerLaunchActivity.setBgAndTextColor(2);
                setBgAndTextColorPreview(2);
                break;

            case R.id.background_blue:
                btnBgBlue.setChecked(true);
                readerLaunchActivity.setBgAndTextColor(3);
              setBgAndTextColorPreview(3);
                break;
            case R.id.background_grey:
                btnBgGrey.setChecked(true);
                readerLaunchActivity.setBgAndTextColor(4);
              setBgAndTextColorPreview(4);
                break;
            default:
                break;
        }

    }




    public void setBgAndTextColorPreview(int colorIndex) {

        // Index pairs are: 0 white background with black text, 1 black with white, 2 sepia with
        // black, 3 blue with white, 4 grey with white; other indexes change nothing.
        switch (colorIndex) {
            case 0:

                 // Masking with 0x00ffffff drops the alpha byte, leaving the RGB value; for
                 // example 0xFFF4ECD8 becomes f4ecd8, giving "#f4ecd8".
                 String hexColor_th = "#" + Integer.toHexString(ContextCompat.getColor(getActivity(), R.color.white) & 0x00ffffff);
                 // "%06x" pads to six hex digits, so an RGB value of 0 becomes "#000000", which
                 // Color.parseColor accepts.
                 String mHexFontColorWhiteBg = String.format("#%06x", ContextCompat.getColor(getActivity(), R.color.black) & 0x00ffffff);
                 mPreviewDisplay.setTextColor(Color.parseColor(mHexFontColorWhiteBg));
                 mPreviewDisplay.setBackgroundColor(Color.parseColor(hexColor_th));
                 break;

            case 1:

                String mHexBackgroundColorWhite = String.format("#%06x", ContextCompat.getColor(getActivity(), R.color.black) & 0x00ffffff);
                String mHexFontColorBlackBg = "#" + Integer.toHexString(ContextCompat.getColor(getActivity(), R.color.white) & 0x00ffffff);
                mPreviewDisplay.setTextColor(Color.parseColor(mHexFontColorBlackBg));
                mPreviewDisplay.setBackgroundColor(Color.parseColor(mHexBackgroundColorWhite));
                break;
            case 2:

                 // Integer.toHexString adds no leading zeros, so this form yields six digits only
                 // when the masked value's top digit is not zero.
                 String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(getActivity(), R.color.colorSepia) & 0x00ffffff);
                 String mHexFontColorSepiaBg = String.format("#%06x", ContextCompat.getColor(getActivity(), R.color.black) & 0x00ffffff);
                mPreviewDisplay.setTextColor(Color.parseColor(mHexFontColorSepiaBg));
                mPreviewDisplay.setBackgroundColor(Color.parseColor(hexColor));
                break;
            case 3:
                // Blue and grey both take R.color.white for the text and differ only in the
                // background resource.
                String hexColor_blue = "#" + Integer.toHexString(ContextCompat.getColor(getActivity(), R.color.colorBlue) & 0x00ffffff);
                String mHexFontColorBlueBg = "#" + Integer.toHexString(ContextCompat.getColor(getActivity(), R.color.white) & 0x00ffffff);
                mPreviewDisplay.setTextColor(Color.parseColor(mHexFontColorBlueBg));
                mPreviewDisplay.setBackgroundColor(Color.parseColor(hexColor_blue));
                break;
            case 4:
                String hexColor_grey = "#" + Integer.toHexString(ContextCompat.getColor(getActivity(), R.color.colorGrey) & 0x00ffffff);
                String mHexFontColorGreyBg = "#" + Integer.toHexString(ContextCompat.getColor(getActivity(), R.color.white) & 0x00ffffff);
                mPreviewDisplay.setTextColor(Color.parseColor(mHexFontColorGreyBg));
                mPreviewDisplay.setBackgroundColor(Color.parseColor(hexColor_grey));
                break;
            default:
                break;
        }

    }

}
