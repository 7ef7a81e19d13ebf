package com.privilin.hmcp.beans;

import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.Source;

/**
 * What contronPlay takes to join another user's instance.
 */
public class Control {
    public ScreenOrientation orientation;
    public Source source;
    public String cid;
    public String pinCode;
    public String accessKeyID;
    public boolean isIPV6;
    public String clientISP;
    public String clientProvince;
    public String clientCity;
}
