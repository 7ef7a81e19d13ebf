/*
 * Creates a ThirdPartyLoginProtocol for a Context and a terminal equipment type.
 */
package com.alibaba.cloudgame.service.plugin_protocol;

import android.content.Context;

public interface ThirdPartyLoginProtocolFacotry {
    ThirdPartyLoginProtocol create(Context context, TerminalEquipmentType terminalEquipmentType);
}
