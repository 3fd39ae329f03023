package com.welmerex.xloc.net;

import android.content.Context;

import com.welmerex.gaea.client.app.SslSocketFactory;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.xloc.log.Logger;
import com.welmerex.xloc.net.protocol.BaseRequest;
import com.welmerex.xloc.net.protocol.CancelTriggerLocateRequest;
import com.welmerex.xloc.net.protocol.FileUploadRequest;
import com.welmerex.xloc.net.protocol.ImmediateLocateRequest;
import com.welmerex.xloc.net.protocol.LbsUpgradeRequest;
import com.welmerex.xloc.net.protocol.LocateRequest;
import com.welmerex.xloc.net.protocol.LocateTaskRequest;
import com.welmerex.xloc.net.protocol.PeriodicLocateRequest;
import com.welmerex.xloc.net.protocol.ResponseHandler;
import com.welmerex.xloc.net.protocol.StatusChangeRequest;
import com.welmerex.xloc.net.protocol.TaskStatusCheckRequest;
import com.welmerex.xloc.service.ErrorCode;
import com.welmerex.xloc.service.LocalServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class HttpRequestSender {
    public static int connectTimeoutMillis = 60000;
    public static int socketTimeoutMillis = 60000;

    private static HttpParams httpParams;
    private static DefaultHttpClient httpClient;
    private static SslSocketFactory sslSocketFactory;

    static {
        httpClient = null;
        httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeoutMillis);
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeoutMillis);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        sslSocketFactory = null;
    }

    public static ResponseHandler sendRequest(BaseRequest request, boolean isEncrypted,
                                              Context context)
    {
        ResponseHandler handler;
        HttpResponse httpResponse;
        // A new client is made on each call but stored in a shared static field, so calls running
        // at the same time overwrite each other's client.
        httpClient = new DefaultHttpClient(httpParams);
        handler = null;
        httpResponse = null;
        FileInputStream in = null;
        ByteArrayOutputStream byteOutputStream = null;
        GZIPOutputStream gzipOutputStream = null;
        try {
            String request_url;
            String log_soucetype = "";
            String log_filepath = "";

            // Type 6 is a file upload that carries its own URL. Every other type's URL comes from
            // the service configuration.
            if (request.getRequestType() != 6) {
                request_url = LocalServiceManager.getRequestUrl(request.getRequestType());
            } else {
                request_url = ((FileUploadRequest) request).url;
            }

            if (request_url.startsWith("https://")) {
                // https 证书验证
                URL u = new URL(request_url);
                // getPort returns -1 when the URL gives no port, and that value is passed to
                // Scheme unchanged.
                int port = u.getPort();

                try {
                    if (sslSocketFactory == null) {
                        sslSocketFactory = new SslSocketFactory();
                    }
                    Scheme s = new Scheme("https",sslSocketFactory, port);
                    // A failure to register is ignored, and the request goes ahead with the
                    // client's default https handling.
                    httpClient.getConnectionManager().getSchemeRegistry().register(s);
                } catch (Exception e) {

                }
            }
            // add request header params
            HttpPost httpPost = new HttpPost(request_url);
            addRequestHeaders(httpPost, context);
            // 日志中的请求类型描述
            if (request.getRequestType() == 1) {
                LocalServiceManager.getInstance();
                log_soucetype = "状态变更通知,状态为" + request.status;
            } else if (request.getRequestType() == 2) {
                // Only types 2 and 8 carry a gzip body, and this header marks it as such.
                httpPost.setHeader("zt", "gzip");
                int requesttype = ((PeriodicLocateRequest)request).locateType;
                if ("0".equals(String.valueOf(requesttype))) {
                    log_soucetype = "周期定位位置信息上报 ";
                } else if ("1".equals(String.valueOf(requesttype))) {
                    log_soucetype = "立即定位位置信息上报";
                }
            } else if (request.getRequestType() == 3) {
                log_soucetype = "LBS客户端升级,暂不支持";
            } else if (request.getRequestType() == 4) {
                log_soucetype = "取消触发式定位";
            } else if (request.getRequestType() == 5) {
                log_soucetype = "查询定位任务";
            } else if (request.getRequestType() == 6) {
                log_soucetype = "上传日志";
                log_filepath = ((FileUploadRequest) request).filePath;
            } else if (request.getRequestType() == 7) {
                log_soucetype = "上报任务状态检查";
            } else if (request.getRequestType() == 8) {
                httpPost.setHeader("zt", "gzip");
                log_soucetype = "立即定位并上报本次定位数据";
            }
            // Location reports (2 and 8) are sent as the gzip of their UTF-8 body. The stream is
            // finished before the buffer is read, so the entity holds complete gzip data.
            if (request.getRequestType() == 2 || request.getRequestType() == 8) {
                try {
                    byteOutputStream = new ByteArrayOutputStream();
                    gzipOutputStream = new GZIPOutputStream(byteOutputStream);
                    gzipOutputStream.write(request.getRequestBody().getBytes("UTF-8"));
                    gzipOutputStream.finish();
                    ByteArrayEntity bytesEntity = new ByteArrayEntity(byteOutputStream.toByteArray());
                    httpPost.setEntity(bytesEntity);
                } finally {
                    if (gzipOutputStream != null) {
                        gzipOutputStream.close();
                    }
                    if (byteOutputStream != null) {
                        byteOutputStream.close();
                    }
                }
            } else if (request.getRequestType() == 6) {
                try {
                    byteOutputStream = new ByteArrayOutputStream();
                    gzipOutputStream = new GZIPOutputStream(byteOutputStream);
                    in = new FileInputStream(new File(log_filepath));

                    if (in != null) {
                        int len = 0;
                        byte[] bs = new byte[1024];
                        for (; (len = in.read(bs)) != -1;) {
                            gzipOutputStream.write(bs, 0, len);
                        }
                        gzipOutputStream.finish();
                        byteOutputStream.flush();
                        ByteArrayEntity bytesEntity = new ByteArrayEntity(byteOutputStream.toByteArray());
                        httpPost.setEntity(bytesEntity);
                    }
                } finally {
                    if (byteOutputStream != null) {
                        byteOutputStream.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                }
            } else {
                // 查询定位任务不带请求体
                if (request.getRequestType() != 5) {
                    if (request.getRequestType() == 1) {
                        StringEntity entity = new StringEntity(request.getRequestBody(), "UTF-8");
                        httpPost.setEntity(entity);
                    } else {
                        StringEntity entity = new StringEntity(request.getRequestBody(), "UTF-8");
                        httpPost.setEntity(entity);
                    }
                }
            }

            // No cookie store is set, so no cookies are kept between requests.
            httpClient.setCookieStore(null);
            httpResponse = httpClient.execute(httpPost);
            if (httpResponse != null) {
                int statusCode = httpResponse.getStatusLine()
                        .getStatusCode();
                Logger.writeLog("请求类型：" + log_soucetype + "  返回状态码：" + statusCode);

                com.welmerex.xloc.net.protocol.HttpResponseData responseData = parseResponse(httpResponse);
                responseData.requestType = request.getRequestType();
                // Every response becomes a handler, whatever its status. Anything other than 200
                // is flagged STATUS_ERROR with result code 205, and the body is still attached.
                handler = HttpRequestSender.createResponseHandler(request.getRequestType());
                readResponseBody(responseData);
                logResponseBody(responseData);
                handler.setResponseData(responseData);
                if (statusCode == 200) {
                    handler.setResultCode(200);
                } else {
                    handler.setErrorType(ErrorCode.STATUS_ERROR);
                    handler.setResultCode(205);
                    handler.setSuccess(false);
                }
            }
        } catch (SocketTimeoutException e) {
            Logger.writeLog("接口通信超时错误=" + e.getMessage());
            handler = HttpRequestSender.createResponseHandler(request.getRequestType());
            handler.setErrorType(ErrorCode.TIMEOUT);
            handler.setResultCode(202);
            handler.setSuccess(false);
        } catch (UnknownHostException e) {
            Logger.writeLog("接口通信位置域名错误=" + e.getMessage());
            handler = HttpRequestSender.createResponseHandler(request.getRequestType());
            handler.setErrorType(ErrorCode.UNKNOWN_HOST);
            handler.setSuccess(false);
            handler.setResultCode(201);
        } catch (IOException e) {
            Logger.writeLog("接口通信IO错误=" + e.getMessage());
            handler = HttpRequestSender.createResponseHandler(request.getRequestType());
            // A general IO failure is also reported as TIMEOUT; only the result code, 203, sets it
            // apart.
            handler.setErrorType(ErrorCode.TIMEOUT);
            handler.setResultCode(203);
            handler.setSuccess(false);
        } catch (Exception e) {
            Logger.writeLog("接口通信异常=" + e.getMessage());
            String str = e.toString();
            handler = HttpRequestSender.createResponseHandler(request.getRequestType());
            // Some timeouts arrive as other exception types. A message containing "timed out"
            // still maps them to TIMEOUT.
            if (str != null && str.indexOf("timed out") != -1) {
                handler.setErrorType(ErrorCode.TIMEOUT);
            } else {
                handler.setErrorType(ErrorCode.RUNTIME_ERROR);
            }
            handler.setResultCode(204);
            handler.setSuccess(false);
        } finally {
            httpClient.getParams()
                    .removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
        // If execute returned null, handler is still null here and this line throws.
        handler.context = context;
        handler.requestTag = request.requestTag;
        return handler;
    }

    /**
     * 对http应答信息进行解析
     *
     * @param response
     * @return
     */
    public static com.welmerex.xloc.net.protocol.HttpResponseData parseResponse(HttpResponse response) {
        if (response == null) {
            return null;
        }
        com.welmerex.xloc.net.protocol.HttpResponseData ret = new com.welmerex.xloc.net.protocol.HttpResponseData();
        try {
            HttpEntity entity = response.getEntity();
            ret.headers = HttpRequestSender.extractHeaders(response);
            ret.statusCode = response.getStatusLine().getStatusCode();
            ret.inputStream = entity.getContent();
            // getContentLength gives -1 when the length is unknown, and the cast keeps it.
            ret.contentLength = (int) entity.getContentLength();
            ret.contentType = AppUtil.parseContentType(
                    ret.headers.get("Content-Type".toLowerCase()));
            String contentEncodingString = ret.headers
                    .get("Content-Encoding".toLowerCase());
            if (contentEncodingString != null
                    && contentEncodingString.equals("gzip")) {
                ret.gzipFlag = 1;
            } else {
                ret.gzipFlag = 0;
            }
        } catch (IllegalStateException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 日志输出
     *
     * @param httpResponeInfo 响应对象
     */
    private static void logResponseBody(com.welmerex.xloc.net.protocol.HttpResponseData httpResponeInfo) {
        if (httpResponeInfo != null && httpResponeInfo.body != null && httpResponeInfo.body.length > 0) {
            // Decoded with the platform default charset.
            String contentString = new String(httpResponeInfo.body);
            Logger.printLog(contentString);
            Logger.writeLog(contentString);
        }
    }

    /**
     * 添加请求头
     *
     * @param httpPost 请求
     */
    private static void addRequestHeaders(HttpPost httpPost, Context context) {
        httpPost.setHeader("Accept-Language",
                "zh-cn");
        httpPost.setHeader("Accept-Encoding",
                "gzip");
        httpPost.setHeader("Accept-Charset",
                "utf-8");
        httpPost
                .setHeader("User-Agent", "exmobi-android");
        // The location key comes from the service config for this context on every request.
        httpPost.setHeader("x-location-key", LocalServiceManager.getConfig(context).getLocationKey());
    }

    /**
     * Returns 200 once the body has been read, or 16 when there is no stream or reading fails. The
     * stream is closed and cleared on success.
     */
    private static int readResponseBody(
            com.welmerex.xloc.net.protocol.HttpResponseData httpResponeInfo) {
        int erroCode = 16;
        try {
            try {
                if (httpResponeInfo.inputStream != null) {
                    int byteRead;
                    byte[] bs = new byte[4096];
                    ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(4096);
                    // Stops on a read of 0 bytes as well as on -1.
                    while (!((byteRead = httpResponeInfo.inputStream.read(bs)) <= 0)) {
                        byteArrayBuffer.append(bs, 0, byteRead);
                    }
                    byte[] arrayOfByte = byteArrayBuffer.toByteArray();
                    if (httpResponeInfo.gzipFlag == 1) {
                        httpResponeInfo.body = FileUtil.gunzip(arrayOfByte);
                    } else {
                        httpResponeInfo.body = arrayOfByte;
                    }
                    httpResponeInfo.inputStream.close();
                    httpResponeInfo.inputStream = null;
                    return 200;
                }
            } catch (IOException ex) {
                httpResponeInfo.inputStream.close();
                httpResponeInfo.inputStream = null;
            }
        } catch (IOException Ge) {
            Ge.printStackTrace();
        }
        return erroCode;
    }

    /**
     * 获得http应答的头信息
     *
     * @param response
     * @return
     */
    public static com.welmerex.gaea.client.config.ChannelSender extractHeaders(HttpResponse response) {
        com.welmerex.gaea.client.config.ChannelSender headers = new com.welmerex.gaea.client.config.ChannelSender();
        Header[] h = response.getAllHeaders();
        int l = h.length;
        for (int i = 0; i < l; i++) {
            // Names are lowercased, so a repeated header keeps only the last value put.
            headers.put(h[i].getName().toLowerCase(), h[i].getValue());
        }
        return headers;
    }

    /**
     * Types 2 and 8 share LocateRequest, type 6 gets ImmediateLocateRequest, and unknown types get
     * a plain ResponseHandler.
     */
    public static ResponseHandler createResponseHandler(int requestType) {
        ResponseHandler handler;
        switch (requestType) {
            case 2:
            case 8:
                handler = new LocateRequest();
                break;
            case 1:
                handler = new StatusChangeRequest();
                break;
            case 3:
                handler = new LbsUpgradeRequest();
                break;
            case 4:
                handler = new CancelTriggerLocateRequest();
                break;
            case 5:
                handler = new LocateTaskRequest();
                break;
            case 6:
                handler = new ImmediateLocateRequest();
                break;
            case 7:
                handler = new TaskStatusCheckRequest();
                break;
            default:
                handler = new ResponseHandler();
        }
        return handler;
    }
}
