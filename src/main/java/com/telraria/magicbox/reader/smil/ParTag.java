package com.telraria.magicbox.reader.smil;

/**
 * A SMIL &lt;par&gt;: its children play together (one text and one audio in a book's overlay).
 * Type 1, also for the nested ones SMILXMLParser makes without setting a type; it takes its
 * timing from its audio child.
 */
public class ParTag extends ContainerTag {

    public ParTag() {
        super((byte) 1);
    }
}
