/*
 * Gives scripts a persistent key/value cache, stored in a cacheData table with uid, url and value
 * columns. The DbHelper is static and shared by every instance. getCache or setValue opens it and
 * creates the table lazily, and release or onDestroy closes it and clears the field so the next
 * access reopens it. Keys and values are converted through the Rhino context of the bound page, so
 * setValue must bind window_ before any script function runs.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.storage.db.DbHelper;
import com.welmerex.gaea.client.html.HtmlPage2;

import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;

public class JSCacheValue extends JSCtrlValue {

	private static final long serialVersionUID = -3534683584478246201L;
	
	/**
	 * Shared across instances, so closing it in one instance affects all others until the next
	 * getCache.
	 */
	private static  DbHelper cache_ =null;
	private static String CACHE_DB_NAME="cacheData.db";
	private static String CACHE_TABLE_NAME="cacheData";
	private static String CACHE_TABLE_UID="uid";
	private static String CACHE_TABLE_KEY="url";
	private static String CACHE_TABLE_VALUE="value";
	
	public JSCacheValue() {}
	
	public JSCacheValue(JSWindowValue window, Object[] params) {}
	
	public String jsGet_objName() {
		return "cache";
	}

	/**
	 * 返回缓存信息数组,key为缓存key,value为缓存值
	 * @return
	 * key:
	 * value:
	 */
	public Object jsFunction_getCaches(Object[] params){
		Object strresult= null;
		// A wrong argument count or a null key returns null. A blank key returns the empty string
		// instead of an array.
		if (params.length == 1&&params[0]!=null) {
			Context cx=window_.jsScript.getContext();
			String key=cx.toString(params[0]);
			if(key==null||"".equals(key.trim())){
				strresult="";
			}else{
				//加上模糊查询
				ArrayList<JSCacheInfoValue> jarray = new ArrayList<JSCacheInfoValue>();
				// Matches keys that contain the text anywhere. Single quotes are doubled, so a key
				// o'k becomes '%o''k%' inside the literal.
				String selectStatement = "select " + CACHE_TABLE_KEY+"," + CACHE_TABLE_VALUE
					+ " from " + CACHE_TABLE_NAME + " where " + CACHE_TABLE_KEY+" like "+"'%"+key.replace("'", "''")+"%'";
				
				ArrayList<String[]> dbcaches= getCache().queryRows(selectStatement);
				for (int i=0;i<dbcaches.size();i++){
					JSCacheInfoValue cache=new JSCacheInfoValue();
					String[] item=dbcaches.get(i);
					cache.jsSet_key(item[0]);
					cache.jsSet_value(item[1]);
					jarray.add(cache);
				}
				// Each row becomes a JSCacheInfoValue holding its key and value, and the list is
				// wrapped in a Rhino array.
				strresult= new NativeArray(jarray.toArray());
			}
		}else{
			strresult= null;
		}
		
		return strresult;
	}
	/**
	 * 通过key取缓存
	 */
	public String jsFunction_getCache(Object[] params){
		String strresult= null;
		if (params.length == 1&&params[0]!=null) {
			Context cx=window_.jsScript.getContext();
			String key=cx.toString(params[0]);
			if(key==null||"".equals(key.trim())){
				strresult="";
			}else{
				String selectStatement = "select " + CACHE_TABLE_VALUE
					+ " from " + CACHE_TABLE_NAME + " where " + CACHE_TABLE_KEY+"="+"'"+key.replace("'", "''")+"'";
				
				strresult= getCache().queryString(selectStatement);
			}
		}
		
		return strresult;
	}
	/**
	 * 设置缓存
	 */
	public void jsFunction_setCache(Object[] params){
		if (params.length == 2&&params[0]!=null&&params[1]!=null) {
			Context cx=window_.jsScript.getContext();
			String key=cx.toString(params[0]);
			String value=cx.toString(params[1]);
			//先删除
			String[] paras={
					key
			};
			String selectStatement = "delete from "+CACHE_TABLE_NAME + " where " + CACHE_TABLE_KEY+"=?";
			getCache().executeWithArgs(selectStatement,paras);
			String[] paras2={
					key,value
			};
			String insertStatement = "insert into " + CACHE_TABLE_NAME + "("
				+ CACHE_TABLE_KEY + ", " + CACHE_TABLE_VALUE
				+ ") values (?,?)";
			
			getCache().executeWithArgs(insertStatement,paras2);
		}
		
	}
	/**
	 * 通过key删除缓存
	 */
	public boolean jsFunction_remove(Object[] params){
		// Returns true whenever exactly one non-null key is given, whether or not a matching row
		// existed.
		boolean result=true;
		if (params.length == 1&&params[0]!=null) {
			Context cx=window_.jsScript.getContext();
			String key=cx.toString(params[0]);
			String[] paras={
					key
			};
			String selectStatement = "delete from "+CACHE_TABLE_NAME + " where " + CACHE_TABLE_KEY+"=?";
			getCache().executeWithArgs(selectStatement,paras);
		}else{
			result=false;
		}
		return result;
	}
	/**
	 * 清空缓存
	 */
	public boolean jsFunction_clear(){
		String str = "delete from " + CACHE_TABLE_NAME;
		getCache().execute(str);
		return true;
	}
	
	
	public DbHelper getCache() {
		// Uses the same table definition as setValue, so whichever runs first opens the database.
		if(cache_==null){
			cache_ = new DbHelper();
			
			String createStatement = String
					.format("create table %s( %s integer primary key autoincrement, %s TEXT, %s TEXT )",
							CACHE_TABLE_NAME, CACHE_TABLE_UID,
							CACHE_TABLE_KEY, CACHE_TABLE_VALUE);
			
			cache_.init(CACHE_DB_NAME, createStatement);
		}
		return cache_;
	}

	@Override
	public String getClassName() {
		return "JSCacheValue";
	}

	@Override
	public String toString() {
		return "[Object cache]";
	}

	
	public void release() {
    	super.release();
    	if(cache_!=null){
			cache_.close();
			cache_=null;
		}
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(cache_!=null){
			cache_.close();
			cache_=null;
		}
	}
	@Override
	public void setValue(HtmlPage2 p) {
		this.window_ = p;
		// Opens the shared database when a page is bound, so later script calls find it ready
		// unless release or onDestroy has closed it.
		if(cache_==null){
			cache_ = new DbHelper();
			
			String createStatement = String
					.format("create table %s( %s integer primary key autoincrement, %s TEXT, %s TEXT )",
							CACHE_TABLE_NAME, CACHE_TABLE_UID,
							CACHE_TABLE_KEY, CACHE_TABLE_VALUE);
			
			cache_.init(CACHE_DB_NAME, createStatement);
		}
	}
}
