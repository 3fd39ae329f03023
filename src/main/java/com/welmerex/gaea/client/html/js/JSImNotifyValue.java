/*
 * Gives Rhino scripts control over a native instant-messaging notification component, with the
 * same shape as the chat wrapper. jsFunction_ methods become script functions and jsGet_/jsSet_
 * methods become properties, each forwarding to the NativeComponentView stored by setView. Because
 * nativeView is assigned only in setView, that call has to come before any script use. Wrapped
 * calls log exceptions through printStackTrace and fall back to an empty string or false.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;

public class JSImNotifyValue extends JSCtrlValue {
  private static final long serialVersionUID = -8003170965209314961L;
  
  /**
   * Set only by setView; null before that.
   */
  private NativeComponentView nativeView;
  
  /**
   * Builds one string per argument via getParamString, keeping their order, and returns whatever
   * string callComponent answers. With arguments ("open", "x") the component receives {"open",
   * "x"}.
   */
  public String jsFunction_call(Object[] args) {
    String ret = "";
    if(args == null) {
      // Null is treated like no arguments and gives an empty array.
      args = new Object[0];
    }
    String methodNam[] = new String[args.length];
    for(int i = 0; i < args.length; i++) {
      methodNam[i] = JSUtil2.getParamString(args, i);
    }
    try{
      ret = nativeView.callComponent(methodNam);
    }catch(Throwable e){
      e.printStackTrace();
    }
    return ret;
  }

  public boolean jsFunction_clear(Object[] args) {
    String methodNam[] = { "clear" };
    boolean bresult = false;
    try{
      String s = nativeView.callComponent(methodNam);
      // parseBoolean falls back to false, so the result is true only when the reply parses as true
      // and nothing threw.
      bresult = AppUtil.parseBoolean(s,false);
    }catch(Throwable e){
      e.printStackTrace();
    }
    return bresult;
  }

  public String jsFunction_get(Object[] args) {
    // The attribute name comes from the first argument; on any failure the empty string is
    // returned.
    String attri = JSUtil2.getParamString(args, 0);
    String ret = "";
    try{
      ret = nativeView.getAttribute(attri);
    }catch(Throwable e){
      e.printStackTrace();
    }
    return ret;
  }

  public void jsFunction_set(Object[] args) {
    String attriName = JSUtil2.getParamString(args, 0);
    String value = JSUtil2.getParamString(args, 1);
    try{
      nativeView.setAttribute(attriName, value);
    }catch(Throwable e){
      e.printStackTrace();
    }
  }

  public void jsFunction_setConfig(Object[] args) {
    if(null == args) {
      return;
    }
    // Only the single-argument form is handled; other argument counts do nothing.
    switch(args.length){
      case 1:
        String jsonStr = JScript.jsonToString(args[0]);
        if(null != jsonStr && jsonStr.length() > 0) {
          JSONObject jobj = null;
          try {
            jobj = new JSONObject(jsonStr);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          // Each of the three keys is read on its own. An absent key logs the JSONException and
          // keeps the empty default, which is then written to the view like a real value.
          String rid = "";
          if(jobj != null) {
            try {
              rid = jobj.getString("receiverId");
            } catch (JSONException e) {
              e.printStackTrace();
            }
            String ricon = "";
            try {
              ricon = jobj.getString("receiverIconUrl");
            } catch (JSONException e) {
              e.printStackTrace();
            }
            String micon = "";
            try {
              micon = jobj.getString("iconUrl");
            } catch (JSONException e) {
              e.printStackTrace();
            }
            // Separate try blocks keep one failing setAttribute from blocking the remaining two.
            try{
              if(nativeView != null) {
                nativeView.setAttribute("receiverId", rid);
              }
            }catch(Throwable e){
              e.printStackTrace();
            }
            
            try{
              if(nativeView != null) {
                nativeView.setAttribute("receiverIconUrl", ricon);
              }
            }catch(Throwable e){
              e.printStackTrace();
            }
            
            try{
              if(nativeView != null) {
                nativeView.setAttribute("iconUrl", micon);
              }
            }catch(Throwable e){
              e.printStackTrace();
            }
          }
        }
        
        break;
      default:
        break;
    }
  }

  public String jsGet_className() {
    return nativeView.getCssClass();
  }

  public boolean jsGet_disabled() {
    return nativeView.isDisabled();
  }

  public String jsGet_id() {
    return nativeView.getIdentifier();
  }

  public String jsGet_name() {
    return nativeView.getName();
  }

  public String jsGet_objName() {
    // Fixed tag seen by scripts, distinct from the class name returned by getClassName.
    return "imnotify";
  }
  
  @Override
  public Object jsGet_style() {
    return super.jsGet_style();
  }

  public String jsGet_value() {
    // Reads the view's imComponentName field, not an attribute.
    return nativeView.imComponentName;
  }

  public void jsSet_className(String s) {
    nativeView.setText(s);
  }

  public void jsSet_disabled(boolean b) {
    nativeView.setDisabled(b);
  }
  
  @Override
  public String getClassName() {
    return "JSImNotifyValue";
  }

  public NativeComponentView getView() {
    return nativeView;
  }
  @Override
  public void setView(HtmlView2 v) {
    super.setView(v);
    // Runs after super.setView, so the base class already holds the view even if this cast throws.
    nativeView = (NativeComponentView)v ;
  }

}
