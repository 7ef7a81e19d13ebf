package com.alibaba.cloudgame.plugin.scene;

public final class R {
}
