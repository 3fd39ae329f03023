/*
 * Queues outgoing network requests as ConnRequest objects and sends them one at a time over a
 * shared Apache HTTP client. Each add method copies an incoming event into a ConnRequest with a
 * fresh id from the sender module's sequence and places it in requestList. sendNext then drops
 * finished or redirected entries, serializes the next unsent request into a key:value body, opens
 * its connection and posts it to a ConnectThread that it starts on first use. Command events and
 * cancel requests are matched by request id; they mark entries finished, resync partial downloads
 * from file sizes and record progress with DownloadManager. Every change to requestList is made
 * under lock, and the static waiting flag holds back new sends after a type 12 request until that
 * exchange is ended.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.os.Message;

import com.welmerex.gaea.client.app.ConnRequest;
import com.welmerex.gaea.client.app.DownloadInfo;
import com.welmerex.gaea.client.app.DownloadManager;
import com.welmerex.gaea.client.view.LoadingDialog;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.net.http.HttpSender;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.event.AppLaunchRequest;
import com.welmerex.gaea.client.core.event.AppRequest;
import com.welmerex.gaea.client.core.event.BackRequest;
import com.welmerex.gaea.client.core.event.CancelRequest;
import com.welmerex.gaea.client.core.event.CommandEvent;
import com.welmerex.gaea.client.core.event.DataRequest;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.NetRequest;
import com.welmerex.gaea.client.core.event.NetResponse;
import com.welmerex.gaea.client.core.event.PlainRequest;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.html.js.JSFormResponse;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Logger;
import com.welmerex.shortvideo.ShortPlayListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import org.apache.http.HttpVersion;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectManager {
	/**
	 * Selects the queueing and bookkeeping branch used throughout: 2 groups requests by cookie and
	 * fails the whole queue on a type 12 message, 3 sets connection persistence and resyncs
	 * downloads from disk, and 1 uses the file-tag download records on cancel. Other values just
	 * append to the queue.
	 */
	public int connType;
	/**
	 * Raw list of ConnRequest. Its order is the send order, because sendNext dispatches the first
	 * eligible entry from index 0.
	 */
	public ArrayList requestList;
	/**
	 * Taken from dispatcher module 3 in the constructor; nextRequestId calls it, so every add
	 * method needs it to be non-null.
	 */
	public ConnectModule sender;
	public boolean busy;
	/**
	 * Zero-length array used only as a monitor; every change to requestList is made inside
	 * synchronized (lock).
	 */
	public Object lock[] = new Object[0];
	public Context context;
	/**
	 * One client per manager, built over the shared static httpParams and handed to each
	 * HttpSender in sendNext; close shuts down its connection manager and sets it to null.
	 */
	protected DefaultHttpClient httpClient = null;
	ConnRequest extraInfo = null;
	/**
	 * Created on the first dispatch in sendNext and reused after that; close shuts it down and
	 * clears it, so the next dispatch starts a new thread.
	 */
	public ConnectThread sendThread;
	/**
	 * Static, so every ConnectManager shares these parameters. The connect timeout is set once in
	 * the static block, and each constructor sets HTTP/1.1 on the same object again.
	 */
	public static HttpParams httpParams = new BasicHttpParams();
	/**
	 * Static, so it is shared across all instances. sendNext sets it when it meets a type 12
	 * request; while it is true, sendNext only purges entries and starts nothing. handleConnEvent
	 * and completeRequests clear it.
	 */
	public static boolean waiting = false;
	static {
		// 15 * 1000 = 15000 ms connect timeout for the shared client, set once when the class
		// loads.
		HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
	}

	/**
	 * requestList has no initializer, so the null check always creates the list here. sender must
	 * be registered as dispatcher module 3 before construction, or later calls to nextRequestId
	 * fail.
	 */
	public ConnectManager(int connType) {
		if (requestList == null) {
			requestList = new ArrayList();
		}
		this.connType = connType;
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		httpClient = new DefaultHttpClient(httpParams);
		this.connType = connType;
		sender = (ConnectModule) MessageDispatcher.getInstance().getModule(3);
	}

	/**
	 * Rotating suffix for temp upload files. The post-increment uses the old value and resets
	 * after passing 100, so names cycle through uploadfile0 to uploadfile100 (101 names) before
	 * being reused.
	 */
	private static int tmpFileIndex = 0;

	/**
	 * Serializes the request body to a temp file with writeRequestParams and wraps it in a
	 * FileEntity, so large file parts are streamed from disk instead of held in memory. A positive
	 * Range header makes it return a second file holding only the bytes after that offset.
	 */
	public static FileEntity buildUploadEntity(ConnRequest request,
			Context context) {
		String formSubmitId = "";
		if (request.headers != null) {

			formSubmitId = request.headers.get("formsubmitid");
		}
		String tmpFilePath;
		// A non-empty formsubmitid header gives a stable file name, so repeated submits of one
		// form reuse one file; otherwise the rotating uploadfile name is used.
		if (formSubmitId != null && formSubmitId.length() > 0) {
			tmpFilePath = AppConfig2.getFileRootPath() + "data/tmp/"
					+ formSubmitId;
		} else {
			tmpFilePath = AppConfig2.getFileRootPath() + "data/tmp/uploadfile"
					+ tmpFileIndex++;
			// Trace: with tmpFileIndex at 100, this name gets 100 and the counter becomes 101,
			// then resets to 0, so the next name is uploadfile0.
			if (tmpFileIndex > 100) {
				tmpFileIndex = 0;
			}
		}
		File tmpFile = FileUtil.createFile(tmpFilePath);
		FileOutputStream stream = null;
		// Any failure while writing is swallowed, and the entity is still built from whatever
		// reached the file, which may be a partial or empty body.
		try {
			stream = new FileOutputStream(tmpFile);
			writeRequestParams(stream, request, context);
		} catch (Exception exception1) {
		}
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}

		// The Range header is parsed as a byte offset, falling back to 0 when it is missing or not
		// a number; only a positive result triggers the trimmed copy below.
		long skipint = 0;
		String skipStr = "";
		if (request.headers != null)
			skipStr = request.headers.get("Range");
		skipint = (long) AppUtil.parseNumber(skipStr, 0);
		Logger.log("jdoe@@@###!!~~~======range====" + skipint);
		// Copies the first temp file into a second rotating temp file after skipping skipint
		// bytes. For example, Range 4096 on a 10000-byte body leaves a 5904-byte file to upload.
		if (skipint > 0) {
			String tmpFilePathtwo = AppConfig2.getFileRootPath()
					+ "data/tmp/uploadfile" + tmpFileIndex++;
			if (tmpFileIndex > 100) {
				tmpFileIndex = 0;
			}
			File tmpFileTwo = FileUtil.createFile(tmpFilePathtwo);
			FileOutputStream streamtwo;
			try {
				streamtwo = new FileOutputStream(tmpFileTwo);
			} catch (FileNotFoundException e) {
				streamtwo = null;
				e.printStackTrace();
			}
			InputStream inputStream = FileUtil.openInputStream(tmpFilePath, GaeaManager.getAppContext());
			if (inputStream != null) {
				try {
					Logger.log("jdoe@@@@===skip===byteconut==="
							+ inputStream.skip(skipint));
					byte[] buffer = new byte[4096];
					int byteconut = 0;
					// Copies in 4096-byte chunks until read returns 0 or less; IO errors end the
					// copy and keep whatever bytes were written.
					while ((byteconut = inputStream.read(buffer)) > 0) {
						streamtwo.write(buffer, 0, byteconut);
					}
				} catch (IOException exception) {
					exception.printStackTrace();
				}
			} else {
				// When the first file cannot be reopened, the trimmed file gets a single zero byte
				// instead of data.
				try {
					streamtwo.write(0);
				} catch (IOException exception) {
					exception.printStackTrace();
				}
			}
			if (streamtwo != null) {
				try {
					streamtwo.close();
				} catch (IOException e) {
				}

			}
			// The body is the \0-separated key:value record format from writeRequestParams;
			// multipart/form-data is only the content-type label sent with it.
			FileEntity fileEntity = new FileEntity(tmpFileTwo,
					"multipart/form-data");

			return fileEntity;

		} else {
			FileEntity fileEntity = new FileEntity(tmpFile,
					"multipart/form-data");
			return fileEntity;
		}

	}

	/**
	 * A non-negative index inserts at that position and shifting later entries back; a negative
	 * index appends. An out-of-range index throws, which is caught and logged, so that request is
	 * dropped from the queue.
	 */
	private void addRequest(ConnRequest request, int index) {
		synchronized (lock) {

			try {
				if (index >= 0) {
					requestList.add(index, request);
				} else {
					requestList.add(request);
				}

			} catch (Exception e) {
				Logger.log("ConnectManager setReqInfo(): " + e.getMessage());
			}
		}
	}

	/**
	 * Writes the request as records of the form key:value followed by '\0'. The order is: raw
	 * payload for type 8, then form fields and form files, then the buffered url/method/charset
	 * header records, then postParams, then file parts from fileParams. Any IOException in a
	 * record loop returns or breaks, ending the body early.
	 */
	private static void writeRequestParams(OutputStream stream,
			ConnRequest request, Context context) {

		try {
			if (request.payload != null) {
				// The payload goes out unescaped and only for event type 8, with one '\0' after it
				// to end the block.
				if (request.eventType == 8) {
					stream.write(request.payload);
					stream.write('\0');
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// These header records are buffered and only written at the end of the type check, so in
		// the formData branch they land after the field and file records written straight to the
		// stream.
		StringBuffer base_info = new StringBuffer();
		try {

			// Only these four event types get url and related header records; for any other type
			// base_info stays empty and nothing is written here.
			if (request.eventType == 15
					|| request.eventType == 26
					|| request.eventType == 27
					|| request.eventType == 9) {
				// The url record is always emitted. A missing url is appended as the text null by
				// StringBuffer, while the optional records below are skipped when empty.
				String url = request.params.get("url");
				base_info.append("url");
				base_info.append(":").append(url).append('\0');

				String pageNumStr = request.params.get("pagenum");
				if (pageNumStr != null && pageNumStr.length() > 0)
				{
					base_info.append("pagenum");
					base_info.append(":").append(pageNumStr).append('\0');
				}

				String md5Str = request.params.get("md5");
				if (md5Str != null && md5Str.length() > 0) {
					base_info.append("md5");
					base_info.append(":").append(md5Str).append('\0');
				}

				String FileType = request.params.get("type");
				if (FileType != null && FileType.length() > 0) {
					base_info.append("type");
					base_info.append(":").append(FileType).append('\0');
				}

				String FilePath = request.params.get("path");
				if (FilePath != null && FilePath.length() > 0) {
					base_info.append("path");
					base_info.append(":").append(FilePath).append('\0');
				}

				String datatypeStr = request.params.get("datatype");
				if (datatypeStr != null && datatypeStr.length() > 0) {
					base_info.append("datatype");
					base_info.append(":").append(datatypeStr).append('\0');
				}

				String srcFileMd5 = request.params.get("srcfilemd5");
				if (srcFileMd5 != null && srcFileMd5.length() > 0) {
					base_info.append("srcfilemd5");
					base_info.append(":").append(srcFileMd5).append('\0');
				}

				String srcFileUrl = request.params.get("srcfileurl");
				if (srcFileUrl != null && srcFileUrl.length() > 0) {
					base_info.append("srcfileurl");
					base_info.append(":").append(srcFileUrl).append('\0');
				}

				// Form data is written straight to the stream. Keys are escaped, and values are
				// trimmed and UTF-8 encoded, falling back to the platform charset if encoding
				// fails.
				if (request.formData != null) {
					if ((request.formData.fields != null && request.formData.fields.size() > 0)) {
						int count = request.formData.fields.size();

						for (int i = 0; i < count; i++) {
							// '$' and ':' are escaped so keys cannot break the "key:value\0" format
							String params = request.formData.fields.getKey(i).replace("$",
									"$dollar").replace(":", "$colon");
							try {
								try {

									stream.write(params.getBytes("UTF-8"));
								} catch (Exception exception) {
									stream.write(params.getBytes());
								}
								stream.write(':');

								try {
									String value = "";
									value = request.formData.fields.getValue(i).trim();
									// An appid value is lower-cased unless it matches the home id
									// ignoring case, so "MyApp" is sent as "myapp" while the home
									// id keeps its spelling.
									if (params.equals("appid")) {

										if (value != null) {
											if (!value
													.equalsIgnoreCase("home_exmobi@welmerex")) {
												value = value.toLowerCase();
											}
										}
									}

									stream.write(value.getBytes("UTF-8"));
								} catch (Exception exception) {
									// If reading or encoding the field value fails, the value at
									// the same index of postParams is written in its place.
									stream.write(request.postParams.getValue(i).getBytes());
								}
								stream.write('\0');
							} catch (IOException e) {
								// An IOException stops the whole body here: the method returns, so
								// the buffered header records and postParams are never written.
								return;
							}
						}
					}

					// File parts are written when there are fields, or for type 27 when there are
					// files; the loop count comes from formData.files.
					if ((request.formData.fields != null && request.formData.fields.size() > 0)
							|| (request.eventType == 27
							&& request.formData.files != null && request.formData.files
							.size() > 0)) {
						int count = request.formData.files.size();
						for (int i = 0; i < count; i++) {
							String key = request.formData.files.getKey(i);
							// A file part starts with a key containing ".filename" after its first
							// character; its value is written as the file name record.
							if (key != null && key.indexOf(".filename") > 0) {
								try {
									String filename = request.formData.files.getKey(i)
											.replace("$", "$dollar").replace(
													":", "$colon");
									String filetitle = filename.substring(0,
											filename.indexOf(".filename"));
									try {

										stream.write(filename.getBytes("UTF-8"));
									} catch (Exception exception) {
										stream.write(filename.getBytes());
									}
									stream.write(':');
									try {

										stream.write(request.formData.files.getValue(i)
												.getBytes("UTF-8"));
									} catch (Exception exception) {
										stream.write(request.formData.files.getValue(i)
												.getBytes());
									}
									stream.write('\0');
									// Pairs each name key with its data key by shared prefix. For
									// example, photo.filename matches photo.data, and then the
									// contents of the path stored under photo.data are streamed as
									// that record's value.
									for (int j = 0; j < count; j++) {
										String filetitleTmp = request.formData.files
												.getKey(j).replace("$", "$dollar")
												.replace(":", "$colon");
										if (filetitleTmp != null
												&& filetitleTmp.toString()
												.indexOf(".data") > 0
												&& filetitle
												.equals(filetitleTmp
														.toString()
														.substring(
																0,
																filetitleTmp
																.toString()
																.indexOf(
																		".data")))) {
											try {

												stream.write(filetitleTmp
														.toString().getBytes(
																"UTF-8"));
											} catch (Exception exception) {
												stream.write(filetitleTmp
														.toString().getBytes());
											}
											stream.write(':');
											if (request.formData.files.getValue(j) != null) {
												InputStream inputStream = FileUtil
														.openInputStream((request.formData.files
																.getValue(j))
																.toString(), GaeaManager.getAppContext());
												// A path that cannot be opened still gets a
												// terminating '\0', so the record is sent with an
												// empty value.
												if (inputStream != null) {
													byte[] buffer = new byte[1024];
													int byteconut = 0;
													while ((byteconut = inputStream
															.read(buffer)) > 0) {
														stream.write(buffer, 0,
																byteconut);
													}
													stream.write('\0');
												} else {
													stream.write('\0');
												}
											}

										}

									}

								} catch (UnsupportedEncodingException e) {

									return;
								} catch (IOException e1) {
									return;
								}
							}

						}
					}

				} else {

					// For the non-form case, method defaults to 1 and charset defaults to GB2312
					// when the params leave them empty, so both records are always present.
					String method = request.params.get("method");
					if (method != null && method.length() > 0) {
						base_info
								.append("method");
						base_info.append(":").append(method).append('\0');
					} else {
						base_info
								.append("method");
						base_info
								.append(":")
								.append(1)
								.append('\0');
					}

					String charset = request.params.get("charset");
					if (charset != null && charset.length() > 0) {
						base_info
								.append("charset");
						base_info.append(":").append(charset).append('\0');
					} else {
						base_info
								.append("charset");
						base_info
								.append(":")
								.append("GB2312")
								.append('\0');
					}

					String filename = request.params.get("filename");

					if (filename != null && filename.length() > 0) {
						base_info
								.append("filename");
						base_info.append(":").append(filename).append('\0');
					}

				}

				// The buffered header records are sent UTF-8 encoded; if anything in this block
				// throws, the fallback writes what was buffered so far in the platform charset.
				stream.write(base_info.toString().getBytes("UTF-8"));
			}

		} catch (Exception exception) {
			try {
				stream.write(base_info.toString().getBytes());
			} catch (Exception exception2) {
			}
		}
		// postParams use the same escaping, trimming and appid lower-casing as the form fields,
		// and are written after the header records.
		if (request.postParams != null && request.postParams.size() > 0) {
			int count = request.postParams.size();
			for (int i = 0; i < count; i++) {
				String params = request.postParams.getName(i).replace("$", "$dollar").replace(
						":", "$colon");
				try {
					try {

						stream.write(params.getBytes("UTF-8"));
					} catch (Exception exception) {
						stream.write(params.getBytes());
					}
					stream.write(':');

					try {
						String value = "";
						value = request.postParams.getValue(i).trim();
						if (params.equals("appid")) {

							if (value != null) {
								if (!value
										.equalsIgnoreCase("home_exmobi@welmerex")) {
									value = value.toLowerCase();
								}
							}
						}

						stream.write(value.getBytes("UTF-8"));
					} catch (Exception exception) {
						// If the postParams value cannot be read or encoded, the value at the same
						// index of formData.fields is written instead.
						stream.write(request.formData.fields.getValue(i).getBytes());
					}
					stream.write('\0');
				} catch (IOException e) {
					return;
				}
			}
		}

		// File parts from fileParams are written only when postParams is non-empty and the event
		// is not type 24; type 24 is also why sendNext never picks the upload-file entity for it.
		if ((request.postParams != null && request.postParams.size() > 0)
				&& request.eventType != 24) {
			int count = 0;
			if (request.fileParams != null) {
				count = request.fileParams.size();
			}
			for (int i = 0; i < count; i++) {
				String fileName = request.fileParams.getName(i).replace("$", "$dollar")
						.replace(":", "$colon");
				String tmpFileName = "";
				String filetitle = "";
				// Takes the part prefix from the name, checking ".filename", then ".description",
				// then ".data". For example, doc.data gives the prefix doc.
				if (fileName.indexOf(".filename") >= 0) {
					tmpFileName = fileName.substring(0,
							fileName.indexOf(".filename"));
				} else if (fileName.indexOf(".description") >= 0) {
					tmpFileName = fileName.substring(0,
							fileName.indexOf(".description"));
				} else if (fileName.indexOf(".data") >= 0) {
					tmpFileName = fileName.toString().substring(0,
							fileName.toString().indexOf(".data"));
				}

				try {
					String value = request.fileParams.getText(i);
					if (fileName != null) {
						// Name and description entries are plain text records, written as the
						// escaped key followed by the item's text.
						if (fileName.indexOf(".filename") > 0
								|| fileName.indexOf(".description") > 0) {

							try {

								stream.write(fileName.getBytes("UTF-8"));
							} catch (Exception exception) {
								stream.write(fileName.getBytes());
							}
							stream.write(':');
							try {
								stream.write(value.getBytes("UTF-8"));
							} catch (Exception exception) {
								stream.write(value.getBytes());
							}
							stream.write('\0');
						}
						// A data entry streams its file. value and filePath both come from
						// getText(i), so the contains check holds for any non-null text, and the
						// prefix test compares the name with itself. The file contents follow the
						// key until read returns -1.
						if (fileName != null && fileName.indexOf(".data") > 0) {
							String filetitleTmp = request.fileParams.getName(i).replace("$",
									"$dollar").replace(":", "$colon");
							if (filetitleTmp != null
									&& filetitleTmp.toString().indexOf(".data") > 0) {
								filetitle = filetitleTmp.toString().substring(
										0, filetitleTmp.toString().indexOf(
												".data"));

								String filePath = request.fileParams.getText(i);
								if (tmpFileName.equals(filetitle)
										&& filePath != null
										&& filePath.contains(value)) {
									try {
										stream.write(filetitleTmp.toString()
												.getBytes("UTF-8"));
									} catch (Exception exception) {
										try {
											stream
													.write(filetitleTmp
															.toString()
															.getBytes());
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									stream.write(':');

									InputStream inputStream = null;
									try {
										inputStream = FileUtil.openInputStream(filePath, context);
									} catch (Exception exception) {

									}
									if (inputStream != null) {
										byte[] buffer = new byte[1024];
										int byteconut = 0;
										while ((byteconut = inputStream
												.read(buffer)) != -1) {
											stream.write(buffer, 0, byteconut);
										}
										stream.write('\0');
									} else {
										stream.write('\0');
									}

								}
							}

						}

					}

				} catch (UnsupportedEncodingException e) {

					// Encoding or IO failures end the file loop, leaving the body truncated after
					// the last complete record.
					break;
				} catch (IOException e1) {
					break;
				}

			}

		}
	}

	/**
	 * In-memory version of the body for requests without file parts. It returns null when
	 * writeRequestParams wrote nothing, for example for an event type with no payload, header
	 * records or postParams.
	 */
	public static ByteArrayEntity buildByteArrayEntity(ConnRequest request,
			Context context) {

		ByteArrayEntity byteArrayEntity = null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		writeRequestParams(stream, request, context);
		if (stream != null && stream.size() > 0) {
			byteArrayEntity = new ByteArrayEntity(stream.toByteArray());
			try {
				stream.close();
			} catch (IOException e) {
			}
		}

		return byteArrayEntity;
	}


	/**
	 * Runs one scheduling pass. It first removes a single redirected request or any completed
	 * ones, then, unless waiting is set, dispatches the first queued request that has no
	 * connection and is not completed. It returns 0 on every path.
	 */
	public int sendNext(Context context) {
		this.context = context;
		// Scans from the end so that removing index j does not shift the entries still to be
		// visited at lower indices.
		for (int j = requestList.size() - 1; j >= 0; j--) {
			ConnRequest request = (ConnRequest) requestList.get(j);
			// A redirected request becomes a type 9 NetRequest built from its url, charset and
			// filename, is sent to dispatcher module 3 and is removed from the queue; its cancel
			// listener runs first if it asked to be notified.
			if (request.redirectDownload) {
				NetRequest req = new NetRequest(request.appId, 9);
				String url = request.params.get("url");
				String charset = request.params.get("charset");
				String fileName = request.params.get("filename");
				req.params.put("appid", request.appId);
				req.params.put("url", url);
				if (fileName != null && fileName.length() > 0)
					req.fileName = fileName;
				if (charset != null && charset.length() > 0) {
					req.params.put("charset", charset);
				}
				req.windowIndex = 0;
				if (request.notifyOnCancel) {
					request.cancelListener.onCancel();
				}
				MessageDispatcher.getInstance().sendEvent(3, req, context);
				synchronized (lock) {
					requestList.remove(j);
				}
				if (request.connection != null) {
					request.connection.disconnect();
					request.connection.release();
				}
				// Only one redirect is handled per call; entries at lower indices are left for the
				// next pass.
				break;
			} else {
				if (request.isCompleted()) {
					synchronized (lock) {
						requestList.remove(j);
					}
					if (request.connection != null) {
						request.connection.disconnect();
						request.connection.release();
					}
				}
			}

		}

		// While a type 12 exchange is pending, nothing new is started, but the purge above still
		// runs.
		if (waiting) {
			return 0;
		}

		int count = requestList.size();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				ConnRequest request = (ConnRequest) requestList.get(i);
				// waiting is set for each type 12 request visited in this loop, including one that
				// already has a connection, before the eligibility check.
				if (request.eventType == 12) {
					waiting = true;
				}
				HttpSender task = new HttpSender();
				task.setClient(httpClient);
				// Eligible means not yet connected and not completed; connected entries stay
				// queued until a later pass removes them as completed.
				if (request.connection == null && !request.isCompleted()) {

					int fileSize = 0;
					if (request.fileParams != null
							&& request.eventType != 24) {
						fileSize = request.fileParams.size();
					}
					// Requests with file parameters (other than type 24) get the temp-file entity;
					// all others get the in-memory entity, which may be null.
					if (fileSize > 0) {
						task.setEntity(buildUploadEntity(request, GaeaManager.getAppContext()));

					} else {
						task.setEntity(buildByteArrayEntity(request, GaeaManager.getAppContext()));
					}
					request.setTask(task);
					request.createConnection();
					// Types 8 and 108 use their own timeouts given in seconds, so readTimeout 30
					// becomes 30000 ms. Every other type gets 45000 ms read and 15000 ms connect.
					if (request.eventType == 8
							|| request.eventType == 108) {
						request.connection
								.setReadTimeout(request.readTimeout * 1000);
						request.connection
								.setConnectTimeout(request.connectTimeout * 1000);
					} else {
						request.connection.setReadTimeout(45000);
						request.connection.setConnectTimeout(15000);
					}
					// Persistence is chosen only when connType is 3: always on for 8, 6, 10, 24,
					// 101 and 102; on for 12 only with keepAlive; off for 5 unless downloadType is
					// 1; off for 4, 7, 9 and 108. Other types keep the connection's default.
					if (connType == 3) {
						switch (request.eventType) {
						case 12:
							if (request.keepAlive) {
								request.setPersistent(true);
							}
							break;
						case 8:
							request.setPersistent(true);
							break;
						case 5:
							if (request.downloadType != 1) {
								request.setPersistent(false);
							}
							break;
						case 6:
						case 10:
						case 24:
						case 101:
						case 102:
							request.setPersistent(true);
							break;
						case 4:
						case 7:
						case 9:
						case 108:
							request.setPersistent(false);
							break;
						}
					}
					// The thread is started on first use; each dispatch is a message with what 2
					// carrying the request.
					if (sendThread != null) {

						Message message = new Message();
						message.what = 2;
						message.obj = request;
						sendThread.sendMessage(message);
					} else {

						sendThread = new ConnectThread(this);
						sendThread.start();
						Message message = new Message();
						message.what = 2;
						message.obj = request;
						sendThread.sendMessage(message);
					}

					// Only one request is dispatched per call, so callers must call sendNext again
					// to move the queue along.
					return 0;

				}
			}
		}

		return 0;

	}

	/**
	 * Reports a failed request back to its origin. The status is 7001 normally and 403 when the
	 * device has no network. Types 8 and 108 get a NetResponse, and types 7 and 24 with a form
	 * response get its script callbacks or a FailureTask; other types are ignored.
	 */
	public void handleFailure(int errorCode, ConnRequest request,
			Context context) {
		boolean isAvailable = AppUtil.isNetworkAvailable(context);
		int homeStatus = 7001;
		if (!isAvailable) {
			homeStatus = 403;
		}
		if (request.eventType == 8
				|| request.eventType == 108) {
			// The response carries the request's identity fields back, with responseCode -1 and
			// the network status as errorCode, through ConnectModule with what 2.
			NetResponse response = new NetResponse();
			response.owner = request.owner;
			response.eventType = request.eventType;
			response.payload = request.payload;
			response.responseCode = -1;
			response.errorCode = homeStatus;
			response.tag = request.tag;
			response.background = request.background;
			response.appId = request.appId;
			response.extra = request.extra;
			response.dlgId = request.dlgId;
			response.requestMode = request.requestMode;
			ConnectModule.getInstance().aSend(2,
					response, context);
		} else if ((request.eventType == 7
				|| request.eventType == 24) && request.formResponse != null) {

			// The form response is filled in first, with default error text only if it has none,
			// so the script callbacks below receive a complete object.
			JSFormResponse formResponse = request.formResponse;
			if (formResponse.getFail() != null || (formResponse
					.getFailStr() != null && formResponse
					.getFailStr().length() > 0)) {
				if (formResponse.getResponseText() == null
						|| formResponse.getResponseText().length() <= 0) {
					String errorResponseString = AppUtil.getErrorText();
					formResponse.setResponseText(errorResponseString);
				}
				formResponse.setStatus(homeStatus);
				FormView form = formResponse.getForm();
				// The fail callback wins over the form's fail message; either one ends handling
				// without posting a FailureTask.
				if (form != null && formResponse.getFail() != null) {
					form.getPage().getScriptEngine().callJSFunction(
							form.getFailCallback(), new Object[] { formResponse });
					return;
				}
				if (form != null && form.getFailMsg() != null
						&& form.getFailMsg().length() > 0) {
					form.getPage().getScriptEngine().callJSFunction(form.getFailMsg(),
							new Object[] { formResponse });
					return;
				}
			}
			// Reached when neither script callback handled the failure; errorCode is used only
			// here, passed to the FailureTask posted to the main handler.
			AppUtil.getHandler().post(
					new FailureTask(this, errorCode, request,
							context));
		}
	}

	/**
	 * Applies a command to the queued request with the same requestId. Type 17 finishes it, type 9
	 * finishes it and shows a not-supported alert, type 18 marks it for redirect, and types 19 and
	 * 20 finish it unless connType is 1. A second pass then resyncs or clears the queue depending
	 * on connType.
	 */
	public void handleConnEvent(CommandEvent cmdEvent, Context context) {
		if (cmdEvent.type == 17) {
			for (int i = 0; i < requestList.size(); i++) {
				ConnRequest conRequest = (ConnRequest) requestList.get(i);
				if (conRequest.requestId == cmdEvent.requestId) {
					conRequest.setFinished(true);
					return;
				}
			}
		} else if (cmdEvent.type == 9) {
			for (int i = 0; i < requestList.size(); i++) {
				ConnRequest conRequest = (ConnRequest) requestList.get(i);
				if (conRequest.requestId == cmdEvent.requestId) {
					conRequest.setFinished(true);
					AlertMessage alertMessage = new AlertMessage(
							AlertType.ALERT_INFO,
							StringResources.getString(
									"EXMOBI_RES_MSG_TIP", context),
							StringResources.getString(
									"EXMOBI_RES_WMM_NOSUPPORT", context),
							"", "", null);
					MessageDispatcher.getInstance().sendEvent(
							0, alertMessage, context);
					return;
				}
			}
		} else if (cmdEvent.type == 18) {
			for (int i = 0; i < requestList.size(); i++) {
				ConnRequest conRequest = (ConnRequest) requestList.get(i);
				if (conRequest.requestId == cmdEvent.requestId) {
					// Only the flag is set here; the next sendNext pass performs the redirect and
					// removes the entry.
					conRequest.redirectDownload = true;
					return;
				}
			}
		} else if (cmdEvent.type == 19
				|| cmdEvent.type == 20) {
			for (int i = 0; i < requestList.size(); i++) {
				ConnRequest conRequest = (ConnRequest) requestList.get(i);
				if (conRequest.requestId == cmdEvent.requestId) {
					if (connType == 1) {
						break;
					}
					conRequest.setFinished(true);
					break;
				}
			}

		}

		// This connType 1 search finds the match and stops without changing anything.
		if (connType == 1
				&& cmdEvent.type == 19) {
			for (int i = 0; i < requestList.size(); i++) {
				ConnRequest request = (ConnRequest) requestList.get(i);
				if (request.requestId == cmdEvent.requestId) {
					break;
				}
			}

		} else if (connType == 3) {

			// For resumable downloads (type 5 with downloadType 2, type 4, and type 9 with
			// transferMode 2) that have started, downloadedLength is reset to the real file size
			// so a resume starts from what is on disk. The size is cast to int.
			if ((cmdEvent.type == 19
					|| cmdEvent.type == 23 || cmdEvent.type == 10)) {
				for (int i = 0; i < requestList.size(); i++) {
					ConnRequest request = (ConnRequest) requestList.get(i);
					if (request.requestId == cmdEvent.requestId
							&& request.eventType == 5
							&& request.downloadType == 2
							&& request.downloadedLength > 0) {
						File file = new File(request.filePath);
						if (file.exists()) {
							request.downloadedLength = (int) file.length();
						}

					} else if (request.requestId == cmdEvent.requestId
							&& request.eventType == 4
							&& request.downloadedLength > 0) {
						File file = new File(request.filePath);
						if (file.exists()) {
							request.downloadedLength = (int) file.length();
						}
					}

					else if (request.requestId == cmdEvent.requestId
							&& request.eventType == 9
							&& request.transferMode == 2
							&& request.downloadedLength > 0) {
						File file = new File(request.filePath);
						if (file.exists()) {
							request.downloadedLength = (int) file.length();
						}
					} else if (request.requestId == cmdEvent.requestId
							&& request.eventType == 12) {
						// A matching type 12 request ends the exchange: the whole queue is cleared
						// and waiting is released so sendNext can dispatch again.
						if (requestList.size() > 0) {
							synchronized (lock) {
								requestList.clear();
							}
							waiting = false;
						}

					}

				}
			}

		} else if (connType == 2
				&& (cmdEvent.type == 19
				|| cmdEvent.type == 23 || cmdEvent.type == 10)) {
			// In connType 2, ending a type 12 message fails every queued request other than types
			// 12 and 10 with error code 11 before clearing the queue and releasing waiting.
			if (cmdEvent.msgType == 12
					&& requestList.size() > 0) {
				for (int i = 0; i < requestList.size(); i++) {

					ConnRequest request = (ConnRequest) requestList.get(i);
					if (request.eventType != 12 && request.eventType != 10) {
						request.setFinished(true);
						handleFailure(
								11,
								request, context);
					}
				}
				synchronized (lock) {
					requestList.clear();
				}
				waiting = false;

			}

		}

	}

	/**
	 * Cancels the connection of each queued request whose appId equals host ignoring case, for
	 * connType 1, 2 or 3, then clears the whole queue, including requests for other hosts. Any
	 * exception during the scan is only logged.
	 */
	public void abortRequestsForHost(String host, Context context) {
		try {
			for (ConnRequest request : (ArrayList<ConnRequest>) requestList) {
				if (request.appId != null
						&& request.appId.equalsIgnoreCase(host)
						&& request.connection != null) {
					switch (connType) {
					case 1:
						request.connection.cancel();
						break;
					case 2:
					case 3:
						request.connection.cancel();
					default:
						break;
					}
				}

			}
			synchronized (lock) {
				requestList.clear();
			}

		} catch (Exception e) {
			Logger.log("exit application error!");
		}

	}

	/**
	 * The new request carries only an id, the event type, fileId and the simple flag; the event's
	 * cookie only decides placement. In connType 2, a cookie matching the head goes after that
	 * cookie's run: queue cookies A, A, B plus a new A gives A, A, new, B. A different cookie goes
	 * to the front, and a null cookie on either side goes to the front and returns false.
	 */
	public boolean addSimpleRequest(BackRequest requst) {
		ConnRequest request = new ConnRequest();
		request.requestId = nextRequestId();
		request.eventType = requst.eventType;
		request.fileId = requst.fileId;
		request.simple = true;
		int j = -1;
		if (connType == 2) {
			if (requestList.size() <= 0) {
				addRequest(request, 0);
				return true;
			} else {
				ConnRequest mConnRequest = (ConnRequest) requestList.get(0);
				if (mConnRequest != null && mConnRequest.cookie != null
						&& requst.cookie != null) {
					if (mConnRequest.cookie.equalsIgnoreCase(requst.cookie) == true) {
						// insert after the leading run of requests sharing this cookie
						for (int i = 0; i < requestList.size(); i++) {
							String cookie = ((ConnRequest) requestList.get(i)).cookie;
							if (cookie == null || !cookie.equalsIgnoreCase(requst.cookie)) {
								j = i;
								break;
							}
						}
						if (j != -1) {
							addRequest(request, j);
							return true;
						}
						addRequest(request, -1);
						return true;
					} else {
						addRequest(request, 0);
						return true;
					}
				}
				addRequest(request, 0);
				return false;
			}
		} else {
			addRequest(request, -1);
			return true;
		}

	}

	/**
	 * Copies a NetRequest into a queued ConnRequest, using the same cookie-grouped placement as
	 * addSimpleRequest. A null cookie is kept as null.
	 */
	public boolean addAsyncRequest(ActionEvent event) {
		NetRequest asyncRequest = (NetRequest) event;
		ConnRequest request = new ConnRequest();
		request.requestId = nextRequestId();
		request.ownerId = asyncRequest.id;
		request.owner = asyncRequest.owner;
		request.body = asyncRequest.body;
		request.eventType = asyncRequest.type;
		request.tag = asyncRequest.tag;
		request.windowIndex = asyncRequest.windowIndex;
		request.params = asyncRequest.params;
		request.options = asyncRequest.options;
		request.postParams = asyncRequest.postParams;
		request.appId = asyncRequest.appId;
		request.encoding = asyncRequest.encoding;
		request.method = asyncRequest.method;
		request.timeout = asyncRequest.timeout;
		request.retryCount = asyncRequest.retryCount;
		request.fileName = asyncRequest.fileName;
		request.cookie = asyncRequest.cookie == null ? null : new String(asyncRequest.cookie);
		request.payload = asyncRequest.payload;
		request.connType = connType;
		request.background = asyncRequest.background;
		request.transferMode = asyncRequest.transferMode;
		request.fileOffset = asyncRequest.fileOffset;
		request.saveToFile = asyncRequest.saveToFile;
		request.overwrite = asyncRequest.overwrite;
		request.progressTitle = asyncRequest.progressTitle;
		request.progressMessage = asyncRequest.progressMessage;
		request.useCache = asyncRequest.useCache;
		request.listener = asyncRequest.listener;
		request.userData = asyncRequest.userData;
		request.extra = asyncRequest.extra;
		request.fileId = asyncRequest.fileId;
		request.savePath = asyncRequest.savePath;
		request.append = asyncRequest.append;
		request.cancelAll = asyncRequest.cancelAll;
		request.sourceUrl = asyncRequest.sourceUrl;
		request.referer = asyncRequest.referer;
		request.userAgent = asyncRequest.userAgent;
		request.callbackName = asyncRequest.callbackName;
		request.errorCallback = asyncRequest.errorCallback;
		request.successCallback = asyncRequest.successCallback;
		request.jsonParams = asyncRequest.jsonParams;
		request.contentLength = asyncRequest.contentLength;
		request.keepAlive = asyncRequest.keepAlive;
		request.gzip = asyncRequest.gzip;
		request.encrypt = asyncRequest.encrypt;
		request.readTimeout = asyncRequest.readTimeout;
		request.connectTimeout = asyncRequest.connectTimeout;
		request.dlgId = asyncRequest.dlgId;
		request.requestMode = asyncRequest.requestMode;

		// A foreground request in transferMode 5 gets a LoadingDialog, kept on the request and
		// shown at once, unless its listener is a ShortPlayListener.
		if(!request.background && request.transferMode==5&&(request.listener==null||!(request.listener instanceof ShortPlayListener)))
		{
			LoadingDialog loadingDialog=new LoadingDialog(GaeaManager.appContext);
			request.loadingDialog=loadingDialog;
			loadingDialog.setLoadingText("连接中..."); loadingDialog.show();
		}

		// Form data moves to the queued request: the event's reference is cleared so only the
		// ConnRequest holds it.
		if (asyncRequest.formData != null) {
			request.formData = asyncRequest.formData;
			asyncRequest.formData = null;
		}

		// readTimeout and connectTimeout copied above are in seconds and only used by sendNext for
		// types 8 and 108.
		int j = -1;
		if (connType == 2) {
			if (requestList.size() <= 0) {
				addRequest(request, 0);
				return true;
			} else {
				ConnRequest mConnRequest = (ConnRequest) requestList.get(0);
				if (mConnRequest != null && mConnRequest.cookie != null
						&& asyncRequest.cookie != null) {
					if (mConnRequest.cookie
							.equalsIgnoreCase(asyncRequest.cookie) == true) {
						for (int i = 0; i < requestList.size(); i++) {
							String cookie = ((ConnRequest) requestList.get(i)).cookie;
							if (cookie == null || !cookie
									.equalsIgnoreCase(asyncRequest.cookie)) {
								j = i;
								break;
							}
						}
						if (j != -1) {
							addRequest(request, j);
							return true;
						}
						addRequest(request, -1);
						return true;
					} else {
						addRequest(request, 0);
						return true;
					}
				}
				addRequest(request, 0);
				return false;
			}
		} else {
			addRequest(request, -1);
			return true;
		}
	}

	/**
	 * Cancels the request whose id matches the CancelRequest and records how far any download got.
	 * Returns true only if a queued request had that id. Matched entries are finished and removed;
	 * in connType 1 the download manager is told it stopped.
	 */
	public boolean completeRequests(ActionEvent event, Context context) {
		boolean ret = false;
		CancelRequest stopRequest = (CancelRequest) event;
		int reqCode = stopRequest.requestId;
		ArrayList delList = new ArrayList();
		ArrayList snapshot;
		// Iterates a copy taken under lock, so the queue can change while downloads are recorded
		// without breaking this loop.
		synchronized (lock) {
			snapshot = new ArrayList(requestList);
		}
		Iterator iterator = snapshot.iterator();
		while (iterator.hasNext()) {
			ConnRequest request;
			try {
				request = (ConnRequest) iterator.next();
			} catch (Exception e) {
				continue;
			}
			if (request.requestId == reqCode) {
				request.canceled = true;
				switch (connType) {
				case 1:
					if (request.connection != null) {
						request.connection.cancel();
					}
					// For connType 1 transfers other than types 15 and 18, a download record under
					// FILE_TAG is updated from the partial file's length and marked stopped. With
					// no record, a non-empty file gets a new one and a missing or empty file drops
					// the task.
					if (request.eventType != 15
							&& request.eventType != 18) {
						String fileid = request.fileId;
						String tag = new String(
								DownloadManager.FILE_TAG);
						DownloadInfo downInfo = DownloadManager
								.getInstance(null).find(fileid, tag);
						if (downInfo != null) {
							File file = new File(downInfo.filePath);
							if (file.exists()) {
								int writedLen = (int) file.length();
								DownloadManager
										.getInstance(null)
										.updateProgress(
												request.fileId,
												(long) writedLen,
												(long) downInfo.totalSize);
								DownloadManager.getInstance(null)
										.notifyStopped(reqCode, context);
							} else {
								DownloadManager
										.getInstance(null)
										.removeTask(reqCode, context);
							}
						} else {

							File file = new File(request.filePath);
							if (file.exists()
									&& file.length() > 0) {
								String tag1 = DownloadManager.FILE_TAG;
								DownloadManager.getInstance(null).addRecord(request.requestId, request.fileId, tag1, "", request.fileSize);
								DownloadManager.getInstance(null).notifyStopped(reqCode, context);
							} else {
								DownloadManager.getInstance(null).removeTask(reqCode, context);
							}
						}
					} else {
						// Types 15 and 18 only notify their cancel listener, and only when one is
						// set and notification was requested.
						if (request.notifyOnCancel&&request.cancelListener!=null) {
							request.cancelListener.onCancel();
						}
					}

					request.setFinished(true);
					delList.add(request);
					ret = true;
					break;
				case 3: {
					if (request.connection != null) {
						request.connection.cancel();
					}
					// A type 9 download is keyed by its url under DOWNLOAD_TAG. Progress is
					// updated if a record exists; otherwise a non-empty partial file gets a record
					// and an empty one is deleted.
					if (request.eventType == 9) {
						String fileid = request.params.get("url");
						String tag = new String(
								DownloadManager.DOWNLOAD_TAG);
						DownloadInfo downInfo = DownloadManager
								.getInstance(null).find(fileid, tag);
						if (downInfo != null) {
							File file = new File(request.filePath);
							if (file.exists()) {
								int writedLen = (int) file.length();
								DownloadManager
										.getInstance(null)
										.updateProgress(
												fileid,
												(long) writedLen,
												(long) downInfo.totalSize);
							}
						} else {

							File file = new File(request.filePath);
							if (file.exists()
									&& file.length() > 0) {
								String tag1 = DownloadManager.DOWNLOAD_TAG;
								DownloadManager.getInstance(null).addRecord(request.requestId, fileid, tag1,
										request.filePath, request.fileSize);
							} else {
								file.delete();
							}
						}
					} else if (request.eventType == 12
							&& request.cancelAll == true) {
						// Cancel-all on a type 12 request finishes every entry after it in the
						// snapshot on the same iterator, so the outer loop ends here. Those
						// entries are not added to delList, and reqCode ends up as the last one's
						// id for the connType 1 notification.
						while(iterator.hasNext()){
							ConnRequest tmp=null;

							try {
								tmp = (ConnRequest) iterator.next();
							} catch (Exception e) {
								continue;
							}
							reqCode = tmp.requestId;
							tmp.setFinished(true);
						}

					}

					else if (request.eventType == 5
							&& request.downloadType == 2) {
						// An app update download is keyed as ip_port + appid + _ + version. For
						// example, ip host, port 8001, appid demo and version 3 give
						// host_8001demo_3. The update dialog is shown only when the native param
						// is empty and a page stack is current.
						String orgId = request.params.get("version");
						String appId = request.params.get("appid");
						String bgStr = request.params.get("native");
						String tag = new String(
								DownloadManager.APP_TAG);
						PageManager stackManager = (PageManager) MessageDispatcher
								.getInstance()
								.getModule(0);
						if ((bgStr == null || bgStr.length() <= 0)
								&& stackManager != null
								&& stackManager.currentStack() != null) {
							stackManager.currentStack().showUpdateDialog(context, orgId);
						}
						StringBuffer filetitle = new StringBuffer();
						ClientSettings setting = AppConfig2.getSetting();
						filetitle.append(setting.ip).append('_').append(
								setting.normalPort).append(
										appId).append('_');
						filetitle.append(orgId);
						DownloadInfo fileinfo = DownloadManager
								.getInstance(null).find(
										filetitle.toString(), tag);
						if (fileinfo != null) {
							File file = new File(request.filePath);
							if (file.exists()) {
								int writedLen = (int) file.length();
								DownloadManager
										.getInstance(null)
										.updateProgress(
												filetitle.toString(),
												(long) writedLen,
												(long) fileinfo.totalSize);
							}

						} else {
							File file = new File(request.filePath);
							if (file.exists()
									&& file.length() > 0) {
								String tag1 = DownloadManager.APP_TAG;
								DownloadManager
										.getInstance(null)
										.addRecord(
												request.requestId,
												filetitle.toString(),
												tag1,
												request.filePath,
												request.fileSize);
							} else {
								file.delete();
							}
						}

					}

					else if (request.eventType == 4) {
						String orgId = request.params.get("version");
						String tag = new String(DownloadManager.CLIENT_TAG);
						// A client download is keyed as ip_port + gaeaclientdownload_ + version
						// under CLIENT_TAG. After the record is kept, the home app page is opened
						// if one is configured.
						StringBuffer filetitle = new StringBuffer();
						ClientSettings setting = AppConfig2.getSetting();
						filetitle
								.append(setting.ip)
								.append('_')
								.append(setting.normalPort)
								.append("gaeaclientdownload")
								.append('_').append(orgId);
						DownloadInfo fileinfo = DownloadManager
								.getInstance(null).find(
										filetitle.toString(), tag);
						if (fileinfo != null) {
							File file = new File(request.filePath);
							if (file.exists()) {
								int writedLen = (int) file.length();
								DownloadManager
										.getInstance(null)
										.updateProgress(
												filetitle.toString(),
												(long) writedLen,
												(long) fileinfo.totalSize);
							}

						} else {
							File file = new File(request.filePath);
							if (file.exists() && file.length() > 0) {
								String tag1 = DownloadManager.CLIENT_TAG;
								DownloadManager
										.getInstance(null)
										.addRecord(
												request.requestId,
												filetitle.toString(),
												tag1,
												request.filePath,
												request.fileSize);
							} else {
								file.delete();
							}
						}
						if (AppConfig2.getInstance().homeAppId.length() > 0) {
							AppUtil.openPage(AppConfig2.getInstance().homeAppId,
									context, false);
						}

					}

					request.setFinished(true);
					delList.add(request);
					ret = true;
				}
					break;
				default:
					break;
				}
				// Set for any matching id, including connTypes other than 1 and 3, which cancel
				// nothing.
				ret = true;
			}
		}
		// Matched entries are removed under lock and waiting is released, so a cancelled type 12
		// exchange no longer blocks sendNext.
		try {
			if (requestList.size() > 0) {
				synchronized (lock) {
					requestList.removeAll(delList);
				}
				waiting = false;
			}
		} catch (ConcurrentModificationException e) {

		} catch (Exception e) {

		}
		for (int k = 0; k < requestList.size(); k++) {
		}
		if (connType == 1) {
			DownloadManager.getInstance(null)
					.notifyStopped(reqCode, context);
		}
		return ret;
	}

	/**
	 * Clears and cancels the queue first, then stops the send thread and the HTTP client; errors
	 * are only printed. After this httpClient is null until a new manager is built.
	 */
	public void close() {
		try {
			reset();
			if (sendThread != null) {
				sendThread.shutdown();
				sendThread = null;
			}

			if (httpClient != null) {
				httpClient.getParams().removeParameter(
						ConnRoutePNames.DEFAULT_PROXY);
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies a PlainRequest into the queue. hideProgress follows background, and the cookie is
	 * shared rather than copied. Placement uses the same cookie grouping as addSimpleRequest,
	 * including returning false when either cookie is null in connType 2.
	 */
	public boolean addPlainRequest(ActionEvent event) {
		PlainRequest plainRequest = (PlainRequest) event;
		ConnRequest request = new ConnRequest();
		request.requestId = nextRequestId();
		request.jsonParams = plainRequest.jsonParams;
		request.owner = plainRequest.owner;
		request.eventType = plainRequest.eventType;
		request.tag = plainRequest.tag;
		request.windowIndex = plainRequest.windowIndex;
		request.params = plainRequest.params;
		request.appId = plainRequest.appId;
		request.cookie = plainRequest.cookie;
		request.payload = plainRequest.payload;
		request.connType = connType;
		request.background = plainRequest.background;
		request.hideProgress = plainRequest.background;
		request.fileId = plainRequest.fileId;
		request.dataType = plainRequest.dataType;
		request.contentType = plainRequest.contentType;

		if (connType == 2) {
			if (requestList.size() <= 0) {
				addRequest(request, 0);
				return true;
			} else {
				ConnRequest mConnRequest = (ConnRequest) requestList.get(0);
				if (mConnRequest != null && mConnRequest.cookie != null
						&& plainRequest.cookie != null) {
					if (mConnRequest.cookie
							.equalsIgnoreCase(plainRequest.cookie) == true) {
						int j = -1;
						for (int i = 0; i < requestList.size(); i++) {
							String cookie = ((ConnRequest) requestList.get(i))
									.cookie;
							if (cookie == null || !cookie
									.equalsIgnoreCase(plainRequest.cookie)) {
								j = i;
								break;
							}
						}
						if (j != -1) {
							addRequest(request, j);
							return true;
						}
						addRequest(request, -1);
						return true;
					} else {
						addRequest(request, 0);
						return true;
					}
				}
				addRequest(request, 0);
				return false;
			}
		} else {
			addRequest(request, -1);
			return true;
		}
	}

	/**
	 * Queues a form submit as type 108 when the event's kind is 108 and as type 7 otherwise,
	 * always appended whatever connType is. With file parameters, sendNext will build the
	 * temp-file upload entity for it.
	 */
	public boolean addFormRequest(ActionEvent event) {
		AppLaunchRequest requst = (AppLaunchRequest) event;
		ConnRequest request = new ConnRequest();
		if (requst.requestKind == 108) {
			request.eventType = 108;
		}else{
			request.eventType = 7;
		}
		request.appId = requst.appId;
		request.windowIndex = requst.windowIndex;
		request.owner = requst.owner;
		request.requestId = nextRequestId();
		// the data manager's id comes back on the reply; a script's submit (108) is matched by it as its dialog id
		request.ownerId = requst.requestId;
		request.dlgId = requst.requestId;
		request.postParams = requst.postParams;
		request.readTimeout = requst.readTimeout;
		request.connectTimeout = requst.connectTimeout;
		request.fileParams = requst.fileParams;
		request.connType = connType;
		request.headers = requst.headers;
		request.formResponse = requst.formResponse;
		request.form = requst.form;
		synchronized (lock) {
			try {
				requestList.add(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Cancels every connection and then empties the queue; both branches do the same cancelling,
	 * so connType makes no difference here.
	 */
	public void clearRequests() {
		if (connType == 1) {
			for (int i = 0; i < requestList.size(); i++) {
				ConnRequest request = (ConnRequest) requestList.get(i);
				if (request.connection != null) {
					request.connection.cancel();
				}
			}

		} else {
			for (int i = 0; i < requestList.size(); i++) {
				ConnRequest request = (ConnRequest) requestList.get(i);
				if (request.connection != null) {
					request.connection.cancel();
				}
			}

		}

		if (requestList != null) {
			synchronized (lock) {
				requestList.clear();
			}
		}
	}

	/**
	 * Queues a file upload as type 24, appended regardless of connType. Type 24 makes sendNext use
	 * the in-memory entity and writeRequestParams skip fileParams. appId comes from the appid
	 * header, so headers must be non-null.
	 */
	public boolean addFileRequest(ActionEvent event) {
		AppRequest requst = (AppRequest) event;
		ConnRequest request = new ConnRequest();
		request.eventType = 24;
		request.windowIndex = requst.windowIndex;
		request.owner = requst.owner;
		request.requestId = nextRequestId();
		request.postParams = requst.postParams;
		request.fileParams = requst.fileParams;
		request.headers = requst.headers;
		request.form = requst.form;
		request.connType = connType;
		request.formResponse = requst.formResponse;
		request.uploadCallback = requst.uploadCallback;
		request.connectTimeout = requst.connectTimeout;
		request.appId = requst.headers
				.get("appid");
		synchronized (lock) {
			try {
				requestList.add(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Resetting only clears and cancels the queue; the send thread and HTTP client stay up.
	 */
	public void reset() {
		clearRequests();
	}

	/**
	 * Parses the event data's string form as a JSON object; a parse failure is ignored and
	 * jsonParams keeps its default. Placement uses the same cookie grouping as the other add
	 * methods.
	 */
	public boolean addJsonRequest(ActionEvent event) {
		DataRequest jsonRequest = (DataRequest) event;
		ConnRequest request = new ConnRequest();
		request.requestId = nextRequestId();
		try {
			request.jsonParams = new JSONObject(jsonRequest.data.toString());
		} catch (JSONException e) {
		}
		request.owner = jsonRequest.owner;
		request.eventType = jsonRequest.type;
		request.tag = jsonRequest.tag;
		request.windowIndex = jsonRequest.windowIndex;
		request.params = jsonRequest.params;
		request.appId = jsonRequest.appId;
		request.cookie = jsonRequest.cookie == null ? null : new String(jsonRequest.cookie);
		request.payload = jsonRequest.payload;
		request.connType = connType;
		request.background = jsonRequest.background;
		request.hideProgress = jsonRequest.background;
		request.fileId = jsonRequest.fileId;
		request.contentType = jsonRequest.contentType;
		request.dataType = jsonRequest.dataType;

		if (connType == 2) {
			if (requestList.size() <= 0) {

				addRequest(request, 0);
				return true;

			} else {
				ConnRequest mConnRequest = (ConnRequest) requestList.get(0);
				if (mConnRequest != null && mConnRequest.cookie != null
						&& jsonRequest.cookie != null) {
					if (mConnRequest.cookie
							.equalsIgnoreCase(jsonRequest.cookie) == true) {
						int j = -1;
						for (int i = 0; i < requestList.size(); i++) {
							String cookie = ((ConnRequest) requestList.get(i)).cookie;
							if (cookie == null || !cookie
									.equalsIgnoreCase(jsonRequest.cookie)) {
								j = i;
								break;
							}
						}
						if (j != -1) {
							addRequest(request, j);
							return true;
						}
						addRequest(request, -1);
						return true;
					} else {
						addRequest(request, 0);
						return true;
					}
				}
				addRequest(request, 0);
				return false;
			}
		} else {
			addRequest(request, -1);
			return true;
		}
	}

	/**
	 * Ids come from the sender module's sequence; handleConnEvent and completeRequests match
	 * commands to queued requests by this value.
	 */
	public int nextRequestId() {

		return sender.nextSequence();
	}
}
