/*
 * Builds markup strings for the client's file browser screens, either from the local file system
 * or from a preview list in an XML file. Each method appends tags such as filebrowserselect and
 * filebrowseritem to a StringBuffer and returns the finished text for the caller to render. The
 * save view also writes the browsed path into the DownloadManager instance, so that state lives
 * outside this class. The browse view takes its title bar and background values from a style
 * sheet, and it can leave out the html, header and body wrapper so that only item tags are
 * returned.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.app.DownloadManager;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.database.Database;
import com.welmerex.gaea.client.config.xml.SettingLoader;
import com.welmerex.gaea.client.config.xml.XmlNode;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FileBrowserHtmlBuilder {

	
	/**
	 * Produces a save dialog page: a filename field, a button that runs script:savefile, a path
	 * selector and one item for each visible subdirectory of path. Plain files are never listed
	 * here, so the user can only move between folders.
	 */
	static public String buildSaveFileHtml(String filename, String path) {
		//download currentPath 
		DownloadManager.getInstance((Database) null).currentPath = path;
		
		File file = new File(path);
		
		if(file.getParent() == null) {
		}
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<html>\r\n");
		
		//header
		buffer.append("<header style=\"background-color:rgb(232,232,232);margin:0\">\r\n");
		
		//filename
		buffer.append("<input type=\"text\" name=\"filename\" style=\"width:70%\" ");
		// The filename is escaped so that quotes or ampersands in it cannot break out of the
		// attribute value.
		buffer.append("value=\"").append(AppUtil.escapeXml(filename)).append("\" ");
		buffer.append("lineitemtype=\"").append("savefile").append("\" ");
		buffer.append("/>\r\n");
		
		//button
		buffer.append("<input type=\"button\" onclick=\"script:savefile\" width=\"30%\" ");
		buffer.append("value=\"").append(StringResources.getString("exmobi_res_msg_save", GaeaManager.getAppContext())).append("\" ");
		buffer.append("/>\r\n");		
		
		//display root path
		buffer.append("<filebrowserselect ");
		buffer.append("lineitemtype=\"").append("savefile").append("\" ");
		buffer.append("path=\"").append(AppUtil.escapeXml(path)).append("\" ");
		buffer.append("/>");
		
		buffer.append("</header>\r\n");
		
	
		buffer.append("<body style=\"background-color:rgb(232,232,232);margin:0;padding:0;\" >\r\n");

		// only the sub directories are listed
		File f1 = new File(path);
		File[] files = null;
		if (f1 != null) {
			files = f1.listFiles();
		}
		// listFiles returns null when path is not a readable directory; len is then 0 and the page
		// body has no items.
		int len = files == null ? 0 : files.length;
		ArrayList<File> subDirFilesList = new ArrayList<File>(len);
		for (int i = 0; i < len; i++) {
			File cf = files[i];
			if (cf.isDirectory()) {
				subDirFilesList.add(cf);
			}
		}

		int count = subDirFilesList.size();
		for (int di = 0; di < count; di++) {
			File cf = subDirFilesList.get(di);
			
			
			String p = cf.getPath();
			// The display name is the text after the last '/', so "/sdcard/Music" gives "Music".
			// With no '/', lastIndexOf returns -1 and the whole path is used.
			String txt = p.substring(p.lastIndexOf('/') + 1, p.length());
			// Hidden directories are skipped only at this point, after the list has been filled,
			// so they still count in the list size.
			if (cf.isHidden()) {
				continue;
			}
			
			StringBuffer sbsnd = new StringBuffer(100);
			long modifyTime = cf.lastModified();
			java.util.Date d = new java.util.Date(modifyTime);
			// kk is the hour from 1 to 24, so a time just after midnight prints as "24:05". The
			// pattern also puts two spaces between the date and the time.
			sbsnd.append(new SimpleDateFormat("yyyy-MM-dd  kk:mm").format(d));
			String caption="";
			String sndcaption="";
			String icon="";
			String type="";
			
			
			if (cf.isDirectory())
			{
				caption = txt;
				sndcaption = sbsnd.toString();
				icon = AppUtil.getFileIcon("dir");
				type = new String("dir");

				StringBuffer captionBuf = new StringBuffer(50);
				// The number in brackets is the size of the whole subdirectory list for path, not
				// the contents of this folder. If path has three subdirectories, each caption
				// reads like "Music (3)".
				captionBuf.append(caption).append(" (").append(subDirFilesList.size()).append(")");
				caption = captionBuf.toString();
			}
			else
			{
				caption = txt;
				
				icon = AppUtil.getFileIcon(AppUtil.getFileExtension(txt));
				
				String fileSize = AppUtil.formatFileSize(cf.length());
				sbsnd.append("   ").append(fileSize);
				
				sndcaption = sbsnd.toString();
				type = "";
			}
			
			
			buffer.append("<filebrowseritem ");
			buffer.append("icon=\"").append(icon).append("\" ");			
			buffer.append("caption=\"").append(AppUtil.escapeXml(caption)).append("\" ");
			buffer.append("sndcaption=\"").append(sndcaption).append("\" ");
			buffer.append("type=\"").append(type).append("\" ");
			buffer.append("path=\"").append(AppUtil.escapeXml(p)).append("\" ");
			buffer.append("lineitemtype=\"").append("savefile").append("\" ");
			buffer.append(" />\r\n");
		}


		buffer.append("</body>\r\n");

		buffer.append("</html>\r\n");
		
		return buffer.toString();
	}
	
	/**
	 * Reads the XML at path and writes one filebrowseritem for each "item" child, using its
	 * caption, type and path attributes. If the XML fails to load, the result is an empty string.
	 * urlType and thumbnailUrl are copied unchanged into every item as url and purl.
	 */
	static public String buildPreviewListHtml(String path, String browserId, String urlType, String thumbnailUrl) {
		XmlNode xmlNode = SettingLoader.loadXml(path);
		
		StringBuffer buffer = new StringBuffer(200);
		
		if (xmlNode != null) {
			ArrayList<XmlNode> list = xmlNode.getChildren("item");
            for (int i = 0; i < list.size(); i++) {
                XmlNode child = list.get(i);
                String caption = child.getAttribute("caption");
                String type = child.getAttribute("type");
                String filepath = child.getAttribute("path");
                
                // If the first item is not of type "up", a "..." entry that runs script:close is
                // added before it. The list then opens with a way to close the preview, unless the
                // source already starts with an up item.
                if(i==0 && !type.equalsIgnoreCase("up")) {
                	// leading entry that closes the preview
                	buffer.append("<filebrowseritem style=\"iconwidth:40\"");
                	StringBuffer sbType = new StringBuffer();
                	sbType.append("up");

                	buffer.append("icon=\"").append(AppUtil.getPreviewIcon(sbType.toString())).append("\" ");           
        			buffer.append("caption=\"").append("...").append("\" ");
        			buffer.append("href=\"").append("script:close").append("\" ");
        			buffer.append("lineitemtype=\"").append("previewfile").append("\" ");
        			buffer.append("ispreview=\"").append("true").append("\" ");
        			buffer.append("urltype=\"").append(sbType).append("\" ");
        			
        			buffer.append(" />\r\n");
                }
                
                
            
        		buffer.append("<filebrowseritem style=\"iconwidth:40\"");
        		StringBuffer sb = new StringBuffer();
        		// The item's own type selects its icon and is also passed on as urltype.
        		sb.append(type);
        		
               
    			buffer.append("icon=\"").append(AppUtil.getFileIcon(sb.toString())).append("\" ");           
     			buffer.append("caption=\"").append(AppUtil.escapeXml(caption)).append("\" ");
    			buffer.append("filepath=\"").append(AppUtil.escapeXml(filepath)).append("\" ");
    			// The type attribute is always "preview", whatever the item's type is.
    			buffer.append("type=\"").append("preview").append("\" ");
    			buffer.append("url=\"").append(AppUtil.escapeXml(urlType)).append("\" ");
    			buffer.append("purl=\"").append(AppUtil.escapeXml(thumbnailUrl)).append("\" ");
    			buffer.append("lineitemtype=\"").append("previewfile").append("\" ");
    			buffer.append("ispreview=\"").append("true").append("\" ");
    			buffer.append("urltype=\"").append(sb).append("\" ");    			
    			buffer.append(" />\r\n");
            }
		}
		
		return buffer.toString();
	}
	
	
	/**
	 * Lists one directory for a file picker: subdirectories first, then files whose extension
	 * matches filers, a '|'-separated list such as "jpg|png". When isnavions is true, only the
	 * item tags are returned, so they can go into a page that already exists.
	 */
	static public String buildFileBrowserHtml(String path, String xmlName, String filers, boolean isnavions) {
		File file = new File(path);
		
		if(file.getParent() == null) {
		}
		
		StringBuffer buffer = new StringBuffer();
		
		String[] fileters = null;
		// The pipe is escaped because split takes a regex. "jpg|PNG" gives ["jpg", "PNG"], and
		// these are later compared with each extension case-insensitively.
		if (filers != null && filers.length() > 0)
			fileters = filers.split("\\|");
		
		String styleSheetId = xmlName;
		
		// Looks up the style sheet by the fixed code 116 and the xmlName id. Every title and
		// background value below comes from its CSS properties.
		HashMap<String, String> style = StyleManager
				.getInstance().getStyleSheet(116, styleSheetId, null).cssStyle
				.getProperties();
		String bgColor = style.get("background-color");
		if (!isnavions)
		{
			buffer.append("<html>\r\n");
			buffer.append("<head>\r\n");
			buffer.append("  <title show=\"false\" />\r\n");
			buffer.append("</head>\r\n");
			//header
			buffer.append("<header ");
			buffer.append("style=\"margin:0;padding:0;");
			buffer.append("\" >\r\n");
			
			//titlebar
			buffer.append("<titlebar ");
			String caption = style.get("title-caption");
			// A caption set in the style sheet takes priority; otherwise the localized back-to-app
			// string is used.
			if (caption != null) {
				buffer.append("caption=\"").append(caption).append("\" ");
			} else {
				buffer.append("caption=\"").append(StringResources.getString(
						"exmobi_backapp", GaeaManager.appContext))
						.append("\" ");
			}
			String title = style.get("title-title");
			if (title == null || title.length() <= 0)
				title = StringResources.getString(
						"exmobi_res_msg_inputfile_title_title",
						GaeaManager.appContext);
			if (title != null && title.length() > 0)
				buffer.append("title=\"").append(title).append("\" ");

			String icon = style.get("title-icon");
			if (icon != null && icon.length() > 0) {
				// Removes a CSS url wrapper, so "url(img/a.png)" becomes "img/a.png". Only the
				// title icon gets this; clickicon is used exactly as given.
				if (icon.startsWith("url(")) {
					icon = icon.substring(4, icon.length() - 1);
				}
				buffer.append("icon=\"").append(icon).append("\" ");
			}

			icon = style.get("title-clickicon");
			if (icon != null && icon.length() > 0) {
				buffer.append("clickicon=\"").append(icon).append("\" ");
			}

			buffer.append("hidericon=\"").append("true").append("\" ");
			buffer.append("iconhref=\"").append("script:close").append("\" ");

			buffer.append("style=\"");
			String te = style.get("title-background-color");
			if (te != null && te.length() > 0)
				buffer.append("background-color:").append(te);
			te = style.get("title-overlay");
			if (te != null && te.length() > 0)
				buffer.append(";overlay:").append(te);
			buffer.append("\"");
			buffer.append(" />\r\n");
			
			buffer.append("<filebrowserselect ");
			buffer.append("path=\"").append(AppUtil.escapeXml(path)).append("\" ");
			// The filter is placed on the selector so that moving through the path keeps the same
			// extension filter.
			buffer.append("filter=\"").append(AppUtil.escapeXml(filers)).append("\" ");
			buffer.append("/>");
			
			buffer.append("</header>\r\n");
		
	
			buffer.append("<body ");
			buffer.append("style=\"margin:0;padding:0;");
			buffer.append("background-color:").append(bgColor);
			buffer.append("\" >\r\n");
		}

		File f1 = new File(path);
		File[] files = null;
		if (f1 != null) {
			files = f1.listFiles();
		}
		// directories come first
		int len = files == null ? 0 : files.length;
		// The list is sized for every entry because it will hold both directories and matching
		// files.
		ArrayList<File> subDirFilesList = new ArrayList<File>(len);
		for (int i = 0; i < len; i++) {
			File cf = files[i];
			if (cf.isDirectory()) {
				subDirFilesList.add(cf);
			}
		}

		// then the files matching the filter
		len = files == null ? 0 : files.length;
		for (int i = 0; i < len; i++) {
			File cf = files[i];
			if (cf.isDirectory()){				
				continue;
			}
			if(filers!=null && filers.length()>0){
				
				String str = files[i].getName();
				int dot = str.lastIndexOf(".");
				// The extension is the text after the last dot, so "archive.tar.gz" gives "gz". A
				// name with no dot yields the whole name, so "README" matches only a filter entry
				// "README".
				String extension = files[i].getName().substring(dot + 1);
				for (int x = 0; x < fileters.length; x++){
					if (fileters[x].equalsIgnoreCase(extension))
						subDirFilesList.add(cf);				
				}				
			}else
				subDirFilesList.add(cf);
		}
			
		int count = subDirFilesList.size();
		for (int di = 0; di < count; di++) {
			File cf = subDirFilesList.get(di);
			
			
			String p = cf.getPath();
			String txt = p.substring(p.lastIndexOf('/') + 1, p.length());
			// Hidden entries are dropped here, after the directories-then-files order has been
			// fixed.
			if (cf.isHidden()) {
				continue;
			}
			
			StringBuffer sbsnd = new StringBuffer(100);
			long modifyTime = cf.lastModified();
			java.util.Date d = new java.util.Date(modifyTime);
			sbsnd.append(new SimpleDateFormat("yyyy-MM-dd  kk:mm").format(d));
			String caption = "";
			String sndcaption = "";
			String icon = "";
			String type = "";

			if (cf.isDirectory()) {
                caption = txt;
                // Counts the visible children of this subdirectory that pass the same filter. With
                // filter "jpg", a folder holding a.jpg, b.txt and a hidden c.jpg shows "(1)".
                // Without a filter, every visible child counts, subfolders included.
                int filecount = 0;
                File[] f2 = cf.listFiles();
                if (f2 != null) {
                    int fileCount = f2.length;
                    for (int fi = 0; fi < fileCount; fi++) {
                    	
						if (filers != null && filers.length() > 0) {

							String str = f2[fi].getName();
							int dot = str.lastIndexOf(".");
							String extension = f2[fi].getName().substring(
									dot + 1);
							for (int x = 0; x < fileters.length; x++) {
								if (fileters[x].equalsIgnoreCase(extension)
										&& f2[fi].isHidden() == false)
									filecount++;
							}
						} else if (f2[fi].isHidden() == false)
							filecount++;
                    }
                }

                sndcaption = sbsnd.toString();
                icon = AppUtil.getFileIcon("dir");
                type = new String("dir");

                StringBuffer captionBuf = new StringBuffer(50);
                captionBuf.append(caption).append(" (").append(filecount).append(")");
                caption = captionBuf.toString();
            }  else
            {
				caption = txt;
				
				// A file's icon is chosen from its extension, and the second caption adds its
				// formatted size after the date.
				icon = AppUtil.getFileIcon(AppUtil.getFileExtension(txt));
				String fileSize = AppUtil.formatFileSize(cf.length());
				sbsnd.append("   ").append(fileSize);
				
				sndcaption = sbsnd.toString();
				type = "";
			}
			
			
			buffer.append("<filebrowseritem ");
			buffer.append("icon=\"").append(icon).append("\" ");			
			buffer.append("caption=\"").append(AppUtil.escapeXml(caption)).append("\" ");
			buffer.append("sndcaption=\"").append(sndcaption).append("\" ");
			buffer.append("type=\"").append(type).append("\" ");
			buffer.append("path=\"").append(AppUtil.escapeXml(p)).append("\" ");
			// The filter goes on every item so that opening a subdirectory can list it with the
			// same extensions.
			buffer.append("filter=\"").append(AppUtil.escapeXml(filers)).append("\" ");
			buffer.append("lineitemtype=\"").append("filebrower").append("\" ");
			
			buffer.append(" />\r\n");
		}

		// The closing tags are written only when the opening wrapper was written, so the isnavions
		// output stays a bare run of items.
		if (!isnavions)
		{
			buffer.append("</body>\r\n");
			buffer.append("</html>\r\n");
		}
		return buffer.toString();
	}
	
}
