// Stand-in for the analytics SDK's BeHaviorInfo: one user action as the app describes it.
package org.xinhua.analytics.analytics;

/** An event handed to {@link AnalyticsAgent#setEvent}: its type, the object it is about and extra parameters. */
public class BeHaviorInfo {
	private String operateType;
	private String operateObjID;
	private String serviceParm;

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	public void setOperateObjID(String operateObjID) {
		this.operateObjID = operateObjID;
	}

	public void setServiceParm(String serviceParm) {
		this.serviceParm = serviceParm;
	}

	public String getOperateType() {
		return operateType;
	}

	public String getOperateObjID() {
		return operateObjID;
	}

	public String getServiceParm() {
		return serviceParm;
	}
}
