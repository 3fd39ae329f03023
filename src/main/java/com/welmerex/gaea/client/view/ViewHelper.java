/*
 * Keeps a disk cache of opened files: the copies live in one cache directory, and the
 * OpenFileCaches table maps each url to its copy's path and the time it was stored. getInstance
 * builds one shared instance, and its constructor creates the directory. insert trims the cache to
 * 20 entries before adding a row, and getByUrl returns an entry only while its file still exists.
 * checkFiles2 drops entries older than the configured number of days, then deletes files in the
 * directory that no row names. Every query result is read with row 0 skipped, and columns 1, 2 and
 * 3 hold the url, the file path and the update time.
 */
package com.welmerex.gaea.client.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.welmerex.gaea.client.app.OpenFileEntry;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.common.TimeValue;
import com.welmerex.gaea.client.core.database.Database;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class ViewHelper
{
    /**
     * Set only when the constructor gets a non-null database; every query and statement below goes
     * through it.
     */
    private Database database;
    /**
     * Shared by both getInstance overloads: whichever runs first builds it, and later calls return
     * it without looking at their argument.
     */
    private static ViewHelper instance = null;

    public ViewHelper(Database database) {

        if (database != null) {
            this.database = database;
        }
        
        init();
    }

    public static ViewHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ViewHelper(
                    DataBaseManager.getInstance(context).getMainDatabase());
        }
        return instance;
    }

    public static ViewHelper getInstance(Database database) {
        if (instance == null) {
            instance = new ViewHelper(database);
        }
        return instance;
    }

    private void init() {
        ensureCacheDirectory();
    }

    /**
     * Returns true in every case; a failed mkdirs is only logged.
     */
    private boolean ensureCacheDirectory() {
        String path = getCacheDirectory();
        File cacheDir = new File(path);
        if (!cacheDir.exists()) {
            boolean created = cacheDir.mkdirs();
            if (!created) {
                Log.e("OpenFileManager",
                        "checkCacheDirectory():Can NOT make directory, path = "
                                + path);
            }
        }
        return true;
    }

    private String getCacheDirectory() {
        return AppUtil.getFilePath("data", "openedcache");
    }

    /**
     * Returns null for a null row, a negative index or an index past the end, e.g. index 3 of a
     * three-column row (3 + 1 > 3).
     */
    public String getColumn(String[] row, int index) {
        if ((row == null) || (index < 0)
                || (index + 1 > row.length))
            return null;
        return row[index];
    }

    /**
     * The age cleanup runs first, so the file sweep below compares against the rows that remain.
     */
    public void checkFiles2() {
        ensureCacheDirectory();
        deleteDataByTime2(AppConfig2.getSetting().saveCacheDays);
        String cachePath = AppUtil.resolvePath("sys:data/openedcache");
        File cacheDir = new File(cachePath);
        if (cacheDir.exists()) {
            ArrayList<File> files = new ArrayList<File>();
            // The directory's files and all table entries are collected once; each file is then
            // matched against every entry.
            FileUtil.listFiles(cachePath, files);
            ArrayList<OpenFileEntry> entries = getAll();
            for (int i = 0; i < files.size(); i++) {
                File file = (File) files.get(i);
                if (file.isDirectory())
                    continue;
                boolean found = false;
                for (int j = 0; j < entries.size(); j++) {
                    OpenFileEntry entry = (OpenFileEntry) entries
                            .get(j);
                    // The match is an exact string compare of the file's path with the stored
                    // openfilename, so a path written in another form counts as unmatched and its
                    // file is deleted.
                    if (file.getPath().equals(entry.fileName)) {
                        found = true;
                        break;
                    }
                }
                if (!found && file.exists() && !file.delete())
                    Log.e("OpenFileManager",
                            "checkFiles():Can NOT delete file, path = "
                                    + file.getPath());
            }
        }
    }

    /**
     * Deletes from the front of getAll's list, in the order the query returned rows, until at most
     * maxCount remain: with 23 entries and maxCount 20 the first three go. A file is removed only
     * when its row's delete statement succeeds, but the list entry is dropped either way, so the
     * loop always ends. maxCount 0 removes every listed entry.
     */
    public void deleteDataByCount2(int maxCount) {
        ArrayList<OpenFileEntry> entries = getAll();
        if (entries.size() <= maxCount) {
            return;
        }
        while (entries.size() > maxCount) {
            OpenFileEntry entry = (OpenFileEntry) entries
                    .get(0);
            String sql = deleteSqlByUrl(entry.url);
            if (database.execute(sql)) {
                File file = new File(entry.fileName);
                if (file.exists() && !file.delete()) {
                    Log.e("OpenFileManager",
                            "deleteDataByCount():Can NOT delete file, path = "
                                    + entry.fileName);
                }
            }
            entries.remove(0);
        }
    }

    /**
     * A null value or the "never" resource string leaves the cache untouched; otherwise the unit
     * resource string is stripped and the rest is parsed as a day count.
     */
    public void deleteDataByTime2(String cacheDays) {
        Resources resources = GaeaManager.getAppContext().getResources();
        if ((cacheDays == null)
                || (cacheDays.equalsIgnoreCase(resources
                        .getString(AppUtil.getResId(GaeaManager.getAppContext(),
                                "R.string.exmobi_cache_threshold_day_never"))))) {
            return;
        }
        cacheDays = cacheDays.replace(resources
                .getString(AppUtil.getResId(GaeaManager.getAppContext(),
                        "R.string.exmobi_cache_threshold_unit")), "");
        int day = AppUtil.parseInt(cacheDays, 3);
        // Zero or negative days means keep nothing: every listed entry and its file are removed.
        if (day <= 0) {
            deleteDataByCount2(0);
            return;
        }
        TimeValue time = new TimeValue();
        // Age limit in seconds on the same TimeValue clock that insert stores: 7 days give 7 * 24
        // * 3600 = 604800, and rows whose updatetime is below now minus that are expired. The int
        // product overflows past about 24855 days.
        int second = day * 24 * 3600;
        int threshold = time.getValue() - second;
        ArrayList<OpenFileEntry> entries = new ArrayList<OpenFileEntry>();
        StringBuffer buffer = new StringBuffer();
        buffer
                .append("select * from OpenFileCaches where updatetime < ")
                .append(threshold).append("; ");
        String sql = buffer.toString();
        ArrayList<String[]> rows = this.database.query(sql);
        int i;
        // A result that is empty or holds only the header row means nothing has expired.
        if ((rows == null) || (rows.size() <= 1)) {
            return;
        }
        for (i = 1; i < rows.size(); i++) {
            String[] row = (String[]) rows.get(i);

            String fileName = getColumn(row, 2);
            // Rows without a path column are skipped, so they stay in the table.
            if (fileName == null) {
                continue;
            }
            OpenFileEntry entry = new OpenFileEntry();
            entry.fileName = fileName;
            entry.url = getColumn(row, 1);
            entry.updateTime = getColumn(row, 3);
            entries.add(entry);
        }

        for (i = -1 + entries.size(); i >= 0; i--) {
            OpenFileEntry entry = (OpenFileEntry) entries
                    .get(i);
            String deleteSql = deleteSqlByUrl(entry.url);
            // As in deleteDataByCount2, the file goes only after its row was deleted.
            if (database.execute(deleteSql)) {
                File file = new File(entry.fileName);
                if (file.exists() && !file.delete()) {
                    Log.e("OpenFileManager",
                            "deleteDataByTime():Can NOT delete file, path = "
                                    + entry.fileName);
                }

            }
        }

    }

    /**
     * Trims to 20 entries first, so the table can hold 21 rows right after the insert. Values are
     * quoted through escapeSql; a null url or filename is appended as the text null.
     */
    public void insert(String url, String filename) {
        // 限定最大缓存条目个数
        int maxCount = 20;
        deleteDataByCount2(maxCount);

        TimeValue time = new TimeValue();
        // deleteDataByTime2 measures every entry's age against this seconds value.
        int seconds = time.getValue();
        String str = "" + seconds;
        StringBuffer buffer = new StringBuffer(100);
        buffer
                .append("insert into OpenFileCaches(url,openfilename,updatetime) values(");
        buffer.append('\'').append(escapeSql(url)).append('\'');
        buffer.append(",").append('\'').append(escapeSql(filename)).append('\'');
        buffer.append(",").append('\'').append(str).append('\'');
        String sql = buffer.append(");").toString();
        this.database.execute(sql);
    }

    /**
     * Reads only the first matching row. If that row's file is gone, every row for the url is
     * deleted and null is returned, just as for no row or a row without a path column.
     */
    public OpenFileEntry getByUrl(String url) {
        OpenFileEntry entry;
        String sql = selectSqlByUrl(url);
        ArrayList<String[]> queryDatas = this.database.query(sql);
        if ((queryDatas == null) || (queryDatas.size() <= 1))
            entry = null;
            else{
                String[] row = (String[]) queryDatas.get(1);
                String filename = getColumn(row, 2);
                if (filename != null){
                    if (new File(filename).exists()) {
                        entry = new OpenFileEntry();
                        entry.fileName = filename;
                        entry.url = getColumn(row, 1);
                        entry.updateTime = getColumn(row, 3);
                    } else {
                        String deleteSql = deleteSqlByUrl(url);
                        this.database.execute(deleteSql);
                        entry = null;
                    }
                }
                else
                    entry = null;
            }
        return entry;
    }

    /**
     * Builds the target path from a fresh name made by AppUtil.createFileName in the cache
     * directory, and copies only if the source exists; the path is returned either way, so it may
     * name no file.
     */
    public String cacheFile(String sourcePath, String suffix) {

        String cacheDir = getCacheDirectory();
        String fileName = AppUtil.createFileName(cacheDir, suffix);
        StringBuffer buffer = new StringBuffer();
        buffer.append(cacheDir).append('/').append(fileName);
        String targetPath = buffer.toString();
        File sourceFile = new File(sourcePath);
        if (sourceFile.exists()) {
            AppUtil.copyFile(sourcePath, targetPath);
        }
        return targetPath;
    }

    /**
     * Never returns null: a missing or header-only result gives an empty list, and rows without a
     * path column are left out.
     */
    public ArrayList<OpenFileEntry> getAll() {
        ArrayList<OpenFileEntry> entries = new ArrayList<OpenFileEntry>();
        ArrayList<String[]> res = this.database
                .query("select * from OpenFileCaches;");

        if ((res == null) || (res.size() <= 1)) {
            return entries;
        }
        for (int i = 1; i < res.size(); i++) {
            String[] row = (String[]) res.get(i);
            String filename = getColumn(row, 2);
            if (filename != null) {
                OpenFileEntry openFileEntry = new OpenFileEntry();
                openFileEntry.fileName = filename;
                openFileEntry.url = getColumn(row, 1);
                openFileEntry.updateTime = getColumn(row, 3);
                entries.add(openFileEntry);
            }
        }

        return entries;

    }

    /**
     * Runs the whole sys createopenfiletable.sql script as one execute call.
     */
    public void createTable(Context context) {
        String filepath = AppUtil
                .getFilePath("sys", "createopenfiletable.sql");
        String script = FileUtil.readText(filepath, context);
        this.database.execute(script);
    }

    /** Creates the OpenFileCaches table of a new database. */
    public void createTables(Context context) {
        createTable(context);
    }

    /** Brings the cache up to date when the database opens: expired entries and stray files go. */
    public void loadData() {
        checkFiles2();
    }

    /**
     * First removes every listed file, then deletes all rows, including rows getAll left out and
     * rows whose own delete failed.
     */
    public void clear() {
        deleteDataByCount2(0);
        String sql = "delete from OpenFileCaches;";
        this.database.execute(sql);
    }

    /**
     * Escaping doubles single quotes, so a'b becomes 'a''b' and stays inside the literal.
     */
    public static String selectSqlByUrl(String url) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("select * from OpenFileCaches where ");
        buffer.append("url = '").append(escapeSql(url)).append("' ");
        return buffer.append(';').toString();
    }

    /**
     * Deletes every row with that url, so duplicate rows for one url go together.
     */
    public static String deleteSqlByUrl(String url) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("delete from OpenFileCaches where ");
        buffer.append("url = '").append(escapeSql(url)).append("' ");
        return buffer.append(';').toString();
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
