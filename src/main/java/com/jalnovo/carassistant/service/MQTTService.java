/*
 * Android service that keeps one MQTT connection to the broker, subscribes to a topic named after
 * the logged-in user, and turns incoming JSON pushes into broadcasts, shared car state or alarm
 * notifications. onCreate reads the login name, then init builds the static client and its options
 * and connects. A successful connect or reconnect subscribes through iMqttActionListener. Incoming
 * messages flow from mqttCallback.messageArrived into parseData, which dispatches on msgtype to a
 * broadcast, parseCarState or toCreateNotification. Client and topic are static, so the static
 * publish sends to the same topic once a service instance has created the client; components reach
 * the instance through CustomBinder.
 */
package com.jalnovo.carassistant.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.activity.AlarmActivity;
import com.jalnovo.carassistant.biz.CarInfoBiz;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.AlarmInfo;
import com.jalnovo.carassistant.utils.Constants;
import com.jalnovo.carassistant.utils.DateUtil;
import com.jalnovo.carassistant.utils.StringUtil;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class MQTTService extends Service {
    /**
     * Callback handed in by the binding side through setIGetMessageCallBack.
     */
    private IGetMessageCallBack IGetMessageCallBack;
    /**
     * Static so that publish can reach it without an instance; each onCreate replaces it with a
     * new client.
     */
    private static MqttAndroidClient client;
    private MqttConnectOptions conOpt;
    public static final String TAG = MQTTService.class.getSimpleName();
    private String host = Constants.MQTT_HOST;
    private String userName = Constants.MQTT_USERNAME;
    private String passWord = Constants.MQTT_PASSWORD;
    /**
     * Holds this default only until onCreate overwrites it with the login name; the will, the
     * subscription and publish all use this one topic.
     */
    private static String myTopic = "ForTest";
    /**
     * Replaced by the login name in onCreate before init uses it to identify this client to the
     * broker.
     */
    private String clientId = "androidId";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(getClass().getName(), "onCreate");
        SpBiz spBiz = new SpBiz(this);
        // Both values must be set before init runs, because init puts clientId into the client and
        // myTopic into the will message.
        myTopic = spBiz.getLoginName();
        clientId = spBiz.getLoginName();
        init();
    }

    /**
     * Sends msg on the current myTopic at QoS 0 and not retained, with bytes in the platform
     * default charset. Before any service has created the client this does nothing, and a failed
     * publish is only logged.
     */
    public static void publish(String msg){
        String topic = myTopic;
        Integer qos = 0;
        Boolean retained = false;
        try {
            if (client != null) {
                client.publish(topic, msg.getBytes(), qos.intValue(), retained.booleanValue());
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the client and fills the connect options, then starts the first connection attempt
     * unless setting the will fails.
     */
    private void init() {
        // 服务器地址（协议+地址+端口号）
        client = new MqttAndroidClient(this, host, clientId);
        // 设置MQTT监听并且接受消息
        client.setCallback(mqttCallback);
        conOpt = new MqttConnectOptions();
        // 清除缓存
        conOpt.setCleanSession(true);
        // 设置超时时间，单位：秒
        conOpt.setConnectionTimeout(10);
        // 心跳包发送间隔，单位：秒
        conOpt.setKeepAliveInterval(20);
        // 断线后自动重连
        conOpt.setAutomaticReconnect(true);
        // 用户名
        conOpt.setUserName(userName);
        // 密码
        conOpt.setPassword(passWord.toCharArray());
        // last will message
        // 判断是否已经连接服务器
        boolean doConnect = true;
        // The will payload names this terminal; for a login name of abc it reads
        // {"terminal_uid":"abc"}.
        String message = "{\"terminal_uid\":\"" + clientId + "\"}";
        Log.e(getClass().getName(), "message是:" + message);
        String topic = myTopic;
        Integer qos = 0;
        Boolean retained = false;
        if ((!message.equals("")) || (!topic.equals(""))) {
            // 最后的遗嘱
            // MQTT本身就是为信号不稳定的网络设计的，所以难免一见面就会遭遇一些想不到的问题，
            // 如果client异常掉线，服务器就无法收到client的DISCONNECT包。这时，服务器会发布Client的“遗嘱”
            // 具体要看服务器的实现
            try {
                conOpt.setWill(topic, message.getBytes(), qos.intValue(),
                        retained.booleanValue());
            } catch (Exception e) {
                Log.i(TAG, "Exception Occured", e);
                // On failure the connect is skipped, and the failure listener only logs the
                // exception; its token argument is null here.
                doConnect = false;
                iMqttActionListener.onFailure(null, e);
            }
        }

        if (doConnect) {
            doClientConnection();
        }

    }


    @Override
    public void onDestroy() {
        stopSelf();
        try {
            client.disconnect();
        } catch (Exception e) {
            // 从未连上（如离线启动）时 Paho 的 disconnect 抛出空指针
            e.printStackTrace();
        }
        super.onDestroy();
    }

    // 连接MQTT服务器
    private void doClientConnection() {
        // Connects only when the client is not already connected and a network is active;
        // otherwise this returns without trying, and init makes no further call. Success or
        // failure arrives later, asynchronously, in iMqttActionListener.
        if (!client.isConnected() && isConnectIsNormal()) {
            try {
                client.connect(conOpt, null, iMqttActionListener);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

    }

    // MQTT是否连接成功
    private IMqttActionListener iMqttActionListener = new IMqttActionListener() {

        // Runs after the first connect and, through connectComplete, after each automatic
        // reconnect, so the QoS 1 subscription to myTopic is set up again each time.
        @Override
        public void onSuccess(IMqttToken token) {
            Log.i(TAG, "连接成功");
            try {
                // 订阅myTopic话题
                client.subscribe(myTopic, 1);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(IMqttToken token, Throwable exception) {
            exception.printStackTrace();
            // 连接失败
            Log.i(TAG, "连接失败");
        }
    };

    // MQTT监听并且接受消息
    private MqttCallback mqttCallback = new MqttCallbackExtended() {

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            // The first connection already subscribes through the connect listener, so only
            // reconnects need this manual call.
            if (reconnect) {
                // 重连后重新订阅（清除缓存的会话不保留订阅）
                iMqttActionListener.onSuccess(null);
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage message)
                throws Exception {
            // Payload bytes are decoded with the platform default charset.
            String payload = new String(message.getPayload());
            // JSON and number errors are caught inside parseData, so such a bad payload is dropped
            // after logging.
            parseData(payload);
            Log.i(TAG, "messageArrived:" + payload);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            Log.i(TAG, "deliveryComplete");

        }

        @Override
        public void connectionLost(Throwable cause) {
            Log.i(TAG, "失去连接");
        }
    };

    // 判断网络是否连接
    private boolean isConnectIsNormal() {
        // Returns true only when there is an active network that reports itself available; it also
        // logs that network's type name.
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            String name = info.getTypeName();
            Log.i(TAG, "MQTT当前网络名称：" + name);
            return true;
        } else {
            Log.i(TAG, "MQTT 没有可用网络");
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(getClass().getName(), "onBind");
        // Each bind gets a fresh binder, but each one resolves to this same service instance.
        return new CustomBinder();
    }

    //解析服务器推送的数据
    private void parseData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String msgType = jsonObject.getString("msgtype");
            if (!StringUtil.isNull(msgType)) {
                if ("5".equals(msgType)) {//车联终端返回信息类型5--操作结果
                    JSONObject _jsonObject = jsonObject.getJSONObject("data");
                    if (_jsonObject != null) {
                        String result = _jsonObject.getString("result");//操作结果
                        String opertype = _jsonObject.getString("opertype");//控制指令类型
                        if (!StringUtil.isNull(result) && !StringUtil.isNull(opertype)) {
                            // The broadcast value is opertype followed directly by result, so
                            // opertype "2" and result "1" give "21".
                            String resultStr = opertype + result;

                            Intent intent = new Intent("com.jalnovo.carassistant.ACTION_OPER_RESULT");
                            intent.putExtra("result", resultStr);
                            sendBroadcast(intent);
                        }
                    }
                } else if ("7".equals(msgType)) {//车联终端返回信息类型7-----OBD状态
                    JSONObject _jsonObject = jsonObject.getJSONObject("data");
                    if (_jsonObject != null) {
                        String state1 = _jsonObject.getString("state1");
                        String state2 = _jsonObject.getString("state2");
                        String state3 = _jsonObject.getString("state3");
                        String state4 = _jsonObject.getString("state4");

                        // Each state passes through StringUtil.getAntitone before parseCarState
                        // checks its length and reads its characters.
                        state1 = StringUtil.getAntitone(state1);
                        state2 = StringUtil.getAntitone(state2);
                        state3 = StringUtil.getAntitone(state3);
                        state4 = StringUtil.getAntitone(state4);

                        parseCarState(state1, state2, state3, state4);
                    }
                } else if ("3".equals(msgType)) {//车联终端返回信息类型3——告警推送信息
                    // These four fields are read from the top level of the message, beside data
                    // rather than inside it.
                    String carnumber = jsonObject.getString("carnumber");
                    String datetime = jsonObject.getString("datetime");
                    String terminal = jsonObject.getString("terminal");
                    String deptName = jsonObject.getString("deptName");

                    // replace removes every occurrence of the text null, so a field whose whole
                    // text is null turns into an empty string, and the same happens inside longer
                    // values that contain it.
                    carnumber = carnumber.replace("null", "");
                    datetime = datetime.replace("null", "");
                    terminal = terminal.replace("null", "");
                    deptName = deptName.replace("null", "");

                    JSONObject _jsonObject = jsonObject.getJSONObject("data");
                    if (_jsonObject != null) {
                        AlarmInfo alarmInfo = new AlarmInfo();

                        String alarmname = _jsonObject.getString("alarmname");
                        String alarmid = _jsonObject.getString("alarmid");
                        String address = _jsonObject.getString("address");
                        String lat = _jsonObject.getString("lat");
                        String lng = _jsonObject.getString("lng");
                        String speed = _jsonObject.getString("speed");

                        alarmname = alarmname.replace("null", "");
                        alarmid = alarmid.replace("null", "");
                        address = address.replace("null", "");
                        lat = lat.replace("null", "");
                        lng = lng.replace("null", "");
                        speed = speed.replace("null", "");

                        alarmInfo.setName(alarmname);
                        alarmInfo.setId(alarmid);
                        // The alarm time comes from the top-level datetime, not from data.
                        alarmInfo.setTime(datetime);
                        alarmInfo.setAddr(address);
                        alarmInfo.setStartLat(lat);
                        alarmInfo.setStartLng(lng);
                        alarmInfo.setSpeed(speed);
                        alarmInfo.setDep(deptName);
                        alarmInfo.setDevice(terminal);
                        alarmInfo.setCarnumber(carnumber);

                        //生成通知
                        toCreateNotification(alarmInfo, json);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * A state must hold at least eight characters; characters after the eighth are never read.
     */
    private static boolean hasStateBits(String state) {
        return state != null && state.length() >= 8;
    }

    /**
     * Copies four state strings into static CarInfoBiz fields, then broadcasts a refresh so that
     * views can read them again. A null or short state stops the method before any field changes.
     */
    private void parseCarState(String state1, String state2, String state3, String state4) {
        if (!hasStateBits(state1) || !hasStateBits(state2)
                || !hasStateBits(state3) || !hasStateBits(state4)) {
            Log.i(TAG, "OBD state length invalid");
            return;
        }
        // state1 is read right to left: its last character becomes s1 and its first becomes s8.
        // Each character is parsed as a decimal digit. A non-digit throws NumberFormatException,
        // which parseData catches; the fields already written keep their new values and no
        // broadcast is sent.
        CarInfoBiz.s8 = Integer.parseInt(String.valueOf(state1.charAt(0)));
        CarInfoBiz.s7 = Integer.parseInt(String.valueOf(state1.charAt(1)));
        CarInfoBiz.s6 = Integer.parseInt(String.valueOf(state1.charAt(2)));
        CarInfoBiz.s5 = Integer.parseInt(String.valueOf(state1.charAt(3)));
        CarInfoBiz.s4 = Integer.parseInt(String.valueOf(state1.charAt(4)));
        CarInfoBiz.s3 = Integer.parseInt(String.valueOf(state1.charAt(5)));
        CarInfoBiz.s2 = Integer.parseInt(String.valueOf(state1.charAt(6)));
        CarInfoBiz.s1 = Integer.parseInt(String.valueOf(state1.charAt(7)));

        CarInfoBiz.s15 = Integer.parseInt(String.valueOf(state2.charAt(0)));
        // Characters 1 and 2 together form one binary value, so "10" gives 2 and "11" gives 3. The
        // rest of state2 is read digit by digit, right to left, from s15 down to s9.
        CarInfoBiz.s14 = Integer.parseInt(state2.substring(1, 3), 2);
        CarInfoBiz.s13 = Integer.parseInt(String.valueOf(state2.charAt(3)));
        CarInfoBiz.s12 = Integer.parseInt(String.valueOf(state2.charAt(4)));
        CarInfoBiz.s11 = Integer.parseInt(String.valueOf(state2.charAt(5)));
        CarInfoBiz.s10 = Integer.parseInt(String.valueOf(state2.charAt(6)));
        CarInfoBiz.s9 = Integer.parseInt(String.valueOf(state2.charAt(7)));

        // state3 and state4 map in order from their first character upward, unlike state1 and
        // state2.
        CarInfoBiz.s16 = Integer.parseInt(String.valueOf(state3.charAt(0)));
        CarInfoBiz.s17 = Integer.parseInt(String.valueOf(state3.charAt(1)));
        CarInfoBiz.s18 = Integer.parseInt(String.valueOf(state3.charAt(2)));
        CarInfoBiz.s19 = Integer.parseInt(String.valueOf(state3.charAt(3)));
        CarInfoBiz.s20 = Integer.parseInt(String.valueOf(state3.charAt(4)));
        CarInfoBiz.s21 = Integer.parseInt(String.valueOf(state3.charAt(5)));
        CarInfoBiz.s22 = Integer.parseInt(String.valueOf(state3.charAt(6)));
        CarInfoBiz.s23 = Integer.parseInt(String.valueOf(state3.charAt(7)));

        CarInfoBiz.s24 = Integer.parseInt(String.valueOf(state4.charAt(0)));
        CarInfoBiz.s25 = Integer.parseInt(String.valueOf(state4.charAt(1)));
        CarInfoBiz.s26 = Integer.parseInt(String.valueOf(state4.charAt(2)));
        CarInfoBiz.s27 = Integer.parseInt(String.valueOf(state4.charAt(3)));
        CarInfoBiz.s28 = Integer.parseInt(String.valueOf(state4.charAt(4)));
        CarInfoBiz.s29 = Integer.parseInt(String.valueOf(state4.charAt(5)));
        CarInfoBiz.s30 = Integer.parseInt(String.valueOf(state4.charAt(6)));
        CarInfoBiz.s32 = Integer.parseInt(String.valueOf(state4.charAt(7)));

        // Sent only after all fields are written, so receivers see the whole update at once.
        Intent intent = new Intent("com.jalnovo.carassistant.ACTION_REFRESH_CAR_OBD_INFO");
        sendBroadcast(intent);

    }

    /**
     * Called by MyServiceConnection when the binding completes.
     */
    public void setIGetMessageCallBack(com.jalnovo.carassistant.service.IGetMessageCallBack IGetMessageCallBack) {
        this.IGetMessageCallBack = IGetMessageCallBack;
    }

    /**
     * 生成通知
     *
     * @param alarmInfo
     * @param message
     */
    public void toCreateNotification(AlarmInfo alarmInfo, String message) {
        // The request code and the notification id are both the numeric alarm id, so a repeated id
        // replaces the earlier notification and FLAG_UPDATE_CURRENT refreshes its extras. A
        // non-numeric id throws NumberFormatException before anything is shown.
        Intent intent = new Intent(MQTTService.this, AlarmActivity.class);
        intent.putExtra("alarm", message);
        PendingIntent pIntent = PendingIntent.getActivity(this, Integer.parseInt(alarmInfo.getId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // build notification
        Notification noti = new NotificationCompat.Builder(MQTTService.this, "alarm").setSmallIcon(R.mipmap.ico_logo)
                .setContentTitle(alarmInfo.getCarnumber()).setContentText(alarmInfo.getName())
                .setWhen(DateUtil.getTimeMillis(alarmInfo.getTime()))
                .setPriority(Notification.PRIORITY_HIGH).setDefaults(Notification.DEFAULT_VIBRATE)
                .setSound(Uri.parse("android.resource://com.jalnovo.carassistant/" + R.raw.test))
                .setLights(Color.GREEN, 1000, 1000)
                .setContentIntent(pIntent)
                .setAutoCancel(true).build();


        NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel id must match the "alarm" id given to the builder, because from Android 8 a
        // notification on a channel that does not exist is not shown; creating an existing channel
        // again does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notiManager.createNotificationChannel(new NotificationChannel("alarm", "报警通知", NotificationManager.IMPORTANCE_HIGH));
        }
        notiManager.notify(Integer.parseInt(alarmInfo.getId()), noti);
    }


    /**
     * Lets a component bound in the same process get the service instance directly.
     */
    public class CustomBinder extends Binder {
        public MQTTService getService() {
            return MQTTService.this;
        }
    }

}
