package com.privilin.hmcp.widgets.inner;

/**
 * @Description: 云游戏内部公共调用方法
 */
public interface IExtensionVideoView extends IBaseHmcpVideoView {

}
