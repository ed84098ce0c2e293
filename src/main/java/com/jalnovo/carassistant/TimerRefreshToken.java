/*
 * Runs once a second under TApplication's timer and counts its runs; once the count reaches
 * expireIn, it sends the stored refresh token through NetImp, with no handler, and restarts the
 * count.
 */
package com.jalnovo.carassistant;

import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;

import java.util.TimerTask;

/**
 * 定时刷新token
 */
public class TimerRefreshToken extends TimerTask {

    private static final String TAG = TimerRefreshToken.class.getSimpleName();

    private NetHelp help;

    private NetImp netImp;

    private SpBiz spBiz;

    private int refreshTokenCount = 0;

    private int expireIn;

    public TimerRefreshToken(int expireTime) {
        setExpireIn(expireTime);
    }

    /**
     * Keeps a minute of margin: 7200 becomes 7140, so at one run per second the refresh goes out
     * 60 seconds before expiry. Values of 600 or less leave expireIn unchanged, which on a new
     * task is 0.
     */
    public void setExpireIn(int expireTime) {
        if (expireTime > 600) {
            expireIn = expireTime - 60;
        }
    }

    public void resetRefreshCount() {
        refreshTokenCount = 0;
    }

    @Override
    public void run() {

        try {
            doRefreshToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The helpers are created on the first refresh and reused after that. With expireIn at 0, the
     * check passes on every run.
     */
    private void doRefreshToken() {
        refreshTokenCount++;
        if (refreshTokenCount >= expireIn) {
            refreshTokenCount = 0;
            // refresh token
            if (help == null) {
                help = new NetHelp(TApplication.getInstance());
            }
            if (netImp == null) {
                netImp = new NetImp(TApplication.getInstance(), help);
            }
            if (spBiz == null) {
                spBiz = new SpBiz(TApplication.getInstance());
            }
            netImp.refreshToken(new String[]{
                    spBiz.getTokenRefresh()
            }, null);
        }
    }
}
