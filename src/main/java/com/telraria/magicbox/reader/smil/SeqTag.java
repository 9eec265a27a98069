package com.telraria.magicbox.reader.smil;

import java.util.ArrayList;
import java.util.List;

/**
 * A SMIL &lt;seq&gt;: its children play one after another. Type 2, also for the nested ones
 * SMILXMLParser makes without setting a type.
 */
public class SeqTag implements SMILElementTimeControl {

    private byte type = 2;
    private final List<SMILElementTimeControl> eventList = new ArrayList<SMILElementTimeControl>();

    public void addEvent(SMILElementTimeControl event) {
        eventList.add(event);
    }

    public List<SMILElementTimeControl> getEventList() {
        return eventList;
    }

    @Override
    public void setBegin(String valueStr) {
        // a seq takes its timing from its children
    }

    @Override
    public void setEnd(String valueStr) {
        // a seq takes its timing from its children
    }

    @Override
    public byte getType() {
        return type;
    }

    @Override
    public void setType(byte theType) {
        this.type = theType;
    }
}
