/*
 * Runs a TCP push client on an Android Handler, where integer message codes drive connecting,
 * polling, sending, stopping and delivering server data to page scripts. A start (5) posts a
 * connect task elsewhere. A start result (8) is reported to the script and, on success, schedules
 * the first poll (1). Each poll reads from the shared connection and posts a data message (4) or a
 * stop (7) instead of acting directly, so script callbacks run in later dispatches on this
 * handler's looper. The connection field and the stopped flag are the shared state: a stop closes
 * and clears the connection and sets stopped, which ends the poll loop.
 */
package com.welmerex.push;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.xloc.log.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;

/**
 * 消息接收、脚本回调等handler
 * 
 * 
 */
public class TcpPushHandler extends Handler {
    public Context context;

    public String topic;

    public int port;

    /**
     * Set only by a stop that closed a live connection, and cleared by a start. A poll that
     * arrives while it is set does nothing and is not rescheduled.
     */
    private boolean stopped = false;

    long lastActiveTime = 0;

    private int heartbeatSeconds = 120;

    private ArrayList pendingMessages = new ArrayList();

    TcpConnection connection;

    public HtmlPage page;

    public TcpPushHandler(Context context, HtmlPage page, String topic, int port) {
        this.topic = topic;
        this.port = port;
        this.context = context;
        this.page = page;
        this.stopped = false;
    }

