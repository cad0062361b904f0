/*
 * Reacts to system broadcasts by steering the messenger service. On shutdown it stops the service;
 * on a connectivity change it sends the service a disconnect, reconnect or ping action. A static
 * field remembers the type of the last connected network, or -1 for none. initNetworkStatus seeds
 * that field from the current active network, and onReceive compares each new state against it.
 * Before signalling the service, onReceive rebuilds the account from saved preferences and hands
 * it to the application's messenger instance.
 */
package com.zalvitec.mobile.messenger.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.ResolverConfig;

public class DubuBroadcastReceiver extends BroadcastReceiver {
  /**
   * Static, so the value outlives each receiver instance; -1 means no connected network is
   * recorded, otherwise it holds a ConnectivityManager network type.
   */
  private static int lastNetworkType = -1;
  public static void initNetworkStatus(Context context) {
    ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
    // Reset first so that a missing or unconnected network leaves -1.
    lastNetworkType = -1;
    if (networkInfo != null) {
      Log.d("DubuBroadcastReceiver", "Init: ACTIVE NetworkInfo: " + networkInfo.toString());

      if (networkInfo.isConnected())
      {
        lastNetworkType = networkInfo.getType();
      }
    }
    Log.d("DubuBroadcastReceiver", "initNetworkStatus -> " + lastNetworkType);
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("DubuBroadcastReceiver", "onReceive " + intent.getAction());
	  if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
	    Log.d("DubuBroadcastReceiver", "System shutdown, stopping DubuMessenger.");
	    context.stopService(new Intent(context, DubuMessengerService.class));
	  } else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
	      Log.i("mmm","BEGIN NETWORK CHANGE 1");
        
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      // Defaults to true, so connectivity changes are only ignored when the preference is
      // explicitly false.
      boolean autostart = preferences.getBoolean("connstartup", true);
      if(!autostart) {
    	  return;
      }
      Log.i("mmm","BEGIN NETWORK CHANGE 2");
      // Refreshing the dnsjava resolver config and default lookup lets later lookups use the new
      // network's DNS servers.
      ResolverConfig.refresh();
      Lookup.refreshDefault();
	  SharedPreferences settings = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
	  String userName = settings.getString("login_account",null);
	  String password = settings.getString("login_password",null);
	  String sessionId = settings.getString("sessionId",null);
	  String fullName  = settings.getString("fullName", null);
	  int accountId =  settings.getInt("accountId", 0); 
	  int domainId  =  settings.getInt("domainId", 0); 
	  
	  Log.i("mmm", "account="+userName+",fullName="+fullName);
	  
	  // The account is restored and the service signalled only when user name, password and
	  // session id are all stored.
	  if(userName!=null && password!=null && sessionId!=null) {
	      try {
		        AccountInfo vInfo = new AccountInfo();
		        vInfo.setUserName(userName);
		        vInfo.setAccountId(accountId);
		        vInfo.setDomainId(domainId);
		        vInfo.setPassword(password);
		        vInfo.setSessionId(sessionId);
		        vInfo.setFullName(fullName);
		        // Any exception here is swallowed, so the service is still signalled.
		        DubuMessengerApplication.getMessengerInstance().setAccountInfo(vInfo);
	      } catch (Exception e) {
	      }
	  
	  Intent serviceIntent = new Intent(context, DubuMessengerService.class);
	  
	  ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

      boolean connected = false;
      NetworkInfo networkInfo = manager.getActiveNetworkInfo();
      if (networkInfo != null && networkInfo.isConnected()) {
        connected = true;
      }

      // Example: last type 1, now connected on type 0 gives reconnect and stores 0. The next
      // broadcast on type 0 gives ping. Losing the network gives disconnect and stores -1. A
      // further broadcast with no network returns without starting the service.
      boolean disconnected = (lastNetworkType != -1);

      // we got disconnected
	  if (disconnected && !connected) {
		  Log.d("DubuBroadcastReceiver", "we got disconnected");
		  lastNetworkType = -1;
		  serviceIntent.setAction("disconnect");
	  }
	  else if (connected && networkInfo.getType() != lastNetworkType)
	  {
		  Log.d("DubuBroadcastReceiver", "we got (re)connected: " + networkInfo.toString());
		  lastNetworkType = networkInfo.getType();
		  serviceIntent.setAction("reconnect");
	  }
	  else if (connected && networkInfo.getType() == lastNetworkType)
	  {
		  Log.d("DubuBroadcastReceiver", "we stay connected, sending a ping");
		  serviceIntent.setAction("ping");
	  }
	  else
	  {
		  // not connected and the state hasn't changed
		  return;
	  }
	  // The chosen action reaches the service through startService.
	  context.startService(serviceIntent);
	  
	  
	  }
      
	  }
  }
}
