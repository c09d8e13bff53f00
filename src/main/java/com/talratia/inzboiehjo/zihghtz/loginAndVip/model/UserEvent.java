package com.talratia.inzboiehjo.zihghtz.loginAndVip.model;

/**
 * Posted on the EventBus whenever the signed-in user or their VIP state changes.
 */
public class UserEvent {
}
