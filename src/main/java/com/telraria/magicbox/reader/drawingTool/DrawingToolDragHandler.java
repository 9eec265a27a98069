/*
 * Starts a drag of the touched view on touch-down, with an empty plain-text clip and "drawingtool"
 * as local state; every touch event is consumed.
 */
package com.telraria.magicbox.reader.drawingTool;

import android.content.ClipData;
import android.view.MotionEvent;
import android.view.View;

import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

public class DrawingToolDragHandler implements View.OnTouchListener {

	private ReaderLaunchActivity activity;

	public DrawingToolDragHandler(ReaderLaunchActivity act) {
		this.activity = act;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		AppLogs.e("@@Drawing : X: " + event.getX());
		AppLogs.e("@@Drawing : Y: " + event.getY());
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			ClipData data = ClipData.newPlainText("", "");
			View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
			// startDrag returns false when no drag begins, so the view is hidden only when its
			// drag shadow is actually shown.
			if (v.startDrag(data, shadowBuilder, "drawingtool", 0))
				v.setVisibility(View.INVISIBLE);
		}
    	
		
		return true;
	}
}
