/*
 * Keeps direct references to the widgets of one notification card, so the code that binds a
 * notification can fill them without searching the layout on every bind. The constructor looks up
 * each widget once in the inflated item view by resource id, casts it to its widget class and
 * stores it in a public field, which the binding code then writes to directly.
 */
package com.telraria.magicbox.notification.model;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    public TextView textViewNotificationDate;
    public ImageView imageviewContentTypeIcon;
    public TextView textViewNotificationContentType;
    public TextView textViewNotificationMessage;
    public LinearLayout ll_OtherContentType;
    public TextView textViewNotificationBookContentType;
    public ImageView imageViewBook;
    public TextView textViewNotificationContentTypedata;
    public TextView textViewNotificationTime;
    public CardView cardViewLayout;
    public TextView textviewNotificationRead;


    /**
     * findViewById returns null for an id that is not in this item layout, which leaves that field
     * null. A view with the right id but a different class makes the cast throw ClassCastException
     * when the holder is created.
     */
    public NotificationViewHolder(View itemView) {
        super(itemView);
        cardViewLayout = (CardView) itemView.findViewById(R.id.card_view);
        textViewNotificationDate = (TextView) itemView.findViewById(R.id.textviewNotificationDate);
        imageviewContentTypeIcon = (ImageView) itemView.findViewById(R.id.imageViewContentTypeIcon);
        textViewNotificationContentType = (TextView) itemView.findViewById(R.id.textviewNotificationContentType);
        textViewNotificationMessage = (TextView) itemView.findViewById(R.id.textviewNotificationMessage);
        ll_OtherContentType = (LinearLayout) itemView.findViewById(R.id.ll_OtherContentType);
        textViewNotificationBookContentType = (TextView) itemView.findViewById(R.id.textviewNotificationBookContentType);
        imageViewBook = (ImageView) itemView.findViewById(R.id.imageViewBook);
        textViewNotificationContentTypedata = (TextView) itemView.findViewById(R.id.textviewNotificationContentTypedata);
        textViewNotificationTime = (TextView) itemView.findViewById(R.id.textviewNotificationTime);
        textviewNotificationRead = (TextView) itemView.findViewById(R.id.textviewNotificationRead);
    }
}
