package com.velsavio.nativeJNI;

public abstract class GooglePlayServicesActivity extends cocojava {
}
