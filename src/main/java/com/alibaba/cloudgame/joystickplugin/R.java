package com.alibaba.cloudgame.joystickplugin;

public final class R {
}
