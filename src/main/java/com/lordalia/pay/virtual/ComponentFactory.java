package com.lordalia.pay.virtual;

import com.lordalia.pay.virtual.utils.LOG;
import com.lordalia.ysdk.business.SdkHelper;

/**
 * 组件工厂：1 用户组件，2 支付组件；两者都把调用作为事件交给插件，结果经 SDKInterface 回到 YTSSDK 设置的回调
 */
public class ComponentFactory {
    public static final int TYPE_USER = 1;
    public static final int TYPE_PAY = 2;

    private static ComponentFactory instance;

    private ComponentFactory() {
    }

    public static ComponentFactory getInstance() {
        if (instance == null) {
            instance = new ComponentFactory();
        }
        return instance;
    }

    public Object initComponent(int type) {
        switch (type) {
            case TYPE_USER:
                return new IUser() {
                    @Override
                    public void login() {
                        SdkHelper.doLogin();
                    }

                    @Override
                    public void logout() {
                        SdkHelper.logout();
                    }

                    @Override
                    public void switchAccount() {
                        SdkHelper.userLogoutBySdk();
                    }

                    @Override
                    public void exit() {
                        SdkHelper.exit();
                    }
                };
            case TYPE_PAY:
                return new IPay() {
                    @Override
                    public void pay(PayParams p) {
                        SdkHelper.xiaoyPay(p.getOrderId(), p.getGoodsId(), p.getMoney(), p.getNotifyUrl(), p.getPayDesc(), p.getAttach());
                    }
                };
            default:
                LOG.e("ComponentFactory", "unknown component type:" + type);
                return null;
        }
    }
}
