/*
 * Static helpers for the presentation layer: the soft keyboard, toasts, snackbars, progress
 * dialogs, one shared custom alert, a loader animation, asynchronous bitmap loading onto several
 * widget kinds, and dp-to-pixel conversion. Every method except showLoaderAnimation is static.
 * State lives in static fields: the last toast, the shared alert with its count flag, and the
 * activity stored by getUIUtilInstance. showLoaderAnimation builds on that stored activity, so
 * getUIUtilInstance must be called before it.
 */
package com.telraria.magicbox.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This class contains presentation layer utility methods
 */
public class UIUtil {

    /**
     * Shows soft keyboard for the given edit text
     *
     * @param editText
     */
    public static void showSoftKeyboard(EditText editText) {
        // Focus is requested first because showSoftInput acts on the focused view. SHOW_IMPLICIT
        // marks the request as not coming directly from the user, so the system may choose not to
        // show the keyboard.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Dismisses soft keyboard from the given window
     *
     * @param activity
     */
    public static void hideSoftKeyboard(Activity activity) {
        // Passes the decor view because its window token stands for the whole activity window,
        // whichever view holds focus.
        hideSoftKeyboard(activity.getWindow().getDecorView());
    }

    /**
     * Dismisses soft keyboard from the window containing given view.
     *
     * @param v
     */
    public static void hideSoftKeyboard(View v) {
        // A null view is ignored, so callers can pass a view that may not exist.
        if (v == null) {
            return;
        }
        // hideSoftInputFromWindow needs the token of the window that is accepting input. A view
        // that is not attached returns a null token. Flag 0 adds no conditions to the hide.
        IBinder binder = v.getWindowToken();
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        v.requestFocus();
        imm.hideSoftInputFromWindow(binder, 0);
    }

    /**
     * Last toast built by showToast, kept so that a custom-view toast still on screen is not
     * replaced.
     */
    private static Toast toast;

    /**
     * Activity stored by getUIUtilInstance and used as the context in showLoaderAnimation. It
     * always holds the latest caller's activity.
     */
    private static Activity mActivity;

    private static boolean isShowingGotoSetting;

    /**
     * Shows toast for the given string resource id.
     *
     * @param resId
     */
    public static void showToast(int resId) {
        // Resolves the text through the application context, so no activity is needed. The String
        // overload then shows it.
        showToast(MagicBoxApp.appContext.getString(resId));
    }

    /**
     * Shows toast for the given string message.
     *
     * @param message
     */
    public static void showToast(String message) {
        // A text toast has no view from API 30 on (getView() is null), so only a shown custom view is checked.
        if (toast != null && toast.getView() != null && toast.getView().isShown()) {
        } else {
            // Any other case, including the first call when toast is null, builds a fresh
            // LENGTH_LONG toast and keeps it in the field for the next check.
            toast = Toast.makeText(MagicBoxApp.appContext, message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Utility method to show progress dialog
     *
     * @param context
     * @param title
     * @param message
     * @param indeterminate
     * @param cancelable
     */
    public static ProgressDialog showProgressDialog(Context context, String title, String message, boolean indeterminate,
                                                    boolean cancelable) {
        // Returns the dialog that ProgressDialog.show has already displayed, so the caller can
        // close it later, for example through dismissDialog(Dialog).
        return ProgressDialog.show(context, title, message, indeterminate, cancelable);
    }

    /**
     * Shared alert built by showAlertDialog. Because it is public and static, every caller and
     * dismissDialog() see the same instance.
     */
    public static Dialog dialog;
    /**
     * 0 means a new alert may be built and 1 means one is showing. It becomes 1 after show and
     * returns to 0 through the neutral button or dismissDialog().
     */
    public static int count;

    /**
     * Utility method to show simple progress dialog with indeterminate loader and no cancel capability
     *
     * @param context
     */
    public static Dialog showProgressDialog(Context context) {
        // Empty title and message, indeterminate true and cancelable false give a spinner that the
        // back key cannot close, so the caller must dismiss it.
        return showProgressDialog(context, "", "", true, false);
    }

    /**
     * Utility method that handles error when trying to close progress dialog that is already closed
     *
     * @param progressDialog
     */
    public static void dismissDialog(Dialog progressDialog) {
        // Null is skipped and any exception from dismiss is swallowed, so this can be called
        // again, or after the dialog's window is gone.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                //Ignore the exception
            }
        }
    }

    /**
     * Utility method to show the Snackbar with the given message.
     *
     * @param view
     * @param text
     * @param indefinite
     */
    public static Snackbar showSnackbar(View view, String text, boolean indefinite) {
        // LENGTH_INDEFINITE keeps the bar until it is dismissed or replaced; LENGTH_LONG lets it
        // hide on its own. The Snackbar is returned so the caller can dismiss it.
        int duration = indefinite ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG;
        Snackbar snackbar = Snackbar.make(view, text, duration);
        snackbar.show();
        return snackbar;
    }

    /**
     * Utility method to show the Snackbar with the given message and action which fires the given OnClickListener on
     * pressing it.
     *
     * @param view
     * @param text
     * @param action
     */
    public static Snackbar showSnackbar(View view, String text, String action,
                                        View.OnClickListener l) {
        // Always indefinite, so the bar stays until the action is pressed or the caller dismisses
        // the returned Snackbar.
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(action, l);
        snackbar.show();
        return snackbar;
    }

    /**
     * Builds and shows one alert from R.layout.dialog_layout. While count is 1, further calls do
     * nothing, so alerts never stack. A button is shown only when its text is non-empty; otherwise
     * it keeps the layout's visibility. The positive and negative buttons run the caller's
     * listeners, so ending the alert from them needs dismissDialog(). The neutral button always
     * dismisses the alert and resets count.
     */
    public static void showAlertDialog(final Context mContext, int layout, String header_text, String text,
                                       View.OnClickListener listenerPositive,
                                       String button_textPositive, View.OnClickListener listenerNegative,
                                       String button_textNegative,
                                       View.OnClickListener listenerNeutral,
                                       String button_textNeutral, boolean isContinuous) {
        // With no dialog built yet, count is forced to 0 so the build below runs.
        if (dialog == null) {
            count = 0;
        }
        // Example: the first call builds the alert and count becomes 1. A second call before
        // dismissal skips everything and its text is dropped. After the neutral button or
        // dismissDialog(), count is 0 and the next call builds a new Dialog.
        if (count == 0) {
            dialog = new Dialog(mContext);
            // Must come before setContentView, because window features cannot be requested once
            // content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and outside taps do not close the alert, so it ends only through a button
            // listener or dismissDialog().
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_layout);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView header = (TextView) dialog.findViewById(R.id.header);
            final TextView messageTextView = (TextView) dialog.findViewById(R.id.title);
            Button btnPositive = (Button) dialog.findViewById(R.id.buttonPositive);
            Button btnNegative = (Button) dialog.findViewById(R.id.buttonNegative);
            Button btnNeutral = (Button) dialog.findViewById(R.id.buttonNeutral);

            btnPositive.setOnClickListener(listenerPositive);
            btnNegative.setOnClickListener(listenerNegative);
            // The static dialog field is read at click time; it points to this alert as long as no
            // newer one has been built.
            btnNeutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    count = 0;
                }
            });


