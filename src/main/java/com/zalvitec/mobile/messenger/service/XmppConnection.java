/*
 * Wraps one Smack XMPP connection for the messenger service and mirrors what it sees into the
 * app's chat and roster content providers. connectAndLogin has to run first: it connects and logs
 * in, then installs the message, sending and ping listeners, resends unsent chat rows and creates
 * the group file transfer manager that the file methods depend on. Outgoing text is written as a
 * chat row before it goes out, and rows still at read = 0 are picked up again by
 * sendPendingMessages. File transfers are tracked in several maps keyed by row id, by stream key
 * or by room; the send, accept, cancel, complete and leave paths fill and empty these maps between
 * them. Results reach the UI through broadcast intents and through the TransferCallback given to
 * setServiceCallback.
 */
package com.zalvitec.mobile.messenger.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;

import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.activity.addressbook.AddressBookActivity;
import com.zalvitec.mobile.bizbean.messenger.ChatInfo;
import com.zalvitec.mobile.database.AppConfig;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.chat.room.ChatRoom;
import com.zalvitec.mobile.messenger.data.ChatProvider;
import com.zalvitec.mobile.messenger.data.DataStore;
import com.zalvitec.mobile.messenger.data.RosterProvider;
import com.zalvitec.mobile.messenger.exceptions.ServiceException;
import com.zalvitec.mobile.messenger.util.MediaScanClient;
import com.zalvitec.mobile.messenger.model.PresenceMode;
import com.zalvitec.mobile.utils.TextHelper;
import com.zalvitec.mobile.utils.messenger.MessengerUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang.StringUtils;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.carbons.Carbon;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.filetransfer.group.GroupFileTransferManager;
import org.jivesoftware.smackx.filetransfer.group.GroupFileTransferRequest;
import org.jivesoftware.smackx.filetransfer.group.GroupIncomingFileTransfer;
import org.jivesoftware.smackx.forward.Forwarded;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.MessageEvent;
import org.jivesoftware.smackx.packet.MultipleAddresses;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.packet.StreamInitiationNotify;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.jivesoftware.smackx.provider.AdHocCommandDataProvider;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.provider.MultipleAddressesProvider;
import org.jivesoftware.smackx.provider.RosterExchangeProvider;
import org.jivesoftware.smackx.provider.StreamInitiationNotifyProvider;
import org.jivesoftware.smackx.provider.GroupStreamInitiationProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.search.UserSearch;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmppConnection
implements MessengerService
{
  /**
   * Overwritten by every constructor call, so it refers to the most recently built connection
   * object.
   */
  public static MessengerService instance;

  /**
   * Columns read by sendPendingMessages. That method looks each one up by name, so the order here
   * does not matter.
   */
  private static final String[] CHAT_COLUMNS = { "_id", "jid", "message", "html_message", "date", "pid" };
  final XMPPConnection connection;
  private final ConnectionConfiguration connectionConfig;
  Roster roster;
  /**
   * Maps a stream key to its AbstractFileTransfer. sendGroupFiles and handleIncomingFileRequest
   * add entries; onFileTransferComplete, cancelTransfer and leaveRoom remove them.
   */
  HashMap fileStreamsByKey;
  /**
   * Maps a one-to-one stream key to its chat row id. sendFilesTo stores keys of the form ":b:c",
   * and handleIncomingFileRequest uses the map to ignore an offer it has already seen.
   */
  HashMap fileIdsByStreamKey;
  /**
   * Maps a row id to its FileTransferMonitor. onFileTransferComplete and cancelTransfer read
   * entries and drop them.
   */
  HashMap fileRequestsById;
  /**
   * Maps a group file's row id back to its stream key. Set by sendGroupFiles; read by
   * onFileTransferComplete and cancelTransfer.
   */
  HashMap fileIdToKey;
  /**
   * Maps a room JID to the row ids of the files being sent to it. onFileTransferComplete drops a
   * room's whole list once one of its transfers completes.
   */
  HashMap groupFileIdsByJid;
  /**
   * Maps a room's local part to the stream keys the user declined or abandoned.
   * handleIncomingFileRequest ignores offers whose key is listed here, and leaveRoom clears the
   * room's entry.
   */
  HashMap pendingFileSenders;
  /**
   * Maps a room's local part to the stream keys already announced to the user, so that a repeated
   * offer for the same stream is not announced again.
   */
  private HashMap pendingGroupFileSenders;
  MessageEventManager messageEventManager;
  private boolean messageEventListenersAdded;
  private PacketListener messageListener;
  RosterListener rosterListener;
  private PacketListener sendingListener;
  /**
   * The room joined most recently. joinOrCreateRoom replaces it; sendGroupMessage,
   * inviteNewMembers and saveRoomMembers do nothing, or only part of their work, while it is null.
   */
  ChatRoom multiUserChat;
  /**
   * Null until setServiceCallback is called, and cleared again by shutdown. connectAndLogin drops
   * the connection when it finds this null.
   */
  TransferCallback serviceCallBack;
  /**
   * True only while sendFilesTo runs with messageId -111. It decides which action
   * onFileTransferComplete broadcasts.
   */
  boolean groupTransfer;
  /**
   * Bound to the service's main looper. Chat and room sends are posted through it as MessageAdder
   * tasks, 200 ms later.
   */
  private Handler mainHandler = null;

  /**
   * One DiscoveryListener shared by every connect. joinOrCreateRoom removes it, and
   * registerMessageListeners adds it back on the next connect.
   */
  PacketListener iqListener = new DiscoveryListener(this);
  PacketListener participantListener = new ParticipantListener(this);

  private ConnectionListener connectionListener = new ConnectionHandler(this);

  final ContentResolver contentResolver;

  private MediaScanClient mediaScanCallback;

  private MediaScannerConnection mediaScanner;

  final DataStore config;

  private PacketListener pingListener;

  private boolean joiningRoom = false;

  private long lastPingTime;
  /**
   * Number of AvatarLoader threads the constructor starts. All of them share messageQueue.
   */
  private int threadCount = 1;

  /**
   * Consumed by the AvatarLoader threads; connect adds the account's own jabberId to it after each
   * fresh login.
   */
  BlockingQueue messageQueue = new LinkedBlockingQueue();

  Service service;
  /**
   * The action strings of these two intents are the ones the receivers in registerPingListeners
   * filter on, so they must match exactly.
   */
  private Intent pingIntent = new Intent("com.zalvitec.mobile.messenger.PING_ALARM");
  private Intent pongIntent = new Intent("com.zalvitec.mobile.messenger.PONG_TIMEOUT_ALARM");
  private PendingIntent pingAlarmIntent;
  private PingTimeoutReceiver pongTimeoutReceiver = new PingTimeoutReceiver(this);
  private BroadcastReceiver pingAlarmReceiver = new PingAlarmReceiver(this);
  /**
   * Armed by sendPing 33 s after each ping and cancelled by shutdown.
   */
  PendingIntent pongTimeoutIntent;
  int pingTimeoutMillis = 7000;
  /**
   * Maps a row id to the incoming FileTransferRequest. handleIncomingFileRequest fills it and
   * answerFileOffer reads it; cancelTransfer and onFileTransferComplete remove entries.
   */
  HashMap requestsById;
  /**
   * Non-null while a ping is unanswered; sendPing refuses to send another until it is cleared.
   * registerPingListeners resets it on every connect.
   */
  String pendingPingId;
  List pendingList = new ArrayList();
  BlockingQueue sendQueue = new LinkedBlockingQueue();
  /**
   * Null until the first connectAndLogin reaches setupGroupFileTransfer. sendFilesTo and receiving
   * files use it.
   */
  GroupFileTransferManager groupFileTransferManager;

  /**
   * Builds the connection from the DataStore without connecting; connectAndLogin connects. The
   * new object also becomes the static instance.
   */
  public XmppConnection(DataStore paramDataStore, ContentResolver paramContentResolver, Service paramService)
  {
    this.requestsById = new HashMap();
    this.fileStreamsByKey = new HashMap();
    this.fileIdsByStreamKey = new HashMap();
    this.fileRequestsById = new HashMap();
    this.fileIdToKey = new HashMap();
    this.groupFileIdsByJid = new HashMap();
    this.pendingFileSenders = new HashMap();
    this.pendingGroupFileSenders = new HashMap();
    // Assigned before any Smack work, so instance points here even if a later step of this
    // constructor throws.
    instance = this;
    this.config = paramDataStore;
    SmackAndroid.init(paramService.getApplicationContext());
    // A custom host or any port other than 5222 selects the form that takes host, port and service
    // name, with server as the service name; otherwise the configuration is given only the service
    // name.
    if ((this.config.customServer.length() > 0) || (this.config.port != 5222))
      this.connectionConfig = new ConnectionConfiguration(this.config.customServer, this.config.port, this.config.server);
    else
      this.connectionConfig = new ConnectionConfiguration(this.config.server);
    // Automatic reconnection is off. A new connection only comes from connectAndLogin, whose
    // connect step first drops an open connection.
    this.connectionConfig.setReconnectionAllowed(false);
    this.connectionConfig.setSendPresence(false);
    this.connectionConfig.setCompressionEnabled(false);
    this.connectionConfig.setDebuggerEnabled(this.config.smackDebug);
    // With SecurityMode.required the connection fails instead of continuing without TLS.
    if (paramDataStore.requireSsl)
      this.connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
    this.connection = new XMPPConnection(this.connectionConfig);
    this.contentResolver = paramContentResolver;
    this.service = paramService;
    this.mainHandler = new Handler(this.service.getMainLooper());
    // Built once for the lifetime of this object; addMessageEventListeners adds its listeners only
    // once.
    this.messageEventManager = new MessageEventManager(this.connection);
    // With threadCount 1 one loader thread is started. Every loader reads the same messageQueue.
    for (int i = 0; i < this.threadCount; i++)
      new AvatarLoader(this, this.messageQueue).start();
    Log.i("DubuMessenger.SmackableImp", "this.mXMPPConnection===" + this.connection.getHost());
    // Started at construction time, before any connection exists.
    new MessageSenderThread(this).start();
  }

  /**
   * Inserts a file-transfer row and returns its row id, or 0 if the insert returned null or
   * anything threw. paramInt 1 marks an outgoing file; any other value marks an incoming one,
   * which is also flagged waiting until acceptIncomingFile clears it. A non-blank paramString3 (a
   * room) is written as both group_chat and conv; otherwise the peer JID paramString2 is the
   * conversation.
   */
  private long insertFileTransfer(String paramString1, String paramString2, int paramInt, String paramString3)
  {
    long l1 = 0L;
    Uri localUri = null;
    try
    {
      ContentValues localContentValues = new ContentValues();
      localContentValues.put("path", paramString1);
      // Every transfer starts at status 0. onFileTransferComplete later writes the final status
      // into the same row.
      localContentValues.put("transfer_status", Integer.valueOf(0));
      localContentValues.put("jid", paramString2);
      localContentValues.put("from_me", Integer.valueOf(paramInt));
      localContentValues.put("resource", "dubuMobIMC");

      if (paramInt == 1)
      {
        localContentValues.put("read", Integer.valueOf(1));
        localContentValues.put("message", this.service.getString(R.string.send_a_file) + " " + getRosterName(paramString2));
      }
      else
      {
        localContentValues.put("read", Integer.valueOf(1));
        localContentValues.put("waiting", Integer.valueOf(1));
        localContentValues.put("message", this.service.getString(R.string.receive_a_file) + " " + getRosterName(paramString2));
      }
      localContentValues.put("chat_type", Integer.valueOf(1));
      localContentValues.put("date", Long.valueOf(System.currentTimeMillis()));
      // An exception from the account lookup here is caught below, so the method returns 0 and no
      // row is created.
      localContentValues.put("user", DubuMessengerApplication.getMessengerInstance().getAccountInfo().getUserName());
      if (!StringUtils.isBlank(paramString3))
      {
        localContentValues.put("group_chat", paramString3);
        localContentValues.put("conv", paramString3);
      }
      else
      {
        localContentValues.put("conv", paramString2);
      }
      localContentValues.put("multicast", Integer.valueOf(0));
      localUri = this.contentResolver.insert(ChatProvider.CONTENT_URI, localContentValues);
      if (localUri != null)
      {
        // The row id is the second path segment of the returned URI; a URI whose path is /chats/42
        // gives 42.
        l1 = Long.valueOf(localUri.getPathSegments().get(1)).longValue();
      }
    }
    catch (Exception e)
    {
      Log.e("INSERT DATA FILE TRANSFER", e.getMessage(), e);
    }
    return l1;
  }

  /**
   * Turns a ChatInfo into chat-table columns. conv, the conversation key, is the room id when
   * groupChatId is not blank and the peer JID otherwise, so room messages are filed under the
   * room.
   */
  public static ContentValues chatInfoToValues(ChatInfo chatInfo, String userName)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("from_me", Integer.valueOf(chatInfo.getDirection()));
    localContentValues.put("jid", chatInfo.getJid());
    localContentValues.put("message", chatInfo.getMessage());
    localContentValues.put("html_message", chatInfo.getHtmlMessage());
    // The read column stores the delivery status. Outgoing rows written with 0 are the ones
    // sendPendingMessages later resends.
    localContentValues.put("read", Integer.valueOf(chatInfo.getDeliveryStatus()));
    localContentValues.put("date", Long.valueOf(chatInfo.getTime()));
    localContentValues.put("pid", chatInfo.getPacketId());
    localContentValues.put("group_chat", chatInfo.getGroupChatId());
    localContentValues.put("resource", chatInfo.getResource());
    localContentValues.put("user", userName);
    localContentValues.put("num_unread", Integer.valueOf(chatInfo.getNumUnread()));
    localContentValues.put("msg_event_flag", Integer.valueOf(chatInfo.getMsgEventFlag()));
    localContentValues.put("multicast", Integer.valueOf(chatInfo.getMulticast()));

    if (StringUtils.isBlank(chatInfo.groupChatId))
      localContentValues.put("conv", chatInfo.jid);
    else
      localContentValues.put("conv", chatInfo.groupChatId);

    return localContentValues;
  }

  /**
   * Any presence type other than available maps to offline. Available with no mode maps to
   * available; otherwise PresenceMode.valueOf needs a constant with the same name as the Smack
   * mode, and throws IllegalArgumentException if there is none.
   */
  private PresenceMode presenceToMode(Presence paramPresence)
  {
    PresenceMode localPresenceMode = PresenceMode.available;
    if (paramPresence.getType() == Presence.Type.available)
    {
      if (paramPresence.getMode() != null)
        localPresenceMode = PresenceMode.valueOf(paramPresence.getMode().name());
    }
    else
      localPresenceMode = PresenceMode.offline;
    return localPresenceMode;
  }

  /**
   * Static, so it works without a connection. It takes the user from the application's
   * dataStore.jabberId, whereas saveChat uses this object's config.
   */
  private static void insertChat(ContentResolver paramContentResolver, ChatInfo chatInfo)
  {
    ContentValues localContentValues = chatInfoToValues(chatInfo, DubuMessengerApplication.getMessengerInstance().dataStore.jabberId);
    paramContentResolver.insert(ChatProvider.CONTENT_URI, localContentValues);
  }

  /**
   * Saves an outgoing message with delivery status 0 and no packet id. sendPendingMessages later
   * sends it and writes the packet id it generates back to the row.
   */
  public static void insertOutgoingMessage(ContentResolver paramContentResolver, String jid, String message)
  {
    // The plain text is stored as the message and the original HTML as html_message.
    String str1 = toPlainText(message);
    ChatInfo chatInfo = new ChatInfo();
    chatInfo.setDirection(1);
    chatInfo.setJid(jid);
    chatInfo.setMessage(str1);
    chatInfo.setHtmlMessage(message);
    chatInfo.setTime(System.currentTimeMillis());
    chatInfo.setResource("dubuMobIMC");
    chatInfo.setNumUnread(1);
    chatInfo.setDeliveryStatus(0);
    insertChat(paramContentResolver, chatInfo);
  }

  void saveChat(ChatInfo chatInfo)
  {
    ContentValues localContentValues = chatInfoToValues(chatInfo, this.config.jabberId);
    this.contentResolver.insert(ChatProvider.CONTENT_URI, localContentValues);
  }

  /**
   * The HTML text travels in this extension, while the message body carries only the plain text.
   */
  private void addEventExtension(String paramString, Message paramMessage)
  {
    MessageEventExtension localMessageEventExtension = new MessageEventExtension(this, paramString);
    paramMessage.addExtension(localMessageEventExtension);
  }

  /**
   * Stops at the first group that fails, because removeFromGroup throws a ServiceException; groups
   * after it keep the entry.
   */
  private void removeEntryFromGroups(RosterEntry paramRosterEntry)
    throws ServiceException
  {
    Iterator localIterator = paramRosterEntry.getGroups().iterator();
    while (localIterator.hasNext())
    {
      RosterGroup localRosterGroup = (RosterGroup)localIterator.next();
      removeFromGroup(localRosterGroup, paramRosterEntry);
    }
  }

  /**
   * Updates the row for (user, jid) and inserts a new one only when the update matched no row.
   */
  void updateRosterEntry(RosterEntry paramRosterEntry, String paramString)
  {
    ContentValues localContentValues = rosterEntryToValues(paramRosterEntry);
    String str = DubuMessengerApplication.getMessengerInstance().getAccountInfo().getUserName();
    if (this.contentResolver.update(RosterProvider.rosterUri, localContentValues, "user=? and jid = ?", new String[] { str, paramRosterEntry.getUser() }) == 0)
      insertRosterEntry(paramRosterEntry);
  }

  /**
   * Writes the presence into one of three columns chosen by resource: dubuMobIMC goes to
   * status_mode_mobile, dubuWebIMC to status_mode_web, and any other resource to status_mode
   * together with res_wclient. For dubuIMC whose client string equals this account's user name,
   * ignoring case, available mutes notifications and any other mode unmutes them.
   */
  void updatePresenceInDb(RosterEntry paramRosterEntry, String paramString1, Presence pres, String client)
  {
    ContentValues localContentValues = rosterEntryToValues(paramRosterEntry);
    // jabberId is the fallback if the account lookup throws.
    String str = this.config.jabberId;
    try
    {
      str = DubuMessengerApplication.getMessengerInstance().getAccountInfo().getUserName();
    }
    catch (Exception localException)
    {
    }
    // The stored value is the PresenceMode ordinal, so reordering that enum changes what rows
    // already in the table mean.
    int i = presenceToInt(pres);

    if ("dubuMobIMC".equals(paramString1))
    {
      localContentValues.put("status_mode_mobile", Integer.valueOf(i));
    }
    else
    {
      if ("dubuWebIMC".equals(paramString1))
      {
        localContentValues.put("status_mode_web", Integer.valueOf(i));
      }
      else
      {
        localContentValues.put("status_mode", Integer.valueOf(i));
        localContentValues.put("res_wclient", paramString1);
        if ("dubuIMC".equals(paramString1))
        {
          String str1 = StringUtils.trimToEmpty(client);
          if (str1.equalsIgnoreCase(str))
            if (i == PresenceMode.available.ordinal())
              DubuMessengerApplication.notificationsMuted = true;
            else
              DubuMessengerApplication.notificationsMuted = false;
        }
      }

    }

    if (this.contentResolver.update(RosterProvider.rosterUri, localContentValues, "user=? and jid = ?", new String[] { str, paramRosterEntry.getUser() }) == 0)
      insertRosterEntry(paramRosterEntry);
  }

  private void removeFromGroup(RosterGroup paramRosterGroup, RosterEntry paramRosterEntry)
    throws ServiceException
  {
    try
    {
      paramRosterGroup.removeEntry(paramRosterEntry);
    }
    catch (XMPPException localXMPPException)
    {
      throw new ServiceException(localXMPPException.getLocalizedMessage());
    }
  }

  /**
   * Stored roster statuses are enum ordinals; see presenceToMode for the mapping.
   */
  private int presenceToInt(Presence pres)
  {
    return presenceToMode(pres).ordinal();
  }

  /**
   * Splits a display name of the form Name(Dept) at its first '('. For example, "Ann(Dept)" gives
   * personal name "Ann" and company name "Dept"; a name with no '(' goes whole into both columns;
   * "(Dept)" leaves a blank personal name, which then falls back to "Dept".
   */
  ContentValues rosterEntryToValues(RosterEntry paramRosterEntry)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("jid", paramRosterEntry.getUser());
    String str1 = rosterDisplayName(paramRosterEntry);
    String str2 = str1;
    int i = str1.indexOf("(");
    if (i != -1)
    {
      str1 = str2.substring(0, i);
      str2 = str2.substring(i + 1);
      if (str2.endsWith(")"))
        str2 = str2.substring(0, str2.length() - 1);
    }
    else
    {
      str1 = str2;
    }
    if (StringUtils.isBlank(str1))
      str1 = str2;
    localContentValues.put("user_personal_name", str1);
    localContentValues.put("user_comp_name", str2);
    // Needs roster to be loaded already; the status stored may be null.
    localContentValues.put("status_message", roster.getPresence(paramRosterEntry.getUser()).getStatus());

    String str3 = this.config.jabberId;
    try
    {
      str3 = DubuMessengerApplication.getMessengerInstance().getAccountInfo().getUserName();
    }
    catch (Exception localException)
    {
    }
    localContentValues.put("user", str3);
    return localContentValues;
  }

  /**
   * Builds a fresh session. It drops any open connection, re-attaches the roster listener,
   * connects, adds the connection listener, sets up discovery, ping and receipts, then logs in
   * (registering the account first when paramBoolean is true), records the conference suffix and
   * sends presence. Failures become ServiceException: an XMPPException keeps its wrapped
   * throwable, and any other exception, including the one thrown here for a silent connect
   * failure, keeps its cause.
   */
  private void connect(boolean paramBoolean)
    throws ServiceException
  {
    Log.i("DubuMessenger.SmackableImp", "tryToConnect=======");
    try
    {
      try
      {
        SmackAndroid.init(this.service.getApplicationContext());
        Log.i("DubuMessenger.SmackableImp", "init SmackAndroid successfull.");
      }
      catch (Exception localException1)
      {
        Log.e("DubuMessenger.SmackableImp", "SmackAndroid.init", localException1);
      }

      if (this.connection.isConnected())
        try
        {
          this.connection.disconnect();
        }
        catch (Exception localException3)
        {
          debugLog("conn.disconnect() failed: " + localException3);
        }
      // Replies wait 30 s. Pings come from the alarm set in registerPingListeners.
      SmackConfiguration.setPacketReplyTimeout(30000);

      // registerRosterListener removes the previous listener first, so repeated connects do not
      // stack listeners.
      registerRosterListener();

      this.connection.connect();

      if (!this.connection.isConnected())
        throw new ServiceException("SMACK connect failed without exception!");
      // Added only after a successful connect; a failed attempt leaves no listener from this call.
      this.connection.addConnectionListener(this.connectionListener);

      setupServiceDiscovery();

      // An already-authenticated connection skips both registration and login. The jabberId is
      // queued for the loader threads only after a new login.
      if (!this.connection.isAuthenticated())
      {
        // paramBoolean true registers the account on the server with the same user name and
        // password that the login below uses.
        if (paramBoolean)
        {
          AccountManager localAccountManager = new AccountManager(this.connection);
          localAccountManager.createAccount(this.config.userName, this.config.password);
        }
        this.connection.login(this.config.userName, this.config.password, this.config.resource);
        messageQueue.add(config.jabberId);
      }

      // e.g. service (domain) d gives "@conference.d", also when the host is an address. Room JIDs
      // elsewhere are built from this.
      this.config.conferenceSuffix = "@conference." + this.connection.getServiceName();
      DubuMessengerApplication.getMessengerInstance().dataStore.conferenceSuffix = this.config.conferenceSuffix;
      // sendInitialPresence() sends the initial available presence here, since setSendPresence(false) keeps
      // login from sending one.
      sendInitialPresence();
    }
    catch (XMPPException localException2)
    {
      throw new ServiceException(localException2.getLocalizedMessage(), localException2.getWrappedThrowable());
    }
    catch (Exception localException3)
    {
      throw new ServiceException(localException3.getLocalizedMessage(), localException3.getCause());
    }
  }

  /**
   * Runs once when the class loads, so every provider is in place before the first connection
   * parses anything.
   */
  static
  {
    registerProviders();
  }

  /**
   * Adds jid paramString1 named paramString2 to the single group paramString3, re-fetching the
   * roster first.
   */
  private void addRosterEntry(String paramString1, String paramString2, String paramString3)
    throws ServiceException
  {
    this.roster = this.connection.getRoster();
    try
    {
      this.roster.createEntry(paramString1, paramString2, new String[] { paramString3 });
    }
    catch (XMPPException localXMPPException)
    {
      throw new ServiceException(localXMPPException.getLocalizedMessage());
    }
  }

  private void insertRosterEntry(RosterEntry paramRosterEntry)
  {
    ContentValues localContentValues = rosterEntryToValues(paramRosterEntry);
    Uri localUri = this.contentResolver.insert(RosterProvider.rosterUri, localContentValues);
    debugLog("addRosterEntryToDB: Inserted " + localUri);
  }

  /**
   * Matches the row by this account's jabberId and the message's packet id.
   */
  void markMessageRead(Message paramMessage)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("read", Integer.valueOf(1));
    String[] arrayOfString = { this.config.jabberId, paramMessage.getPacketID() };
    this.contentResolver.update(ChatProvider.CONTENT_URI, localContentValues, "user=? and pid=?", arrayOfString);
  }

  /**
   * Uses the entry's name, then the JID's local part, then the whole JID. For example, an unnamed
   * "bob@host" gives "bob", and an unnamed "host" gives "" from parseName and so falls back to
   * "host".
   */
  private String rosterDisplayName(RosterEntry paramRosterEntry)
  {
    String str = paramRosterEntry.getName();
    if ((str == null) || (str.length() <= 0))
    {
      str = org.jivesoftware.smack.util.StringUtils.parseName(paramRosterEntry.getUser());
      if (str.length() <= 0)
        str = paramRosterEntry.getUser();
    }
    return str;
  }

  // Replaces each marker-enclosed emoticon id with its tooltip text and drops the markers.
  public static String restoreEmoticons(String contents)
  {
    Object localObject = contents;
    int token1 = contents.indexOf("dubuXXXMessengerdubuXXX");
    // Walks marker pairs left to right. For text a<M>smile<M>b, where <M> is the marker, the id
    // "smile" is looked up, and the search resumes after the closing marker.
    while (token1 >= 0)
    {
      String text2 = contents.substring(token1 + "dubuXXXMessengerdubuXXX".length(), contents.length());
      int token2 = text2.indexOf("dubuXXXMessengerdubuXXX");
      if (token2 >= 0)
      {
        String str1 = text2.substring(0, token2);
        String str2 = emoticonFor(str1);
        // String.replace swaps every occurrence of this same marked id at once, not only the one
        // just found.
        localObject = ((String)localObject).replace("dubuXXXMessengerdubuXXX" + str1 + "dubuXXXMessengerdubuXXX", str2);
        text2 = text2.substring(token2 + "dubuXXXMessengerdubuXXX".length(), text2.length());
        contents = text2;
        token1 = contents.indexOf("dubuXXXMessengerdubuXXX");
      }
      else
      {
        // An opening marker with no closing partner ends the walk; the final replaceAll then
        // strips the lone marker.
        break;
      }
    }
    return ((String)localObject).replaceAll("dubuXXXMessengerdubuXXX", "");
  }

  static void registerProviders()
  {
    // Smack's own start first: its startup classes register ServiceDiscoveryManager's creation
    // listener before the managers that ask it for features (setIdentityName below would
    // otherwise load it last, and a new connection would have no discovery manager).
    SmackConfiguration.getVersion();
    ProviderManager.getInstance().addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());
    // The manager keeps one provider per element name and namespace. The later jabber:x:delay
    // registration with DelayInformationProvider therefore replaces the one made here.
    ProviderManager.getInstance().addExtensionProvider("delay", "urn:xmpp:delay", new DelayInfoProvider());
    ProviderManager.getInstance().addExtensionProvider("x", "jabber:x:delay", new DelayInfoProvider());
    ProviderManager.getInstance().addExtensionProvider("forwarded", "urn:xmpp:forward:0", new Forwarded.Provider());
    // The element name "received" is registered under both the carbons and the receipts namespace;
    // the two are keyed separately, so they do not collide.
    ProviderManager.getInstance().addExtensionProvider("sent", "urn:xmpp:carbons:2", new Carbon.Provider());
    ProviderManager.getInstance().addExtensionProvider("received", "urn:xmpp:carbons:2", new Carbon.Provider());
    ProviderManager.getInstance().addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
    ProviderManager.getInstance().addExtensionProvider("request", "urn:xmpp:receipts", new DeliveryReceiptRequest.Provider());
    ProviderManager.getInstance().addIQProvider("ping", "urn:xmpp:ping", new PingProvider());
    ServiceDiscoveryManager.setIdentityName("DubuMessenger");
    ServiceDiscoveryManager.setIdentityType("phone");

    ProviderManager.getInstance().addIQProvider("query", "jabber:iq:private", new PrivateDataManager.PrivateDataIQProvider());

    // Looked up by class name, so a missing class only logs a warning and registration carries on.
    try
    {
      ProviderManager.getInstance().addIQProvider("query", "jabber:iq:time", Class.forName("org.jivesoftware.smackx.packet.Time"));
    }
    catch (ClassNotFoundException localClassNotFoundException1)
    {
      Log.w("TestClient", "Can't load class for org.jivesoftware.smackx.packet.Time");
    }

    ProviderManager.getInstance().addExtensionProvider("x", "jabber:x:roster", new RosterExchangeProvider());

    ProviderManager.getInstance().addExtensionProvider("x", "jabber:x:event", new MessageEventProvider());
    ProviderManager.getInstance().addExtensionProvider("active", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
    ProviderManager.getInstance().addExtensionProvider("composing", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
    ProviderManager.getInstance().addExtensionProvider("paused", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
    ProviderManager.getInstance().addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
    ProviderManager.getInstance().addExtensionProvider("gone", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
    ProviderManager.getInstance().addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im", new XHTMLExtensionProvider());
    ProviderManager.getInstance().addExtensionProvider("x", "jabber:x:conference", new GroupChatInvitation.Provider());
    ProviderManager.getInstance().addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());
    // Same key as the disco#info registration above; this newer provider instance replaces the
    // earlier one.
    ProviderManager.getInstance().addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());
    ProviderManager.getInstance().addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
    ProviderManager.getInstance().addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
    ProviderManager.getInstance().addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());
    ProviderManager.getInstance().addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());
    ProviderManager.getInstance().addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());

    // A missing Version class is ignored without logging.
    try
    {
      ProviderManager.getInstance().addIQProvider("query", "jabber:iq:version", Class.forName("org.jivesoftware.smackx.packet.Version"));
    }
    catch (ClassNotFoundException localClassNotFoundException2)
    {
    }

    ProviderManager.getInstance().addIQProvider("vCard", "vcard-temp", new VCardProvider());
    ProviderManager.getInstance().addIQProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageRequest.Provider());
    ProviderManager.getInstance().addExtensionProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());
    ProviderManager.getInstance().addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());
    ProviderManager.getInstance().addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());
    ProviderManager.getInstance().addIQProvider("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup", new SharedGroupsInfo.Provider());
    ProviderManager.getInstance().addExtensionProvider("addresses", "http://jabber.org/protocol/address", new MultipleAddressesProvider());

    // Incoming si offers are parsed by the group provider, and si#notify by
    // StreamInitiationNotifyProvider, which reads what sendStreamNotify sends.
    ProviderManager.getInstance().addIQProvider("si", "http://jabber.org/protocol/si", new GroupStreamInitiationProvider());
    ProviderManager.getInstance().addIQProvider("si", "http://jabber.org/protocol/si#notify", new StreamInitiationNotifyProvider());
    ProviderManager.getInstance().addIQProvider("query", "http://jabber.org/protocol/bytestreams", new BytestreamsProvider());

    ProviderManager.getInstance().addIQProvider("query", "jabber:iq:privacy", new PrivacyProvider());

    ProviderManager.getInstance().addIQProvider("command", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider());
    ProviderManager.getInstance().addExtensionProvider("malformed-action", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.MalformedActionError());
    ProviderManager.getInstance().addExtensionProvider("bad-locale", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.BadLocaleError());
    ProviderManager.getInstance().addExtensionProvider("bad-payload", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.BadPayloadError());
    ProviderManager.getInstance().addExtensionProvider("bad-sessionid", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.BadSessionIDError());
    ProviderManager.getInstance().addExtensionProvider("session-expired", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.SessionExpiredError());
  }

  /**
   * Returns the tooltip text for an emoticon id, or the id itself. An id not in the map yields
   * null, and the resulting NullPointerException is caught.
   */
  public static String emoticonFor(String id)
  {
    String str = id;
    try
    {
      str = LoginActivity.emoticonTooltipIcons.get(id).toString();
    }
    catch (Exception localException)
    {
    }
    return str;
  }

  private void doNothing()
  {
  }

  private void addMessageEventListeners()
  {
    // The manager lives as long as this object, so its listeners are added once, not per connect.
    if (this.messageEventListenersAdded)
      return;
    this.messageEventListenersAdded = true;
    this.messageEventManager.addMessageEventRequestListener(new MessageEventRequestListener(this));

    this.messageEventManager.addMessageEventNotificationListener(new MessageEventNotificationListener(this));
  }

  /**
   * An empty name never creates a group; whatever getGroup returned, possibly null, comes back.
   */
  private RosterGroup getOrCreateGroup(String paramString)
  {
    RosterGroup localRosterGroup1 = this.roster.getGroup(paramString);
    if ((paramString.length() > 0) && (localRosterGroup1 == null))
    {
      RosterGroup localRosterGroup2 = this.roster.createGroup(paramString);
      localRosterGroup1 = localRosterGroup2;
    }
    return localRosterGroup1;
  }

  /**
   * Run on every connect after connecting. Incoming receipt requests are answered automatically,
   * and receipts for our own messages go to ReceiptListener.
   */
  private void setupServiceDiscovery()
  {
    ServiceDiscoveryManager localServiceDiscoveryManager = ServiceDiscoveryManager.getInstanceFor(this.connection);
    // getInstanceFor can return null when no manager was created for this connection; then one is
    // built directly.
    if (localServiceDiscoveryManager == null)
      localServiceDiscoveryManager = new ServiceDiscoveryManager(this.connection);
    localServiceDiscoveryManager.addFeature("http://jabber.org/protocol/disco#info");

    PingManager localPingManager = PingManager.getInstanceFor(this.connection);
    // Ping minimum interval of 10 s.
    localPingManager.setPingMinimumInterval(10000);

    DeliveryReceiptManager localDeliveryReceiptManager = DeliveryReceiptManager.getInstanceFor(this.connection);
    localDeliveryReceiptManager.enableAutoReceipts();
    localDeliveryReceiptManager.addReceiptReceivedListener(new ReceiptListener(this));
  }

  /**
   * Upserts every current roster entry, then deletes the roster rows whose jid is not among them.
   */
  final void deleteMissingRosterEntries()
  {
    this.roster = this.connection.getRoster();
    Collection localCollection = this.roster.getEntries();
    StringBuilder localStringBuilder = new StringBuilder("jid NOT IN (");
    // First-item flag: no comma is written before the first JID.
    int i = 1;
    Iterator localIterator = localCollection.iterator();
    RosterEntry localRosterEntry = null;
    while (localIterator.hasNext())
    {
      localRosterEntry = (RosterEntry)localIterator.next();
      updateRosterEntry(localRosterEntry, null);
      if (i != 0)
        i = 0;
      else
        localStringBuilder.append(",");
      // Single quotes are doubled for SQL. For example, "o'neil@host" becomes 'o''neil@host'.
      localStringBuilder.append("'").append(localRosterEntry.getUser().replace("'", "''")).append("'");
    }
    localStringBuilder.append(")");
    // The NOT IN clause has no user condition, so it acts on roster rows of every stored account.
    int j = this.contentResolver.delete(RosterProvider.rosterUri, localStringBuilder.toString(), null);
  }

  /**
   * An unknown JID is skipped without error; only a server refusal becomes ServiceException.
   */
  private void removeRosterEntry(String packet)
    throws ServiceException
  {
    this.roster = this.connection.getRoster();
    try
    {
      RosterEntry localRosterEntry = this.roster.getEntry(packet);
      if (localRosterEntry != null)
        this.roster.removeEntry(localRosterEntry);
    }
    catch (XMPPException localXMPPException)
    {
      throw new ServiceException(localXMPPException.getLocalizedMessage());
    }
  }

  // Emoticon images are turned into marker-enclosed ids before the HTML is stripped.
  private static String toPlainText(String paramString)
  {
    // Both the emoticon image prefix and the .gif"> ending become the marker before cleanHtml and
    // Html.fromHtml remove the remaining markup; restoreEmoticons then turns each marked id into
    // its tooltip text.
    Spanned localSpanned = Html.fromHtml(TextHelper.cleanHtml(paramString.replaceAll("<img src=\"ept_ea4cfbc2/", "dubuXXXMessengerdubuXXX").replaceAll(".gif\">", "dubuXXXMessengerdubuXXX")));
    return restoreEmoticons(localSpanned.toString());
  }

  /**
   * Updates every roster row of every account with no selection; called from shutdown.
   */
  private void setAllOffline()
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("status_mode", Integer.valueOf(PresenceMode.offline.ordinal()));
    localContentValues.put("status_mode_mobile", Integer.valueOf(PresenceMode.offline.ordinal()));
    localContentValues.put("status_mode_web", Integer.valueOf(PresenceMode.offline.ordinal()));
    this.contentResolver.update(RosterProvider.rosterUri, localContentValues, null, null);
  }

  /**
   * Removing the old listener first keeps repeated connects from delivering each roster change
   * twice.
   */
  private void registerRosterListener()
  {
    this.roster = this.connection.getRoster();
    if (this.rosterListener != null)
      this.roster.removeRosterListener(this.rosterListener);
    this.rosterListener = new RosterChangeHandler(this);
    this.roster.addRosterListener(this.rosterListener);
  }

  /**
   * Stores the member list for the current room. If the insert throws, it falls back to updating
   * the existing row for that room_id, and a second failure is dropped.
   */
  final void saveRoomMembers(String paramString)
  {
    try
    {
      if (this.multiUserChat != null)
      {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("chat_members", paramString);
        localContentValues.put("room_id", this.multiUserChat.getRoom());
        this.contentResolver.insert(RosterProvider.groupsChatUri, localContentValues);
      }
    }
    catch (Exception localException1)
    {
      try
      {
        if (this.multiUserChat != null)
        {
          ContentValues localContentValues = new ContentValues();
          localContentValues.put("chat_members", paramString);
          this.contentResolver.update(RosterProvider.groupsChatUri, localContentValues, "room_id=?", new String[] { this.multiUserChat.getRoom() });
        }
      }
      catch (Exception localException2)
      {
      }

    }
  }

  /**
   * Moves the entry into a single group: one roster set naming paramString2 as its only group,
   * so "" just ungroups it. (Leaving each group and then joining the new one sent the old groups
   * again: Smack applies the server's pushes for the leaves only after the join is built.)
   */
  private void addEntryToGroup(String paramString1, String paramString2)
    throws ServiceException
  {
    this.roster = this.connection.getRoster();
    // An unknown JID makes getEntry return null, and the next line then throws
    // NullPointerException rather than ServiceException.
    RosterEntry localRosterEntry = this.roster.getEntry(paramString1);
    RosterPacket localRosterPacket = new RosterPacket();
    localRosterPacket.setType(IQ.Type.SET);
    RosterPacket.Item localItem = new RosterPacket.Item(localRosterEntry.getUser(), localRosterEntry.getName());
    if (paramString2.length() != 0)
      localItem.addGroupName(paramString2);
    localRosterPacket.addRosterItem(localItem);
    // The collector is created before sending so that a fast reply cannot arrive unobserved; it is
    // cancelled after one result.
    PacketCollector localCollector = this.connection.createPacketCollector(new PacketIDFilter(localRosterPacket.getPacketID()));
    this.connection.sendPacket(localRosterPacket);
    // Waits up to the reply timeout, 30 s as set in connect. A null result means no answer came in
    // time.
    IQ localIQ = (IQ)localCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
    localCollector.cancel();
    if ((localIQ == null) || (localIQ.getType() == IQ.Type.ERROR))
      throw new ServiceException(localIQ == null ? "No response from the server." : localIQ.getError().toString());
  }

  /**
   * Strips the resource and lowercases. For example, "A@Host/res" gives "a@host"; text without '/'
   * is only lowercased.
   */
  final String bareJid(String paramString)
  {
    return paramString.split("/")[0].toLowerCase();
  }

  /**
   * Replaces the IQ ping listener, clears any pending ping, builds both pending intents, registers
   * both receivers and starts the repeating ping alarm.
   */
  private void registerPingListeners()
  {
    this.pendingPingId = null;
    if (this.pingListener != null)
      this.connection.removePacketListener(this.pingListener);
    this.pingListener = new PingPacketListener(this);
    PacketFilter localPacketFilter = new PacketTypeFilter(IQ.class);
    this.connection.addPacketListener(this.pingListener, localPacketFilter);
    // FLAG_UPDATE_CURRENT: an existing pending intent is reused with fresh extras.
    this.pingAlarmIntent = PendingIntent.getBroadcast(this.service.getApplicationContext(), 0, this.pingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    this.pongTimeoutIntent = PendingIntent.getBroadcast(this.service.getApplicationContext(), 0, this.pongIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    this.service.registerReceiver(this.pingAlarmReceiver, new IntentFilter("com.zalvitec.mobile.messenger.PING_ALARM"));
    this.service.registerReceiver(this.pongTimeoutReceiver, new IntentFilter("com.zalvitec.mobile.messenger.PONG_TIMEOUT_ALARM"));
    AlarmManager alarmManager = (AlarmManager)this.service.getSystemService(Context.ALARM_SERVICE);
    // The first ping comes about 15 min from now, then roughly every 15 min as batched by the
    // system.
    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, this.pingAlarmIntent);
  }

  final void updateRoomMembers(String paramString1, String paramString2)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("chat_members", paramString1);
    this.contentResolver.update(RosterProvider.groupsChatUri, localContentValues, "room_id=?", new String[] { paramString2 });
  }

  /**
   * Returns the part after the first '/'. For example, "a@b/res" gives "res", "a@b/x/y" gives "x"
   * because split cuts at every '/', and a string without '/' gives "".
   */
  final String resourceOf(String paramString)
  {
    String[] arrayOfString = paramString.split("/");
    if (arrayOfString.length > 1)
      return arrayOfString[1];
    return "";
  }

  /**
   * Watches outgoing Message packets only, replacing the listener from the previous connect.
   */
  private void createSendingListener()
  {
    if (this.sendingListener != null)
      this.connection.removePacketSendingListener(this.sendingListener);
    this.sendingListener = new SendingListener(this);
    this.connection.addPacketSendingListener(this.sendingListener, new PacketTypeFilter(Message.class));
  }

  /**
   * Builds a roster-group row from a prefixed name. "PAB\" sets cat_type 0, "CAB\" 1, "AAB\" 3,
   * and any other name keeps cat_type 0 and its full text. group_type defaults to 1; a PAB name
   * starting with the System_General constant gets Integer.MAX_VALUE, and any name starting with
   * the System_Favorites constant gets 0. For example, "CAB\Sales" gives roster_group "Sales",
   * cat_type 1, group_type 1.
   */
  final ContentValues rosterGroupValues(String paramString)
  {
    int i = 0;
    int j = 1;
    ContentValues localContentValues = new ContentValues();
    String str1 = paramString;
    // The Java literal "PAB\\" is PAB followed by a single backslash, which is four characters
    // long.
    if (paramString.startsWith("PAB\\"))
    {
      i = 0;
      str1 = paramString.substring("PAB\\".length());
      if (str1.startsWith("DMC_66700335719D_System_General"))
        j = Integer.MAX_VALUE;
    }
    else if (paramString.startsWith("CAB\\"))
    {
      i = 1;
      str1 = paramString.substring("CAB\\".length());
    }
    else if (paramString.startsWith("AAB\\"))
    {
      i = 3;
      str1 = paramString.substring("AAB\\".length());
    }
    // Checked after the prefix is cut, so the Favorites rule applies under every prefix and wins
    // over the PAB default.
    if (str1.startsWith("DMC_66700335719D_System_Favorites"))
      j = 0;
    localContentValues.put("roster_group", str1);
    localContentValues.put("cat_type", Integer.valueOf(i));
    localContentValues.put("group_type", Integer.valueOf(j));
    String str2 = this.config.jabberId;
    try
    {
      str2 = DubuMessengerApplication.getMessengerInstance().getAccountInfo().getUserName();
    }
    catch (Exception localException)
    {
    }
    localContentValues.put("user", str2);
    return localContentValues;
  }

  /**
   * Swaps in a new MessageHandler and adds iqListener back, since joinOrCreateRoom takes that
   * listener off the connection.
   */
  private void registerMessageListeners()
  {
    if (this.messageListener != null)
      this.connection.removePacketListener(this.messageListener);
    PacketTypeFilter localPacketTypeFilter1 = new PacketTypeFilter(Message.class);
    this.messageListener = new MessageHandler(this);
    this.connection.addPacketListener(this.messageListener, localPacketTypeFilter1);
    PacketTypeFilter localPacketTypeFilter2 = new PacketTypeFilter(IQ.class);
    this.connection.addPacketListener(this.iqListener, localPacketTypeFilter2);
  }

  private void setupGroupFileTransfer()
  {
    // Built only once. Because connection is final, later reconnects keep using the same manager
    // and its listeners.
    if (this.groupFileTransferManager == null)
    {
      this.groupFileTransferManager = new GroupFileTransferManager(this.connection);
      this.groupFileTransferManager.addNotifyListener(new GroupNotifyListener(this));
      this.groupFileTransferManager.addFileTransferListener(new GroupFileTransferListener(this));
    }
  }

  final void deleteRosterEntryFromDB(String paramString)
  {
    String str = DubuMessengerApplication.getMessengerInstance().getAccountInfo().getUserName();
    int i = this.contentResolver.delete(RosterProvider.rosterUri, "user=? and jid = ?", new String[] { str, paramString });
    debugLog("deleteRosterEntryFromDB: Deleted " + i + " entries");
  }

  /**
   * The body is empty, so every debugLog call produces no output.
   */
  final void debugLog(String paramString)
  {
  }

  /**
   * Sends one message addressed to this account's multicast address, with each non-empty recipient
   * as a bcc address. It saves one outgoing row per recipient, and all those rows share one packet
   * id. Returns 0 after sending, 1 for an empty list, and -1 if sendPacket threw.
   */
  protected int sendMultipleAddressedMessage(String body, List recipients, List extensions)
  {
	  String listReceiver = null;
	  int result = 0;
	  if (recipients.size() > 0){
		  listReceiver = "";
	    	
	      MultipleAddresses ma = new MultipleAddresses();
	      // The shared extensions list carries the address block only for this send. It is taken
	      // out after the send, so the next block starts without it.
	      extensions.add(ma);
	      ExtendedMessage message = new ExtendedMessage(this);

	      String htmlMsg2 = body;
	      // Html.fromHtml is used here instead of toPlainText, so emoticon images are not turned
	      // into tooltip text in the multicast body.
	      String plainMsg2 = Html.fromHtml(body).toString();

	      message.setBody(plainMsg2);

	      String msgext = htmlMsg2;

	      addEventExtension(msgext, message);
	      message.addExtensions(extensions);

	      ChatInfo chat = new ChatInfo();
	      chat.setDirection(1);
	      chat.setMessage(plainMsg2);
	      chat.setHtmlMessage(htmlMsg2);
	      chat.setTime(System.currentTimeMillis());
	      chat.setPacketId(message.getPacketID());
	      chat.setResource(this.config.resource);
	      chat.setNumUnread(1);
	      chat.setMulticast(1);
	      // A null or empty recipient is still appended to the logged list but gets no address and
	      // no row.
	      for (int i=0;i<recipients.size();i++){
	        String email = (String)recipients.get(i);
	        listReceiver += email;
	        listReceiver += ";";
	        if (email != null && !email.equals("")){
	          ma.addAddress("bcc", email, "", "", false, "");
	          chat.setJid(email);
	          // The same ChatInfo is saved again with only the jid changed, so every row gets the
	          // same time, packet id and multicast flag 1.
	          saveChat(chat);
	        }
	      }
	      // The message goes only to this multicast address; the recipients travel solely as bcc
	      // entries of the addresses extension.
	      message.setTo(TextHelper.buildMulticastAddress(DubuMessengerApplication.getMessengerInstance().getAccountInfo().getUserName()));
	      System.out.println("List receivers: "+listReceiver);
	      System.out.println("SXML: "+message.toXML());
	      try{
	    	 this.connection.sendPacket(message);
	    	 extensions.remove(ma);  
	      }catch(Exception ex){
	     	extensions.remove(ma);
	     	result = -1;
	     	ex.printStackTrace();
	     }
	    }else{ result = 1;}
    
    return result;
  }

  /**
   * Splits recipients into blocks and sends each block as one multicast message. Returns -1 for an
   * empty array and 0 otherwise, whatever the individual block sends returned.
   */
  protected int sendToRecipientBlocks(String body, String[] recipients, List extensions)
  {
    int block_max_default = 100;
    int block_min_default = 20;
    int res = 0;
    if (recipients.length > 0)
    {
      // multicastBlockSize from 1 to 100 is used as is, 0 or less becomes 20, and anything above
      // 100 stays 100. For example, 250 recipients at size 100 go out as blocks of 100, 100 and
      // 50.
      if (this.config.multicastBlockSize <= 100)
      {
        if (this.config.multicastBlockSize <= 0)
          block_max_default = block_min_default;
        else
          block_max_default = this.config.multicastBlockSize;
      }
      List block = new ArrayList();
      System.out.println("Total of receiver: " + recipients.length);
      System.out.println("Multicast block size: " + block_max_default);
      int val = 0;
      for (int i = 0; i < recipients.length; i++)
      {
        block.add(recipients[i]);
        // The same list is cleared and reused after each send. That works because
        // sendMultipleAddressedMessage has finished reading it by the time it returns.
        if (block.size() == block_max_default)
        {
          System.out.println("Block: " + val + ". Size: " + block.size());
          sendMultipleAddressedMessage(body, block, extensions);
          block.clear();
          val++;
        }
      }

      if (block.size() > 0)
      {
        System.out.println("Last Block. Size: " + block.size());
        sendMultipleAddressedMessage(body, block, extensions);
      }
    }
    else
    {
      res = -1;
    }

    return res;
  }
  
  /**
   * Takes the XHTML-IM extension's XML, strips its wrapper tags and Base64-decodes the rest into
   * text using the platform default charset. No extension, or any failure, gives "".
   */
  protected String extractXhtmlBody(Message paramMessage)
  {
    try
    {
      PacketExtension localPacketExtension = paramMessage.getExtension("x", "http://jabber.org/protocol/xhtml-im");
      if (localPacketExtension != null)
      {
        String str1 = localPacketExtension.toXML();
        if (str1 != null)
        {
          String str2 = str1.replaceAll("<x xmlns=\"http://jabber.org/protocol/xhtml-im\"><html>", "").replaceAll("</html></x>", "");
          return new String(org.jivesoftware.smack.util.StringUtils.decodeBase64(str2));
        }
      }
    }
    catch (Exception localException)
    {
    }
    return "";
  }

  /**
   * type 0 handles a file we sent and any other type a file we received; status -1 means
   * cancelled. The matching request and monitor are dropped, a result intent is broadcast, and the
   * group-transfer maps for the row are cleared at the end.
   */
  public void onFileTransferComplete(int type, int status, long id, String path)
  {
    FileTransferRequest localFileTransferRequest = null;
    // Saved progress for the row is cleared first, whatever the outcome.
    MessengerUtils.clearTransferProgress(this.service, String.valueOf(id));
    // Removed for every type. The received-file branch below needs it to be non-null.
    localFileTransferRequest = (FileTransferRequest)this.requestsById.remove(Long.valueOf(id));
    String fromJid = "";
    Intent localIntent = new Intent();
    // groupTransfer holds the value last set by sendFilesTo or sendGroupFiles.
    if (this.groupTransfer)
      localIntent.setAction(AddressBookActivity.SHARE_FILE_STATUS_ACTION);
    else
      localIntent.setAction("com.zalvitec.mobile.messenger.FILE_TRANSFER_COMPLETED");
    localIntent.putExtra("path", path);
    localIntent.putExtra("id", id);
    localIntent.putExtra("status", status);
    localIntent.putExtra("type", type);
    // For a sent file with id 0, nothing is updated or broadcast.
    if (type == 0)
    {
      if (id != 0L)
      {
        // A cancelled group file (one whose id is in fileIdToKey) loses its row. A cancelled
        // one-to-one file keeps its row with status -1 recorded.
        if ((status == -1) && (this.fileIdToKey.containsKey(Long.valueOf(id))))
        {
          ContentResolver localContentResolver = this.contentResolver;
          Uri localUri = ChatProvider.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
          localContentResolver.delete(localUri, null, null);
        }
        else
        {
          ContentValues localContentValues = new ContentValues();
          localContentValues.put("transfer_status", Integer.valueOf(status));
          ContentResolver localContentResolver = this.contentResolver;
          Uri localUri = ChatProvider.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
          localContentResolver.update(localUri, localContentValues, null, null);
          FileTransferMonitor fileTransferMonitor = (FileTransferMonitor)this.fileRequestsById.get(Long.valueOf(id));
          String recipientJid = "";
          if (fileTransferMonitor != null)
          {
            // The bare JID is the monitor's fileName cut at the first '/'. For example, "a@b/res"
            // gives "a@b".
            recipientJid = fileTransferMonitor.fileName;
            if (fileTransferMonitor.fileName.indexOf("/") > 0)
              recipientJid = fileTransferMonitor.fileName.substring(0, fileTransferMonitor.fileName.indexOf("/"));
            // Skipped for group transfers, which report through the share-file action instead.
            if ((this.serviceCallBack != null) && (!this.groupTransfer))
              this.serviceCallBack.onGroupMessage(Message.Type.normal, "", recipientJid,
                this.service.getString(R.string.send_file_complete) + getRosterName(recipientJid));
          }
        }
        this.service.sendBroadcast(localIntent);
      }
    }
    else if (status == -1)
    {
      // For a cancelled received file the row is deleted and both a send-file status of "canceled"
      // and the result intent are broadcast.
      broadcastSendFileStatus("", "canceled", id);
      ContentResolver localContentResolver = this.contentResolver;
      Uri localUri = ChatProvider.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
      localContentResolver.delete(localUri, null, null);
      this.service.sendBroadcast(localIntent);
    }
    else
    {
      // From here on, the stored request for this id must exist.
      fromJid = localFileTransferRequest.getRequestor();
      if (fromJid.indexOf("/") > 0)
        fromJid = fromJid.substring(0, fromJid.indexOf("/"));
      localFileTransferRequest.getStreamID();
      String[] arrayOfString = localFileTransferRequest.getStreamID().split(":");
      // A non-empty first stream id segment names a room, so the notice goes to the room JID
      // instead of the sender. A stock Smack id (jsi_<n>) has one segment and no room.
      if ((arrayOfString.length > 1) && !StringUtils.isBlank(arrayOfString[0]))
      {
        String str1 = arrayOfString[0] + DubuMessengerApplication.getDataStore(this.service).conferenceSuffix;
        if (this.serviceCallBack != null)
          this.serviceCallBack.onGroupMessage(Message.Type.normal, "", str1,
          this.service.getString(R.string.receive_file_complete) + this.service.getString(R.string.group_chat));
      }
      else
      {
        if (this.serviceCallBack != null)
          this.serviceCallBack.onGroupMessage(Message.Type.normal, "", fromJid,
          this.service.getString(R.string.receive_file_complete) + getRosterName(fromJid));
      }

      // The result intent is handed to the scan client rather than broadcast here. The new file is
      // passed to the media scanner.
      this.mediaScanCallback = new FileSentMediaScanClient(this, path, status, id, localIntent);
      this.mediaScanner = new MediaScannerConnection(this.service, this.mediaScanCallback);
      this.mediaScanCallback.setConnection(this.mediaScanner);
      this.mediaScanner.connect();
    }
    if (id != 0L)
      this.fileRequestsById.remove(Long.valueOf(id));
    // Via row id, then stream key, then transfer, this drops the whole list of row ids for the
    // transfer's room, not just this one id.
    String str1 = (String)this.fileIdToKey.remove(Long.valueOf(id));
    if (str1 != null)
    {
      AbstractFileTransfer localAbstractFileTransfer = (AbstractFileTransfer)this.fileStreamsByKey.remove(str1);
      if (localAbstractFileTransfer != null)
        this.groupFileIdsByJid.remove(localAbstractFileTransfer.getJid());
    }
  }

  /**
   * Tells the share screen which row id a new outgoing group-transfer file received.
   */
  public void notifyFileSent(long id)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(AddressBookActivity.SHARE_FILE_ID_ACTION);
    localIntent.putExtra("id", id);
    this.service.sendBroadcast(localIntent);
  }

  /**
   * type 1 accepts and any other value rejects. An id with no stored request is ignored. The
   * request stays in requestsById until completion or cancel removes it.
   */
  @Override
  public void answerFileOffer(long id, int type)
  {
    FileTransferRequest request = (FileTransferRequest)this.requestsById.get(id);
    if (request != null)
    {
      if (type == 1)
        acceptIncomingFile(id, request);
      else
        rejectFileRequest(request);
    }
  }

  /**
   * Broadcasts progress and stores it as a string under the row id; onFileTransferComplete clears
   * it again.
   */
  public void notifyFileProgress(long id, int type, String jid, float localFloat, String path)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.zalvitec.mobile.messenger.FILE_TRANSFER_CHANGE");
    localIntent.putExtra("path", path);
    localIntent.putExtra("progress", localFloat);
    localIntent.putExtra("id", id);
    localIntent.putExtra("type", type);
    this.service.sendBroadcast(localIntent);
    MessengerUtils.saveTransferProgress(this.service, String.valueOf(id), String.valueOf(localFloat));
  }

  /**
   * s blank means a one-to-one transfer: i 0 cancels our outgoing stream and tells peer s1; any
   * other i cancels an incoming request, tells the requestor and cancels its monitor's transfer.
   * With a room JID s, i 1 abandons an incoming room stream and remembers its key so that
   * re-offers are ignored; otherwise, for an outgoing group transfer, blank s1 cancels every
   * recipient and a given s1 ends only that recipient.
   */
  @Override
  public void cancelTransfer(long l, int i, String s, String s1)
  {
    if(StringUtils.isBlank(s))
    {
        if(i == 0)
        {
            FileTransferMonitor filetransfermonitor = (FileTransferMonitor)fileRequestsById.remove(Long.valueOf(l));
            if(filetransfermonitor != null)
            {
                // Outgoing keys drop the first segment, so stream id "a:b:c" becomes ":b:c", the
                // same key sendFilesTo stored.
                String as1[] = filetransfermonitor.transfer.getStreamID().split(":");
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append(":").append(as1[1]).append(":").append(as1[2]);
                sendStreamNotify(StreamInitiationNotify.State.cancel, s1, stringbuffer.toString());
                fileIdsByStreamKey.remove(stringbuffer.toString());
                filetransfermonitor.transfer.cancel();
            }
        } else
        {
            // The id must have a stored request; otherwise getStreamID is called on null and
            // throws.
            FileTransferRequest filetransferrequest = (FileTransferRequest)requestsById.remove(Long.valueOf(l));
            String s2 = filetransferrequest.getStreamID();
            sendStreamNotify(StreamInitiationNotify.State.cancel, filetransferrequest.getRequestor(), s2);
            FileTransferMonitor filetransfermonitor1 = (FileTransferMonitor)fileRequestsById.remove(Long.valueOf(l));
            if(filetransfermonitor1 != null)
            {
                filetransfermonitor1.transfer.cancel();
                (new File(filetransfermonitor1.peerJid)).delete();
            }
        }
    } else
    {
        String s3 = (String)fileIdToKey.get(Long.valueOf(l));
        String s4 = s.substring(0, s.indexOf("@"));
        requestsById.remove(Long.valueOf(l));
        if(!StringUtils.isBlank(s3) && fileStreamsByKey.containsKey(s3))
        {
            AbstractFileTransfer abstractfiletransfer = (AbstractFileTransfer)fileStreamsByKey.get(s3);
            if(i == 1)
            {
                fileStreamsByKey.remove(s3);
                fileIdToKey.remove(Long.valueOf(l));
                // finishTransfer(null) ends the whole stream before its key is recorded as
                // abandoned.
                abstractfiletransfer.finishTransfer(null);
                if(pendingFileSenders.containsKey(s4))
                    ((List)pendingFileSenders.get(s4)).add(s3);
                else
                {
                    ArrayList arraylist = new ArrayList();
                    arraylist.add(s3);
                    pendingFileSenders.put(s4, arraylist);
                }
                sendStreamNotify(StreamInitiationNotify.State.cancel, abstractfiletransfer.getPeerName(), abstractfiletransfer.getStreamId());
            } else
            if(StringUtils.isBlank(s1))
            {
                GroupFileTransfer groupfiletransfer = (GroupFileTransfer)abstractfiletransfer;
                groupfiletransfer.cancelAll();
            } else
            {
                sendStreamNotify(StreamInitiationNotify.State.cancel, s1, abstractfiletransfer.getStreamId());
                GroupFileTransfer groupfiletransfer1 = (GroupFileTransfer)abstractfiletransfer;
                groupfiletransfer1.finishTransfer(s1);
            }
        }
    }
}

  /**
   * command 1 (non-blank sentTo) seeds one entry per recipient in the form "jid:0:waiting"; for
   * example, "a@x,b@x" gives "a@x:0:waiting,b@x:0:waiting". command 2 rewrites jid's entry; for
   * example, b@x at 0.5 gives "a@x:0:waiting,b@x:0.5:receiving". Either way an intent is
   * broadcast.
   */
  public void sendGroupFileStatus(long msgId, String jid, float progress, String sentTo)
  {
    String savedProgress = null;
    String fileName = null;
    Intent localIntent = new Intent();
    localIntent.setAction("com.zalvitec.mobile.messenger.SEND_GROUP_FILE");
    localIntent.putExtra("jid", jid);
    localIntent.putExtra("messageId", msgId);
    localIntent.putExtra("progress", progress);
    int command = StringUtils.isBlank(sentTo) ? 2 : 1;
    localIntent.putExtra("command", command);
    localIntent.putExtra("sendList", sentTo);
    if (command == 1)
    {
      String[] friends = sentTo.split(",");
      StringBuffer strBuf = new StringBuffer();
      for (String friend : friends)
      {
        if (!StringUtils.isBlank(strBuf.toString()))
          strBuf.append(",");
        strBuf.append(friend).append(":").append(0).append(":").append("waiting");
      }
      MessengerUtils.saveTransferProgress(this.service, String.valueOf(msgId), strBuf.toString());
    }
    else
    {
      savedProgress = MessengerUtils.getTransferProgress(this.service, String.valueOf(msgId));
      // With nothing saved, nothing is written. A jid not in the list re-saves the string
      // unchanged.
      if (!StringUtils.isBlank(savedProgress))
      {
        String[] friends = savedProgress.split(",");
        for (int cnt = 0; cnt < friends.length; cnt++)
        {
          String[] filenames = friends[cnt].split(":");
          if (jid.equals(filenames[0]))
          {
            friends[cnt] = jid + ":" + progress + ":" + "receiving";
            break;
          }
        }
        fileName = StringUtils.join(friends, ",");
        MessengerUtils.saveTransferProgress(this.service, String.valueOf(msgId), fileName);
      }

    }

    this.service.sendBroadcast(localIntent);
  }

  /**
   * Accepts only while external storage reports mounted, and only for a file name that still means
   * something once reduced to its last path part. The file is written under the received folder
   * for this account, its row is updated, and receiving starts. An exception is only logged, and
   * the request is then neither rejected nor received.
   */
  public void acceptIncomingFile(long id, FileTransferRequest fileTransferRequest)
  {
    if (!Environment.getExternalStorageState().equals("mounted"))
    {
      fileTransferRequest.reject();
    }
    else
    {
      try
      {
        FileTransferRequest localFileTransferRequest = fileTransferRequest;
        // Directories are dropped before anything is checked. For example, "..\\x\\a.txt" gives
        // "a.txt".
        String requestedName = baseFileName(localFileTransferRequest.getFileName());
        if (StringUtils.isBlank(requestedName) || ".".equals(requestedName) || "..".equals(requestedName))
        {
          localFileTransferRequest.reject();
          return;
        }
        GroupIncomingFileTransfer localGroupIncomingFileTransfer = ((GroupFileTransferRequest)localFileTransferRequest).acceptGroupFileTransfer();
        File localFile1 = new File(AppConfig.receivedDir + DubuMessengerApplication.getMessengerInstance().getAccountInfo().getUserName() + "/");
        if (!localFile1.exists())
          localFile1.mkdirs();
        // The accepted transfer's name is preferred; the requested name is the fallback.
        String receivedName = baseFileName(localGroupIncomingFileTransfer.getFileName());
        if (StringUtils.isBlank(receivedName) || ".".equals(receivedName) || "..".equals(receivedName))
          receivedName = requestedName;
        File file = TextHelper.uniqueFile(localFile1, receivedName);
        // The canonical parent must be the folder itself, so a name that resolves elsewhere, for
        // example through a link, throws before any write.
        File parentDir = file.getCanonicalFile().getParentFile();
        if ((parentDir == null) || (!parentDir.equals(localFile1.getCanonicalFile())))
          throw new IOException("Received file path outside directory: " + receivedName);

        String fromJid = "";
        fromJid = localFileTransferRequest.getRequestor();
        if (fromJid.indexOf("/") > 0)
          fromJid = fromJid.substring(0, fromJid.indexOf("/"));

        ContentValues localContentValues = new ContentValues();
        localContentValues.put("transfer_status", Integer.valueOf(0));
        localContentValues.put("read", Integer.valueOf(1));
        localContentValues.put("waiting", Integer.valueOf(0));
        localContentValues.put("path", file.getAbsolutePath());
        ContentResolver localContentResolver = this.service.getContentResolver();
        Uri localUri = ChatProvider.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
        localContentResolver.update(localUri, localContentValues, null, null);
        if (id != 0L)
        {
          // Only a ':' after position 0 routes to the room receiver; an id starting with ':' takes
          // the single-file path.
          if (localFileTransferRequest.getStreamID().indexOf(":") > 0)
          {
            receiveGroupFile(id, localFileTransferRequest, localGroupIncomingFileTransfer, file);
          }
          else
          {
            localGroupIncomingFileTransfer.recieveFile(file);
            FileTransferMonitor localFileTransferMonitor = new FileTransferMonitor(this, localGroupIncomingFileTransfer, file.getAbsolutePath(), id);
            localFileTransferMonitor.start();
          }
        }
      }
      catch (Exception localException)
      {
        Log.e("RECEIVED FILE", localException.getMessage());
      }
    }
  }

  /**
   * Returns the last path part, treating '\' as '/'. For example, "dir\\sub/a.txt" gives "a.txt";
   * null stays null.
   */
  private static String baseFileName(String name)
  {
    if (name == null)
      return null;
    return new File(name.replace('\\', '/')).getName();
  }

  /**
   * Receives on a new thread, so the caller returns at once.
   */
  public void receiveGroupFile(final long id, final FileTransferRequest requrest, final GroupIncomingFileTransfer transfer, final File file)
  {
	  (new Thread(new GroupFileReceiveTask(this, requrest, id, file, transfer))).start();
  }

  @Override
  public void setServiceCallback(TransferCallback paramTransferCallback)
  {
    this.serviceCallBack = paramTransferCallback;
  }

  /**
   * After removing the entry it calls onConnected on the callback, which must be set.
   */
  @Override
  public void removeRosterItem(String paramString)
    throws ServiceException
  {
    debugLog("removeRosterItem(" + paramString + ")");
    removeRosterEntry(paramString);
    this.serviceCallBack.onConnected();
  }

  /**
   * Touches only our own outgoing rows with that pid, and stores markRead as given.
   */
  public void markMessageReadByPid(String pid, int markRead)
  {
    ContentValues args = new ContentValues();
    args.put("read", Integer.valueOf(markRead));
    Uri rowuri = Uri.parse("content://com.zalvitec.mobile.messenger.provider.Chats/chats");
    contentResolver.update(rowuri, args, "pid = ? AND from_me = 1", new String[] { pid });
  }

  /**
   * A blank new name or an unknown JID throws ServiceException; the rename goes through the Smack
   * roster entry.
   */
  @Override
  public void renameRosterItem(String paramString1, String paramString2)
    throws ServiceException
  {
    this.roster = this.connection.getRoster();
    RosterEntry localRosterEntry = this.roster.getEntry(paramString1);
    if ((paramString2.length() <= 0) || (localRosterEntry == null))
      throw new ServiceException("JabberID to rename is invalid!");
    localRosterEntry.setName(paramString2);
  }

  /**
   * A messageId other than 0 and -111 sends the single path paramString2 under that existing row
   * id. Otherwise paramString2 is a comma-separated list, and each existing file gets a new
   * outgoing row; -111 also marks the batch as a group transfer. A failed reconnect attempt is
   * printed and sending is still tried. Any exception ends the method with a log entry.
   */
  @Override
  public void sendFilesTo(String paramString1, String paramString2, long messageId)
  {
	  
	  try{
		  if(!isConnected())
		  {
			  try
			  {
				  this.connectAndLogin(false);
			  }
			  catch (ServiceException localServiceException)
			  {
				  localServiceException.printStackTrace();
			  }
		  }
		  StringBuffer streamIdBuf = new StringBuffer();
		  if(messageId != 0L && messageId != -111L)
			  {
			  this.groupTransfer = false;
			  File sourceFile = new File(paramString2);
			  if(sourceFile.exists()){
				  // Needs groupFileTransferManager, which is only created by a successful
				  // connectAndLogin.
				  OutgoingFileTransfer localOutgoingFileTransfer = this.groupFileTransferManager.createOutgoingFileTransfer(paramString1);

				  String[] tempStream = localOutgoingFileTransfer.getStreamID().split(":");
				  // The key drops the first stream id segment: "a:b:c" becomes ":b:c".
				  // cancelTransfer rebuilds the same key to cancel.
				  streamIdBuf.append(":").append(tempStream[1]).append(":").append(tempStream[2]);
				  this.fileIdsByStreamKey.put(streamIdBuf.toString(), Long.valueOf(messageId));
				  localOutgoingFileTransfer.sendFile(sourceFile, sourceFile.getName());
				  FileTransferMonitor localFileTransferMonitor = new FileTransferMonitor(this, localOutgoingFileTransfer, sourceFile.getAbsolutePath(), paramString1, streamIdBuf.toString(), messageId);
				  localFileTransferMonitor.start();
			  }
		  } else {
			  if(messageId == -111L)
				  this.groupTransfer = true;
			  else
				  this.groupTransfer = false;
			  String sendTo = null;
			  // The row is filed under the bare JID. For example, "a@b/r" gives "a@b", while the
			  // transfer itself still goes to the full paramString1.
			  if(paramString1.indexOf("/") > 0)
				  sendTo = paramString1.substring(0, paramString1.indexOf("/"));
			  else
				  sendTo = paramString1;
			  // One trailing comma is dropped. For example, "a.jpg,b.jpg," gives "a.jpg,b.jpg".
			  if(paramString2.lastIndexOf(",") == paramString2.length() - 1)
				  paramString2 = paramString2.substring(0, paramString2.lastIndexOf(","));
			  String sendFiles[] = paramString2.split(",");
			  for (String path:sendFiles){
				  File sourceFile = new File(path);
				  if(sourceFile.exists()){
					  long fileId = insertFileTransfer(path, sendTo, 1, "");
					  // A failed insert returns 0, so that file is skipped with no transfer.
					  if(fileId != 0){
						  if(this.groupTransfer){
							 notifyFileSent(fileId);
						  }
						  OutgoingFileTransfer localOutgoingFileTransfer = this.groupFileTransferManager.createOutgoingFileTransfer(paramString1);
						  String[] tempStream = localOutgoingFileTransfer.getStreamID().split(":");
						  // The key buffer is reused, so it is emptied before each file's key is
						  // built.
						  streamIdBuf.delete(0,streamIdBuf.length());
						  streamIdBuf.append(":").append(tempStream[1]).append(":").append(tempStream[2]);
						  this.fileIdsByStreamKey.put(streamIdBuf.toString(), Long.valueOf(fileId));
						  localOutgoingFileTransfer.sendFile(sourceFile, sourceFile.getName());
						  FileTransferMonitor localFileTransferMonitor = new FileTransferMonitor(this, localOutgoingFileTransfer, sourceFile.getAbsolutePath(), paramString1, streamIdBuf.toString(), fileId);
						  localFileTransferMonitor.start();
	
					  }
				  }
			  }
		  }
		  
		  
	  }catch(Exception e){
		  Log.e("SEND FILE", e.getMessage());
	  }
  }

  @Override
  public void addRosterItem(String paramString1, String paramString2, String paramString3)
    throws ServiceException
  {
    addRosterEntry(paramString1, paramString2, paramString3);
  }

  /**
   * Broadcasts a room membership change. toJid goes out as the resource extra.
   */
  public void broadcastGroupChatEvent(String jid, String status, String memberName, String roomId, String toJid)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.zalvitec.mobile.messenger.JOINED_LEFT_GROUP_CHAT");
    localIntent.putExtra("jid", jid);
    localIntent.putExtra("status", status);
    localIntent.putExtra("name", memberName);
    localIntent.putExtra("room_name", roomId);
    localIntent.putExtra("resource", toJid);
    this.service.sendBroadcast(localIntent);
  }

  /**
   * Runs on a new thread, so the caller returns at once.
   */
  @Override
  public void setMembers(String paramString, String[] paramArrayOfString)
  {
	  (new Thread(new SetMembersTask(this, paramString, paramArrayOfString))).start();
  }

  /**
   * Sorts an incoming offer by its stream id. Room offers are either passed to an existing group
   * transfer or announced once to the room as a new one; one-to-one offers are announced once to
   * the sender's chat. In both cases the request is kept by its new row id for answerFileOffer.
   */
  public void handleIncomingFileRequest(FileTransferRequest paramFileTransferRequest)
  {
    String str4 = paramFileTransferRequest.getStreamID();
    String fromJid = "";
    fromJid = paramFileTransferRequest.getRequestor();
    if (fromJid.indexOf("/") > 0)
      fromJid = fromJid.substring(0, fromJid.indexOf("/"));
    // A non-empty first segment is a room's local part. The room JID is that part plus
    // conferenceSuffix, so this offer is a group transfer. A stock Smack id (jsi_<n>, no ':') is a
    // one-to-one offer: it is read as "::jsi_<n>".
    String[] arrayOfString1 = (str4.indexOf(':') < 0 ? "::" + str4 : str4).split(":");
    String str5 = "";
    if ((arrayOfString1.length > 1) && (!StringUtils.isBlank(arrayOfString1[0])))
    {
      DataStore localDataStore = DubuMessengerApplication.getDataStore(this.service);
      str5 = arrayOfString1[0] + localDataStore.conferenceSuffix;
    }
    // The key is the first three segments. For example, "team:b:c:d:e" gives "team:b:c", and the
    // stock id "jsi_5", read as "::jsi_5", gives "::jsi_5".
    String str6 = arrayOfString1[0] + ":" + arrayOfString1[1] + ":" + arrayOfString1[2];

    if (!StringUtils.isBlank(str5))
    {
      // A room id whose fifth segment is "pid" has the shape sendStreamNotify builds, key plus
      // ":bsid:pid:sop001", and is skipped. Room ids need at least five segments here. A key that
      // is already known belongs to a running group transfer and is handed to the background task.
      if (!arrayOfString1[4].equals("pid"))
        if (this.fileStreamsByKey.containsKey(str6))
        {
          GroupFileTransferRequest localGroupFileTransferRequest = (GroupFileTransferRequest)paramFileTransferRequest;
          handleGroupFileRequest(localGroupFileTransferRequest);
        }
        else
        {
          // A stream already cancelled or already announced for this room is ignored.
          if (this.pendingFileSenders.containsKey(arrayOfString1[0]))
          {
            Iterator localIterator = ((List)this.pendingFileSenders.get(arrayOfString1[0])).iterator();
            while (localIterator.hasNext())
              if (((String)localIterator.next()).equals(str6))
                return;
          }
          if (this.pendingGroupFileSenders.containsKey(arrayOfString1[0]))
          {
            Iterator localIterator = ((List)this.pendingGroupFileSenders.get(arrayOfString1[0])).iterator();
            while (localIterator.hasNext())
              if (((String)localIterator.next()).equals(str6))
                return;
          }
          // The row is filed under the room, and the stream is kept as a SingleFileTransfer under
          // its key.
          AbstractFileTransfer localFileTransfer = new SingleFileTransfer(this);
          long l = insertFileTransfer(paramFileTransferRequest.getFileName(), fromJid, 0, str5);
          if (l != 0L)
          {
            this.requestsById.put(Long.valueOf(l), paramFileTransferRequest);
            localFileTransfer.setTransferId(l);
            this.fileStreamsByKey.put(str6, localFileTransfer);
            String msg = this.service.getString(R.string.receive_file_from) + this.service.getString(R.string.group_chat);
            // The sender appears as a Base64 nickname under the room JID, the same encoding
            // joinOrCreateRoom uses for occupant nicknames.
            String jid = Base64.encodeToString(fromJid.getBytes(), Base64.NO_WRAP);
            String chatRoomJid = str5 + "/" + jid;
            this.serviceCallBack.onMessage(Message.Type.groupchat, "", chatRoomJid, msg);
            if (this.pendingGroupFileSenders.containsKey(arrayOfString1[0]))
            {
              ((List)this.pendingGroupFileSenders.get(arrayOfString1[0])).add(str6);
            }
            else
            {
              ArrayList localArrayList2 = new ArrayList();
              localArrayList2.add(str6);
              this.pendingGroupFileSenders.put(arrayOfString1[0], localArrayList2);
            }
          }
        }
    }
    else if (!this.fileIdsByStreamKey.containsKey(str6))
    {
      // Reached only when the key was not already in fileIdsByStreamKey. An offer with a blank
      // file name is ignored.
      String str7 = paramFileTransferRequest.getFileName();
      if (!StringUtils.isBlank(str7))
      {
        long l = insertFileTransfer(paramFileTransferRequest.getFileName(), fromJid, 0, str5);
        if (l != 0L)
        {
          this.requestsById.put(Long.valueOf(l), paramFileTransferRequest);
          this.fileIdsByStreamKey.put(str6, Long.valueOf(l));
          String msg = this.service.getString(R.string.receive_file_from) + getRosterName(fromJid);
          this.serviceCallBack.onMessage(Message.Type.normal, "", fromJid, msg);
        }
      }
    }
  }

  /**
   * Runs on a new thread, so the caller returns at once. setMembers, startGroupInvite and
   * receiveGroupFile do the same.
   */
  public void handleGroupFileRequest(GroupFileTransferRequest requrest)
  {
	  (new Thread(new GroupRequestTask(this, requrest))).start();
  }
  /**
   * The session id is sessId plus ":bsid:pid:sop001". For example, ":b:c" becomes
   * ":b:c:bsid:pid:sop001". It is sent as an IQ set from our full JID.
   */
  protected void sendStreamNotify(StreamInitiationNotify.State state, String to, String sessId)
  {
    StreamInitiationNotify notify = new StreamInitiationNotify();
    notify.setTo(to);
    notify.setFrom(this.connection.getUser());
    notify.setType(IQ.Type.SET);
    notify.setState(state);
    StringBuffer sf = new StringBuffer();
    sf.append(sessId).append(":").append("bsid").append(":").append("pid").append(":").append("sop").append("001");
    notify.setSesssionID(sf.toString());
    this.connection.sendPacket(notify);
  }

  /**
   * Requires both an open socket and a completed login.
   */
  @Override
  public boolean isConnected()
  {
	  return (this.connection != null) && (this.connection.isConnected()) && (this.connection.isAuthenticated());
  }

  /**
   * Listeners are set up in order before pending rows are resent, so the sending listener sees
   * those packets. Without a callback the connection is dropped and false is returned; otherwise
   * the callback is told, and a ServiceQueryIq get goes to the server. A ServiceException from
   * connect leaves before any listener is touched.
   */
  @Override
  public boolean connectAndLogin(boolean paramBoolean)
    throws ServiceException
  {
      connect(paramBoolean);
      if (isConnected())
      {
        registerMessageListeners();
        createSendingListener();
        registerPingListeners();
        sendPendingMessages();
        setupGroupFileTransfer();
        addMessageEventListeners();
        doNothing();
        if (this.serviceCallBack == null)
        {
          debugLog("doConnect: mServiceCallBack is null, aborting connection...");
          this.connection.disconnect();
          return false;
        }
        this.serviceCallBack.onConnected();
    
        ServiceQueryIq localServiceQueryIq = new ServiceQueryIq(this);
        localServiceQueryIq.setType(IQ.Type.GET);
        localServiceQueryIq.setTo(this.config.server);
        this.connection.sendPacket(localServiceQueryIq);
      }
      return isConnected();
  }

  /**
   * Carbons are switched on before presence when configured. statusMode must name a Presence.Mode
   * constant, or valueOf throws IllegalArgumentException.
   */
  @Override
