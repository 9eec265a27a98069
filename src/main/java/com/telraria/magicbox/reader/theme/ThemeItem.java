/*
 * Groups one theme element's name with three ThemeColor sets and one ThemeImage set. Each of those
 * carries its own normal, selected and disabled value, so a look-up goes from the element, to the
 * role (background, tint, text or image), to the state.
 */
package com.telraria.magicbox.reader.theme;

/**
 * One entry of readertheme.json: an element name with its background, tint and text colours and
 * its images.
 */
public class ThemeItem {
    private String elementName;
    /**
     * Background, tint and text colours are separate objects; any may be null when the entry lacks
     * it, since nothing here fills in defaults.
     */
    private ThemeColor backgroundColor;
    private ThemeColor tintColor;
    private ThemeColor textColor;
    private ThemeImage elementImage;

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public ThemeColor getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(ThemeColor backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public ThemeColor getTintColor() {
        return tintColor;
    }

    public void setTintColor(ThemeColor tintColor) {
        this.tintColor = tintColor;
    }

    public ThemeColor getTextColor() {
        return textColor;
    }

    public void setTextColor(ThemeColor textColor) {
        this.textColor = textColor;
    }

    public ThemeImage getElementImage() {
        return elementImage;
    }

    public void setElementImage(ThemeImage elementImage) {
        this.elementImage = elementImage;
    }
}
