/*
 * Holds one album cell's text and geometry, and positions and paints its picture and caption.
 * layout must run before drawIcon. It fills containerRect, centres contentRect at the album's
 * image size with the caption below it, and fits the loaded image inside contentRect while keeping
 * its aspect ratio. drawIcon then draws that image; failing that, it falls back to the album's
 * default image, a loading frame for http(s) network URLs, or an empty frame, and it draws altText
 * unless the album hides text.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.util.AppUtil;

public class ImageLayout {
    public String altText ="";//图片引用文本
    public String label ="";//标签
    public String imageUrl ="";
    public String hint ="";
    public String tooltip ="";
    public String description ="";//描述
    public int imageIndex= -1;
    public boolean networkImage = false;
    public boolean disabled = false;
    public boolean selected = false;//判断该图片是否被选中
    public boolean hidden =false ; // 是否隐藏
    
    public Rect2 containerRect;
    public Rect2 contentRect;

    /**
     * Left zero-sized by layout when no drawable is found for imageUrl; otherwise it is the
     * aspect-fitted image area centred in contentRect.
     */
    public Rect2 imageRect; 
    public Rect2 textRect ;
   
    public ImageLayout() {
        containerRect = new Rect2();
        contentRect = new Rect2();
        imageRect = new Rect2();
        textRect = new Rect2();
    }
    
    public void drawIcon(Painter GC, AlbumLayout layoutDef,
            Callback cb) {
		Drawable img = ImageLoader2.getInstance()
				.getDrawable(imageUrl, HtmlPage2.getCurrentContext());

        // imageRect is never null after construction, so the fallback branch runs only when no
        // drawable is found for imageUrl.
        if (img != null && imageRect != null) {
        	img.setBounds(imageRect.x, imageRect.y,imageRect.right(),imageRect.bottom());
            img.draw(GC.canvas);            
        } else{
        	img = ImageLoader2.getInstance()
        			.getDrawable(layoutDef.defaultImageUrl, HtmlPage2.getCurrentContext());
            if (img != null) {
            	// The default image is stretched to fill contentRect without keeping its aspect
            	// ratio.
            	img.setBounds(contentRect.x, contentRect.y,contentRect.right(),contentRect.bottom());
                img.draw(GC.canvas);            
            } else {
                if (this.networkImage
                        && this.imageUrl != null
                        && (this.imageUrl.startsWith("http://") || this.imageUrl
                                .startsWith("https://"))) {
                    GC.drawLoadingFrame(contentRect);
                } else {
                    GC.drawEmptyFrame(contentRect);
                }
            }
        }
        if (!layoutDef.hideText) {
            GC.drawText(altText, layoutDef.textColor, textRect,
                    50, 50,
                    layoutDef.font, -1);
        }
    }
    
    public void layout(Rect2 targetRect, AlbumLayout layoutDef) {
        this.containerRect.set(targetRect);
        // With text hidden, the image area is centred both ways; a 100x120 container and an 80x80
        // image give offsets of 10 and 20.
        if (layoutDef.hideText) {
            this.contentRect.width = layoutDef.metrics.imageSize.width;
            this.contentRect.height = layoutDef.metrics.imageSize.height;
            this.contentRect.y = this.containerRect.y
                    + (this.containerRect.height - this.contentRect.height) / 2;
            this.contentRect.x = this.containerRect.x
                    + (this.containerRect.width - this.contentRect.width) / 2;
            textRect.x = 0 ;
            textRect.y = 0 ;
            textRect.width = 0 ;
            textRect.height = 0 ;
        } else {
            this.contentRect.width = layoutDef.metrics.imageSize.width;
            this.contentRect.height = layoutDef.metrics.imageSize.height;
            // Otherwise the image and caption are centred vertically as one block, with the
            // caption directly below the image. Container height 120, text 20 and image 80 put the
            // image 10 below the top and the caption at 90.
            this.contentRect.y = this.containerRect.y
                  + (this.containerRect.height - layoutDef.metrics.textSize.height - this.contentRect.height) / 2;
            this.contentRect.x = this.containerRect.x
                    + (this.containerRect.width - this.contentRect.width) / 2;
            textRect.x = this.containerRect.x
                    + (this.containerRect.width - layoutDef.metrics.textSize.width) / 2;
            textRect.y = this.contentRect.y + this.contentRect.height;
            textRect.width = layoutDef.metrics.textSize.width;
            textRect.height = layoutDef.metrics.textSize.height;
        }
        // Reset first so that a missing drawable leaves imageRect empty.
        imageRect.x = 0;
        imageRect.y = 0;
        imageRect.width = 0;
        imageRect.height = 0;
		Drawable img = ImageLoader2.getInstance()
				.getDrawable(imageUrl, HtmlPage2.getCurrentContext());
        if (img != null) {
            int imgWidth = img.getIntrinsicWidth();
            int imgHeight = img.getIntrinsicHeight();
            // Landscape or square images are fitted to the width first and portrait images to the
            // height; if that fit overflows the other side, the other side is fitted instead.
            if (imgWidth >= imgHeight) {
                imageRect.width = contentRect.width;
                imageRect.height = AppUtil.heightForWidth(imgWidth, imgHeight,imageRect.width);
				if (imageRect.height > contentRect.height) {
					imageRect.height = contentRect.height;
					imageRect.width = AppUtil.widthForHeight(imgWidth, imgHeight,imageRect.height);
				}
            } else {
                imageRect.height = contentRect.height;
                imageRect.width = AppUtil.widthForHeight(imgWidth, imgHeight,imageRect.height);
				if (imageRect.width > contentRect.width) {
					imageRect.width = contentRect.width;
					imageRect.height = AppUtil.heightForWidth(imgWidth, imgHeight,imageRect.width);
				}
            }
            // The fitted image is centred in contentRect; a content width of 80 and an image width
            // of 60 give an x offset of 10.
            imageRect.x = contentRect.x
                    + (contentRect.width - imageRect.width) / 2;
            imageRect.y = contentRect.y
                    + (contentRect.height - imageRect.height) / 2;
        }
    }
}
