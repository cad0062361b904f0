package com.zalvitec.mobile.messenger.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.chatui.ReceiveMessagePopup;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.data.ConversationNameStore;
import com.zalvitec.mobile.messenger.data.DataStore;
import com.zalvitec.mobile.messenger.data.RosterProvider;
import com.zalvitec.mobile.messenger.data.SoundPreferences;
import com.zalvitec.mobile.messenger.data.StatusInfo;
import com.zalvitec.mobile.messenger.dialogs.NotifyMessagePopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.jivesoftware.smack.packet.Message;

/**
 * Base service for incoming-message notifications. Unread state is held in static fields, so all
 * instances share it; subclasses override the event hooks.
 */
public abstract class GenericService extends Service
{
	protected static int defaultFlag = 1;
	
	ReceiveMessagePopup messageHandler = new ReceiveMessagePopup(this);
	
	protected static String appName = "Dubu Messenger";
	
	/**
	 * Keyed by the userName argument of notifyMessage. A value's mode is that sender's unread
	 * count, and its message is the newest text with a millisecond prefix.
	 */
	public static HashMap unreadMessages = new HashMap();
	/**
	 * Rebuilt from zero on every notifyMessage call as the sum of all per-sender counts.
	 */
	public static int unreadCount = 0;
	private String pendingSummary   = "";
	private List summaryLines       = new ArrayList();
	
	protected NotificationManager notificationManager;
	protected PowerManager.WakeLock wakeLock;

	private AudioManager audioManager;
	private Vibrator vibrator;
	private Intent loginIntent;
	private ConversationNameStore contactCache;
	private SoundPreferences notificationFilter;

	protected DataStore notificationSettings;

	private Map activeNotifications = new HashMap(2);
	/**
	 * Maps the username as passed, including any resource, to the notification id allocated for
	 * it.
	 */
	private Map notificationIds = new HashMap(2);
	/**
	 * The counter is incremented before use, so the first id handed out is 3.
	 */
	private int notificationIdCounter = 2;
	private static final String lineSeparator = System.getProperty("line.separator");
	
	protected void onMessageEvent(final String username) {}

	protected void onRosterEvent(final String username) {}

	private void onMessageShown() {
	}
	
	public void clearActiveNotification(String username) {
		activeNotifications.remove(username);
	}
	