            if (!AppUtil.isStringEmpty(button_textPositive)) {
                btnPositive.setText(button_textPositive);
                btnPositive.setVisibility(View.VISIBLE);
            }
            if (!AppUtil.isStringEmpty(button_textNegative)) {
                btnNegative.setText(button_textNegative);
                btnNegative.setVisibility(View.VISIBLE);
            }
            if (!AppUtil.isStringEmpty(button_textNeutral)) {
                btnNeutral.setText(button_textNeutral);
                btnNeutral.setVisibility(View.VISIBLE);
            }

            header.setText(header_text);
            messageTextView.setText(text);

            if (dialog != null) {
                dialog.show();
                AppLogs.e("Accessibility | Show Dialog");
                // Set only after show. It blocks further alerts until a reset.
                count = 1;

                // After the delay, the message view sends a focus event to accessibility services
                // and takes focus, so a screen reader moves to the message text.
                final Runnable r = new Runnable() {
                    public void run() {
                        messageTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        messageTextView.requestFocus();
                    }
                };

                int delaySeconds = 1;
                // postDelayed runs r on the UI thread through the message view; 1 second converts
                // to 1000 ms.
                messageTextView.postDelayed(r, TimeUnit.SECONDS.toMillis(delaySeconds));
            }
        }
    }

    /**
     * Resets count even when no alert exists, which lets the next showAlertDialog build a new one.
     * The field keeps pointing at the dismissed dialog.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        count = 0;
    }


    /**
     * Utility method to show the loader animation
     */
    public LoaderAnimation showLoaderAnimation(String message) {

        // If building the animation throws, the result stays null, so callers must check for null
        // before showing it.
        LoaderAnimation loaderAnimation = null;
        try {
            // Uses the activity most recently passed to getUIUtilInstance, not one supplied with
            // this call.
            loaderAnimation = new LoaderAnimation(mActivity, message);
            loaderAnimation.setCancelable(false);
        } catch (Exception e) {
        }
        return loaderAnimation;
    }


    /**
     * Lazily created single instance. The activity it works with lives in the static mActivity,
     * not in the object.
     */
    private static UIUtil uiUtil;

    /**
     * Returns the single instance of the UIUtil
     *
     * @return UIUtil
     */
    public static UIUtil getUIUtilInstance(Activity mContext) {
        // The activity is replaced on every call, even when the instance already exists, so the
        // latest caller decides the context for showLoaderAnimation.
        mActivity = mContext;
        if (uiUtil == null) {
            uiUtil = new UIUtil();
        }
        return uiUtil;
    }

    /**
     * Each overload builds a new BitmapWorkerTask around its target views and passes the image
     * path to execute. The chosen constructor decides which views receive the image.
     */
    public static void loadBitmapAsynchronously(ToggleButton toggleButton, String imagePath)
    {
        BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(toggleButton);
        bitmapWorkerTask.execute(imagePath);
    }

    public static void loadBitmapAsynchronously(MenuItem menuItem, String imagePath)
    {
        BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(menuItem);
        bitmapWorkerTask.execute(imagePath);
    }

    public static void loadBitmapAsynchronously(ImageView imageView, Button button, String imagePath)
    {
        BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(imageView, button);
        bitmapWorkerTask.execute(imagePath);
    }

    public static void loadBitmapAsynchronously(ImageView imageView, ImageButton imageButton, String imagePath, String extra)
    {
        BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(imageView, imageButton);
        bitmapWorkerTask.execute(imagePath);
    }

    public static void loadBitmapAsynchronously(Button button, String imagePath, boolean googleforms)
    {
        BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(button, googleforms);
        bitmapWorkerTask.execute(imagePath);
    }

    public static void loadBitmapAsynchronously(TabLayout tabLayout, Button button, String imagePath, boolean isVideo, int icon)
    {
        BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(tabLayout, button, isVideo, icon);
        bitmapWorkerTask.execute(imagePath);
    }

    /**
     * Multiplies by the display density and rounds to the nearest integer. For example, 10 dp at
     * density 1.5 gives 15 px, and 3 dp at 1.5 gives 4.5, which rounds to 5.
     */
    public static int dpToPx(int dp, Context context) {
        float px = dp * context.getResources().getDisplayMetrics().density;
        return Math.round(px);
    }
}
