/*
 * Builds and shows dialogs anchored to the bottom of the screen, one static method per layout.
 * Every method runs the same steps: create a Dialog with R.style.dialog, set its layout, pin its
 * window to the bottom with the main_menu_animstyle animation, turn off dismissal by touching
 * outside, size its width from the default display, then show it and return it. showMapDialog,
 * showSexDialog, showPic2Dialog and showPic3Dialog use 95% of the display width, while
 * showShareDialog, showPhoneDialog and showSexDialog2 use the full width. The dialog comes back
 * already showing, and the class keeps no reference to it.
 */
package com.jalnovo.carassistant.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.jalnovo.carassistant.R;

/**
 * 对话框的封装工具类
 *
 */
public class DialogUtil {

    /**
     * 显示地图选择对话框
     */
    public static Dialog showMapDialog(Activity context) {

        // The parameter is an Activity because it serves both as the dialog's context and, further
        // down, as the source of getWindowManager.
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.choose_map_dialog);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
        // With outside touches ignored, the dialog still cancels on the back key, since Dialog is
        // cancelable by default; otherwise only code that dismisses it closes it.
        dialog.setCanceledOnTouchOutside(false);
        WindowManager manager = context.getWindowManager();
        Display display = manager.getDefaultDisplay();
        // p is the window's own attributes object, changed in place before show(), so the new
        // width is part of the attributes the window is shown with.
        LayoutParams p = dialog.getWindow().getAttributes();
        // Worked example: on a 1080-pixel-wide display, 1080 * 0.95F = 1026.0 and the cast gives
        // 1026; the cast truncates, so a 1079-pixel display gives 1025.05 and then 1025.
        p.width = (int) (display.getWidth() * 0.95F);
        dialog.show();
        return dialog;

    }

    /**
     * 显示基本信息性别选择对话框
     */
    public static Dialog showSexDialog(Activity context) {

        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.basic_information_sex);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager manager = context.getWindowManager();
        Display display = manager.getDefaultDisplay();
        LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (display.getWidth() * 0.95F);
        dialog.show();
        return dialog;

    }

    /**
     * 显示两个图片的选择对话框
     */
    public static Dialog showPic2Dialog(Activity context) {

        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.chat_group_imgchose);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager manager = context.getWindowManager();
        Display display = manager.getDefaultDisplay();
        LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (display.getWidth() * 0.95F);
        dialog.show();
        return dialog;

    }

    /**
     * 显示三个图片选择的对话框
     */
    public static Dialog showPic3Dialog(Activity context) {

        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.chat_group_imgchose_2);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager manager = context.getWindowManager();
        Display display = manager.getDefaultDisplay();
        LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (display.getWidth() * 0.95F);
        dialog.show();
        return dialog;

    }

    /**
     * 分享的对话框
     */
    public static Dialog showShareDialog(Activity context) {

        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.layout_share);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager manager = context.getWindowManager();
        Display display = manager.getDefaultDisplay();
        LayoutParams p = dialog.getWindow().getAttributes();
        // Multiplying by 1 keeps the exact display width, so this branch has no float step and no
        // truncation.
        p.width = display.getWidth() * 1;
        dialog.show();
        return dialog;

    }

    /**
     * Uses the same steps as the dialogs above with the layout_phone layout, at full display
     * width.
     */
    public static Dialog showPhoneDialog(Activity context) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.layout_phone);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager manager = context.getWindowManager();
        Display display = manager.getDefaultDisplay();
        LayoutParams p = dialog.getWindow().getAttributes();
        p.width = display.getWidth() * 1;
        dialog.show();
        return dialog;
    }

    /**
     * A full-width counterpart of showSexDialog that inflates layout_sex instead of
     * basic_information_sex.
     */
    public static Dialog showSexDialog2(Activity context) {

        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.layout_sex);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager manager = context.getWindowManager();
        Display display = manager.getDefaultDisplay();
        LayoutParams p = dialog.getWindow().getAttributes();
        p.width = display.getWidth() * 1;
        dialog.show();
        return dialog;

    }


}