    private void callJsWithData(String funcName, String data) {
        // The page's script is read on every call, so page must be non-null. A page with no script
        // silently drops the callback. Only a null name is skipped here, and the script receives
        // {"data": data} with data kept as a string.
        JScript js = this.page.script;
        if (js == null)
            return;

        String arg0 = null;

        if (funcName == null)
            return;

        JSONObject obj = new JSONObject();
        try {
            obj.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        arg0 = obj.toString();
        Object[] objArray = new Object[1];
        objArray[0] = JScript.parseJson(arg0);
        js.callJSFunction(funcName, objArray);
    }

    /**
     * The script receives one parsed object, {"code":0} on success or {"code":-1} on failure. A
     * null or empty name sends nothing.
     */
    private void callJsWithCode(String funcName, boolean success) {
        JScript js = this.page.script;
        if (js == null)
            return;

        String arg0 = null;

        if (success) {
            if (null == funcName || funcName.length() <= 0)
                return;

            JSONObject obj = new JSONObject();
            try {
                obj.put("code", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arg0 = obj.toString();
            Object[] objArray = new Object[1];
            objArray[0] = JScript.parseJson(arg0);
            js.callJSFunction(funcName, objArray);
        } else {
            if (null == funcName || funcName.length() <= 0)
                return;

            JSONObject obj = new JSONObject();
            try {
                obj.put("code", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arg0 = obj.toString();
            Object[] objArray = new Object[1];
            objArray[0] = JScript.parseJson(arg0);
            js.callJSFunction(funcName, objArray);
        }
    }

    /**
     * Same as callJsWithData, but calls a script function object, and a null function means no
     * callback.
     */
    private void callJsFunctionWithData(Function cbFunc, String data) {
        JScript js = this.page.script;
        if (js == null)
            return;

        String arg0 = null;

        if (cbFunc == null)
            return;

        JSONObject obj = new JSONObject();
        try {
            obj.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        arg0 = obj.toString();
        Object[] objArray = new Object[1];
        objArray[0] = JScript.parseJson(arg0);
        js.callJSFunction(cbFunc, objArray);
    }

    /**
     * Function-object counterpart of callJsWithCode with the same 0 or -1 code payload.
     */
    private void callJsFunctionWithCode(Function cbFunc, boolean success) {
        JScript js = this.page.script;
        if (js == null)
            return;

        String arg0 = null;

        if (success) {
            if (null == cbFunc)
                return;

            JSONObject obj = new JSONObject();
            try {
                obj.put("code", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arg0 = obj.toString();
            Object[] objArray = new Object[1];
            objArray[0] = JScript.parseJson(arg0);
            js.callJSFunction(cbFunc, objArray);
        } else {
            if (null == cbFunc)
                return;

            JSONObject obj = new JSONObject();
            try {
                obj.put("code", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arg0 = obj.toString();
            Object[] objArray = new Object[1];
            objArray[0] = JScript.parseJson(arg0);
            js.callJSFunction(cbFunc, objArray);
        }
    }

    public void pollServer() {
        // 判断网络是否可用
        if (!AppUtil.isNetworkAvailable(context)) {
            // Trace with no network and a live connection: this poll posts 7, and the finally
            // block still schedules another poll. Then 7 closes the connection and sets stopped,
            // so that next poll is skipped and not renewed.
            this.lastActiveTime = 0;
            Logger.log("TCPPushNetworkAvailable===false.");

            // 停止收服务器消息
            Message msg = Message.obtain();
            msg.what = 7;
            this.sendMessage(msg);
            return;
        }

        // 连接为空，停止收服务器消息
        if (connection == null) {
            Message msg = Message.obtain();
            msg.what = 7;
            this.sendMessage(msg);
            return;
        }

        try {

            // With nothing buffered, a stop is posted only once the connection reports a heartbeat
            // timeout. Otherwise this poll does nothing and waits for the next cycle.
            if (connection.inputStream.available() == 0) {// 无数据从InputStream读取，判断服务器是否断开

                if (connection.isHeartbeatTimeout()) {// 判断是否心跳超时
                    Message msg = Message.obtain();
                    msg.what = 7;
                    this.sendMessage(msg);
                }
            } else {
                // A null or empty read posts nothing.
                String msg = connection.readMessage();
                Logger.log("TCPPushreceived from server==" + msg);

                // 接收服务器消息
                if (msg != null && msg.length() > 0) {
                    // 向js回调，返回服务器push的数据
                    Message msg1 = Message.obtain();
                    msg1.what = 4;
                    msg1.obj = msg;
                    this.sendMessage(msg1);
                }
            }

        } catch (NumberFormatException e) {
            // 出现异常，关闭连接并停止推送
            connection.close();
            connection = null;

            Message oplin = Message.obtain();
            oplin.what = 7;
            this.sendMessage(oplin);
            e.printStackTrace();
        } catch (IOException e) {
            Logger.log("TCPPushNo msg received from server, connection maybe reset..");

            // 出现异常，关闭连接并停止推送
            connection.close();
            // Nulling the field ends polling in the handler's finally block, and the
            // message 7 posted below then hits the "not started" branch.
            connection = null;

            Message oplin = Message.obtain();
            oplin.what = 7;
            this.sendMessage(oplin);
            // 打印异常栈
            e.printStackTrace();
        }
    }

    /**
     * Posts a poll (message 1) to run after delay milliseconds.
     */
    public void scheduleConnect(Context context, int delay) {
        Message msg = Message.obtain();
        msg.what = 1;
        this.sendMessageDelayed(msg, delay);
    }

    /**
     * Returns false when there is no connection, otherwise the connection's own send result.
     */
    public boolean sendToServer(String json) {
        boolean rtn = false;
        if (connection != null) {
            rtn = connection.send(json);
        }
        return rtn;
    }

    /**
     * 投递建立连接的任务
     * 
     */
    public void connect() {
        // The task receives this handler and is posted to AppUtil.handler rather than run in this
        // dispatch.
        Runnable thd = new ConnectTask(this);
        AppUtil.handler.post(thd);
    }

    /**
     * Only drops the reference and leaves stopped unchanged. The next poll therefore finds no
     * connection, posts a stop and is not rescheduled.
     */
    public void resetConnection() {
        Logger.log("TCPPushConnection reset.");
        this.connection = null;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 轮询服务器
            case 1:
                try {
                    if (!stopped) {
                        pollServer();
                    }
                } catch (Exception e) {
                    Log.e("TCPPush", "fail", e);
                } finally {
                    // Polling repeats only while not stopped and a connection exists. A null
                    // connection gets no new poll from here, so case 8 must start the cycle.
                    if (!stopped) {
                        // Both branches use the same delay, so any non-null connection gets
                        // another poll whether or not it reports connected.
                        if (connection != null && connection.isConnected()) {
                            scheduleConnect(this.context,
                                    PushEvent.HEARBEAT_FREQUENCY);
                        } else if (connection != null && !connection.isConnected()) {
                            scheduleConnect(this.context,
                                    PushEvent.HEARBEAT_FREQUENCY);
                        }
                    }
                }
                break;

            // 重置连接
            case 2:
                this.resetConnection();
                break;

            // 初始化推送
            case 5:
                stopped = false;
                this.connect();
                break;

            // 向服务器发送数据，并向js回调发送数据成功回调
            case 6: {

                // msg.obj must be the JSON string. The send result reaches both the named callback
                // and the function callback as code 0 or -1.
                String msg1 = (String) msg.obj;
                boolean isSendSuccess = this.sendToServer(msg1);
                // 向js回调，发送数据到服务器消息是否成功
                callJsWithCode(PushEvent.SENDMSG_CALLBACK, isSendSuccess);
                callJsFunctionWithCode(PushEvent.SENDMSG_FUNCTION, isSendSuccess);

            }
                break;

            // 停止推送
            case 7:
                // A stop with no connection leaves stopped as it was and reports failure. For
                // example, a second 7 after a successful stop reports code -1.
                if (connection != null) {
                    stopped = true;
                    connection.close();
                    connection = null;

                    // 向js回调，停止推送是否成功
                    callJsWithCode(PushEvent.STOPPUSHCLIENT_CALLBACK, true);
                    callJsFunctionWithCode(PushEvent.STOPPUSHCLIENT_FUNCTION,
                            true);
                } else {// 推送服务未启动，不需要stop
                    callJsWithCode(PushEvent.STOPPUSHCLIENT_CALLBACK, false);
                    callJsFunctionWithCode(PushEvent.STOPPUSHCLIENT_FUNCTION,
                            false);
                }
                break;

            // 收到服务器消息
            case 4: {

                String msg1 = (String) msg.obj;
                // 仅当收到的消息不为空时向 js和Function回调
                if (msg1 != null && msg1.length() > 0) {
                    // 向js回调
                    callJsWithData(PushEvent.RECV_SERVERMSG_CALLBACK, msg1);

                    // 向Function回调
                    callJsFunctionWithData(PushEvent.RECV_SERVERMSG_FUNCTION,
                            msg1);

                }
            }
                break;
            // 推送服务启动结果
            case 8: {
                // msg.obj must be a Boolean, since unboxing null throws. On failure no poll is
                // scheduled, so nothing further runs until a new start.
                boolean success = (Boolean) msg.obj;

                callJsWithCode(PushEvent.INITPUSHCLIENT_CALLBACK, success);
                callJsFunctionWithCode(PushEvent.INITPUSHCLIENT_FUNCTION,
                        success);

                // 若推送服务启动成功则轮询
                if (success) {
                    scheduleConnect(this.context, PushEvent.HEARBEAT_FREQUENCY);
                }
            }
                break;
            default:
                // Codes with no case here, such as 3, go to the base Handler, which ignores them.
                super.handleMessage(msg);
                break;

        }
    }
}
