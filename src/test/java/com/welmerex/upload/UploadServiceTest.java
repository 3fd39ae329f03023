package com.welmerex.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.html.js.JSBgServiceUtil;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.upload.db.UploadDbManager;
import com.welmerex.upload.model.UploadJob;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A form a page queues for background upload is posted by the upload service to the gateway of
 * the settings, and the result shows as a notification; a failed upload is sent again when the
 * page queues the form again.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
	Application app = RuntimeEnvironment.getApplication();
	GatewayServer gateway;
	String form;

	@Before
	public void setUp() throws Exception {
		GaeaManager.appContext = app;
		AppConfig2.getInstance().init(app, 0, false);
		File photo = File.createTempFile("photo", ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write("photo-bytes-42".getBytes("UTF-8"));
		out.close();
		String data = "[{\"type\":0,\"name\":\"note\",\"value\":\"field-value-7\"},{\"type\":1,\"name\":\"photo\",\"value\":\""
				+ photo.getPath() + "\"}]";
		form = "{\"url\":\"/process/c?cmd=FORM&appid=demo\",\"jobName\":\"report\",\"data\":"
				+ org.json.JSONObject.quote(data) + "}";
	}

	@After
	public void tearDown() {
		if (gateway != null) {
			gateway.stop();
		}
	}

	/** Queues the form as the page script does and runs the service it starts until the job ends. */
	private UploadJob queueAndRun() throws Exception {
		String id = new JSBgServiceUtil().addFormSubmitJob(form);
		assertNotNull(id);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpLoadService.class.getName(), started.getComponent().getClassName());
		ServiceController<UpLoadService> service = Robolectric.buildService(UpLoadService.class, started).create()
				.startCommand(0, 1);
		// the job's result goes to the main thread, which posts the notice and stops the service
		for (int i = 0; i < 250 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		UploadJob job = UploadDbManager.getInstance(app).getJob(id);
		service.destroy();
		return job;
	}

	/** The text of the result notification the receiver shows for a job. */
	private String notice(UploadJob job) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		int id = AppUtil.getResId(app, "R.drawable.exmobi_exmobi") + Integer.parseInt(job.id) + 1;
		Notification shown = shadowOf(nm).getNotification(id);
		return shown == null ? null : String.valueOf(shown.tickerText);
	}

	@Test
	public void queuedUploadReachesTheGatewayAndShowsDone() throws Exception {
		gateway = new GatewayServer(java.nio.file.Files.createTempDirectory("gw").toFile(), GatewayServer.DEFAULT_PORT);
		gateway.start();
		UploadJob job = queueAndRun();
		assertEquals("0", job.result);
		assertTrue(job.resultText, job.resultText.contains("field-value-7"));
		assertTrue(job.resultText, job.resultText.contains("photo-bytes-42"));
		assertEquals("report上传成功", notice(job));
	}

	@Test
	public void failedUploadIsSentAgainWhenTheFormIsQueuedAgain() throws Exception {
		UploadJob failed = queueAndRun();
		assertEquals("1", failed.result);
		assertEquals("report上传失败", notice(failed));

		gateway = new GatewayServer(java.nio.file.Files.createTempDirectory("gw").toFile(), GatewayServer.DEFAULT_PORT);
		gateway.start();
		UploadJob again = queueAndRun();
		assertFalse(failed.id.equals(again.id));
		assertEquals("0", again.result);
		assertEquals("report上传成功", notice(again));
	}
}
