/*
 * Shows a short toast on the setup task's context, giving the resource size formatted by
 * AppUtil.formatSize followed by a success suffix.
 */
package com.welmerex.gaea.client.app;

import android.widget.Toast;

import com.welmerex.gaea.client.util.AppUtil;

class PostSetupTask implements Runnable{
	
	final SetupTask setupTask;
	
	PostSetupTask(SetupTask st){
		setupTask = st;
	}

	public void run() {
		
		String desc = AppUtil.formatSize((long)setupTask.resourceSize);
		Toast.makeText(setupTask.context, desc+"资源更新成功", Toast.LENGTH_SHORT)
				.show();
	}
}
