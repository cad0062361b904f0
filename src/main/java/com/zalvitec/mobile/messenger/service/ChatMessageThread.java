/*
 * Runs on its own thread to copy a ChatMessage's sender, user name, room and text into a Bundle.
 * It posts that Bundle as an android.os.Message to the service's messageHandler.
 */
package com.zalvitec.mobile.messenger.service;

import android.os.Bundle;
import android.os.Message;

class ChatMessageThread
  extends Thread
{
  private ChatMessage chatMessage;
  private Message replyMessage;

  final com.zalvitec.mobile.messenger.service.GenericService service;
  
  public ChatMessageThread(GenericService genericservice, ChatMessage chatmessage)
  {
    super();
    service = genericservice;
    chatMessage = chatmessage;
  }

  @Override
  public void run()
  {
    // replyMessage is private and only set here, so the first run creates it. When chatMessage is
    // null, run only creates the Message and sends nothing.
    if(replyMessage == null)
    {
      replyMessage = new Message();
    }
    if(chatMessage != null)
    {
      Bundle bundle = new Bundle();
      bundle.putString("from", chatMessage.getFrom());
      bundle.putString("userName", chatMessage.getUserName());
      bundle.putString("room", chatMessage.getRoom());
      bundle.putString("message", chatMessage.getMessage());
      replyMessage.setData(bundle);
      service.messageHandler.sendMessage(replyMessage);
    }
  }
}
