/*
 * List-row view for a file, a directory or a chooser entry, configured from its node's attributes.
 * The constructor sets actionMode to 3, or to 4 for "savefile" or 5 for "previewfile", and reads
 * the paths and options. initWithParent builds icon nodes from the file type, and resetView loads
 * style rule 148 for single-choice rows or 116 otherwise. A touch down claims the press; a touch
 * up claims the release only when the row has no scroll parent and the point is inside its menu.
 * isScrollable then performs the row's action for actionMode 3, 4 or 5. Single-choice rows
 * register as BrowserHelper's current view, and release clears that only if it still points at
 * this row.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.app.DownloadManager;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.database.Database;
import com.welmerex.gaea.client.core.event.FileBrowseRequest;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.PageRemoveRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.js.JSFileChoiceValue;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.HtmlParser;
import com.welmerex.gaea.client.html.view.browser.BrowserHelper;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

public class FileChooseView extends LineItemView
{


	public FileChooseView(HtmlNode parent)
	{
		super(parent);
		flags|=1;
		actionMode=3;
		fileAction="";
		defaultPath="";
		singleChoice=false;
		AttrMap attrs=getAttributes();
		String typestr = attrs.getString(204,"");
		// Only a type of "dir", in any case, marks the row as a directory.
		if(typestr.equalsIgnoreCase("dir"))
			isDir=true;
		else
			isDir=false;
		String actionStr = attrs.getString(660,"");
		if(actionStr.equalsIgnoreCase("savefile"))
		{
			actionMode=4;
		}
		else if(actionStr.equalsIgnoreCase("previewfile"))
		{
			actionMode=5;
			fileAction=attrs.getString(287,"");
			// For previewfile the default path is a single backslash when the attribute is absent.
			defaultPath=attrs.getString(265,"\\");
		}
		singleChoice=attrs.getBoolean(520,false);
		if(singleChoice)
			BrowserHelper.getInstance().currentView=this;
		filePath2=attrs.getString(267,"");
		startDir=attrs.getString(288,"");
		fileTitle=attrs.getString(812,"");
		fileFilter=attrs.getString(664,"");
		resetView();
	}

	public void initWithParent(HtmlView2 parent,Context paramContext)
	{
		super.initWithParent(parent, paramContext);
		String slideMenu=getAttributes().getString(203,"");
		// The icon type is "dir" for directories, otherwise the type derived from filePath2.
		String typestr2=isDir?"dir":AppUtil.getFileType(filePath2);
		String nodeStr=StyleManager.getInstance().getFileIcon(typestr2,116,getAppId(),slideMenu,this);
		if(singleChoice)
		{
			typestr2="";
			// Single-choice rows pick their icon from fileAction instead: "dir" or "folder" gives
			// dir, exactly "up" gives up (case-sensitive here, unlike isScrollable), anything else
			// the type of defaultPath.
			if(fileAction.equalsIgnoreCase("dir")||fileAction.equalsIgnoreCase("folder"))
				typestr2="dir";
			else
			{
				if(fileAction.equals("up"))
					typestr2="up";
				else
					typestr2=AppUtil.getFileType(defaultPath);
			}
			nodeStr=StyleManager.getInstance().getFileIcon(typestr2,148,getAppId(),slideMenu,this);
		}
		// rootNode stays null when the style gives no icon markup.
		if(nodeStr!=null&&nodeStr.length()>0)
			rootNode=parseNodes(nodeStr);
	}
	/** Takes the press, so that the release on the row opens it (isScrollable). */
	public boolean onEvent(TouchDownEvent event)
	{
		super.onEvent(event);
		event.pressTask.downView=this;
		return true;
	}
	public boolean onEvent(TouchUpEvent event)
	{
		// A release off the row or inside a scroll parent is not claimed, though the event is
		// still reported as handled.
		if(!hasScrollParent()&&!isOutsideMenu(event.x,event.y))
		{
			event.pressTask.upView=this;
		}
		return true;
	}
	
	
	public void resetView()
	{
		HtmlPage2 page=this.getHtmlPage();
		ViewStyle style=null;
		if(singleChoice)
		{
			style=StyleManager.getInstance().findStyleRule(148,page.pageName,"");
		}
		else
		{
			String slideMenu=getAttributes().getString(203,"");
			style=StyleManager.getInstance().findStyleRule(116,page.pageName,slideMenu);
		}
		super.loadStyles(style);
	}
	
	public void release()
	{
		// Clearing only when the current view is still this row keeps a row that registered later.
		if(singleChoice)
			if(BrowserHelper.getInstance().currentView==this)
				BrowserHelper.getInstance().currentView=null;
		super.release();
	}
	
	public boolean isScrollable()
	{
		pendingUpdate=false;
		requestRedraw();
		HtmlPage2 page=this.getHtmlPage();
		if(actionMode==3)
		{
			if(isDir)
			{
				// In mode 3 a directory row rebuilds the browser html for its path into the first
				// bar child container and updates the browser view stored at index 19999.
				String html=FileBrowserHtmlBuilder.buildFileBrowserHtml(filePath2,getAppId(),fileFilter,true);
				PullRefreshContainer container=findFirstBarChild();
				if(container!=null)
				{
					container.showHtml(html, GaeaManager.getAppContext());
				}
				FileBrowserView view=(FileBrowserView)getIndexed(19999);
				view.setPath(filePath2);
			}
			else
			{
				// A source view takes precedence over a pending value; in both cases the page is
				// then removed.
				if(page.sourceView!=null)
				{
					((FileChooserView)page.sourceView).updateFile(filePath2);
					PageRemoveRequest msg=new PageRemoveRequest();
					msg.page=page;
					MessageDispatcher.getInstance().send(0,msg,GaeaManager.getAppContext());
				}
				else if(page.pendingValue!=null)
				{
					// A pending value that is not a file choice still leads to the page being
					// removed, with nothing stored.
					if(page.pendingValue instanceof JSFileChoiceValue)
					{
						JSFileChoiceValue fc=(JSFileChoiceValue)page.pendingValue;
						fc.value_=filePath2;
						// The path is stored even when no page script or callback exists; only the
						// JS call is skipped.
						if(page.jsScript!=null&&fc.onCallBack_!=null)
						{
							Object[] params=new Object[1];
							params[0]=filePath2;
							page.jsScript.callJSFunction(fc.onCallBack_, params);
						}
					}
					PageRemoveRequest msg=new PageRemoveRequest();
					msg.page=page;
					MessageDispatcher.getInstance().send(0,msg,GaeaManager.getAppContext());
				}	
			}
		}
		else if(actionMode==4)
		{
			// Mode 4 opens a save-file page built from the download storage root and filePath2 on
			// top of the current page.
			String html=FileBrowserHtmlBuilder.buildSaveFileHtml(DownloadManager.getInstance((Database) null).storage.getRootPath(), filePath2);
			OpenPageRequest msg=new OpenPageRequest();
			msg.content=html;
			msg.closeCurrent=false;
			msg.openMode=0;
			msg.pageType=15;
			MessageDispatcher.getInstance().send(0,msg,GaeaManager.getAppContext());
		}
		else if(actionMode==5)
		{
			// An "up" row whose script is "script:close" closes the page instead of browsing.
			if(fileAction.equalsIgnoreCase("up")&&scriptCommand.equalsIgnoreCase("script:close"))
			{
				PageRemoveRequest msg=new PageRemoveRequest();
				msg.page=page;
				MessageDispatcher.getInstance().send(0,msg,GaeaManager.getAppContext());
				return true;
			}
			AttrMap attrs=getAttributes();
			BrowserHelper.getInstance().currentView=this;
			FileBrowseRequest request=new FileBrowseRequest();
			request.action=this.fileAction;
			// "dir" sends the start-dir attribute plus defaultPath; "up" sends the start-dir
			// attribute plus defaultPath or ""; any other action starts at defaultPath with an
			// empty default.
			if(fileAction.equalsIgnoreCase("dir"))
			{
				request.startDir=attrs.getString(288,"");
				request.defaultPath=this.defaultPath;
			}
			else
			{
				if(fileAction.equalsIgnoreCase("up"))
				{
					request.startDir=attrs.getString(288,"");
					if(defaultPath!=null&&defaultPath.length()>0)
						request.defaultPath=this.defaultPath;
					else
						request.defaultPath="";
				}
				else
				{
					request.startDir=this.defaultPath;
					request.defaultPath="";
				}
			}
			request.title=attrs.getString(812, "");
			request.pageName=page.pageName;
			request.pageUrl=page.pageUrl;
			request.filter="";
			request.mode="1";
			if(page.title!=null&&page.title.length()>0)
			{
				// baseDir is set only from a non-empty page title.
				request.baseDir=page.title;
			}
			request.showHidden=false;
			request.showClose=true;
			MessageDispatcher.getInstance().send(1,request,GaeaManager.getAppContext());
			return true;		
		}
		// Modes 3 and 4, and any other mode, end here with false; only mode 5 returns true.
		return false;
	}
	
	public void onUnload()
	{
		super.onUnload();
		// The style is loaded again after unloading, with the same rule choice as in the
		// constructor.
		resetView();
		
	}
	/**
	 * The path each mode acts on, read from the node's attributes.
	 */
	public String filePath2;
	private String startDir;
	private String fileTitle;
	private String fileFilter;
	public String fileAction;
	public String defaultPath;
	public boolean isDir;
	/**
	 * Fixed at construction; decides the style rule, the icon and the registration with
	 * BrowserHelper.
	 */
	private boolean singleChoice;

	/** What a tap does: open the chooser (3), a directory (4) or run the view's script (5). */
	public int actionMode;
	/** The icon html of the view's file type, parsed. */
	public HtmlNode rootNode;
	/** The script the view runs when its action is a script. */
	public String scriptCommand = getAttributes().getString(216, "");

	/** Parses a piece of html into nodes of the view's page. */
	private HtmlNode parseNodes(String html) {
		HtmlParser parser = new HtmlParser(getPage());
		parser.parse(html);
		return parser.getRoot();
	}
}
