package com.telraria.magicbox.reader.interfaces;

/**
 * Implemented by the host of SettingsFragment; receives the read-aloud and hotspot switches when
 * the settings close.
 */
public interface CallBackSetting {
    void callBackSettingCount(boolean turnPageAuto, boolean highlightWordSMIL, boolean showHotSpots);
}
