/*
 * Keeps a table of handwriting file records in the given Database, each with a folder, a file, a
 * type and an update time, plus the matching files under data/handwriting. The first getInstance
 * call creates the one shared instance; later calls return it and ignore their Database argument.
 * loadData creates the table and prunes stale rows. The insert, update, delete and lookup methods
 * build SQL strings in which single quotes in folder and file names are doubled.
 */
package com.welmerex.gaea.client.app;

import java.io.File;
import java.util.ArrayList;

import com.welmerex.gaea.client.core.database.Database;
import com.welmerex.gaea.client.core.model.HandWritingInfo;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

/**
 * 
 * @desc 手写文件记录表的数据库操作
 * 
 */
public class LayoutManager{
	
	public Database database;
	public static LayoutManager instance = null;
	
	private LayoutManager(Database database){
		// A null database leaves the field unset, and every statement below goes through this
		// field.
		if(database!=null){
			this.database = database;
		}
	}
	
	public static LayoutManager getInstance(Database database){
		if(instance == null){
			instance = new LayoutManager(database);
		}
		return instance;
	}
	
	/**
	 * Run when the system database is set up: makes sure the record table exists and drops the
	 * expired records, as createTable does.
	 */
	public void loadData(){
		createTable();
	}
	
	/**
	 * 创建手写记录表，并清理过期或文件已不存在的记录
	 * @return
	 */	
	public boolean createTable(){
		StringBuffer sql = new StringBuffer();
		sql.append("create table ")
				.append("HandWritingInfoTab")
				.append("(")
				.append("uid INTEGER primary key autoincrement")
				.append(',')
				.append("foldername nvarchar(256)")
				.append(',')
				.append("filename nvarchar(100)")
				.append(',')
				.append("type nvarchar(4)")
				.append(',')
				.append("updatetime nvarchar(30)").append(")");
		
		// There is no IF NOT EXISTS, so on a table that already exists the statement is an error
		// in standard SQL. b is returned as it is, and the pruning below runs regardless.
		boolean b = database.execSql(sql.toString());
		
        // This is in seconds, and each row's updatetime is brought to seconds too, by dividing its
        // milliseconds by 1000.
        int currentTime = AppUtil.currentSeconds();
		
		String selsql =	"select * from "+"HandWritingInfoTab"+";";
		ArrayList ls = database.query(selsql);
		// Index 0 is not read as a record. hasRecord likewise counts a match only when more than
		// one row comes back.
		for (int i = 1; i < ls.size(); i++) {
			String[] perItem = (String[]) ls.get(i);
			HandWritingInfo info = new HandWritingInfo();
			info.folderName = perItem[1];
			info.fileName = perItem[2];
			// 列顺序: uid, foldername, filename, type, updatetime
			info.updateTime = perItem[4];
			long lastTime = AppUtil.parseDate(info.updateTime)
					.getTime() / 1000L;
			//大于3天
			long seconds = currentTime-lastTime;
			// 259200 is 3 × 24 × 3600. For example, a row updated 4 days ago gives 345600 and is
			// deleted.
			if(seconds > 259200){
				deleteRecord(info);
			}
			String folder = AppUtil.getDataPath("data/handwriting");
			
			StringBuffer filePath = new StringBuffer();
			filePath.append(folder).append('/')
					.append(info.folderName).append('/')
					.append(info.fileName);
			File file = new File(filePath.toString());
			if(!file.exists()){
				deleteRecord(info);
			}
			
		}
		
		return b;
	}
	
	public boolean deleteRecord(HandWritingInfo item){
		// The SQL is built first, then the record's folder under data/handwriting is removed.
		// File.delete removes only an empty folder, and its result is ignored here; only the SQL
		// outcome is returned.
		String sql = buildDeleteSql(item.folderName, item.fileName);
		String folder = AppUtil.getDataPath("data/handwriting");
		StringBuffer folderPath = new StringBuffer();
		folderPath.append(folder).append('/')
		.append(item.folderName);
		File file = new File(folderPath.toString());
		if(file.exists()){
			file.delete();
		}
		
		
		return database.execSql(sql);
	}
	
