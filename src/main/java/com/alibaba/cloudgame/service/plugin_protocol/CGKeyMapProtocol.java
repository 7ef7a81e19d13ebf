package com.alibaba.cloudgame.service.plugin_protocol;

import com.alibaba.cloudgame.service.model.gamepad.CGKeyMapSource;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyMapTarget;

import java.util.List;

/**
 * 映射中间数据处理协议
 */
public interface CGKeyMapProtocol {

    /**
     * 根据传入的值返回安卓手机想要的键值
     *
     * @param mapSource 键值
     * @return 想要的键值
     */
    List<CGKeyMapTarget> getMappingKeyModel(CGKeyMapSource mapSource);
}
