/*
 * Two timeout values: how long no input has arrived, and the time left before stopping.
 */
package com.alibaba.cloudgame.service.model;

import java.io.Serializable;

public class CGPlayTimeoutObj implements Serializable {

    public int noInputDuration;

    public int leftTimeToStop;
}
