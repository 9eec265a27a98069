/*
 * Holds the four views of one all-pages thumbnail cell, looked up once by id when the holder is
 * built so binding can reuse them: the page-number label, the two page images and the container
 * that carries the tag, click handler and highlight colour.
 */
package com.telraria.magicbox.reader.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;

public class AllPagesRecyclerViewHolders extends RecyclerView.ViewHolder{
    public ImageView page1Thumb, page2Thumb;
    public RelativeLayout twoPageThumbContainer;
    public TextView pageNumber;
    public AllPagesRecyclerViewHolders(View itemView) {
        super(itemView);
        pageNumber = (TextView) itemView.findViewById(R.id.pageNumber);
        page1Thumb = (ImageView) itemView.findViewById(R.id.page1Thumb);
        page2Thumb = (ImageView) itemView.findViewById(R.id.page2Thumb);
        twoPageThumbContainer = (RelativeLayout) itemView.findViewById(R.id.twoPageThumbContainer);
    }
}
