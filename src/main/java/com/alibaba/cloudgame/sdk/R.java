package com.alibaba.cloudgame.sdk;

public final class R {
}
