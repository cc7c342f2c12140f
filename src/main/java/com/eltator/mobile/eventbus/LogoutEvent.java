package com.eltator.mobile.eventbus;

/**
 * 已注销
 */
public class LogoutEvent {
}
