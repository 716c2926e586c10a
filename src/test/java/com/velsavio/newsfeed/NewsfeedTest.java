package com.velsavio.newsfeed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velsavio.diep.io.App;
import com.velsavio.mcservices.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class NewsfeedTest {
	private NewsfeedGUI gui;

	/** The started app, with messages 1 (with a "get it now" link) and 2 (without) preloaded by the engine. */
	@Before
	public void startWithTwoMessages() throws Exception {
		App.start();
		gui = Newsfeed.instance().gui;
		call("clearNewsfeedMessages");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		call("preloadMessage", ClassParameter.from(int.class, 1), ClassParameter.from(byte[].class, png.toByteArray()),
				ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, true), ClassParameter.from(String.class, "GET IT NOW"));
		call("preloadMessage", ClassParameter.from(int.class, 2), ClassParameter.from(byte[].class, png.toByteArray()),
				ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "MORE"));
	}

	@After
	public void closeTheBoard() {
		call("dismissNewsfeedBoard");
		App.idle();
	}

	@Test
	public void preloadedMessagesAreReportedAndCounted() {
		assertEquals(Arrays.asList("newsfeedMessageLoaded(1)", "newsfeedMessageLoaded(2)"), newsfeed());
		assertEquals(2, (int) call("loadedMessagesCount"));
		assertTrue(call("hasReadyMessages"));
		call("removeNewsfeedMessage", ClassParameter.from(int.class, 2));
		assertArrayEquals(new int[] {1}, call("getLoadedMessages"));
		call("clearNewsfeedMessages");
		assertEquals(0, (int) call("loadedMessagesCount"));
		assertFalse(call("hasReadyMessages"));
	}

	@Test
	public void showBoardShowsTheFirstMessage() {
		NewsfeedGUI.showBoard(new int[] {1, 2});
		assertEquals(Arrays.asList("newsfeedBoardWillAppear()", "newsfeedBoardDidAppear()", "newsfeedMessageDisplayed(1)"), shown());
		assertTrue(call("isShowingNews"));
		assertTrue(gui.popup.isShowing());
	}

	@Test
	public void nextAndPreviousPageThroughTheMessages() {
		NewsfeedGUI.showBoard(new int[] {1, 2});
		App.idle();
		NewsfeedGUI.showNext();
		NewsfeedGUI.showNext();
		NewsfeedGUI.showPrevious();
		gui.popup.getContentView().findViewById(R.id.newsfeed_button_prev).performClick();
		List<String> displayed = shown().subList(2, 7);
		assertEquals(Arrays.asList("newsfeedMessageDisplayed(1)", "newsfeedMessageDisplayed(2)", "newsfeedMessageDisplayed(1)",
				"newsfeedMessageDisplayed(2)", "newsfeedMessageDisplayed(1)"), displayed);
	}

	@Test
	public void getItNowAndTheImageReportTheShownMessage() {
		NewsfeedGUI.showBoard(new int[] {1, 2});
		App.idle();
		gui.popup.getContentView().findViewById(R.id.newsfeed_button_get_it_now).performClick();
		gui.popup.getContentView().findViewById(R.id.newsfeed_imageview_content).performClick();
		assertEquals(Arrays.asList("newsfeedMessageGetItPressed(1)", "newsfeedMessageGetItPressed(1)"), shown().subList(3, 5));
	}

	@Test
	public void closeButtonDismissCallAndActivityStopCloseTheBoard() {
		List<String> closed = Arrays.asList("newsfeedBoardWillDisappear()", "newsfeedBoardDidDisappear()");
		for (int way = 0; way < 3; way++) {
			NewsfeedGUI.showBoard(new int[] {1, 2});
			App.idle();
			if (way == 0) gui.popup.getContentView().findViewById(R.id.newsfeed_button_close).performClick();
			if (way == 1) call("dismissNewsfeedBoard");
			if (way == 2) App.controller.pause().stop();
			List<String> calls = shown();
			assertEquals(closed, calls.subList(calls.size() - 2, calls.size()));
			assertNull(gui.popup);
			assertFalse(call("isShowingNews"));
		}
	}

	@Test
	public void aBoardThatFailsToShowLeavesNoTouchBlockerAndCanShowAgain() throws Exception {
		NewsfeedGUI.showBoard(new int[] {1, 2});
		App.idle();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		call("preloadMessage", ClassParameter.from(int.class, 3), ClassParameter.from(byte[].class, png.toByteArray()),
				ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "MORE"));
		NewsfeedGUI.showBoard(new int[] {3});
		App.idle();
		assertNull(gui.newsFeedBackgroundPopup);
		NewsfeedGUI.showBoard(new int[] {1, 2});
		App.idle();
		assertTrue(call("isShowingNews"));
	}

	private static <T> T call(String method, ClassParameter<?>... parameters) {
		return ReflectionHelpers.callStaticMethod(NewsfeedGUI.class, method, parameters);
	}

	/** The newsfeed reports the engine received. */
	private static List<String> newsfeed() {
		List<String> calls = new ArrayList<String>();
		for (String call : App.engine()) if (call.startsWith("newsfeed")) calls.add(call);
		return calls;
	}

	/** The reports since the messages were loaded. */
	private static List<String> shown() {
		List<String> calls = newsfeed();
		return calls.subList(2, calls.size());
	}
}
