package com.alibaba.cloudgame.emasplugin;

public final class R {
}
