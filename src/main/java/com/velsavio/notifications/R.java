package com.velsavio.notifications;

public final class R
{
	public static final class drawable
	{
		public static final int close_webpage_big = 0x7f02005d;
		public static final int close_webpage_small = 0x7f02005e;
	}

	public static final class id
	{
		public static final int close_webpage_clickable = 0x7f0a0004;
		public static final int progressBar1 = 0x7f0a00ca;
		public static final int webview_with_webpage = 0x7f0a000f;
	}

	public static final class layout
	{
		public static final int progress_view = 0x7f03003f;
	}
}
