package com.lordalia.ysdk.model;

/**
 * 支付事件的数据
 */
public class PayInfos {
    private String orderId;
    private String goodsId;
    private double totalFee;
    private String notifyUrl;
    private String detail;
    private String body;
    private String attach;
    private String cpName;
    private String tvOrPhone;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setTotalFee(double totalFee) {
        this.totalFee = totalFee;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setCpName(String cpName) {
        this.cpName = cpName;
    }

    public void setTvOrPhone(String tvOrPhone) {
        this.tvOrPhone = tvOrPhone;
    }
}