public void sendInitialPresence()
  {
    if (this.config.messageCarbons)
      CarbonManager.getInstanceFor(this.connection).sendCarbonsEnabled(true);
    Presence localPresence = new Presence(Presence.Type.available);
    localPresence.setMode(Presence.Mode.valueOf(this.config.statusMode));
    localPresence.setStatus(this.config.statusMessage);
    localPresence.setPriority(this.config.priority);
    this.connection.sendPacket(localPresence);
  }

  /**
   * Sends a subscribe presence to paramString.
   */
  @Override
public void sendSubscribeRequest(String paramString)
  {
    Presence localPresence = new Presence(Presence.Type.subscribe);
    localPresence.setTo(paramString);
    this.connection.sendPacket(localPresence);
  }

  /**
   * Moves the entry so that paramString2 is its only group; an empty name ungroups it.
   */
  @Override
public void moveRosterItemToGroup(String paramString1, String paramString2)
    throws ServiceException
  {
    addEntryToGroup(paramString1, paramString2);
  }

  /**
   * Broadcasts a send-file status string for a row; onFileTransferComplete uses "canceled".
   */
  public void broadcastSendFileStatus(String packet, String statusCode, long msgId)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.zalvitec.mobile.messenger.NOTICE_SEND_FILE_STATUS");
    localIntent.putExtra("jid", packet);
    localIntent.putExtra("status", statusCode);
    localIntent.putExtra("id", msgId);
    this.service.sendBroadcast(localIntent);
  }

  /**
   * roomId is passed as the message text argument of onMessage.
   */
  @Override
  public void deliverPushMessage(String jid, String memberName, String roomId)
  {
    this.serviceCallBack.onMessage(Message.Type.chat, "", jid, roomId);
  }

  /**
   * Re-parses the jabber:x:event extension to read its displayed flag. A displayed event takes one
   * off num_unread of our outgoing row with that packet id, never going below 0. For example, a
   * room message saved with 3 unread readers moves to 2.
   */
  protected void markDisplayedEvent(Message paramMessage)
  {
    PacketExtension localPacketExtension = paramMessage.getExtension("x", "jabber:x:event");
    if (localPacketExtension != null)
      try
      {
        String xml = localPacketExtension.toXML();
        XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
        xmlFactory.setNamespaceAware(true);
        XmlPullParser xmlPullp = xmlFactory.newPullParser();
        xmlPullp.setInput(new StringReader(xml));
        MessageEvent messageEvent = (MessageEvent)new MessageEventProvider().parseExtension(xmlPullp);
        if (messageEvent.isDisplayed())
        {
          Cursor localCursor = this.contentResolver.query(ChatProvider.CONTENT_URI, null, "from_me = 1 and pid=?", new String[] { messageEvent.getPacketID() }, null);
          // Only the first matching row is read, but the update writes all rows with that pid,
          // which for multicast rows all share one id.
          if (localCursor.moveToNext())
          {
            int i = localCursor.getInt(localCursor.getColumnIndex("num_unread"));
            i--;
            if (i < 0)
              i = 0;
            ContentValues localContentValues = new ContentValues();
            localContentValues.put("num_unread", Integer.valueOf(i));
            this.contentResolver.update(ChatProvider.CONTENT_URI, localContentValues, "from_me = 1 and pid=?", new String[] { messageEvent.getPacketID() });
          }
          localCursor.close();
        }
      }
      catch (Exception localException)
      {
        Log.e("DubuMessenger.SmackableImp", "", localException); 
    }
  }

  /**
   * For a room stream (a ':' after position 0), a break_state notify with the first three segments
   * goes to the requestor before the request is rejected.
   */
  public void rejectFileRequest(FileTransferRequest fileTransferRequest)
  {
    String streamId = fileTransferRequest.getStreamID();
    StringBuffer sf = new StringBuffer();
    if (streamId.indexOf(":") > 0)
    {
      String[] tempStream = streamId.split(":");
      sf.append(tempStream[0]).append(":").append(tempStream[1]).append(":").append(tempStream[2]);
      sendStreamNotify(StreamInitiationNotify.State.break_state, fileTransferRequest.getRequestor(), sf.toString());
    }
    fileTransferRequest.reject();
  }

  /**
   * Only one ping may be outstanding at a time; until pendingPingId is cleared, later calls only
   * log.
   */
  @Override
  public void sendPing()
  {
    if (this.pendingPingId != null)
    {
      debugLog("Ping: requested, but still waiting for " + this.pendingPingId);
    }
    else
    {
      Ping localPing = new Ping();
      localPing.setType(IQ.Type.GET);
      localPing.setTo(this.config.server);
      this.pendingPingId = localPing.getPacketID();
      this.lastPingTime = System.currentTimeMillis();
      debugLog("Ping: sending ping " + this.pendingPingId);
      this.connection.sendPacket(localPing);
      AlarmManager localAlarmManager = (AlarmManager)this.service.getSystemService(Context.ALARM_SERVICE);
      // The timeout alarm fires 33 s after sending: the 30 s reply timeout plus 3 s.
      long i = 30000L + 3000L;
      localAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + i, this.pongTimeoutIntent);
    }
  }

  /**
   * Creates the group in the local Smack roster only; nothing is sent until an entry is added to
   * it.
   */
  @Override
