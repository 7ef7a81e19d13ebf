package com.privilin.hmcp.beans;

/**
 * A tip shown while the game loads, from the SaaS meta info.
 */
public class TipsInfo {
}
