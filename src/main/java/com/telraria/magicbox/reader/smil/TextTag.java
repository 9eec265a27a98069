package com.telraria.magicbox.reader.smil;

/**
 * A SMIL &lt;text src="page.xhtml#spanId"&gt;: the span of the page to highlight while its audio plays.
 */
public class TextTag implements SMILElementTimeControl {

    private int beginTime;
    private int endTime;
    private byte type = 3;
    private String spanId;

    @Override
    public void setBegin(String valueStr) {
        beginTime = toMillis(valueStr, beginTime);
    }

    @Override
    public void setEnd(String valueStr) {
        endTime = toMillis(valueStr, endTime);
    }

    // Seconds, with or without a trailing "s", to milliseconds, as AudioTag reads clip times.
    private static int toMillis(String valueStr, int previous) {
        valueStr = valueStr.trim();
        if (valueStr.endsWith("s")) {
            valueStr = valueStr.substring(0, valueStr.length() - 1);
        }
        try {
            return (int) (Float.parseFloat(valueStr) * 1000);
        } catch (Exception e) {
            return previous;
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

    public String getSpanId() {
        return spanId;
    }

    public void setSpanId(String spanId) {
        this.spanId = spanId;
    }
}
