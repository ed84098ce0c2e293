/*
 * Plays a live video feed from one camera channel of the current car's recorder, and lets the user
 * switch channels, play or stop, mute, and go fullscreen. A play press sends an open request
 * through imp. The reply arrives on handler as message 1001027, and code "0" makes initDvr point
 * the VideoManager at an RTMP URL built from deviceId and currentChannel. The player's prepared
 * callback posts 5012, which closes the buffering dialog and lays out the video. Channel switches,
 * stop presses and onDestroy send close requests for the channel that is still current.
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
import com.jalnovo.carassistant.utils.VideoManager;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import org.json.JSONException;
import org.json.JSONObject;

public class DVRActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "DVRActivity";

    private Button btn_left;
    private TextView tv_title;
    private LinearLayout ll_main;

    /**
     * The channel id arrays run in parallel: index i in each belongs to channel i+1. Only the
     * first four channels have views, so cameraNum must be at most 4.
     */
    private int[] llChannelIds = {R.id.ll_channel_1, R.id.ll_channel_2, R.id.ll_channel_3, R.id.ll_channel_4};
    /**
     * Function slots by index: 0 play/stop, 1 volume, 2 show, 3 orientation switch. The
     * ivFunctions and llFunctions arrays follow the same order.
     */
    private int[] llFunctionIds = {R.id.ll_play, R.id.ll_vol, R.id.ll_show, R.id.ll_ex};
    private int[] ivFunctionIds = {R.id.iv_play, R.id.iv_vol, R.id.iv_show, R.id.iv_ex};
    private int[] ivChannelIds = {R.id.iv_channel_1, R.id.iv_channel_2, R.id.iv_channel_3, R.id.iv_channel_4};
    private int[] tvChannelIds = {R.id.tv_channel_1, R.id.tv_channel_2, R.id.tv_channel_3, R.id.tv_channel_4};
    private LinearLayout[] llChannels;
    private LinearLayout[] llFunctions;
    private ImageView[] ivFunctions;
    private TextView[] tvChannels;
    private ImageView[] ivChannels;

    private ImageView iv_nomal;

    private LinearLayout ll_video;
    private LinearLayout ll_channel;
    private LinearLayout ll_function;

    private VideoView mVideoView;
    private VideoManager mVideoManager;

    private NetHelp help;
    private NetImp imp;
    private SpBiz spBiz;
    private Handler handler;

    private String token;
    private String userId;
    private String deviceId;

    /**
     * Channels are numbered from 1. The value 0 means no channel has been chosen yet, and
     * doChannel uses that to skip the first close request.
     */
    private int currentChannel = 0;
    private int cameraNum;

    private CarInfo info;

    private AudioManager mAudioManager = null;

    private LinearLayout top;

    @SuppressLint({"HandlerLeak", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the Vitamio libraries are not ready, the method returns before any layout or state is
        // set up.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        setContentView(R.layout.activity_dvr);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
        // Integer.parseInt throws NumberFormatException on a non-numeric camera total. The result
        // sizes the channel view arrays in initViews.
        cameraNum = Integer.parseInt(info.getCamerasTotals());
        token = spBiz.getTokenAccess();
        createHandler();
        // initViews must run before initDvr, because the VideoManager wraps the mVideoView that
        // initViews looks up. Both must run before initData, whose doChannel call uses the channel
        // views and imp.
        initViews();
        initDvr();
        initData();
    }

    private void initData() {
        // Selects channel 1 without sending an open request. Playback starts only when the user
        // presses play.
        doChannel(1);
    }

    private void initDvr() {

        // On the first call, from onCreate, this only creates the manager and its prepared
        // listener. Later calls come after a successful open reply, set the path for
        // currentChannel and start playback.
        if (Vitamio.isInitialized(DVRActivity.this)) {
            if (mVideoManager != null) {
                try {
                    mVideoManager.setVideoPath(getUrl());
                    mVideoManager.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mVideoManager = new VideoManager(mVideoView);
                mVideoManager.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setPlaybackSpeed(1.0f);// 播放速度  
                        mVideoManager.start();
                        long duration = mVideoManager.getDuration();

                        System.out.println("DVRActivity.OnPrepared:" + duration);
                        // Posts 5012 so the handler dismisses the buffering dialog shown after the
                        // open reply and applies the portrait video layout.
                        handler.sendEmptyMessage(5012);
                    }
                });
            }
        }

    }

    private String getUrl() {
        String url = "rtmp://" + Constants.playIp + ":" + Constants.playPort + "/live/" + deviceId + "_channel_" + String.valueOf(currentChannel);
        System.out.println("DVRActivity.url:" + url);
        return url;
    }

    @SuppressLint("NewApi")
    private void initViews() {
        btn_left = (Button) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(CarInfoBiz.getInstance().getCurrentCarInfo().getCarNumber());

        // Only the first cameraNum channel buttons are made visible and clickable. The rest keep
        // their layout visibility and have no listener.
        llChannels = new LinearLayout[cameraNum];
        ivChannels = new ImageView[cameraNum];
        tvChannels = new TextView[cameraNum];
        for (int i = 0; i < cameraNum; i++) {
            llChannels[i] = findViewById(llChannelIds[i]);
            llChannels[i].setVisibility(View.VISIBLE);
            llChannels[i].setOnClickListener(this);
            ivChannels[i] = findViewById(ivChannelIds[i]);
            tvChannels[i] = findViewById(tvChannelIds[i]);
        }

        llFunctions = new LinearLayout[llFunctionIds.length];
        ivFunctions = new ImageView[ivFunctionIds.length];
        for (int i = 0; i < llFunctionIds.length; i++) {
            llFunctions[i] = findViewById(llFunctionIds[i]);
            llFunctions[i].setOnClickListener(this);
            ivFunctions[i] = findViewById(ivFunctionIds[i]);
        }

        mVideoView = findViewById(R.id.surface_view);
        iv_nomal = findViewById(R.id.iv_nomal);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // If music is already muted when the screen opens, vol is set to 1 and the volume button
        // shows as pressed. This keeps doVol's toggle in step with the system mute state.
        if (mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC)) {
            vol = 1;
            ivFunctions[1].setBackgroundResource(R.mipmap.ic_vol_press);
            llFunctions[1].setSelected(true);
        }
        top = findViewById(R.id.top);

        ll_video = findViewById(R.id.ll_video);
        ll_channel = findViewById(R.id.ll_channel);
        ll_function = findViewById(R.id.ll_function);
        ll_main = findViewById(R.id.ll_main);
        ll_video.setOnClickListener(this);
        // In portrait the video area ignores taps. onConfigurationChanged makes it clickable in
        // landscape, so that doViewClick can hide or show the controls.
        ll_video.setClickable(false);
    }

    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 1001027 carries the JSON reply to the open request. A missing or unparsable
                // "code" leaves code null, which counts as a failure.
                if (msg.what == 1001027) {
                    JSONObject data = (JSONObject) msg.obj;

                    if (data != null) {
                        String code = null;
                        try {
                            code = data.getString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!StringUtil.isNull(code) && code.equals("0")) {
                            initDvr();
                            Tools.showProgressDialog(DVRActivity.this, "正在缓冲...");
                        } else {
                            // The failure text first shows the code. If the reply has a "msg"
                            // field, that field replaces the code in the text.
                            String cause = "连接失败:"+code;
                            try {
                                cause = "连接失败:"+data.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyToast.showToast(DVRActivity.this.getApplicationContext(), cause, true, 0);
                        }
                    } else {
                        MyToast.showToast(DVRActivity.this.getApplicationContext(), "连接失败：服务器异常", true, 0);
                    }
                } else if (msg.what == 1003) {
                    ToastUtil.showToast(DVRActivity.this, DVRActivity.this.getResources().getString(R.string.connected_error));
                } else if (msg.what == 1004) {
                    ToastUtil.showToast(DVRActivity.this, DVRActivity.this.getResources().getString(R.string.data_parse_error));
                } else if (msg.what == 5012) {
                    Tools.dismissCurrentDlg();
                    mVideoManager.setVideoLayout(4, 0);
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
            case R.id.ll_ex:
                changeScreen();
                break;
            case R.id.ll_play:
                doPlay();
                break;
            case R.id.ll_show:
                doShow();
                break;
            case R.id.ll_video:
                doViewClick();
                break;
            case R.id.ll_vol:
                doVol();
                break;
            default:
                break;
        }
    }

    private void doViewClick() {
        // Only acts in landscape. Hiding the top bar and function bar switches to layout mode 1;
        // showing them again posts 5012 to use the same layout as portrait.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (top.getVisibility() == View.VISIBLE) {
                top.setVisibility(View.GONE);
                ll_function.setVisibility(View.GONE);
                mVideoManager.setVideoLayout(1, 0);
            } else {
                top.setVisibility(View.VISIBLE);
                ll_function.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(5012);
            }
        }
    }

    private int show = 0;

    /**
     * Only flips the selected state and icon of the third function button. Nothing else reads
     * show.
     */
    private void doShow() {
        if (show == 0) {
            show = 1;
            llFunctions[2].setSelected(true);
            ivFunctions[2].setBackgroundResource(R.mipmap.ic_show_press);
        } else {
            show = 0;
            ivFunctions[2].setBackgroundResource(R.mipmap.ic_dvr_show);
            llFunctions[2].setSelected(false);
        }
    }

    private int vol = 0;

    private void doVol() {
        // vol mirrors the system mute state of the music stream. Each press flips both the icon
        // and the mute, so they stay in step only if they started in step.
        if (vol == 0) {
            vol = 1;
            llFunctions[1].setSelected(true);
            ivFunctions[1].setBackgroundResource(R.mipmap.ic_vol_press);
        } else {
            vol = 0;
            ivFunctions[1].setBackgroundResource(R.mipmap.ic_vol);
            llFunctions[1].setSelected(false);
        }
        try {
            // ADJUST_TOGGLE_MUTE flips the music stream's mute. The flags value 0 shows no system
            // volume UI.
            mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_TOGGLE_MUTE, AudioManager.STREAM_MUSIC, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 play 1 stop
     */
    private int playOrStop = 0;

    private void doPlay() {
        if (playOrStop == 0) {
            playOrStop = 1;
            ivFunctions[0].setBackgroundResource(R.mipmap.ic_dvr_stop);
            llFunctions[0].setSelected(true);

            // The video view becomes visible at once, but the stream only starts once the open
            // reply with code "0" reaches the handler and initDvr runs.
            imp.getOpenVideo(getParamsOpen(), handler);
            mVideoView.setVisibility(View.VISIBLE);
            iv_nomal.setVisibility(View.GONE);
        } else {
            playOrStop = 0;
            ivFunctions[0].setBackgroundResource(R.mipmap.ic_dvr_play);
            llFunctions[0].setSelected(false);

            // Status and audio are both sent as 0. Playback is stopped locally at once rather than
            // after the server replies.
            imp.getCloseVideo(getParamsClose(0, 0), handler);
            iv_nomal.setVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.GONE);
            mVideoManager.stopPlayback();
        }
    }

    private void doChannel(int num) {
        if (currentChannel != 0) {
            // The close request reads currentChannel, so it must be sent before currentChannel is
            // updated. That way the old channel is closed, not the new one.
            imp.getCloseVideo(getParamsClose(0, 0), handler);
        }
        currentChannel = num;
        for (int i = 0; i < cameraNum; i++) {
            // For num 3, index 2 gets the ic_dvr_nomal icon and blue text, and every other visible
            // channel gets the grey style.
            if (i == currentChannel - 1) {
                ivChannels[i].setBackgroundResource(R.mipmap.ic_dvr_nomal);
                tvChannels[i].setTextColor(Color.parseColor("#58B1FC"));
            } else {
                ivChannels[i].setBackgroundResource(R.mipmap.ic_dvr_press);
                tvChannels[i].setTextColor(Color.parseColor("#959595"));
            }
        }
        // Switching channels always returns the screen to the stopped state: placeholder shown,
        // play icon restored and playOrStop reset to 0. The user must press play again.
        iv_nomal.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.GONE);
        playOrStop = 0;
        ivFunctions[0].setBackgroundResource(R.mipmap.ic_dvr_play);
        llFunctions[0].setSelected(false);
    }

    private String[] paramsOpen;

    /**
     * One array is kept and rewritten on every call, so each request carries the current channel
     * and token. Slots 4 and 6 are fixed at "0", and slots 5 and 7 both use realtimeServerPort.
     */
    private String[] getParamsOpen() {
        if (paramsOpen == null) {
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

    private String[] paramsClose;

    /**
     * Like getParamsOpen, this reuses one array. Each call passes status and isAudio as 0, and
     * slot 4 takes whatever channel is current at call time.
     */
    private String[] getParamsClose(int status, int isAudio) {
        if (paramsClose == null) {
            paramsClose = new String[7];
        }
        paramsClose[0] = userId;
        paramsClose[1] = deviceId;

        paramsClose[2] = String.valueOf(status);
        paramsClose[3] = String.valueOf(isAudio);
        paramsClose[4] = String.valueOf(currentChannel);
        paramsClose[5] = "0";
        paramsClose[6] = token;
        return paramsClose;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on initDvr having created mVideoManager during onCreate.
        mVideoManager.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mVideoManager.pause();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mVideoManager != null) {
            mVideoManager.stopPlayback();
            // A null handler is passed because the activity is being torn down and no reply will
            // be handled.
            imp.getCloseVideo(getParamsClose(0, 0), null);
        }
        if (mAudioManager != null) {
            // Unmutes the music stream if it is still muted when the screen closes, so a mute set
            // here does not outlast the screen.
            if (mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC)) {
                mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_TOGGLE_MUTE, AudioManager.STREAM_MUSIC, 0);
            }
        }
    }

    private void changeScreen() {
        // Only the requested orientation changes here. The layout changes happen in
        // onConfigurationChanged once the system applies the new orientation.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        System.out.println("onConfigurationChanged" + newConfig.orientation);
        if (newConfig.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // Portrait restores the channel bar, top bar and function bar, the 15dp padding and
            // the status bar. It then posts 5012 for the controls-visible video layout.
            ll_channel.setVisibility(View.VISIBLE);
            top.setVisibility(View.VISIBLE);
            ll_function.setVisibility(View.VISIBLE);
            int padding = Tools.dp2px(this, 15);
            ll_main.setPadding(padding, padding, padding, padding);
            ll_video.setClickable(false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            handler.sendEmptyMessage(5012);
        } else {
            // Landscape hides all controls, removes the padding, goes fullscreen and uses layout
            // mode 1. It also enables taps on the video so doViewClick can bring the controls
            // back.
            ll_channel.setVisibility(View.GONE);
            ll_function.setVisibility(View.GONE);
            top.setVisibility(View.GONE);
            ll_main.setPadding(0, 0, 0, 0);
            ll_video.setClickable(true);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mVideoManager.setVideoLayout(1, 0);
        }
        super.onConfigurationChanged(newConfig);

    }

    private void onBack() {
        // In landscape, back returns to portrait instead of closing the screen. A second back
        // press then finishes the activity.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so it always goes through onBack's orientation check. Every other
        // key falls through to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
