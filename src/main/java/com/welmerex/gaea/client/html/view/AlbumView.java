/*
 * Shows the child nodes of an HTML node as a grid of photo thumbnails, with optional captions, in
 * 2 to 4 columns, and opens PhotoActivity on the tapped or selected photo. initWithParent builds
 * the photo list and starts a RequestTask for remote images. onBytesReceived stores each download
 * in the image cache path and redraws the album or broadcasts to PhotoActivity. onLayout sizes the
 * cells and reports the total height through getDefaultStyle. onDraw loads the preview styles
 * once, paints the background and cells, and queues reloads flagged on photos, while D-pad keys
 * move selectedIndex.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.engine.ImageLoadRequest;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.PhotoActivity;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.task.RequestTask;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.NumberUtil;
import com.welmerex.gaea.client.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import android.support.v4.content.LocalBroadcastManager;

public class AlbumView extends HtmlView2 {

	public TextStyle layout;
	/**
	 * Background drawable for the album, loaded on the first draw; when it is null,
	 * drawPreviewBackground falls back to the color in styleValue.
	 */
	private Drawable previewImage = null;
	/**
	 * loadTask runs the initial downloads from preloadQueue and reloadTask the later ones from
	 * refreshQueue; a new task starts only when the previous one is null or FINISHED, and release
	 * cancels both.
	 */
	public RequestTask loadTask;
	public RequestTask reloadTask;
	private Context context;

	/**
	 * Position in photos of the focused cell, -1 when none; the D-pad methods move it and
	 * drawPhotos highlights it.
	 */
	public int selectedIndex;
	public ArrayList<ImageLayout> photos;
	public ArrayList<PhotoActivity.Photo> photoList;
	public int previewColor;
	/**
	 * preloadQueue collects the ImageLoadRequests built by queuePhotoLoad; refreshQueue is swapped
	 * in for it during queueDownloads so reload requests land in a separate list.
	 */
	private ArrayList preloadQueue;
	private ArrayList refreshQueue;
	public AlbumLayout layoutInfo;
	/**
	 * Per-cell, caption and thumbnail sizes, recomputed by layoutCells from the available width.
	 */
	public Size cellBounds;
	public Size captionBounds;
	public Size imageBounds;
	public int columns;
	public boolean hideCaption;
	public String defaultIcon;
	/**
	 * Source of imageIndex values handed out by nextId; that index is what ties a finished
	 * download back to its photo.
	 */
	private int idCounter;
	public String previewBgImage;
	public String previewBgColor; 
	public String previewFontColor; 
	public String previewFontSize;


	public AlbumView(HtmlNode node) {
		super(node);
		flags |= 1;
		loaded = false;
		idCounter = 0;
		columns = 3;
		hideCaption = false;
		previewBgImage = "";
		previewBgColor = ""; 
		previewFontColor = "";
		previewFontSize = "";		
		previewColor = ColorDefaults.DEFAULT_COLOR;
		selectedIndex = -1;
		photos = new ArrayList();
		photoList = new ArrayList<PhotoActivity.Photo>();
		preloadQueue = new ArrayList();
		refreshQueue = new ArrayList();
		layoutInfo = new AlbumLayout();
		menuPos = new Rect2();
		cellBounds = new Size();
		captionBounds = new Size();
		imageBounds = new Size();
		// Reads columns, hideCaption and defaultIcon at construction, so they are set before
		// initWithParent and the first layout.
		loadConfig();
	}

	/**
	 * The font height returned here becomes the caption height in layoutCells; sizes are scaled
	 * when isScaled() holds.
	 */
	private TextStyle buildLayout() {
		int style = styleSheet.getFontWeight(8) | styleSheet.getFontStyle();
		int fontSize = styleSheet.getFontSizeValue(
				AppUtil.getScaledSize(1.0, isScaled()), isScaled());
		return StringResources.fontManager.getFont(style, fontSize);
	}

	private void fillPhotoList() {
		int bgColor = styleSheet.getPreviewBgColor(-1,false);
		this.photoList.clear();
		for (int i = 0; i < this.photos.size(); i++) {
			PhotoActivity.Photo photo = new PhotoActivity.Photo();
			ImageLayout ip = (ImageLayout) this.photos.get(i);
			photo.remote = (ip.imageUrl != null && ip.imageUrl.startsWith("http://"));
			photo.networkImage  = ip.networkImage;
			photo.altText = ip.altText;
			photo.bgColor = bgColor;
			photo.imageUrl = ip.imageUrl;
			photo.id = String.valueOf(ip.imageIndex);
			photo.label = ip.label;
			photoList.add(photo);
		}
	}
	
	/**
	 * Runs on the first onDraw only. The background image is kept only if the resolved file exists
	 * and is non-empty, and the background color goes into styleValue. Missing preview entries in
	 * the style map become empty strings. It then recomputes the cell sizes for the draw width and
	 * pushes the settings into layoutInfo.
	 */
	private void loadPreviewSettings(Painter g, Rect2 bounds) {
		previewImage = null;
		String bgImage = styleSheet.getBackgroundImage("");
		if (bgImage != null && bgImage.length() > 0) {
			String fileName = resolveUrl(bgImage, "");
			File f = new File(fileName);
			if (f.exists() && f.length() > 0) {
				previewImage = ImageLoader2.getInstance().loadDrawable(
						fileName,
						HtmlPage2.getAppContext());
			}
		}
		styleValue = styleSheet.getBackgroundColor(0, true);
		previewColor = resolveColor();
		HashMap map = styleSheet.getStyleMap();
		previewFontSize = (String) map.get("previewfont-size");
		if(previewFontSize == null){
			previewFontSize = "";
		}
		previewFontColor = (String) map.get("previewcolor");
		if(previewFontColor == null){
			previewFontColor = "";
		}
		previewBgColor = (String) map.get("previewbackground-color");
		if(previewBgColor == null){
			previewBgColor = "";
		}
		
		String bgImg = styleSheet.getPreviewBackgroundImage();
		if(bgImg != null && bgImg.length() > 0){
			previewBgImage = resolveUrl(bgImg, "");
		}else{
			previewBgImage = "";
		}
		layoutCells(bounds.width);
		applyLayout(this.layoutInfo);
	}

	/**
	 * Walks photos row by row: imgRect moves right one cell width and wraps to bounds.x one cell
	 * height lower after every columns-th photo. With 3 columns, photos 0-2 fill the first row and
	 * photo 3 starts the second.
	 */
	private void drawPhotos(Painter g, Rect2 bounds, Callback callback) {
		Rect2 imgRect = new Rect2(bounds.x, bounds.y, this.cellBounds.width,
				this.cellBounds.height);
		for (int i = 0; i < this.photos.size(); i++) {
			ImageLayout ip = (ImageLayout) this.photos.get(i);

			ip.layout(imgRect, this.layoutInfo);
			ip.drawIcon(g, this.layoutInfo, callback);
			if ((i + 1) % this.columns == 0) {
				imgRect.x = bounds.x;
				imgRect.y += imgRect.height;
			} else {
				imgRect.x += imgRect.width;
			}
			// The focus fill is painted after the icon, over containerRect as set by layout, so it
			// overlays the selected cell.
			if (this.focused && this.selectedIndex == i) {
				g.fillRect(ip.containerRect,	ColorDefaults.FOCUS_COLOR, 0, -1.0,	Paint.Style.FILL);
			}
		}
	}

	/**
	 * Copies the color, font, default icon and caption flag into the shared AlbumLayout, then
	 * calls sync, so every ImageLayout drawn with it sees the same settings.
	 */
	private void applyLayout(AlbumLayout albumLayout) {
		albumLayout.color = previewColor;
		albumLayout.textStyle = layout;
		albumLayout.view = this;
		albumLayout.defaultIcon = this.defaultIcon;
		albumLayout.hideCaption = hideCaption;
		albumLayout.sync();
	}

	/**
	 * Example: width 300 with 3 columns gives cellWidth 100 and an image of 96 by 72 (96% wide,
	 * 4:3). When captions show, the caption is 98 wide and as tall as the font, so a cell is 72
	 * plus the font height. Integer division drops any remainder.
	 */
	private void layoutCells(int width) {
		this.layout = buildLayout();
		int cellWidth = width / this.columns;
		
		int imageWidth = (int) (cellWidth * 96.0 / 100.0);
		int imageHeight = (int) (imageWidth * 3.0 / 4.0);
		int captionWidth = 0, captionHeight = 0;
		if (!this.hideCaption) {
			captionHeight = this.layout.height;
			captionWidth = (int) (cellWidth * 98.0 / 100.0);
		}
		int cellHeight = imageHeight + captionHeight;
		this.cellBounds.width = cellWidth;
		this.cellBounds.height = cellHeight;
		this.captionBounds.width = captionWidth;
		this.captionBounds.height = captionHeight;
		this.imageBounds.width = imageWidth;
		this.imageBounds.height = imageHeight;
	}
	
	/**
	 * The image takes precedence over the color in styleValue; a zero color draws nothing.
	 */
	private void drawPreviewBackground(Painter painter, Rect2 rect) {
		if (previewImage != null && rect != null) {
			painter.drawImage(previewImage, painter.getCanvas(), rect,
					this);
		} else if (styleValue != 0 && rect != null) {
			painter.fillRect(rect, styleValue, 0, -1.0, Paint.Style.FILL);
		}
	}


	/**
	 * Returns without doing anything when there is no page or the index is outside photos, which
	 * covers selectedIndex -1. context is the one stored by initWithParent.
	 */
	private void openPhotoActivity(int currentPos) {
		HtmlPage2 currentPage = getPage();
		if (currentPage == null || currentPos < 0
				|| currentPos >= photos.size())
			return;
		fillPhotoList();
		ViewUtil.setCurrentView(this);
		int bgColor = styleSheet.getPreviewBgColor(-1,false);
		// fixedBgColor holds the parsed previewFontSize and is sent as preFontSize; an unparsable
		// previewFontColor yields opaque black.
		int fixedBgColor = NumberUtil.parseFontSize(previewFontSize, AppUtil.getScaledSize(1.0, isScaled()), isScaled());	
		int preFontColor = NumberUtil.parseColor(previewFontColor, 0xFF000000);
		Intent intent = new Intent(context,	PhotoActivity.class);
		Bundle bundle = new Bundle();					
		bundle.putParcelableArrayList("photoList", photoList);
		bundle.putInt("index", currentPos);	
		bundle.putBoolean("ishideCaption",hideCaption);
		bundle.putInt("preFontColor", preFontColor);
		bundle.putInt("preBgColor", bgColor);
		bundle.putInt("preFontSize", fixedBgColor);
		bundle.putString("defaultIcon", defaultIcon);
		// preBgImg is added only when a preview background image resolved to a non-blank path.
		if(previewBgImage != null && previewBgImage.trim().length()>0){
			bundle.putString("preBgImg", previewBgImage);
		}
		intent.putExtra("bundle", bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}


	/**
	 * columns accepts only 2, 3 or 4; any other value of attribute 630 falls back to 3.
	 * hideCaption holds whenever attribute 631 is present, whatever its value. defaultIcon is set
	 * only when attribute 632 resolves to an existing non-empty file, otherwise it stays null.
	 */
	private void loadConfig() {
		readAttributes();
		columns = attributes.getInt(630, 3);
		if (columns != 2 && columns != 3 && columns != 4) {
			columns = 3;
		}
		hideCaption = (attributes.getAttribute(631) != null);
		String iconAtt = attributes.getString(632, "");
		if (iconAtt.trim().length() > 0) {
			String iconUrl = resolveUrl(iconAtt, "");
			File f = new File(iconUrl);
			if (f.exists() && f.length() > 0) {
				defaultIcon = iconUrl;
			}
		}
	}
	
	/**
	 * Takes the first non-zero color found walking up the parents, or DEFAULT_COLOR if none, and
	 * passes it as the default to this view's own getColor, so a color set on this view still
	 * wins.
	 */
	private int resolveColor() {
		int color = 0;
		HtmlView2 tempView = getParent();
		while (tempView != null) {
			color = tempView.styleSheet.getColor(0,false);
			if (color != 0) {
				break;
			}
			tempView = tempView.getParent();
		}
		if (color == 0) {
			color = ColorDefaults.DEFAULT_COLOR;
		}
		return color = styleSheet.getColor(color, false);
	}
	
	@Override
	public int getDefaultStyle(int type, Context context) {
		switch (type) {
		case 0:
			return this.rowIndex;
		case 1:
			return this.spacing;
		default:
			return 0;
		}
	}

	@Override
	public void onLayout(int width, int x, int y, int parentWidth,
							Context context2) {
		this.rowIndex = width;
		this.spacing = 0;
		layoutCells(width);
		// Height is rows times cell height, with rows rounded up: 7 photos in 3 columns give 6/3+1
		// = 3 rows. With no photos the height stays 0.
		if (this.photos.size() > 0) {
			this.spacing = ((this.photos.size() - 1) / this.columns + 1)
					* this.cellBounds.height;
		}
	}

	/**
	 * At the first cell, or with nothing selected, the left key is passed on through postMessage.
	 */
	public void selectPrevious(Context context2) {
		if (this.selectedIndex > 0) {
			this.selectedIndex--;
			requestRedraw();
		} else {
			postMessage(KeyEvent.KEYCODE_DPAD_LEFT, context2);
		}
	}


	@Override
	public void onDraw(Painter g, Rect2 bounds, Context context2,
						  Callback callback) {

		// menuPos keeps the drawn bounds so the touch-up handler can shift view-relative points
		// into the coordinates of containerRect.
		this.menuPos.set(bounds);
		// Runs on every draw, picking up photos flagged for reload.
		queueDownloads();
		Rect2 clipStack = g.getClip();
		Rect2 newClip = Rect2.intersect(clipStack, bounds);
		// The canvas save and the narrowed clip are undone at the end, so drawing stays inside
		// both bounds and the incoming clip and later views keep their own clip.
		int currentLayer = g.getCanvas().save();
		g.setClip(newClip, this.getPage());
		if (!this.loaded) {
			loadPreviewSettings(g, bounds);
			this.loaded = true;
		}
		drawPreviewBackground(g, bounds);
		drawPhotos(g, bounds, callback);
		g.restoreClip(clipStack, this.getPage());
		g.getCanvas().restoreToCount(currentLayer);
	}

	/**
	 * Builds background ImageLoadRequests into preloadQueue: lParam 0 for imageUrl when needLoad,
	 * lParam 1 for label when needLabel. Each is tagged with the photo's imageIndex and has this
	 * view as listener. A URL already in the cache is rewritten to its cache path instead. A
	 * non-http image URL marks the photo as not a network image.
	 */
	public void queuePhotoLoad(ImageLayout ip, boolean needLoad,
			boolean needLabel) {
		HtmlPage2 page = getPage();
		if (needLoad) {
			if (ip.imageUrl != null && ip.imageUrl.startsWith("http")) {
				if (FileUtil.isFileCached(ip.imageUrl, ActionEvent.imageCachePath)) {
					ip.imageUrl = ActionEvent.imageCachePath + AppUtil.toCacheFileName(FileUtil.getFileName(ip.imageUrl));
					// Returning here also skips the label branch for this call.
					return;
				}
				ip.networkImage = true;
				ImageLoadRequest request = new ImageLoadRequest(page.appId,6);				
				request.showProgress = false;
				request.background = true;
				request.cancelable = false;
				request.page = page;
				if (request.page.clientInfo != null) {
					request.clientInfo = request.page.clientInfo;
				}
				if (request.page.pushIdentifier != null && request.page.pushIdentifier.length() > 0){
					request.params.put("pushidentifier", request.page.pushIdentifier);
				}
				if(request.page.channelId != null && request.page.channelId.length() > 0){
					request.params.put("channelid", request.page.channelId);
				}
				request.listener = this;
				request.retryCount = 0;
				request.params.put("url", ip.imageUrl);
				request.params.put("appid", request.page.appId);
				if (page.charset.length() > 0)
					request.params.put(
							"charset",
							page.charset);
				request.tag = ip.imageIndex;
				request.lParam = 0;
				this.preloadQueue.add(request);
			} else {
				ip.networkImage = false;
			}
		}
		if (needLabel) {
			if (ip.label != null && ip.label.startsWith("http")) {
				if (FileUtil.isFileCached(ip.label, ActionEvent.imageCachePath)) {
					ip.label = ActionEvent.imageCachePath + AppUtil.toCacheFileName(FileUtil.getFileName(ip.label));
				} else {
					ip.disabled = false;
					ImageLoadRequest request = new ImageLoadRequest(page.appId,6);			
					request.showProgress = false;
					request.background = true;
					request.cancelable = false;
					request.page = page;
					request.clientInfo = request.page.clientInfo;
					if (request.page.pushIdentifier != null && request.page.pushIdentifier.length() > 0){
						request.params.put("pushidentifier", request.page.pushIdentifier);
					}
					if(request.page.channelId != null && request.page.channelId.length() > 0){
						request.params.put("channelid", request.page.channelId);
					}					
					request.listener = this;
					request.retryCount = 0;
					request.params.put("url", ip.label);
					request.params.put("appid", request.page.appId);
					if (page.charset.length() > 0)
						request.params.put(
								"charset",
								page.charset);
					request.tag = ip.imageIndex;
					request.lParam = 1;
					this.preloadQueue.add(request);
				}
			}
		}
	}

	@Override
	public void initWithParent(HtmlView2 parent, Context context2) {
		// reloadPhotos runs after super.initWithParent, and queuePhotoLoad uses getPage() for
		// every request; context is stored last and is used by openPhotoActivity and
		// onBytesReceived.
		super.initWithParent(parent, context2);
		reloadPhotos();
		this.layout = buildLayout();
		this.context = context2;
	}

	// lParam 1 refreshes the preview activity, lParam 0 redraws the album itself
	@Override
	public void onBytesReceived(byte[] streamData, int streamLength, int lParam, String mimeType) {
		// Handles only the photo whose imageIndex equals streamLength. If its cache file already
		// exists it is used as is; otherwise streamData is written there and registered with
		// ImageLoader2. A label update rebuilds photoList and broadcasts it with the photo's
		// position; an image update redraws. A failed write is only logged.
		for (int i = 0; i < this.photos.size(); i++) {
			ImageLayout ip = (ImageLayout) this.photos.get(i);
			if (ip.imageIndex != streamLength) {
				continue;
			}
			String file = ActionEvent.imageCachePath;
			String fileName = "";
			if (lParam == 1) {
				fileName = FileUtil.getFileName(ip.label);
			} else if (lParam == 0) {
				fileName = FileUtil.getFileName(ip.imageUrl);
			}
			// The cache name is derived the same way as in queuePhotoLoad, so a file cached
			// earlier is found under the same path.
			fileName = AppUtil.toCacheFileName(fileName);
			file += fileName;
			
			if(new File(file).exists()){				
				if (lParam == 1) {
					ip.label = file;
					this.fillPhotoList();
					Intent intent = new Intent();
					intent.setAction("com.welmerex.gaea.client.html.activity.PhotoActivity");
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("photoList", photoList);
					bundle.putInt("index", i);
					intent.putExtra("bundle", bundle);										
					LocalBroadcastManager.getInstance(
							this.context).sendBroadcast(intent);
					streamData = null;
				} else if (lParam == 0) {
					ip.imageUrl = file;
					this.requestRedraw();
					streamData = null;
				}
				continue;
			}
			File f = new File(file);
			if (!f.exists()) {
				boolean success = FileUtil.writeFile(file,
						streamData);
				if (success) {
					ImageLoader2.getInstance().addToCache(fileName, file);
				}
				if (lParam == 1 && success) {
					ip.label = file;
					this.fillPhotoList();
					Intent intent = new Intent();
					intent.setAction("com.welmerex.gaea.client.html.activity.PhotoActivity");
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("photoList", this.photoList);
					bundle.putInt("index", i);
					intent.putExtra("bundle", bundle);
					LocalBroadcastManager.getInstance(
							this.context).sendBroadcast(intent);
					streamData = null;
				} else if (lParam == 0 && success) {
					ip.imageUrl = file;
					this.requestRedraw();
					streamData = null;
				} else {
					Log.e("AlbumView",
							"setImageBody():Error! lParam = "
									+ lParam + ", file = "
									+ f);
				}
			}
			streamData = null;
		}	
	}

	/**
	 * Removes by list position. It returns false for an index outside photos; otherwise it
	 * requests relayout and repaint.
	 */
	public boolean removePhoto(int imgIndex) {
		if (imgIndex >= 0 && imgIndex < photos.size()) {
			photos.remove(imgIndex);
			RedrawRequest req = new RedrawRequest();
			req.needLayout = true;
			req.needRepaint = true;
			refreshView(req);
			return true;
		}
		return false;
	}

	@Override
	public boolean onEvent(KeyEvent2 event, Context context) {
		// Every key is reported as consumed, including keys not handled here.
		boolean consumed = true;
		if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			selectPrevious(context);
		} else if (event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			selectNext(context);
		} else if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			selectPreviousRow(context);
		} else if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			selectNextRow(context);
		} else if (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			openSelected(context);
		}
		return consumed;
	}

	@Override
	public boolean onEvent(TouchDownEvent event) {
		return true;
	}

	@Override
	public boolean onEvent(TouchMoveEvent event) {
		return false;
	}

	@Override
	public boolean onEvent(TouchUpEvent event) {
		// Touches under a scrolling parent or outside menuPos are swallowed without opening
		// anything.
		if (this.hasScrollParent() || this.isOutsideMenu(event.x, event.y)) {
			return true;
		}
		int x = event.x + this.menuPos.x;
		int y = event.y + this.menuPos.y;

		for (int i = 0; i < photos.size(); i++) {
			ImageLayout ip = (ImageLayout) this.photos.get(i);
			if (ip.containerRect.contains(x, y)) {
				this.selectedIndex = i;
				openPhotoActivity(i);
				return true;
			}
		}
		return true;
	}

	/**
	 * Any index outside 0..size-1, including -1, appends at the end; the method returns true in
	 * every case and requests relayout and repaint.
	 */
	public boolean addPhoto(ImageLayout info, int atIndex) {
		if (atIndex < 0 || atIndex >= photos.size()) {
			photos.add(info);
		} else if (atIndex >= 0 && atIndex < photos.size()) {
			photos.add(atIndex, info);			
		} else {
			return false;
		}
		RedrawRequest req = new RedrawRequest();
		req.needLayout = true;
		req.needRepaint = true;
		refreshView(req);
		return true;
	}

	/**
	 * Removes only the first photo whose description matches id, ignoring case.
	 */
	public boolean removePhotoById(String id) {
		ImageLayout ip;
		boolean valid = false;
		for (int i = 0; i < photos.size(); i++) {
			ip = (ImageLayout) photos.get(i);
			if (ip.description.equalsIgnoreCase(id)) {
				photos.remove(i);
				RedrawRequest req = new RedrawRequest();
				req.needLayout = true;
				req.needRepaint = true;
				refreshView(req);
				valid = true;
				break;
			}
		}
		return valid;
	}

	// returns the current id; the counter wraps to 0 after passing 1000000
	public int nextId() {
		// Example: at 1000001 the call returns 1000001; the pre-increment value exceeds 1000000,
		// so the counter resets and the next call returns 0.
		int result = idCounter;
		if (this.idCounter++ > 1000000) {
			this.idCounter = 0;
		}
		return result;
	}

	/**
	 * With selectedIndex -1 the first press selects 0; at the last photo the right key goes to
	 * postMessage.
	 */
	public void selectNext(Context context2) {
		if (this.selectedIndex < this.photos.size() - 1) {
			this.selectedIndex++;
			requestRedraw();
		} else {
			postMessage(KeyEvent.KEYCODE_DPAD_RIGHT, context2);
		}
	}

	/**
	 * refreshQueue is made the target of queuePhotoLoad for the loop. Photos flagged selected get
	 * an image request and photos flagged hidden a label request, collected apart from
	 * preloadQueue. The flags are cleared so each is queued once, and the reload task starts only
	 * if no earlier reload is still running.
	 */
	public void queueDownloads() {
		if (this.refreshQueue == null) {
			return;
		}
		this.refreshQueue.clear();
		ArrayList initialQueue = this.preloadQueue;
		this.preloadQueue = this.refreshQueue;
		for (int i = 0; i < this.photos.size(); i++) {
			ImageLayout ip = (ImageLayout) this.photos.get(i);

			if (ip.selected) {
				ip.selected = false;
				queuePhotoLoad(ip, true, false);
			}
			if (ip.hidden) {
				ip.hidden = false;
				queuePhotoLoad(ip, false, true);
			}
		}
		this.preloadQueue = initialQueue;
		if (this.refreshQueue.size() > 0
				&& (this.reloadTask == null || this.reloadTask.getStatus() == AsyncTask.Status.FINISHED)
				) {
			this.reloadTask = (RequestTask) new RequestTask().execute(new ArrayList[] {refreshQueue});
		}
	}

	/**
	 * Moves up one row, for example from 4 to 1 with 3 columns; from the first row the up key is
	 * passed on.
	 */
	public void selectPreviousRow(Context context2) {
		int next = this.selectedIndex - this.columns;
		if (next >= 0) {
			this.selectedIndex = next;
			requestRedraw();
		} else {
			postMessage(KeyEvent.KEYCODE_DPAD_UP, context2);
		}
	}

	/**
	 * With nothing selected and at least one photo, this selects photo 0. Otherwise it moves one
	 * row down, for example from 1 to 4 with 3 columns, and passes the key on when that would go
	 * past the last photo. An empty album always passes the key on.
	 */
	public void selectNextRow(Context context2) {
		if (this.selectedIndex >= 0 || photos.size() <= 0) {
			int next = this.selectedIndex + this.columns;
			if (next < photos.size()) {
				this.selectedIndex = next;
				requestRedraw();
			} else {
				postMessage(KeyEvent.KEYCODE_DPAD_DOWN, context2);
			}
		} else {
			this.selectedIndex = 0;
			requestRedraw();
		}
	}

	@Override
	public void release() {
		super.release();
		if (photos != null) {
			photos.clear();
		}
		if(photoList != null){
			photoList.clear();
		}
		if (preloadQueue != null) {
			preloadQueue.clear();
		}
		if (refreshQueue != null) {
			refreshQueue.clear();
		}
		if (reloadTask != null) {
			reloadTask.cancel(true);		
		}
		if (loadTask != null) {
			loadTask.cancel(true);			
		}
		layoutInfo = null;
		previewImage = null;
	}

	public void openSelected(Context context) {
		openPhotoActivity(this.selectedIndex);
	}

	/**
	 * Rebuilds photos from the node's children. Attribute 253 resolves to the label, 258 to the
	 * image URL, 233 gives the alt text and 228 the description matched by removePhotoById. Each
	 * photo gets a fresh id and a queued image request; the load task starts only when something
	 * was queued and no earlier load task is running.
	 */
	public void reloadPhotos() {
		if (this.photos == null || this.preloadQueue == null) {
			return;
		}
		this.photos.clear();
		this.preloadQueue.clear();
		int nPhotoCount = node.getChildCount();
		for (int i = 0; i < nPhotoCount; i++) {
			ImageLayout info = new ImageLayout();
			HtmlNode photoNode = node.getChild(i);
			info.altText = photoNode.attributes.getString(233, "");
			info.tooltip = photoNode.attributes.getString(253, "");
			info.label = resolveUrl(info.tooltip, "");
			info.hint = photoNode.attributes.getString(258, "");
			info.imageUrl = resolveUrl(info.hint, "");
			info.description = photoNode.attributes.getString(228, "");
			info.imageIndex = this.nextId();
			queuePhotoLoad(info, true, false);
			this.photos.add(info);
		}
		if (this.preloadQueue.size() > 0
				&& (this.loadTask == null || this.loadTask.getStatus() == AsyncTask.Status.FINISHED)
				) {
			this.loadTask = (RequestTask) new RequestTask().execute(new ArrayList[] {preloadQueue});
		}
	}

}
