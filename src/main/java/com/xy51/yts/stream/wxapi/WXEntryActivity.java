package com.xy51.yts.stream.wxapi;

import com.lordalia.ysdk.WXBaseActivity;

/**
 * 微信回调入口：微信按 ${包名}.wxapi.WXEntryActivity 找到应用，处理都在 WXBaseActivity
 */
public class WXEntryActivity extends WXBaseActivity {
}
