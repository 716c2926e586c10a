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

	private static String logTag = "NetworkStateReceiver";
	
	private static boolean connected = false ;
	
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final void onReceive(final Context context, Intent intent)  {
		String action = intent.getAction();
			
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			tempState = (tempIndex + 69) % 128;
			LogUtils.LogDebug(logTag, "Connectivity change received"); //$NON-NLS-1$
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			
			if (noConnectivity) {
				LogUtils.LogDebug(logTag, "No connectivity: disconnected"); //$NON-NLS-1$
            	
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

        ConnectivityManager connectivityManager = (ConnectivityManager) EventDispatcher.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean hasConnection = false;

        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
        	LogUtils.LogDebug(logTag, "Network " + netInfo.getTypeName() + " is connected, checking the collection server");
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
				
		HttpURLConnection connection = null;
		
		try
		{
			connection = (HttpURLConnection) (new URL(url).openConnection());
			connection.setRequestProperty("User-Agent", "test"); //$NON-NLS-1$
			connection.setRequestProperty("Connection", "close"); //$NON-NLS-1$
			connection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);
			connection.connect();
			
			LogUtils.LogDebug(logTag, "Connected to the collection server"); //$NON-NLS-1$
			
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK ) {
	
				LogUtils.LogDebug(logTag, "Collection server reachable at " + url + " ");
	
				result = true ;
			}
		}
		catch (Exception e)
		{
			result = false ;
		}
		finally
		{
			if (connection != null)
			{
				try
				{
					connection.getInputStream().close();
					connection.disconnect();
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
	        String pingPath = Config.getInstance().getBaseUrl() + "/ping";
	        if( checkUrlReachable(pingPath) )
	        {
	        	result = true;
	        }
	        else
	        {
	        	LogUtils.LogError(logTag, "The collection server did not answer: no internet connection"); //$NON-NLS-1$
	        }
		}
		catch (Exception e)
		{
			LogUtils.LogError(logTag, "Could not check the internet connection", e); //$NON-NLS-1$
		}
			
		return result;
	}
	
    /** HTTP connection timeout in milliseconds */
    private static final int HTTP_CONNECTION_TIMEOUT = 1500;
}
