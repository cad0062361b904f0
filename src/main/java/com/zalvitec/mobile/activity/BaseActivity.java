/*
 * Base activity that the app's screens share: it builds the conversation list, resolves roster
 * names and presence, converts picked-content URIs to file paths, and runs a popup menu that
 * launches sibling suite apps. loadConversations reads the chat provider, then calls
 * resolveDisplayName, resolveContact, getRosterNames and getJidList to fill in each row. The
 * roster and chat lookups go through the content resolver, and the account user comes from the
 * messenger data store. onCreate must run before loadConversations or resolveDisplayName are used,
 * because it creates the emoticon image getter and the name store. The menuOpen flag links
 * toggleMenu, setupMenuBar and dispatchTouchEvent, and the static foreground flag is shared by
 * every subclass instance.
 */
package com.zalvitec.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.mail.DubuMailSplashActivity;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.bizbean.mail.VersionMobileAppInfo;
import com.zalvitec.mobile.bizbean.messenger.ConversationInfo;
import com.zalvitec.mobile.database.DateFormatHelper;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.model.PresenceMode;
import com.zalvitec.mobile.messenger.data.ChatProvider;
import com.zalvitec.mobile.messenger.data.ConversationNameStore;
import com.zalvitec.mobile.messenger.data.RosterProvider;
import com.zalvitec.mobile.messenger.service.RosterDao;
import com.zalvitec.mobile.chatui.EmoticonImageGetter;
import com.zalvitec.mobile.net.MenuClickListener;
import com.zalvitec.mobile.utils.GcmUtils;
import com.zalvitec.mobile.utils.NetworkUtils;
import com.zalvitec.mobile.utils.TextHelper;
import com.zalvitec.mobile.utils.messenger.MessengerUtils;
import com.google.android.gcm.GCMRegistrar;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class BaseActivity extends Activity {
	/**
	 * Static, so it describes the whole app rather than one screen. onPause clears it and onResume
	 * sets it, and the next activity's onResume runs after the previous one's onPause, so it stays
	 * true while moving between screens.
	 */
	private static boolean foreground = false;
	/**
	 * Tracks whether the popup menu is visible. toggleMenu flips it and dispatchTouchEvent reads
	 * it to close the menu on an outside touch.
	 */
	private boolean menuOpen = false;
	public String dbName = "zalvitec.db";
	public String currentJid = null;
	/**
	 * Set by launchSplash and cleared only once handleSplashReturn finds a live splash activity to
	 * finish.
	 */
	private boolean splashPending = false;
	/**
	 * Created in onCreate and lazily again in resolveDisplayName, so a name lookup made before
	 * onCreate still works.
	 */
	private ConversationNameStore nameCache;
	private RosterDao contactResolver;
	
	public static void setForeground(boolean fg){
		foreground = fg;
	}
	
	public static boolean getForeground(){
		return foreground;
	}
	
	/**
	 * Creates the roster DAO on first use and reuses it for every later lookup, such as one per
	 * row in loadConversations.
	 */
	public ContactInfo resolveContact(String user, String jid){
		if (this.contactResolver == null){
			this.contactResolver = new RosterDao(this);
		}
		return this.contactResolver.findContact(user, jid);
	}
	
	/**
	 * Stays null until onCreate runs. Html.fromHtml then renders images in messages without it.
	 */
	private Html.ImageGetter imageGetter = null;
	/**
	 * Builds one MessageInfo per conversation, newest first, and sums the unread counts into
	 * totalUnread. Rows with a blank conv are skipped and do not use up an id. Group rows swap
	 * conv for the member jid list before the message id and avatar URI are set from it.
	 */
	public ConversationInfo loadConversations(AccountInfo accountDao){
		ConversationInfo convInfo = new ConversationInfo();
		// The selection closes a parenthesis and appends GROUP BY (conv, so it only parses if the
		// provider wraps the selection in parentheses in its SQL. Rows come back ordered by date
		// descending.
		Cursor cursor = this.getContentResolver().query(ChatProvider.CONVERSATION_URI, null,
				"user=? AND multicast <> 1) GROUP BY (conv ",
				new String[] { DubuMessengerApplication.getDataStore(this).user }, "date desc");

		final int COL_DATE = cursor.getColumnIndex("date");
		final int COL_FROM_ME = cursor.getColumnIndex("from_me");
		final int COL_CONV = cursor.getColumnIndex("conv");
		final int COL_MESSAGE = cursor.getColumnIndex("message");
		final int COL_HTML_MESSAGE = cursor.getColumnIndex("html_message");
		final int COL_IS_GROUP_CHAT = cursor.getColumnIndex("is_group_chat");
		final int COL_NUM_UNREAD = cursor.getColumnIndex("num_unread");
		
		cursor.moveToFirst();

		// Ids are assigned in cursor order, so the third conversation kept gets id 3 and the id
		// doubles as its recency rank.
		long id = 1L;

		// Read once before the loop so every row uses the same short date format.
		final String DATE_FORMAT = DubuMessengerApplication.getMessengerInstance().getMailSettings().getShortFormat();

		while (cursor.isAfterLast() == false) {
			long messageDate = cursor.getLong(COL_DATE);
			cursor.getInt(COL_FROM_ME);
			String conv = cursor.getString(COL_CONV);
			String text = null;
			String htmlText = null;
			
			if (StringUtils.isBlank(conv)) {
				cursor.moveToNext();
				continue;
			}

            text = cursor.getString(COL_MESSAGE);
            htmlText = cursor.getString(COL_HTML_MESSAGE);
            htmlText = MessengerUtils.stripParagraphTags(htmlText);
			int isGroupChat = cursor.getInt(COL_IS_GROUP_CHAT);
			int numUnread = cursor.getInt(COL_NUM_UNREAD);
			
			String conversationId = null;
			String chatKey = null;
			if (isGroupChat==1){
				conversationId = conv;
			}
			else{
				conversationId = conv;
			}
			// Captured before the group branch replaces conv with the jid list, so chatKey always
			// holds the conversation key as stored, even for group chats.
			chatKey = conversationId;
			
			MessageInfo messageObj = new MessageInfo();
			if (isGroupChat!=1){
				//single
				String subject = this.resolveDisplayName(conv);
				
				// A one-to-one conversation with the account's own user name, which has no comma,
				// shows the account's full name instead of the roster or cached name.
				if (conv != null && conv.indexOf(",") == -1 && conv.equals(accountDao.getUserName())) {
					subject = accountDao.getFullName();
				}
				
				messageObj.setSubject(subject);
				messageObj.setGroupChat(false);
				// Presence fields are copied only when the roster has a matching contact, so
				// unknown peers keep the MessageInfo defaults.
				ContactInfo contact = this.resolveContact(accountDao.getUserName(), conv);
				if (contact!=null){
					messageObj.setStatus(contact.getStatus());
					messageObj.setStatusMobile(contact.getStatusMobile());
					messageObj.setStatusWeb(contact.getStatusWeb());
				}
			}
			else{
				//group
				String subject = conv;
				messageObj.setSubject(subject);
				messageObj.setGroupChat(true);
				
				// The member display names are tried first, and the comma-joined member jids are
				// the fallback title when every name is blank or the group has no members.
				String tmpSubject = this.getRosterNames(conv);
				String jidList = this.getJidList(conv);
				// group conversations continue with the member jid list
				conv = jidList;
				if (!StringUtils.isBlank(tmpSubject)){
					subject = tmpSubject;
				}
				else{
					subject = jidList;
					
					if (subject != null && subject.indexOf(",") == -1 && subject.equals(accountDao.getUserName())) {
						subject = accountDao.getFullName();
					}
				}
				messageObj.setSubject(subject);
				// Counts the members by splitting on commas, so "a@x,b@x" gives 2. An empty list
				// still gives 1, because splitting "" yields one element.
				messageObj.setNumParticipant(jidList.split(",").length);
			}
			
			messageObj.setTextContent(text);
			messageObj.setHtmlContent(htmlText);
			messageObj.setHtmlSpanned(Html.fromHtml(htmlText, imageGetter, null));
			
			messageObj.setId(id);
			messageObj.setUid(id);
			messageObj.setStar(0);
			messageObj.setMesId(conv);
			messageObj.setChatKey(chatKey);
			messageObj.setDate(messageDate);
			messageObj.setDtStr(DateFormatHelper.formatDate(new Date(messageDate),
					DATE_FORMAT));
			try{
				// For a group this ends in the comma-joined member jids, because conv was replaced
				// above.
				messageObj.setAvatarPath("content://com.zalvitec.mobile.messenger.provider.Avatar/zalvitec.db/" + conv);
			}catch (Exception e){}
			messageObj.setNumUreadStr(String.valueOf(numUnread));
			// Example: rows with 2 and 3 unread give a totalUnread of 5.
			convInfo.totalUnread += numUnread;

			id++;

			convInfo.messages.add(messageObj);
			
	        cursor.moveToNext();
		}
		cursor.close();
		return convInfo;
	}
	
	/**
	 * Turns a picked content URI into a file system path, or returns null when no path can be
	 * derived. The && on the first test means that a content URI which is not a document URI falls
	 * through to the plain content and file branches, even on API 19 and above.
	 */
	public String getPathFromUri(Uri uri) {

        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(this, uri)) {
            String id;
            String[] split;
            Uri tempUri = null;

            if (isExternalStorageUri(uri)) {
                // External storage document ids look like "primary:DCIM/a.jpg", which maps to the
                // external storage directory plus "/DCIM/a.jpg". Other volumes fall out of this
                // block and return null.
                id = DocumentsContract.getDocumentId(uri);
                split = id.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }

            } else if (isMediaUri(uri)) {
                // Media document ids look like "image:42". The type picks the MediaStore table,
                // and the number becomes the _id that getDataColumn looks up.
                id = DocumentsContract.getDocumentId(uri);
                split = id.split(":");
                String docType = split[0];

                if ("image".equals(docType)) {
                    tempUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(docType)) {
                    tempUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(docType)) {
                    tempUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                return getDataColumn(tempUri, "_id=?", new String[]{split[1]});

            }

        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * Reads only the _data column of the first matching row. It returns null when the query yields
     * no cursor or no rows, and the finally block closes the cursor on every path.
     */
    public String getDataColumn(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};

        try {
            cursor = this.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                return cursor.getString(column_index);
            } else {
                return null;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
    
	/**
	 * Looks for a name in three places in turn: the conversation name store, then the roster's
	 * personal name for this account and jid, then the jid itself. A blank jid returns "" without
	 * any query.
	 */
	public String resolveDisplayName(String jid){
		if (StringUtils.isBlank(jid)){
			return "";
		}
		
		if (this.nameCache == null){
			this.nameCache = new ConversationNameStore(this.getApplicationContext());
		}
		
		String conversationName = this.nameCache.getConversationName(jid);
		if (conversationName != null){
			return conversationName;
		}
		
		String accountName = DubuMessengerApplication.getDataStore(this).user;
		Cursor curPrivateRes = this.getContentResolver().query(RosterProvider.rosterUri, null,
				"user=? and jid=?",
				new String[] { accountName, jid}, null);
		final int COL_PER_NAME = curPrivateRes.getColumnIndex("user_personal_name");
		String lookupName = "";
		curPrivateRes.moveToFirst();
		// When several roster rows match, the last one wins. A blank personal name falls through
		// to returning the jid.
		while (curPrivateRes.isAfterLast() == false) {
			lookupName = curPrivateRes.getString(COL_PER_NAME);
			curPrivateRes.moveToNext();
		}
		curPrivateRes.close();
		if (!StringUtils.isBlank(lookupName)){
			return lookupName;
		}
		else{
			return jid;
		}
	}
	
	/**
	 * Shows the installed versionName in the given TextView. Only for the latest_verion_name view
	 * is it replaced by the application's versionInfo name, and only when that versionCode is
	 * higher than the installed one. Any exception is swallowed, leaving the view as it was.
	 */
	public void showVersion(int versionNameView){
		try {
			PackageInfo pInfo  = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			String version = pInfo.versionName;
			
			TextView versionName = (TextView)this.findViewById(versionNameView);
			
			if (versionNameView == R.id.latest_verion_name){
				VersionMobileAppInfo versionInfo = DubuApplication.versionInfo;
				if (versionInfo!=null){
					if (versionInfo.getVersionCode() > pInfo.versionCode){
						version = versionInfo.getVersionName();
					}
				}
			}
			
			versionName.setText(getResources().getString(R.string.setting_version, version));
		} catch (Exception e) {
		}
	}
	
	public void onTransferProgress(long doneSize, long totalSize){};
	
	/**
	 * Detaches background drawable callbacks through the whole view tree, then empties each
	 * container. AdapterView is excluded because its removeAllViews throws
	 * UnsupportedOperationException, although its own background is still detached.
	 */
	protected void recycleView(View paramView){
		if (paramView.getBackground()!=null){
			paramView.getBackground().setCallback(null);
		}
		if ((paramView instanceof ViewGroup) && !(paramView instanceof AdapterView)) {
	    	for (int i=0; i<(((ViewGroup)paramView).getChildCount()); i++){
	    		recycleView(((ViewGroup)paramView).getChildAt(i));
	    	}
	        ((ViewGroup) paramView).removeAllViews();
	    }
		
	}
	
	/**
	 * Throws NullPointerException with the parameter name in the message, used as a precondition
	 * check.
	 */
	protected void requireNotNull(final Object notNull, final String param){	
		if (notNull == null)
			throw new NullPointerException("Error message: " + param);
	}
	
	/**
	 * Writes one value to the private "myPref" preferences with the editor method for its type. A
	 * value of any other type, or null, matches no branch, so the commit writes nothing new.
	 * Exceptions are logged, not rethrown.
	 */
	public void savePreference(String key, Object value){
		try{
			SharedPreferences settings;
			SharedPreferences.Editor editor;
			settings = getSharedPreferences("myPref", MODE_PRIVATE);
			editor = settings.edit();
			
			if (value instanceof String){
				editor.putString(key, value.toString());
			}
			else if (value instanceof Integer){
				editor.putInt(key, Integer.valueOf(value.toString()));
			}
			else if (value instanceof Long){
				editor.putLong(key, Long.valueOf(value.toString()));
			}
			else if (value instanceof Float){
				editor.putFloat(key, Float.valueOf(value.toString()));
			}
			else if (value instanceof Boolean){
				editor.putBoolean(key, Boolean.valueOf(value.toString()));
			}
			
			editor.commit();
		}catch (Exception e){
			Log.e("Nimbus Mail Settings", e.getMessage());
		}
	}
	
	/**
	 * Starts the named package's activity through the action in activitySpec, in a new task. The
	 * user name and password are added as extras only when that package is signed with the same
	 * certificate as this app. If no activity handles the intent, a yes/no dialog with the given
	 * title and message is shown instead.
	 */
	public void launchExternalApp(String packageName, String activitySpec, String title, String msg, String username, String password){
		Intent i = new Intent(activitySpec);
		i.setPackage(packageName);
		if (this.getPackageManager().checkSignatures(this.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH){
			i.putExtra("userName", username);
			i.putExtra("pwd", password);
		}
		try{
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}catch (android.content.ActivityNotFoundException ex){
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setTitle(title);
			alertbox.setMessage(msg);

			alertbox.setPositiveButton(android.R.string.yes, new MarketSearchListener(this, packageName));

			alertbox.setNegativeButton(android.R.string.no, new DismissListener(this));

			alertbox.show();
		}
	}
	
	/**
	 * Tests raw screen coordinates against the view's on-screen bounds, edges included. Example: a
	 * view at (100,200) sized 50x40 accepts x from 100 to 150 and y from 200 to 240.
	 */
	protected boolean isPointInView(View paramView, int paramInt1, int paramInt2) {
		int[] loc = new int[2];
		paramView.getLocationOnScreen(loc);

		int locX = loc[0];
		int locY = loc[1];
		int w = paramView.getWidth();
		int h = paramView.getHeight();
		return (paramInt1 >= locX) && (paramInt1 <= locX + w) && (paramInt2 >= locY) && (paramInt2 <= locY + h);
	}
	
	/**
	 * Works like resolveDisplayName but skips the conversation name store and first strips any
	 * "/resource" suffix, so "a@x/phone" is looked up as "a@x".
	 */
	public String lookupPersonalName(String jid){
		if (StringUtils.isBlank(jid)){
			return "";
		}
		
		if (jid != null && jid.contains("/")){
			jid = jid.substring(0, jid.indexOf("/"));
		}
		
		String accountName = DubuMessengerApplication.getDataStore(this).user;
		Cursor curPrivateRes = this.getContentResolver().query(RosterProvider.rosterUri, null,
				"user=? and jid=?",
				new String[] { accountName, jid}, null);
		final int COL_PER_NAME = curPrivateRes.getColumnIndex("user_personal_name");
		String lookupName = "";
		curPrivateRes.moveToFirst();
		while (curPrivateRes.isAfterLast() == false) {
			lookupName = curPrivateRes.getString(COL_PER_NAME);
			curPrivateRes.moveToNext();
		}
		curPrivateRes.close();
		if (!StringUtils.isBlank(lookupName)){
			return lookupName;
		}
		else{
			return jid;
		}
	}

	/**
	 * Must run before any content view is set, which is why onCreate calls it right after
	 * super.onCreate.
	 */
	protected void requestNoTitle() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * setupMenuBar tags the popup's children, in order, with these ids, and launchSuiteApp
	 * branches on the tag. Tag 4 matches no branch, so that item launches nothing here.
	 */
	public static int[] menuItemIds = new int[]{0, 2, 3, 4, 5};
	public void launchSuiteApp(int viewId){
		if (viewId == menuItemIds[0]){
			//Mail
			AccountInfo accountInfo = DubuMessengerApplication.getMessengerInstance().getAccountInfo();
			launchExternalApp("com.zalvitec.mobile", "com.zalvitec.mobile.mail.RUN",
					"Nimbus Mail", "Download from Google Play", accountInfo.getUserName(), accountInfo.getPassword());
		}
		else if (viewId == menuItemIds[1]){
			//Disk
			AccountInfo accountInfo = DubuMessengerApplication.getMessengerInstance().getAccountInfo();
			launchExternalApp("com.zalvitec.mobile.disk", "com.zalvitec.mobile.disk.RUN",
					"Nimbus Disk", "Download from Google Play", accountInfo.getUserName(), accountInfo.getPassword());
		}
		else if (viewId == menuItemIds[2]){
			//Calendar
			AccountInfo accountInfo = DubuMessengerApplication.getMessengerInstance().getAccountInfo();
			launchExternalApp("com.zalvitec.mobile.calendar", "com.zalvitec.mobile.calendar.RUN",
					"Nimbus Calendar", "Download from Google Play", accountInfo.getUserName(), accountInfo.getPassword());
		}
		else if (viewId == menuItemIds[4]){
			//SNS
			AccountInfo accountInfo = DubuMessengerApplication.getMessengerInstance().getAccountInfo();
			launchExternalApp("com.zalvitec.mobile.sns", "com.zalvitec.mobile.sns.RUN",
					"Nimbus SNS", "Download from Google Play", accountInfo.getUserName(), accountInfo.getPassword());
		}
	}
	
	protected void openMailManager(boolean autoLogin){
		Intent intent = new Intent(this, MailManagerActivity.class);
		intent.putExtra("autoLogin", autoLogin);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	public boolean isExternalStorageUri(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}
	/**
	 * Picks a resource string from the roster presence columns. A non-offline mobile mode wins,
	 * then web, then the general mode, which uses res_wclient when that is set. When there is no
	 * roster row or every mode is offline, it falls back to the mobile value.
	 */
	public String getPresenceType(String jid){
		if (StringUtils.isBlank(jid)){
			return "";
		}
		
		String accountName = DubuMessengerApplication.getDataStore(this).user;
		Cursor curPrivateRes = this.getContentResolver().query(RosterProvider.rosterUri, null,
				"jid=? and user=?",
				new String[] {jid, accountName}, null);
		final int COL_MODE = curPrivateRes.getColumnIndex("status_mode");
		final int COL_MODE_MOBILE = curPrivateRes.getColumnIndex("status_mode_mobile");
		final int COL_MODE_WEB = curPrivateRes.getColumnIndex("status_mode_web");
		final int COL_RES = curPrivateRes.getColumnIndex("res_wclient");
		int mobileStatusModelLookup = PresenceMode.offline.ordinal();
		int webStatusModelLookup = PresenceMode.offline.ordinal();
		int statusModelLookup = PresenceMode.offline.ordinal();
		String resLookup = null;
		curPrivateRes.moveToFirst();
		while (curPrivateRes.isAfterLast() == false) {
			statusModelLookup = curPrivateRes.getInt(COL_MODE);
			webStatusModelLookup = curPrivateRes.getInt(COL_MODE_WEB); 
			mobileStatusModelLookup = curPrivateRes.getInt(COL_MODE_MOBILE);
			resLookup = curPrivateRes.getString(COL_RES);
			curPrivateRes.moveToNext();
		}
		curPrivateRes.close();
		if (PresenceMode.offline.ordinal() != mobileStatusModelLookup){
			return "dubuMobIMC";
		}
		else if (PresenceMode.offline.ordinal() != webStatusModelLookup){
			return "dubuWebIMC";
		}
		else{
			if (PresenceMode.offline.ordinal() != statusModelLookup){
				String res = "dubuIMC";
				if (!StringUtils.isBlank(resLookup)){
					res = resLookup;
				}
				return res;
			}
			else{
				return "dubuMobIMC";
			}
		}
	}

	protected void onSetup(){}

	public boolean isMediaUri(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}
	/**
	 * Comma-joins the personal names of the group-chat members that the provider returns for conv.
	 * It returns "" when the cursor is null or has no rows.
	 */
	public String getRosterNames(String conv){
    	Cursor cursor = this.getContentResolver().query(RosterProvider.groupsChatMembersUri, null, 
    	null, new String[] {conv}, null);
    	String rosters = "";
    	if(cursor != null){
    		cursor.moveToFirst();
    		StringBuilder group = new StringBuilder();
    		final int COL_PER_NAME = cursor.getColumnIndex("user_personal_name");
    		String jidTmp = null;
    		while (cursor.isAfterLast() == false) {
    			jidTmp = cursor.getString(COL_PER_NAME);
    			if (group.length()>0){
    				group.append(",");
    			}
    			group.append(jidTmp);
    			cursor.moveToNext();
    		}
    		cursor.close();
    		rosters = group.toString();
    	}
    	return rosters;
    }
	
	public boolean isNetworkConnected(){
        return NetworkUtils.isNetworkConnected(this);
    }
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
		try{
			if (this.menuOpen) {
				if (!this.isPointInView(this.findViewById(R.id.popup_menubar), (int) paramMotionEvent.getRawX(), (int) paramMotionEvent.getRawY())){
					this.toggleMenu();
					return true;
				}
			}
		}catch (Exception e){
			Log.e("BaseActivity.dispatchTouchEvent", "", e);
		}
		return super.dispatchTouchEvent(paramMotionEvent);
	}
	
	public String getDbName(){
		return dbName;
	}
	/**
	 * Same query as getRosterNames but joins the jid column, giving for example "a@x,b@x", which
	 * loadConversations uses as the group's id and member count.
	 */
	public String getJidList(String conv){
    			Cursor cursor = this.getContentResolver().query(RosterProvider.groupsChatMembersUri, null, 
    			null, new String[] {conv}, null);
    			String rosters = "";
    			if(cursor != null){
    				cursor.moveToFirst();
    				StringBuilder group = new StringBuilder();
    				final int COL_JID = cursor.getColumnIndex("jid");
    				String jidTmp = null;
    				while (cursor.isAfterLast() == false) {
    					jidTmp = cursor.getString(COL_JID);
    					if (group.length()>0){
    						group.append(",");
    					}
    					group.append(jidTmp);
    					cursor.moveToNext();
    				}
    				cursor.close();
    				rosters = group.toString();
    			}
    			return rosters;
	}
	public String getCurrentJid(){
		return this.currentJid;
	}
	
	public void openCloseMenu(){
		
	}
	
	@Override
	public void finish(){
		super.finish();
		this.releaseResources();
	}
	
	public float getDensity(){
		Display display = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		
		return outMetrics.density;
	}
	
	@SuppressWarnings("deprecation")
	public int getScreenWidth(){
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
	
	@SuppressWarnings("deprecation")
	public int getScreenHeight(){
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}
	
	/**
	 * Registers with GCM when there is no stored registration id. Otherwise it sends the existing
	 * id to the server in a background task, but only if the server does not yet have it. A device
	 * without GCM support makes GCMRegistrar throw UnsupportedOperationException, which is caught,
	 * so registration is skipped.
	 */
	protected void registerGcm(){
		try{
            this.requireNotNull((Object) "YOUR_GCM_SENDER_ID", "SENDER_ID");
            
            // Make sure the device and the manifest support GCM.
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            
            //Get the existing registration id, if it exists.
            String regid = GCMRegistrar.getRegistrationId(this);

            if (StringUtils.isBlank(regid)) {
                //Registers the application with GCM.
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
                
            } else {
            	// device has already registered on GCM
                //Let's check if the device is already registered on our server
                if (!GcmUtils.isRegisteredOnServer(this)) {
                    // Send a registration request in the background
                    new GcmRegisterTask(this, this, regid).executeCompat();
                } 
            }		
		}
		catch (UnsupportedOperationException e){
		}
	}
	
	public void releaseResources() {
    	TextHelper.noOp();
    }
	
	/**
	 * Does nothing when the layout has no actionBar. Otherwise the header, the menu toggle area
	 * and every popup item share one MenuClickListener. The popup must have no more than five
	 * children, one for each menuItemIds entry.
	 */
	public void setupMenuBar(){
		RelativeLayout menuBar = (RelativeLayout) this.findViewById(R.id.actionBar);
		if (menuBar != null){
			MenuClickListener navListLst = new MenuClickListener(this);
			View menuBarLayout = menuBar.findViewById(R.id.menubar_right_layout);
			menuBarLayout.setOnClickListener(navListLst);
			
			menuBarLayout = menuBar.findViewById(R.id.top_menu_ctn);
			menuBarLayout.setOnClickListener(navListLst);
			
			LinearLayout auxLayout_left = (LinearLayout) this
					.findViewById(R.id.popup_menubar);
			// Pins the popup to the right edge, directly under the action bar.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)auxLayout_left.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.BELOW, R.id.actionBar);
			auxLayout_left.setLayoutParams(params);
			
			for (int i = 0; i < auxLayout_left.getChildCount(); i++) {
				auxLayout_left.getChildAt(i).setTag(menuItemIds[i]);
				auxLayout_left.getChildAt(i).setOnClickListener(navListLst);
			}
		}
		
	}
	
	/**
	 * Flips the popup between visible and gone, swapping the arrow icon and the header background
	 * to match. It needs the actionBar and popup_menubar views to exist in the current layout.
	 */
	public void toggleMenu(){
		RelativeLayout menuBar = (RelativeLayout) this.findViewById(R.id.actionBar);
		ImageView menuArrow = (ImageView) menuBar.findViewById(R.id.menubar_arrow);
		if (!menuOpen){
			menuArrow.setImageResource(R.drawable.menubar_arrowdown);
			menuBar.findViewById(R.id.menubar_right_layout).setBackgroundResource(R.drawable.menuheader_background);
			findViewById(R.id.popup_menubar).setVisibility(View.VISIBLE);
			menuOpen = true;
		}
		else{
			menuArrow.setImageResource(R.drawable.menubar_arrowup);
			menuBar.findViewById(R.id.menubar_right_layout).setBackgroundResource(android.R.color.transparent);
			findViewById(R.id.popup_menubar).setVisibility(View.GONE);
			menuOpen = false;
		}
	}

    /**
     * Runs on every post-resume. If the splash activity is registered it is finished and the
     * pending flag cleared. Otherwise, while a splash is still pending, it sets the application's
     * splashAutoClose flag.
     */
    protected void handleSplashReturn() {
        DubuMailSplashActivity activity = DubuMessengerApplication.getSplashActivity();
        if (activity != null) {
            activity.finish();
            this.splashPending = false;
        } else {
            if (this.splashPending){
            	DubuMessengerApplication.splashAutoClose = true;
            }
        }
    }

    protected void launchSplash() {
        // Marked pending before starting, so that handleSplashReturn can act on it when this
        // activity resumes.
        this.splashPending = true;
        Intent intent = new Intent(this, DubuMailSplashActivity.class);
        // NEW_TASK with MULTIPLE_TASK starts the splash in its own new task, separate from this
        // activity's stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_hold);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.requestNoTitle();
    	// Both helpers are created before subclasses set up their views, so later calls to
    	// loadConversations and resolveDisplayName can rely on them.
    	this.nameCache = new ConversationNameStore(this.getApplicationContext());
    	this.imageGetter = new EmoticonImageGetter(this, EmoticonImageGetter.LARGE_SCALE);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	this.releaseResources();
    }


    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	this.releaseResources();
    }
    
    @Override
	protected void onPause() {
    	super.onPause();
    	this.releaseResources();
		setForeground(false);
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i("BaseActivity", "onLowMemory");
        // Only logs and asks the VM for a garbage collection. No caches held here are dropped.
        System.gc();
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	this.releaseResources();
    	// Setting the flag after the previous activity's onPause cleared it keeps foreground true
    	// while switching screens.
    	setForeground(true);
    }
    
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after onResume has finished, so the splash is closed only once this activity is
        // back in front.
        this.handleSplashReturn();
    }

}