public void createRosterGroup(String paramString)
  {
    this.roster = this.connection.getRoster();
    RosterGroup localRosterGroup1 = this.roster.createGroup(paramString);
  }

  /**
   * An unknown group name makes getGroup return null, and setName then throws
   * NullPointerException.
   */
  @Override
public void renameRosterGroup(String paramString1, String paramString2)
  {
    this.roster = this.connection.getRoster();
    RosterGroup localRosterGroup = this.roster.getGroup(paramString1);
    localRosterGroup.setName(paramString2);
  }

  /**
   * Returns the roster name, or the JID itself when there is no entry or the name is blank. roster
   * must already be loaded by connect.
   */
  @Override
public String getRosterName(String jid)
  {
	  return (this.roster.getEntry(jid) == null) || (this.roster.getEntry(jid).getName() == null) || (this.roster.getEntry(jid).getName().length() <= 0) ? jid : this.roster.getEntry(jid).getName();
  }

  /**
   * Removes listeners and alarms and unregisters the receivers; any failure there, for example a
   * receiver that was never registered, is swallowed so the rest still runs. An open connection is
   * closed on a separate ShutdownThread, every contact is set offline, and the callback is
   * cleared.
   */
  @Override
public void shutdown()
  {
    debugLog("unRegisterCallback()");
    try
    {
      this.connection.getRoster().removeRosterListener(this.rosterListener);
      this.connection.removePacketListener(this.messageListener);
      this.connection.removePacketSendingListener(this.sendingListener);
      this.connection.removePacketListener(this.pingListener);

      ((AlarmManager)this.service.getSystemService(Context.ALARM_SERVICE)).cancel(this.pingAlarmIntent);
      ((AlarmManager)this.service.getSystemService(Context.ALARM_SERVICE)).cancel(this.pongTimeoutIntent);
      this.service.unregisterReceiver(this.pingAlarmReceiver);
      this.service.unregisterReceiver(this.pongTimeoutReceiver);
    }
    catch (Exception localException)
    {
    }
    if (this.connection.isConnected())
      new ShutdownThread(this).start();
    setAllOffline();
    this.serviceCallBack = null;
  }

  /**
   * subject is the HTML text and the body its plain form. The row is saved with status 0 in both
   * cases. When connected, the message goes out 200 ms later via MessageAdder on the main thread,
   * with a displayed notification requested; offline rows wait for sendPendingMessages.
   */
  @Override
