/* Stand-in for com.facebook.widget.LikeView of the Facebook SDK 3.x (not in the repo): a plain frame holding a "Like" button,
 * keeping what its setters are given; Facebook's like service is not rebuilt. */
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
	private Style style = Style.STANDARD;
	private String objectId;
	private HorizontalAlignment horizontalAlignment = HorizontalAlignment.LEFT;
	private AuxiliaryViewPosition auxiliaryViewPosition = AuxiliaryViewPosition.INLINE;

	public LikeView(Context context) {
		super(context);
		likeButton = new Button(context);
		likeButton.setText("Like");
		addView(likeButton);
	}

	public void setLikeViewStyle(Style style) {
		this.style = style;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition) {
		this.auxiliaryViewPosition = auxiliaryViewPosition;
	}

	public void setForegroundColor(int foregroundColor) {
		likeButton.setTextColor(foregroundColor);
	}
}
