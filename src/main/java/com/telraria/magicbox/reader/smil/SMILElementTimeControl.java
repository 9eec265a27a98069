package com.telraria.magicbox.reader.smil;

/**
 * An entry of a SMIL body: 1 par, 2 seq, 3 text, 4 audio (the codes SMILXMLParser sets).
 * Begin and end are clip times given as seconds, with or without a trailing "s".
 */
public interface SMILElementTimeControl {

    void setBegin(String valueStr);

    void setEnd(String valueStr);

    byte getType();

    void setType(byte theType);
}
