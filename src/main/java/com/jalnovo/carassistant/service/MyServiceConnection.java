/*
 * Receives the binding to MQTTService, keeps its instance once connected and passes a stored
 * message callback on to it.
 */
package com.jalnovo.carassistant.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class MyServiceConnection implements ServiceConnection {
    private IGetMessageCallBack IGetMessageCallBack;
    private MQTTService mqttService;

    public MQTTService getMqttService(){
        // Returns null until onServiceConnected has run.
        return  mqttService;
    }


    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The cast requires a binder that comes from MQTTService in this process. Only a callback
        // set before this moment reaches the service; later setter calls stay here.
        mqttService = ((MQTTService.CustomBinder) binder).getService();
        mqttService.setIGetMessageCallBack(IGetMessageCallBack);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    public void setIGetMessageCallBack(com.jalnovo.carassistant.service.IGetMessageCallBack IGetMessageCallBack) {
        this.IGetMessageCallBack = IGetMessageCallBack;
    }
}
