package com.privilin.hmcp.beans;

/**
 * Answer to a control request: the package of the app that runs on the instance.
 */
public class ContronResult {
    public String pkgName;
}
