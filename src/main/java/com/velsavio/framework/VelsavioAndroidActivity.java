package com.velsavio.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.velsavio.platform.MCViewManager;

public class VelsavioAndroidActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Velsavio.activity = this;
		MCViewManager.onCreate(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		MCViewManager.showDefaultView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (AbstractActivityListener listener : Velsavio.listeners) listener.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (AbstractActivityListener listener : Velsavio.listeners) listener.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (AbstractActivityListener listener : Velsavio.listeners) listener.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (AbstractActivityListener listener : Velsavio.listeners) listener.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		for (AbstractActivityListener listener : Velsavio.listeners) listener.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (AbstractActivityListener listener : Velsavio.listeners) listener.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (AbstractActivityListener listener : Velsavio.listeners) listener.onSaveInstanceState(outState);
	}

	public void queueEvent(ThreadingContext context, Runnable runnable) {
		Velsavio.queueEvent(context, runnable);
	}

	public void addListener(AbstractActivityListener listener) {
		Velsavio.addListener(listener);
	}

	public RelativeLayout getMainLayout() {
		return MCViewManager.getMainLayout();
	}
}
