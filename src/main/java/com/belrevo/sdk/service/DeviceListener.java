/*
 * Gives a do-nothing implementation of every IDeviceListener callback, so a subclass overrides
 * only the events it wants. SvpAdapter.addListener and SvpListener store this concrete class, so a
 * listener must extend it rather than only implement the interface.
 */
package com.belrevo.sdk.service;

import com.belrevo.sdk.callback.Event;
import com.belrevo.sdk.callback.Fingerprint;
import com.belrevo.sdk.callback.Input;
import com.belrevo.sdk.callback.Punch;

public class DeviceListener implements IDeviceListener {
	@Override
	public void onPunchDetected(Punch data) {
	}
	
	@Override
	public void onInputDetected(Input data) {
	}
	
	@Override
	public void onEventDetected(Event data) {
	}
	
	@Override
	public void onCardScanCompleted(Punch data) {
	}
	
	@Override
	public void onFingerprintDetected(Fingerprint data) {
	}
	
	@Override
	public void onFingerprintScanCompleted(Fingerprint data) {
	}
	
	@Override
	public void onFingerprintIdentified(Fingerprint data) {
	}
	
	@Override
	public void onFingerprintScanProgress(int data) {
	}
	
	@Override
	public void onCardScanProgress(int data) {
	}

}
