package com.telraria.magicbox.common.database;

/**
 * A user's reader settings for one product (a row of UserSettings in NativeReader.db): page
 * background and text colours and the font size. Unset values are "".
 */
public class UserSettingInfo {

	private String bgColor = "";
	private String textColor = "";
	private String fontSize = "";

	public String getBGColor() {
		return bgColor;
	}

	public void setBGColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}
}
