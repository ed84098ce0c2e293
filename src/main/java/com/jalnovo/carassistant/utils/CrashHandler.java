/*
 * Handles uncaught exceptions. On a crash it shows a notice on the top activity from a new looper
 * thread, waits two seconds, then schedules WelcomeActivity to relaunch and kills the process. The
 * Context given to the constructor builds the restart PendingIntent and reaches AlarmManager.
 */
package com.jalnovo.carassistant.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.activity.WelcomeActivity;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private static final String TAG = "CrashHandler.";
    private Context context;
    private PendingIntent restartIntent;

    public CrashHandler(Context ctx)
    {
        this.context = ctx;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {

        // A null throwable goes to the registered default handler instead of triggering the
        // restart path.
        if (ex == null) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                    thread, ex);
        } else {
            // The dialog needs a thread with its own Looper, because the crashed thread may be
            // unable to process messages. Looper.loop() keeps this thread running so the dialog
            // can show.
            new Thread() {
                @Override
                public void run()
                {
                    try {
                        Looper.prepare();
                        showDialog();
                        Looper.loop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            try {
                // The two-second pause gives the dialog time to appear before restartSystem ends
                // the process.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            restartSystem();
        }
        
        ex.printStackTrace();
    }

    protected void showDialog()
    {
        Activity topActivity = TApplication.getInstance().getTopActivity();
        if (topActivity != null) {
            try {
                new AlertDialog.Builder(topActivity).setIcon(
                        android.R.drawable.ic_dialog_info)
                        .setTitle("温馨提示")
                        .setCancelable(false)
                        .setMessage("捕获未知异常，即将重新")
                        .create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    protected void restartSystem()
    {
        Intent intent = new Intent(this.context, WelcomeActivity.class);
        // The one-shot PendingIntent fires 500 ms from now through the alarm, so the welcome
        // screen relaunches after this process is gone.
        restartIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) this.context
                .getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent);

        // Activities are finished and the process is killed only after the alarm is registered.
        // System.exit runs only if killProcess returns.
        TApplication.getInstance().finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

}
