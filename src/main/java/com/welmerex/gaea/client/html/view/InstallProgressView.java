/*
 * Shows a LoadingDialog that reports the progress of a network transfer or app install. Callers
 * pass byte counts and the current stage to setTransferState or setChunkedTransferState. The first
 * report while busy2 is false creates the dialog if needed and shows it: with a showMode status
 * text when showNow is set, otherwise with a stage text. Later reports only post progress text to
 * the UI handler. reset, resetState and markHidden clear busy2. release2 cancels the pending
 * request and connection, then resetState restores the defaults, dismisses the dialog and requests
 * a redraw.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.CancelRequest;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.ConnectStage;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.ShowMode;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.LoadingDialog;

public class InstallProgressView extends HtmlView2 {

   /**
    * Fallback text that getOperationMessage returns for stages it does not list.
    */
   public String loadingMessage = StringResources.getString("exmobi_res_msg_loading",
            GaeaManager.getAppContext());

    /**
     * Chooses between the status dialog and the stage dialog. When true, byte-progress updates are
     * also suppressed.
     */
    public boolean showNow = false;

    LoadingDialog progressDialog;

    /**
     * Set by the first progress report or draw, so the dialog is shown once per session rather
     * than on every report.
     */
    public boolean busy2 = false;

    public boolean cancelled = false;

    private int loadedBytes;

    private int totalBytes;

    private ConnectStage operation;

    /**
     * -99999 means there is no request to cancel; release2 tests for this value.
     */
    public int requestId;

    /**
     * -1 means there is no connection to cancel.
     */
    public int connectionId;

    public boolean released;

    public String installingMessage;// 正在安装应用...

    public String uninstallingMessage;// 正在卸载...

    public String bgInstallMessage;// 轻量级安装中...

    public int status;



    /**
     * markHidden sets it and every reshow of the dialog clears it.
     */
    public boolean hidden3;

    /**
     * In showStatusDialog, only showSetupApp, showRemoveApp and BGappSetup change the dialog text.
     */
    public ShowMode showMode;

    public int progressValue;

    public int index;

    public InstallProgressView(HtmlNode node) {
        super(node);

        pendingUpdate = false;

        loadedBytes = 0;

        totalBytes = 0;

        requestId = -99999;

        connectionId = -1;

        released = false;

        installingMessage = StringResources.getString("exmobi_res_msg_nowinstall",
                GaeaManager.getAppContext());

        uninstallingMessage = StringResources.getString("exmobi_res_msg_nowuninsta",
                GaeaManager.getAppContext());

        bgInstallMessage = StringResources.getString("exmobi_res_msg_bgnowinstall",
                GaeaManager.getAppContext());

        status = 0;

        hidden3 = false;

        showMode = ShowMode.ShowNcView;

        progressValue = 0;

        index = -1;

        operation = ConnectStage.ConnectServer;

        init();

    }

    private void init() {

    }

    /**
     * Computes the percentage in double arithmetic and truncates it; 512000 of 2048000 bytes gives
     * 25, with the text "500K/1.95M". Nothing is posted until the total is over 30 KB (31744 bytes
     * or more), and any exception is swallowed.
     */
    private void updatePercentProgress() {
        try {
            int percent = (int) (((double) loadedBytes * 100.0) / ((double) totalBytes));

            if (progressDialog != null) {
                progressDialog.setCancelable(false);
                StringBuffer msg = new StringBuffer();
                msg.append(formatSize(loadedBytes)).append("/").append(formatSize(totalBytes));

                if (totalBytes / 1024 > 30) {
                    AppUtil.uiHandler.post(new PercentProgressTask(this, msg.toString(), percent));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Used for chunked transfers, where only the bytes received so far are shown; it posts nothing
     * until more than 30 KB has arrived.
     */
    private void updateSizeProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.setCancelable(false);
                String size = formatSize(loadedBytes);

                if (loadedBytes / 1024 > 30) {
                    AppUtil.uiHandler.post(new SizeProgressTask(this, size));

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Any mode other than the three listed keeps the dialog's current text. A failure to show is
     * printed and not passed on.
     */
    private void showStatusDialog() {
        if (progressDialog != null) {
            if (showMode == ShowMode.showSetupApp) {
                progressDialog.setLoadingText(installingMessage);
            } else if (showMode == ShowMode.showRemoveApp) {
                progressDialog.setLoadingText(uninstallingMessage);
            } else if (showMode == ShowMode.BGappSetup) {
                progressDialog.setLoadingText(bgInstallMessage);
            }
            if (progressDialog != null) {
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * progressDialog must already be non-null, since its text is set before the check; every
     * caller in this file creates the dialog first. The single-space detail text clears any
     * earlier detail.
     */
    private void showOperationDialog() {
        progressDialog.setLoadingText(getOperationMessage());
        progressDialog.setDetailText(" ");

        if (progressDialog != null) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sizes under 1024 are shown as plain bytes, sizes under 1 MiB as whole KiB (truncated), and
     * larger sizes as MiB with two decimals taken from the leftover KiB. For 1100000: whole = 1,
     * leftover KiB = 1074 & 1023 = 50, fraction = 50 * 100 >> 10 = 4, giving "1.04M" with a
     * padding zero. For 2048000 it gives "1.95M".
     */
    public static String formatSize(int size) {
        StringBuffer return_value = new StringBuffer("");
        if (size < 1024) {
            return_value.append(size);
        } else if (size < (1024 * 1024)) {
            return_value.append(size >> 10);
            return_value.append("K");
        } else {
            int whole = size >> 20;
            int fraction = ((size >> 10) & 0x03ff) * 100 >> 10;
            if (fraction < 10) {
                return_value.append(whole).append(".").append("0").append(fraction).append("M");
            } else {
                return_value.append(whole).append(".").append(fraction).append("M");
            }
        }
        return return_value.toString();
    }

    /**
     * The dialog itself is left as it is; only the flags change, so the next report shows it
     * again.
     */
    public void markHidden() {
        busy2 = false;
        hidden3 = true;
    }

    /**
     * upload and downloadClient share the same resource key.
     */
    public String getOperationMessage() {
        String ret = "";
        switch (operation) {
        case ConnectServer:
            ret = StringResources.getString("exmobi_res_dld_conserver", GaeaManager.getAppContext());
            break;
        case SendData:
            ret = StringResources.getString("exmobi_res_msg_SENDING", GaeaManager.getAppContext());
            break;
        case RevcData:
            ret = StringResources.getString("EXMOBI_RES_MSG_RECEIVING", GaeaManager.getAppContext());
            break;
        case BGappDataRevc:
            ret = StringResources.getString("exmobi_res_msg_bgnowinstall", GaeaManager.getAppContext());
            break;
        case SetupApp:
            ret = StringResources.getString("EXMOBI_RES_MSG_NOWINSTAAPP", GaeaManager.getAppContext());
            break;

        case upload:
            ret = StringResources.getString("EXMOBI_RES_MSG_RECVFINSED", GaeaManager.getAppContext());
            break;
        case downloadClient:
            ret = StringResources.getString("EXMOBI_RES_MSG_RECVFINSED", GaeaManager.getAppContext());
            break;
        case FormSubimt:
            ret = StringResources.getString("exmobi_res_msg_formsubmit", GaeaManager.getAppContext());
            break;
        default:
            ret = loadingMessage;
            break;
        }

        return ret;
    }

    /**
     * Ignores screenWidth and delegates with a null context, which getDefaultStyle does not use.
     */
    @Override
    public int getStyleValue(int id, int screenWidth) {
        return getDefaultStyle(id, (Context) null);
    }

    /**
     * Does the same as resetState but also clears showNow and requests no redraw. The page
     * manager's mode goes back to ShowNormal, and release dismisses the dialog.
     */
    public void reset() {
        PageManager pageMng = (PageManager) MessageDispatcher.getInstance().getManager(0);
        pageMng.mode = ShowMode.ShowNormal;
        busy2 = false;
        cancelled = false;

        loadedBytes = 0;
        totalBytes = 0;

        requestId = -99999;
        showNow = false;
        showMode = ShowMode.ShowNcView;
        operation = ConnectStage.ConnectServer;
        progressValue = 0;

        release();
    }

    /**
     * Id 0 returns the configured screen width, id 1 returns 25 scaled, and every other id returns
     * 0.
     */
    @Override
    public int getDefaultStyle(int id, Context context) {
        switch (id) {
            case 0:
                return AppConfig2.getInstance().screenWidth;
            case 1:
                return AppUtil.scale(25);

            default:
                return 0;
        }
    }

    // 非chunked传输方式
    public void setTransferState(int loaded, int total, ConnectStage stage,Context context)  {
        // avoid a division by zero when nothing is known yet
        if (total == 0 && loaded == 0) {
            // With both values 0 the percentage later comes out as 0 of 1, that is 0.
            total = 1;
        }

        loadedBytes = loaded;
        totalBytes = total;

        operation = stage;

        // In the background this goes through onDraw, which ignores its null painter and rect and
        // only uses the page, the flags and the context.
        if(AppUtil.isInBackground(context)){
            onDraw(null, null,context, new Callback());
        }else{
            if (!busy2) {
                busy2 = true;
                hidden3 = false;

                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(context);
                }

                if (showNow) {
                    showStatusDialog();
                } else {
                    showOperationDialog();
                }
            }

            // Byte progress is reported only in stage mode, not while a status text is shown.
            if (!showNow) {

                updatePercentProgress();
            }

        }


      }

    // chunked传输方式
    public void setChunkedTransferState(int loaded, int total, String transferEncoding, ConnectStage stage,
            Context context) {
        // avoid a division by zero when nothing is known yet
        if (total == 0 && loaded == 0) {
            total = 1;
        }

        loadedBytes = loaded;
        totalBytes = total;

        operation = stage;

        if (!busy2) {
            busy2 = true;
            hidden3 = false;

            if (progressDialog == null) {
                progressDialog = new LoadingDialog(context);
            }

            if (showNow) {
                showStatusDialog();
            } else {
                showOperationDialog();
            }
        }

        if (!showNow) {
            // A chunked transfer has no reliable total, so only the received size is shown; any
            // other encoding gets the percentage.
            if (transferEncoding.equalsIgnoreCase("chunked")) {
                updateSizeProgress();
            } else {
                updatePercentProgress();

            }

        }

    }

    /**
     * Unlike the transfer methods, this neither checks nor sets busy2, so it shows the dialog
     * every time it is called.
     */
    public void showDialog(Context context) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context);
        }
        if (showNow) {
            showStatusDialog();
        } else {
            showOperationDialog();
        }

    }

    @Override
    public void onDraw(Painter paint, Rect2 rect, Context context, Callback messager) {
        // Disables the page through AppUtil while progress is being drawn.
        AppUtil.setPageEnabled(getPage(), false);
        if (!busy2) {
            busy2 = true;
            hidden3 = false;

            showDialog(context);
        }
        if (!showNow) {
            updatePercentProgress();
        }

    }

    @Override
    public boolean onEvent(TouchDownEvent event) {
        // Touches only toggle pendingUpdate; they never close or cancel the dialog.
        pendingUpdate = true;

        return true;
    }

    @Override
    public boolean onEvent(TouchUpEvent event) {
        pendingUpdate = false;

        return true;
    }

    @Override
    public void release() {
        // Dismisses and cancels the dialog, then nulls it so the next report creates a fresh one;
        // exceptions are swallowed.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog.cancel();
                progressDialog = null;

            }

        } catch (Exception e) {
        }
    }

    public void release2() {
        // A request id is cancelled by sending dispatcher message 3, while a connection id is
        // handed straight to ConnectManager2.
        if (requestId != -99999) {
            CancelRequest cancel3 = new CancelRequest(requestId);

            MessageDispatcher.getInstance().sendMessage(3, cancel3,GaeaManager.getAppContext());
        }

        if (ConnectManager2.instance != null && connectionId != -1) {
            CancelRequest cancel = new CancelRequest(connectionId);

            ConnectManager2.instance.onRequestDone(cancel,GaeaManager.getAppContext());
        }

        released = true;

        this.resetState();
    }

    public void resetState() {
        PageManager pageMng = (PageManager) MessageDispatcher.getInstance().getManager(0);
        pageMng.mode = ShowMode.ShowNormal;
        busy2 = false;
        cancelled = false;

        loadedBytes = 0;
        totalBytes = 0;

        requestId = -99999;
        progressValue = 0;
        showMode = ShowMode.ShowNcView;
        operation = ConnectStage.ConnectServer;

        release();

        // The redraw is skipped only when the current page still has a layout pending; without a
        // page stack or current page it always happens.
        if (pageMng.currentStack() != null && pageMng.currentStack().getCurrentPage() != null) {
            if (!pageMng.currentStack().getCurrentPage().layoutPending) {
                this.requestRedraw();
            }
        } else {
            this.requestRedraw();
        }

    }
}
