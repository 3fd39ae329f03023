/*
 * A signature pad drawn inside an HTML page. Touch moves inside the signing area draw line
 * segments into an off-screen bitmap, and onDraw paints that bitmap with an OK button and a delete
 * button in a strip below it. onDraw creates the bitmap once, either blank or loaded from an
 * earlier file. The touch handlers hit-test against the rectangles that onDraw last computed.
 * Releasing on delete wipes the bitmap; releasing on OK saves it as a PNG, asks for the page to be
 * removed and reports the saved path through the page's event module.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.PageRemoveRequest;
import com.welmerex.gaea.client.core.event.SignResultEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HandSignView2 extends HtmlView2 {
	// 触发判断
	private final static float touchSlop= AppUtil.dipToPx(4);
	// 是否是空的
	private boolean blank = true;
	/**
	 * Start of the next segment, in the event's view-local coordinates. It stays (-1, -1) until a
	 * touch-down lands in the signing area.
	 */
	private Point lastPoint;
	//签名区域
	private Rect2 signArea;
	//保存区域
	private Rect2 okButtonArea;
	//清除区域
	private Rect2 deleteButtonArea;
	//画布区域
	private Rect2 canvasArea;
	// 路径
	private Path path;
	// 画笔
	private Paint paint;
	//bitmap
	private Bitmap signBitmap;	
	//图形画布
	private Canvas signCanvas;
	//保存路径
	private String savePath;
	//文件名
	private String fileName3;
	//笔迹宽度
	public int strokeWidth;
	//笔迹颜色
	public int penColor;
	//背景颜色
	private int backgroundColor;
	/**
	 * Fallback image loaded when the fileName3 file is missing or empty; clear() deletes this
	 * file.
	 */
	private String defaultFilePath;
	/**
	 * The four image names are read from style-sheet properties in loadResources. The click images
	 * are drawn only while needsRepaint() is true.
	 */
	public String deleteButtonImage;
	public String okButtonImage;
	public String deleteClickImage;
	public String okClickImage;	
	
	public HandSignView2(HtmlNode node) {
		super(node);
		this.flags |= 1;
		this.lastPoint = new Point(-1, -1);
		menuPos = new Rect2();
		this.signArea = new Rect2();
		this.okButtonArea = new Rect2();
		this.deleteButtonArea = new Rect2();
		this.canvasArea = new Rect2();
		this.strokeWidth = 2;
		this.penColor = ColorDefaults.FOREGROUND;
		this.fileName3 = "";
		this.path = new Path();
		this.paint = new Paint();
		this.padding = new Padding(12, 8, 12, 8);
		this.defaultFilePath = "";
		// Must run after paint is allocated above, because it configures that Paint.
		this.initSettings();
	}
	
	private void initSettings() {
		AttrMap attrs = this.getAttributes();
		// The save directory falls back to the app's "tmp" data path when the attribute is empty.
		this.savePath = attrs.getString(267, "");
		if(this.savePath.length() <= 0){
			this.savePath = AppUtil.getAppDataPath("tmp");
		}
		this.disabled = attrs.getBoolean(222, false);
		this.busy = attrs.getBoolean(215, false);
		this.fileName3 = attrs.getString(357, "");
		this.penColor = attrs.getIntOrDefault(333, ColorDefaults.FOREGROUND, false);
		this.strokeWidth = attrs.getInt(332, 2);
		this.defaultFilePath = attrs.getString(788, ""); 
	
		if (this.strokeWidth <= 0) {
			this.strokeWidth = 2;
		}
		this.paint.setAntiAlias(true);
		this.paint.setDither(true);
		this.paint.setColor(penColor);
		this.paint.setStyle(Paint.Style.STROKE);
		// Round joins and caps let the short segments, drawn one per move event, meet without
		// visible gaps.
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeCap(Paint.Cap.ROUND);
		this.paint.setStrokeWidth(AppUtil.dipToPx(this.strokeWidth));
	}

	private void loadResources() {
		this.backgroundColor = ColorDefaults.BACKGROUND;
		this.renderMode = StringResources.DEFAULT_RENDER_MODE;	

		// Style values land in reused fields: scrollX takes the border radius (default 4 dip),
		// renderMode the border colour and baseFontSize the border width (default 1 dip).
		this.backgroundColor = this.styleSheet.getBackgroundColor(this.backgroundColor, true);
		this.scrollX = this.styleSheet.getBorderRadius(AppUtil.dipToPx(4));
		this.renderMode = this.styleSheet.getBorderColor(this.renderMode, false);
		this.baseFontSize = this.styleSheet.getBorderWidth(AppUtil.dipToPx(1));
		this.okButtonImage = (String)this.styleSheet.properties.get("pop-button-ok");
		this.okClickImage = (String)this.styleSheet.properties.get("pop-button-ok-click");
		this.deleteButtonImage = (String)this.styleSheet.properties.get("pop-button-delete");
		this.deleteClickImage = (String)this.styleSheet.properties.get("pop-button-delete-click");
		return;
	}

	public boolean saveSignature(){
		boolean success = false;
		// A blank pad returns false without writing. A missing or recycled bitmap returns true
		// with nothing written.
		if (!this.blank){			
			if(this.signBitmap!=null && !this.signBitmap.isRecycled()){							
				StringBuffer buf = new StringBuffer();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				Date date = new Date(System.currentTimeMillis());
				buf.append(this.savePath);
				if (!this.savePath.endsWith("/")) {
					buf.append("/");
					this.savePath = this.savePath.substring(0, this.savePath.length()-2);
				}					
				//保存指定文件名
				if(this.fileName3!=null && this.fileName3.length()>0){
					buf.append(this.fileName3);
					buf.append(".png");
					this.fileName3 = buf.toString();
				}
				else{
					buf.append("tmp");
					buf.append(sdf.format(date));
					buf.append(".png");
					this.fileName3 = buf.toString();
				}
							
				File file = null;
				try {
					file = FileUtil.createFile(fileName3);

					FileOutputStream out = new FileOutputStream(file);
					// PNG is lossless, so the quality value 75 is ignored by the compressor.
					this.signBitmap.compress(Bitmap.CompressFormat.PNG, 75, out);
					out.flush();
					out.close();
					success = true;
				}catch (IOException e) {
					Log.e("MyHandSignView","saveToFile():"+e.getMessage());
					// fileName3 is cleared so the result event carries no path for a failed write.
					fileName3 = "";
					success = false;
				}	
			}
			else{
				success = true;
			}
		}
		return success;
	}

	@Override
	public int getDefaultStyle(int what, Context context) {
		int width = 0;
		HtmlPage2 page;
		// what 0 gives the page width and what 1 the page height, also cached in rowIndex and
		// spacing. Any other value gives 0.
		switch (what) {
		case 0:
			page = this.getPage();
			this.rowIndex = page.pageRect.width;
			width = this.rowIndex;
			break;
		
		case 1:
			page = this.getPage();
			this.spacing = page.pageRect.height;
			width = this.spacing;
			break;
		}
		return width;
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, Callback cb) {
		this.menuPos.set(rect);
		if (!this.loaded){
			this.loadResources();
			this.loaded = true;
		}
		this.canvasArea.set(this.menuPos);
		ImageLoader2 loader2 = ImageLoader2.getInstance();		
		painter.drawBackground(this.canvasArea, this.backgroundColor, this.renderMode,
						this.scrollX, this.baseFontSize, false, -1.0);
		this.signArea.set(this.canvasArea);
		// The signing area is the canvas shrunk by the border width, minus a 45 dip strip at the
		// bottom that holds the buttons.
		this.signArea.inflate(-this.baseFontSize);
		this.signArea.height = this.signArea.height-AppUtil.dipToPx(45);

		// The bitmap is built only once, when it is still null and the area has a positive size.
		// The source order is the fileName3 file, then defaultFilePath if it is set, else a blank
		// bitmap.
		if(this.signBitmap==null && this.signArea.width>0 && this.signArea.height>0){			
			File file = new File(this.fileName3);
			String tmpFileName = this.fileName3;
			
			if ((!file.exists() || file.length() <= 0) && (this.defaultFilePath!=null && this.defaultFilePath.length()>0)) {
				file = new File(this.defaultFilePath);
				tmpFileName = this.defaultFilePath;
			}
			
			try {	
				if (!file.exists() || file.length() <= 0) {
					try {
						this.signBitmap = Bitmap.createBitmap(this.signArea.width, this.signArea.height, Bitmap.Config.ARGB_8888);			
						this.signCanvas = new Canvas(this.signBitmap);
						this.signCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
					}catch (OutOfMemoryError e) {
						// If a full-size bitmap runs out of memory, a quarter-size one (width/4 ×
						// height/4) is used. drawBitmap still stretches it over signArea.
						this.signBitmap = Bitmap.createBitmap(this.signArea.width/4,
							this.signArea.height/4, Bitmap.Config.ARGB_8888);
			
						this.signCanvas = new Canvas(this.signBitmap);
						this.signCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
					}					
				}
				else{
					try {
						Bitmap bitmap = BitmapFactory.decodeFile(tmpFileName);
						if (bitmap == null) {
							bitmap = Bitmap.createBitmap(this.signArea.width, this.signArea.height, Bitmap.Config.ARGB_8888);
						}
						// A decoded bitmap is immutable, so a mutable ARGB_8888 copy is made for
						// signCanvas to draw on.
						this.signBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
						this.signCanvas = new Canvas(this.signBitmap);
					}
					catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		if(this.signBitmap!=null && !this.signBitmap.isRecycled()){			
			painter.drawBitmap(this.signBitmap, this.signArea);
		}
		// The OK button is 60×37 dip, its right edge 8 dip (68 − 60) inside the canvas and its top
		// 45 dip above the bottom. The delete button below sits 76 dip further left, which leaves
		// a 16 dip gap.
		this.okButtonArea.width = AppUtil.dipToPx(60);
		this.okButtonArea.height = AppUtil.dipToPx(37);
		this.okButtonArea.x = this.canvasArea.getRight()-AppUtil.dipToPx(68);
		this.okButtonArea.y = this.canvasArea.getBottom()-AppUtil.dipToPx(45);

		Drawable d = loader2.getDrawable(this.okButtonImage, HtmlPage2.getCurrentApp());
		if (d != null){
			painter.drawDrawable(d, painter.getCanvas(), this.okButtonArea, this);
			d = null;
		}else{
			// When the style-sheet image cannot be resolved, the built-in handsign image kind is
			// drawn instead.
			d = loader2.loadImage(ImageKind.SYSTEM_HANDSIGN_OK, HtmlPage2.getCurrentApp());
			if (d != null){
				painter.drawDrawable(d, painter.getCanvas(), this.okButtonArea, this);
				d = null;
			}
		}
		
		if (this.needsRepaint()) {
			d = loader2.getDrawable(this.okClickImage, HtmlPage2.getCurrentApp());
			if (d != null){
				painter.drawDrawable(d, painter.getCanvas(), this.okButtonArea, this);
				d = null;
			}
		}
		
		this.deleteButtonArea.set(this.okButtonArea);
		this.deleteButtonArea.x = this.deleteButtonArea.x-AppUtil.dipToPx(76);
		d = loader2.getDrawable(this.deleteButtonImage, HtmlPage2.getCurrentApp());
		if (d != null){
			painter.drawDrawable(d, painter.getCanvas(), this.deleteButtonArea, this);
			d = null;
		}else{
			d = loader2.loadImage(ImageKind.SYSTEM_HANDSIGN_DELETE, HtmlPage2.getCurrentApp());
			if (d != null){
				painter.drawDrawable(d, painter.getCanvas(), this.deleteButtonArea, this);
				d = null;
			}
		}
		
		if (this.needsRepaint()) {
			d = loader2.getDrawable(this.deleteClickImage, HtmlPage2.getCurrentApp());
			if (d != null){
				painter.drawDrawable(d, painter.getCanvas(), this.deleteButtonArea, this);
				d = null;
			}
		}
	}

	@Override
	public boolean onEvent(TouchDownEvent e) {
		if (this.disabled || this.busy){
			return true;
		}

		// Event coordinates are view-local. Adding menuPos converts them to the page coordinates
		// in which the button and sign areas were set.
		int x = e.x + this.menuPos.x;
		int y = e.y + this.menuPos.y;
		// A press on either button does nothing here; buttons act only on touch-up.
		if (this.deleteButtonArea.contains(x, y)){
			
		}else if (this.okButtonArea.contains(x, y)){
			
		}else if (this.signArea.contains(x,y)) {
			this.lastPoint.set(e.x, e.y);
		}
		this.requestRedraw();
		return true;
	}

	@Override
	public boolean onEvent(TouchMoveEvent e) {
		if (this.disabled || this.busy){
			// 不可用状态下不处理事件
			return true;
		}

		// 点是否落在区域内
		int x = e.x + this.menuPos.x;
		int y = e.y + this.menuPos.y;
	
		if (this.deleteButtonArea.contains(x, y)){
		}else if (this.okButtonArea.contains(x, y)){
		}else if (this.signArea.contains(x,y)) {			
			// blank is cleared even for moves below the slop that draw nothing.
			blank = false;
			float dx = Math.abs(x - this.lastPoint.x);
			float dy = Math.abs(y - this.lastPoint.y);
			if (dx >= HandSignView2.touchSlop || dy >= HandSignView2.touchSlop) {
				this.path.moveTo(this.lastPoint.x, this.lastPoint.y);
				this.path.lineTo(e.x, e.y);
				// Each segment is drawn into the bitmap at once and the path is reset, so no
				// segment is drawn twice.
				this.signCanvas.drawPath(this.path, this.paint);				
				this.path.reset();

				this.lastPoint.set(e.x, e.y);
			}
		}
		this.requestRedraw();
		return true;
	}

	@Override
	public boolean onEvent(TouchUpEvent e) {
		
		// Releases outside the view are ignored, so dragging off a button cancels it.
		if (this.disabled || this.busy || this.isOutsideMenu(e.x, e.y)){
			return true;
		}
		int x = e.x + this.menuPos.x;
		int y = e.y + this.menuPos.y;
		if (this.deleteButtonArea.contains(x, y)){
			this.clear();
			this.requestRedraw();
		}else if (this.okButtonArea.contains(x, y)){
			this.confirm();
		}
		return true;
	}

	@Override
	public void release() {
		
		if(this.signBitmap!=null && !this.signBitmap.isRecycled()){
			// Recycling frees the pixel memory now. The nulled references make saveSignature treat
			// the bitmap as missing.
			this.signBitmap.recycle();
		}
		this.paint = null;
		this.signCanvas = null;
		this.signBitmap = null;


	}
		
	public void clear(){
		this.blank = true;
		if (this.signCanvas != null) {
			// CLEAR mode wipes the bitmap to transparent before it is filled with the background
			// colour.
			this.signCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			this.signCanvas.drawColor(this.backgroundColor);
		}
		// Deleting the default file keeps it from being loaded again when a bitmap is next
		// created.
		FileUtil.deleteFile(this.defaultFilePath);
	}
	
	public void confirm(){	
		// Saving runs first so fileName3 holds the written path before the removal request and the
		// result event are sent. fileName3 is reset only when an event module exists.
		boolean flag = this.saveSignature();
		HtmlPage2 page = this.getPage();
		Context appContext = GaeaManager.getAppContext();
		PageRemoveRequest r = new PageRemoveRequest();
		MessageDispatcher messageDispatcher = MessageDispatcher.getInstance();
		messageDispatcher.sendMessage(0, r, appContext);
		if(page.eventModule!=null){
			SignResultEvent e = new SignResultEvent();
			e.success = flag;
			e.path = this.fileName3;
			page.eventModule.handleEvent(e, appContext);
			this.fileName3 = "";
		}
	}
}
