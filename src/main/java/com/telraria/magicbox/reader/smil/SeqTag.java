package com.telraria.magicbox.reader.smil;

/**
 * A SMIL &lt;seq&gt;: its children play one after another. Type 2, also for the nested ones
 * SMILXMLParser makes without setting a type; it takes its timing from its children.
 */
public class SeqTag extends ContainerTag {

    public SeqTag() {
        super((byte) 2);
    }
}
