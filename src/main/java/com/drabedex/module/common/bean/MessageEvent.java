/*
 * Carries one string, fixed at construction, as the payload of an event.
 */
package com.drabedex.module.common.bean;

/**
 * EventBus message.
 */
public class MessageEvent {

    private String msg;

    public MessageEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
