/*
 * Bridges Java to the native OmnisClient library through JNI. Connect hands native code a weak
 * reference to the adapter, which comes back as weak_this in the static callbacks; these forward
 * the raw bytes to SvpListener, which turns them into device listener calls. CommonMessage sends a
 * request and decodes the reply through preallocated buffers that every call reuses, so calls are
 * synchronized. The listener lives in static fields, so every adapter in the process shares it.
 */
package com.belrevo.sdk.service;

import android.util.Log;

import com.belrevo.sdk.define.NativeCode;
import com.belrevo.sdk.model.FileList;
import com.belrevo.sdk.model.ResultInfo;
import com.belrevo.sdk.model.SvpPayload;
import com.belrevo.sdk.util.CodeMap;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class SvpAdapter 
{
	private static final String TAG = "SvpAdapter";

	/**
	 * The static callbacks cast weak_this to a WeakReference holding an SvpAdapter, which matches
	 * what Connect and Disconnect pass here.
	 */
	public native int connectOmnisFlinger(Object weak_this, int code);
	public native void disconnectOmnisFlinger(Object weak_this);
	public native int commonMessage(int command, int subCmd, int index, long flags, Object reqData, Object resultInfo, Object resData);
	
	/**
	 * Every CommonMessage call reuses these and zeroes them before use. mResult is decoded from
	 * the 16-byte mResultInfo after each nonnegative native result.
	 */
	public byte[] mSendData;
	public byte[] mResponseData;
	public byte[] mResultInfo;
	public ResultInfo mResult;
	/**
	 * Each new adapter replaces this, but addListener stores into SvpListener's static field, so a
	 * listener stays registered across adapters.
	 */
	public static SvpListener mSvpListener = null;
	
	private int mNativeContext; // accessed by native methods

	public static final int SVP_RESPONSE_PAYLOAD_MAXLEN = 512000;
	/**
	 * 512000 * 40 gives a 20,480,000-byte send buffer, which is allocated for each adapter.
	 */
	public static final int SVP_SEND_PAYLOAD_MAXLEN = SVP_RESPONSE_PAYLOAD_MAXLEN * 40;

	static {
		// Runs once per class load, so the native methods are bound before any adapter exists.
		System.loadLibrary("OmnisClient");
	}

	public SvpAdapter()
	{
		mSvpListener = new SvpListener();
		mSendData = new byte[SVP_SEND_PAYLOAD_MAXLEN];
		mResponseData = new byte[SVP_RESPONSE_PAYLOAD_MAXLEN];
		mResultInfo = new byte[16];
		mResult = new ResultInfo();
	}

	public void addListener(DeviceListener listener)
	{
		mSvpListener.addListener(listener);
	}

	public void Connect(int option)
	{
		int result = 0;
		// The native result is only logged, so Connect gives callers no way to see a failed
		// connection.
		result = connectOmnisFlinger(new WeakReference<SvpAdapter>(this), option);
		Log.i(TAG, "SvpAdapter::Connect ( "+ result + " )");
	}

	public void Disconnect()
	{
		Log.i(TAG, "SvpAdapter::Disconnect 1 ");
		disconnectOmnisFlinger(new WeakReference<SvpAdapter>(this));
		Log.i(TAG, "SvpAdapter::Disconnect 2 ");
	}

	public synchronized int CommonMessage(
			int cmd,
			int subCmd,
			int index,
			long flags,
			SvpPayload reqData,
			SvpPayload resData
			)
	{
		int result = 0;
		
		// Zeroing stops bytes from an earlier, longer reply from showing up in a shorter reply's
		// payload.
		Arrays.fill(mResultInfo, (byte)0);
		Arrays.fill(mResponseData, (byte)0);

		Log.i(TAG, "CommonMessage >>>>> " + cmd);
		
		if (reqData != null)
		{
			Arrays.fill(mSendData, (byte)0);
			
			// rlen is only logged; native code receives the whole send buffer.
			int rlen = reqData.getData(mSendData, 0);
			Log.i(TAG, "CommonMessage : reqData (size:" + rlen + ")");
			result = commonMessage(cmd, subCmd, index, flags, mSendData, mResultInfo, mResponseData);
		}
		else
		{
			result = commonMessage(cmd, subCmd, index, flags, null, mResultInfo, mResponseData);
		}

		// On a negative native result mResult is not touched, so it still holds the previous
		// call's values.
		if(result >= 0)
		{
			mResult.setData(mResultInfo, 0);
			
			if(mResult.payloadLen > 0)
			{
				if(resData != null)
				{
					// A FileList gets the ResultInfo before setData parses the response bytes.
					if(resData instanceof FileList)
					{
						((FileList)resData).setResultData(mResult);
					}
					resData.setData(mResponseData, 0);
				}
				else
				{
					Log.w(TAG, "CommonMessage : resData is null");
				}
			}
					
			// 1 means success; other results are mapped to SDK error codes
			if(mResult.result != NativeCode.NATIVE_SUCCESS)
			{
				mResult.result = CodeMap.toSdkErrorCode(mResult.result);
			}
		}
			
        // Callers get the native return code; the mapped device status is in mResult.result.
        return result;
    }
	
	/**
	 * Called from native code. All five callbacks behave the same way. They drop the message if
	 * the adapter has been collected or no device listener has been added yet, and otherwise hand
	 * obj to SvpListener as a byte array.
	 */
	private static void fingerprintCallback(Object weak_this, int msgType, Object obj)
	{
		Log.i(TAG, "SvpAdapter::fingerprintCallback ( " + msgType + " )");
		
        // If weak_this is not a WeakReference, or its target is not an SvpAdapter, this line
        // throws ClassCastException.
        SvpAdapter adapter = (SvpAdapter) ((WeakReference<?>) weak_this).get();
        if (adapter == null) 
        {
            Log.e(TAG, "adapter_ref is null");
            return;
        }
        
        if (SvpListener.mListener == null) 
        {
            Log.e(TAG, "fingerprintCallback : adapter's listener is null : ");
        } 
        else 
        {	
        	SvpListener.callback(msgType, (byte[])obj);
        }
	}
	
	private static void rfcardCallback(Object weak_this, int msgType, Object obj)
	{
		// Same path as fingerprintCallback: msgType, not which native callback fired, picks the
		// listener method in SvpListener.
		Log.i(TAG, "SvpAdapter::cardCallback ( " + msgType + " )");
		
		SvpAdapter adapter = (SvpAdapter) ((WeakReference<?>) weak_this).get();
        if (adapter == null) 
        {
            Log.e(TAG, "adapter_ref is null");
            return;
        }
        
        if (SvpListener.mListener == null) 
        {
            Log.e(TAG, "rfcardCallback : adapter's listener is null");
        } 
        else 
        {
        	SvpListener.callback(msgType, (byte[])obj);
        }
	}
	
	private static void inputTTLCallback(Object weak_this, int msgType, Object obj)
	{
		Log.i(TAG, "SvpAdapter::inputTTLCallback ( " + msgType + " )");
		
		SvpAdapter adapter = (SvpAdapter) ((WeakReference<?>) weak_this).get();
        if (adapter == null) 
        {
            Log.e(TAG, "adapter_ref is null");
            return;
        }
        
        if (SvpListener.mListener == null) 
        {
            Log.e(TAG, "inputTTLCallback : adapter's listener is null");
        } 
        else 
        {
        	SvpListener.callback(msgType, (byte[])obj);
        }
	}
	
	private static void inputTamperCallback(Object weak_this, int msgType, Object obj)
	{
		Log.i(TAG, "SvpAdapter::inputTamperCallback ( " + msgType + " )");
		
		SvpAdapter adapter = (SvpAdapter) ((WeakReference<?>) weak_this).get();
        if (adapter == null) 
        {
            Log.e(TAG, "adapter_ref is null");
            return;
        }
        
        if (SvpListener.mListener == null) 
        {
            Log.e(TAG, "inputTamperCallback : adapter's listener is null");
        } 
        else 
        {	
        	SvpListener.callback(msgType, (byte[])obj);
        }
	}
	
	private static void commonCallback(Object weak_this, int msgType, Object obj)
	{
		Log.i(TAG, "SvpAdapter::commonCallback ( " + msgType + " )");
		
		SvpAdapter adapter = (SvpAdapter) ((WeakReference<?>) weak_this).get();
        if (adapter == null) 
        {
            Log.e(TAG, "adapter_ref is null");
            return;
        }
        
        if (SvpListener.mListener == null) 
        {
            Log.e(TAG, "commonCallback : adapter's listener is null");
        } 
        else 
        {	
        	SvpListener.callback(msgType, (byte[])obj);
        }
	}
}
