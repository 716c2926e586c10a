package com.velsavio.framework;

public enum ThreadingContext {
	Main, GlThread, AndroidUi
}
