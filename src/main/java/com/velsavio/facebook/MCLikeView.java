/*
 * Places a like button by coordinates given in a virtual screen whose height the caller supplies,
 * scaling the width by the display's aspect ratio. setPosition and setHeight turn those values
 * into pixel targets kept in fields, and reposition later applies them on the UI thread by scaling
 * the view and setting margins so that its centre lands on the target. A finger lifted on the view
 * is reported to MCFacebook on the GL thread.
 */
package com.velsavio.facebook;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.facebook.widget.LikeView;
import com.velsavio.platform.MCViewManager;

class MCLikeView extends LikeView
{
    private float targetX = 0.0f;
    private float targetY = 0.0f;
    private float targetHeight = 0.0f;

    public MCLikeView (Context context)
    {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The view handles the gesture itself through onTouchEvent, and that result decides
        // whether the touch is intercepted.
        boolean retVal = super.onTouchEvent(event);
        int action = event.getAction();
        // ACTION_MASK removes the pointer index so multi-touch ups match too.
        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_UP:
                // Queued through the GL view, which DiepioActivity sends to the GL thread.
                MCFacebook.mGLView.queueEvent(
                        new Runnable() {
                            public void run() {
                                MCFacebook.MfacebookLikeButtonPressed();
                            }
                        }
                );
                break;
        }
        return (retVal);
    }

    public void setPosition(float x, float y, float virtualScreenHeight)
    {
        // With virtual height 768 on a 1920x1080 display the virtual width is 1365.3, so x 682.7
        // gives targetX 960 and y 384 gives targetY 540.
        float virtualScreenWidth = virtualScreenHeight * ((float)MCViewManager.displayWidth / MCViewManager.displayHeight);
        targetX = (x * MCViewManager.displayWidth) / virtualScreenWidth;
        targetY = (y * MCViewManager.displayHeight) / virtualScreenHeight;
        reposition();
        requestLayout();
        postInvalidate();
    }

    public void setHeight(float height, float virtualScreenHeight)
    {
        // For example, height 96 on a 768 virtual screen gives 135 px on a 1080 px display.
        targetHeight = (height * MCViewManager.displayHeight) / virtualScreenHeight;
        reposition();
        requestLayout();
        postInvalidate();
    }

    /**
     * Reposition the view to match the last used position.
     */
    private void reposition()
    {
        // Posted so it runs once layout has set getWidth and getHeight; while they are still 0 the
        // scale stays 1.
        post( new Runnable() {
            @Override
            public void run() {
                int viewWidth = getWidth();
                int viewHeight = getHeight();

                if (Build.VERSION.SDK_INT >= 11) {
                    // We set the scaling only if we have at least Android 3.0 (API 11)

                    float realScaling = 1.0f;
                    if (targetHeight != 0.0f && viewHeight != 0) {
                        // For example, a 135 px target over a 90 px view gives 1.5.
                        realScaling = targetHeight / (float)viewHeight;
                    }

                    // Clears any earlier scale so that a 1.0 result really shows at natural size.
                    setScaleX(1.0f); // reset the scaling
                    setScaleY(1.0f);
                    if (realScaling != 1.0f) {
                        // A centre pivot keeps the view's centre fixed, which matches the
                        // centre-based margins below.
                        setPivotX(viewWidth * 0.5f);
                        setPivotY(viewHeight * 0.5f);
                        setScaleX(realScaling);
                        setScaleY(realScaling);
                    }
                }


                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(getLayoutParams());
                // always adjust the margins, even if we don't resize the like view
                // since it will allow us to guarantee that the target position always appears the same
                layoutParams.leftMargin = Math.round(targetX - ((float)viewWidth * 0.5f));
                // The margins centre the unscaled box on the target: targetX 960 with width 100
                // gives leftMargin 910.
                layoutParams.topMargin = Math.round(targetY - ((float)viewHeight * 0.5f));
                layoutParams.rightMargin = 0;
                layoutParams.bottomMargin = 0;
                setLayoutParams(layoutParams);

                postInvalidate();
            }
        });
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // The target is reapplied whenever the view's bounds change.
        if (changed)
        {
            reposition();
        }
    }
}
