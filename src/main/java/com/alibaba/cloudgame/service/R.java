package com.alibaba.cloudgame.service;

public final class R {
}
