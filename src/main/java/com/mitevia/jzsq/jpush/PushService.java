package com.mitevia.jzsq.jpush;

/**
 * 推送服务
 */
public class PushService {
}
