package com.telraria.magicbox.library.filters.utils;

/**
 * Holder of the item type FilterDetailFragment declares for its selected entry.
 */
public class DummyContent {

    /** One entry of the filter list. */
    public static class DummyItem {
    }
}
