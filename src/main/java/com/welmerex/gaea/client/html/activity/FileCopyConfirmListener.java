/*
 * Confirms a file copy from the download manager. On the dialog click, it asks the activity to
 * copy filePath and shows a short toast with a success or failure message.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.welmerex.gaea.client.util.AppUtil;

/**
 * 下载页面复制文件的确认处理，确定后复制文件并提示复制结果。
 * 
 */
class FileCopyConfirmListener implements DialogInterface.OnClickListener {
    final DownLoadManagerActivity activity;
    final String filePath;

    FileCopyConfirmListener(DownLoadManagerActivity a, String fp)
    {
        activity = a;
        filePath = fp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        boolean result = activity.copyFile(filePath);

        // The success text is loaded first and is replaced by the failure text only when copyFile
        // returns false. Which dialog button fired is not checked.
        String msg = activity
                .getResources()
                .getString(
                        AppUtil.getResourceId(activity,
                                "R.string.exmobi_filecopysucc"));
        if (!result) {
            msg = activity
                    .getResources()
                    .getString(
                            AppUtil.getResourceId(activity,
                                    "R.string.exmobi_filecopyfail"));
        }

        Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        toast.show();

    }
}
