/*
 * Implements a radio-button view for an HTML-style page. It reads its state, name, label and
 * scripts from numeric attribute keys, lays out a square box with an optional label beside it, and
 * draws both using style-sheet colors and up to four state images. Checking one box unchecks the
 * other radio views on the page that share its name, and the checked flag is mirrored into
 * attribute 221, which canHandleEvent reads. Touch-down arms a pending update, touch-up decides
 * whether the press counts as a click, and isScrollable later performs that deferred click. Images
 * are loaded in initStyle when a style rule matches and loaded again on the first onDraw through
 * refreshImages.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TextOptions;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.util.ArrayList;

public class RadioInput extends HtmlView2 {
		
		/**
		 * Set by the touch-up handler to ONCLICK or PENMOVE; isScrollable consumes ONCLICK and
		 * resets it to NOCLICK.
		 */
		RadioClickState clickState=RadioClickState.NOCLICK;
		/**
		 * Checked state read from the attributes at construction; onShow restores it.
		 */
		private boolean defaultChecked;
		/**
		 * Current checked state; saveChecked mirrors it into attribute 221.
		 */
		private boolean checked4=false;
		/**
		 * State before the last change; fireChangeEvent runs its script only when this differs
		 * from checked4.
		 */
		private boolean previousChecked=false;

		public String name4="";
		public String type;
		public String onClickScript="";
		private String label5="";
		/**
		 * Overwritten with attribute 234 each time fireChangeEvent builds its link.
		 */
		public String target="_blank";
		private TextOptions drawOptions=new TextOptions();
		/**
		 * Horizontal gap between the box and the label, set to 8 dip in the constructor.
		 */
		private int padding5=0;
		
		/**
		 * Label area; its size comes from onLayout and its position from layoutRects.
		 */
		private Rect2 contentRect5;
		/**
		 * Square box; its width is set in onLayout and its position in layoutRects on each draw.
		 */
		private Rect2 boxRect;

		/**
		 * Filled from a comma-separated list in the style sheet, in the order normal, selected,
		 * disabled, selected-disabled.
		 */
		private String normalImageUrl;
		private String selectedImageUrl;
		private String disabledImageUrl;
		private String selectedDisabledImageUrl;
		/**
		 * Holders stay null until a style rule matches in initStyle or refreshImages runs.
		 */
		private ImageHolder normalImage;
		private ImageHolder selectedImage;
		private ImageHolder disabledImage;
		private ImageHolder selectedDisabledImage;
		

		private int checkedColor;
		private int disabledColor;
		private int textColor;
		private int selectedTextColor;   
		private int normalColor;


		private int fontSize;
		private TextStyle font;

		/**
		 * initStyle runs before readAttributes4, so colors and images are set before a checked box
		 * unchecks its siblings.
		 */
		public RadioInput(HtmlNode node){
			super(node);
			// Sets bit 0 of the inherited flags.
			flags = flags|1;
			menuPos=new Rect2();
			contentRect5=new Rect2();
			boxRect = new Rect2();
			padding5=AppUtil.dip(8);
			initStyle();
			readAttributes4();

		}
		
		/**
		 * Copies the attributes into fields, with "on" as the default value and "radio" as the
		 * default name and type. previousChecked and defaultChecked both start equal to the
		 * initial checked state, so no change script runs for it. A box that starts checked
		 * unchecks the others in its group right away.
		 */
		private void readAttributes4(){
			AttrMap map=getAttributes();
			value=map.getString(201, "on");
			tooltip= value;
			name = map.getString(200, "radio");
		    type = map.getString(204, "radio");
		    label5 = map.getString(233, "");
		    id = map.getString(228, "");
		    checked4=getBooleanAttr(map, 221, true, false);
		    previousChecked=checked4;
		    disabled = map.getBoolean(222, false);
		    busy = map.getBoolean(215, false);
		    defaultChecked = checked4;
		    hidden = map.getBoolean(767, false);
		    name4 = map.getString(220, "");
		    onClickScript = map.getString(219, "");
		    if(checked4) {
               uncheckSiblings();
		    }
		}
		
		/**
		 * Starts from the StringResources defaults and overrides them only when StyleManager finds
		 * a rule for this element type, app and class (attribute 203). With no rule the image
		 * holders stay null. selectedTextColor is later used as the box fill for disabled or busy
		 * boxes.
		 */
		private void initStyle(){
			normalColor=StringResources.defaultBackgroundColor;
			checkedColor=StringResources.defaultBorderColor;
			textColor=StringResources.defaultTextColor;
			selectedTextColor=StringResources.disabledBackgroundColor;
			disabledColor=StringResources.disabledColor;
			HtmlPage2 page=getPage();
			int id = StyleManager.getInstance().getElementType(this);
			String classid = getAttributes().getString(203, "");
			ViewStyle style = StyleManager.getInstance().findStyleRule(id,page.appId,classid);
			if(style != null) {
				// The left padding, defaulting to 4 dip, is stored in the inherited scrollX field.
				scrollX=style.sheet.getPaddingLeft(AppUtil.dip(4));
				normalColor=style.sheet.getBackgroundColor(normalColor, true);
				checkedColor=style.sheet.getBorderColor(checkedColor, false);
				fontSize=style.sheet.getFontSizeValue(AppUtil.scaleSize(1.0, isScaled()),isScaled());
				textColor = style.sheet.getColor(textColor, false);
			    baseFontSize=style.sheet.getBaseFontSize(baseFontSize);
				parseImageUrls(style.sheet.getImageUrls());
				
				normalImage = new ImageHolder();
				AppUtil.loadImage(normalImageUrl,normalImage,this,ImageKind.SYSTEM_IMAGE_RADIO_NORMAL);
				disabledImage = new ImageHolder();
				AppUtil.loadImage(disabledImageUrl,disabledImage,this,ImageKind.SYSTEM_IMAGE_RADIO_NORMAL_DIS);
				selectedImage = new ImageHolder();
				AppUtil.loadImage(selectedImageUrl,selectedImage,this,ImageKind.SYSTEM_IMAGE_RADIO_SELECTED);
				selectedDisabledImage = new ImageHolder();
				AppUtil.loadImage(selectedDisabledImageUrl,selectedDisabledImage,this,ImageKind.SYSTEM_IMAGE_RADIO_SELECTED_DIS);
			}
		}
		/**
		 * Re-applies the current styleSheet values. For each of the four images it creates the
		 * holder if it is missing, passes it to AppUtil.loadImage, then loads the bitmap from
		 * localUrl for local holders or from url for non-system holders. Holders flagged as system
		 * are not loaded here.
		 */
		private void refreshImages(){
			scrollX=styleSheet.getPaddingLeft(AppUtil.dip(4));
			normalColor=styleSheet.getBackgroundColor(normalColor, true);;
			checkedColor=styleSheet.getBorderColor(checkedColor, false);
			textColor=styleSheet.getColor(textColor, false);
			// The current fontSize is passed as the fallback, so a sheet without a font size keeps
			// the existing value.
			fontSize=styleSheet.getFontSizeValue(fontSize,isScaled());
		    baseFontSize=styleSheet.getBaseFontSize(baseFontSize);
		    ImageLoader2 loader = GaeaManager.viewManager;
			parseImageUrls(styleSheet.getImageUrls());
			
			if(normalImage==null)
				normalImage = new ImageHolder();
			AppUtil.loadImage(normalImageUrl,normalImage,this,ImageKind.SYSTEM_IMAGE_RADIO_NORMAL);
			if(normalImage.isLocal){
				normalImage.image = loader.load(normalImage.localUrl, HtmlPage2.getLoadContext());
			}else if(!normalImage.isSystem){
			     normalImage.image = loader.load(normalImage.url, HtmlPage2.getLoadContext());
			}
			if(disabledImage==null)
				disabledImage = new ImageHolder();
			AppUtil.loadImage(disabledImageUrl,disabledImage,this,ImageKind.SYSTEM_IMAGE_RADIO_NORMAL_DIS);
			if(disabledImage.isLocal) {
				disabledImage.image = loader.load(disabledImage.localUrl, HtmlPage2.getLoadContext());
			}else if(!disabledImage.isSystem) {
			     disabledImage.image = loader.load(disabledImage.url, HtmlPage2.getLoadContext());
			}
			if(selectedImage==null)
				selectedImage = new ImageHolder();
			AppUtil.loadImage(selectedImageUrl,selectedImage,this,ImageKind.SYSTEM_IMAGE_RADIO_SELECTED);
			if(selectedImage.isLocal) {
				selectedImage.image = loader.load(selectedImage.localUrl, HtmlPage2.getLoadContext());
			}else if(!selectedImage.isSystem) {
			     selectedImage.image = loader.load(selectedImage.url, HtmlPage2.getLoadContext());
			}
			if(selectedDisabledImage==null)
				selectedDisabledImage = new ImageHolder();
			AppUtil.loadImage(selectedDisabledImageUrl,selectedDisabledImage,this,ImageKind.SYSTEM_IMAGE_RADIO_SELECTED_DIS);
			if(selectedDisabledImage.isLocal){
				selectedDisabledImage.image = loader.load(selectedDisabledImage.localUrl, HtmlPage2.getLoadContext());
			}else if(!selectedDisabledImage.isSystem) {
			     selectedDisabledImage.image = loader.load(selectedDisabledImage.url, HtmlPage2.getLoadContext());
			}
		}
		 /**
		  * Looks up every view on the page with the same name, keeps those of type 51 whose
		  * attribute 204 is "radio", and skips itself. Each one is unchecked and fires its change
		  * event. A sibling that was checked goes from true to false and runs its change script.
		  * One that was already unchecked ends with both flags false and runs nothing.
		  */
		 private void uncheckSiblings(){
				ArrayList<HtmlView2> kids = getPage().getElementsByName(this.name);
				if(kids != null){
					for(int i=0; i<kids.size(); i++){
						HtmlView2 art2 = (HtmlView2)kids.get(i);
						if(art2.getType() == 51) {
		                    String value = (String)art2.getAttributes().get(204);
				            // The literal-first comparison yields false when attribute 204 is
				            // missing.
				            if ("radio".equalsIgnoreCase((String)value)) {											
							if(art2 != this){
							     RadioInput o_art = (RadioInput)art2;
							        o_art.setChecked(false);
							        o_art.fireChangeEvent();
							}
							}
				     	}
				}
				}
		    }
		    
		
		
		/**
		 * Anchors the box at the top-left of rect and places the label after the box plus
		 * padding5. It then centers whichever is shorter vertically. Example: a 32-px box with a
		 * 20-px font puts the label 6 px below rect.y. A 16-px box with the same font moves the
		 * box down 2 px and keeps the label at rect.y.
		 */
		private void layoutRects(Rect2 rect,Painter ctxt) {
			boxRect.x = rect.x;
			boxRect.y = rect.y;
		    // Padding between box and label		
			contentRect5.x=boxRect.x+boxRect.width+padding5;
			
			int h = AppUtil.getFontHeight(font);
			if(boxRect.height >= h){
				contentRect5.y = boxRect.y +Math.max((boxRect.height - h)/2, 0);
			} else {
				contentRect5.y = rect.y;
				boxRect.y = boxRect.y +(h - boxRect.height)/2;
			}
			
		}
			
		/**
		 * A null or empty value leaves all URLs unchanged. A value with no comma, or whose first
		 * comma is at index 0, becomes the normal URL as a whole. String.split drops trailing
		 * empty parts, so "a," yields one part and sets only the normal URL. Five or more parts
		 * match no case, so nothing is assigned.
		 */
		private void parseImageUrls(String value) {
		   if (value == null) return;
		   if (value.length() <= 0) return;
		   if (value.indexOf(",") > 0) {
			   String[] ss = value.split(",");
		       switch (ss.length) {
		         case 2:
		        	 normalImageUrl = ss[0];
		        	 selectedImageUrl = ss[1];
		         	 break;

		         case 3:
		        	 normalImageUrl = ss[0];
		        	 selectedImageUrl = ss[1];
		        	 disabledImageUrl = ss[2];
		         	 break;

		         case 1:
		        	 normalImageUrl = ss[0];
		         	 break;

		         case 4:
		        	 normalImageUrl = ss[0];
		        	 selectedImageUrl = ss[1];
		        	 disabledImageUrl = ss[2];
		        	 selectedDisabledImageUrl = ss[3];
		         	 break;
		       }
		   } else {
			   normalImageUrl=value;
		   }
		}

		public boolean isChecked() {
			return checked4;
		}
		
		/**
		 * check runs before fireChangeEvent so that previousChecked holds the pre-click state the
		 * change test compares against.
		 */
		public void activate() {
			if (!disabled && !busy) {
				check();
				runClickAction();
				fireChangeEvent();
				requestRedraw();
			}
		}
	    @Override
	    public String getHint(){
	    	return  (checked4)?"true":"false";
	    }

		public String getLabel() {
			return label5;
		}

		/**
		 * Only an unchecked box changes state and clears its group. On a box that is already
		 * checked, previousChecked becomes true, so a following fireChangeEvent sees no change and
		 * runs nothing.
		 */
		public void check() {
			if(!checked4){
				previousChecked=checked4;
				checked4 = true;
				saveChecked();
				uncheckSiblings();
			}
			else{
				previousChecked=checked4;
			}
		}
		    	
		/**
		 * An unchecked box has attribute 221 removed rather than set to "false".
		 */
		public void saveChecked() {
			if (checked4) {
				getAttributes().put(221, "true");
			} else {
				getAttributes().remove(221);
			}
		}
		

		/**
		 * Reads the script from attribute 219 on each call, not from the onClickScript field. The
		 * normalized URL may be consumed by handleDebouncedPopMenu; otherwise it is opened as a
		 * link with the target from attribute 234.
		 */
		public void runClickAction() {
			if (!disabled && !busy) {
				AttrMap attrs = getAttributes(); 
		        String script = attrs.getString(219, "");
			
		        if (script == null || script.length() <= 0) return;
		        String dstUrl = normalizeUrl(script);
			
		        if (handleDebouncedPopMenu(dstUrl)) return;
			
		        AttrItem lnk = createLinkWithDefaults(dstUrl, "", "", AppUtil.parseTarget(attrs.getString(234, "")));
		        lnk.charset = charset;
		        HtmlPage2 screen = getPage();
		        screen.openLink(lnk, this, false,GaeaManager.getAppContext());
			}
	    }

		
		/**
		 * Works like uncheckSiblings but writes the fields directly and fires no change events.
		 * Because previousChecked is also set to false, a later fireChangeEvent on those views
		 * sees no change. Unlike uncheckSiblings, it null-checks the page and attribute 204.
		 */
		public void uncheckGroup() {
		  HtmlPage2 screen = getPage();
		  if (screen != null) {
		     ArrayList<HtmlView2> kids = screen.getElementsByName(this.name);
		     
		     if (kids != null) {
		          for (int i = 0; i < kids.size(); i++) {
		             HtmlView2 art2 = (HtmlView2) (HtmlView2) kids.get(i);
		             if (art2.getType() == 51) {
		                String value = (String)art2.getAttributes().get(204);
		                if ((value != null) && (value.equalsIgnoreCase("radio"))) {
		                   if (art2 != this) {
		                	  RadioInput o_art = (RadioInput)art2;
		                      o_art.previousChecked = false;
		                		     o_art.checked4 = false;
		                        o_art.saveChecked();
		                   }
		                }
		             }
		          }
		       }
		    }
		}
		
		@Override
		public int getDefaultStyle(int state,Context ctxt){
			switch(state){
			case 0:
				return this.rowIndex;
			case 1:
				return this.spacing;
			}
			return 0;
		}
		
		@Override
		public void onLayout(int lineWidth, int state, int y, int width, Context ctxt) {
		   fontSize = styleSheet.getFontSizeValue(fontSize,isScaled());
	       // Weight falls back to 8 and style to -1; the two are OR-ed into one font flag value.
	       font = StringResources.fontFactory.getFont(styleSheet.getFontWeight(8)|styleSheet.getFontStyle(-1), fontSize);
		   if(width>0){
			   boxRect.width=width;
		   } else {
			   boxRect.width = AppUtil.dip(32);
			   width=boxRect.width;
		   }
		   boxRect.height = boxRect.width;
		   int labelWidth=lineWidth-padding5-boxRect.width;
		   if (labelWidth > 0 && label5 != null && label5.length() > 0) {			
		     Painter dc = GaeaManager.getDrawer();		    		
		       contentRect5.height=dc.measureHeight(font, label5, labelWidth, -1, drawOptions);	
		       contentRect5.width=dc.measureWidth(font, label5);
		       
		   }else{
			   contentRect5.width=0;
			   contentRect5.height=0;
		   }

		   
		    rowIndex=boxRect.width;
		    if(contentRect5.width>labelWidth)
		    	contentRect5.width=labelWidth;
		    if(label5!=null&&label5.length()>0){
		    	rowIndex+=padding5+contentRect5.width;
		    }
		    
		    if(rowIndex>lineWidth)
		    	rowIndex=lineWidth;	    
		    
		    
		    
		    
			// When the box is taller than a text line, half the difference is added to the label
			// height, matching the downward shift layoutRects gives the label.
			if(boxRect.height>=AppUtil.getFontHeight(font))
				contentRect5.height=contentRect5.height+Math.max((boxRect.height - AppUtil.getFontHeight(font))/2, 0);
			// The row height is the larger of the box size and the label height.
			spacing=Math.max(width, contentRect5.height);
				
		}
		
		
	    @Override
	    public void onDraw(Painter pt, Rect2 rect, Context ctxt, Callback drawcallback) {
	      // The loaded flag makes refreshImages run only on the first draw.
	      if (!loaded) {
	        refreshImages();
	        loaded = true;
	      }
	      menuPos.set(rect);
	      layoutRects(rect,pt);
	      Rect2 imgRect = new Rect2(boxRect);
	      
	      int boxBgColor = normalColor;
	      int imgColor = checkedColor;
	      
	      // A visible box that is disabled or busy uses the disabled fill and border colors; this
	      // same test picks the image and label color below.
	      if (!hidden && (disabled || busy)) {
	    	  boxBgColor = selectedTextColor;
	    	  imgColor = disabledColor;
	      }
	      
	     
	      
	     
	      pt.drawRect(boxRect, boxBgColor, baseFontSize+2,imgColor);
	      
	      
	      
	      // Draw button image (checked/unchecked)
	      if (!hidden && (disabled || busy)) {
	        // When the holder for the current state has no bitmap, only the bordered box is drawn.
	        if (checked4) {
	          if (selectedDisabledImage.image != null) {
	            pt.drawImage(selectedDisabledImage.image, pt.getCanvas(), imgRect, this);
	          }
	        } else {
	          if (disabledImage.image != null) {
	            pt.drawImage(disabledImage.image, pt.getCanvas(), imgRect, this);
	          }
	        }
	      } else {
	        if (checked4) {
	          if (selectedImage != null) {
	            pt.drawImage(selectedImage.image, pt.getCanvas(), imgRect, this);
	          }
	        } else if (normalImage.image != null) {
	          pt.drawImage(normalImage.image, pt.getCanvas(), imgRect, this);
	        }
	      }
	      
	      
	      // The label is drawn only when onLayout gave it a positive width.
	      if ((contentRect5.width > 0) && (label5 != null) && (label5.length() > 0)) {
        int textColor = this.textColor;
	
          if (!hidden && (disabled || busy)) {
            textColor = StringResources.disabledColor;
          }
	        pt.drawText(label5, textColor, contentRect5, 0, 50, font,  -1, drawOptions);
	      }
	      
	    }

	    @Override
	    public void initWithParent(HtmlView2 p, Context ctxt) {
	      super.initWithParent(p, ctxt);
	      // Soft keys are registered only after the parent has initialised the view.
	      registerSoftKeys();
	    }
		

		
		/**
		 * Attribute 201 is updated too, so canHandleEvent sends the new value.
		 */
		public void setValue(String v) {
			value = v;
			getAttributes().put(Integer.valueOf(201), value);
			  if (visible) requestRedraw();
		}
		

	    @Override
	    public boolean canHandleEvent(ChannelSender sender) {
	      AttrMap attrs = getAttributes();
	      if ((!attrs.getBoolean(222, false)) && 
	    		  getBooleanAttr(attrs, 221, true, false)) {
	    	  String name = attrs.getString(200,"");
	    	  String value = attrs.getString(201,"");
	    	  if (name.length() > 0) {
	    		  sender.addParam(name, value);
	    	  }
	      }
	      return true;
	    }	   
		

	    @Override
	    public boolean onEvent(TouchDownEvent startMsg) {
	      if (!disabled) {
	        startMsg.pressTask.downView=this;
	        pendingUpdate = true;
	        refreshDisplay();
	        requestFocus(true);
	      }
	      return true;
	    }	

	   
	   @Override
	   public boolean onEvent(TouchUpEvent endMsg) {
	      if (disabled || busy) return true;
	      if (!pendingUpdate) return true;
	      endMsg.pressTask.upView=this;

	      if (hasScrollParent()) {
	    	 clickState=RadioClickState.PENMOVE;
	        return false;
	      }
	      if (isOutsideMenu(endMsg.x, endMsg.y)) {
	    	clickState=RadioClickState.PENMOVE;
	        return false;
	      }
	      clickState=RadioClickState.ONCLICK;
	      return true;
	   }
	   

	   
	   @Override
	   public boolean onKeyPressed(int keyCode, Context ctxt) {
		   runClickAction();
	       
	       return true;
	   }
		

		/**
		 * Layout is requested along with the repaint because the label's width feeds rowIndex.
		 */
		public void setLabel(String l) {
			label5=l;
			getAttributes().put(233, label5);
			
			if(visible){
				RedrawRequest rr = new RedrawRequest();
				rr.needLayout = true;
				rr.needRepaint = true;
				refreshView(rr);
			}
			
		}
		/**
		 * Unchecking is always allowed, even when disabled. Checking requires an enabled, non-busy
		 * box and also clears the group. setChecked(true) on a checked box sets previousChecked to
		 * true and clears the siblings again.
		 */
		public void setChecked(boolean t) {
			if(!t){
				previousChecked=checked4;
				checked4=t;	
				saveChecked();
			}
			if(!disabled&&!busy&&t){
				previousChecked=checked4;
				checked4=t;	
				saveChecked();
				uncheckSiblings();
			}
		}
		@Override
		public void setDisabled(boolean value) {
			disabled=value;
			getAttributes().put(222, Boolean.valueOf(disabled));
			if (visible) requestRedraw();
		}
		@Override
		public void release() {
			if(normalImage!=null){
				normalImage.release();
				normalImage=null;
			}
			if(disabledImage!=null){
				disabledImage.release();
				disabledImage=null;
			}
			if(selectedImage!=null){
				selectedImage.release();
				selectedImage=null;
			}
			if(selectedDisabledImage!=null){
				selectedDisabledImage.release();
				selectedDisabledImage=null;
			}
						
	        drawOptions=null;
			boxRect=null;
			contentRect5=null;
			menuPos=null;
		}
		
		/**
		 * "true" (case-insensitive) checks the box through check(). Any other string unchecks
		 * the box through setChecked(false) without touching siblings.
		 */
		@Override
		public void onRename(String newName) {
			if(newName.equalsIgnoreCase("true")){
				check();
					
			}
			else{
				setChecked(false);
			}
		}
		
		@Override
		public String getIdentifier() {
			// Returns the id read from attribute 228.
			return this.id;
		}
		@Override
		public void onShow() {
			this.previousChecked=checked4;
			checked4 = defaultChecked;
			saveChecked();
			if(checked4){
				uncheckGroup();
			}
		}
	
	    /**
	     * Runs the script from attribute 220 only for an enabled, non-busy box whose state differs
	     * from previousChecked. The flow matches runClickAction, except that the target is also
	     * stored in the target field.
	     */
	    public void fireChangeEvent() {
		     if ((!disabled)&&(!busy)&&(checked4 != previousChecked)){
							AttrMap attrs = getAttributes();
							String script = attrs.getString(220,"");
							
							if(script == null || script.length() <= 0) return;
							String dstUrl = normalizeUrl(script);
							if(handleDebouncedPopMenu(dstUrl)) return;
							target=attrs.getString(234,"");						
							AttrItem lnk = createLinkWithDefaults(dstUrl,"","",AppUtil.parseTarget(target));
							lnk.charset = charset;
							HtmlPage2 screen = getPage();
							screen.openLink(lnk,this,false,GaeaManager.getAppContext());

					}
	    }
	    
	    @Override
	    public String getTypeName() {
	        return "radio";
	    }
	    public String getValue() {
		      return this.value;	
	    }	    	    
	    
	    /**
	     * Runs the deferred click that the touch-up handler armed: the box is checked, redrawn,
	     * the click script runs, then the change script runs. pendingUpdate is cleared and
	     * clickState is reset once the click runs, so a second call without a new touch-down
	     * does nothing more.
	     */
	    @Override
	    public boolean isScrollable() {
	    	// Cleared on every call, so a later touch-up without a new touch-down returns early.
	    	// This method always returns false.
	    	pendingUpdate=false;
	    	if(clickState==RadioClickState.ONCLICK){
	    		clickState=RadioClickState.NOCLICK;
	    		check();
	    		requestRedraw();
		        runClickAction();
		        fireChangeEvent();
		    }
	    	return false;
	    }

	    @Override
	    public void onUnload() {
	    	super.onUnload();
	    }
}
