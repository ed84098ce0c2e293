/*
 * Builds two modal update dialogs from custom layouts. Each method creates an AlertDialog, shows
 * it, swaps in its own content view, and wires the buttons and the back key to cancel it. Both
 * dialogs are non-cancelable by default, so the buttons and the explicit back-key listener are the
 * only ways to close them.
 */
package com.jalnovo.carassistant.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalnovo.carassistant.R;

public class AlertDialogDiy {
	  /**
     * 压缩包下载提示
     * @param content1  提示
     * @param content2  提示
     * @param ONE 确定
     */
    public static void showAlertApkProgressbar(String content1 , String content2 ,String ONE,Context context) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create(); 
        // The window's content is replaced only after show(), because the dialog installs its own
        // layout when first shown and would overwrite an earlier custom one.
        dlg.show();
        // With cancelable false, back presses and outside touches no longer close the dialog on
        // their own, which is why the key listener below handles back itself.
        dlg.setCancelable(false);
        Window window = dlg.getWindow(); 
        window.setContentView(R.layout.phone_alert_softupdata); 
        // Only content1 is displayed, in the pb_progressbar text view.
        TextView pbprogressbar = (TextView)window.findViewById(R.id.pb_progressbar);
        pbprogressbar.setText(content1);
        Button ok = (Button)window.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	dlg.cancel(); 
            }
        });
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// This reacts once per back press: ACTION_DOWN with repeat count 0 filters out
				// key-up and auto-repeat events. Returning false still passes the event on to the
				// dialog.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
				{  
					dlg.cancel(); 
				}
				return false;
			}
		});
    }
	/**
     * 升级提示
     * @param content1  提示
     * @param content2  提示
     * @param ONE 确定
     */
    public static void showAlertAppNew(String content1 , String content2 ,String ONE,Context context) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create(); 
        dlg.show();
        dlg.setCancelable(false);
        Window window = dlg.getWindow(); 
        window.setContentView(R.layout.phone_alert_updataapknew); 
        TextView tv_thisaler_ttitle = (TextView)window.findViewById(R.id.tv_thisaler_ttitle);
        TextView tv_thisaler_zy = (TextView)window.findViewById(R.id.tv_thisaler_zy);
        TextView tv_thisaler_conten = (TextView)window.findViewById(R.id.tv_thisaler_conten);
        TextView tv_thisaler_exit = (TextView)window.findViewById(R.id.tv_thisaler_exit);
        
        tv_thisaler_ttitle.setText(content1);
        // The two middle rows are hidden, leaving only the title from content1 and the ONE text
        // visible.
        tv_thisaler_zy.setVisibility(View.GONE);
        tv_thisaler_conten.setVisibility(View.GONE);
        tv_thisaler_exit.setText(ONE);
        Button cancel = (Button)window.findViewById(R.id.btn_cancel);
        Button ok = (Button)window.findViewById(R.id.btn_ok);
        // Both buttons only cancel the dialog and start nothing else.
        cancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	dlg.cancel(); 
            }
        });
        ok.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	dlg.cancel(); 
            }
        });
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
				{  
					dlg.cancel(); 
				}
				return false;
			}
		});
    }
}
