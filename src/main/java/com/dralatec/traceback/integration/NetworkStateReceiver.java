package com.dralatec.traceback.integration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Listen to connection changes and send traceback events
 */
public final class NetworkStateReceiver extends BroadcastReceiver {
    private static long KEY_SEED = (long)3908882447772968664L;
    private static char[] keyTable = {};
	// scratch counters, updated on receive and decode but not used otherwise
	private static int tempIndex = 0;
	private static int tempState = 1;

	private static String logTag = decodeString('\u8629', 27, 380).intern();
	
	private static boolean connected = false ;
	
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final void onReceive(final Context context, Intent intent)  {
		String action = intent.getAction();
			
		if (action.equals(decodeString('\0', 36, 0).intern())) { //$NON-NLS-1$
			tempState = (tempIndex + 69) % 128;
			LogUtils.LogDebug(logTag, decodeString('\u840d', 27, 36).intern()); //$NON-NLS-1$
			boolean noConnectivity = intent.getBooleanExtra(decodeString('\0', 14, 63).intern(), false); //$NON-NLS-1$
			
			if (noConnectivity) {
				LogUtils.LogDebug(logTag, decodeString('\0', 31, 77).intern()); //$NON-NLS-1$
            	
				BroadcastRegistry.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(LocalEventConsts.EVENT_NETWORK_DISCONNECTED));
				setConnected(false);
            } else {
				(new Thread() {
					public void run() {
		            	if( checkNetworkConnection() ) {
		            		BroadcastRegistry.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(LocalEventConsts.EVENT_NETWORK_CONNECTED));
							setConnected(true);
		            	} else {
		            		BroadcastRegistry.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(LocalEventConsts.EVENT_NETWORK_DISCONNECTED));
		            		setConnected(false);
		            	}
					}
				}).start();
            }
		}	
	}

	/**
	 * Get current connectivity state 
	 * 
	 * @return current state (connected or not)
	 */
	public static synchronized boolean isConnected() {
		return connected;
	}

	/**
	 * Set connectivity state 
	 * 
	 * @param connected connectivity state
	 */
	private static synchronized void setConnected(boolean connected) {
		NetworkStateReceiver.connected = connected;
	}
	
    /**
     *  Check Network connection
     *
     * @return true if network connected or false if not
     */
    public static boolean checkNetworkConnection() {

        ConnectivityManager conMan = (ConnectivityManager) EventDispatcher.getInstance().getContext().getSystemService(decodeString('\u0c9b', 12, 368).intern());
        boolean hasConnection = false;

        NetworkInfo netInfo = conMan.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
        	LogUtils.LogDebug(logTag, decodeString('\u4300', 8, 108).intern() + netInfo.getTypeName() + decodeString('\0', 50, 116).intern());
            hasConnection = isInternetAvailable();
        }

        return hasConnection;
    }
    
	private static String decodeString(char key, int length, int offset) {
    	char[] answer = new char[length];
    	for(int i = 0; i < length; i++) {
    		tempIndex = (tempState + 113) % 128;
    		answer[i] = (char)(NetworkStateReceiver.keyTable[offset + i] ^ (long)i * KEY_SEED ^ key);
    	}
    	
    	return new String(answer);
    }
    
  private static boolean checkUrlReachable(String url) throws IOException
	{

		boolean result = false ;
				
		HttpURLConnection urlc = null;
		
		try
		{
			urlc = (HttpURLConnection) (new URL(url).openConnection());
			urlc.setRequestProperty(decodeString('\uc5cf', 10, 166).intern(), decodeString('\0', 4, 176).intern()); //$NON-NLS-1$
			urlc.setRequestProperty(decodeString('\0', 10, 180).intern(), decodeString('\0', 5, 190).intern()); //$NON-NLS-1$
			urlc.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);
			urlc.connect();
			
			LogUtils.LogDebug(logTag, decodeString('\0', 43, 195).intern()); //$NON-NLS-1$
			
			if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK ) {
	
				LogUtils.LogDebug(logTag, decodeString('\u15cf', 22, 238).intern() + url + decodeString('\u3615', 2, 260).intern());
	
				result = true ;
			}
		}
		catch (Exception e)
		{
			result = false ;
		}
		finally
		{
			if (urlc != null)
			{
				try
				{
					urlc.getInputStream().close();
					urlc.disconnect();
				}
				catch (Exception e)
				{
					/* ignore this */
				}
			}
		}
		
		return result;
	}
	
	
	private static boolean isInternetAvailable() {
	
		boolean result = false ;
		
		try
		{	
	        String pingPath = Config.getInstance().getBaseUrl() + decodeString('\u2312', 5, 262).intern();
	        if( checkUrlReachable(pingPath) )
	        {
	        	result = true;
	        }
	        else
	        {
	        	LogUtils.LogError(logTag, decodeString('\u7948', 66, 267).intern()); //$NON-NLS-1$
	        }
		}
		catch (Exception e)
		{
			LogUtils.LogError(logTag, decodeString('\u2b9d', 35, 333).intern(), e); //$NON-NLS-1$
		}
			
		return result;
	}
	
    /** HTTP connection timeout in milliseconds */
    private static final int HTTP_CONNECTION_TIMEOUT = 1500;
}
