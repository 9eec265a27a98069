/*
 * Holds one content note as a fixed set of values: the type arrives as text and is turned into an
 * int once, in the constructor, while every other value is kept exactly as passed and read back
 * through getters.
 */
package com.telraria.magicbox.reader.contentNotes.model;

/**
 * One content note (collaboration hotspot) of a page, as ContentNotesHTMLHandler reads it from the
 * page markup. Type: 1 video, 2 audio, 3 image, 4 link, 5 text, 6 document, 9 teacher recording,
 * 11 page of a product.
 */
public class ContentNoteDataBean {

    /**
     * Numeric type code; the class comment lists what each value means.
     */
    private final int contentNoteType;
    private final String contentNotePath;
    private final String captionText;
    private final boolean accessibleToStudent;
    private final String transactionId;
    private final String audioRecDuration;
    private final String hotSpotID;
    private final String contentNoteTitle;

    public ContentNoteDataBean(String contentNoteType, String contentNotePath, String captionText, boolean accessibleToStudent,
                               String transactionId, String audioRecDuration, String hotSpotID, String contentNoteTitle) {
        // Surrounding spaces are dropped before parsing, so " 3 " gives 3; text that is not a
        // whole number makes the constructor throw instead of building the bean.
        this.contentNoteType = Integer.parseInt(contentNoteType.trim());
        this.contentNotePath = contentNotePath;
        this.captionText = captionText;
        this.accessibleToStudent = accessibleToStudent;
        this.transactionId = transactionId;
        this.audioRecDuration = audioRecDuration;
        this.hotSpotID = hotSpotID;
        this.contentNoteTitle = contentNoteTitle;
    }

    public int getContentNoteType() {
        return contentNoteType;
    }

    public String getContentNotePath() {
        return contentNotePath;
    }

    public String getCaptionText() {
        return captionText;
    }

    /**
     * A caption of only spaces counts as none: "  " and null both give false, while " a " gives
     * true.
     */
    public boolean isHavingCaption() {
        return captionText != null && captionText.trim().length() > 0;
    }

    public boolean isAccessibleToStudent() {
        return accessibleToStudent;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getAudioRecDuration() {
        return audioRecDuration;
    }

    public String getHotSpotID() {
        return hotSpotID;
    }

    public String getContentNoteTitle() {
        return contentNoteTitle;
    }
}
