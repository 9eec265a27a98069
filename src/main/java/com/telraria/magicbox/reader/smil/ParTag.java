package com.telraria.magicbox.reader.smil;

import java.util.ArrayList;
import java.util.List;

/**
 * A SMIL &lt;par&gt;: its children play together (one text and one audio in a book's overlay).
 * Type 1, also for the nested ones SMILXMLParser makes without setting a type.
 */
public class ParTag implements SMILElementTimeControl {

    private byte type = 1;
    private final List<SMILElementTimeControl> eventList = new ArrayList<SMILElementTimeControl>();

    public void addEvent(SMILElementTimeControl event) {
        eventList.add(event);
    }

    public List<SMILElementTimeControl> getEventList() {
        return eventList;
    }

    @Override
    public void setBegin(String valueStr) {
        // a par takes its timing from its audio child
    }

    @Override
    public void setEnd(String valueStr) {
        // a par takes its timing from its audio child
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
