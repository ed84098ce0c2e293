/*
 * Callback interface that takes one string message through setMessage.
 */
package com.jalnovo.carassistant.service;

public interface IGetMessageCallBack {
    void setMessage(String s);
}
