/*
 * Holds a single static int, state, starting at 1, which the chat refresh handlers read.
 */
package com.zalvitec.mobile.messenger;

public class AppState
{
  public static int state = 1;

  public AppState()
  {
  }
}
