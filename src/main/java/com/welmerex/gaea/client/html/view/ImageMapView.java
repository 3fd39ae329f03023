/*
 * Shows an image map: a source image scaled to fit its draw rectangle, with child nodes parsed
 * into areas that each carry a key color, an overlay image, a link and a target. On touch down the
 * touched pixel of the scaled source is matched against the area colors, and a hit loads and
 * scales that area's overlay. While the press is pending, the draw path paints a tinted copy of
 * the source with the overlay on top. The press completes through isScrollable, which fires the
 * area's link unless touch up found a scrolling parent, and the constructor's loadConfig must run
 * before initWithParent because it supplies the defaults used there.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.TapEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.BitmapUtils;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.NumberUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.util.ArrayList;

public class ImageMapView extends HtmlView2 {
	
	/**
	 * Loaded in initWithParent at full size, then replaced by a copy scaled to bounds on first
	 * draw; area hit tests read its pixels.
	 */
	private Bitmap sourceBitmap = null;
	/**
	 * Overlay of the currently touched area, scaled to bounds; null when no area is under the
	 * finger.
	 */
	private Bitmap overlayBitmap = null;
	/**
	 * Tinted copy of the scaled source, drawn under the overlay while a press is pending.
	 */
	private Bitmap resultBitmap = null;
	private Canvas canvas = null;
	private Paint paint = null;
	/**
	 * Tint color and strength used by tint; initWithParent replaces both from the view's style
	 * sheet, with highlightColor and hoverAlpha as the defaults.
	 */
	private int maskColor = Color.parseColor("#ffffff");
	private int highlightColor = Color.parseColor("#ffffff");
	private float alpha = 0.7f;
	private float hoverAlpha = 0.7f;
	/**
	 * Size of the source image as loaded, before scaling; stays 0 when loading fails.
	 */
	private int originalWidth;
	private int originalHeight;
	private String imageUrl = "";
	
	/**
	 * Holds MapArea objects in child-node order, so the first matching area wins a hit test.
	 */
	private ArrayList areas = new ArrayList();

	public ImageMapView(HtmlNode pNode5) {
		super(pNode5);
		init();
		loadConfig();
	}
	
	/**
	 * Looks up the style rule for this element type and tag id (attribute 203) and, when one
	 * exists, takes the highlight color and alpha from it.
	 */
	private void loadConfig() {
		HtmlPage2 page = this.getPage();
		int tagName = StyleManager.getInstance().getElementType(this);
		
		String tagId = this.getAttributes().getString(203, "");
		ViewStyle style = StyleManager.getInstance().findStyleRule(tagName,
				page.appId, tagId);
				
		if(style!=null) {
			highlightColor = style.sheet.getMaskColor(highlightColor);
			hoverAlpha = style.sheet.getAlpha(hoverAlpha);
		}
	}
	
	/**
	 * Only unset dimensions (negative values) are derived, keeping the source aspect ratio. With a
	 * 400x300 source and a fixed width of 200, the height becomes 200*300/400 = 150; with a fixed
	 * height of 150, the width becomes 200 and is then capped at parentWidth. When both are unset,
	 * the width takes parentWidth unless that is -1, and the height is scaled from it.
	 */
	private void computeSize(int parentWidth, int parentHeight) {
		if ((viewWidth > 0) && (viewHeight < 0)) { // fix width
			if (originalWidth > 0) {
				viewHeight = viewWidth * originalHeight / originalWidth;
			}
			
		} else if ((viewWidth < 0) && (viewHeight < 0)) { // auto width & height
			viewWidth = (parentWidth == -1) ? viewWidth : parentWidth;
			viewHeight = AppUtil.scaleHeight(originalWidth,
					originalHeight, viewWidth);

		} else if ((viewWidth < 0) && (viewHeight > 0)) { // fix height
			if (originalHeight > 0) {
				viewWidth = viewHeight * originalWidth / originalHeight;
				viewWidth = (viewWidth > parentWidth) ? parentWidth : viewWidth;
			}
		}
	}
	
	/**
	 * NOCLICK until touch down finds an area, ONCLICK then, and BODYMOVE once touch up happens
	 * inside a scrolling parent; fireClick acts only in ONCLICK.
	 */
	ImageMapClickState clickState = ImageMapClickState.NOCLICK;
	MapArea activeArea = null;

	/**
	 * Shifts the touch point by the offset of the fitted bounds inside menuPos so it indexes the
	 * scaled source bitmap, then picks the area there. A hit replaces overlayBitmap with that
	 * area's image scaled to bounds, and a miss clears it. With no areas, the overlay and state
	 * are left as they are.
	 */
	private void updateHoverArea(int x, int y) {
        int x2, y2;
        x2 = x - (bounds.x  - menuPos.x);
        y2 = y - (bounds.y - menuPos.y);
		if (areas != null && areas.size() > 0) {
			activeArea = findAreaAt(x2, y2);
			if (activeArea != null) {
				this.overlayBitmap = FileUtil.loadBitmap(activeArea.imageUrl, this.getPage().getContext());
				if(overlayBitmap!=null){
					overlayBitmap=BitmapUtils.scale(overlayBitmap, bounds.width, bounds.height, true);
				}
				clickState = ImageMapClickState.ONCLICK;
			} else {
				overlayBitmap = null;
			}
		}
	}

	/**
	 * Strips alpha so the result compares equal to area colors given with full alpha; points
	 * outside the bitmap give 0.
	 */
	private int getPixelColor(int x, int y) {
		if (x < 0 || x >= sourceBitmap.getWidth() || y < 0
				|| y >= sourceBitmap.getHeight()) {
			return 0x00000000;
		}
		int pixel = sourceBitmap.getPixel(x, y);
		return Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel));		
	}

	/**
	 * Tries the exact pixel first. Failing that, it samples the points 20 pixels below and above,
	 * each three times, and an area needs more than two equal samples. A match at either point
	 * alone (3 samples) is therefore enough; at y = 50, the samples come from y = 70 and y = 30.
	 */
	private MapArea findAreaAt(int x, int y) {
		if (sourceBitmap == null) {
			return null;
		}
		
		// bounds has the size of the scaled source, so this keeps the pixel reads inside it.
		if (x < 0 || x >= bounds.getWidth() ||
			y < 0 || y >= bounds.getHeight()) {
			return null;
		}

		// first test
		int pixel = getPixelColor(x, y);		
		for (int i = 0; i < areas.size(); i++) {
			MapArea area = (MapArea) areas.get(i);
			if (area.color == pixel) {
				return area;
			}
		}
        
        // second pixel test
        int[] pixels = new int[6];
        pixels[0] = getPixelColor(x, y + 20);
        pixels[1] = getPixelColor(x, y - 20);
        pixels[2] = getPixelColor(x, y + 20);
        pixels[3] = getPixelColor(x, y - 20);
        pixels[4] = getPixelColor(x, y + 20);
        pixels[5] = getPixelColor(x, y - 20);
        
        for (int i = 0; i < areas.size(); i++) {
			MapArea area = (MapArea) areas.get(i);
            int color = area.color;

            int colorSimilar = 0;
            if(pixels[0] == color) { ++colorSimilar; };
            if(pixels[1] == color) { ++colorSimilar; };
            if(pixels[2] == color) { ++colorSimilar; };
            if(pixels[3] == color) { ++colorSimilar; };
            if(pixels[4] == color) { ++colorSimilar; };
            if(pixels[5] == color) { ++colorSimilar; };

            if (colorSimilar > 2) {                
                return area;
            }
        }
        return null;
	}
	
	/**
	 * Blends every fully opaque pixel toward maskColor with weight alpha and returns a new
	 * ARGB_8888 bitmap, copying other pixels unchanged. With alpha 0.7 the factor is 178.5, so a
	 * black pixel under a white mask becomes (0*76.5 + 255*178.5) >> 8 = 177.
	 */
	public Bitmap tint(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		int[] pixels = new int[width * height];
		
		int r = Color.red(maskColor);
		int g = Color.green(maskColor);
		int b = Color.blue(maskColor);
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);			
		float factor = 255 * alpha;
		
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int color = pixels[y * width + x];
				int ored = Color.red(color);
				int ogreen = Color.green(color);
				int oblue = Color.blue(color);
				int oalpha = Color.alpha(color);
				if(oalpha > 0 && oalpha == 255) {
					ored = (int)(ored * (255-factor) + r * factor) >> 8;
					ogreen = (int)(ogreen * (255-factor) + g * factor) >> 8;
					oblue = (int)(oblue * (255-factor) + b * factor) >> 8;
					pixels[y * width + x] = Color.argb(255, ored, ogreen, oblue);
				}
			}
		}
		
		Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);			    
	
		newBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return newBitmap;	
	}


	private void init() {
		this.readAttributes();
	}

	/**
	 * Reports the computed width for type 0 and the height for any other type.
	 */
	@Override
	public int getDefaultStyle(int type, Context pCtx) {
		if (type == 0) {
			return viewWidth;
		} else {
			return viewHeight;
		}
	}

	/**
	 * Starts from the default size the layout passes in, and computeSize then fills negative
	 * values from the image. Without a loaded image the defaults stand.
	 */
	@Override
	public void onLayout(int maxWidth, int maxHeight, int defaultWidth,
			int defaultHeight, Context pCtx) {
	
		this.viewWidth = defaultWidth;
		this.viewHeight = defaultHeight;
		
		if (this.sourceBitmap == null) {
			return;
		}

		try {
			computeSize(maxWidth, maxHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fitted, aspect-kept rectangle inside the draw rectangle; images are drawn into it and touch
	 * points are mapped against it.
	 */
	Rect2 bounds = new Rect2();

	@Override
	public void onDraw(Painter g, Rect2 drawRect, Context pCtx, Callback pCb) {
		this.menuPos.set(drawRect);
		
		// Runs while loaded is false: it fits bounds to the source aspect, scales the source to
		// it, copies it through a canvas into resultBitmap and tints that copy. An exception here
		// is only printed.
		if(!this.loaded){
			try {
				bounds.set(menuPos);
                bounds=AppUtil.fitRect(bounds, this.originalWidth,this.originalHeight);
				sourceBitmap = BitmapUtils.scale(sourceBitmap, bounds.width, bounds.height, true);
				
				resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				canvas = new Canvas(resultBitmap);
				paint = new Paint();
				canvas.drawBitmap(sourceBitmap, 0, 0, paint);
				this.resultBitmap = tint(resultBitmap);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// The tinted image and overlay show only during a pending press on an area; otherwise the
		// plain scaled source is drawn.
		if (pendingUpdate && overlayBitmap != null) {
			if(resultBitmap!=null){
				g.drawBitmap(resultBitmap, bounds);
			}
			if (overlayBitmap != null) {
				g.drawBitmap(overlayBitmap, bounds);
			}
		} else {
			if (sourceBitmap != null)
				g.drawBitmap(sourceBitmap, bounds);
		}
	}

	@Override
	public void initWithParent(HtmlView2 parent, Context pCtx) {
		super.initWithParent(parent, pCtx);
		
		// Attribute 253 holds the image path, which is resolved against the page's app, content,
		// push id and page stack before loading.
		imageUrl = this.attributes.getString(253, "");
		imageUrl = imageUrl.trim();
		
		imageUrl = AppUtil.resolvePath(this.getPage().appId,  imageUrl, this.getPage()
				.content, this.getPage().pushIdentifier, this.getPage().pageStack);
		
		sourceBitmap = FileUtil.loadBitmap(imageUrl, pCtx);
		if(sourceBitmap!=null){
			originalWidth = sourceBitmap.getWidth();
			originalHeight = sourceBitmap.getHeight();
		}
		
		// Relies on loadConfig having run in the constructor, because its values serve as the
		// defaults here.
		this.maskColor = styleSheet.getMaskColor(highlightColor);
		this.alpha = styleSheet.getAlpha(hoverAlpha);

		// Parse map area.
		HtmlNode p = this.node;
		int childCount = p.getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				MapArea area = new MapArea(this);
				HtmlNode child = p.getChild(i);
				area.shape = child.attributes.getString(
						228, "");
				String coords = child.attributes.getString(
						279, "");
				area.imageUrl = AppUtil.resolvePath(this.getPage().appId, 		
						coords, this.getPage().content, this
								.getPage().pushIdentifier, this.getPage().pageStack);
				area.href = child.attributes.getString(
						216, "");
				String identify = child.attributes.getString(
						206, "");
				if(identify != null && identify.length() > 0) {
					area.color = NumberUtil.parseColor(identify, 0, true);
				}
				area.target = child.attributes.getString(
						234, "");
				areas.add(area);
			}
		}
	}

	/**
	 * Opens the active area's href with its parsed target only after touch down hit an area and no
	 * scroll move was seen, and only when the link item has a name.
	 */
	private void fireClick() {
		if (activeArea == null || clickState != ImageMapClickState.ONCLICK) {
			return;
		}

		if (activeArea.href != null && activeArea.href.length() > 0) {
			HtmlPage2 page = this.getPage();
			String href = normalizeUrl(activeArea.href);
			AttrItem attrItem = this.createLinkWithDefaults(href, "", "",
					AppUtil.parseTarget(activeArea.target));
			if ((attrItem != null) && (attrItem.name != null) && (attrItem.name.length() > 0)) {
				page.openLink(attrItem, this,false,GaeaManager.getAppContext());
			}
		}
	}
	
	/**
	 * A tap ends the pending press, so the next draw shows the plain image.
	 */
	@Override
    public boolean onEvent(TapEvent e)
    {
    	this.pendingUpdate = false;
        this.requestFocus(true);
        this.requestRedraw();
        return this.showPopupText();
    }
    
    /**
     * Each press starts from no area and NOCLICK, so an area left from an earlier press cannot
     * fire.
     */
    @Override
    public boolean onEvent(TouchDownEvent e)
    {
        this.activeArea = null;
        this.clickState = ImageMapClickState.NOCLICK;
        e.pressTask.downView=this;
        this.requestFocus(true);
        this.pendingUpdate = true;
        this.updateHoverArea(e.x,e.y);
        this.requestRedraw();
        return true;
    }
    
    /**
     * Claims the release only when the view is enabled, the press is still pending and the point
     * is inside the view. In a scrolling parent it marks BODYMOVE instead, which keeps fireClick
     * from opening the link, and returns false.
     */
    @Override
    public boolean onEvent(TouchUpEvent e)
    {
    	boolean canDispatch=false;
    	if (!this.disabled && this.pendingUpdate && !this.isOutsideMenu(e.x,e.y)) {
    		e.pressTask.upView = this;
            if (this.hasScrollParent()) {
                this.clickState = ImageMapClickState.BODYMOVE;
            }
            else
            {
            	this.requestRedraw();
            	canDispatch=true;
            }
        }
    	if(canDispatch)
    	{
    		return true;
    	}
		return false;
    }
	
	/**
	 * Recycles all three bitmaps and drops the canvas and menuPos, so drawing after this needs
	 * them rebuilt.
	 */
	@Override
	public void release() {
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		sourceBitmap = null;
		
		if (resultBitmap != null && !resultBitmap.isRecycled()) {
			resultBitmap.recycle();
			resultBitmap = null;
		}
		resultBitmap = null;
		
		if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
			overlayBitmap.recycle();
			overlayBitmap = null;
		}
		overlayBitmap = null;
		
		canvas = null;
		menuPos = null;
	}

	/**
	 * Finishes a pending press: it clears the press, signals press up, fires the area link and
	 * redraws, then returns whether a press was pending.
	 */
	@Override
	public boolean isScrollable() {
		if(this.pendingUpdate)
		{
			this.pendingUpdate = false;
			this.onPressUp();
			this.fireClick();
			this.requestRedraw();
			return true;
		}
		else
		{
			return false;
		}
	}

	/** The size the map image is shown at. */
	public int viewWidth = -1;
	/**
	 * A negative value means unset; onLayout overwrites both with the layout defaults before
	 * computeSize fills the unset ones.
	 */
	public int viewHeight = -1;
}
