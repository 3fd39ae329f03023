/*
 * Script-side wrapper for a CameraView. It exposes capture settings (save directory, maximum
 * width, image quality, file name, capture mode) and results (value, thumbnail path) as
 * properties. Setters write through to the view, which setView binds and which must be set before
 * any property is used.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.CameraView;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.html.view.HtmlView2;

public class JSCameraValue extends JSCtrlValue {
	private static final long serialVersionUID = 5149797928518803387L;

	private CameraView cameraView;
	
	public String jsGet_objName() {
		return "camera";
	}
	
	public String jsGet_path() {
		 String path = "";
	     // An unset or empty saveDir reports the app's tmp directory from AppUtil instead.
	     if (cameraView.saveDir != null && cameraView.saveDir.length() > 0) {
        	 path = cameraView.saveDir; 
	     }else {
	    	 path = AppUtil.getDirectory("tmp"); 
	     }
	     return path;
	}
	
	public void jsSet_path(String val) {
		// Null or empty paths are ignored, leaving the current directory in place.
		if(val!=null && val.length() > 0){
			cameraView.saveDir=val;
			cameraView.setSaveDir(val);
		}
	}
	
	public int jsGet_pwidth() {
		return this.cameraView.maxWidth;
	}
	
	public void jsSet_pwidth(int val) {
		this.cameraView.maxWidth=val;
	}

	public String jsGet_id() {
		return this.cameraView.id;
	}
	
	public String jsGet_quality() {
		return this.cameraView.imageQuality;
	}
	
	public void jsSet_quality(String quality) {
		cameraView.setImageQuality(quality);
	}
	
	public String jsGet_filename() {
		return this.cameraView.getFileName();
	}
	
	public void jsSet_filename(String val) {
		cameraView.setFileName(val);
	}
	
	public String jsGet_name() {
		return this.cameraView.getName();
	}
	
	public String jsGet_value() {
		return this.cameraView.value;
	}
		
	public String jsGet_className() {
		return this.cameraView.getCssClass();
	}
	
	public void jsSet_className(String val) {
		this.cameraView.setText(val);
	}
	
	public Object jsGet_style() {
		return super.jsGet_style();
	}
	
	public String jsGet_mode() {
		return cameraView.captureType;
	}

    public void jsSet_mode(Object mode) {
    	// The mode must be a Java String; any other object makes the cast throw.
    	cameraView.captureType = (String)mode;
    	cameraView.setCaptureType(cameraView.captureType);
    }
    
    public String jsGet_thumbnail(){
    	return cameraView.tempImagePath;
    }
	
	@Override
	public String getClassName() {
		return "JSCameraValue";
	}
	
	public void jsFunction_blur() {
		this.cameraView.requestFocus(false);
	}
	
	public void jsFunction_focus() {
		this.cameraView.requestFocus(true);
	}
	
	@Override
	public void setView(HtmlView2 v) {
		super.setView(v);
		cameraView = (CameraView) v;
	}
}
