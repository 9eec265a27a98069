/*
 * Holds the normal, selected and disabled colours of one reader theme element as plain strings.
 * Getters return exactly what the setters stored, with no parsing or validation. A state missing
 * from the theme stays null, and turning the text into a colour is left to whoever reads it.
 */
package com.telraria.magicbox.reader.theme;

/**
 * Colours ("#RRGGBB") of one reader theme element per state, from readertheme.json.
 */
public class ThemeColor {
    private String normalColor;
    private String selectedColor;
    private String disabledColor;

    public String getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(String normalColor) {
        this.normalColor = normalColor;
    }

    public String getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(String selectedColor) {
        this.selectedColor = selectedColor;
    }

    public String getDisabledColor() {
        return disabledColor;
    }

    public void setDisabledColor(String disabledColor) {
        this.disabledColor = disabledColor;
    }
}
