/*
 * Shows a signature canvas with pen size, color, delete, submit and cancel buttons, set up from
 * intent extras. onCreate reads sizes, positions, pen color, color index and a pop flag. In pop
 * mode it resizes and moves the window itself; otherwise it places the canvas inside the full
 * layout. initViews must run before initPen, because initPen writes to the canvas and adapter that
 * initViews creates. The page component named by "viewid" is kept when it is a SignatureView, so
 * releasing the back key can call finishRedraw on it. showProgress shows a loading dialog and
 * starts a SignatureSaveThread built with this activity.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.html.view.HandLinearLayout;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.ImageSizes;
import com.welmerex.gaea.client.html.view.PaintSliderView;
import com.welmerex.gaea.client.html.view.SignatureView;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.LoadingDialog;
import com.welmerex.gaea.handwriting.HandSignWritingLayout;
import com.welmerex.gaea.handwriting.HandwritingManager;
import com.welmerex.mobiark.uaa.MobArkAgent;

public class NewDocActivity extends Activity {
	
	SignatureView signatureView;
	LoadingDialog progressDialog;
	//必问的关于笔的一些属性
    PaintSliderView paintSliderView;
    ImageSizes writingConfig;
    HandLinearLayout colorPanel;
    HandColorAdapter colorAdapter;
    Context context;
    
    HandSignWritingLayout signWritingLayout;
    
    int imageWidth;
    int imageHeight;
    private int viewId;//组件Id;

    /**
     * Opaque black is only the default when there are no extras; with extras, Bundle.getInt
     * returns 0 for an absent key, which is fully transparent.
     */
    private int penColor = 0xFF000000;
    private int showWidth = 0;
    private int showHeight = 0;
    private int showX = 0;
    private int showY = 0;
    private int popX = 0;
    private int popY = 0;
    private int popWidth = 0;
    private int popHeight = 0;
    private boolean isPop = false;
    boolean penColorFix = false;
    
    /**
     * Like penColor, this default lasts only while there are no extras; an absent key then gives
     * index 0.
     */
    private int selectColorIndex = 0x09;
    
    protected ImageView pensizeButton;
   	protected ImageView colorButton;
   	protected ImageView deleteButton;
   	protected ImageView submitButton;
   	protected ImageView cancelButton;
    private AbsoluteLayout signLayout;
    private LinearLayout buttonLayout;

    HandwritingManager handwritingHelper = null;

    //笔的属性
    int penSize = AppUtil.dipToPx(2);
    int defaultPadding = AppUtil.dipToPx(10);
    
    boolean isSaving = false;
    String saveName = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
                
        super.onCreate(savedInstanceState);
        MobArkAgent.setHardwareAccelerated(this);
        setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_create_doc"));
        // Keeps the activity as a Context for code that is handed this object.
        context = this;
        
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imageWidth = bundle.getInt("imagewidth");
            imageHeight = bundle.getInt("imageheight");
            viewId = bundle.getInt("viewid");
            penColor = bundle.getInt("pencolor");
            
            showWidth = bundle.getInt("imgshowwidth");
            showHeight = bundle.getInt("imgshowheight");
            showX = bundle.getInt("imgshowx");
            showY = bundle.getInt("imgshowy");
            popX = bundle.getInt("popx");
            popY = bundle.getInt("popy");
            popWidth = bundle.getInt("popwidth");
            popHeight = bundle.getInt("popheight");
            isPop = bundle.getBoolean("ispop");
            penColorFix = bundle.getBoolean("pen-color-fix");
            
            selectColorIndex = bundle.getInt("selectcolorindex");
        }
        
        // In pop mode the window takes popWidth by popHeight at popX, popY, and alpha 0.5 makes
        // the whole window half transparent. The canvas keeps its layout position, because
        // initViews moves it only when isPop is false.
        if (isPop) {
            FrameLayout mainLayout = (FrameLayout) this.findViewById(AppUtil.getResourceId(this, "R.id.exmobi_sign_mainlayout"));
            mainLayout.setBackgroundColor(Color.WHITE);
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = popWidth;
            attributes.height = popHeight;
            attributes.x = this.popX;
            attributes.y = this.popY;
            attributes.alpha = .5f;
            getWindow().setAttributes(attributes);
        }
        
        // Must come before initViews, which passes it to the slider, and before initPen, which
        // sets its padding.
        writingConfig = new ImageSizes();

        this.initViews();
        this.initPen();
        
        HtmlView2 v = (HtmlView2) ((PageManager) MessageDispatcher.getInstance().getListener(0)).currentStack().getCurrentPage().indexMap.get(viewId);
        // A null entry or any other view type leaves signatureView null, and onKeyUp then skips
        // finishRedraw.
        if(v != null && v instanceof SignatureView){
        	signatureView = (SignatureView)v;
        }
    }
    
    protected void initViews(){
    	//针对 整个签名区域管理
    	handwritingHelper = new HandwritingManager(this);
    	
    	//整个的布局
    	signLayout = (AbsoluteLayout) this.findViewById( AppUtil.getResourceId(this, "R.id.exmobi_create_author_sign_layout") );
    	// Looked up inside signLayout, so the canvas id must sit under that layout.
    	signWritingLayout = (HandSignWritingLayout) signLayout.findViewById( AppUtil.getResourceId(this, "R.id.exmobi_writing_canvas") );
        
    	//各个功能按钮
    	buttonLayout = (LinearLayout) this.findViewById( AppUtil.getResourceId(this, "R.id.exmobi_create_doc_btn_layout"));
        
        pensizeButton = (ImageView) buttonLayout.findViewById( AppUtil.getResourceId(this, "R.id.exmobi_signature_pensize_setting") );
        pensizeButton.setOnClickListener(new PenSizeClickListener(this));
        
        colorButton = (ImageView) buttonLayout.findViewById( AppUtil.getResourceId(this, "R.id.exmobi_signature_color_setting") );
        colorButton.setOnClickListener(new ColorSettingClickListener(this));
        
        deleteButton = (ImageView) buttonLayout.findViewById( AppUtil.getResourceId(this, "R.id.exmobi_signature_delete") );
        deleteButton.setOnClickListener(new SignatureDeleteClickListener(this));
        
        submitButton = (ImageView) buttonLayout.findViewById( AppUtil.getResourceId(this, "R.id.exmobi_signature_submit") );
        submitButton.setOnClickListener(new SignatureSubmitClickListener(this));
        
        cancelButton = (ImageView) buttonLayout.findViewById( AppUtil.getResourceId(this, "R.id.exmobi_signature_cancel") );
        cancelButton.setOnClickListener(new SignatureCancelClickListener(this));
        
        colorAdapter = new HandColorAdapter(this);
        
        paintSliderView = (PaintSliderView)this.findViewById(AppUtil.getResourceId(this, "R.id.exmobi_handwriting_paintslider"));
        paintSliderView.setInfoConstants(writingConfig);
        // The slider's mode here is always typeInput; it is not taken from the page component.
        paintSliderView.setMode(ImageSizes.typeInput);

        colorPanel = (HandLinearLayout)this.findViewById(AppUtil.getResourceId(this, "R.id.exmobi_handwriting_color"));

        paintSliderView.setOnTouchListener(new NewDocTouchListener(NewDocActivity.this));
        
        //颜色的选择
        GridView colorGridView = (GridView)this.findViewById(AppUtil.getResourceId(NewDocActivity.this, "R.id.exmobi_handwritting_gridView"));       
        colorGridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
        colorGridView.setAdapter(colorAdapter);
        
        colorGridView.setOnItemClickListener(new SignatureColorItemClickListener(NewDocActivity.this));
        
        // The canvas gets references to the slider and color panel.
        signWritingLayout.setPaintSliderView(paintSliderView);
        signWritingLayout.setColorPanelView(colorPanel);
        
        AbsoluteLayout.LayoutParams params;
        // Coordinates and size come straight from the extras; if they are missing, all four are 0
        // and the canvas is placed at the origin with zero size.
        if (!isPop) {
            params = (AbsoluteLayout.LayoutParams) 
                signWritingLayout.getLayoutParams();
            params.x = showX;
            params.y = showY;
            params.width = showWidth;
            params.height = showHeight;
            
            signWritingLayout.setLayoutParams(params);
        }
        
    }
    
    protected void initPen(){
    	//设置名对应的一些设置
    	//画笔的大小
        signWritingLayout.setPenSize(penSize);
        //画笔的颜色
        signWritingLayout.setPenColor(penColor);
        // The highlighted grid cell comes from its own extra and is not derived from penColor, so
        // the two can disagree.
        colorAdapter.setSelectedIndex(selectColorIndex);
        
        //笔的类型
        signWritingLayout.setPenType(0);  
        
        //能否执行写的操作
        signWritingLayout.setCanDraw(true);
        
        // Padding equals the pen width, e.g. 2dp at density 3 gives 6px.
        writingConfig.setPadding(penSize);
    }
    
    /**
     * The dialog is shown before the save thread starts, so it is visible for the whole save; each
     * call makes a new dialog and a new thread.
     */
    final void showProgress(){
    	progressDialog = new LoadingDialog(this);
    	progressDialog.show();
    	
    	SignatureSaveThread signatureThread = new SignatureSaveThread(this);
        signatureThread.start();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates; back-key work happens on release in onKeyUp.
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Built as a field initializer, so it exists before showProgress can start a save thread.
     */
    Handler handler = new SignatureSaveHandler(this);
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On back release the component's finishRedraw runs before Activity's default handling;
        // other keys go straight to the superclass.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
	        if(signatureView != null) {
	            signatureView.finishRedraw();
	        }
	        break;
        }
        return super.onKeyUp(keyCode, event);
    }
}
