/*
 * Loads an image file off the UI thread and applies it to whichever views or menu item the chosen
 * constructor supplied. Each constructor fills only the weak references for its own targets and
 * leaves the rest null; execute is then called with the file path as the first argument.
 * doInBackground decodes on a worker thread, and onPostExecute, on the UI thread, walks every
 * non-null reference and draws the bitmap into each target still alive. Weak references let a
 * screen closed before decoding ends be freed instead of held by the task.
 */
package com.telraria.magicbox.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Each target stays null unless its constructor set it; onPostExecute skips a null reference
     * and any reference whose view has already been collected.
     */
    private WeakReference<ImageButton> imageButtonReference;
    private WeakReference<ImageView> imageViewReference;
    private WeakReference<Button> buttonReference;
    private WeakReference<ToggleButton> toggleButtonReference;
    private WeakReference<MenuItem> menuItemReference;
    private WeakReference<LinearLayout> layoutReference;
    private WeakReference<RelativeLayout> rlayoutReference;
    private WeakReference<TabLayout> tablayoutReference;
    private String filePath = null;
    /**
     * Chooses how a Button is drawn: false puts the bitmap on its background, true sets it as the
     * top compound drawable; for the tab layout, true skips the update entirely.
     */
    public boolean isBound = false;
    public int tabIndex = 0;


    public BitmapWorkerTask(ImageView imageView, Button button) {
        if (imageView != null) {
            imageViewReference = new WeakReference<>(imageView);
        } else {
            imageViewReference = null;
        }

        if (button != null) {
            buttonReference = new WeakReference<>(button);
        } else {
            buttonReference = null;
        }

    }

    /**
     * Button-only target; value becomes isBound, so true shows the image above the button's text
     * instead of as its background.
     */
    public BitmapWorkerTask(Button button, boolean value) {

        isBound = value;

        if (button != null) {
            buttonReference = new WeakReference<>(button);
        } else {
            buttonReference = null;
        }

    }


    /**
     * With value false both the tab layout background and the tab at index get the bitmap; with
     * true the button gets a top icon and the tab layout is left untouched.
     */
    public BitmapWorkerTask(TabLayout tablayout, Button button, boolean value, int index) {
        isBound = value;
        tabIndex = index;
        if (tablayout != null) {
            tablayoutReference = new WeakReference<>(tablayout);
        } else {
            tablayoutReference = null;
        }

        if (button != null) {
            buttonReference = new WeakReference<>(button);
        } else {
            buttonReference = null;
        }

    }

    public BitmapWorkerTask(ImageView imageView, Button button, LinearLayout layout) {

        if (imageView != null) {
            imageViewReference = new WeakReference<>(imageView);
        } else {
            imageViewReference = null;
        }

        if (button != null) {
            buttonReference = new WeakReference<>(button);
        } else {
            buttonReference = null;
        }

        if (layout != null) {
            layoutReference = new WeakReference<>(layout);
        } else {
            layoutReference = null;
        }

    }

    public BitmapWorkerTask(ImageView imageView, Button button, RelativeLayout rlayout) {

        if (imageView != null) {
            imageViewReference = new WeakReference<>(imageView);
        } else {
            imageViewReference = null;
        }

        if (button != null) {
            buttonReference = new WeakReference<>(button);
        } else {
            buttonReference = null;
        }

        if (rlayout != null) {
            rlayoutReference = new WeakReference<>(rlayout);
        } else {
            layoutReference = null;
        }

    }

    public BitmapWorkerTask(ImageView imageView, ImageButton imageButton) {
        if (imageView != null) {
            imageViewReference = new WeakReference<>(imageView);
        } else {
            imageViewReference = null;
        }

        if (imageButton != null) {
            imageButtonReference = new WeakReference<>(imageButton);
        } else {
            imageButtonReference = null;
        }
    }


    /**
     * Menu item target; the bitmap is shrunk to a fixed 200 by 200 icon when applied.
     */
    public BitmapWorkerTask(MenuItem menuItem) {

        if (menuItem != null) {
            menuItemReference = new WeakReference<>(menuItem);
        } else {
            menuItemReference = null;
        }

    }


    public BitmapWorkerTask(ToggleButton toggleButton) {

        if (toggleButton != null) {
            toggleButtonReference = new WeakReference<>(toggleButton);
        } else {
            toggleButtonReference = null;
        }

    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first argument is read, so execute needs at least one path; the path is also
        // kept in the field.
        filePath = params[0];
        Bitmap bitmap = null;

        // A null or empty path skips decoding, and decodeFile returns null for an unreadable file;
        // either way onPostExecute receives null and changes nothing, since every branch requires
        // a bitmap.
        if (filePath != null && !filePath.equalsIgnoreCase("")) {
            bitmap = BitmapFactory.decodeFile(filePath);
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        if (imageViewReference != null && bitmap != null) {
            ImageView imageView = imageViewReference.get();

            if (imageView != null) {
                imageView.setImageBitmap(bitmap);

            }
        }
        if (buttonReference != null && bitmap != null) {
            Button button = buttonReference.get();
            if (button != null) {

                // With isBound false the bitmap fills the button background and is stretched to
                // the button's size; with true it becomes a top compound drawable at its intrinsic
                // size.
                if (!isBound) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(null, bitmap);
                    button.setBackground(bitmapDrawable);
                } else {
                    // This drawable takes its resources from the static reader launch activity, so
                    // that instance must be set by the time the task finishes.
                    Drawable imgDrawable = new BitmapDrawable(ReaderLaunchActivity.readerLaunchActivity.getResources(), bitmap);
                    button.setCompoundDrawablesRelativeWithIntrinsicBounds(null, imgDrawable, null, null);
                }
            }
        }

        if (imageButtonReference != null && bitmap != null) {
            ImageButton imageButton = imageButtonReference.get();

            if (imageButton != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(null, bitmap);
                imageButton.setBackground(bitmapDrawable);
            }
        }

        if (layoutReference != null && bitmap != null) {
            LinearLayout linearLayout = layoutReference.get();

            if (linearLayout != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(null, bitmap);
                linearLayout.setBackground(bitmapDrawable);
            }
        }

        if (rlayoutReference != null && bitmap != null) {
            RelativeLayout relativeLayout = rlayoutReference.get();

            if (relativeLayout != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(null, bitmap);
                relativeLayout.setBackground(bitmapDrawable);
            }
        }

        if (tablayoutReference != null && bitmap != null) {
            TabLayout tablayout = tablayoutReference.get();

            if (tablayout != null) {
                if (!isBound) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(null, bitmap);
                    tablayout.setBackground(bitmapDrawable);
                    // getTabAt uses tabIndex, so that index must exist in the layout; the tab icon
                    // gets its own drawable, separate from the background one.
                    tablayout.getTabAt(tabIndex).setIcon(new BitmapDrawable(null, bitmap));
                }
            }
        }
        if (menuItemReference != null && bitmap != null) {
            MenuItem menuItem = menuItemReference.get();

            if (menuItem != null) {
                // Scales to exactly 200 by 200 pixels whatever the aspect ratio, so a 400 by 100
                // image is squashed to a square; true requests filtering for a smoother result.
                bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(null, bitmap);
                menuItem.setIcon(bitmapDrawable);


            }
        }

        if (toggleButtonReference != null && bitmap != null) {
            ToggleButton toggleButton = toggleButtonReference.get();

            if (toggleButton != null) {
                // ToggleButton targets always get the top compound drawable, whatever isBound
                // holds.
                Drawable imgDrawable = new BitmapDrawable(ReaderLaunchActivity.readerLaunchActivity.getResources(), bitmap);

                toggleButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, imgDrawable, null, null);

            }
        }
    }


}
