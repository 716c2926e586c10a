/*
 * Keeps decoded message images keyed by message ID and shows them as a board made of two popup
 * windows over the current activity: a full-screen blocker that takes touches and a content window
 * sized to the first usable image. Static helpers reach the gui instance held by the Newsfeed
 * singleton, and showBoard posts showBoardInternal to the main looper. showBoardInternal keeps the
 * requested IDs that have an image for the current orientation in sortedMessages, builds or reuses
 * the layout and windows, and then displays the entry at messageIndex. Previous and next wrap
 * messageIndex around sortedMessages, and dismissBoard queues both windows' dismissal on the
 * Android UI context. Board events go back to Newsfeed as will/did appear, message displayed,
 * get-it pressed and will/did disappear.
 */
package com.velsavio.newsfeed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.mcservices.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsfeedGUI extends AbstractActivityListener {

	/**
	 * Tints applied as a color filter while a button is held down: alpha 220 for the close button
	 * and 190 for the three bottom buttons.
	 */
	private static int closeButtonHighlightColor = Color.argb(220, 230, 200, 160);
	private static int bottomButtonHighlightColor = Color.argb(190, 215, 190, 100);

	
	protected Activity activity;
	/**
	 * Every message passed to addMessage is stored here by ID, and one entry can hold both a
	 * portrait and a landscape bitmap.
	 */
	protected HashMap<Integer, NewsfeedMessageView> loadedMessages = new HashMap<Integer, NewsfeedMessageView>();
	/**
	 * The IDs that the last showBoardInternal call accepted, in request order; messageIndex
	 * indexes into this list.
	 */
	protected List<Integer> sortedMessages = new ArrayList<Integer>();
	private int messageIndex 		= 0;
	/**
	 * Set to true only after both windows are on screen. It is cleared by dismissBoard, by the
	 * content window's dismiss listener, or when showing fails.
	 */
	private boolean showingNews 	= false;
	/**
	 * Pixel sizes of the default display, read again on each show. The value 1 is only a starting
	 * value.
	 */
	private int displayWidth 		= 1;
	private int displayHeight 		= 1;
	/**
	 * Size the current content window was built with; when a newly computed size differs, the
	 * window is rebuilt.
	 */
	private Point popupDimensions;
	/**
	 * Inflated only when popup is null, so after a dismissal the next show inflates it again and
	 * wires its buttons again.
	 */
	private View popupLayout;
	private float displayDensity;
	
	/**
	 * Content window. Its dismiss listener sets it back to null, so a non-null value means a
	 * window built for an earlier or current show.
	 */
	PopupWindow popup;
	/**
	 * Touch-blocking window shown behind the content. Its own dismiss listener sets it to null.
	 */
	PopupWindow newsFeedBackgroundPopup;
	
	
	public enum NesfeedImageOrientation
	{ 
		PORTRAIT,
		LANDSCAPE
	};
	
	/**
	 * Returns false and shows nothing when the list is empty, when no activity is available, when
	 * no requested ID has an image for the current orientation, when inflation fails, or when
	 * showing throws. It creates and touches views, which is why showBoard posts it to the main
	 * looper.
	 */
	boolean showBoardInternal(final int[] requestedMessages)
	{
		if(requestedMessages.length < 1)
		{
			Log.w("NewsfeedGUI", "Show Board called for empty list of messages.");
			return false;
		}
			
		this.activity = Velsavio.getActivity();
		if (activity == null)
		{
			Log.e("NewsfeedGUI", "Cannot show board: Newsfeed could not find the Velsavio Activity.");
			return false;
		}
		
		// Reset so the board always opens at the first accepted message.
		messageIndex = 0;
		sortedMessages.clear();
		// Example: in portrait, a request for [5, 7, 9] where 7 was never added and 9 has only a
		// landscape image leaves sortedMessages as [5].
		for (int i=0; i<requestedMessages.length; i++)
		{
			int messageID = requestedMessages[i];
			if (!loadedMessages.containsKey(messageID))
			{
				Log.e("NewsfeedGUI", "Message "+messageID+" requested for show board was not found!!!");
				continue; // It is a matter of thought if we should return false or not.
			}
			
			// only keep messages that have an image for the current orientation
			if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
				 ? loadedMessages.get(messageID).messageBitmapPortrait != null
			     : loadedMessages.get(messageID).messageBitmapLandscape != null)
			{				
				sortedMessages.add(messageID);
			}
		}
		
		if (sortedMessages.isEmpty())
		{
			Log.e("NewsfeedGUI", "Messages requested for show board not found!!!");
			return false;
		}
		
		if  (loadedMessages.get(sortedMessages.get(0)).messageBitmapLandscape == null &&
			 loadedMessages.get(sortedMessages.get(0)).messageBitmapPortrait == null)
		{
			Log.e("NewsfeedGUI", "Cannot show board: Images not loaded yet!");
			return false;
		}
		
		//setup display data
		final Display display = this.activity.getWindowManager().getDefaultDisplay(); 
		// Read on every show, so a rotation between shows reaches calculatePopupDimensions.
		this.displayWidth = display.getWidth();  
		this.displayHeight = display.getHeight();  

		// Used later to turn pixel dimensions back into text-size units and to convert the 45 dp
		// allowance into pixels.
		this.displayDensity = this.activity.getResources().getDisplayMetrics().density;
		
		final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		//-----------------SETUP TOUCHES -----------------//
		if (this.newsFeedBackgroundPopup == null)
		{
			// prevent engagement while showing the ui
			View newsFeedBackgroundLayout = layoutInflater.inflate(R.layout.nf_back, null);
			// The blocker window is created once and reused until it is dismissed. Its listener
			// below clears the field so the next show builds a new one.
			newsFeedBackgroundPopup = new PopupWindow(this.activity);
			newsFeedBackgroundPopup.setContentView(newsFeedBackgroundLayout);
			// Twice the display in each direction, so the window still exceeds the screen if width
			// and height swap on rotation.
			newsFeedBackgroundPopup.setWidth(displayWidth*2);
			newsFeedBackgroundPopup.setHeight(displayHeight*2);
			newsFeedBackgroundPopup.setFocusable(false);
			newsFeedBackgroundPopup.setBackgroundDrawable(new ColorDrawable());
			newsFeedBackgroundPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
        	  		  
        	  @Override
        	  public void onDismiss() 
        	  {
        		  newsFeedBackgroundPopup = null;
        	  }
        	});
		}
		
		// Computed before the null check because the result also decides whether an existing
		// content window has to be rebuilt.
		Point newPopupDimensions = this.calculatePopupDimensions();
		if (this.popup == null )
		{
			//--------- SETUP CONTENT ---------//
			this.popupLayout = layoutInflater.inflate(R.layout.newsfeed0, null);
					
			if(this.popupLayout == null)
			{
				Log.e("NewsfeedGUI", "Failed to inflate layout!");
				return false;
			}
			
			// Setup All Buttons
			this.setupCloseButton(this.popupLayout);
			// Buttons are wired only on a fresh inflate. Previous/next visibility therefore
			// reflects the sortedMessages size at that time, and a reused layout keeps the
			// visibility from the earlier show.
			this.setupPreviousButton(this.popupLayout);
			this.setupGetItNowButton(this.popupLayout);
			this.setupNextButton(this.popupLayout);
			this.setupImageButton(this.popupLayout);
		}
		
		// Rebuilds the window when none exists or when the computed size changed, for example
		// after rotation. The same layout object becomes the content of the new PopupWindow.
		if (this.popup == null || !newPopupDimensions.equals(popupDimensions))
		{
			this.popupDimensions = newPopupDimensions;
			final int popupWidth = this.popupDimensions.x;
			final int popupHeight = this.popupDimensions.y;

			//Add popups (if necessary)	
			this.setupPopupWindow(this.activity, this.popupLayout, popupWidth, popupHeight);
		}
		
		try
		{
			// The blocker is shown first, so the content window, which is added after it, lies on
			// top of it.
			this.newsFeedBackgroundPopup.showAtLocation(this.popupLayout, Gravity.CENTER, 0, 0);
			popup.showAtLocation(this.popupLayout, Gravity.CENTER, 0, 0);
		}
		catch (Exception e)
		{
			//fail safe in case the popup hasn't been set up properly
			e.printStackTrace();
			// Dismissing the blocker triggers its listener, which clears the field. Clearing popup
			// forces the next show to inflate and build from scratch.
			this.newsFeedBackgroundPopup.dismiss();
			this.popup = null;
			showingNews = false;
			return false;
		}
		
		// Both appear callbacks fire back to back once the windows are showing, before the first
		// message is drawn.
		Newsfeed.instance().newsfeedBoardWillAppear();
		Newsfeed.instance().newsfeedBoardDidAppear();
		
		// Sizes the action button once per show from the longest label among all requested IDs,
		// including IDs dropped for orientation. displayMessage changes only the text and its
		// size, not the width, so the button keeps its width while paging. This call needs popup
		// to be built already, because it reads popup.getWidth().
		this.adjustActionButtonToText(this.popupLayout, this.longestActionButtonTextString(requestedMessages));
		this.displayMessage(this.popupLayout);
		
		this.showingNews = true;

		return true;
	}

	/**
	 * Scales the first accepted image so it fills the display along its longer side, adds the
	 * frame margins, and then shrinks the whole result to fit within 94% of the display while
	 * keeping its aspect ratio.
	 */
	private Point calculatePopupDimensions()
	{
		//take the size of the first loaded image for the current orientation
		int imagesWidth = 1;
		int imagesHeigth = 1;
		
		// Horizontal frame in pixels (getDimension returns pixels): two components, two borders,
		// and the left and right margins.
		final float marginsW =   this.activity.getResources().getDimension(R.dimen.nf_bg_component_size)*2
								+this.activity.getResources().getDimension(R.dimen.nf_bg_border_component_size)*2
								+this.activity.getResources().getDimension(R.dimen.nf_bg_margin_left)
								+this.activity.getResources().getDimension(R.dimen.nf_bg_margin_right);
		// Vertical frame in pixels: top margin, two borders, one component, the bottom border and
		// a height adjustment, minus the bottom-button margin, plus the bottom margin.
		final float marginsH =   this.activity.getResources().getDimension(R.dimen.nf_bg_margin_top)
								+this.activity.getResources().getDimension(R.dimen.nf_bg_border_component_size)*2
								+this.activity.getResources().getDimension(R.dimen.nf_bg_component_size)
								+this.activity.getResources().getDimension(R.dimen.nf_bg_border_bottom_component_height)
								+this.activity.getResources().getDimension(R.dimen.nf_height_adjustment)
								-this.activity.getResources().getDimension(R.dimen.nf_bottom_buttons_margin_bottom)
								+this.activity.getResources().getDimension(R.dimen.nf_bg_margin_bottom);

		if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
		{
			// sortedMessages was filtered for this same orientation earlier in showBoardInternal,
			// so the first entry normally supplies the size.
			int i=0;
			while(imagesWidth == 1)
			{
				final NewsfeedMessageView nfmv = this.loadedMessages.get(this.sortedMessages.get(i));
				if (nfmv.messageBitmapPortrait == null)
				{
					i++;
					continue;
				}
				imagesWidth = nfmv.messageBitmapPortrait.getWidth();
				imagesHeigth = nfmv.messageBitmapPortrait.getHeight();
			}
		}
		else
		{
			int i=0;
			while(imagesWidth == 1)
			{
				final NewsfeedMessageView nfmv = this.loadedMessages.get(this.sortedMessages.get(i));
				if (nfmv.messageBitmapLandscape == null)
				{
					i++;
					continue;
				}
				imagesWidth = nfmv.messageBitmapLandscape.getWidth();
				imagesHeigth = nfmv.messageBitmapLandscape.getHeight();
			}
		}

		final float scaling;
		{
			// Example: a 1024x768 image on a 1280x800 display has a ratio of 1.33, so scaling =
			// 1280/1024 = 1.25 and the image becomes 1280x960.
			final float imageAspectRatio = (float) imagesWidth/imagesHeigth;

			if ( imageAspectRatio > 1f) //landscape image, fit width
				scaling = (float) displayWidth /imagesWidth;
			else // portrait image, fit height
				scaling = (float) displayHeight/imagesHeigth;
		}
		 
		// For 1280x800 this gives round(1203.2) = 1203 and round(752.0) = 752.
		final int maxWidth = Math.round(displayWidth *0.94f);
		final int maxHeigth = Math.round(displayHeight *0.94f);
		
		// Continuing the example with margins of 40 wide and 60 high gives 1320x1020.
		final float width = imagesWidth*scaling + marginsW;
		final float height = imagesHeigth*scaling + marginsH;
		
		float adjustedWidth = width;
		float adjustedHeight = height;
		final float overallAspectRatio = width/height;
		// Wide results clamp width first and tall results clamp height first. Each multiplier is
		// taken from the unclamped size, so the second clamp keeps the original aspect ratio and
		// leaves both sides within their limits. Example: 1320x1020 first becomes 1203x929.6, then
		// 752/1020 = 0.737 gives about 973x752.
		if ( overallAspectRatio > 1f)
		{
			if (adjustedWidth > maxWidth)
			{
				adjustedWidth = maxWidth;
				final float multiplier = adjustedWidth/width;
				adjustedHeight = height*multiplier;
			}
			
			if (adjustedHeight > maxHeigth)
			{
				adjustedHeight = maxHeigth;
				final float multiplier = adjustedHeight/height;
				adjustedWidth = width*multiplier;
			}	
		}
		else
		{
			if (adjustedHeight > maxHeigth)
			{
				adjustedHeight = maxHeigth;
				final float multiplier = adjustedHeight/height;
				adjustedWidth = width*multiplier;
			}
				
			if (adjustedWidth > maxWidth)
			{
				adjustedWidth = maxWidth;
				final float multiplier = adjustedWidth/width;
				adjustedHeight = height*multiplier;
			}
		}
		
		
		// The cast truncates toward zero, so 973.2 becomes 973.
		return new Point((int)adjustedWidth, (int)adjustedHeight);
	}
	
	/**
	 * Each call builds a new content window around the given layout. Its dismiss listener fires on
	 * any dismissal of this window: it clears showingNews, reports did-disappear and sets popup to
	 * null.
	 */
	void setupPopupWindow(final Context context, final View theLayout, final int width, final int height)
	{
		this.popup = new PopupWindow(context);
		this.popup.setContentView(theLayout);
	    this.popup.setWidth(width);
	    this.popup.setHeight(height);
	    this.popup.setFocusable(false);
	    this.popup.setBackgroundDrawable(new ColorDrawable());
	    this.popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
	  		  
	  		  @Override
	  		  public void onDismiss() 
	  		  {
	  			  showingNews = false;
	  			  Newsfeed.instance().newsfeedBoardDidDisappear();
	  			  popup = null;
	  		  }
	  		});

	}
	
	/**
	 * The touch listener only tints on down and clears on up. Returning false lets the click
	 * listener still receive the tap, which dismisses the board.
	 */
	void setupCloseButton(final View layout)
	{
		final ImageButton close = (ImageButton) layout.findViewById(R.id.newsfeed_button_close);
	    // if button is clicked, close the custom dialog
	    close.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) 
	      {
	    	  dismissBoard();
	      }
	    });
	    
	    close.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch (event.getAction()) {
		         case MotionEvent.ACTION_DOWN:
		        	 	close.setColorFilter(closeButtonHighlightColor);
		                break;
		         case MotionEvent.ACTION_UP:
		           		close.clearColorFilter();
		                break;
				}

				return false;
			}
		}); 
	}

	void setupPreviousButton(final View layout)
	{
	    final ImageButton button = (ImageButton) layout.findViewById(R.id.newsfeed_button_prev);
	    
	    // INVISIBLE keeps the button's space in the layout, so the bottom row does not shift when
	    // there is only one message.
	    if (this.sortedMessages.size() < 2)
	    {
	    	button.setVisibility(View.INVISIBLE);
	    }
	    else
	    {
	    	button.setVisibility(View.VISIBLE);
	    	button.setOnClickListener(new View.OnClickListener() {
			      @Override
			      public void onClick(View v) 
			      {
			    	  onClickedPreviousButton();
			      }
		    });
	    	button.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					switch (event.getAction()) {
			         case MotionEvent.ACTION_DOWN:
			        	 	button.setColorFilter(bottomButtonHighlightColor);
			                break;
			         case MotionEvent.ACTION_UP:
			           		button.clearColorFilter();
			                break;
					}

					return false;
				}
			}); 
	    }
	    
	}
	
	/**
	 * Wraps to the last entry: with 3 messages, index 0 goes to -1 and then to 2.
	 */
	void onClickedPreviousButton()
	{
		this.messageIndex--;
		if (this.messageIndex < 0)
			this.messageIndex = this.sortedMessages.size()-1;
		
		this.displayMessage(this.popupLayout);
	}
	
	void setupNextButton(final View layout)
	{
	    final ImageButton button = (ImageButton) layout.findViewById(R.id.newsfeed_button_next);
	    
	    if (this.sortedMessages.size() < 2)
	    {
	    	button.setVisibility(View.INVISIBLE);
	    }
	    else
	    {
	    	button.setVisibility(View.VISIBLE);
	    	button.setOnClickListener(new View.OnClickListener() {
			      @Override
			      public void onClick(View v) 
			      {
			    	  onClickedNextButton();
			      }
		    });
	    	button.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					switch (event.getAction()) {
			         case MotionEvent.ACTION_DOWN:
			        	 	button.setColorFilter(bottomButtonHighlightColor);
			                break;
			         case MotionEvent.ACTION_UP:
			           		button.clearColorFilter();
			                break;
					}

					return false;
				}
			}); 
	    }
	}
	
	/**
	 * Wraps to the first entry: with 3 messages, index 2 goes to 3 and then to 0.
	 */
	void onClickedNextButton()
	{
		this.messageIndex++;
		if (this.messageIndex >= this.sortedMessages.size())
			this.messageIndex = 0;
		
		this.displayMessage(this.popupLayout);
	}
	
	/**
	 * Picks the longest label by character count, not by measured width. On a tie the earlier ID
	 * wins, IDs that were never added are skipped, and the result is "" when none match.
	 */
	String longestActionButtonTextString(final int [] messages)
	{
		int maxLength = 0; 
		String text = "";
		
		if ( messages.length <= 0 )
		{
			Log.e("NewsfeedGUI", "List of sorted messages is empty");
			return text;
		}
			
		for (int i=0; i < messages.length; i++)
		{
			final int messageID = messages[i];
			
			if (!this.loadedMessages.containsKey(messageID))
			{
				Log.e("NewsfeedGUI", "Message '"+messageID+"' not found!");
				continue; // It is a matter of thought if we should return false or not.
			}
			
			NewsfeedMessageView message = this.loadedMessages.get(messageID);
			
			int stringLength = message.actionButtonText.length();
			if (stringLength > maxLength)
			{
				maxLength = stringLength;
				text = message.actionButtonText;
			}
		}
		
		return text;
	}
	
	void adjustActionButtonTextSizeToFit(final View layout, final int maxWidth)
	{
		// The pixel dimension divided by density gives back roughly the resource value in the
		// scaled units that setTextSize(float) takes.
		float textSize = layout.getResources().getDimension(R.dimen.nf_action_button_text_size)/this.displayDensity;
		final TextView	textViewDark = (TextView) layout.findViewById(R.id.newsfeed_action_button_text_shadow);
		textViewDark.setTextSize(textSize);
		
		final TextView	textView = (TextView) layout.findViewById(R.id.newsfeed_action_button_text);
		textView.setTextSize(textSize);
		
		// This is the view's own paint, so each setTextSize below changes what measureText
		// reports.
		final Paint textPaint = textView.getPaint();

		
		final String text = textView.getText().toString();
		final float spaceOccupied = textPaint.measureText(text, 0, text.length());

		if ( spaceOccupied > maxWidth )
		{
			// Shrinking starts only when the text is wider than maxWidth, but it continues until
			// the text is below maxWidth plus one side section.
			final float maxTextWidth = maxWidth + layout.getResources().getDimension(R.dimen.nf_action_button_side_section_width);

			boolean textFits = false;
			while (textFits == false)
			{
				// Steps down by 0.5 each time. Example: from size 20 the loop tries 19.5, 19 and
				// so on until the measured width drops under the target. The shadow copy gets only
				// the final size.
				textSize -= 0.5f;
				textView.setTextSize(textSize);
				
				if ( textPaint.measureText(text) < maxTextWidth )
					textFits = true;						
			}
			
			textViewDark.setTextSize(textSize);
		}
	}
	
	/**
	 * Sets the label and its shadow copy, then fits the text size to the middle image's current
	 * width, which adjustActionButtonToText set for this show.
	 */
	void setActionButtonText(final View layout, final String text)
	{
		final TextView	textViewDark = (TextView) layout.findViewById(R.id.newsfeed_action_button_text_shadow);
		textViewDark.setText(text);
		
		final TextView	textView = (TextView) layout.findViewById(R.id.newsfeed_action_button_text);
		textView.setText(text);

		final ImageView buttonImageMiddle = (ImageView) layout.findViewById(R.id.newsfeed_button_get_it_now_img_m);
		
		this.adjustActionButtonTextSizeToFit(layout, buttonImageMiddle.getLayoutParams().width);
	}
	
	/**
	 * Chooses the middle section's width: the measured text width, raised to the resource minimum
	 * and capped at the space the popup leaves. Example: with min 200 and max 500, text measuring
	 * 150 gives 200, text measuring 320 gives 320, and text measuring 600 gives 500 and also
	 * shrinks the text.
	 */
	void adjustActionButtonToText(final View layout, final String text)
	{
		final TextView	textViewDark = (TextView) layout.findViewById(R.id.newsfeed_action_button_text_shadow);
		textViewDark.setText(text);
		
		final TextView textView = (TextView) layout.findViewById(R.id.newsfeed_action_button_text);
		textView.setText(text);
		
		final Boolean portraitMode = this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		
		int minMiddleSectionSize = (int)layout.getResources().getDimension(R.dimen.nf_action_button_middle_section_width);
		
		float sideButtonsWidth = 2*layout.getResources().getDimension(R.dimen.nf_bottom_side_buttons_width);
		float bordersAndSideButtons = 2*layout.getResources().getDimension(R.dimen.nf_bg_border_component_size) + sideButtonsWidth;
		// Two side margins (portrait or landscape dimension), two borders, two side buttons, and
		// 45 dp converted to pixels.
		float sideButtonsMargin = 2*(portraitMode ? layout.getResources().getDimension(R.dimen.nf_action_button_margin_sides_portrait): layout.getResources().getDimension(R.dimen.nf_action_button_margin_sides)) + bordersAndSideButtons + 45*this.displayDensity;

		// Reads popup, so this method must run after showBoardInternal has built the window.
		int maxMiddleSectionSize = popup.getWidth() - (int)sideButtonsMargin;
		
		// On a narrow popup the minimum is lowered to the maximum, so the cap always wins.
		if ( minMiddleSectionSize > maxMiddleSectionSize)
		{
			minMiddleSectionSize = maxMiddleSectionSize;
		}
		
		final Paint textPaint = textView.getPaint();
		final float spaceOccupied = textPaint.measureText(text, 0, text.length());
	
		int middleSectionWidth;
		
		if ( spaceOccupied < minMiddleSectionSize )
		{
			middleSectionWidth = minMiddleSectionSize;
		}
		else
		{
			middleSectionWidth = (int)spaceOccupied;
		}
		
		if ( spaceOccupied > maxMiddleSectionSize )
		{
			middleSectionWidth = maxMiddleSectionSize;
			float maxTextWidth = maxMiddleSectionSize + layout.getResources().getDimension(R.dimen.nf_action_button_side_section_width);
			// Passes the middle width plus one side section. adjustActionButtonTextSizeToFit then
			// adds one more side section to its target.
			this.adjustActionButtonTextSizeToFit(layout, (int)maxTextWidth);
							
		}
		
		final ImageView buttonImageMiddle = (ImageView) layout.findViewById(R.id.newsfeed_button_get_it_now_img_m);
		// The layout params are edited in place. The full button width is the middle width plus a
		// left and a right side section.
		buttonImageMiddle.getLayoutParams().width = middleSectionWidth;
		
		final RelativeLayout button = (RelativeLayout) layout.findViewById(R.id.newsfeed_button_get_it_now);
		button.getLayoutParams().width = buttonImageMiddle.getLayoutParams().width + (int)layout.getResources().getDimension(R.dimen.nf_action_button_side_section_width)*2;
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)button.getLayoutParams();
		float sideMargin = portraitMode ? layout.getResources().getDimension(R.dimen.nf_action_button_margin_sides_portrait): layout.getResources().getDimension(R.dimen.nf_action_button_margin_sides);
		params.setMargins((int)sideMargin, 0, (int)sideMargin, 0);
	}
	
	/**
	 * A press tints the left, middle and right images together, because the RelativeLayout
	 * receives the touch rather than the images.
	 */
	void setupGetItNowButton(final View layout)
	{
		final RelativeLayout button = (RelativeLayout) layout.findViewById(R.id.newsfeed_button_get_it_now);
		final ImageView buttonImageLeft = (ImageView) layout.findViewById(R.id.newsfeed_button_get_it_now_img_l);
		final ImageView buttonImageMiddle = (ImageView) layout.findViewById(R.id.newsfeed_button_get_it_now_img_m);
		final ImageView buttonImageRight = (ImageView) layout.findViewById(R.id.newsfeed_button_get_it_now_img_r);
	    button.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) 
	      {
	    	  onClickedGetItNowButton();	          
	      }
	    });
	    
	    button.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch (event.getAction()) {
		         case MotionEvent.ACTION_DOWN:
		        	 	buttonImageLeft.setColorFilter(bottomButtonHighlightColor);
		        	 	buttonImageMiddle.setColorFilter(bottomButtonHighlightColor);
		        	 	buttonImageRight.setColorFilter(bottomButtonHighlightColor);
		                break;
		         case MotionEvent.ACTION_UP:
		           		buttonImageLeft.clearColorFilter();
		           		buttonImageMiddle.clearColorFilter();
		           		buttonImageRight.clearColorFilter();
		                break;
				}

				return false;
			}
		}); 
	}
	
	/**
	 * Reports the ID of the message currently shown. The board stays open.
	 */
	void onClickedGetItNowButton()
	{
		final Integer messageID = this.sortedMessages.get(this.messageIndex);
		Newsfeed.instance().newsfeedMessageGetItPressed(messageID);
	}
	
	/**
	 * A tap on the image does the same as the action button. It still reports get-it when
	 * displayMessage has hidden the action button.
	 */
	void setupImageButton(final View layout)
	{
		final ImageButton button = (ImageButton) layout.findViewById(R.id.newsfeed_imageview_content);
	    button.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) 
	      {
	    	  onClickedGetItNowButton();
	      }
	    });
	    
	    button.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch (event.getAction()) {
		         case MotionEvent.ACTION_DOWN: 	        	 	
		        	 	button.setColorFilter(Color.argb(100, 0, 0, 0));
		                break;
		         case MotionEvent.ACTION_UP:
		           		button.clearColorFilter();
		                break;
				}
				
				return false;
			}
		}); 
	}
	
	/**
	 * Each guard that fails dismisses the board instead of showing a partial message. An index
	 * past the end falls back to 0.
	 */
	void displayMessage(final View layout)
	{
		if (layout == null)
		{
			Log.e("NewsfeedGUI", "Can't display messages - Layout is null!");
			dismissBoard();
			return;
		}
		
		if (this.sortedMessages.isEmpty())
		{
			Log.e("NewsfeedGUI", "List of sorted messages is empty");
			dismissBoard();
			return;
		}
		
		//check if messageIndex is out of bounds
		if (messageIndex >= this.sortedMessages.size())
		{
			Log.e("NewsfeedGUI", "Messages index out of bounds -- going back to 0");
			messageIndex = 0;
		}
		
		final int messageID = this.sortedMessages.get(messageIndex);
		
		if (!this.loadedMessages.containsKey(messageID))
		{
			Log.e("NewsfeedGUI", "Message '"+messageID+"' not found!");
			dismissBoard();
			return;
		}
		
		NewsfeedMessageView message = this.loadedMessages.get(messageID);
		
		// Starts from the landscape bitmap and switches to the portrait one only in portrait
		// orientation when it exists.
		Bitmap currentBitmap = message.messageBitmapLandscape;
		
		if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{	
			if (message.messageBitmapPortrait != null)
				currentBitmap = message.messageBitmapPortrait;
		}
		
		final ImageButton imageView = (ImageButton) layout.findViewById(R.id.newsfeed_imageview_content);
		if (imageView != null)
		{
			imageView.setImageBitmap(currentBitmap);
			// Reported on every display, so paging back to a message reports it again.
			Newsfeed.instance().newsfeedMessageDisplayed(messageID);
		}
		else
		{
			Log.e("NewsfeedGUI", "image view for news_content was Null :((((");
		}
		
		
		this.setActionButtonText(layout, message.actionButtonText);
		
		final RelativeLayout button = (RelativeLayout) layout.findViewById(R.id.newsfeed_button_get_it_now);
		
		//if this message has no upsell link, don't show the "Get It Now" button
		if (message.hasUpsellLink == false)
		{
			button.setVisibility(View.INVISIBLE);
		}
		else
		{
			button.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Acts only while showingNews is set. The flag is cleared before queuing, so a close tap
	 * followed by onStop reports will-disappear only once. Did-disappear comes later, from the
	 * content window's dismiss listener.
	 */
	public void dismissBoard()
	{
		if (showingNews == true)
		{
			showingNews = false;
			
			//call here the messageWillDisappear in the controller
			if (this.popup != null)
			{
				Newsfeed.instance().newsfeedBoardWillDisappear();

				// The current windows are captured here, so the queued runnable dismisses these
				// instances even if the fields change before it runs.
				final PopupWindow finalPopup = this.popup;
				
				final PopupWindow finalTouchesBlocker = this.newsFeedBackgroundPopup;
				
				Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
				{
					@Override
					public void run() 
					{
						if (finalPopup != null)
							finalPopup.dismiss();

						if (finalTouchesBlocker != null)
							finalTouchesBlocker.dismiss();
					}
				});
			}
		}
	}
	
	boolean isShowingNewsfeed()
	{
		return showingNews;
	}
	
	/**
	 * Also refreshes the activity field. Any orientation other than landscape is treated as
	 * portrait here.
	 */
	boolean hasAnyMessageReady()
	{
			
		this.activity = Velsavio.getActivity();
		if (this.activity == null)
		{
			Log.e("NewsfeedGUI", "Can't check if there are any messages ready - Newsfeed can't find the Velsavio activity.");
			return false;
		}
		
		boolean inLandscape = this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		
		for (NewsfeedMessageView messageView : loadedMessages.values())
		{
			if (inLandscape)
			{
				if (messageView.messageBitmapLandscape != null)
					return true;
			}
			else
			{
				if (messageView.messageBitmapPortrait != null)
					return true;
			}
		}
		
		return false;		
	}
	
	/**
	 * Returns -1 when there is no activity, which keeps that case apart from zero loaded messages.
	 * Orientations that are neither landscape nor portrait count nothing.
	 */
	int numberLoadedMesssages()
	{
		this.activity = Velsavio.getActivity();
		if (this.activity == null)
		{
			Log.e("NewsfeedGUI", "Number of loaded messages requested but Newsfeed can't find the Velsavio activity.");
			return -1;
		}
    			
	    int numLoadedMessages = 0;
	    for (NewsfeedMessageView messageView : loadedMessages.values())
	    {
	    	int currentOrientation = this.activity.getResources().getConfiguration().orientation;
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				if (messageView.messageBitmapLandscape != null)
	    			numLoadedMessages += 1;
			}
			else if(currentOrientation == Configuration.ORIENTATION_PORTRAIT)
			{
				if (messageView.messageBitmapPortrait != null)
	      			numLoadedMessages += 1;
			}
	    }
	    
	    return numLoadedMessages;
	    
	}
	
	/**
	 * Order follows HashMap iteration, not insertion or request order. Returns an empty array when
	 * there is no activity.
	 */
	int[] loadedMessages()
	{
		this.activity = Velsavio.getActivity();
		if (this.activity == null)
		{
			Log.e("NewsfeedGUI", "Number of loaded messages requested but Newsfeed can't find the Velsavio activity.");
			return new int[0];
		}
		
		
		ArrayList<Integer> loadedM = new ArrayList<Integer>();
		
	    for (NewsfeedMessageView messageView : loadedMessages.values())
	    {
	    	int currentOrientation = this.activity.getResources().getConfiguration().orientation;
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				if (messageView.messageBitmapLandscape != null)
					loadedM.add(messageView.messageID); 
			}
			else if(currentOrientation == Configuration.ORIENTATION_PORTRAIT)
			{
			if (messageView.messageBitmapPortrait != null)
				loadedM.add(messageView.messageID); 
			}
	    }
	    
	    int [] messages = new int[loadedM.size()];
	    for (int i=0; i<loadedM.size(); i++)
	    {
	    	messages[i] = loadedM.get(i).intValue();
	    }
	    
	    return messages;    
	}
	
	/**
	 * One message's images and its action-button settings. The constructor overwrites the field
	 * initializer, so the constructor argument sets the label.
	 */
	protected class NewsfeedMessageView
	{
		Integer messageID;
		Bitmap messageBitmapPortrait;
		Bitmap messageBitmapLandscape;
		boolean hasUpsellLink;
		String actionButtonText = "GET IT NOW";
		
		public NewsfeedMessageView(Integer messageID, boolean messageHasUpsellLink, String actionButtonText)
		{
			super();
			this.messageID = messageID;
			this.hasUpsellLink = messageHasUpsellLink;
			this.actionButtonText = actionButtonText;
		}
		
		/**
		 * BitmapFactory returns null for data it cannot decode. That null is stored, which leaves
		 * the slot empty so a later addMessage for the same orientation can try again; the loaded
		 * callback fires only on success.
		 */
		public void preload(byte [] imageData, boolean isLandscape) 
		{			
			Log.i("NewsfeedGUI", "Preloading message "+this.messageID+" - "+(isLandscape ? "landscape" : "portrait")+".");
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			if (isLandscape)
			{
				messageBitmapLandscape = bitmap;
			}
			else
			{
				messageBitmapPortrait = bitmap;
			}
			
			if (bitmap != null)
				onPreloadComplete();
		}
		
		public void onPreloadComplete()
		{
			//the newsfeed model is informed that this image has been properly loaded
			Newsfeed.instance().newsfeedMessageLoaded(this.messageID);
		}
	}
	
	/**
	 * The first call for an ID fixes its upsell flag and label, and later calls only fill the
	 * other orientation. Example: adding ID 4 as landscape and then as portrait yields one entry
	 * with both bitmaps, while a third landscape add is logged and ignored.
	 */
	void addMessage(Integer messageID, byte[] imageData, boolean isLandscape, boolean messageHasUpsellLink, String actionButtonText)
	{
		NewsfeedMessageView message;
		if (this.loadedMessages.containsKey(messageID))
		{
			message = this.loadedMessages.get(messageID);
		}
		else
		{
			message = new NewsfeedMessageView(messageID, messageHasUpsellLink, actionButtonText);
			this.loadedMessages.put(messageID, message);
		}
		
		if ((isLandscape && message.messageBitmapLandscape != null) ||
		    (!isLandscape && message.messageBitmapPortrait != null))
		{
			Log.i("NewsfeedGUI", " Repeated request for message ("+messageID+") to load ("+(isLandscape ? "landscape" : "portrait")+").");
			return;
		}
	    
		message.preload(imageData, isLandscape);
	}

	/**
	 * sortedMessages is not touched. If the board is open and paging reaches a removed ID,
	 * displayMessage dismisses the board.
	 */
	void removeMessage(Integer messageID)
	{
		this.loadedMessages.remove(messageID);
	}
	
	/**
	 * Replaces the map while sortedMessages keeps its IDs, so paging an open board afterwards
	 * dismisses it.
	 */
	void clearAllMessages()
	{
		this.loadedMessages = new HashMap<Integer, NewsfeedMessageView>();
	}
	
	public NewsfeedGUI()
	{
		// Registering as a listener is what delivers onStop to this object.
		Velsavio.addListener(this);
	}
	
	@Override
	public void onStop()
	{
		// Closes the board when the activity stops.
		this.dismissBoard();
	}
	
	
	/**
	 * Always returns true right away. The result of showBoardInternal is dropped, so callers learn
	 * the outcome through the appear callbacks.
	 */
	static boolean showBoard(final int [] sortedMessages)
	{     
		Handler mainHandler = new Handler(Looper.getMainLooper());

		Runnable myRunnable = new Runnable() {
			public void run() 
			{
				Newsfeed.instance().gui.showBoardInternal(sortedMessages);
			}
		}; 
		mainHandler.post(myRunnable);
		
		return true;
	}
	
	//-------- AUXILIARY METHODS CALLED BY THE NEWSFEED MODEL -------- //
	private static void preloadMessage(int messageID, byte[] imageData, boolean isLandscape, boolean hasUpsellLink, String actionButtonText)
	{					
		// Forwards to the singleton's gui. addMessage decides whether the image is new or a
		// repeat.
		Newsfeed.instance().gui.addMessage(messageID, imageData, isLandscape, hasUpsellLink, actionButtonText);
	}
	
	private static void dismissNewsfeedBoard()
	{
		Newsfeed.instance().gui.dismissBoard();
	}
	
	private static void removeNewsfeedMessage(int messageID)
	{
		Newsfeed.instance().gui.removeMessage(messageID);
	}
	
	private static void clearNewsfeedMessages()
	{
		Newsfeed.instance().gui.clearAllMessages();
	}
	
	private static boolean isShowingNews()
	{
		// Reads the same field that isShowingNewsfeed returns.
		return Newsfeed.instance().gui.showingNews;
	}
	
	private static boolean hasReadyMessages()
	{
		return Newsfeed.instance().gui.hasAnyMessageReady();
	}
	
	private static int loadedMessagesCount()
	{
		// Passes on -1 when no activity is available.
		return Newsfeed.instance().gui.numberLoadedMesssages();
	}
	
	private static int[] getLoadedMessages()
	{
		return Newsfeed.instance().gui.loadedMessages();
	}
	
	//------------------------------------------------------------------- //
	//-------- OTHER AUXILIARY METHODS -------- //
    //Trigger event from main thread.
    static void showNext()
  	{		
	  // The flag is checked on the calling thread, but the step runs later on the main thread. The
	  // posted step still runs if the board closes in between.
	  if (Newsfeed.instance().gui.isShowingNewsfeed())
	  {
		  Handler mainHandler = new Handler(Looper.getMainLooper());

		  Runnable myRunnable = new Runnable() {
			  public void run() 
			  {
				  Newsfeed.instance().gui.onClickedNextButton();
			  }
		  };

		  mainHandler.post(myRunnable);
		}
  	}
      
	/**
	 * Same pattern as showNext, but moves backwards with wrap-around to the last message.
	 */
	static void showPrevious()
    {
		if (Newsfeed.instance().gui.isShowingNewsfeed())
		{
			Handler mainHandler = new Handler(Looper.getMainLooper());

			Runnable myRunnable = new Runnable() {
				public void run() 
				{
					Newsfeed.instance().gui.onClickedPreviousButton();
				}
			}; 
			mainHandler.post(myRunnable);
		}
    }
	    
	//------------------------------------------------------------- //
	
}
