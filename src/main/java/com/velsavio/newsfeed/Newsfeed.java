package com.velsavio.newsfeed;

/** The newsfeed model: holds the board's GUI and reports the board's and the messages' events to the game engine. */
public class Newsfeed {
	private static Newsfeed instance;

	NewsfeedGUI gui = new NewsfeedGUI();

	static synchronized Newsfeed instance() {
		if (instance == null) instance = new Newsfeed();
		return instance;
	}

	native void newsfeedBoardWillAppear();

	native void newsfeedBoardDidAppear();

	native void newsfeedBoardWillDisappear();

	native void newsfeedBoardDidDisappear();

	native void newsfeedMessageLoaded(int messageID);

	native void newsfeedMessageDisplayed(int messageID);

	native void newsfeedMessageGetItPressed(int messageID);
}
