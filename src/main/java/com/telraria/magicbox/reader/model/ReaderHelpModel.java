/*
 * Plain holder for one cell of the reader help grid: a title, a description and an image path,
 * each returned exactly as last set, with no checks, so any of them stays null until its setter is
 * called.
 */
package com.telraria.magicbox.reader.model;

/**
 * One cell of the reader help grid.
 */
public class ReaderHelpModel {
    private String helpTitle;
    private String helpDescription;
    private String imagePath;

    public String getHelpTitle() {
        return helpTitle;
    }

    public void setHelpTitle(String helpTitle) {
        this.helpTitle = helpTitle;
    }

    public String getHelpDescription() {
        return helpDescription;
    }

    public void setHelpDescription(String helpDescription) {
        this.helpDescription = helpDescription;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