	/**
	 * 清除全部记录，包括手写文件和数据库记录
	 * @return
	 */
	public boolean clearAll(){
		String folderStr = AppUtil.getDataPath("data/handwriting");
		File folder = new File(folderStr);
		// The whole handwriting folder is wiped and then recreated empty, before every row is
		// deleted.
		FileUtil.deleteDirectory(folder);
		folder.mkdirs();
		
		StringBuffer sql = new StringBuffer();
		sql.append("delete from ").append("HandWritingInfoTab")
		   .append(";");
		return database.execSql(sql.toString());
	}
	/**
	 * 修改类型
	 * @param info
	 * @return
	 */
	public boolean updateRecord(HandWritingInfo info){
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE ");
		sql.append("HandWritingInfoTab");
		sql.append(" ");
		// A fresh update time is written along with the new type, which restarts the three-day
		// expiry checked in createTable.
		sql.append("SET updatetime='").append(AppUtil.currentTimeString()).append("' ");
		sql.append(" ,type='").append(info.type).append("' ");
		sql.append("where ");
	
		// With both names set, for example folder a and file b, the clause becomes where
		// foldername = 'a' and filename = 'b' ;.
		if(info.folderName!=null && info.folderName.length()>0){
			sql.append("foldername = '").append(escapeSql(info.folderName)).append("' ");
			
		}	
		if(info.fileName !=null&& info.fileName.length()>0){
			sql.append("and filename = '").append(escapeSql(info.fileName)).append("' ");
		}
		sql.append(";");
		return database.execSql(sql.toString());
	}
	/**
	 * 判断是否已经有记录
	 * @param folder
	 * @param file
	 * @return
	 */
	public boolean hasRecord(String folder, String file){
		
		String sql = buildSelectSql(folder, file);
		ArrayList ls = database.query(sql);
		// A null result, or a result of size 1, counts as no match.
		if(ls!=null && ls.size()>1){
			return true;
		}else{		
			return false;
		}
		
	}
	/**
	 * 构造查询语句
	 * @return
	 */
	public String buildSelectSql(String folder, String file){
		// Uses the same where-clause pattern as buildDeleteSql and updateRecord, so hasRecord,
		// deleteRecord and updateRecord all match the same rows.
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ");
		sql.append("HandWritingInfoTab").append(" where ");
		if(folder!=null&&folder.length()>0){
			sql.append("foldername = '").append(escapeSql(folder)).append("' ");
		}
		if(file!=null&&file.length()>0){
			sql.append("and filename = '").append(escapeSql(file)).append("' ");
		}
		sql.append(';');
		
		return sql.toString();
	}
	
	
	
	/**
	 * 添加一条记录
	 * @param info
	 * @return
	 */
	public boolean insertRecord(HandWritingInfo info){	
		StringBuffer sql = new StringBuffer();
		sql.append("insert into ");
		sql.append("HandWritingInfoTab");
		sql.append("(").append("foldername,filename,type,updatetime").append(") ").append("values")
		.append("(");
		// Folder and file names are escaped. uid is left to autoincrement, and updatetime is
		// stamped with the current time, which starts the three-day expiry.
		sql.append('\'').append(escapeSql(info.folderName)).append('\'');
		sql.append(",").append('\'').append(escapeSql(info.fileName)).append('\'');		
		sql.append(",").append('\'').append(info.type).append('\'');
		sql.append(",").append('\'').append(AppUtil.currentTimeString()).append('\'');
		
		sql.append(");");
		
		return database.execSql(sql.toString());
	}
	
	/**
	 * 构造删除语句
	 * @return
	 */
	public String buildDeleteSql(String folder, String file){
		StringBuffer sql = new StringBuffer();
		sql.append("delete from ");
		sql.append("HandWritingInfoTab").append(" where ");
		if(folder!=null&&folder.length()>0){
			sql.append("foldername = '").append(escapeSql(folder)).append("' ");
		}
		if(file!=null&&file.length()>0){
			sql.append("and filename = '").append(escapeSql(file)).append("' ");
		}
		sql.append(";");
		
		return sql.toString();
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value){
		if(value == null){
			return null;
		}
		// Doubling each quote keeps a name such as it's inside its SQL literal, written as
		// 'it''s'.
		return value.replace("'", "''");
	}
	
}
