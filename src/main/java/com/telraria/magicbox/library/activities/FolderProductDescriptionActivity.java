package com.telraria.magicbox.library.activities;

import com.telraria.magicbox.library.fragments.LibraryFolderFragment;

/**
 * The description screen of a product inside a folder (extras "position" = product id, "text" =
 * the tile's progress label). It is the product description screen itself; its static views and
 * progress methods are those of ProductDescriptionActivity. libraryFragment is the folder grid
 * that opened it.
 */
public class FolderProductDescriptionActivity extends ProductDescriptionActivity {

    public static LibraryFolderFragment libraryFragment;
}
