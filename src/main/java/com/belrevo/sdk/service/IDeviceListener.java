/*
 * Declares the callbacks SvpListener invokes as device messages arrive: card punches, TTL and
 * tamper inputs, events, and fingerprint detection, identification and scan completion.
 */
package com.belrevo.sdk.service;

import com.belrevo.sdk.callback.Event;
import com.belrevo.sdk.callback.Fingerprint;
import com.belrevo.sdk.callback.Input;
import com.belrevo.sdk.callback.Punch;

public interface IDeviceListener {
	public abstract void onPunchDetected(Punch data);
	public abstract void onInputDetected(Input data);
	public abstract void onEventDetected(Event data);
	public abstract void onCardScanCompleted(Punch data);
	public abstract void onFingerprintDetected(Fingerprint data);
	public abstract void onFingerprintScanCompleted(Fingerprint data);
	public abstract void onFingerprintIdentified(Fingerprint data);
	/**
	 * The progress callbacks receive only the scanTimeout value decoded from the payload.
	 */
	public abstract void onFingerprintScanProgress(int timeout);
	public abstract void onCardScanProgress(int timeout);
}
