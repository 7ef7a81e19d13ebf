/*
 * Lazily created singleton that fetches the payment component with factory id 2 in init() and
 * forwards pay() calls to it; until init() stores a non-null component, pay() only logs an error
 * and returns.
 */
package com.lordalia.pay.virtual.components;

import com.lordalia.pay.virtual.ComponentFactory;
import com.lordalia.pay.virtual.IPay;
import com.lordalia.pay.virtual.PayParams;
import com.lordalia.pay.virtual.utils.LOG;

public class XYPay {

	private IPay payComponent;

	private static XYPay instance = null;

	private XYPay() {
	}

	public static XYPay getInstance() {
		if (instance == null) {
			instance = new XYPay();
		}
		return instance;
	}

	/**
	 * @category 初始化
	 */
	public void init() {

		payComponent = (IPay) ComponentFactory.getInstance().initComponent(2);
	}

	/**
	 * @category 支付
	 */
	public void pay(PayParams payParams) {

		if (payComponent == null) {
			LOG.e("xysdk",
					"XYPay userComponent ==null  ");
			return;
		}
		payComponent.pay(payParams);
		LOG.e("xysdk",
				" XYPay payComponent.pay(data)  ...   ");
	}
}
