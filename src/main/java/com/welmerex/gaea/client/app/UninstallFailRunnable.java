/*
 * Shows an info alert on the UI handler, built from the uninstall-failure and tip strings resolved
 * against the uninstall thread's context; UninstallThread posts it when clearing app data fails
 * and the uninstall is not quiet.
 */
package com.welmerex.gaea.client.app;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.util.AppUtil;

class UninstallFailRunnable implements Runnable{
	
	final UninstallThread uthread;
	
	UninstallFailRunnable(UninstallThread ut){
		uthread = ut;
	}

	public void run() {
		
		AppUtil.showAlert(AlertType.ALERT_INFO, 
						StringResources.getString("EXMOBI_RES_MSG_UNINSTAFAIL", uthread.context), 
						StringResources.getString("EXMOBI_RES_MSG_TIP", uthread.context), 
						"", uthread.context);
	}
}
