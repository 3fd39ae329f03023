/*
 * Renders an HTML marquee element on Android as a line of moving text. The text is painted into an
 * off-screen ARGB_4444 bitmap, and that bitmap is copied onto the page on each frame.
 * initWithParent reads the element's attributes and measures the text. The first onDraw sets the
 * starting rectangle, allocates the bitmap and dispatches a TimerStart. onItemChanged then moves
 * the text by a fixed step, counts loops and queues a message, and drawFrame paints the new
 * position with drawStep (wrap-around) or drawScroll (bounce). When the loop limit is reached,
 * stop() cancels the timer and the text stays at an edge; a tap or any key opens the element's
 * link.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.KillPolicy;
import com.welmerex.gaea.client.core.event.KillTask;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.TimerStart;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.NumberUtil;

import java.util.concurrent.LinkedBlockingQueue;

public class Marquee extends HtmlView2 {
	public String scrollMode;
	public String direction;
	public String content;
	/**
	 * Link target taken from the target attribute: 0 for _self, 1 for _blank and for any unknown
	 * value, 2 for _parent, 3 for _top.
	 */
	public short linkTarget;
	
	/**
	 * Direction of travel in alternate mode: 1 is moving left, 2 moving right, 3 moving up and 4
	 * moving down. onItemChanged steps bounds according to this value, and both it and drawScroll
	 * switch it when the text reaches an edge.
	 */
	public int phase; 
	/**
	 * Pixel width of cacheKey in the current font, set by scheduleTimer and used by the first
	 * onDraw to place the text.
	 */
	private int contentWidth4;
	private String label4;
	/**
	 * Text the marquee shows, read from the first child node; an element without children shows an
	 * empty string.
	 */
	private String cacheKey;
	private int textColor;
	private int bgColor;
	private MessageLoopThread timer = null;
	/**
	 * Monitor held while onItemChanged adds to messageQueue.
	 */
	public Object [] lock = new Object [0];
	
	/**
	 * Scaled form of the initial 25, used by initWithParent when the style gives no positive
	 * distance.
	 */
	private int defaultAmount;
	private int scrollAmount = 25;
	/**
	 * -1 turns off every loop-limit check. initWithParent maps 0 to -1, and drawFrame maps any
	 * non-positive value to -1.
	 */
	public int loopCount = -1;
	/**
	 * Interval attribute, raised to at least 50 by initWithParent and copied into each TimerStart.
	 */
	public int interval=100;
	/**
	 * Off-screen bitmap the text is painted into. canvas and renderer both draw into it and are
	 * created together with it in onDraw.
	 */
	private Bitmap buffer;
	private Canvas canvas;
	private Painter renderer;
	private Drawable background = null;
	/**
	 * Set when the loop limit is reached; drawFrame then only repaints the text at its resting
	 * place.
	 */
	private boolean finished = false;
	/**
	 * true in scroll mode (wrap around), false in alternate mode (bounce).
	 */
	public boolean scrolling = false;
	/**
	 * While false and the view is enabled, onDraw dispatches a TimerStart instead of drawing. The
	 * first onDraw and every stop() set it to true.
	 */
	public boolean stopped;
	
	/**
	 * Id given to TimerStart and KillTask. onDraw fills it from getScreenHeight() while it is
	 * still zero.
	 */
	public int timerId; 
	/**
	 * Pixels moved per update: 4, scaled by AppUtil.scaleInt.
	 */
	private int step;
	/**
	 * Current rectangle of the text in the marquee's own coordinates, with the origin at the
	 * top-left of menuPos.
	 */
	private Rect2 bounds;
	/**
	 * Loops counted so far, compared against loopCount; only onUnload resets it.
	 */
	private int loopsDone;
	/**
	 * Background image path resolved in onDraw; an empty string means no background image.
	 */
	private String text;
	
	/**
	 * Receives a Message with arg1 set to 1001 after each position update in onItemChanged.
	 */
	public LinkedBlockingQueue messageQueue;
	
	public Marquee(HtmlNode node){
		super(node);
		scrolling = true;
		stopped = false;
		scrolling = true;
		// Both values come from the same 25, so defaultAmount keeps the fallback after
		// initWithParent replaces scrollAmount with the style distance.
		defaultAmount = AppUtil.scaleInt(scrollAmount);
		scrollAmount = AppUtil.scaleInt(scrollAmount);
		loaded = false;
		loopCount = -1;
		timerId = 0;
		step = AppUtil.scaleInt(4);
		bounds = new Rect2();
		loopsDone = 0;
		finished = false;
		flags |= 1;
		text="";
		messageQueue=new LinkedBlockingQueue();
		
	}

	// Measures the width of the label text in the current font.
	private void scheduleTimer() {
		// Font flags combined with the style at index 8, the same font drawScroll uses, so the
		// width matches the alternate-mode text.
		int cssFlag = styleSheet.getFontFlags();
		cssFlag |= styleSheet.getFontStyle(8);
		int lineHeight = styleSheet.getTextSize(AppUtil.scaleDp(1.0, this.isScaled()), this.isScaled());
		TextStyle fontStyle = new TextStyle(cssFlag, lineHeight);
		// Measures cacheKey, so cacheKey must be set before this runs, as initWithParent does.
		contentWidth4=GaeaManager.getDrawer().measureText(fontStyle, cacheKey);
	}

	private void loadContent() {	
		// An empty content attribute means no link, so touch and key events open nothing.
		if (content.length()>0){
			HtmlPage2 currentPage = getPage();
			String attrKey = normalizeUrl(content);						
			// The link opens only when handleDebouncedPopMenu returns false for the normalized
			// URL.
			if (!this.handleDebouncedPopMenu(attrKey)){	
				AttrItem attrItem = createLinkWithDefaults(attrKey, "", "", linkTarget);
				// The page charset travels with the link item as its mimeType.
				attrItem.mimeType=charset;
				currentPage.openLink(attrItem, this, false, GaeaManager.getAppContext());
			}
		}
	}
	
	// Draws one frame of the "alternate" mode, bouncing the text between the edges.
	private void drawScroll(Painter g, Rect2 displayArea) {
		// Edges are tested against the marquee's own size from menuPos, with the origin at 0,0.
		Rect2 menuRect = new Rect2(0, 0, menuPos.width, menuPos.height);
		int cssFlag = styleSheet.getFontFlags();
		cssFlag |= styleSheet.getFontStyle(8);
		int lineHeight = styleSheet.getTextSize(AppUtil.scaleDp(1.0, this.isScaled()), this.isScaled());
		TextStyle fontStyle = new TextStyle(cssFlag, lineHeight);
		if (direction.equalsIgnoreCase("up") || direction.equalsIgnoreCase("down")) {
			// Bottom edge reached: the text is clamped inside and turned upward. Direction up can
			// finish here, but the loop count itself is advanced in onItemChanged.
			if (bounds.y + bounds.height >= menuRect.height ) {
				bounds.y = menuRect.height - bounds.height;
				phase = 3;
				renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, styleSheet.getTextAlign(50), styleSheet.getTextValign(50), fontStyle, -1);
				
				if (loopCount != -1 && direction.equalsIgnoreCase("up") && loopsDone >= loopCount) {
					stop();
					finished = true;
					bounds.y = menuRect.height - bounds.height;
					// On the final loop the buffer is cleared and the text redrawn clamped, so the
					// last frame shows it at rest. The buffer becomes transparent when a
					// background drawable exists or no colour is set, and is filled with bgColor
					// otherwise.
					if (background != null || bgColor == 0)
						canvas.drawColor(0, PorterDuff.Mode.CLEAR);
					else 
						buffer.eraseColor(bgColor);
					renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, styleSheet.getTextAlign(50), styleSheet.getTextValign(50), fontStyle, -1);
				}
				
			} else if (bounds.y <= menuRect.y ) {
				// Top edge reached: the text is clamped to y 0 and turned downward; direction down
				// can finish here.
				bounds.y = menuRect.y; 
				phase = 4;
				renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, styleSheet.getTextAlign(50), styleSheet.getTextValign(50), fontStyle, -1);
				if (loopCount != -1 && direction.equalsIgnoreCase("down") && loopsDone >= loopCount) {
					stop();
					finished = true;
					bounds.y = menuRect.y;
					if (background != null || bgColor == 0)
						canvas.drawColor(0, PorterDuff.Mode.CLEAR);
					else 
						buffer.eraseColor(bgColor);				
					renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, styleSheet.getTextAlign(50), styleSheet.getTextValign(50), fontStyle, -1);
				}
			} else if (bounds.y > menuRect.y && bounds.y + bounds.height < menuRect.height) {
				if (phase == 4) {
					renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, styleSheet.getTextAlign(50), styleSheet.getTextValign(50), fontStyle, -1);
				} else if (phase == 3) {
					renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, styleSheet.getTextAlign(50), styleSheet.getTextValign(50), fontStyle, -1);
				}
			}
		} else if (direction.equalsIgnoreCase("left") || direction.equalsIgnoreCase("right")) {					
			// Narrow text bounces between x 0 and box width minus text width; for a 200-pixel box
			// and 80-pixel text, that range is 0 to 120.
			if (bounds.width < menuRect.width) {
				if (bounds.x + bounds.width <= menuRect.width && phase == 2) {
					renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, styleSheet.getTextAlign(50), styleSheet.getTextValign(50), fontStyle, -1);
				} 
				else if (bounds.x + bounds.width > menuRect.width) {
					bounds.x = menuRect.width - bounds.width;	
					renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, styleSheet.getTextAlign(50), styleSheet.getTextValign(50), fontStyle, -1);
					phase = 1;					
					if (loopCount != -1 && direction.equalsIgnoreCase("left")) {
						loopsDone++;
						if (loopsDone >= loopCount) {
							stop();
							finished = true;
							bounds.x = menuRect.width - bounds.width;
							if (background != null || bgColor ==0) {
								canvas.drawColor(0, PorterDuff.Mode.CLEAR);
							} else {
								buffer.eraseColor(bgColor);			
							}
							
							renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, styleSheet.getTextAlign(50), styleSheet.getTextValign(50), fontStyle, -1);
						}
					}
				} 
				else if (bounds.x > menuRect.x && bounds.x + bounds.width <= menuRect.width && phase == 1) {
					renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, styleSheet.getTextAlign(50), styleSheet.getTextValign(50), fontStyle, -1);
				} 
				else if (bounds.x <= menuRect.x && phase == 1) { 
					bounds.x = menuRect.x;
					renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, styleSheet.getTextAlign(50), styleSheet.getTextValign(50), fontStyle, -1);
					phase = 2; 
					if (loopCount != -1 && direction.equalsIgnoreCase("right")) {
						loopsDone++;
						if (loopsDone >= loopCount) {
							stop();
							finished = true;
							bounds.x = menuRect.x;
							if (background != null || bgColor ==0)
								canvas.drawColor(0, PorterDuff.Mode.CLEAR);
							else 
								buffer.eraseColor(bgColor);				
							renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, styleSheet.getTextAlign(50), styleSheet.getTextValign(50), fontStyle, -1);
						}
					}
				}
			} else 
			{  
				// Text wider than the box swings between x 0 and box width minus text width. With
				// a 200-pixel box and 300-pixel text, it turns left at 0 and right at -100.
				if (bounds.x >= menuRect.x) {
					bounds.x = menuRect.x;
					renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, styleSheet.getTextAlign(50), styleSheet.getTextValign(50), fontStyle, -1);
					phase = 1;
					if (loopCount != -1 && direction.equalsIgnoreCase("left")) {
						// Here the limit is checked before counting, so the stop happens on the
						// edge visit after loopsDone has reached loopCount.
						if (loopsDone >= loopCount) {
							stop();
							finished = true;
							bounds.x = menuRect.x;
							if (background != null || bgColor ==0) 
								canvas.drawColor(0, PorterDuff.Mode.CLEAR);
							else 
								buffer.eraseColor(bgColor);				
							renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, styleSheet.getTextAlign(50), styleSheet.getTextValign(50), fontStyle, -1);
						} else { 
							loopsDone++;
						}
					}				
				} else if (bounds.x + bounds.width > menuRect.width && phase == 1) {
					renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, styleSheet.getTextAlign(50), styleSheet.getTextValign(50), fontStyle, -1);
				} else if (bounds.x + bounds.width > menuRect.width && phase == 2) {
					renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, styleSheet.getTextAlign(50), styleSheet.getTextValign(50), fontStyle, -1);
				} else if (bounds.x + bounds.width <= menuRect.width) {
					bounds.x = menuRect.width - bounds.width;
					renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, styleSheet.getTextAlign(50), styleSheet.getTextValign(50), fontStyle, -1);
					phase = 2;
					if (loopCount != -1 && direction.equalsIgnoreCase("right")) {
						if (loopsDone >= loopCount) {
							stop();
							finished = true;
							bounds.x = menuRect.width - contentWidth4;
							if (background != null || bgColor ==0)
								canvas.drawColor(0, PorterDuff.Mode.CLEAR);
							else 
								buffer.eraseColor(bgColor);				
							renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, styleSheet.getTextAlign(50), styleSheet.getTextValign(50), fontStyle, -1);
						} else { 
							loopsDone++;
						}
					}
				}				
			} 
		}
	}

	private void drawFrame(Painter g, Rect2 displayArea, Context appContext) {
		// A non-positive loop limit is normalised to -1 so the painters skip their limit checks.
		if (loopCount <=0)
			loopCount = -1;
		// The buffer is reset before painting: filled with bgColor when there is a colour but no
		// background drawable, otherwise cleared to transparent.
		if (background == null && bgColor != 0)
			buffer.eraseColor(bgColor);
		else 
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			
		// The colour is also filled directly through the page painter, underneath the bitmap that
		// is copied at the end.
		if (bgColor != 0) {
			g.fillRect(displayArea, bgColor, 0, -1.0, Paint.Style.FILL);
		}
		// The first frame with an image path only loads the drawable; it is drawn from the next
		// frame on.
		if (text.length() > 0) {
			if (background == null)
				background = ImageLoader2.getInstance().loadDrawable(text, HtmlPage2.getImageContext());
			else
				g.drawDrawable(background, g.getAlpha(), displayArea, this);
		}
		
		
		// After the last loop, the text is only repainted at its resting rectangle, using the font
		// style at index 0 and opaque black as the fallback colour.
		if (this.finished){
			int lineHeight = styleSheet.getTextSize(AppUtil.scaleDp(1.0, this.isScaled()), this.isScaled());
			TextStyle fontStyle = new TextStyle(styleSheet.getFontStyle(0) | styleSheet.getFontFlags(), lineHeight);
			if (direction.equalsIgnoreCase("up") || direction.equalsIgnoreCase("down")) {
				renderer.drawText(cacheKey, styleSheet.getColor(0xff000000, false), bounds, 50, 50, fontStyle, -1);
			} else {
				renderer.drawText(cacheKey, styleSheet.getColor(0xff000000, false), bounds, 50, 50, fontStyle, -1);
			}
		}
		else if (this.scrolling)
			drawStep(g, displayArea, appContext);
		else
			drawScroll(g, displayArea);

		// Focus is shown as an orange outline one scaled border width thick, with the rectangle
		// shrunk by that width so the line stays inside the bitmap.
		if (focused) {
			Rect2 menuRect = new Rect2(0,0, menuPos.width - AppUtil.scaleBorder(1), menuPos.height - AppUtil.scaleBorder(1));
			renderer.strokeRect(menuRect, NumberUtil.parseColor("#ff6e02", ColorDefaults.fontColor, false), AppUtil.scaleBorder(1), 0, Paint.Style.STROKE);
		}
		// The buffer is copied onto the page last, so everything painted above reaches the page in
		// one draw.
		g.drawBitmap(buffer, displayArea);
	}

	// Draws one frame of the "scroll" mode, wrapping the text around the edges.
	private void drawStep(Painter g, Rect2 displayArea, Context appContext) {
		int lineHeight = AppUtil.scaleDp(1.0, this.isScaled());
		Rect2 menuRect = new Rect2(0, 0, displayArea.width, displayArea.height);
		// Font built from style index 0, the same as the finished-state text.
		int cssFlag = styleSheet.getFontStyle(0);
		cssFlag |= styleSheet.getFontFlags();
		lineHeight = styleSheet.getTextSize(lineHeight, this.isScaled());
		TextStyle fontStyle = new TextStyle(cssFlag, lineHeight);
		// Narrow text leaving the left edge is drawn a second time at box width plus x, so it
		// re-enters from the right. For a 200-pixel box and 80-pixel text at x -30, the copy lands
		// at 170.
		if (direction.equalsIgnoreCase("left")) {
			Rect2 box = new Rect2(this.bounds);
			renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), box, 50, 50, fontStyle, -1);
 			if (bounds.width < menuRect.width)
 			{
 				if(bounds.x < menuRect.x){
 					box.x = menuRect.width - (menuRect.x - bounds.x);
 					renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), box, 50, 50, fontStyle, -1);	 				
 				
 					// The limit check fires only while x is within one step of 0.
 					if (loopCount != -1 && bounds.x >= menuRect.x-step && bounds.x <= menuRect.x+step)	{				
 						
 						if (loopsDone >= loopCount)
 						{						
 							stop();
 							finished = true;
 							bounds.x = menuRect.x;
 							if (background != null || bgColor ==0)
 								canvas.drawColor(0, PorterDuff.Mode.CLEAR);
 							else 
 								buffer.eraseColor(bgColor);				
 							renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, 50, 50, fontStyle, -1);
 						}							
 					}					
 				}
 				// Once the text has fully left (x plus width at or below 0), it jumps to box width
 				// minus text width. In the example that is 120, exactly where the wrapped copy was
 				// at x -80.
 				if(bounds.x + bounds.width <= menuRect.x){
 					bounds.x = menuRect.width - bounds.width;
 				}
 			} 						 			
 			else
 			{	 					
 				// For wide text, once its right end is inside the box, a copy is drawn starting
 				// right after it at x plus width.
 				if(bounds.x + bounds.width <= menuRect.x + menuRect.width){
 					box.x = menuRect.x + (bounds.x + bounds.width);
 					renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), box, 50, 50, fontStyle, -1);
 				}
 				
 				// Wide text restarts at x 0 once it is fully off the left; onItemChanged counts
 				// that loop.
 				if (bounds.x + bounds.width <= menuRect.x) {
 					bounds.x = 0;
 					if (loopCount != -1) {
 						if (loopsDone >= loopCount) {
 							stop();
 							finished = true;
 							bounds.x = menuRect.x;
 							if (background != null || bgColor ==0)
 								canvas.drawColor(0, PorterDuff.Mode.CLEAR);
 							else 
 								buffer.eraseColor(bgColor);				
 							renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, 50, 50, fontStyle, -1);
 						}						
 					} 					
 				} 				
 			}
 		} else if (direction.equalsIgnoreCase("right")) {			 			
 			Rect2 box=new Rect2(this.bounds);
 			box.y=menuRect.y;
			renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, 50, 50, fontStyle, -1);
 			if (bounds.width < menuRect.width) {
 				// Narrow text crossing the right edge gets a copy at x minus box width, so the
 				// overflow reappears on the left. With a 200-pixel box and text at x 150, the copy
 				// is at -50.
 				if (bounds.x + bounds.width >= menuRect.width) {
 					box.x = bounds.x - menuRect.width;   
 					renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), box, 50, 50, fontStyle, -1); 					
 				}
 				// Stops when x is within one step before its right-aligned rest position, box
 				// width minus text width, and the limit is reached.
 				if (bounds.x <= menuRect.width - bounds.width && bounds.x + step >= menuRect.width - bounds.width
 						&& loopCount != -1 && loopsDone >= loopCount) {
 					stop();
 					finished = true;
 					bounds.x = menuRect.width - bounds.width;
 					if (background != null || bgColor ==0)
 						canvas.drawColor(0, PorterDuff.Mode.CLEAR);
 					else 
 						buffer.eraseColor(bgColor);				
 					renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, 50, 50, fontStyle, -1);
 				} else if (bounds.x >= menuRect.width) {
 					bounds.x = menuRect.x;
 				}
 			}
 			else
 			{		 				
 				// Wide text gets a copy at x minus text width, placed just before it.
 				if (bounds.x <= menuRect.width && bounds.x > menuRect.x) {	 					
 					box.x = bounds.x - bounds.width;	 				
 					renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), box, 50, 50, fontStyle, -1);
 				} 				
 				// Wide text past the right edge moves back by its own width plus the overshoot.
 				// With a 200-pixel box and 300-pixel text, x 204 becomes -96.
 				if (bounds.x > menuRect.width) {
 					bounds.x = menuRect.width - bounds.width + (bounds.x - menuRect.width);
 				}
 				// Stops when x is at most 0 and within one step of it, and the limit is reached.
 				if (loopCount != -1 && bounds.x <= menuRect.x && bounds.x + step >= menuRect.x) {
 					 					
 					if (loopsDone >= loopCount) {
 						stop();
 						finished = true;
 						bounds.x = menuRect.x;
 						if (background != null || bgColor ==0)
 							canvas.drawColor(0, PorterDuff.Mode.CLEAR);
 						else 
 							buffer.eraseColor(bgColor);				
 						renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, 50, 50, fontStyle, -1);
 					} 					
 				} 				
 			} 			
 		} else if (direction.equalsIgnoreCase("up")) {
 			// Up and down use a strip as wide as the box and one text height tall. Unlike left and
 			// right, this branch moves the text and counts loops itself.
 			bounds.height=styleSheet.getTextSize(AppUtil.scaleDp(1.0, this.isScaled()), this.isScaled());
 			bounds.width=menuRect.width;
 			Rect2 box=new Rect2(this.bounds);
 			renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), box, 50, 50, fontStyle, -1);
 			// A loop ends when the next step would carry y to or past 0; it is counted before
 			// moving.
 			if (this.loopCount != -1 && bounds.y > menuRect.y && bounds.y - step <= menuRect.y) {				
 				loopsDone++;
 				if (loopsDone >= this.loopCount) {
 					stop();
 					finished = true;
 					bounds.y = menuRect.y;
 					if (background != null || bgColor ==0)
 						canvas.drawColor(0, PorterDuff.Mode.CLEAR);
 					else 
 						buffer.eraseColor(bgColor);				
 					renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, 50, 50, fontStyle, -1);
 					return;
 				}				
 			}			
 			
 			bounds.y = bounds.y - step;	 			
 			if (bounds.y < menuRect.y) {
				// The part of the strip above the top is drawn again at the bottom. With a box
				// height of 100 and y -8, the copy goes at 92.
				box.y = menuRect.height + bounds.y;	 				
 				renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), box, 50, 50, fontStyle, -1);
 			}
 			// Fully above the top, y wraps down by the box height: 20-pixel text at y -20 becomes
 			// 80.
 			if (bounds.y + bounds.height <= menuRect.y) {
                bounds.y = menuRect.height + bounds.y;
            }			
 		} else if (direction.equalsIgnoreCase("down")) {
 			bounds.height=styleSheet.getTextSize(AppUtil.scaleDp(1.0, this.isScaled()), this.isScaled());
 			bounds.width=menuRect.width;
 			Rect2 box=new Rect2(this.bounds);
 			renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), box, 50, 50, fontStyle, -1);	 			 					 			
 			// Down counts a loop when the next step would reach its bottom resting place, box
 			// height minus text height.
 			if (loopCount != -1 && bounds.y < menuRect.height - bounds.height && bounds.y + step >= menuRect.height - bounds.height) {
 				loopsDone++;
 				if (loopsDone >= loopCount) {
 					stop();
 					finished = true;
 					bounds.y = menuRect.height - bounds.height;
 					if (background != null || bgColor ==0)
 						canvas.drawColor(0, PorterDuff.Mode.CLEAR);
 					else 
 						buffer.eraseColor(bgColor);				
 					renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), bounds, 50, 50, fontStyle, -1);
 					return;
 				}
 			}
 			bounds.y = bounds.y + step;	 			
 			if (bounds.y + bounds.height > menuRect.height) {
				// The part below the bottom is repeated at the top, at y minus box height.
				box.y = bounds.y - menuRect.height;
 				renderer.drawText(cacheKey, styleSheet.getColor(textColor, false), box, 50, 50, fontStyle, -1);	 				
 			}
 			// Past the bottom, y wraps back by the box height; for example, 104 in a 100-pixel box
 			// becomes 4.
 			if (bounds.y >= menuRect.height) {  
                bounds.y = bounds.y - menuRect.height; 
            }	 			
		}	
	}
	
	private void postRedraw(int delay, Context appContext) {
		// Builds a TimerStart carrying interval, timerId and this view as owner, and hands it to
		// MessageDispatcher with type 0.
		TimerStart timerStart = new TimerStart();
		timerStart.interval = this.interval;
		timerStart.timerId = this.timerId;
		timerStart.owner = this;
			
		MessageDispatcher.getInstance().dispatch((short) 0, timerStart, appContext);		
	}
	
	public String getDirection(){
		return direction;
	}
	
	public void stopThread(){
		// Interrupts and tears down the loop thread, then drops the reference so onItemChanged
		// creates a new one.
		if (timer!=null){
			timer.interrupt();
			timer.destory();
			timer=null;
		}
	}
	
	@Override
	public int getDefaultStyle(int property, Context appContext) {
		// Property 0 is the width, falling back to the screen width when the style gives none.
		// Property 1 stores a positive style distance in scrollAmount, else returns text size plus
		// a scaled 10, else scrollAmount. Any other property yields 0.
		switch (property){
			case 0:{
	                int width = styleSheet.getWidth(AppConfig2.getInstance().getScreenWidth(), -1);
	                if(width <= 0){
	                       return AppConfig2.getInstance().getScreenWidth();
	                }else{
	                       return width;
	                }
			}
			case 1:
				int amount = styleSheet.getDistance(0, -1);
				if (amount > 0) {
					this.scrollAmount = amount;
					return this.scrollAmount;
				} else {
					int lineHeight = styleSheet.getTextSize(AppUtil.scaleDp(1.0, this.isScaled()), this.isScaled());
					if (lineHeight > 0)
						return lineHeight + AppUtil.scaleOffset(10);
					return this.scrollAmount;
				}

		}
		return 0;
	}

	@Override
	public void onDraw(Painter g, Rect2 bounds, Context appContext,
			Callback gestureListener) {
		// First draw after setup or onUnload: reads the background, sizes menuPos to the draw area
		// and places the text.
		if (!loaded){
			String tmp;
			bgColor = styleSheet.getBackgroundColor(0x0, true);
			tmp = styleSheet.getBackgroundImage("");
			if (tmp != null && tmp.length() > 0) {
				// A path beginning with sys, ignoring case and surrounding spaces, goes through
				// resolveSysPath; other paths are normalised as URLs.
				if (tmp.trim().toLowerCase().startsWith("sys")) {
					text = AppUtil.resolveSysPath(tmp);
				}
				else {
					text = this.normalizeUrl(tmp);
				}
			} else {
				text="";
			}
			this.menuPos.set(0, 0, bounds.width, bounds.height);
			loaded = true;
			// Right: narrow text starts at x 0. Wider text starts at box width minus text width,
			// so its right end sits on the right edge.
			if (direction.equalsIgnoreCase("right")) {
				if (contentWidth4 <= menuPos.width) {
					this.bounds.x = 0;
					this.bounds.width = contentWidth4;
					this.bounds.height = menuPos.height;
				} else {
					this.bounds.x = menuPos.width - contentWidth4;
					this.bounds.width = contentWidth4;
					this.bounds.height = menuPos.height;
				}
			} else if (direction.equalsIgnoreCase("up")) {
				// Up starts one text height above the bottom. This replaces any y set in
				// initWithParent for alternate mode.
				this.bounds.y = menuPos.height - styleSheet.getTextSize(AppUtil.scaleDp(1.0, this.isScaled()), this.isScaled());
				this.bounds.width = menuPos.width;
				this.bounds.height = styleSheet.getTextSize(AppUtil.scaleDp(1.0, this.isScaled()), this.isScaled());
			} else if (direction.equalsIgnoreCase("down")) {
				this.bounds.y = 0;
				this.bounds.width = menuPos.width;
				this.bounds.height = styleSheet.getTextSize(AppUtil.scaleDp(1.0, this.isScaled()), this.isScaled());
			} else if (contentWidth4 <= menuPos.width) {
				this.bounds.x = menuPos.width - contentWidth4;
				this.bounds.width = contentWidth4;
				this.bounds.height = menuPos.height;
			} else {
				this.bounds.x = 0;
				this.bounds.width = contentWidth4;
				this.bounds.height = menuPos.height;
			}
			
			if (timer == null) {
				timer=new MessageLoopThread(this);
				timer.running=true; 
				timer.run();
			}
			
		}

		// The bitmap is sized to the first draw area and reused afterwards; release and onUnload
		// recycle it.
		if (buffer == null) {
			buffer = Bitmap.createBitmap(bounds.width, bounds.height, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(buffer); 
			renderer = new Painter(appContext, bounds.width, bounds.height, canvas);		
		} 

		// The first enabled draw starts the timer instead of painting. Later draws, and every draw
		// while disabled, paint a frame.
		if (!stopped && !this.disabled) {			
			stopped = true;
			if (timerId==0){
				timerId=this.getScreenHeight();
			}
			this.postRedraw(timerId, appContext);
		}
		else{
			drawFrame(g, bounds, appContext);
		}
	}

	@Override
	public void initWithParent(HtmlView2 parent, Context appContext) {
		super.initWithParent(parent, appContext);
	    AttrMap attributes = getAttributes();
		id = attributes.getString(228, "");
		// Only scroll and alternate are recognised; any other mode becomes scroll.
		scrollMode = attributes.getString(300, "scroll");
		name = attributes.getString(200, "");
		label4 = attributes.getString(228, "");
		this.disabled = attributes.getBoolean(222, false);
		this.busy = attributes.getBoolean(215, false);
		if (this.disabled) 
			this.textColor = StringResources.DISABLED_TEXT_COLOR;
		else
			this.textColor = StringResources.TEXT_COLOR;
		if (scrollMode.equalsIgnoreCase("scroll"))
			scrolling = true;
		else if (scrollMode.equalsIgnoreCase("alternate")) 
			scrolling = false;
		else { 
			scrollMode = "scroll";
			scrolling = true;
		}
		// A positive style distance becomes the scroll amount; otherwise defaultAmount is used.
		scrollAmount = styleSheet.getDistance(0, -1);
		if (scrollAmount <= 0) 
			scrollAmount = defaultAmount;
		content = attributes.getString(216, "");
		// Empty or unrecognised directions become left.
		direction = attributes.getString(303, "left");
		if (direction.length() <= 0)
			direction = "left";
		else if (!direction.equalsIgnoreCase("right")
				&& !direction.equalsIgnoreCase("up")
				&& !direction.equalsIgnoreCase("down")
				&& !direction.equalsIgnoreCase("left"))
			direction = "left";
		HtmlNode node = this.node.getChild(0);
		if (node!=null)
			cacheKey = node.attributes.getString(201, "");
		else
			cacheKey="";
		// A loop attribute of 0 is stored as -1, which disables the limit checks.
		loopCount = attributes.getInt(302, -1);
		if (loopCount == 0)
			loopCount = -1;
		interval = attributes.getInt(301,100);
		if(interval<50)
			interval=50;

		bgColor = styleSheet.getBackgroundColor(0x0, true);
		// Alternate mode starts moving in the named direction: phase 2 for right, 3 for up, 4 for
		// down and 1 for left.
		if (this.scrollMode.equalsIgnoreCase("alternate")) {
			if (this.direction.equalsIgnoreCase("right"))
				phase = 2;
			else if (this.direction.equalsIgnoreCase("up")){
			    phase = 3;
			    bounds.y=scrollAmount-styleSheet.getTextSize(AppUtil.scaleDp(1.0, this.isScaled()), this.isScaled());
			}
			else if (this.direction.equalsIgnoreCase("down")){
			    phase = 4;
			    bounds.y=0;
			}
			else
				phase = 1;
		}
		
		
		String target =  attributes.getString(234, "_blank");
		if (target.equalsIgnoreCase("_self"))
			this.linkTarget = 0;
		else if (target.equalsIgnoreCase("_blank"))
			this.linkTarget = 1;
		else if (target.equalsIgnoreCase("_parent"))
			this.linkTarget = 2;
		else if (target.equalsIgnoreCase("_top"))
			this.linkTarget = 3;
		else
			this.linkTarget = 1;
		
		// Measures the text now that cacheKey and the style are known, because onDraw needs
		// contentWidth4 for the starting position.
		this.scheduleTimer();
		this.registerSoftKeys();
	}

	@Override
	public boolean onEvent(TouchDownEvent event) {

		// An enabled marquee redraws, marks a pending update and takes focus; the event is
		// consumed either way.
		if (!this.disabled) {
			refreshDisplay();
			this.pendingUpdate = true;
			this.requestFocus(true);
		}
		return true;
	}
	@Override
	public boolean onEvent(TouchUpEvent event) {
		// A release inside the marquee, with no scroll parent and while enabled, opens the link
		// and returns false; every other case returns true.
		if (!this.hasScrollParent() && !isOutsideMenu(event.x, event.y)){
			if (!disabled){
				loadContent();
				return false;
			}
			
		}
		return true;
	}
	
	@Override
	public boolean onKeyPressed(int ch, Context appContext) {
		// Any key opens the link.
		this.loadContent();
		return true;
	}

	@Override
	public void onItemChanged(int tid) {
		// The text moves only while the page is visible and not suspended and the marquee is
		// visible, enabled and has no scroll parent. The loop thread is kept running whenever the
		// page is visible.
		if (getPage().visibleFlag && !getPage().suspended) {
			if (visible && !this.hasScrollParent() && !disabled) {				
				if (scrolling) {					
					// In scroll mode only left and right move here; up and down are moved inside
					// drawStep.
					if (direction.equalsIgnoreCase("left")) {						
						if (bounds.width < menuPos.width) {							
							bounds.x = bounds.x - step;							
							// Narrow text counts a loop when x has just gone below 0, within one
							// step of it.
							if (bounds.x < menuPos.x  && loopCount != -1 && bounds.x >= menuPos.x - step && bounds.x <= menuPos.x + step)	{							
								loopsDone++; 									
							}							
						} else {							
							bounds.x = bounds.x - step;							 							
							if (bounds.x + bounds.width <= menuPos.x && loopCount != -1) {							
								loopsDone++;								
							}							
						}						
					} else if (direction.equalsIgnoreCase("right")) {						
						if (bounds.width < menuPos.width) {							
							bounds.x = bounds.x + step;								
							// Counts a loop when x is within one step before box width minus text
							// width, then wraps to 0 once x reaches the right edge.
							if (bounds.x <= menuPos.width - bounds.width && bounds.x + step >= menuPos.width - bounds.width && loopCount != -1) {								
								loopsDone++;									
							}								
							if (bounds.x >= menuPos.width) {
								bounds.x = menuPos.x;  	
							}								
						} else {							
							bounds.x = bounds.x + step;							
							if (bounds.x > menuPos.width) {
								bounds.x = menuPos.width - bounds.width + (bounds.x - menuPos.width);
							}								
							if (loopCount != -1 && bounds.x <= menuPos.x && bounds.x + step >= menuPos.x) {
								loopsDone++;								
							}								
						}							
					}					
				} 				
				else {					
					// Alternate mode clamps at an edge, reverses phase and steps once away from
					// it. Vertical loops are counted here, horizontal ones in drawScroll.
					if (direction.equalsIgnoreCase("up")
								|| direction.equalsIgnoreCase("down")) {						
						// For example, with a box height of 100, text 20 and step 4, y 81 clamps
						// to 80 and moves to 76 going up.
						if (bounds.y + bounds.height >= menuPos.height ) {
							bounds.y = menuPos.height - bounds.height;
							phase = 3;
							bounds.y = bounds.y - step;							
							if (loopCount != -1 && direction.equalsIgnoreCase("up")) {								
								loopsDone++;								
							}							
						} else if (bounds.y <= menuPos.y ) {							
							bounds.y = menuPos.y;
							phase = 4;
							bounds.y = bounds.y + step;							
							if (loopCount != -1 && direction.equalsIgnoreCase("down")) {								
								loopsDone++;	
							}	
							
						} else if (bounds.y > menuPos.y && bounds.y + bounds.height < menuPos.height) {															
							if (phase == 4) {								
								bounds.y = bounds.y + step;								
							} else if (phase == 3) {
								bounds.y = bounds.y - step;								
							}							
						}						
					} else if (direction.equalsIgnoreCase("left") || direction.equalsIgnoreCase("right")) {						
						// Same edge rules as drawScroll, which paints the position set here.
						if (bounds.width < menuPos.width) {							 							 							
							if (bounds.x + bounds.width <= menuPos.width && phase == 2) {								
								bounds.x = bounds.x + step;								
							} else if (bounds.x + bounds.width > menuPos.width) {								
								bounds.x = menuPos.width - bounds.width;
								bounds.x = bounds.x - step;
								phase = 1;								
							} else if (bounds.x > menuPos.x && bounds.x + bounds.width <= menuPos.width && phase == 1) {								
								bounds.x = bounds.x - step;								
							} else if (bounds.x <= menuPos.x && phase == 1) {								
								bounds.x = menuPos.x;	
								bounds.x = bounds.x + step;
								phase = 2;								
							}								
						} else {							
							if (bounds.x >= menuPos.x) {								
								bounds.x = menuPos.x;
								bounds.x = bounds.x - step;
								phase = 1;								
							} else if (bounds.x + bounds.width > menuPos.width && phase == 1) {
								bounds.x = bounds.x - step;								
							} else if (bounds.x + bounds.width > menuPos.width && phase == 2) {
								bounds.x = bounds.x + step;								
							} else if (bounds.x + bounds.width <= menuPos.width) {
								bounds.x = menuPos.width - bounds.width;
								bounds.x = bounds.x + step;
								phase = 2;								
							}							
						}						
					}					
				}

				// Each update queues a message for the loop thread, added while holding lock.
				Message message = new Message();
				message.arg1 = 1001;
				synchronized (this.lock) {
					try {
						this.messageQueue.add(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
			} 
			
			// The loop thread is recreated if stopThread dropped it, and run again unless it
			// reports finished.
			if (timer==null){
				timer=new MessageLoopThread(this);
			}
			timer.running=true; 
			if (!timer.isFinished())
				timer.run();
		}

	}
	
	@Override
	public void release() {
		// Frees the bitmap, stops the timer and drops the drawing objects and rectangles. timerId
		// goes back to 0, so a later stop() dispatches no KillTask.
		background = null;
		if (buffer != null && !buffer.isRecycled()) {
			buffer.recycle();
			buffer = null;
		}
		stop();
		canvas = null;
		renderer = null;
		bounds = null;
		timerId=0;
		menuPos = null;
	}
	
	public String getScrollMode(){ 
		return scrollMode;
	}
	
	@Override
	public String getIdentifier() {
		return id;
	}
	
	
	public void stop(){
		// A KillTask cancelling by id is sent only for a positive timerId.
		if(timerId>0){
			KillTask killTask = new KillTask(this.timerId, KillPolicy.KILLTIMELEVEL_KILLTIMEBYIDONLY);
    		MessageDispatcher.getInstance().dispatch((short) 0, killTask, GaeaManager.getAppContext());
		}
		// stopped stays true, so onDraw keeps painting frames instead of starting a new timer.
		stopped = true;
		if(timer!=null){
			timer.running=false;
		}
		stopThread();
	}
	
	@Override
	public void stopTimer(int timerId) {
		// Unlike stop(), this dispatches no KillTask and leaves stopped unchanged; it only ends
		// the loop thread.
		if(timer!=null){
			timer.running=false;
		}
		stopThread();
	}
	
	@Override
	public void onUnload() {
		// Resets all per-run state so the next onDraw repeats first-time setup and starts a new
		// timer, then measures the text again.
		stop();
		loaded = false;
		stopped = false;
		bounds = new Rect2(0, 0, 0, 0);
		loopsDone = 0;
		finished = false;
		background = null;
		if (buffer != null && !buffer.isRecycled()) {
			buffer.recycle();
			buffer = null;
		}
		canvas = null;
		renderer = null;
		scheduleTimer();
		
	}
	public int getInterval(){
		return interval;
	}
	
}
