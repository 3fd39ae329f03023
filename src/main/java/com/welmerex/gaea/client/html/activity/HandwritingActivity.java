/*
 * Opens a full-screen drawing screen for one page component, whose key arrives as the "viewid"
 * extra. onCreate sizes the drawing view to the screen minus 96dp, finds the component in the
 * current page's indexMap and, if it is an ImageCapture, copies its pen size, margin or minimum
 * size and color into the shared ImageSizes config and the color adapter. It then attaches a
 * listener to each footer icon, the color grid, both title buttons, the done bar and the back
 * button; each listener is built with this activity. Orientation depends on screen size, and
 * onDestroy releases the drawing view and the slider.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.html.view.HandImage;
import com.welmerex.gaea.client.html.view.HandLinearLayout;
import com.welmerex.gaea.client.html.view.ImageCapture;
import com.welmerex.gaea.client.html.view.ImageSizes;
import com.welmerex.gaea.client.html.view.PaintSliderView;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.handwriting.HandSignWritingLayout;
import com.welmerex.mobiark.uaa.MobArkAgent;

public class HandwritingActivity extends Activity {
    PaintSliderView paintSliderView;
    HandLinearLayout colorPanel;
    public ImageSizes writingConfig;
    public HandImage handImage;
    HandSignWritingLayout signWritingLayout;

    
    /**
     * Key into the current page's indexMap; it stays 0 when the intent carries no extras.
     */
    private int viewId;//组件Id;
    ImageCapture writingView;
    PopupWindow popupWindow;
    private GridView colorGridView; 
    public HandColorAdapter colorAdapter = null;
    public TextView handWriteButton;
    public TextView handWrite2Button;
    
    HandwritingHelper handwritingHelper;
    View.OnClickListener clickListener = new HandwritingOnClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobArkAgent.setHardwareAccelerated(this);
        ActivityUtil.removeTitleBar(this);
        ActivityUtil.applySecureFlag(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	viewId = bundle.getInt("viewid");
        }
        // Must exist before setViewInfo and setInfoConstants below, which both receive this same
        // config object.
        writingConfig = new ImageSizes();
        // Created before the component lookup because both branches below index its colors array.
        colorAdapter=new HandColorAdapter(HandwritingActivity.this);
        setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_handwriting_layout"));
        // Drawing area is the full screen width and the screen height minus 96dp; for example a
        // 1280px screen at density 2 loses 192px, leaving 1088px.
        Rect2 rect = new Rect2(0,0,AppConfig2.getInstance().screenWidth,AppConfig2.getInstance().screenHeight-AppUtil.dipToPx(96));
        handImage = (HandImage) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_handwriting_layout_handimg"));
        handImage.setViewInfo(HandwritingActivity.this, rect, writingConfig,viewId);
        // The cast needs handImage's parent in the layout to be a FrameLayout, or it throws
        // ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) handImage.getLayoutParams();
        params.width=AppConfig2.getInstance().screenWidth ;
        params.height=AppConfig2.getInstance().screenHeight-AppUtil.dipToPx(96);
        handImage.setLayoutParams(params);
        paintSliderView = (PaintSliderView)findViewById(AppUtil.getResourceId(this, "R.id.exmobi_handwriting_paintslider"));
        paintSliderView.setInfoConstants(writingConfig);
        // Read after setViewInfo, so the slider starts in whatever mode handImage holds after it
        // has been given the config and view id.
        paintSliderView.setMode(handImage.getMode());
        // The HtmlView2 cast runs before the instanceof test; a missing entry gives null, which
        // passes the cast and fails the test, so the branch is skipped and no pen settings are
        // copied.
        HtmlView2 v = (HtmlView2) ((PageManager) MessageDispatcher.getInstance().getListener(0)).currentStack().getCurrentPage().indexMap.get(viewId);
		if (v instanceof ImageCapture) {
			writingView = (ImageCapture)v;
			paintSliderView.setWritingView(writingView);
			
			// With typeButton the pen size is fixed to ImageSizes.borderWidth and the color comes
			// from the adapter's current selectedIndex. Otherwise only the minimum size is copied,
			// and the color index comes from applyButtonTheme().
			if(writingView.customButton == ImageSizes.typeButton){
				paintSliderView.setPenSize(ImageSizes.borderWidth);
				handImage.setHandType(false);
				writingConfig.setMargin(writingView.loadStyleDefaults());
				handImage.setColor(colorAdapter.colors[colorAdapter.selectedIndex]);
		    }else{
		    	writingConfig.setMinSize(writingView.getFormat());
		    	handImage.setColor(colorAdapter.colors[writingView.applyButtonTheme()]);
		    }
			
			// Runs after the color has been chosen, so in the typeButton branch the color uses the
			// adapter's earlier index, not this one.
			colorAdapter.setSelectedIndex(writingView.applyButtonTheme());
		}
        colorPanel = (HandLinearLayout)findViewById(AppUtil.getResourceId(HandwritingActivity.this, "R.id.exmobi_handwriting_color"));
        paintSliderView.setOnTouchListener(new HandwritingTouchListener(HandwritingActivity.this));
        
        ImageView write=(ImageView)findViewById(AppUtil.getResourceId(HandwritingActivity.this, "R.id.exmobi_handlewrit_footer_write"));
        write.setOnClickListener(new FooterWriteClickListener(HandwritingActivity.this));
        ImageView delete=(ImageView)findViewById(AppUtil.getResourceId(HandwritingActivity.this, "R.id.exmobi_handlewrit_footer_delete"));
        delete.setOnClickListener(new FooterDeleteClickListener(HandwritingActivity.this));
        ImageView color=(ImageView)findViewById(AppUtil.getResourceId(HandwritingActivity.this, "R.id.exmobi_handlewrit_footer_color"));
        color.setOnClickListener(new FooterColorClickListener(HandwritingActivity.this));
        colorGridView = (GridView)findViewById(AppUtil.getResourceId(HandwritingActivity.this, "R.id.exmobi_handwritting_gridView"));       
        colorGridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
        colorGridView.setAdapter(colorAdapter);
        
        colorGridView.setOnItemClickListener(new HandColorItemClickListener(HandwritingActivity.this));

        handWriteButton = (TextView)findViewById(AppUtil.getResourceId(this, "R.id.exmobi_hand_write"));
        handWriteButton.setOnClickListener(new HandWriteClickListener(HandwritingActivity.this));

        handWrite2Button = (TextView)findViewById(AppUtil.getResourceId(this, "R.id.exmobi_hand_write2"));
        handWrite2Button.setOnClickListener(new HandWrite2ClickListener(HandwritingActivity.this));
        LinearLayout b = (LinearLayout)findViewById(AppUtil.getResourceId(HandwritingActivity.this, "R.id.exmobi_handwriting_taskbar_ok"));
        b.setOnClickListener(new HandwritingDoneListener(HandwritingActivity.this));
        
        TextView btn = (TextView) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_handwriting_back"));
        btn.setOnClickListener(new HandwritingBackClickListener(HandwritingActivity.this));
        
      	// Requested after the layout is built; the system may recreate the activity if the
      	// orientation changes.
      	updateOrientation();
      	// The "_click" drawable marks the active title button: handWriteButton gets it in typeLink
      	// mode, handWrite2Button in every other mode.
      	if(handImage.getMode() == ImageSizes.typeLink){
  			handWriteButton.setBackgroundResource(AppUtil.getResourceId(HandwritingActivity.this, "R.drawable.exmobi_titlebar_ok_click"));
  			handWrite2Button.setBackgroundResource(AppUtil.getResourceId(HandwritingActivity.this, "R.drawable.exmobi_titlebar_ok"));
  			
  		}else{
  			handWriteButton.setBackgroundResource(AppUtil.getResourceId(HandwritingActivity.this, "R.drawable.exmobi_titlebar_ok"));
  			handWrite2Button.setBackgroundResource(AppUtil.getResourceId(HandwritingActivity.this, "R.drawable.exmobi_titlebar_ok_click"));
  		}
     }
    
    private void updateOrientation()
    {
        // Large screens are locked to landscape, all others to portrait.
        if( AppConfig2.getInstance().largeScreen ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }        
    }
	
    /**
     * Needs onCreate to have run; both views are found there and would otherwise be null.
     */
    public void hidePaintPanels() {
        paintSliderView.setVisibility(View.GONE);
        colorPanel.setVisibility(View.GONE);
    }
	
    @Override
    protected void onDestroy() {
       // The null checks allow for onCreate failing before these views were found. handImage is
       // released before its reference is cleared.
       super.onDestroy();
       handwritingHelper = null;
       popupWindow=null;
       colorGridView=null;
       colorAdapter=null;
       handWriteButton=null;
       handWrite2Button=null;
       if (handImage != null) {
    	   handImage.release();
       }
       handImage = null;
       if (paintSliderView != null) {
           paintSliderView.releaseResources();
       }
       colorPanel=null;
       writingConfig = null;
       signWritingLayout=null;
    }
   
}
