/*
 * Holds a script block. The constructor reads src (216), the auto-run flag (527) and the script
 * address (528). loadImageUrl runs scriptObject through the page's script engine when one is set,
 * calling a Function with no arguments or parsing a String; otherwise it opens the script address
 * as a link.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;

import org.mozilla.javascript.Function;

public class ScriptView extends DivView
{
    /** whether this script runs automatically */
    private boolean autoRun;

    /** 脚本对象*/
    public Object scriptObject = null;
    /** 脚本地址 */
    private String scriptUrl = "";
    
    public ScriptView(HtmlNode node)
    {
        super(node);
        scriptObject = null;
        getClosingTag();
    }
    
    private void getClosingTag()
    {
        AttrMap attrMap = getAttributes();
        src = attrMap.getString(216, "");

        autoRun = attrMap.getBoolean(527, false);
        scriptUrl = attrMap.getString(528, "");
        
    }

    public void loadImageUrl()
    {
        HtmlPage2 p = getPage();
        // Nothing in this class assigns scriptObject other than null, so it must be set from
        // outside for the engine path to run; values of other types do nothing.
        if (scriptObject != null)
        {
            if (p != null && p.jsEngine != null)
            {
                // 执行该脚本
                if (scriptObject instanceof Function)
                {
                    p.jsEngine.callJSFunction((Function)scriptObject, new Object[0]);
                }
                else if (scriptObject instanceof String)
                {
                    p.jsEngine.parseScript(scriptObject.toString(), false);
                }
            }
        }
        else
        {
            AttrMap attrMap = getAttributes();   
            // handleDebouncedPopMenu can consume the address, in which case no link opens.
            if( handleDebouncedPopMenu(scriptUrl) )
            {
            	return ;
            }
            
            // Target comes from attribute 234 and is empty by default here, not "_blank".
            String target = attrMap.getString(234, "");
            p.openLink(createLinkWithDefaults(scriptUrl, "", "",AppUtil.parseTarget(target)), this, false,GaeaManager.getAppContext());
        }
    }

    /**
     * Get whether this script is auto run
     * 
     * @return autoRun result
     */
    public boolean isAutoRun()
    {
        return autoRun;
    }

    public Object getScriptObject()
    {
        return scriptObject;
    }

    @Override
    public void release()
    {
        super.release();
    }

    @Override
    public void onUnload()
    {
        super.onUnload();
    }

	/** Width the script block was laid out at by its container. */
	public int layoutWidth;
	/** Address of the script the block runs. */
	public String src;

	/** Redraws the block, as {@link #requestRedraw}. */
	public void refresh() {
		requestRedraw();
	}
}
