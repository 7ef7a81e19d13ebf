/*
 * Holds one login URL string and nothing else.
 */
package com.alibaba.cloudgame.service.model;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    public String mUrl;
}
