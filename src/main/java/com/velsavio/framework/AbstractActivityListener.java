package com.velsavio.framework;

import android.content.Intent;
import android.os.Bundle;

public abstract class AbstractActivityListener {
	public void onStart() {}

	public void onStop() {}

	public void onResume() {}

	public void onPause() {}

	public void onNewIntent(Intent intent) {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void onSaveInstanceState(Bundle outState) {}
}
