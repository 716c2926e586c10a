/*
 * Shows a text bar (an edit field plus a done button) and a transparent full-size dismiss button
 * over the activity's main layout, so that native code can collect text typed on the soft
 * keyboard. Callers use static methods that queue work on the AndroidUi context, change the shared
 * static flags in mTextConfiguration and mKeyboardIsVisible, and then call displayTextBar.
 * displayTextBar reads the window's visible display frame and either places the bar just above the
 * keyboard, collapses it, or retries later on a Timer. Edits, the done button, editor actions,
 * dismiss taps and the back key are reported to four native callbacks through events queued on the
 * Main context. init must run before any other method, because every other method uses the views
 * and activity it stores.
 */
package com.velsavio.input;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.framework.R;
import com.velsavio.framework.ThreadingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MCKeyboard extends AbstractActivityListener {
    /**
     * Read only in init: when true the bar view is made VISIBLE there, otherwise
     * mKEYBOARD_INPUT_SINGLE_LINE decides whether the field is limited to one line.
     */
    public static boolean mSHOW_KEYBOARD_INPUT               = false;
    public static boolean mKEYBOARD_INPUT_SINGLE_LINE        = false;
    /**
     * When true, init runs displayTextBar with the bar and dismiss button switched off, so the bar
     * starts collapsed.
     */
    public static boolean mKEYBOARD_INPUT_HIDE               = true;

    /**
     * When false, init sets the bar's layout width to 0, which HideTextBarOnly and displayTextBar
     * treat as the collapsed state.
     */
    public static boolean mKEYBOARD_OVERRIDE_VISIBILITY      = false;
    /**
     * When false, init adds IME_FLAG_NO_FULLSCREEN together with IME_ACTION_DONE, so the IME does
     * not switch to its fullscreen extract mode.
     */
    public static boolean mKEYBOARD_FULLSCREEN               = true;


    /**
     * Created when the class loads, so it posts to the Looper of the thread that loaded the class;
     * setKeyboardInputVisibleDelayed's tasks run there.
     */
    private static Handler mKeyboardHandler = new Handler();

    private  static CustomEditText   mEditText      = null;
    private  final static String TAG                = MCKeyboard.class.getSimpleName();
    private  static Button          mDismissButton  = null;
    /**
     * Single listener object registered with the activity in init so that onPause reaches this
     * class.
     */
    private static MCKeyboard instance = null;

    private static VelsavioAndroidActivity activity = null;

    /**
     * Holds two pairs of flags. mShowInputBar and mDismissButtonEnabled are the requested state,
     * toggled by the show and hide calls. mCanShowInputBar and mCanShowDismissButtonEnabled are
     * permissions. displayTextBar shows each element only when both flags of its pair are true,
     * and both permissions start false.
     */
    static class TextConfiguration {
        public boolean mCanShowInputBar = false;
        public boolean mShowInputBar = false;
        /**
         * Default input type, which setKeyboardInputTextType restores when both autoCorrect and
         * autoComplete are 0.
         */
        public int     mTextType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        /**
         * When true, confirming empty text also reports a cancel to native code, before any close.
         */
        public boolean mCancelOnEmpty = true;
        public boolean mDismissButtonEnabled = false;
        public boolean mCanShowDismissButtonEnabled = false;
    };

    private static final TextConfiguration mTextConfiguration = new TextConfiguration();

   

  

    /**
     * Retry state for delayedDisplayTextBar: at most 8 attempts 100 ms apart, so about 800 ms pass
     * before a floating keyboard is assumed.
     */
    private static int mCurrentNumberOfDelayedDisplayRetries;
    private static int mMaxNumberOfDelayedDisplayRetries;
    private static int mWaitingTimeBetweenRetries;
    private static int mFadeInDuration ;
    /**
     * Frame width and bottom that displayTextBar skips; -1 means no frame is recorded.
     */
    private static int mWidthToIgnore    ;
    private static int mHeightToIgnore   ;
    private static View   mTextBarView = null;
    private static Button mTextDoneButton = null;
    private static boolean mKeyboardIsVisible = false;
    /**
     * Timers scheduled by displayTextBar. They are added in the AndroidUi context and cleared in
     * HideEverything, so every access synchronizes on the list.
     */
    private static List<Timer> timers = new ArrayList<Timer>();
    
    static {
            // Default retry, delay and fade values; the ignore dimensions start unset.
            mCurrentNumberOfDelayedDisplayRetries = 0;
        mMaxNumberOfDelayedDisplayRetries     = 8;
        mWaitingTimeBetweenRetries            = 100;

        mFadeInDuration                       = 250;

        mWidthToIgnore                        = -1;
        mHeightToIgnore                       = -1;
    }

    private MCKeyboard() {
    }

    /**
     * Builds the views only on the first call or when a different activity is passed. A repeat
     * call with the same activity only makes sure the instance exists.
     */
    public static void init(VelsavioAndroidActivity activity) {
        if (instance == null) {
            instance = new MCKeyboard();
        }

        if(mTextBarView == null || MCKeyboard.activity != activity) {
            MCKeyboard.activity = activity;
            Log.d(TAG, "Creating EditText");

            // Transparent MATCH_PARENT button that catches taps outside the bar and turns them
            // into a cancel; it starts GONE until displayTextBar enables it.
            mDismissButton = new Button(activity);

            LinearLayout.LayoutParams dismissByttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            mDismissButton.setLayoutParams(dismissByttonParams);
            mDismissButton.setVisibility(View.GONE);
            mDismissButton.setBackgroundColor(Color.TRANSPARENT);

            mDismissButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Log.d(TAG, "mDismissButton.onClick");

                    // The views are hidden directly in the click handler, while the cancel
                    // callback is queued to Main and reads the text only when it runs.
                    HideEverything();

                    MCKeyboard.activity.queueEvent(ThreadingContext.Main, new Runnable() {
                        public void run() {
                            MkeyboardInputCanceled(mEditText.getText().toString());
                        }
                    });
                }
            });

            // Added before the text bar, so the bar, added later, draws above it and stays
            // tappable.
            activity.getMainLayout().addView(mDismissButton);


            final View rootView = MCKeyboard.activity.getWindow().getDecorView();

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with attachToRoot false so the main layout generates the layout params;
            // every later cast to RelativeLayout.LayoutParams succeeds only if that layout
            // produces them. The view is then added explicitly on the next line.
            mTextBarView = inflater.inflate(R.layout.text_bar, activity.getMainLayout(), false);

            activity.getMainLayout().addView(mTextBarView);

            mTextDoneButton =  (Button)mTextBarView.findViewById(R.id.text_ok_button);
            // The layout's edit_text must be a CustomEditText, otherwise this cast throws
            // ClassCastException.
            mEditText       =  (CustomEditText) mTextBarView.findViewById(R.id.edit_text);

            if (mKEYBOARD_INPUT_HIDE) {
                mTextConfiguration.mShowInputBar          = false;
                mTextConfiguration.mDismissButtonEnabled  = false;
                displayTextBar();
            }

            // Each global layout pass, including the resize when the keyboard opens or closes,
            // re-runs displayTextBar; this is how the bar follows the keyboard.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    displayTextBar();
                }
            });

            mEditText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Every change sends the whole current text to native code. The text is read when
                // the queued runnable runs, so it can already include later edits.
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                    MCKeyboard.activity.queueEvent(ThreadingContext.Main, new Runnable() {
                        public void run() {
                            MkeyboardInputResponse(mEditText.getText().toString());
                        }
                    });
                }

            });

            mTextDoneButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    Log.d(TAG, "OnClickListener");

                    // Order of callbacks: action pressed, whose result says whether to close; then
                    // cancel if the text is empty and mCancelOnEmpty is set; then hide and closed
                    // if asked. For example, empty text with mCancelOnEmpty true and a native true
                    // gives ActionPressed, Canceled, then Closed.
                    MCKeyboard.activity.queueEvent(ThreadingContext.Main, new Runnable() {
                        public void run() {
                            final boolean shouldClose = MkeyboardInputActionPressed(mEditText.getText().toString());

                            if(mTextConfiguration.mCancelOnEmpty && mEditText.getText().toString().isEmpty()) {
                                MkeyboardInputCanceled(mEditText.getText().toString());
                            }

                            if(shouldClose) {
                                HideEverything();
                                MkeyboardInputClosed(mEditText.getText().toString());
                            }

                        }
                    });
                }

                ;
            });

            // Same flow as the done button, except that the views are hidden only for DONE, GO,
            // NEXT or an Enter key event. Any other action still reports closed but leaves the bar
            // shown.
            mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener () {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    MCKeyboard.activity.queueEvent(ThreadingContext.Main, new Runnable() {
                        public void run() {
                            final boolean shouldClose = MkeyboardInputActionPressed(mEditText.getText().toString());

                            if(mTextConfiguration.mCancelOnEmpty && mEditText.getText().toString().isEmpty()) {
                                MkeyboardInputCanceled(mEditText.getText().toString());
                            }

                            if(shouldClose) {

                                if( (actionId == EditorInfo.IME_ACTION_DONE) ||
                                        (actionId == EditorInfo.IME_ACTION_GO) ||
                                        (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))               ||
                                        (actionId == EditorInfo.IME_ACTION_NEXT)
                                        )
                                {
                                    HideEverything();
                                }

                                MkeyboardInputClosed(mEditText.getText().toString());
                            }
                        }
                    });

                    // Returning true marks the action as consumed, so the framework's default
                    // editor-action handling does not run.
                    return true;
                }
            });

            if (!mKEYBOARD_OVERRIDE_VISIBILITY) {
                // Width 0 is the collapsed marker, so the bar starts hidden until displayTextBar
                // measures a keyboard.
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mTextBarView.getLayoutParams();
                params.width = 0;

            }

            if (mSHOW_KEYBOARD_INPUT) {
                mTextBarView.setVisibility(View.VISIBLE);
            } else if (mKEYBOARD_INPUT_SINGLE_LINE) {
                mEditText.setMaxLines(1);
            }

            if (!mKEYBOARD_FULLSCREEN) {
                mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
            }

            // Registers the listener so that onPause is delivered here.
            activity.addListener(instance);
        }
    }

    public static MCKeyboard getInstance() {
        return instance;
    }

    /**
     * Collapses the bar by setting width 0 and topMargin 0. It does nothing when the width is
     * already 0, so repeated calls from displayTextBar, which runs on each layout pass, set no new
     * params and request no further layout.
     */
    public static void HideTextBarOnly() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mTextBarView.getLayoutParams();

        if(params.width != 0) {
            mTextBarView.clearAnimation();
            Log.d(TAG, "mTextBarView HIDE");
            params.topMargin    = 0;
            params.width        = 0;
            mTextBarView.setLayoutParams(params);
        }
    }


    /**
     * Clears the requested bar and dismiss flags, cancels every pending retry timer, queues a
     * displayTextBar pass that collapses both views, and hides the IME. The permission flags are
     * left unchanged.
     */
    public static void HideEverything() {
        Log.d(TAG, String.format("HideEverything"));

        mTextConfiguration.mShowInputBar          = false;
        mTextConfiguration.mDismissButtonEnabled  = false;
        // Cancelling here stops delayedDisplayTextBar retries that would otherwise reposition a
        // bar that was just hidden.
        synchronized (timers) {
            for(Timer t : timers) {
                t.cancel();
                t.purge();
            }
            timers.clear();
        }
        displayTextBar();

        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTextBarView.getWindowToken(), 0);
        mKeyboardIsVisible = false;
    }

    /**
     * Fills the field with the given text, requests the bar and dismiss button, forces the soft
     * keyboard open, and puts the caret at the end, for example at index 3 for "abc". Setting
     * mKeyboardIsVisible enables back-key handling in CustomEditText and the fade-in in
     * ActualShowTextBar.
     */
    public static void keyboardInput_Show(final String text) {

        Log.d(TAG, String.format("keyboardInput_Show  text: %s",text));

        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                mEditText.setText(text);
                mTextConfiguration.mShowInputBar          = true;
                mTextConfiguration.mDismissButtonEnabled  = true;
                displayTextBar();

                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_NOT_ALWAYS);
                mKeyboardIsVisible = true;
                mEditText.setSelection(mEditText.getText().length());
            }
        });

    }


    /**
     * Reads the visible display frame on the calling thread, then queues the placement. topMargin
     * is frame bottom minus bar height, so the bar sits directly above the keyboard; for a bottom
     * of 1200 and a bar 100 tall, topMargin becomes 1100. The width matches the frame width.
     */
    public static void ActualShowTextBar() {
        Log.d(TAG, String.format("ActualShowTextBar"));

        final View finalTextView                    = mTextBarView;
        final VelsavioAndroidActivity finalActivity = activity;
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)finalTextView.getLayoutParams();

        Rect r = new Rect();

        finalActivity.getMainLayout().getWindowVisibleDisplayFrame(r);

        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                params.topMargin = r.bottom - finalTextView.getHeight();
                params.width = r.width();
                finalTextView.setLayoutParams(params);
                // Fades in only when the bar is fully opaque and the keyboard is flagged visible.
                if(mTextBarView.getAlpha() == 1.0f && mKeyboardIsVisible) {
                    Animation fadeIn = new AlphaAnimation(0, 1);
                    fadeIn.setDuration(mFadeInDuration);
                    mTextBarView.setAnimation(fadeIn);
                    Log.d(TAG, "mTextBarView SHOW - FADE IN START");
                }
            }
        });

    }

    /**
     * Runs on a Timer thread and is synchronized on the class. Each retry is a nested call on the
     * same thread, which sleeps 100 ms before recursing, and the counter returns to 0 on every
     * exit path.
     */
    public static synchronized void delayedDisplayTextBar() {
        Log.d(TAG, String.format("delayedDisplayTextBar %d", mCurrentNumberOfDelayedDisplayRetries));

        final View finalTextView                    = mTextBarView;
        final VelsavioAndroidActivity finalActivity = activity;
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)finalTextView.getLayoutParams();
        Rect r = new Rect();

        finalActivity.getMainLayout().getWindowVisibleDisplayFrame(r);

        // The bar already has a width and the frame is shorter than the layout, meaning the
        // keyboard is taking space, so there is nothing to do.
        if((params.width != 0) && (r.bottom != finalActivity.getMainLayout().getHeight())) {
            mCurrentNumberOfDelayedDisplayRetries = 0;
            return;
        } else if(r.bottom != finalActivity.getMainLayout().getHeight()) {
            if((params.topMargin    != r.bottom - finalTextView.getHeight()) ||
                    (params.width        != r.width())) {
                ActualShowTextBar();
            }
            mCurrentNumberOfDelayedDisplayRetries = 0;
            return;
        } else {
            // The frame still spans the full layout height after 8 retries. The bar is placed at
            // the bottom: with a layout 1920 tall and a bar 100 tall, topMargin becomes 1820.
            if(mCurrentNumberOfDelayedDisplayRetries == mMaxNumberOfDelayedDisplayRetries) {
                //this means that we have a floating keyboard, which will never help us properly place the input bar.
                //lets just default to bottom of screen for that case
                Log.d(TAG, "Floating Keyboard assumed!");
                if((params.topMargin    != r.bottom - finalTextView.getHeight()) ||
                        (params.width        != r.width())) {
                    ActualShowTextBar();
                }
                mCurrentNumberOfDelayedDisplayRetries = 0;
                return;
            }
        }

        try
        {
            Thread.sleep(MCKeyboard.mWaitingTimeBetweenRetries);
        }
        catch (Exception e)
        {
            return;
        }
        finally
        {
            // The finally block runs even when sleep throws and the catch returns, so the counter
            // still advances and the next attempt still happens.
            mCurrentNumberOfDelayedDisplayRetries += 1;
            delayedDisplayTextBar();
        }
    }

    /**
     * Queues one placement pass on the AndroidUi context. This method is called both from outside
     * and from this class's own runnables and layout listener.
     */
    public static void displayTextBar() {
        Log.d(TAG, String.format("displayTextBar"));

        final View finalTextView                    = mTextBarView;
        final VelsavioAndroidActivity finalActivity = activity;


        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {

                // The dismiss button is shown and clickable only when it is both requested and
                // permitted.
                if(mTextConfiguration.mDismissButtonEnabled && mTextConfiguration.mCanShowDismissButtonEnabled) {
                    mDismissButton.setVisibility(View.VISIBLE);
                    mDismissButton.setEnabled(true);
                } else {
                    mDismissButton.setVisibility(View.GONE);
                    mDismissButton.setEnabled(false);
                }

                if(mTextConfiguration.mShowInputBar && mTextConfiguration.mCanShowInputBar) {
                    Rect r = new Rect();

                    finalActivity.getMainLayout().getWindowVisibleDisplayFrame(r);

                    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)finalTextView.getLayoutParams();

                    int screenHeight = finalActivity.getMainLayout().getHeight();
                    int barHeight    = finalTextView.getHeight();


                    Log.d(TAG, String.format("r.bottom %d, r.top %d, r.left %d, r.right %d, r.width %d",
                            r.bottom, r.top, r.left, r.right, r.width()));
                    Log.d(TAG, String.format(
                            "OLD params.topMargin %d, params.bottomMargin %d, params.leftMargin %d, params.rightMargin %d params.width %d",
                            params.topMargin, params.bottomMargin, params.leftMargin, params.rightMargin, params.width));
                    Log.d(TAG, String.format("screen height: %d, barHeight: %d", screenHeight, barHeight));

                    // When ignore dimensions are recorded and the current frame's bottom or width
                    // matches them, this pass leaves the bar unchanged.
                    if ((mHeightToIgnore != -1) &&  (mWidthToIgnore != 1) &&
                            ((r.bottom == mHeightToIgnore) || (r.width() == mWidthToIgnore)))    {
                        Log.d(TAG, String.format("IGNORING - mHeightToIgnore %d, mWidthToIgnore %d", mHeightToIgnore, mWidthToIgnore));
                    }
                    else if((params.topMargin    != screenHeight -  barHeight) &&
                            (params.width        != 0)                         &&
                            (r.width()           != params.width)              &&
                            (r.width()           == finalActivity.getMainLayout().getWidth())) {
                        mWidthToIgnore  = r.width();
                        mHeightToIgnore = r.bottom;
                        Log.d(TAG, String.format("SETTING INGNORE DIMENSIONS- mHeightToIgnore %d, mWidthToIgnore %d", mHeightToIgnore, mWidthToIgnore));

                        HideTextBarOnly();
                    }
                    else {
                        // Any other frame clears the recorded ignore dimensions.
                        mWidthToIgnore  = -1;
                        mHeightToIgnore = -1;

                        // A frame shorter than the layout means the keyboard occupies the bottom.
                        // A misplaced visible bar is first collapsed; the layout pass that follows
                        // sees width 0 and calls ActualShowTextBar.
                        if(r.bottom != screenHeight) {
                            if((params.topMargin    != r.bottom - finalTextView.getHeight()) ||
                                    (params.width        != r.width())) {
                                if(params.width == 0) {
                                    ActualShowTextBar();
                                } else {
                                    HideTextBarOnly();
                                }

                            }
                        } else {
                            // The frame still spans the full height, so the keyboard has not yet
                            // resized the window. delayedDisplayTextBar is scheduled once after
                            // 100 ms, and the timer cancels itself after that run. It is tracked
                            // so that HideEverything can cancel it earlier.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    delayedDisplayTextBar();
                                    timer.cancel();
                                }
                            }, MCKeyboard.mWaitingTimeBetweenRetries);
                            synchronized (timers) {
                                timers.add(timer);
                            }
                        }
                    }
                } else {
                    // The bar is either not requested or not permitted.
                    HideTextBarOnly();
                }
            }
        });
    }



    /**
     * An out-of-range position is logged and dropped instead of thrown.
     */
    public static void setCaretPosition(final int position) {
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                try {
                    mEditText.setSelection(position);

                    Log.d("KeyboardInput",String.format("setCaretPosition position: %d", position));
                }
                //catches IndexOutOfBoundsException
                catch (IndexOutOfBoundsException e) {
                    Log.e("KeyboardInput",String.format("Exception on setCaretPosition position: %d", position), e);
                }
            }
        });
    }

    /**
     * Reads the field on the calling thread, not through the queue. Per TextView, the result is -1
     * when there is no selection or cursor.
     */
    public static int getCaretPosition() {
        int position  = mEditText.getSelectionStart();

        Log.d(TAG, String.format("getCaretPosition position: %d", position));

        return position;
    }

    /**
     * Works like keyboardInput_Show and also replaces every input filter with a single
     * LengthFilter. The text is set before the filter is installed, so initial text longer than
     * maxLength is kept.
     */
    public static void keyboardInput_Show_withMaxLengthLocked(final String text, final int maxLength) {
        Log.d(TAG, String.format("keyboardInput_Show_withMaxLengthLocked text: %s  maxLength: %d",text, maxLength));

        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                mEditText.setText(text);
                mTextConfiguration.mShowInputBar          = true;
                mTextConfiguration.mDismissButtonEnabled  = true;
                displayTextBar();

                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                mEditText.setFilters(FilterArray);

                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_NOT_ALWAYS);
                mKeyboardIsVisible = true;
                mEditText.setSelection(mEditText.getText().length());
            }
        });
    }

    /**
     * The anchor fractions choose which point of the bar lands on (x, y). For example, x=500,
     * width=400 and anchorX=0.5 give leftMargin 300. A height of 0 keeps the current bar height.
     * New params replace all old margins, and a later displayTextBar pass may still overwrite
     * topMargin and width.
     */
    public static void setKeyboardInputPosition(final float x, final float y, final float width, final float height, final float anchorX, final float anchorY) {
        Log.d(TAG, String.format("setKeyboardInputPosition x:%f  y:%f  width:%f  height:%f anchorX:%f anchorY:%f", x,y,width,height,anchorX,anchorY));

        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                float newHeight = height;
                if (newHeight == 0.0f) {
                    //take the default height
                    newHeight = mTextBarView.getHeight();
                }

                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width, (int)newHeight);

                params.leftMargin  = (int)(x - width  * anchorX);
                params.topMargin   = (int)(y - newHeight * anchorY);
                mTextBarView.setLayoutParams(params);
            }
        });
    }

    /**
     * Background and text are packed color ints; TextView reads the size in scaled pixels.
     */
    public static void setKeyboardInputStyle(final int background, final int text, final float size) {
        Log.d(TAG, String.format("setKeyboardInputStylebackground: %d   text: %d   size: %f ",background,text,size));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                mEditText.setBackgroundColor(background);
                mEditText.setTextColor(text);
                mEditText.setTextSize(size);
            }
        });
    }

    /**
     * 0 hides and any other value shows. Only the flags and the bar change; the IME itself is not
     * opened or closed here.
     */
    public static void setKeyboardInputVisible(final int visible) {

        Log.d(TAG, String.format("setKeyboardInputVisible visible: %d", visible));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                if (visible == 0) {
                    mTextConfiguration.mShowInputBar          = false;
                    mTextConfiguration.mDismissButtonEnabled  = false;
                    mKeyboardIsVisible = false;
                    displayTextBar();


                } else {
                    mTextConfiguration.mShowInputBar          = true;
                    mTextConfiguration.mDismissButtonEnabled  = true;
                    mKeyboardIsVisible = true;
                    displayTextBar();
                }
            }
        });
    }

    /**
     * Runs setKeyboardInputVisible after millisecs on mKeyboardHandler. HideEverything cancels
     * only the Timer list, so these posts still run.
     */
    public static void setKeyboardInputVisibleDelayed(final int visible, final int millisecs) {
        Log.d(TAG, String.format("setKeyboardInputVisibleDelayed visible: %d  delay:",visible,millisecs));


        Runnable completeTask= new Runnable(){
            @Override
            public void run(){
                setKeyboardInputVisible(visible);
            }
        };


        mKeyboardHandler.postDelayed(completeTask, millisecs);

    }

    /**
     * setText fires the TextWatcher, so native code also receives a response callback with this
     * text.
     */
    public static void setKeyboardInputText(final String text) {

        Log.d(TAG, String.format("setKeyboardInputText text: %s", text));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                mEditText.setText(text);
            }
        });
    }

    /**
     * Hides only the IME; the bar's request flags stay as they are.
     */
    public static void keyboardInput_Hide() {
        Log.d(TAG, String.format("keyboardInput_Hide"));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mTextBarView.getWindowToken(), 0);
                mKeyboardIsVisible = false;
            }
        });
    }

    /**
     * 1 limits the field to one line; any other value allows up to 100.
     */
    public static void setKeyboardInputSingleLine(final int singleLine) {
        Log.d(TAG, String.format("setKeyboardInputSingleLine %d", singleLine));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                mEditText.setMaxLines( singleLine == 1 ? 1 : 100);
            }
        });

    }

    /**
     * Color.argb takes alpha first; each component is expected in 0 to 255.
     */
    public static void setInputBackgroundColorRGBA(final int r, final int g, final int b, final int a) {
        Log.d(TAG, String.format("setInputBackgroundColorRGBA r: %d   g: %d   b: %d   a: %d",r,g,b,a));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                mEditText.setBackgroundColor(Color.argb(a,r,g,b));
            }
        });
    }

    public static void setInputTextColorRGBA(final int r, final int g, final int b, final int a) {
        Log.d(TAG, String.format("setInputTextColorRGBA r: %d   g: %d   b: %d   a: %d",r,g,b,a));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                mEditText.setTextColor(Color.argb(a,r,g,b));
            }
        });
    }

    /**
     * Sets both the request and the permission. While false, later show calls cannot display the
     * bar until this is called with true. No displayTextBar pass is queued, so the change applies
     * on the next pass.
     */
    public static void setShowInputBar(final boolean showInputBar) {

        Log.d(TAG, String.format("setShowInputBar show: %b", showInputBar));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                mTextConfiguration.mShowInputBar = showInputBar;
                mTextConfiguration.mCanShowInputBar = showInputBar;
            }
        });
    }

    public static void setCancelOnEmptyText(final boolean cancel) {

        Log.d(TAG, String.format("setCancelOnEmptyText cancel: %b", cancel));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                mTextConfiguration.mCancelOnEmpty = cancel;
            }
        });
    }

    /**
     * Sets both the request and the permission for the dismiss button; it takes effect on the next
     * displayTextBar pass.
     */
    public static void setDismissButtonEnabled(final boolean enabled) {

        Log.d(TAG, String.format("setDismissButtonEnabled enabled: %b", enabled));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                mTextConfiguration.mCanShowDismissButtonEnabled = enabled;
                mTextConfiguration.mDismissButtonEnabled = enabled;
            }
        });
    }

    /**
     * password==1 selects a password type and withdraws permission for the input bar, which stays
     * withdrawn until setShowInputBar(true). Otherwise the flags are ORed onto the text class; for
     * example, autoCorrect=1 and autoComplete=0 give TYPE_CLASS_TEXT with
     * TYPE_TEXT_FLAG_AUTO_CORRECT.
     */
    public static void setKeyboardInputTextType(final int password, final int autoCorrect, final int autoComplete) {

        Log.d(TAG, String.format("setKeyboardInputTextType: password %d,  autoCorrect %d autoComplete %d", password, autoCorrect, autoComplete));

        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {

                if (password == 1) {
                    mTextConfiguration.mTextType = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
                    mTextConfiguration.mCanShowInputBar = false;
                }
                else {
                    if((autoCorrect == 0) && (autoComplete == 0)) {
                        mTextConfiguration.mTextType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                    } else {
                        mTextConfiguration.mTextType = InputType.TYPE_CLASS_TEXT;
                    }

                    if (autoCorrect == 1) {
                        mTextConfiguration.mTextType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
                    }
                    if (autoComplete == 1) {
                        mTextConfiguration.mTextType |= InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
                    }
                }

                mEditText.setInputType(mTextConfiguration.mTextType);
                displayTextBar();
            }
        });

    }

    /**
     * Replaces every filter, including a LengthFilter set by
     * keyboardInput_Show_withMaxLengthLocked, with one that counts a surrogate pair as a single
     * character.
     */
    public static void setKeyboardInputMaxLength(final int maxLength) {
        Log.d(TAG, String.format("setKeyboardInputMaxLength: %d",maxLength));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {


                /* Setup Filter for maximum char lenght */
                InputFilter[] FilterArray = new InputFilter[1];

                FilterArray[0] = new InputFilter() {

                    private final int mMax = maxLength;

                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                    {
                        // Per the InputFilter contract, returning null accepts the source
                        // unchanged, "" rejects it, and any other sequence replaces it.
                        CharSequence dropInput = null;

                        // Keep the existing text when the edit touches a surrogate pair.
                        if (   ( dstart > 0 )
                                && Character.isHighSurrogate( dest.charAt( dstart-1 ) ) ) {
                            // The edit would split a surrogate pair, so the replaced span of dest
                            // is returned and the existing text stays as it was.
                            dropInput = dest.subSequence( dstart, dend );
                            return dropInput;

                        } else if (   ( dend > dstart )
                                && Character.isHighSurrogate( dest.charAt( dend-1 ) ) ) {
                            dropInput = dest.subSequence( dstart, dend );
                            return dropInput;
                        }

                        // Count the characters kept from the existing text, a surrogate pair counting once.
                        int keepOriginal = 0;
                        for ( int i = 0;
                              i < dstart; i++ ) {
                            if ( !Character.isHighSurrogate( dest.charAt( i ) ) )
                                ++keepOriginal;
                        }

                        for ( int i = dend;
                              i < dest.length(); i++ ) {
                            if ( !Character.isHighSurrogate( dest.charAt( i ) ) )
                                ++keepOriginal;
                        }

                        // No room left for new input.
                        if ( keepOriginal >= mMax )
                            return "";

                        // Trim the new input where the limit is reached.
                        int keepInput = 0;
                        // The high half of a pair is not counted, so when the limit is reached on
                        // a low half the slice ends after it and keeps both halves. With mMax 5
                        // and "abcd" kept, typing "xyz" stops at "x", giving "abcdx".
                        for ( int i = start; i < end; i++ ) {
                            if ( !Character.isHighSurrogate( source.charAt( i ) ) ) ++keepInput;

                            if ( keepInput + keepOriginal >= mMax ) {
                                dropInput = source.subSequence( start, i+1 );
                                break;
                            }
                        }

                        return dropInput;
                    }
                };

                mEditText.setFilters(FilterArray);
            }
        });
    }



    /**
     * Replaces every IME option, including those set in init.
     */
    public static void setImeOptions(final int options) {
        Log.d(TAG, String.format("setImeOptions: %d", options));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                mEditText.setImeOptions(options);
            }
        });

    }

    /**
     * Read on the calling thread, not through the queue.
     */
    public static String getText() {
        return mEditText.getText().toString();
    }

    /**
     * Implemented in native code. The first returns whether the bar should close; the others only
     * receive the current text.
     */
    private static native boolean MkeyboardInputActionPressed(String input);
    private static native void MkeyboardInputResponse(String input);
    private static native void MkeyboardInputClosed(String input);
    private static native void MkeyboardInputCanceled(String input);

    public static class CustomEditText extends EditText
    {
        public CustomEditText(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        /**
         * Handles back while the keyboard is flagged visible by hiding everything and queueing a
         * cancel. Returning true consumes the key before the IME sees it; any other key, or back
         * when not flagged visible, returns false and follows the default path.
         */
        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event)
        {
            boolean ret = false;

            Log.d(TAG, String.format("KEY: %d  MCKeyboard.mKeyboardIsVisible %b",keyCode, MCKeyboard.mKeyboardIsVisible));

            if(MCKeyboard.mKeyboardIsVisible && (keyCode == KeyEvent.KEYCODE_BACK )) {
                Log.d(TAG, String.format("back key pressed"));

                MCKeyboard.HideEverything();
                ret = true;

                MCKeyboard.activity.queueEvent(ThreadingContext.Main, new Runnable() {
                    public void run() {
                        MCKeyboard.MkeyboardInputCanceled(MCKeyboard.mEditText.getText().toString());
                    }
                });
            }

            return ret;
        }

    }

    /**
     * Hides the IME when the activity pauses; the bar's flags are left unchanged.
     */
    @Override
    public void onPause() {
        super.onPause();
        keyboardInput_Hide();
    }


}
