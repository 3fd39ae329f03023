/*
 * Opens a pushed page once the UI is ready. It reposts message 0 every 500 ms until the top
 * activity exists and isn't the welcome screen, and the page manager's current stack has a current
 * page. It then restarts the top activity's class and opens the bundle's app and page, passing
 * param along. A missing app or page, or a page URL that can't be made local, shows a toast
 * instead.
 */
package com.welmerex.xpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.CloseStackEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.ViewRequest;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.xloc.log.Logger;

class PushPageHandler extends Handler{

	final EventBroadcastReceiver receiver;
	final Context context;
	final Bundle bundle;
	
	/**
	 * super() binds the handler to the looper of the thread that constructs it; the 500 ms retries
	 * are posted there.
	 */
	PushPageHandler(EventBroadcastReceiver receiver, Context context, Bundle bundle) {
		super();
		this.receiver = receiver;
		this.context = context;
		this.bundle = bundle;
	}

	@Override
	public void handleMessage(Message msg) {
		// Each retry reruns this whole method with the same bundle; a retry is posted only while
		// the activity or page checks fail.
		if (GaeaManager.getTopActivity() != null
				&& !(GaeaManager.getTopActivity() instanceof WelcomActivity)) {
				if (GaeaManager.getTopActivity() instanceof WelcomActivity) {
					this.sendEmptyMessageDelayed(0, 500);
				} else {

					PageManager pageManager = (PageManager) MessageDispatcher
							.getInstance().getListener(0);

					// A null page manager skips the stack checks and lets the page open. A missing
					// stack or current page means the page UI isn't built yet.
					if (pageManager != null) {
						if (pageManager.currentStack() == null) {
							this.sendEmptyMessageDelayed(0, 500);
							return;
						} else if (pageManager.currentStack().getCurrentPage() == null) {
							this.sendEmptyMessageDelayed(0, 500);
							return;
						}
					}

					// Restarts the top activity's class with NEW_TASK, so the app comes forward
					// even when context is not an activity.
					Intent intent = new Intent(Intent.ACTION_VIEW, null,
							GaeaManager.getTopActivity(), GaeaManager
									.getTopActivity().getClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					context.startActivity(intent);
						String app = bundle.getString("app");
    		  			String page = bundle.getString("page");
    		  			String param = bundle.getString("param");
    		  			// Both app and page must be non-empty. The app's page URL is then turned
    		  			// into a local URL, and a null result means the page can't be opened.
    		  			if (app!=null&&app.length()>0&&page!=null&&page.length()>0){	
		    		    		String url = AppUtil.getPageUrl(app,page,context) ;
		    			    String openPage = FileUtil
						.toLocalUrl(url, context);
		    			    Logger.debug("pushlog@@####startActivity openPage===com.fh.xpush.derecttcppush"+"==openPage=="+url);
		    			    Logger.debug("pushlog@@####startActivity openPage===com.fh.xpush.derecttcppush"+"==openPage=="+openPage);
		    		    if(openPage==null){
		    		    	Toast.makeText(
		        					GaeaManager.getTopActivity(),
		    						StringResources.getString(
		    								"exmobi_eventbroadcast_linkfail",
		    								context),
		    						Toast.LENGTH_LONG).show();
		    		    }else{		    		    	
		    		    	OpenPageRequest opr = new OpenPageRequest();
		    		    	opr.appId = app;
		    		    	opr.url = openPage;
							// param becomes the drectpushparam page parameter; the request is
							// tagged with sender pushidentifier and open type 1.
							if(param != null && param.length() > 0)
								opr.params.put("drectpushparam", param);
					         		opr.openInNewActivity = true;
		    		    		opr.openType = 1;
								opr.sender = "pushidentifier";
                                // With a Gaea activity available the page opens in the current
                                // activity, with one exception: no home app id and a ringtone id
                                // that differs from the pushed app. In that case a CloseStackEvent
                                // for the ringtone id is dispatched with closeCurrent false, and
                                // the page manager's main view is shown immediately. The page then
                                // opens in a new activity.
                                if (AppUtil.isAvailable(GaeaManager.getTopGaeaActivity())){
	                                opr.openInNewActivity = false;
	                                
	                                
	                        		if(AppConfig2.getInstance().homeAppId.length() <= 0 && AppConfig2.getInstance().ringtone.length() >0 && !app.equalsIgnoreCase(AppConfig2.getInstance().ringtone)){
	                        			
	                    				PageManager pageManager_mydesk = (PageManager) MessageDispatcher.getInstance().getListener(0);
	                    				
	                        			CloseStackEvent event = new CloseStackEvent(AppConfig2.getInstance().ringtone);
	                            		event.closeCurrent = false;
	                            		MessageDispatcher.getInstance().dispatch( 3, event, GaeaManager.getAppContext());
	                            		
	                            		if (pageManager_mydesk != null) {
	                            		ViewRequest request = new ViewRequest();
	                                    request.view = pageManager_mydesk.mainView;
	                                    request.immediate = true;
	                                    MessageDispatcher.getInstance().dispatch(0, request, GaeaManager.getAppContext());
	                            		}
	                                    
	                                    opr.openInNewActivity = true;
	                        			AppUtil.openPage(opr, GaeaManager.getTopActivity());
	                        		}else{  		    		   
	        		    		AppUtil.openPage(opr, GaeaManager.getTopActivity());
	        		    		}
                                }else{
                                	// Without a Gaea activity, openInNewActivity stays true.
                                	AppUtil.openPage(opr, GaeaManager.getTopActivity());
                                }
	        		    		
		    		    	}
	    		    	}else{
	    		    		Toast.makeText(
	    	        			GaeaManager.getTopActivity(),
	    	    						StringResources.getString(
	    	    								"exmobi_eventbroadcast_msgfail",
	    	    								GaeaManager.getTopActivity()),
	    	    						Toast.LENGTH_LONG).show();
	    		    	}
					
				}
		} else {
			// 利用Handler定时
			this.sendEmptyMessageDelayed(0, 500);
		}
	}
	
}
