/*
 * Contract with two calls that start and stop location tracking.
 */
package com.jalnovo.carassistant.service;

public interface ILocationService {
    //开启定位服务
    void startLocation();
    //关闭定位服务
    void stopLocation();
}
