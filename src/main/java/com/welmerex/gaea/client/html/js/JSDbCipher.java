/*
 * Gives page scripts a "DbCipher" object that drives an ExmobiSdkCipherdbEngine, which the
 * constructor builds for the current page and initialises with the application context. open turns
 * a JSON argument into a name, directory and key, choosing and sometimes preparing a directory
 * under the app's files folder. Most other methods pass one string argument to the engine and
 * return its result, giving false or an empty array when the argument is missing or empty. query
 * turns engine rows into script objects by evaluating generated object literals in the page's
 * script context. onDestroy closes the engine and drops the engine and page references.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.export.cipherdb.ExmobiSdkCipherdbEngine;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class JSDbCipher extends JSScriptValue{

	private static final long serialVersionUID = 7184917521283517643L;

	/** The global (window) object the value was built with. */
	JSWindowValue glob_;

	public ExmobiSdkCipherdbEngine gInstance_ = null;
	
	public HtmlPage2 page_;

	public JSDbCipher() {
		super();
	}
	
	public JSDbCipher(JSWindowValue glob,Object[] args){
		super();
			
		glob_ = glob;
		page_ = this.glob_.getPageWindow();
		gInstance_ = new ExmobiSdkCipherdbEngine(page_);
		gInstance_.initCipherDataBase(GaeaManager.getAppContext().getApplicationContext());
	}
	
	@Override
	public String getClassName() {
		return "DbCipher";
	}
	
	/**
	 * Each of name, path and key that is missing from the JSON is logged and left as an empty
	 * string; invalid JSON leaves all three empty.
	 */
	public boolean jsFunction_open(Object[] params){
		String appId = "";
		if(page_!=null){
			appId = page_.appId;
		}
		String name = "";
		String path = "";
		String key = "";
		
		if(params!=null&&params.length>0){
			String jsonValue = JScript.jsonToString(params[0]);
			JSONObject json = null;
			try {
				json = new JSONObject(jsonValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(json!=null){
				try {
					name = json.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					path = json.getString("path");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					key = json.getString("key");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		String filesDir = GaeaManager.getAppContext()
				.getFilesDir().getAbsoluteFile() + "/";
		
		// An empty path selects the default folder data/db/ under the app's files directory. A
		// path that cannot be resolved for the app falls back to the same folder.
		if("".equals(path.trim())){
			path = GaeaManager.getAppContext().getFilesDir().getAbsoluteFile() + "/data/db/";
		}else{
			if(!path.endsWith("/")){
				path = path+"/";
			}
			
			String newDbPath = AppUtil.resolveAppPath(appId,path,"");
			if(newDbPath!=null && newDbPath.length()>0){
				path = newDbPath;
				// For a resolved directory under the file root, the database file is copied into
				// the matching directory under the files folder, which is found by replacing the
				// external storage prefix with filesDir, and the engine then opens that copy. The
				// copy happens only when the source exists and the target does not, so an existing
				// copy is never overwritten.
				if(newDbPath.startsWith(AppConfig2.getFileRootPath())){
					
					// Copy an existing database from the file root into the app's files directory
					String oldDbPath = newDbPath + "/" + name;
					String newDbPath2 = newDbPath.replace(AppConfig2.getExternalStoragePath(), filesDir);
					
					File sourceFile = null;
					File targetFile = null;
					try {
						sourceFile = new File(oldDbPath);
						targetFile = new File(newDbPath2+"/"+name);
						if(sourceFile!=null && sourceFile.exists()&&targetFile!=null && !targetFile.exists()){
							FileUtil.copyFile(sourceFile, targetFile);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					path = newDbPath2;
				
				}
				
			}else{
				path = GaeaManager.getAppContext().getFilesDir().getAbsoluteFile() + "/data/db/";
			}
		}
		
		return this.gInstance_.open(name, path, key);
	}
	public boolean jsFunction_close(){
		
		return this.gInstance_.close();
	}

	public boolean jsFunction_execute(Object[] params){
		boolean isSuccess = false;
		if(params!=null&&params.length > 0){

			String sql = "";
			sql = JSUtil2.getParamString(params, 0);
			if(sql!=null && sql.length()>0)
				isSuccess = this.gInstance_.execute(sql);
		}

		return isSuccess;
	}

	/**
	 * The engine's first row holds column names and every later row holds values, so only results
	 * with more than one row produce objects. A header {"id","name"} and a row {"1","x"} build
	 * eval("({'id':'1','name':'x'})"), giving one object whose values are all strings, with null
	 * becoming ''.
	 */
	public Object jsFunction_query(Object[] params){
		ArrayList returnList = new ArrayList();
		if(page_==null){
			return new NativeArray(returnList.toArray());
		}
		JScript js = page_.jsScript;
		if(js==null){
			return new NativeArray(returnList.toArray());
		}
		
		ArrayList sqlinfo = null;
		if(params!=null&&params.length>0){
			String sql;
			sql = JSUtil2.getParamString(params, 0);
			if(sql!=null && sql.length()>0)
				sqlinfo = this.gInstance_.query(sql);
		}
		
		StringBuffer sb = new StringBuffer(); 
		if(sqlinfo!=null && sqlinfo.size()>1){
			String[] str1 = (String[]) sqlinfo.get(0);
			String[] str;
			for(int i=1;i<sqlinfo.size();i++){
				sb.setLength(0);
				sb.append("eval(\"({");
				str = (String[])sqlinfo.get(i);
				for(int j=0;j<str.length;j++){
					String obj = str[j];
					if(j!=0){
						sb.append(",");
					}
					sb.append("'"+escapeEvalLiteral(str1[j])+"':");
					if(obj==null){
						obj = "";
					}else{
						// Escape for the quoted value inside the eval'd string literal
						obj = escapeEvalLiteral(obj);
					}
					sb.append("'"+obj+"'");
				}
				sb.append("})\")");	
				Object obj = sb.toString();
				Object temp = js.getContext().callFunction(obj.toString());
				returnList.add(temp);
			}
			return new NativeArray(returnList.toArray());
		}else{
			return new NativeArray(returnList.toArray());
		}
	}
	/**
	 * The text is embedded twice, first inside the double-quoted eval argument and then inside a
	 * single-quoted literal, so escapes must survive both parses. A backslash becomes four, which
	 * the outer parse halves to two and the inner parse to one. An apostrophe becomes \\' and ends
	 * as ', and a double quote becomes \". Line breaks and the U+2028 and U+2029 separators are
	 * removed because they would end a string literal.
	 */
	private static String escapeEvalLiteral(String s){
		if(s==null){
			return "";
		}
		s = s.replace("\n", "");
		s = s.replace("\r", "");
		s = s.replace(String.valueOf((char)0x2028), "");
		s = s.replace(String.valueOf((char)0x2029), "");
		return s.replace("\\", "\\\\\\\\").replace("\"", "\\\"").replace("'", "\\\\'");
	}
	public boolean jsFunction_dropTable(Object[] params){
		boolean isSuccess = false;
		if(params!=null&&params.length > 0){

			String sql = "";
			sql = JSUtil2.getParamString(params, 0);
			if(sql!=null && sql.length()>0)
				isSuccess = this.gInstance_.dropTable(sql);
		}

		return isSuccess;
	}
	public boolean jsFunction_isTableExist(Object[] params){
		boolean isSuccess = false;
		if(params!=null&&params.length > 0){

			String sql = "";
			sql = JSUtil2.getParamString(params, 0);
			if(sql!=null && sql.length()>0)
				isSuccess = this.gInstance_.isTableExist(sql);
		}

		return isSuccess;
	}
	/**
	 * Only the first row the engine returns is read, and each of its strings becomes one element
	 * of the script array.
	 */
	public Object jsFunction_getTableCols(Object[] params){
		ArrayList params1 = null;
		if(params!=null&&params.length > 0){

			String sql = "";
			sql = JSUtil2.getParamString(params, 0);
			if(sql!=null && sql.length()>0)
				params1 = this.gInstance_.getTableCols(sql);
		}
		
		ArrayList list = new ArrayList();
		if(params1!=null&&params1.size()>0){
			String[] str = (String[]) params1.get(0);
			for(int i=0;i<str.length;i++){
				list.add(str[i]);
			}
		}
		return new NativeArray(list.toArray());
	}
	public boolean jsFunction_isOpen(Object[] params){
		
		boolean isSuccess = false;
		isSuccess = this.gInstance_.isOpen();

		return isSuccess;
	}
	public boolean jsFunction_reKey(Object[] params){
		boolean isSuccess = false;
		if(params!=null&&params.length > 0){

			String key = "";
			key = JSUtil2.getParamString(params, 0);
			if(key!=null && key.length()>0)
				isSuccess = this.gInstance_.reKey(key);
		}

		return isSuccess;
	}
	/**
	 * With one argument, that argument must be a script array whose elements are strings, which
	 * are passed in order. With no argument, or more than one, the engine receives an empty list.
	 */
	public boolean jsFunction_transaction(Object[] params){
		ArrayList params1 = new ArrayList();
		switch(params.length){
		case 0:

			break;
		case 1:
			NativeArray ids = (NativeArray)params[0];
			for(int i=0;i<ids.getLength();i++){
				params1.add((String) ids.get(i));
			} 
			break;
		}
		boolean isSuccess = false;
	
			isSuccess = this.gInstance_.transaction(params1);
		

		return isSuccess;
	}
	public String jsGet_objName() {
		return "dbcipher";
		
	}	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(this.gInstance_!=null){
			this.gInstance_.close();
		}
		gInstance_ = null;
		page_ = null;
	}
	
}
