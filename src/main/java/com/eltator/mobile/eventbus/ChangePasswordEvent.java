package com.eltator.mobile.eventbus;

/**
 * 关闭用户中心
 */
public class ChangePasswordEvent {
}
