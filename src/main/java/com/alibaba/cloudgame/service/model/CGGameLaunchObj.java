/*
 * Launch defaults: a frame rate as an int and a resolution as a string.
 */
package com.alibaba.cloudgame.service.model;

import java.io.Serializable;

public class CGGameLaunchObj implements Serializable{
    public int defaultFps;
    public String defaultResolution;
}
