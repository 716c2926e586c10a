/* Stand-in for com.facebook.widget.LikeView of the Facebook SDK 3.x (not in the repo): a plain frame holding a "Like" button,
 * taking the foreground colour; Facebook's like service is not rebuilt, so the other settings have nothing to act on. */
package com.facebook.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;

public class LikeView extends FrameLayout {
	public enum Style {
		STANDARD, BUTTON, BOX_COUNT
	}

	public enum HorizontalAlignment {
		LEFT, CENTER, RIGHT
	}

	public enum AuxiliaryViewPosition {
		INLINE, TOP, BOTTOM
	}

	private final Button likeButton;

	public LikeView(Context context) {
		super(context);
		likeButton = new Button(context);
		likeButton.setText("Like");
		addView(likeButton);
	}

	public void setLikeViewStyle(Style style) {
	}

	public void setObjectId(String objectId) {
	}

	public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition) {
	}

	public void setForegroundColor(int foregroundColor) {
		likeButton.setTextColor(foregroundColor);
	}
}
