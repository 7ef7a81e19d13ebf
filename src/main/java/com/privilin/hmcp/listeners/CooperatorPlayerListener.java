/*
 * Empty listener subtype that adds no members to PlatformPlayerListener.
 */
package com.privilin.hmcp.listeners;

public interface CooperatorPlayerListener extends PlatformPlayerListener {


}
