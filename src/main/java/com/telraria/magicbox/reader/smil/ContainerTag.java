package com.telraria.magicbox.reader.smil;

import java.util.ArrayList;
import java.util.List;

/**
 * What a SMIL &lt;par&gt; (ParTag) and &lt;seq&gt; (SeqTag) share: a list of child events and a type;
 * their own begin/end are ignored, as each takes its timing from its children.
 */
abstract class ContainerTag implements SMILElementTimeControl {

    private byte type;
    private final List<SMILElementTimeControl> eventList = new ArrayList<SMILElementTimeControl>();

    ContainerTag(byte type) {
        this.type = type;
    }

    public void addEvent(SMILElementTimeControl event) {
        eventList.add(event);
    }

    public List<SMILElementTimeControl> getEventList() {
        return eventList;
    }

    @Override
    public void setBegin(String valueStr) {
        // timing comes from the children
    }

    @Override
    public void setEnd(String valueStr) {
        // timing comes from the children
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
