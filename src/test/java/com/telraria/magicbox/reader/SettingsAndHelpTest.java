package com.telraria.magicbox.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.SeekBar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.database.UserSettingDbHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.reader.activities.HelpActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.fragments.SettingsFragment;
import com.telraria.magicbox.reader.fragments.TextSettingsFragment;

import org.junit.Test;

/** Text settings and reader settings change and stay; help opens with the features of the book. */
public class SettingsAndHelpTest extends ReaderTestBase {

    @Test
    public void textAndReaderSettingsChangeAndStayAndHelpOpens() {
        ReaderLaunchActivity reader = openBook("1001");
        pageLoads(reader);

        // text settings: a sepia page is kept for this user and book
        reader.findViewById(R.id.btn_text).performClick();
        idle(100);
        TextSettingsFragment text = (TextSettingsFragment) reader.getSupportFragmentManager().findFragmentByTag("TextSettings");
        text.getView().findViewById(R.id.background_sepia).performClick();
        assertEquals(2, reader.bg_text_color);
        String sepia = reader.userSettingInfo.getBGColor();
        assertEquals(sepia, UserSettingDbHandler.getInstance(reader)
                .getUserSettingInfo("1001", PersistenceManager.getLoginDetails("userName")).getBGColor());
        // the font size thumb touched and let go without a drag keeps the size it shows
        SeekBar font = text.getView().findViewById(R.id.seekbar_font_size);
        shadowOf(font).getOnSeekBarChangeListener().onStartTrackingTouch(font);
        shadowOf(font).getOnSeekBarChangeListener().onStopTrackingTouch(font);
        assertEquals("16", reader.userSettingInfo.getFontSize());
        text.dismiss();

        // reader settings: hotspots hidden, handed back to the reader when the settings close
        shadowOf(reader).clickMenuItem(R.id.action_reader_settings);
        idle(100);
        SettingsFragment settings = (SettingsFragment) reader.getSupportFragmentManager().findFragmentByTag("Settings");
        boolean shown = ReaderConstants.isShowHotspots;
        settings.getView().findViewById(R.id.switch_showHotspots).performClick();
        settings.dismiss();
        idle(100);
        assertEquals(!shown, ReaderConstants.isShowHotspots);

        shadowOf(reader).clickMenuItem(R.id.action_reader_help);
        HelpActivity help = open(HelpActivity.class);
        GridView grid = help.findViewById(R.id.grid_view);
        assertTrue(grid.getAdapter().getCount() > 0);
    }
}
