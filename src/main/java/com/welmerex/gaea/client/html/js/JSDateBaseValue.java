/*
 * Exposes a Database to page scripts as a "DataBase" object whose jsFunction_ methods forward to
 * it, unpacking script arguments through JSUtil2 and converting results into Rhino arrays. The
 * constructor either adopts a Database handed over through JSUtil2.tempDataBase or creates a new
 * one. db_open has to succeed before queries make sense, and onDestroy closes whatever database
 * the object holds.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.database.Database;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.util.AppUtil;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class JSDateBaseValue extends JSScriptValue{

	private static final long serialVersionUID = 7184917521283517643L;

	/** The global (window) object the value was built with. */
	JSWindowValue glob_;
	
	/**
	 * Never null after the argument constructor; it stays null when the no-argument constructor is
	 * used.
	 */
	public Database database_;
	
	public JSDateBaseValue() {
		super();
	}
	
	public JSDateBaseValue(JSWindowValue glob,Object[] args){
		
		super();
			
		glob_ = glob;
		
		// The pending database in JSUtil2.tempDataBase is taken and the slot cleared, so one
		// handed-over instance is adopted by a single object only.
		if(JSUtil2.tempDataBase!=null){
			database_ = JSUtil2.tempDataBase;
			JSUtil2.tempDataBase = null;
		}
		if(database_==null)
			database_ = new Database();
	}
	
	@Override
	public String getClassName() {
		return "DataBase";
	}		

	public Database getDataBase(){
		return database_;
	}
	public boolean jsFunction_db_beginTransaction() {
		database_.beginTransaction();
		return true;
	}

	public void jsFunction_db_close() {
		database_.close();
	}

	/**
	 * Ends the transaction right after committing, so a script pairs db_beginTransaction with this
	 * call alone.
	 */
	public boolean jsFunction_db_commitTransaction() {
		database_.commitTransaction();
		database_.endTransaction();
		return true;
	}

	/**
	 * Each row the engine returns is an Object[] and becomes an inner array, so rows
	 * [[1,"a"],[2,"b"]] give a script array of two two-element arrays. A null SQL string yields an
	 * empty array.
	 */
	public Object jsFunction_db_executeQuery(Object[] args) {
		String sql = JSUtil2.getParamString(args, 0);
		if(sql!=null){
			ArrayList rel = database_.executeQuery(sql);
			NativeArray arr = new NativeArray(0);
			for(int i=0; i<rel.size(); i++){
				NativeArray tempV = new NativeArray((Object[])rel.get(i));
				arr.put((int) arr.getLength(), arr, tempV);
			}
		    return arr;
		}
		else{
			return new NativeArray(0);
		}
	}

	public boolean jsFunction_db_executeUpdate(Object[] args) {
		String sql = JSUtil2.getParamString(args, 0);
		if(sql!=null)
			return database_.executeUpdate(sql);
		return false;
	}

	public boolean jsFunction_db_isTableExist(Object[] args) {
		String tableName = JSUtil2.getParamString(args, 0);
		if(tableName!=null)
			return database_.isTableExist(tableName);
		return false;
	}

	/**
	 * Needs a name and a readOnly flag. The third argument is an optional location resolved
	 * against the configured ringtone root and the page's app, and the fourth is an optional key.
	 * The engine receives the inverse of readOnly as its writable flag, so readOnly true opens
	 * with false.
	 */
	public boolean jsFunction_db_open(Object[] args) {
		boolean flag = false;
		
		String dbName = JSUtil2.getParamString(args, 0);
		Boolean readOnly = JSUtil2.getParamBoolean(args, 1);
		if(dbName!=null && readOnly!=null){
			String sdcardname = JSUtil2.getParamString(args, 2);
			String key = JSUtil2.getParamString(args, 3);
			String sdcard = AppConfig2.getInstance().ringtone;
			String sdcardPath = "";
			String keyPath = "";
					
			if(sdcardname==null)
				sdcardPath = "";
			else{
				sdcardname = sdcardname.trim();
				HtmlPage2 page = glob_.getPageWindow();
				sdcardPath = AppUtil.resolvePagePath(sdcard, 
		    							sdcardname, 
		    							page.appId,
		    							page.pageUrl);
				// Collapses doubled slashes and turns backslashes into forward slashes, so dir\sub
				// becomes dir/sub.
				sdcardPath = sdcardPath.replace("//", "/");
				sdcardPath = sdcardPath.replace("\\", "/");
			}
			if(key==null)
				keyPath = "";
			else{
				keyPath = key.trim();
			}
			
			flag = database_.open(dbName, 
								!readOnly.booleanValue(), 
								sdcardPath, 
								keyPath, 
								sdcard);
		}
		return flag;
	}

	public boolean jsFunction_db_rekey(Object[] args) {
		String newKey = JSUtil2.getParamString(args, 0);
		if(newKey!=null)
			return database_.rekey(newKey);
		return false;
	}

	public void jsFunction_db_setTimeOut(Object[] args) {
		Integer time = JSUtil2.getParamInteger(args, 0);
		if(time!=null)
			database_.setTimeOut(time.intValue());
	}

	public String jsGet_objName() {
		return "database";
		
	}	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		if(database_!=null)
			database_.close();
	}
}
