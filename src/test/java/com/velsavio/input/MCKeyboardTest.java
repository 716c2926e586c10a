package com.velsavio.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.velsavio.diep.io.App;
import com.velsavio.framework.R;
import com.velsavio.framework.VelsavioAndroidActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MCKeyboardTest {
	private VelsavioAndroidActivity activity;
	private MCKeyboard.CustomEditText edit;

	@Before
	public void startAndShowTheBar() {
		activity = App.start();
		edit = (MCKeyboard.CustomEditText) activity.findViewById(R.id.edit_text);
		MCKeyboard.setShowInputBar(true);
		MCKeyboard.setDismissButtonEnabled(true);
		MCKeyboard.keyboardInput_Show("tank");
		App.idle();
	}

	@Test
	public void showPutsTheTextInTheBarSpanningTheScreenAndAsksForTheKeyboard() throws InterruptedException {
		View bar = (View) edit.getParent();
		for (int wait = 0; wait < 50 && bar.getLayoutParams().width == 0; wait++) {
			Thread.sleep(100);
			App.idle();
		}
		assertEquals(activity.getMainLayout().getWidth(), bar.getLayoutParams().width);
		assertEquals("tank", edit.getText().toString());
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		MCKeyboard.keyboardInput_Hide();
		App.idle();
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void typingReachesTheEngine() {
		edit.append("s");
		App.idle();
		edit.append("!");
		assertEquals(Arrays.asList("MkeyboardInputResponse(tanks)", "MkeyboardInputResponse(tanks!)"), last(2));
	}

	@Test
	public void okAndImeActionPressCloseAndEmptyTextCancels() {
		activity.findViewById(R.id.text_ok_button).performClick();
		assertEquals(Arrays.asList("MkeyboardInputActionPressed(tank)", "MkeyboardInputClosed(tank)"), last(2));
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Arrays.asList("MkeyboardInputActionPressed(tank)", "MkeyboardInputClosed(tank)"), last(2));
		edit.setText("");
		activity.findViewById(R.id.text_ok_button).performClick();
		assertEquals(Arrays.asList("MkeyboardInputActionPressed()", "MkeyboardInputCanceled()", "MkeyboardInputClosed()"), last(3));
	}

	@Test
	public void dismissAreaAndBackCancel() {
		for (int i = 0; i < activity.getMainLayout().getChildCount(); i++) {
			View child = activity.getMainLayout().getChildAt(i);
			if (child.getClass() == Button.class) child.performClick();
		}
		assertEquals("MkeyboardInputCanceled(tank)", last(1).get(0));
		MCKeyboard.keyboardInput_Show("tank2");
		App.idle();
		assertTrue(edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("MkeyboardInputCanceled(tank2)", last(1).get(0));
	}

	@Test
	public void settingsApplyToTheBar() {
		MCKeyboard.setKeyboardInputMaxLength(3);
		MCKeyboard.setKeyboardInputTextType(0, 1, 0);
		MCKeyboard.setKeyboardInputSingleLine(1);
		MCKeyboard.setInputTextColorRGBA(255, 0, 0, 255);
		MCKeyboard.setKeyboardInputPosition(40, 100, activity.getMainLayout().getWidth(), 30, 0f, 0f);
		App.idle();
		edit.setText("");
		edit.append("abcdef");
		MCKeyboard.setCaretPosition(1);
		App.idle();
		assertEquals("abc", MCKeyboard.getText());
		assertEquals(1, MCKeyboard.getCaretPosition());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT, edit.getInputType());
		assertEquals(1, edit.getMaxLines());
		assertEquals(Color.RED, edit.getCurrentTextColor());
		RelativeLayout.LayoutParams bar = (RelativeLayout.LayoutParams) ((View) edit.getParent()).getLayoutParams();
		assertEquals(40, bar.leftMargin);
		assertEquals(30, bar.height);
		MCKeyboard.setKeyboardInputTextType(0, 0, 0);
		App.idle();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, edit.getInputType());
	}

	/** The last n calls the engine received. */
	private static List<String> last(int n) {
		List<String> calls = App.engine();
		return calls.subList(calls.size() - n, calls.size());
	}
}