public void sendChatMessage(String jid, String subject)
  {
    Message message = new Message(jid, Message.Type.chat);
    String str3 = toPlainText(subject);
    message.setBody(str3);
    addEventExtension(subject, message);
    ChatInfo chat = new ChatInfo();
    chat.setDirection(1);
    chat.setJid(jid);
    chat.setMessage(str3);
    chat.setHtmlMessage(subject);
    chat.setTime(System.currentTimeMillis());
    chat.setPacketId(message.getPacketID());
    chat.setResource(this.config.resource);
    chat.setNumUnread(1);
    if (isConnected())
    {
      chat.setDeliveryStatus(0);
      saveChat(chat);
      MessageEventManager.addNotificationsRequests(message, false, false, true, false);
      this.mainHandler.postDelayed(new MessageAdder(this, message), 200L);
    }
    else
    {
      chat.setDeliveryStatus(0);
      saveChat(chat);
    }
  }

  @Override
  public void joinOrCreateRoom(String paramString1, String paramString2)
  {
	  try{
		  this.connection.removePacketListener(this.iqListener);
		  this.joiningRoom = true;
		  if(paramString1.indexOf("@") == -1)
			  paramString1 += config.conferenceSuffix;
		  // Our nickname is built from "jabberId/resource" of this account.
		  String add = this.config.jabberId + "/" + this.config.resource;
		  // The nickname is Base64 of "jabberId/resource". getRoomMembers and setRole read
		  // nicknames back through TextHelper.decodeJid.
		  String jid = Base64.encodeToString(add.getBytes(), Base64.NO_WRAP);
		  this.multiUserChat = new ChatRoom(this.connection, paramString1);
		  long lastDateResult = 0;  
		  // Sorting by date desc with LIMIT 1 returns only the newest row of this conversation.
		  Cursor cursor = contentResolver.query(ChatProvider.CONTENT_URI, new String[] { "date" }, "conv=?", new String[] { paramString1 }, "date desc LIMIT 1");  
		  int secondLoop = 0;
		  try {
			while(cursor.moveToNext()){
				  lastDateResult = cursor.getLong(cursor.getColumnIndexOrThrow("date"));  
			  }
			 cursor.close();
			  if(lastDateResult > 0){
				  // Whole seconds since that row. For example, a row 90 500 ms old gives 90
				  // seconds of history on join; with no saved row, 0 is requested.
				  long second = (System.currentTimeMillis() - lastDateResult)/1000;
				  double res = second%1;
				  if(res >= 0.5){
					  secondLoop = (int)second - 1;
				  }else{
					  secondLoop = (int)second;
				  }
			  }  
		  }catch (Exception e) {
			  Log.e("DubuMessenger.SmackableImp", e.getMessage());
			  cursor.close();
		  }
		  try{
			  // A throw here, for example because the room does not exist yet, sends control to
			  // the creation path below.
			  MultiUserChat.getRoomInfo(this.connection, paramString1);
			  if(StringUtils.isBlank(paramString2))
				  paramString2 = getRoomMembers(paramString1);
			  this.multiUserChat.joinWithHistory(jid, secondLoop);
			  saveRoomMembers(paramString2);
		  }catch(Exception ex){
			  try{
				  // The join is tried up to three times in all; a third failure leaves through the
				  // outer catch.
				  this.multiUserChat.joinWithHistory(jid, secondLoop);
			  }catch(Exception innerEx){
				  this.multiUserChat.joinWithHistory(jid, secondLoop);
			  }
			  Form conf = this.multiUserChat.getConfigurationForm();
			  Form submit = conf.createAnswerForm();
			  // Visible fields first take their default answers, and the explicit answers below
			  // override them; a later setAnswer for the same variable wins, so
			  // allowvisitornickchange ends up true. A variable the server's form lacks makes
			  // setAnswer throw, which ends the method in the outer catch before any invitations
			  // go out.
			  for (Iterator field = conf.getFields(); field.hasNext();){
				  FormField formField = (FormField) field.next();
				  if(!FormField.TYPE_HIDDEN.equals(formField.getType()) && formField.getVariable() != null)
					  submit.setDefaultAnswer(formField.getVariable());
			  }
			  submit.setAnswer("muc#roomconfig_persistentroom", false);
			  submit.setAnswer("muc#roomconfig_publicroom", false);
			  java.util.List anwers = new ArrayList();
			  anwers.add("anyone");
			  submit.setAnswer("muc#roomconfig_whois", anwers);
			  submit.setAnswer("muc#roomconfig_membersonly", false);
			  submit.setAnswer("muc#roomconfig_moderatedroom", false);
			  submit.setAnswer("members_by_default", true);
			  submit.setAnswer("muc#roomconfig_changesubject", false);
			  submit.setAnswer("allow_private_messages", true);
			  submit.setAnswer("allow_query_users", true);
			  submit.setAnswer("muc#roomconfig_allowinvites", true);
			  submit.setAnswer("muc#roomconfig_allowvisitorstatus", true);
			  submit.setAnswer("muc#roomconfig_allowvisitornickchange", false);
			  submit.setAnswer("public_list", true);
			  submit.setAnswer("muc#roomconfig_passwordprotectedroom", false);
			  submit.setAnswer("muc#roomconfig_membersonly", false);
			  submit.setAnswer("allow_private_messages_from_visitors",anwers);
			  submit.setAnswer("muc#roomconfig_allowvisitorstatus", true); 
			  submit.setAnswer("muc#roomconfig_allowvoicerequests",true);
			  submit.setAnswer("muc#roomconfig_allowvisitornickchange", true);
			  this.multiUserChat.sendConfigurationForm(submit);
			  InvitationDeclineListener declineListener = new InvitationDeclineListener(this);
			  this.multiUserChat.addInvitationRejectionListener(declineListener);
			  // Removed before being added, so joining again does not register the listener twice.
			  this.multiUserChat.removeParticipantListener(this.participantListener);
			  this.multiUserChat.addParticipantListener(this.participantListener);
			  // Each comma-separated JID is trimmed before inviting. For example, "a@x, b@x"
			  // invites "a@x" and "b@x".
			  String[] members = paramString2.split(",");
			  for(String jids:members){
				  this.multiUserChat.invite(StringUtils.trim(jids), "");
			  }
			  saveRoomMembers(paramString2);
		  }
		  
	  }catch(Exception ex){
		  Log.e("DubuMessenger.SmackableImp", "", ex);
	  }
  }
  
  /**
   * Resends outgoing rows still at read = 0 across every account, each with delay stamps carrying
   * its saved date, a delivery receipt request and a displayed request. Each row is set to read =
   * 1 before its packet is sent. Any exception stops the loop with a log entry, leaving the rows
   * already handled marked read.
   */
  public void sendPendingMessages()
  {
    try
    {
      Cursor c = this.contentResolver.query(ChatProvider.CONTENT_URI, 
        CHAT_COLUMNS, "from_me = 1 AND read = 0", null, null);
      try
      {
      int _id = c.getColumnIndexOrThrow("_id");
      int jid_field = c.getColumnIndexOrThrow("jid");
      int msg_field = c.getColumnIndexOrThrow("message");
      int htmlmsg_field = c.getColumnIndexOrThrow("html_message");
      int date_field = c.getColumnIndexOrThrow("date");
      int pid_field = c.getColumnIndexOrThrow("pid");
      ContentValues args = new ContentValues();
      args.put("read", Integer.valueOf(1));
      
      while (c.moveToNext())
      {
    	int rowId = c.getInt(_id);
        String toJid = c.getString(jid_field);
        String chatMessage = c.getString(msg_field);
        String packetId = c.getString(pid_field);
        String htmlMsg = c.getString(htmlmsg_field);
        long msgDate = c.getLong(date_field);

        Message newMessage = new Message(toJid, Message.Type.chat);
        newMessage.setBody(chatMessage);
        String htmlMsg2 = htmlMsg;
        addEventExtension(htmlMsg2, newMessage);
        MessageEventManager.addNotificationsRequests(newMessage, false, false, true, false);
        DelayInformation inf = new DelayInformation(new Date(msgDate));
        newMessage.addExtension(inf);
        newMessage.addExtension(new DelayInfo(inf));
        DeliveryReceiptRequest dr = new DeliveryReceiptRequest();
        newMessage.addExtension(dr);

        // args is shared by all rows, so the previous row's pid is dropped first and cannot be
        // written to this row.
        args.remove("pid");
        if ((packetId != null) && (packetId.length() > 0))
        {
        	// A saved pid is reused so that receipts and displayed events match the existing row;
        	// a row without one stores the newly generated id instead.
        	newMessage.setPacketID(packetId);
        }
        else
        {
          args.put("pid", newMessage.getPacketID());
        }

        // The row URI is built from the fixed chats URI plus the row's _id.
        Uri rowuri = Uri.parse("content://com.zalvitec.mobile.messenger.provider.Chats/chats/" + rowId);
        this.contentResolver.update(rowuri, args, null, null);
        this.connection.sendPacket(newMessage);
      }
      }
      finally
      {
        c.close();
      }
    }
    catch (Exception localException)
    {
      Log.e("DubuMessenger.SmackableImp", "", localException);
    }
  }

  /**
   * Works only for the current room and non-blank arguments. It invites the listed JIDs that do
   * not appear among the decoded occupant nicknames and stores them as extra members. For example,
   * occupants {a@x} and the list "a@x,b@x,c@x" invite b@x and c@x and store "b@x,c@x".
   */
  @Override
  public void inviteNewMembers(String paramString1, String paramString2)
  {
    if ((StringUtils.isBlank(paramString1)) || (StringUtils.isBlank(paramString2)) || (this.multiUserChat == null) || (!this.multiUserChat.getRoom().equals(paramString1)))
      return;
    Iterator localIterator1 = ChatRoom.getJoinedRooms(this.connection, paramString1);
    List occupants = new ArrayList();
    while (localIterator1.hasNext())
      occupants.add(TextHelper.decodeJid((String)localIterator1.next()));
    String[] arrayOfString = paramString2.split(",");
    String str1 = "";
    int i = arrayOfString.length;
    for (int j = 0; j < i; j++)
    {
      String str2 = arrayOfString[j];
      // The untrimmed entry is compared with the occupants, while the invite uses the trimmed
      // form.
      if (!occupants.contains(str2))
      {
    	this.multiUserChat.invite(StringUtils.trim(str2), "");
        if (str1.equals(""))
          str1 = str1 + str2;
        else
          str1 = str1 + "," + str2;
      }
    }
    if (!StringUtils.isBlank(str1))
    {
      ContentValues localContentValues = new ContentValues();
      localContentValues.put("members", str1);
      int result = this.contentResolver.update(RosterProvider.groupsChatMoreMembersUri, localContentValues, "room_id = ?", new String[] { paramString1 });
    }
  }

  /**
   * Broadcasts that jid's image status changed.
   */
  public void sendImageStatusBroadcast(String jid)
  {
    Intent localIntent = new Intent();
    localIntent.putExtra("jid", jid);
    localIntent.setAction("com.zalvitec.mobile.messenger.UPDATE_IMAGE_STATUS");
    this.service.sendBroadcast(localIntent);
  }

  /**
   * Without a connection, or with no joined room, nothing is saved or sent. Otherwise the row is
   * filed under the room with our own JID and an unread count of distinct occupants minus one, and
   * the message goes out 200 ms later via MessageAdder.
   */
  @Override
  public void sendGroupMessage(String paramString1, String paramString2)
  {
    try
    {
      String plainMsg2 = toPlainText(paramString2);
      ChatInfo chat = new ChatInfo();
      chat.setDirection(1);
      chat.setMessage(plainMsg2);
      chat.setTime(System.currentTimeMillis());
      chat.setGroupChatId(paramString1);
      chat.setResource(this.config.resource);
      chat.setJid(this.config.jabberId);
      if (isConnected())
      {
        chat.setDeliveryStatus(0);
        if (this.multiUserChat == null)
          return;
        Message localMessage = new Message(paramString1, Message.Type.groupchat);
        localMessage.setBody(plainMsg2);
        String str2 = paramString2;
        addEventExtension(str2, localMessage);
        MessageEventManager.addNotificationsRequests(localMessage, false, false, true, false);
        MultiUserChat.getRoomInfo(this.connection, paramString1);
        Iterator localIterator1 = MultiUserChat.getJoinedRooms(this.connection, paramString1);
        Set value = new HashSet();
        while (localIterator1.hasNext()){
	   	   String resource = TextHelper.decodeJid((String)localIterator1.next());
	   	   value.add(resource);
        }
        // For example, four occupant nicknames decoding to four distinct JIDs give 3, which
        // markDisplayedEvent counts down.
        chat.setNumUnread(value.size() - 1);
        chat.setPacketId(localMessage.getPacketID());
        saveChat(chat);
        this.mainHandler.postDelayed(new MessageAdder(this, localMessage), 200L);
      }
    }
    catch (Exception localException)
    {
      Log.e("DubuMessenger.SmackableImp", "", localException);
    }
  }

  /**
   * Returns the decoded occupant JIDs joined by commas, with this account's jabberId appended when
   * there is at least one occupant. For example, occupants a and b give "a,b,me". No occupants, or
   * any failure, gives "".
   */
  public String getRoomMembers(String room)
  {
    String members = "";
    try
    {
      MultiUserChat.getRoomInfo(this.connection, room);
      Iterator localIterator1 = MultiUserChat.getJoinedRooms(this.connection, room);
      StringBuilder localStringBuilder = new StringBuilder();
      while (localIterator1.hasNext())
      {
    	String resource = (String)localIterator1.next();
        if (localStringBuilder.length() > 0)
          localStringBuilder.append(",");
        localStringBuilder.append(TextHelper.decodeJid(resource));
      }
      if (localStringBuilder.length() > 0)
      {
        localStringBuilder.append(",");
        localStringBuilder.append(this.config.jabberId);
      }
      members = localStringBuilder.toString();
    }
    catch (Exception localException)
    {
    }
    return members;
  }

  /**
   * Invites on a new thread, so the caller returns at once.
   */
  @Override
  public void startGroupInvite(String paramString1, String paramString2)
  {
    new Thread(new GroupInviteTask(this, paramString1, paramString2)).start();
  }

  /**
   * Cancels and forgets every tracked transfer belonging to the room, leaves under our Base64
   * nickname, and clears both pending maps for the room's local part. multiUserChat must be set.
   */
  @Override
  public void leaveRoom(String paramString1, String paramString2)
  {
    if (this.fileStreamsByKey.size() > 0)
    {
      String[] arrayOfString = new String[this.fileStreamsByKey.size()];
      // The keys are copied to an array first, so removing entries during the loop cannot raise
      // ConcurrentModificationException.
      arrayOfString = (String[])this.fileStreamsByKey.keySet().toArray(arrayOfString);
      int i = arrayOfString.length;
      for (int j = 0; j < i; j++)
      {
        Object localObject = arrayOfString[j];
        AbstractFileTransfer localAbstractFileTransfer = (AbstractFileTransfer)this.fileStreamsByKey.get(localObject);
        if (localAbstractFileTransfer.getJid().equals(paramString1))
        {
          GroupFileTransfer localGroupFileTransfer = (GroupFileTransfer)localAbstractFileTransfer;
          localGroupFileTransfer.cancelAll();
          this.fileStreamsByKey.remove(localObject);
        }
      }
    }
    String jid = Base64.encodeToString((this.config.jabberId + "/" + this.config.resource).getBytes(), Base64.NO_WRAP);
    this.multiUserChat.leaveRoom(this.connection, paramString1, jid);
    String jidOnly = paramString1.substring(0, paramString1.indexOf("@"));
    if (this.pendingFileSenders.containsKey(jidOnly))
      this.pendingFileSenders.remove(jidOnly);
    if (this.pendingGroupFileSenders.containsKey(jidOnly))
      this.pendingGroupFileSenders.remove(jidOnly);
  }

  /**
   * paramString2 is a comma-separated recipient list; a blank list sends nothing. The extensions
   * list starts empty, so each block carries only its own addresses extension.
   */
  @Override
  public void sendMulticastMessage(String paramString1, String paramString2)
  {
    if (!StringUtils.isBlank(paramString2))
    {
      String[] jids = paramString2.split(",");
      ArrayList failedFiles = new ArrayList();
      sendToRecipientBlocks(paramString1, jids, (List)failedFiles);
    }
  }

  /**
   * Sends each existing file in the comma-separated paramString2 to room paramString1. Each file
   * gets an outgoing row under the room, a GroupFileTransfer tracked in the maps, its recipient
   * streams, and a status broadcast.
   */
  @Override
  public void sendGroupFiles(String paramString1, String paramString2)
  {
    this.groupTransfer = false;
    if(paramString2.lastIndexOf(",") == paramString2.length() - 1)
        paramString2 = paramString2.substring(0, paramString2.lastIndexOf(","));
    String sendFiles[] = paramString2.split(",");
    // The row's JID is our own bare JID; a user string without '/' leaves it as "".
    String sendTo = this.connection.getUser();
    if(sendTo.indexOf("/") > 0)
        sendTo = sendTo.substring(0, sendTo.indexOf("/"));
    else
        sendTo = "";
    String as1[] = sendFiles;
    int i = as1.length;
    for(int j = 0; j < i; j++)
    {
        String s2 = as1[j];
        File sourceFile = new File(s2);
        if(sourceFile.exists())
        {
            long fileId = insertFileTransfer(s2, sendTo, 1, paramString1);
            if(fileId != 0L)
            {
                GroupFileTransfer groupfiletransfer = new GroupFileTransfer(this, sourceFile, paramString1,fileId);
                fileStreamsByKey.put(groupfiletransfer.getStreamId(), groupfiletransfer);
                // Links the row id back to the stream for onFileTransferComplete and
                // cancelTransfer.
                fileIdToKey.put(fileId, groupfiletransfer.getStreamId());
                List<Long> list;
                if(groupFileIdsByJid.containsKey(paramString1) && groupFileIdsByJid.get(paramString1) != null)
                    list = (List<Long>)groupFileIdsByJid.get(paramString1);
                else
                {
                    list = new ArrayList<Long>();
                    groupFileIdsByJid.put(paramString1, list);
                }
                if(list != null)
                    list.add(fileId);
                groupfiletransfer.assignRecipientStreams();
                // The empty JID with the recipient list takes command 1, which seeds a waiting
                // entry for each recipient.
                sendGroupFileStatus(fileId, "", 0.0F, groupfiletransfer.getRecipientJids());
            }
        }
    }
}

  /**
   * Writes every roster entry to the roster table again and drops rows no longer in the roster.
   */
  public void refreshRoster()
  {
    deleteMissingRosterEntries();
  }

  /**
   * Removes roster entry jid; a failure is only logged.
   */
  public void removeContact(String jid)
  {
    try
    {
      removeRosterEntry(jid);
    }
    catch (ServiceException e)
    {
      Log.e("DubuMessenger.SmackableImp", "removeContact", e);
    }
  }

  /**
   * Moves roster entry jid into group alone; a failure is only logged.
   */
  public void moveContact(String jid, String group)
  {
    try
    {
      addEntryToGroup(jid, group);
    }
    catch (ServiceException e)
    {
      Log.e("DubuMessenger.SmackableImp", "moveContact", e);
    }
  }

  /**
   * Takes every entry out of the group; a roster group without entries no longer exists.
   */
  public void deleteGroup(String group)
  {
    this.roster = this.connection.getRoster();
    RosterGroup rosterGroup = this.roster.getGroup(group);
    if (rosterGroup == null)
      return;
    Iterator entries = rosterGroup.getEntries().iterator();
    while (entries.hasNext())
    {
      try
      {
        rosterGroup.removeEntry((RosterEntry)entries.next());
      }
      catch (XMPPException e)
      {
        Log.e("DubuMessenger.SmackableImp", "deleteGroup", e);
      }
    }
  }

  /**
   * Marks the received rows of the conversation with jid (contact or room; a resource is dropped)
   * as read.
   */
  public void markAsRead(String jid, String from)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("read", Integer.valueOf(1));
    this.contentResolver.update(ChatProvider.CONTENT_URI, localContentValues, "conv=? AND from_me=0 AND read=0", new String[] { bareJid(jid) });
  }
}
