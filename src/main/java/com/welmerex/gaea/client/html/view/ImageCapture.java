/*
 * Builds an image capture view on top of the hand-signing view, which registers itself with
 * ViewManager and reads its attributes into customDir, customFileName, size and the pen color.
 * showData scans the data path and, when a plain file is already there, shows it and makes the
 * view read-only. saveBitmap empties that folder of files, writes the new bitmap under the path
 * built by getDefaultHeight, and then inserts or updates an ImageRecord through LayoutManager,
 * keyed by customDir and the file name. changeFileName repoints customDir and reruns showData.
 * release recycles the held bitmap.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;

import com.welmerex.gaea.client.app.LayoutManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.core.database.Database;
import com.welmerex.gaea.client.core.data.ImageRecord;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.ViewManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 图片采集定制组件
 */
public class ImageCapture extends HandSignView {
    /** sizeMode：图片样式类型 */
    public int          sizeMode;
    /** format：图片压缩质量 */
    public int          format;
    /** 图像质量 */
    public int          quality;
    /** 定制组件bitmap */
    public Bitmap       bitmap;
    /** Directory and file name the picture is saved under. */
    public String       customDir;
    public String       customFileName;
    /** Picture type attribute: 1 for a button-style capture. */
    public int          size;
    /** ImageSizes.typeButton or ImageSizes.typeLink: how the handwriting screen writes. */
    public int          customButton;
    /** Capturing goes through the signing screen. */
    public boolean      bUseSignActivity;

    public ImageCapture(HtmlNode node) {
        super(node);
        ViewManager.getInstance().addView(this);

        useHandwritingActivity = true;

        // 加载attributes
        AttrMap attrMap = getAttributes();
        customDir = attrMap.getString(731, "");
        customFileName = attrMap.getString(357, "");
        size = attrMap.getInt(663, 0);
        // showData reads customDir, so it has to run after the attribute is loaded into it.
        showData();
        penColor = attrMap.getIntOrDefault(333, 0, false);

        // With a size of 1, an existing file at the built path makes the view read-only. Without
        // customFileName that path carries the current second, so the check mostly matters when a
        // fixed name is set.
        if (size == 1) {
            customButton = ImageSizes.typeButton;
            File file = new File(getDefaultHeight());
            if (file.exists()) {
                readOnly = true;
            }
        } else {
            customButton = ImageSizes.typeLink;
        }

        sizeMode = ImageSizes.borderWidth;
        format = ImageSizes.defaultPadding;
        quality = 9;

        registerIndexed(density, this);
    }

    /**
     * Runs only when customDir is non-empty. It takes the first non-directory entry that
     * File.listFiles returns, whose order is not fixed. dirty2 is set even when no file is found.
     */
    private void showData() {
        if (customDir != null && customDir.length() > 0) {
            String dataPath = getDataPath();
            File dataDir = new File(dataPath);
            File[] files = dataDir.listFiles();
            // listFiles() returns null when the directory does not exist
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (!file.isDirectory()) {
                        imagePath = file.getAbsolutePath();
                        readOnly = true;
                        break;
                    }
                }
            }
            dirty2 = true;
        }
    }

    public int getFormat() {
        return format;
    }

    public int loadStyleDefaults() {
        return sizeMode;
    }

    public int applyButtonTheme() {
        return quality;
    }

    public String getDefaultWidth() {
        return customDir;
    }

    /**
     * Returns dataPath + "/" + customFileName when a name is set. Otherwise the name is the
     * 14-digit time followed by the last 8 characters of subscriberId. For example, subscriber
     * "4600012345678901" gives "<dataPath>/<yyyyMMddHHmmss>_45678901.png". A subscriber of 8
     * characters or fewer is used whole.
     */
    public String getDefaultHeight() {
        String dataPath = getDataPath();

        StringBuffer filePathb = new StringBuffer();
        filePathb.append(dataPath);
        filePathb.append('/');

        if (customFileName != null && customFileName.length() > 0) {

            filePathb.append(customFileName);

        } else {

            String strSubs = AppConfig2.getInstance().subscriberId;
            StringBuffer strSub = new StringBuffer();
            if (strSubs.length() > 8) {
                strSub.append(strSubs.substring(strSubs.length() - 8));
            } else {
                strSub.append(strSubs);
            }

            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

            Calendar curDate = Calendar.getInstance();
            String strCurDate = formatter.format(curDate.getTime());

            filePathb.append(strCurDate);
            filePathb.append("_").append(strSub).append(".").append("png");
        }

        return filePathb.toString();
    }

    public String getSavedImagePath() {
        return imagePath;
    }

    /**
     * Deletes every plain file in the data path before writing, so the new image is the only file
     * left beside any subdirectories. The size parameter shadows the field: ImageSizes.typeLink
     * records type "0" and any other value records "1". The record is updated when (customDir,
     * file name) already exists and inserted otherwise, and a redraw follows.
     */
    public void saveBitmap(Bitmap bitmap, int size) {
        String dataPath = getDataPath();
        File dataDir = new File(dataPath);
        File[] files = dataDir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (!file.isDirectory()) {
                    FileUtil.deleteFile(file);
                }
            }
        }

        imagePath = getDefaultHeight();
        AppUtil.saveBitmap(bitmap, imagePath);
        String timestamp = customDir;
        String savedImagePath = AppUtil.getFileName(imagePath);
        ImageRecord record = new ImageRecord();
        record.timestamp = timestamp;
        record.fileName = savedImagePath;
        if (size == ImageSizes.typeLink) {
            record.type = "0";
        } else {
            record.type = "1";
        }
        if (LayoutManager.getInstance((Database) null)
                .hasRecord(timestamp, savedImagePath)) {
            // 此时更新
            LayoutManager.getInstance((Database) null)
                    .updateRecord(record);

        } else {

            LayoutManager.getInstance((Database) null)
                    .insertRecord(record);
        }

        requestRedraw();
    }

    /**
     * 设置保存图片的格式
     */
    public void setFormat(int saveformat) {
        this.format = saveformat;
    }

    /**
     * 设置保存图片的样式
     */
    public void setSizeMode(int sizeMode) {
        this.sizeMode = sizeMode;
    }

    /**
     * 改名请求
     */
    public boolean changeFileName(String newName) {
        StringBuffer filePath = new StringBuffer();
        filePath.append(getBaseDir());
        filePath.append('/').append(newName);

        File newFile = new File(filePath.toString());
        if (!newFile.exists()) {
            return false;
        } else {
            getAttributes().put(731, newName);
            customDir = newName;
            showData();
            return true;
        }

    }

    @Override
    public void release() {
        super.release();

        // Recycles the bitmap only once and clears the reference, so a second release does nothing
        // with it.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        canvas = null;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

}
