/*
 * Shows a full-screen, focusable popup holding a signature canvas sized to the given Rect2, with
 * delete and confirm buttons and a touch listener wired to this window. loadSignature sets the
 * pen, enables drawing and paints an existing image as the canvas background. saveSignature writes
 * the canvas to a PNG under savePath. It then hands the written path to the owning HandSignView,
 * or asks it to redraw when no file was written.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.handwriting.HandSignWritingLayout;
import com.welmerex.gaea.handwriting.HandwritingUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 控件占手写板的组件的显示，他应该是作为手写板控件的一部分存在，只是放在了单独的文件当中。
 * 在这里还有几种控件的控制，如刷新display，保存图片，存储等。
 * 
 */

public class HandSignPopupWindow extends PopupWindow {

    // 手写画板
    HandSignWritingLayout signWritingLayout;
    // 父对象
    HandSignView callback = null;
    /**
     * Directory for saved images; saveSignature appends a trailing slash when it is missing.
     */
    String savePath = "";
    /**
     * Base name without extension; saveSignature replaces it with the full output path and empties
     * it after a successful write.
     */
    String fileName = "";
    int penColor = Color.BLACK;
    String fallbackPath = "";
    // View实例
    private View contentView;
    /**
     * saveSignature does its work only while this is false.
     */
    boolean isSaved = false;

    // 实例化并将父对象和窗口尺寸传进来。
    @SuppressWarnings("deprecation")
    public HandSignPopupWindow(Activity context, Rect2 size,
            HandSignView hs)
    {

        super(context);

        callback = hs;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(
                AppUtil.getResourceId(context,
                        "R.layout.exmobi_sign_popwindowlayout"), null);

        RelativeLayout mlayout = (RelativeLayout) contentView
                .findViewById(AppUtil.getResourceId(context,
                        "R.id.exmobi_create_author_sign_pop_layout"));

        signWritingLayout = (HandSignWritingLayout) mlayout
                .findViewById(AppUtil.getResourceId(context,
                        "R.id.exmobi_handsign_writing_canvas"));

        // The outer layout takes the full size, while the canvas is 50dp shorter, leaving that
        // strip of the layout free for its other content.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mlayout
                .getLayoutParams();
        params.width = size.width;
        params.height = size.height;
        mlayout.setLayoutParams(params);
        mlayout.setBackgroundColor(Color.WHITE);

        params = (RelativeLayout.LayoutParams) signWritingLayout
                .getLayoutParams();
        params.width = size.width;
        params.height = size.height
                - AppUtil.dp(50);
        signWritingLayout.setLayoutParams(params);

        // 设置PopupWindow的View
        this.setContentView(contentView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.FILL_PARENT);
        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);

        this.setAnimationStyle(AppUtil.getResourceId(context,
                "R.style.exmobi_sign_PopupAnimation"));
        // 设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

        // All three listeners receive this window; the touch listener also gets the same size used
        // above.
        contentView.setOnTouchListener(new HandSignTouchListener(this, size));

        ((ImageView) contentView.findViewById(AppUtil
                .getResourceId(context, "R.id.exmobi_handsignwindow_delete")))
                .setOnClickListener(new HandSignDeleteListener(this));

        ((ImageView) contentView.findViewById(AppUtil
                .getResourceId(context, "R.id.exmobi_handsignwindow_ok")))
                .setOnClickListener(new HandSignConfirmListener(this));
    }

    /**
     * 加载手写签名控件到窗口
     * 
     * @param path
     *            保存目录
     * @param filename
     *            图片文件
     * @param color
     *            颜色
     * @param width
     *            画笔宽度
     * @param fallbackpath
     *            图片文件不存在时使用的备用图片
     */
    public void loadSignature(String path, String filename, int color,
            int width, String fallbackpath)
    {
        savePath = path;
        // An empty savePath only logs a debug line. It is still used as given, so saveSignature
        // then builds a path starting with a bare slash.
        if (savePath.length() <= 0) {
            AppUtil.logDebug("tmp");
        }
        fileName = filename;
        penColor = color;
        // width arrives in dp and is converted to pixels before it becomes the pen size.
        width = AppUtil.dp(width);
        fallbackPath = fallbackpath;

        signWritingLayout.setPenSize(width);

        signWritingLayout.setPenColor(penColor);

        signWritingLayout.setPenType(0);

        signWritingLayout.setCanDraw(true);
        // The image shown is filename. If that file is missing or empty and a non-empty fallback
        // path was given, the fallback is loaded instead.
        File f = new File(filename);
        if (!f.exists() || f.length() <= 0) {
            if (null != fallbackPath && fallbackPath.length() > 0) {
                f = new File(fallbackPath);
                filename = fallbackPath;
            }
        }
        try {
            if (f.exists() && f.length() > 0) {
                // Failures while decoding the image are printed and ignored, leaving the canvas
                // without a background.
                BitmapDrawable bd = new BitmapDrawable(filename);
                if (null != bd) {
                    signWritingLayout.setBackgroundDrawable(bd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存签名图片
     * 
     * @return 本次是否执行了保存
     */
    public boolean saveSignature()
    {
        boolean ret = false;
        if (!isSaved) {

            // The output path is savePath, a slash if needed, then fileName plus .png, e.g.
            // savePath out and fileName a give out/a.png. With no fileName, the name is tmp
            // followed by the 14-digit yyyyMMddHHmmss time.
            StringBuffer buffer = new StringBuffer();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            Date d = new Date(System.currentTimeMillis());

            buffer.append(savePath);
            if (!savePath.endsWith("/")) {
                buffer.append("/");
                // When savePath does not end with "/", the separator is added to both the
                // buffer and the stored savePath.
                savePath = savePath + "/";
            }

            if (null != fileName && fileName.length() > 0) {
                buffer.append(fileName).append(".png");
                fileName = buffer.toString();
            } else {
                buffer.append("tmp").append(df.format(d));
                buffer.append(".png");
                fileName = buffer.toString();
            }
             HandwritingUtils.saveImage(signWritingLayout,
                     fileName);
             File f = new File(fileName);
             // Success is judged by the file existing with non-zero length, not by saveImage
             // itself. Only then does the owner get the path, and fileName is reset to empty.
             if(f.exists()&&f.length()>0){
                 callback.setImagePath(fileName);
                 fileName = "";
             }else{
                 callback.requestRedraw();
             }
            // Returns true whenever a save was attempted, even if no file was written.
            ret = true;
        }

        return ret;
    }

}
