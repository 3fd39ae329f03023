/*
 * Exposes the upload job queue to page scripts. Scripts can open the manager screen, add
 * form-submission jobs, and read or remove jobs by id, all through the shared UploadDbManager on
 * the application context. addFormSubmitJob turns the JSON form description into a digest id with
 * getMultiPartSubmitFormId. It reuses a job still pending for that id, and otherwise stores a new
 * job and starts UpLoadService. The ids it hands out are the keys that the status, info and
 * removal calls look up.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.activity.BgServiceUploadManagerActivity;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.upload.UpLoadService;
import com.welmerex.upload.db.UploadDbManager;
import com.welmerex.upload.model.UploadJob;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.ScriptableObject;

public class JSBgServiceUtil  extends JSScriptValue {
	
	private static final long serialVersionUID = 112312321313L;
	
	private JSWindowValue glob_;
	
	public JSBgServiceUtil(){
		
	}
	
	public JSBgServiceUtil(JSWindowValue window, Object[] params) {
		this.glob_ = window;
	}
	
	public JSBgServiceUtil(JSWindowValue window) {
		this.glob_ = window;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public String getClassName() {
		return "JSBgServiceUtil";
	}
	
	/**
	 * 启动UI界面
	 */
	public void jsFunction_openBgServiceManagerUI() {
		Context context = GaeaManager.getAppContext();
		Intent intent = new Intent(context, BgServiceUploadManagerActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 通过任务ID获取job的状态
	 * @return
	 * {id:任务id, value:任务名称, type:任务类型, status:任务是否已经执行完成, 0=完成 1=未完成, 
	 * result:任务执行结果, resultText:错误信息, startTime:任务开始执行时间, endTime:任务执行结束时间, }
	 */
	public Object jsFunction_getJobStatus(Object[] args) {
		JSBgServiceStatus jsStatus=null;
		
		// Any argument count other than one, or an id with no stored job, returns null to the
		// script.
		if (args.length == 1) {
			Context context = GaeaManager.getAppContext();
			String jobId = JSUtil2.getParamString(args, 0);
			UploadJob job = UploadDbManager.getInstance(context).getJob(jobId);
			if (job != null) {
				jsStatus = new JSBgServiceStatus();
				jsStatus.jsSet_endTime(job.endTime);
				jsStatus.jsSet_id(job.id);
				jsStatus.jsSet_value(job.jobName);
				jsStatus.jsSet_resultText(job.resultText);
				jsStatus.jsSet_startTime(job.startTime);
				jsStatus.jsSet_type(job.type);
				
				// A missing or unparseable result becomes -1. Results 0 and 1 both count as
				// finished (status 0), and any other value, including -1, reports status 1. So a
				// job with result "2" reads as unfinished.
				int result = AppUtil.parseInt(job.result, -1);
				jsStatus.jsSet_result(result);
				if (result == 0 || result == 1) {
					// 已完成
					jsStatus.jsSet_status(0);
				}else {
					// 未完成
					jsStatus.jsSet_status(1);
				}
			} 
		}
		
		return jsStatus;
	}
	
	/**
	 * 根据jobId删除job
	 */
	public boolean jsFunction_removeJob(Object[] params) {
		boolean result = false;
		Context context = null;
		if (params.length == 1) {
			String jobId = JSUtil2.getParamString(params,0);
			
			context = GaeaManager.getAppContext();
			// Scans every stored job and removes each one whose id matches. The return value is
			// the outcome of the last removal, or false when nothing matched or the argument count
			// was not one.
			ArrayList<UploadJob> jobs=UploadDbManager.getInstance(context).getJobs();
			if(jobs!=null){
				for(int i=0;i<jobs.size();i++){
					UploadJob job=jobs.get(i);
					UploadJob job_temp=null;
					if(job.id.equals(jobId)){
						job_temp=job;
						result=UploadDbManager.getInstance(context).removeJob(job_temp);
					}
				}
			}
			
		}
		
		return result;
	}
	
	/**
	 * 通过任务ID获取任务信息
	 * @return
	 * 数据库中的jobInfo信息
	 */
	public Object jsFunction_getJobInfo(Object[] params) {
		String jobInfo = "";
		if (params.length == 1) {
			Context context = GaeaManager.getAppContext();
			String jobId = JSUtil2.getParamString(params, 0);
			UploadJob job = UploadDbManager.getInstance(context).getJob(jobId);
			if (job != null) {
				jobInfo = job.jobInfo;
				// A missing job or a null jobInfo leaves the empty string, which is still handed
				// to JScript.parseJson.
				if (jobInfo == null) {
					jobInfo = "";
				}
			}
		}
		return JScript.parseJson(jobInfo);
	}
	
	/**
	 * 添加job,表单提交
	 */
	public String addFormSubmitJob(String param) {
		String jobId = null;
		JSONObject json = null;
		
		// Malformed JSON ends the call with null. Each field below keeps its default (empty string
		// or false) when reading it throws.
		try {
			json = new JSONObject(param);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		
		String url = "";
		try {
			url = json.getString("url");
		} catch (JSONException e) {
		}
		
		String jobName = "";
		try {
			jobName = json.getString("jobName");
		} catch (JSONException e) {
		}
		
		boolean isOnlyWifi = false;
		try {
			isOnlyWifi = json.getBoolean("isOnlyWifi");
		} catch (JSONException e) {
		}
		
		String datas = "";
		try {
			datas = json.getString("data");
		} catch (JSONException e) {
		}
		
		// A job is created only when both url and data are non-empty; otherwise null is returned.
		if (url.length() > 0 && datas.length() > 0) {
			Context context = GaeaManager.getAppContext();
			String formId = getMultiPartSubmitFormId(datas);
			UploadJob uploadJob = UploadDbManager.getInstance(context).getJobByFormId(formId);
			
			// 相同表单的任务尚未完成时直接返回已有任务
			if(uploadJob != null && uploadJob.formId.equals(formId) && !uploadJob.result.equals("0") && !uploadJob.result.equals("1")){
				return uploadJob.id;
			}
			// New ids follow the last stored job, so a last id of "7" gives 8. An unparseable last
			// id falls back to the list size, so two jobs ending in "x" give 3. An empty list
			// gives 0.
			int newId = 0;
			ArrayList<UploadJob> uploadjobs = UploadDbManager.getInstance(context).getJobs();
			if (uploadjobs != null && uploadjobs.size() > 0) {
				UploadJob uj=uploadjobs.get(uploadjobs.size()-1);
				newId=AppUtil.parseInt(uj.id, uploadjobs.size())+1;
			}

			uploadJob = new UploadJob();
			//date格式转换
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
			Calendar calendar = Calendar.getInstance();
			
			uploadJob.id = ""+newId;
			uploadJob.jobName = jobName;
			uploadJob.formId = formId;
			uploadJob.startTime = sdf.format(calendar.getTime());
			uploadJob.jobInfo = param;
			uploadJob.onlyWifi = (isOnlyWifi == true ? "1" : "0");
			UploadDbManager.getInstance(context).addJob(uploadJob);
			
			Intent starUpLoadIntent = new Intent("android.intent.action.RUN");
			starUpLoadIntent.setClass(context, UpLoadService.class);
			context.startService(starUpLoadIntent);
			
			jobId = ""+newId;
		}

		return jobId;
	}
	
	public String jsFunction_addFormSubmitJob(Object[] params) {
		String result = null;
		if (params.length == 1) {
			String formInfo = JScript.jsonToString(params[0]);
			result = addFormSubmitJob(formInfo);
		}
		return result;
	}
	
	/**
	 * 表单参数转成标识字符串
	 */
	public String getMultiPartSubmitFormId(String formInfos) {
		// Builds the multipart body text these fields would produce and digests it, so identical
		// fields give identical ids. Type 1 entries are files, and a "file:" prefix is stripped,
		// so "file:/sdcard/a.jpg" becomes "/sdcard/a.jpg". The file's length and modification time
		// are appended to its name, so changing the file changes the id; a missing file
		// contributes 0 and 0.
		ArrayList<DirectFormSubmitInfo> formData = new ArrayList<DirectFormSubmitInfo>();
		
		if (formInfos.length() > 0) {
			try {
				JSONArray jsonArray = new JSONArray(formInfos);
				for (int i = 0; i < jsonArray.length(); ++i) {
					DirectFormSubmitInfo inf = new DirectFormSubmitInfo();
					JSONObject json = (JSONObject) jsonArray.getJSONObject(i);
					int type = json.getInt("type");
					String name = json.getString("name");
					String value = json.getString("value");
					inf.type_ = type;
					inf.name_ = name;
					
					if (type == 1) {
						if (value.length() > 0 && value.startsWith("file:")) {
							value = value.substring(5);
						}
					}
					inf.value_ = value;
					formData.add(inf);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (formData != null) {
			StringBuffer mulpartData = new StringBuffer();
			for (int i = 0; i < formData.size(); ++i) {
				DirectFormSubmitInfo inf = formData.get(i);
				inf.boundaryInfo_.append("--");
				inf.boundaryInfo_.append(inf.boundary_).append("\r\n");
				inf.boundaryInfo_.append("Content-Disposition: form-data; name=\"").append(
						inf.name_).append("\"");
				if (inf.type_ == 1) {
					File file = new File(inf.value_);
					long size = 0;
					long times = 0;
					if (file != null && file.isFile()) {
						size = file.length();
						times = file.lastModified();
					}
					inf.boundaryInfo_.append(";filename=\"").append(inf.value_).append(size).append(times);
					inf.boundaryInfo_.append("\"\r\n");
					inf.boundaryInfo_.append("Content-Type:").append(
							AppUtil.getMimeType(inf.value_));
				}
				inf.boundaryInfo_.append("\r\n\r\n");

				mulpartData.append("\r\n").append(inf.boundaryInfo_.toString());
				// File entries contribute only their header, not their contents; other entries add
				// their value after the header.
				if (inf.type_ != 1) {
					mulpartData.append(inf.value_);
				}
				// The closing boundary is written once, after the last entry.
				if (i == (formData.size() - 1)) {
					mulpartData.append("\r\n--" + inf.boundary_ + "--\r\n");
				}
			}
			if (mulpartData.toString().length() > 0) {
				return AppUtil.digest(mulpartData.toString());
			}
		}
		return "";
	}
}
