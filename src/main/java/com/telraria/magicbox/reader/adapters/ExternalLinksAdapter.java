/*
 * Builds one list row per external link entry, showing each entry's menu name with the reader
 * theme's drawer styling. The constructor stores the caller's list in a static field shared by
 * every instance, then reads theme items from the activity's theme parser. getView builds a fresh
 * row for each position and applies the icon, background and text colours from whichever theme
 * items were found. The row count comes straight from that static list, so it must be set through
 * the constructor before the list view asks for rows.
 */
package com.telraria.magicbox.reader.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.model.ExternalLinksResponse;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.List;

public class ExternalLinksAdapter extends BaseAdapter
{

    private ReaderLaunchActivity readerAct;
    /**
     * Because this field is static, constructing another adapter replaces the list that every
     * existing instance reads in getCount and getView.
     */
    public static List<ExternalLinksResponse.MenuNameAndUrl> list;

    public ExternalLinksAdapter(
            ReaderLaunchActivity readerAct, List<ExternalLinksResponse.MenuNameAndUrl> objects )
    {
        super();
        this.readerAct = readerAct;
        list = objects;
        // The lookups run in sequence inside one try block, so if any step throws, the remaining
        // theme fields stay null and getView skips the styling they would have supplied.
        try
        {
            groupItem = this.readerAct.readerThemeParser.themeDict
                    .get( "Drawer_Parent_Node_Cell" );
            childItem = this.readerAct.readerThemeParser.themeDict
                    .get( "Drawer_Leaf_Node_Cell" );
            dateItem = this.readerAct.readerThemeParser.themeDict
                    .get( "Drawer_Basic_Node_Cell_SubDetails" );
            bgItem = this.readerAct.readerThemeParser.themeDict
                    .get( "Drawer_Basic_Node_Cell" );
            textItem = this.readerAct.readerThemeParser.themeDict
                    .get( "Drawer_Basic_Node_Cell" );
            bookmarksItem = this.readerAct.readerThemeParser.themeDict
                    .get( "Drawer_Bookmarks_Cell_Image" );
            notesItem = this.readerAct.readerThemeParser.themeDict
                    .get( "Drawer_Notes_Cell_Image" );
            highlightsItem = this.readerAct.readerThemeParser.themeDict
                    .get( "Drawer_Highlights_Cell_Image" );
            item = this.readerAct.readerThemeParser.themeDict
                    .get( "Drawer_Resources_Leaf_Node_Cell_Link" );

            searchBgItem = this.readerAct.readerThemeParser.themeDict
                    .get( "SearchBar_tint_color_Tablet" );
            searchMoreItem = this.readerAct.readerThemeParser.themeDict
                    .get( "Search_Results_Cell_SubDetails" );
            searchTextItem = this.readerAct.readerThemeParser.themeDict
                    .get( "Search_Results_Cell" );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem( int position )
    {
        // Returns the boxed position, not the link entry at that position.
        return position;
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    /**
     * Theme entries are resolved once in the constructor, and each may be null when its key is
     * absent, so getView checks each one before use. Of these, getView reads only item, bgItem,
     * textItem and dateItem.
     */
    ThemeItem bgItem, textItem, dateItem, bookmarksItem, highlightsItem,
            notesItem, item, searchBgItem, searchMoreItem, searchTextItem, groupItem, childItem;

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        // A new row is inflated on every call and convertView is not reused, so no state from
        // earlier rows needs clearing.
        View rowView = LayoutInflater.from( readerAct ).inflate(
                R.layout.assessment_list_row, null );

        String itemName = list.get( position ).menuName;

        LinearLayout linearLayout = (LinearLayout) rowView
                .findViewById( R.id.reader_assesment_child_bg );
        TextView title = (TextView) rowView
                .findViewById( R.id.titleListingItem );
        TextView pageNo = (TextView) rowView.findViewById( R.id.pageNumber );
        ImageView iconImageView = (ImageView) rowView
                .findViewById( R.id.iconImageView );

        // Link rows show only a title, so the page number view is hidden, although it still
        // receives the date colour below.
        pageNo.setVisibility( View.GONE );

        if ( item != null )
        {
            // The icon path is the theme's images directory followed by the item's normal-state
            // image name. The load is asynchronous, so the row is returned before the bitmap
            // arrives.
            AppUtil.loadBitmapAsynchronously(iconImageView, null,
				readerAct.readerThemeParser.imagesPath
						+ item.getElementImage().getNormalImage());
        }

        if ( bgItem != null )
        {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
            // that exception propagates out of getView.
            linearLayout.setBackgroundColor( Color.parseColor( bgItem
                    .getBackgroundColor().getNormalColor() ) );
        }

        if ( textItem != null )
        {

            title.setTextColor( Color.parseColor( textItem.getTextColor()
                    .getNormalColor() ) );
        }
        if ( dateItem != null )
        {
            pageNo.setTextColor( Color.parseColor( dateItem.getTextColor()
                    .getNormalColor() ) );
        }
        title.setText( itemName );

        return rowView;
    }

}
