/*
 * Lazily created singleton that fetches the user component with factory id 1 in init() and
 * delegates login, logout, account switching and app exit to it. init() must run first: each
 * delegating method checks the stored component and, while it is null, only logs an error and
 * returns.
 */
package com.lordalia.pay.virtual.components;

import com.lordalia.pay.virtual.ComponentFactory;
import com.lordalia.pay.virtual.IUser;
import com.lordalia.pay.virtual.utils.LOG;

public class XYUser {

	private IUser userComponent;

	private static XYUser instance = null;

	private XYUser() {
	}

	/**
	 * @category 初始化
	 */
	public void init() {

		userComponent = (IUser) ComponentFactory.getInstance().initComponent(1);
	}

	public static XYUser getInstance() {
		if (instance == null) {
			instance = new XYUser();
		}
		return instance;
	}

	/**
	 * @category 登录
	 */
	public void login() {

		// Same null guard as the other methods, but only login also logs after delegating.
		if (userComponent == null) {
			LOG.e("xysdk",
					" userComponent ==null  ");
			return;
		}
		userComponent.login();
		LOG.e("xysdk",
				" XYUser userComponent.login().....  ");
	}

	/**
	 * @category 注销
	 */
	public void logout() {

		if (userComponent == null) {
			LOG.e("xysdk",
					" userComponent ==null  ");
			return;
		}
		userComponent.logout();
	}

	/**
	 * @category 切换账号
	 */
	public void switchAccount() {

		if (userComponent == null) {
			LOG.e("xysdk",
					" userComponent ==null  ");
			return;
		}
		userComponent.switchAccount();
	}

	/**
	 * @category 退出应用
	 */
	public void exit() {

		if (userComponent == null) {
			LOG.e("xysdk",
					" userComponent ==null  ");
			return;
		}
		userComponent.exit();
	}

}