	/**
	 * Senders without a recorded id are ignored.
	 */
	public void cancelNotification(String from) {
		if (notificationIds.containsKey(from)) {
			int id = (Integer) notificationIds.get(from);
			notificationManager.cancel(id);
		}
	}
	
	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("DubuMessenger.Service", "called onBind()");
		return null;
	}

	
	/**
	 * Add emotion images into the content message
	 * @param content original message content
	 * @return message content which was added emotion images
	 */
	public static String replaceSmileys(String content){
		content = StringUtils.replace(content, ":((", "A01");
		content = StringUtils.replace(content, ":))", "B02");
		content = StringUtils.replace(content, "D:P", "D08");
		content = StringUtils.replace(content, "D:x", "A17");
		content = StringUtils.replace(content, "D:(", "A41");
		content = StringUtils.replace(content, "DX(", "B46");
		content = StringUtils.replace(content, "B-)", "A49");
		
		try
		{
			Properties prop = LoginActivity.emoticonTooltipNames;
			
			String key, value;
			
			for (Object name : prop.keySet())
			{
				key = name.toString();
				value = prop.getProperty(key).toString();
				
				// replaceAll reads each key as a regular expression and each value as a
				// replacement, where '$' and '\' are special.
				content = content.replaceAll(key, value);
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
		return content;
	}
	
	/**
	 * Nothing is shown unless shouldNotify is true. username may carry a "/resource" suffix;
	 * userName keys the unread map.
	 */
	protected void notifyMessage(final Message.Type messageTypes, 
								 final String username,
								 final String userName, 
								 final String message,
								 final boolean shouldNotify){

		notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
		StatusInfo status = new StatusInfo();
		
		// Refreshes the global settings before any of them is read below.
		loadSettings();
		// Grouping
		summaryLines = new ArrayList();
		// Reset every call; the totals are recomputed from unreadMessages below.
		unreadCount  = 0;
		pendingSummary = "";
		// "alice@host/phone" becomes "alice@host"; null stays null.
		String messageFrom = (username != null && username.contains("/"))?username.substring(0, username.indexOf("/")):username;
		if(notificationFilter == null)
			notificationFilter = new SoundPreferences(getApplicationContext());
		boolean playSound = notificationFilter.isSoundEnabled(messageFrom);
		
		// Check default sounds
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Only the silent ringer mode turns sound off; vibrate mode leaves playSound unchanged.
		switch( audioManager.getRingerMode() ){
			case AudioManager.RINGER_MODE_SILENT:
				playSound = false;
				break;
		}
		Uri resource;
		// The user ringtone is used only with sound on and soundSetting 1; every other case uses
		// the bundled resource.
		if(!playSound)
			resource = Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.today_sound);
		else if(DubuMessengerApplication.soundAlert==1)
			resource = Uri.parse(DubuMessengerApplication.defaultRingtone);
		else
			resource = Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.today_sound);
		
		if(shouldNotify){
			
			// Keeps the CPU awake while the notification and popup are prepared; released at the
			// end of this block.
			wakeLock.acquire();
 
			status.setResource(userName);
			
			// Stored messages have the form "<timestamp>DUBUSEPARATEDUBU<text>"
			if(!unreadMessages.containsKey(userName)){
				status.setMessage(System.currentTimeMillis()+"DUBUSEPARATEDUBU"+message);
				status.setMode(1);//method getMode() trong class StatusInfo tra ve so luong message chua doc cho id do dc luu tren list unreadMessages
				unreadMessages.put(userName, status);
			}else{
				status.setMode(((StatusInfo)(unreadMessages.get(userName))).getMode() + 1);//tang len 1 don vi
				status.setMessage(System.currentTimeMillis()+"DUBUSEPARATEDUBU"+message);
				unreadMessages.remove(userName);
				unreadMessages.put(userName, status);
			}
			
			// Adds up the counts of all senders and builds one line per sender, keeping the
			// millisecond prefix so the lines can be sorted.
			Iterator keys = unreadMessages.entrySet().iterator();
			pendingSummary ="";
			
			while(keys.hasNext()){
				Map.Entry entry = (Map.Entry) keys.next();
				unreadCount += ((StatusInfo)(entry.getValue())).getMode();
				
				String temp = replaceSmileys(((StatusInfo)(entry.getValue())).getMessage());
				
				if(keys.hasNext()){
					summaryLines.add(temp.split("DUBUSEPARATEDUBU")[0]+"DUBUSEPARATEDUBU"+abbreviate(getDisplayName((String)entry.getKey())+": "+temp.split("DUBUSEPARATEDUBU")[1])+" ");
				}else{
					summaryLines.add(temp.split("DUBUSEPARATEDUBU")[0]+"DUBUSEPARATEDUBU"+abbreviate(getDisplayName((String)entry.getKey())+": "+temp.split("DUBUSEPARATEDUBU")[1])+" ");
				}
			}
			
			// Newest first; only the latest line goes into the summary
			pendingSummary = "";
			// The sort compares the millisecond prefixes as text. This matches time order only
			// while all prefixes have the same number of digits.
			Collections.sort(summaryLines,Collections.reverseOrder());
			
			Iterator line = summaryLines.iterator();
			
			if(line.hasNext()){
				pendingSummary += line.next().toString().split("DUBUSEPARATEDUBU")[1];
			}
			
			
			// Fills the builder; it is posted further down.
			showNotification(messageTypes, username, userName, pendingSummary);
			onMessageShown();
			notificationBuilder.setSound(resource);
			
			// A username gets a new id only the first time it is seen here.
			if (notificationIds.containsKey(username)) {
				((Integer) notificationIds.get(username)).intValue();
			} else {
				this.notificationIdCounter = this.notificationIdCounter + 1;
				int id = this.notificationIdCounter;
				notificationIds.put(username, Integer.valueOf(id));
			}
			
			if(DubuMessengerApplication.vibrationAlert==1 && playSound){
				if("SYSTEM".equals(notificationSettings.vibrationMode)) notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
				
				if("SYSTEM".equals(notificationSettings.vibrationMode)){
					int soundSetting = DubuMessengerApplication.soundAlert;
				}
				
				if(DubuMessengerApplication.messageAlert == 1){
					// A fixed id means each post replaces the previous notification instead of
					// adding another.
					notificationManager.notify(12345, notificationBuilder.getNotification());
				}
				
				// Reached only when vibration is on and sound is allowed.
				if("ALWAYS".equals(notificationSettings.vibrationMode)){
					vibrator.vibrate(400L);
				}
			}
			else if(DubuMessengerApplication.messageAlert == 1)
				notificationManager.notify(12345, notificationBuilder.getNotification());

			// Pop up notification
			if(DubuMessengerApplication.messageAlert == 1){
				String roomName = null;
				if(messageTypes == Message.Type.groupchat) {
					roomName = getString(R.string.groupchat_title) + ": " + userName;
				}

				PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);

				// With the screen on and no popup showing, the message goes to ChatMessageThread.
				// Otherwise the popup activity is started; a service context needs
				// FLAG_ACTIVITY_NEW_TASK to do that.
				if(pm.isScreenOn() && !NotifyMessagePopup.showing) {
					ChatMessage mess = new ChatMessage(this,username,userName,roomName,message);
					new ChatMessageThread(this,mess).start();
				} else {
					Intent popup = new Intent(GenericService.this, NotifyMessagePopup.class);
					popup.putExtra("from", username);
					popup.putExtra("userName", userName);
					popup.putExtra("room", roomName);
					popup.putExtra("message", message);
					popup.putExtra("foreground", BaseActivity.getForeground());
					popup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(popup);
				}
			}

			wakeLock.release();
		}
	}
	
	/**
	 * Looks in the conversation-name store first, then the roster's user_personal_name, where the
	 * last matching row wins. Falls back to the name itself when that is blank. Returns null for
	 * blank input or on any exception.
	 */
	public String getDisplayName(String name){
		try{
			if(StringUtils.isBlank(name)){
				return null;
			}

			if(contactCache == null){
				contactCache = new ConversationNameStore(getApplicationContext());
			}

			String displayName = contactCache.getConversationName(name);
			
			if(displayName != null){
				return displayName;
			}

			Cursor cursor = getContentResolver().query(RosterProvider.rosterUri, null, "jid=?", new String[]{name}, null);
			
			int index = cursor.getColumnIndex("user_personal_name");
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				displayName = cursor.getString(index);
				cursor.moveToNext();
			}
			cursor.close();
			
			return StringUtils.isBlank(displayName)?name:displayName;
			

		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Missing keys default to 1 for the flags, the system notification ringtone for selectSound,
	 * and the localized default name for nameSound. Results go into the static fields that
	 * notifyMessage reads.
	 */
	public void loadSettings(){
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences sharePre = getApplicationContext().getSharedPreferences("dubuSettingGeneralNotification", Context.MODE_PRIVATE);
		
		int messageSetting = sharePre.getInt("message", 1);
		int vibrationSetting = sharePre.getInt("vibration", 1);
		int soundSetting = sharePre.getInt("sound", 1);
		int exceptionPcSetting = sharePre.getInt("exceptionPC", 1);
		
		String selectedTone = getResources().getString(R.string.setting_list_default_sound_select);	
		String temp = sharePre.getString("selectSound",RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
		String temp2 = sharePre.getString("nameSound",selectedTone);
	
		DubuMessengerApplication.messageAlert = messageSetting;
		DubuMessengerApplication.vibrationAlert = vibrationSetting;
		DubuMessengerApplication.soundAlert = soundSetting;
		DubuMessengerApplication.exceptPcAlert = exceptionPcSetting;
		DubuMessengerApplication.defaultRingtone = temp;
		DubuMessengerApplication.defaultRingtoneName = temp2;
	}
	
	/**
	 * Builds a Notification to display to the user.
	 */
	protected NotificationCompat.Builder notificationBuilder;
	/**
	 * statusMode carries the caller's userName. This fills the shared builder and loginIntent but
	 * does not post anything.
	 */
	private void showNotification(final Message.Type messageTypes, 
								  final String from, 
								  final String statusMode, 
								  final String statusText){
	    
		String decodedText = Html.fromHtml(statusText).toString();
		
		
		String barejid = (from != null && from.contains("/"))?from.substring(0, from.indexOf("/")):from;
		String title = appName;
		String room = null;
		
		
		if(messageTypes == Message.Type.groupchat){
			String from_originalss = barejid;
			String[] from_originals = from_originalss.split("/"); 
			room = from_originals[0];
			if(from_originals.length > 1){
				byte[] nickEnc = Base64.decode(from_originals[1], Base64.NO_WRAP);
				String nick = new String(nickEnc);
				if(nick.indexOf("/") != -1){
					nick.substring(0, nick.indexOf("/"));
				}
			}
		}
		
		String notify = null;
		if (notificationSettings.showMessageContent) {
			// Cut the preview at the first line break or after 50 characters
			int eolPos = decodedText.indexOf('\n');
			if (eolPos < 0) {
				eolPos = 0;
			}
			// Examples: a 60-character line keeps its first 50 characters plus " [...]".
			// "hi\nthere" becomes "hi [...]". Text of 50 characters or fewer with no newline is
			// kept whole.
			if (eolPos > 50 || decodedText.length() > 50) {
				eolPos = 50;
			}
			String preview = eolPos > 0 ? decodedText.substring(0, eolPos) + " [...]" : decodedText;

	    	notify = title+"\n"+preview;
	    	
		} else {
			notify = getString(R.string.notification_anonymous_message, title);
		}
		
		// loginIntent is one shared instance whose data and extras are overwritten on every call.
		Uri rowuri = Uri.parse(barejid);
		loginIntent.setData(rowuri);
		loginIntent.putExtra(MessengerManagerActivity.EXTRA_USERNAME, statusMode);
		loginIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		loginIntent.putExtra("room", room);
		loginIntent.putExtra("jid", barejid);
		loginIntent.putExtra("userName", statusMode);
		loginIntent.putExtra("ClickNotificationIcon", "Y");
		loginIntent.putExtra("foreground", BaseActivity.getForeground());
		loginIntent.setAction("Notification");
		
		// FLAG_UPDATE_CURRENT with request code 0 replaces the extras of the existing
		// PendingIntent. Every notification from this service therefore opens with the latest
		// extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentTitle(title);
		
		notificationBuilder.setContentText(decodedText);
		
		notificationBuilder.setContentIntent(contentIntent);
		notificationBuilder.setTicker(notify);

		int smallIconId = R.drawable.notify_mail;
		notificationBuilder.setSmallIcon(smallIconId);
		notificationBuilder.setWhen(System.currentTimeMillis());
		
		notificationBuilder.setAutoCancel(true);
	}
	
	/**
	 * Examples: "hi\nthere" is returned unchanged, newline included. A 60-character line becomes
	 * its first 50 characters plus " [...]". Exactly 50 characters gets " [...]" appended with
	 * nothing removed. Empty input returns "".
	 */
	private String abbreviate(String data){
		
		int eolPos = data.indexOf('\n');
		int length = data.length();
		int iMinLen = 50;
		int firstCR = (eolPos<0?length:eolPos);
		
		if(firstCR>iMinLen||data.length()>iMinLen) firstCR = iMinLen;
		
		if (firstCR>0){	
			if (iMinLen <= firstCR) {
				data = data.substring(0, firstCR)+" [...]";
			}
		}else{
			data = "";
		}
		return data;
	}

	@Override
	public void onCreate() {
		Log.i("DubuMessenger.Service", "called onCreate()");
		super.onCreate();
		
		notificationSettings = DubuMessengerApplication.getDataStore(this);
		
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps only the CPU running; the screen may stay off.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DubuMessenger");
		contactCache = new ConversationNameStore(getApplicationContext());
		notificationFilter = new SoundPreferences(getApplicationContext());
		
		// Must run before any notification work, since it creates notificationManager and
		// loginIntent.
		initServices();
		
		appName = getString(R.string.app_name);
	}

	@Override
	public void onDestroy() {
		Log.i("DubuMessenger.Service", "called onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i("DubuMessenger.Service", "called onRebind()");
		super.onRebind(intent);
	}

	@Override 
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.i("DubuMessenger.Service", "called onStartCommand()");
		// After the process is killed the system restarts the service with a null intent; the
		// intent is not read here.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("DubuMessenger.Service", "called onUnbind()");
		return super.onUnbind(intent);
	}
	
	private void initServices(){
		// Get a reference to the NotificationManager for notifying when messages arrive
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		loginIntent = new Intent(GenericService.this, LoginActivity.class);
	}
	
}
