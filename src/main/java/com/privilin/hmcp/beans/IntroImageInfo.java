package com.privilin.hmcp.beans;

/**
 * An intro image of the game, from the SaaS meta info.
 */
public class IntroImageInfo {
}
