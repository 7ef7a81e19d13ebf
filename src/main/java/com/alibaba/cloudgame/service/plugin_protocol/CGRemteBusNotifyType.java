/*
 * Remote-bus notification kinds: opening the camera, microphone or settings, and picture save and
 * upload requests with their success and failure outcomes.
 */
package com.alibaba.cloudgame.service.plugin_protocol;

public enum  CGRemteBusNotifyType {
    TYPE_OPEN_CAMERA, //打开相机
    TYPE_UPLOAD_SINGLE_PIC, //上传单张图片
    TYPE_UPLOAD_MULT_PIC, //上传多张图片
    TYPE_SAVE_PIC,
    TYPE_SAVE_PIC_SUCCESS,
    TYPE_SAVE_PIC_FAILED,
    TYPE_UPLOAD_PIC_INFO,
    TYPE_UPLOAD_PIC_SUCCESS,
    TYPE_UPLOAD_PIC_FAILED,
    TYPE_OPEN_SETTING,
    TYPE_OPEN_MIC
}
