/*
 * Holds one SMIL audio clip: its file path, its clip start and end in milliseconds, its element
 * type byte, and whether playback may move to a new player at this tag. The setters normalise the
 * raw attribute text, so SMILController can seek and schedule directly from the getters.
 */
package com.telraria.magicbox.reader.smil;

/**
 * Represents an audio tag element encountered in the smil file.
 *
 */
public class AudioTag implements SMILElementTimeControl {

    private int beginTime;
    private int endTime;
    private byte type;
    private String path;
    /**
     * Defaults to true. startNewEvent copies it to decide whether the next audio tag picks its own
     * player and seeks.
     */
    private boolean isToStopAudio = true;


    @Override
    public void setBegin(String valueStr) {

        // A clock value such as "2.5s" becomes "2.5" and then 2500 ms; a value without "s" is read
        // as seconds too. Unparseable text leaves beginTime unchanged, or 0 if it was never set.
        valueStr = valueStr.trim();

        if (valueStr.endsWith("s")) {
            valueStr = valueStr.substring(0, valueStr.length() - 1);
        }

        try {
            // The cast truncates toward zero, so "1.2345s" gives 1234.5 and then 1234.
            beginTime = (int) (Float.parseFloat(valueStr) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setEnd(String valueStr) {

        valueStr = valueStr.trim();

        if (valueStr.endsWith("s")) {
            valueStr = valueStr.substring(0, valueStr.length() - 1);
        }

        try {
            // Same conversion as setBegin, so end and begin share one millisecond scale for the
            // timer arithmetic.
            endTime = (int) (Float.parseFloat(valueStr) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getBeginTime() {
        return beginTime;
    }

    public int getEndTime() {
        return endTime;
    }

    @Override
    public byte getType() {
        return type;
    }

    @Override
    public void setType(byte theType) {
        this.type = theType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        // "../audio/p1.mp3" is stored as "audio/p1.mp3" so it can be appended to the content base
        // URL. Only one leading "../" is stripped.
        if (path.startsWith("../")) {
            this.path = path.substring(3, path.length());
        } else {
            this.path = path;
        }
    }

    public boolean isToStopAudio() {
        return isToStopAudio;
    }

    public void setToStopAudio(boolean isToStopAudio) {
        this.isToStopAudio = isToStopAudio;
    }


}
