/*
 * Plays a live RTMP camera stream from the current car's DVR and gives controls for channel,
 * play/stop, mute, a show toggle and orientation. onCreate reads the user, car, device and token,
 * builds the handler and views, loads the IJK native libraries, then selects channel 1. Play sends
 * an open-video request with the handler; when the handler gets a code of "0", it starts the video
 * view on the channel's URL. Stopping, switching channel and destroying the screen send a close
 * request. The playOrStop, vol and currentChannel fields are shared between the click handlers and
 * the handler.
 */
package com.jalnovo.carassistant.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.biz.CarInfoBiz;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.CarInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.Constants;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.utils.Tools;
import com.jalnovo.carassistant.yilv.videodemo.media.IjkVideoView;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class DVRActivity2 extends BaseActivity implements View.OnClickListener {

    public static final String TAG = DVRActivity2.class.getSimpleName();

    private NetHelp help;
    private NetImp imp;
    private String userId;
    private String token ;
    private Handler handler;
    private SpBiz spBiz;

    private IjkVideoView mVideoView;

    private Button btn_left;
    /**
     * Both arrays are made once and then refilled on each call, so every call returns the same
     * instance with the current user, device, channel and token.
     */
    private String[] paramsOpen;
    private String[] paramsClose;
    private int[] llChannelIds = {
            R.id.ll_channel_1, R.id.ll_channel_2, R.id.ll_channel_3, R.id.ll_channel_4};
    private LinearLayout[] llChannels;

    private int[] llFunctionIds = {
            R.id.ll_play, R.id.ll_vol, R.id.ll_show, R.id.ll_ex};
    private LinearLayout[] llFunctions;



    private int[] ivFunctionIds = {
            R.id.iv_play, R.id.iv_vol, R.id.iv_show, R.id.iv_ex};
    private ImageView[] ivFunctions;
    private ImageView iv_nomal;

    private TextView tv_title;

    private int[] ivChannelIds = {
            R.id.iv_channel_1, R.id.iv_channel_2, R.id.iv_channel_3, R.id.iv_channel_4};
    private ImageView[] ivChannels;

    private int[] tvChannelIds = {
            R.id.tv_channel_1, R.id.tv_channel_2, R.id.tv_channel_3, R.id.tv_channel_4};
    private TextView[] tvChannels;

    /**
     * Starts true in onCreate, so the first initDvr call loads the native libraries; every later
     * call starts playback instead.
     */
    private boolean first;

    private CarInfo info;
    private String deviceId;

    /**
     * Channels are 1-based. 0 means no channel has been chosen yet, so doChannel skips the close
     * request on its first call.
     */
    private int currentChannel = 0;

    private AudioManager mAudioManager = null;

    private LinearLayout ll_channel;
    private LinearLayout ll_function;

    private LinearLayout ll_main;
    private LinearLayout top;
    private LinearLayout ll_video;

    /**
     * 0 means stopped and 1 means playing. The handler ignores an open reply while this is 0.
     */
    private int playOrStop = 0;

    /**
     * 0 means sound on and 1 means muted. It is set from the system mute state in initViews, so
     * the icon matches on entry.
     */
    private int vol = 0;

    /**
     * Flipped by doShow, which changes only this flag and the button's icon and selected state.
     */
    private int show = 0;
    /**
     * Number of channel tabs. It sizes the view arrays and bounds the channel loops.
     */
    private int cameraNum;


    @SuppressLint({"HandlerLeak", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvr2);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        spBiz = new SpBiz(this);

        help = new NetHelp(this);
        imp = new NetImp(this, help);
        userId = TApplication.getInstance().getCurrentUserInfo().getId();
        info = CarInfoBiz.getInstance().getCurrentCarInfo();
        deviceId = info.getCarDeviceCode();
        // Throws NumberFormatException if the car's camera total is not a plain integer.
        cameraNum = Integer.parseInt(info.getCamerasTotals());
        token = spBiz.getTokenAccess();

        first = true;

        // The handler must exist before any request is sent, and initViews must run before
        // initData, because doChannel uses the view arrays built there.
        createHandler();

        initViews();

        // With first still true, this call only loads the native player libraries.
        initDvr();

        initData();

    }




    private void initData() {
        // Selects channel 1 but leaves the player stopped; the user still has to press play.
        doChannel(1);

    }



    private void initDvr() {
        if(first){
            first = false;
            try {
                // If loading fails, the screen closes rather than showing a player that cannot
                // work.
                IjkMediaPlayer.loadLibrariesOnce(null);
                IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            } catch (Exception ignored) {
                finish();
            }
        }else {
            try {
                // Playback starts only from the handler, after the server has accepted the open
                // request for currentChannel.
                mVideoView.setVideoPath(getUrl());
                mVideoView.start();
                mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer iMediaPlayer) {
                        // Posts 5012 so the buffering dialog is dismissed on the UI thread once
                        // the stream is ready.
                        handler.sendEmptyMessage(5012);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getUrl(){
        String url = "rtmp://" + Constants.playIp + ":" + Constants.playPort +
                "/live/" + deviceId + "_channel_" + String.valueOf(currentChannel);
        System.out.println("DVRActivity2.url:" + url);
        return url;
    }



    @SuppressLint("NewApi")
    private void initViews() {
        btn_left = (Button) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(CarInfoBiz.getInstance().getCurrentCarInfo().getCarNumber());

        // Only the first cameraNum channel tabs are shown and wired up. The rest keep their
        // layout visibility.
        llChannels = new LinearLayout[cameraNum];
        ivChannels= new ImageView[cameraNum];
        tvChannels= new TextView[cameraNum];
        // cameraNum must be between 0 and 4, because each of the three id arrays holds four
        // entries.
        for (int i = 0; i< cameraNum; i++){
            llChannels[i] = (LinearLayout) findViewById(llChannelIds[i]);
            llChannels[i].setVisibility(View.VISIBLE);
            llChannels[i].setOnClickListener(this);
            ivChannels[i] = (ImageView) findViewById(ivChannelIds[i]);
            tvChannels[i] = (TextView) findViewById(tvChannelIds[i]);
        }


        llFunctions = new LinearLayout[llFunctionIds.length];
        ivFunctions = new ImageView[ivFunctionIds.length];
        for (int i = 0;i < llFunctionIds.length;i++){
            llFunctions[i] = (LinearLayout) findViewById(llFunctionIds[i]);
            llFunctions[i].setOnClickListener(this);
            ivFunctions[i] = (ImageView) findViewById(ivFunctionIds[i]);
        }

        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        iv_nomal = (ImageView) findViewById(R.id.iv_nomal);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The mute state is read from the system rather than assumed, so doVol's toggle stays in
        // step with the real stream state.
        if (mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC)) {
            vol = 1;
            ivFunctions[1].setBackgroundResource(R.mipmap.ic_vol_press);
            llFunctions[1].setSelected(true);
        }

        top = (LinearLayout) findViewById(R.id.top);
        ll_video = (LinearLayout) findViewById(R.id.ll_video);

        ll_channel = (LinearLayout) findViewById(R.id.ll_channel);
        ll_function = (LinearLayout) findViewById(R.id.ll_function);

        ll_main = (LinearLayout) findViewById(R.id.ll_main);

        ll_video.setOnClickListener(this);
        // Tapping the video does nothing in portrait. onConfigurationChanged makes it clickable in
        // landscape.
        ll_video.setClickable(false);
    }

    private void createHandler() {

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Reply to the open-video request. A code of "0" starts playback and shows a
                // buffering dialog, which 5012 later dismisses, unless play was left (stop or a
                // channel switch) or the screen was left before the reply came. If "code" is
                // missing, state stays null and the error toast shows "null" unless "msg" exists.
                if (msg.what == 1001027) {
                    if (playOrStop == 0 || isFinishing()) {
                        return;
                    }
                    final JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject != null) {
                        String state = null;
                        try {
                            state = jsonObject.getString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Any code other than "0", including a missing one, goes to the error
                        // branch.
                        if (!StringUtil.isNull(state) && state.equals("0")) {
                            initDvr();
                            Tools.showProgressDialog(DVRActivity2.this,"正在缓冲...");
                        } else {
                            String errorMsg = "连接失败:" + state;
                            try {
                                errorMsg = "连接失败:" + jsonObject.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyToast.showToast(getApplicationContext(), errorMsg, true, Toast.LENGTH_SHORT);
                        }
                    } else {
                        MyToast.showToast(getApplicationContext(), "连接失败：服务器异常", true, Toast.LENGTH_SHORT);
                    }
                } else if (msg.what == 1003) {
                    ToastUtil.showToast(DVRActivity2.this,
                            getResources().getString(R.string.connected_error));
                } else if (msg.what == 1004) {
                    ToastUtil.showToast(DVRActivity2.this,
                            getResources().getString(R.string.data_parse_error));
                }else if (msg.what == 5012) {
                    Tools.dismissCurrentDlg();
                    // Runs after the stream is prepared and after layout changes, so the picture
                    // refits the current size of the video area.
                    mVideoView.setAspectRatio(IjkVideoView.AR_ASPECT_FIT_PARENT);
                }
            }
        };
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                onBack();
                break;
            case R.id.ll_channel_1:
                doChannel(1);
                break;
            case R.id.ll_channel_2:
                doChannel(2);
                break;
            case R.id.ll_channel_3:
                doChannel(3);
                break;
            case R.id.ll_channel_4:
                doChannel(4);
                break;
            case R.id.ll_play:
                doPlay();
                break;
            case R.id.ll_vol:
                doVol();
                break;
            case R.id.ll_show:
                doShow();
                break;

            case R.id.ll_ex:
                changeScreen();
                break;
            case R.id.ll_video:
                doViewClick();
                break;
            default:
                break;
        }
    }

    private void doViewClick() {
        // Toggles the top bar and function bar only in landscape, where both start hidden.
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            if(top.getVisibility() == View.VISIBLE){
                top.setVisibility(View.GONE);
                ll_function.setVisibility(View.GONE);
            }else {
                top.setVisibility(View.VISIBLE);
                ll_function.setVisibility(View.VISIBLE);
                // Refits the video after the bars reappear and the video area shrinks.
                handler.sendEmptyMessage(5012);
            }
        }
    }

    private void doShow() {
        if(show == 0){
            show = 1;
            llFunctions[2].setSelected(true);
            ivFunctions[2].setBackgroundResource(R.mipmap.ic_show_press);
        }else{
            show = 0;
            ivFunctions[2].setBackgroundResource(R.mipmap.ic_dvr_show);
            llFunctions[2].setSelected(false);
        }
    }

    private void doVol() {
        if(vol == 0){
            vol = 1;
            llFunctions[1].setSelected(true);
            ivFunctions[1].setBackgroundResource(R.mipmap.ic_vol_press);
        }else{
            vol = 0;
            ivFunctions[1].setBackgroundResource(R.mipmap.ic_vol);
            llFunctions[1].setSelected(false);
        }
        try {
            // ADJUST_TOGGLE_MUTE flips the system mute and does not set it, so vol and the icon
            // stay correct only while nothing else changes the mute state.
            mAudioManager.adjustSuggestedStreamVolume(
                    AudioManager.ADJUST_TOGGLE_MUTE, AudioManager.STREAM_MUSIC, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doPlay() {
        // Switches to the playing state before the reply arrives; the handler's check on
        // playOrStop relies on this order.
        if(playOrStop == 0){
            playOrStop = 1;
            ivFunctions[0].setBackgroundResource(R.mipmap.ic_dvr_stop);
            llFunctions[0].setSelected(true);

            // The video view is shown at once, but it plays only after the handler gets a success
            // reply.
            imp.getOpenVideo(getParamsOpen(), handler);

            mVideoView.setVisibility(View.VISIBLE);
            iv_nomal.setVisibility(View.GONE);
        }else{
            playOrStop = 0;
            ivFunctions[0].setBackgroundResource(R.mipmap.ic_dvr_play);
            llFunctions[0].setSelected(false);

            // type 0 and status 0 are sent with the current channel. stopPlayback runs after the
            // view is hidden.
            imp.getCloseVideo(getParamsClose(0,0), handler);

            iv_nomal.setVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.GONE);
            mVideoView.stopPlayback();
        }
    }

    private void doChannel(int i) {

        // Closes the old channel before currentChannel changes, so the close request names the
        // channel that was open.
        if(currentChannel != 0){
            imp.getCloseVideo(getParamsClose(0,0), handler);
            mVideoView.stopPlayback();
        }

        currentChannel = i;

        // The chosen tab gets the ic_dvr_nomal icon and blue text, and the others get ic_dvr_press
        // and grey text. Example: with channel 3 and four cameras, j = 2 is highlighted.
        for(int j = 0;j < cameraNum;j++){
            if(j == (currentChannel -1)){
                ivChannels[j].setBackgroundResource(R.mipmap.ic_dvr_nomal);
                tvChannels[j].setTextColor(Color.parseColor("#58B1FC"));
            }else {
                ivChannels[j].setBackgroundResource(R.mipmap.ic_dvr_press);
                tvChannels[j].setTextColor(Color.parseColor("#959595"));
            }
        }

        iv_nomal.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.GONE);

        // Any channel change leaves the player stopped, so a late open reply for the old channel
        // is ignored by the handler.
        playOrStop = 0;
        ivFunctions[0].setBackgroundResource(R.mipmap.ic_dvr_play);
        llFunctions[0].setSelected(false);
    }





    private String[] getParamsOpen() {
        // Nine slots: user, device, play host, channel, "0", realtime port, "0", realtime port
        // again, token.
        if(paramsOpen == null){
            paramsOpen = new String[9];
        }
        paramsOpen[0] = userId;
        paramsOpen[1] = deviceId;
        paramsOpen[2] = Constants.playIp;
        paramsOpen[3] = String.valueOf(currentChannel);
        paramsOpen[4] = "0";
        paramsOpen[5] = Constants.realtimeServerPort;
        paramsOpen[6] = "0";
        paramsOpen[7] = Constants.realtimeServerPort;
        paramsOpen[8] = token;

        return paramsOpen;
    }


    /**
     * Seven slots: user, device, type, status, channel, "0", token.
     */
    private String[] getParamsClose(int type , int status) {
        if(paramsClose == null){
            paramsClose = new String[7];
        }
        paramsClose[0] = userId;
        paramsClose[1] = deviceId;
        paramsClose[2] = String.valueOf(type);
        paramsClose[3] = String.valueOf(status);
        paramsClose[4] = String.valueOf(currentChannel);
        paramsClose[5] = "0";
        paramsClose[6] = token;

        return paramsClose;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with pause in onPause, so the stream is held while the screen is in the
        // background.
        mVideoView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mVideoView != null){
            mVideoView.stopPlayback();
            // Passes a null handler, so no reply is handled after the screen is gone.
            imp.getCloseVideo(getParamsClose(0,0), null);
        }
        if(mAudioManager != null){
            // Unmutes music on exit if it is muted, so the mute toggle from doVol does not outlast
            // this screen.
            if(mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC)){
                mAudioManager.adjustSuggestedStreamVolume(
                        AudioManager.ADJUST_TOGGLE_MUTE, AudioManager.STREAM_MUSIC, 0);
            }
        }
    }

    private void changeScreen() {
        // Only the requested orientation changes here; onConfigurationChanged then rearranges the
        // layout.
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        System.out.println("onConfigurationChanged" + newConfig.orientation);
        // Portrait restores the bars, padding and status bar and turns off taps on the video. The
        // else branch hides them for a full-screen video.
        if (newConfig.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            ll_channel.setVisibility(View.VISIBLE);
            top.setVisibility(View.VISIBLE);
            ll_function.setVisibility(View.VISIBLE);

            // 15 dp is converted to pixels, so the padding looks the same on every screen density.
            int padding = Tools.dp2px(this,15);
            ll_main.setPadding(padding,padding,padding,padding);
            ll_video.setClickable(false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            handler.sendEmptyMessage(5012);
        } else {
            ll_channel.setVisibility(View.GONE);
            ll_function.setVisibility(View.GONE);
            top.setVisibility(View.GONE);
            ll_main.setPadding(0,0,0,0);
            // Lets doViewClick show and hide the bars in landscape.
            ll_video.setClickable(true);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onConfigurationChanged(newConfig);
    }

    private void onBack() {
        // In landscape, back returns to portrait and does not close the screen.
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handling back here sends it through onBack, so landscape is left before the screen
        // finishes.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {  // 按下的是BACK键
                onBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Ends the native profiling begun when initDvr loaded the libraries; if that fails,
            // the screen is closed.
            IjkMediaPlayer.native_profileEnd();
        } catch (Exception e) {
            finish();
        }
    }
}
