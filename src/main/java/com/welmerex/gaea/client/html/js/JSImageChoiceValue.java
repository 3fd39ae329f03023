/*
 * Lets a script pick images into a per-page working folder. The constructor that takes arguments
 * sets defaults and calls creatCameraFile, which writes a marker file and creates a timestamped
 * subfolder under rootPath. jsFunction_start registers the script callback on the page, refreshes
 * the list of files already in that folder, and opens the native chooser with the limit, width,
 * quality and current file count. rootPath is shared state: creatCameraFile reads and then extends
 * it, and jsSet_path replaces it.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class JSImageChoiceValue extends ScriptableObject  {
  private static final long serialVersionUID = 112312321313L;

  /** The global (window) object the value was built with. */
  JSWindowValue glob_;
  private static final int viewId = 1010;
  Function onCallBack_;
  HtmlPage2 page_;
  int nums_;
  int pwidth_;
  /**
   * Quality passed to the chooser; no script setter exists, so it stays 100.
   */
  int compress = 100;
  String path_;
  String rootPath;
  ArrayList paths;
  public JSImageChoiceValue(){
  }
  public JSImageChoiceValue(JSWindowValue jsWindow){
   
    glob_ = jsWindow;
  }
  /**
   * page_ must be assigned before creatCameraFile runs, because that method reads page_.appId.
   */
  public JSImageChoiceValue(JSWindowValue jsWindow,Object[] args){
    glob_ = jsWindow;
    page_ = jsWindow.getPageWindow();
    // Defaults are up to 5 images and width 0. rootPath is still null here, so creatCameraFile
    // falls back to the data/tmp folder.
    nums_=5;
    pwidth_=0;
    creatCameraFile();
    paths = new ArrayList();
    path_ = AppConfig2.getFileRootPath()+"data/tmp/";
  }
  public void creatCameraFile(){
    // A preset rootPath (from jsSet_path) is normalized against the page's root view; otherwise
    // the application's data/tmp folder is used.
    if(rootPath!=null&&rootPath.length()>0){
      rootPath = page_.getRootView().normalizeUrl(rootPath);
    }else{
      rootPath = AppConfig2.getFileRootPath()+"data/tmp/";
    }
    
    // The usepath marker file sits directly in rootPath and receives the appId plus timestamp on
    // each call.
    String prefixPath=rootPath+ "usepath";
    File file = new File(prefixPath);
    if(!file.exists()){
      try {
        file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    SimpleDateFormat formatDate=new SimpleDateFormat("yyyyMMddHHmmss");
    Date curDate=Calendar.getInstance().getTime();
    String stime=formatDate.format(curDate);
    String predata=page_.appId+stime;
    FileUtil.writeText(prefixPath, predata);//页面id+时间戳
    // Example: rootPath .../data/tmp/ and appId a1 give the folder .../data/tmp/a1, followed by
    // the 14-digit yyyyMMddHHmmss stamp and a slash. Two calls within the same second land in the
    // same folder.
    rootPath = rootPath+predata+"/";
    File folder = new File(rootPath);

    if(!folder.exists()){
      folder.mkdirs();    
    }
    
  }
  @Override
  public String getClassName() {
    
    return "ImageChoice";
  }
   public Object jsFunction_getFilePaths(){
     // paths is cleared first so repeated calls do not pile up entries. It is then filled with the
     // absolute path of every entry in rootPath, subfolders included.
     paths.clear();
     File[] filePaths = null;
     if(rootPath==null&&rootPath.length()<=0){
       return new NativeArray(paths.toArray());
     }
     File parent = new File(rootPath);
     if(parent.exists()&&rootPath!=null){
       filePaths = parent.listFiles();
     }
    for(int i=0;i<filePaths.length;i++){
      paths.add(filePaths[i].getAbsolutePath());
    }
     
     return new NativeArray(paths.toArray());
   }
   
   public void jsFunction_start(){
     Context jscontext = GaeaManager.getAppContext();
     HtmlView2 hview = page_!=null?page_.getRootView().findSubmitChild():null;
     // The page's callback slot is set to the script function before the chooser opens, so the
     // later result reaches that function.
     page_.callback  = this.onCallBack_;
     // Refreshing paths first lets the chooser receive the number of files already present as its
     // last argument.
     jsFunction_getFilePaths();
     AppUtil.openImageChoice(jscontext, pwidth_, compress, nums_,viewId, rootPath,hview,paths.size());
   }
   public Object jsGet_nums(){
     return nums_;
   }
   
   public Object jsGet_pwidth(){
     return pwidth_;
   }
   public String jsGet_objName() {
    return "imagechoice";
   }
   
   public String jsGet_path(){
     return path_;
   }
   
   public void jsSet_onCallback(Function cb){
     onCallBack_ = cb;
   }
   public void jsSet_nums(int num){
     nums_ = num;
   }
   public void jsSet_pwidth(int pwidth){
     pwidth_ = pwidth;
   }
   public void jsSet_path(String path){
     // A non-empty path becomes the new base. rootPath is set to it plus a slash, and
     // creatCameraFile then normalizes it and appends a fresh timestamped subfolder, while path_
     // keeps the value given.
     if(path!=null&&path.length()>0){
       path_ = path;
       rootPath = path_+ "/";
       creatCameraFile();
     }else{
       // An empty or null path resets path_ to the default data/tmp folder.
       path_ = AppConfig2.getFileRootPath()+"data/tmp/";
       rootPath = path+ "/";
     }
    
   }
}
