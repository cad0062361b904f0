/*
 * Final class with no members.
 */
package com.zalvitec.mobile.messenger;

public final class PlaceholderHolder
{
}
