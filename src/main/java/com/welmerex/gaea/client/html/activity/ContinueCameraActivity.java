/*
 * Runs a full-screen, landscape continuous-capture camera screen on the legacy
 * android.hardware.Camera API. onCreate reads the limits and output folder from the launching
 * intent's extras, finds the front and back camera ids through reflection, and shows the newest
 * saved JPEG as a thumbnail. The camera is opened when the preview surface is created, preview and
 * autofocus start when the surface changes, and the camera is released when the surface is
 * destroyed. Each capture disables the shutter button and the orientation listener until the
 * picture callback runs, and savePicture writes the bitmap held in photo into rootPath. Switching
 * camera or flash mode releases and reopens the camera, while closing or any key press returns
 * rootPath to the caller as "dir".
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.html.view.FileEntry;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.BitmapUtils;
import com.welmerex.gaea.client.util.SampleSizeUtil;
import com.welmerex.gaea.client.util.ThumbnailUtil;
import com.welmerex.xloc.log.Logger;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class ContinueCameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener,View.OnTouchListener{
	
	private SurfaceHolder previewHolder;
	/**
	 * Width limit from the "pwidth" extra. savePicture scales only when it is positive and smaller
	 * than the photo's width, so 0 keeps the full size.
	 */
	int maxWidth;//最大的像素
	/**
	 * Capture cap from the "nums" extra. onClick refuses the shutter once selectedCount reaches
	 * it.
	 */
	private int maxCount;//最多选择的个数
	/**
	 * Starts from the "selectnums" extra and is overwritten by a non-negative "selectnums"
	 * returned from the preview screen.
	 */
	int selectedCount;//已经选择的个数
	/**
	 * Quality passed to BitmapUtils when saving. The default of 100 is replaced in onCreate by the
	 * "compress" extra, which reads as 0 when absent.
	 */
	private int quality = 100;//照片质量
	
	
	/**
	 * Set true by loadLatestPhoto once a saved file is shown, and false when the preview screen
	 * returns without asking for a refresh.
	 */
	boolean hasPhoto;
	/**
	 * Folder from the "rootpath" extra. savePicture appends file names to it directly, so it must
	 * end with a separator.
	 */
	private String rootPath;//存放照片的路径
	private boolean saveToAlbum;//保存到相册、
	/**
	 * Requested by the "isfront" extra, and forced to false in onCreate when no front camera is
	 * found.
	 */
	private boolean isFrontCamera;//是否是前置摄像头
	

	/**
	 *  the the thumbnail to show on the screen
	 */
	Bitmap thumbnail; 
	
	/**
	 * the the picutre to save to storage card
	 */
	Bitmap photo;
	

	
	private Camera camera;//照相机
	/**
	 * Created with this activity and passed as the JPEG callback to every takePicture call.
	 */
	private Camera.PictureCallback pictureCallback = new PictureCallbackImpl(this);//照相完毕的回调
	
	
	/**
	 * Filled by findCameraIds, where -1 means no camera of that facing was found. cameraId is the
	 * one openCamera uses, and -1 makes it fall back to Camera.open().
	 */
	private int frontCameraId = -1;
	private int backCameraId = -1;
	private int cameraId = -1;
	
	/**
	 * Holds either "BACK" or "FRONT". The switch button toggles it and picks the matching
	 * cameraId.
	 */
	String cameraFacing = "BACK";
	
	
	/**
	 * Disabled during a capture and while the preview screen is open, then enabled again
	 * afterwards. It is null after releaseCamera.
	 */
	OrientationListener orientationListener; //the listener of orientation
	
	
	private int previewWidth = 0;//预览宽度
	private int previewHeight = 0;//预览高度
	/**
	 * Every thumbnail, placeholder and flash icon drawn here is rotated by the negative of this
	 * value.
	 */
	int rotation = 0;//camera rotation degree to take picture
	
	int pendingCount = 0;
	
	/**
	 * onClick cycles this 0 → 1 → 2 → 0, and openCamera maps it to FLASH_MODE_AUTO, ON or OFF.
	 */
	private int flashMode = 0;//0-自动，1-强制打开，2-强制关闭
	
	
	public ContinueCameraActivity(){
		
	}
	
	
	/**
	 * find the best size with the given width/height
	 * @param sizes
	 * @param preWidth
	 * @param preHeight
	 * @return
	 */
	private Camera.Size findBestSize(List<Camera.Size> sizes,int preWidth,int preHeight){
		Camera.Size optimalSize = null;
	    double minDiff = Double.MAX_VALUE; // Double.MAX_VALUE
	    // Example: a 1920x1080 target gives a ratio of about 1.778.
	    double targetRatio = (double) preWidth / preHeight;
	    
	    // A null list returns null, and openCamera then keeps its current preview size.
	    if (sizes == null){
	      return optimalSize;
	    }

	    // 首先以全屏为标准，宽高比和照片真实比之间的差距强烈（在0.05范围之内），
	    // 然后再来寻找高度的差最小的值
	    for (Camera.Size size : sizes){
	    	
	      double ratio = (double) size.width / size.height;
	      // The first pass accepts only sizes whose ratio is within 0.05 of the target. For a
	      // 1920x1080 target, 1280x720 (1.778) passes but 640x480 (1.333) does not.
	      if (Math.abs(ratio - targetRatio) > 0.05){
	        continue;
	      }
	      
	      // Among the accepted sizes, the one whose height is closest to the requested height
	      // wins. Because the comparison is a strict <, the first of two equally close sizes is
	      // kept.
	      if (Math.abs(size.height - preHeight) < minDiff) {
	        optimalSize = size;
	        minDiff = Math.abs(size.height - preHeight);
	        
	      }
	    }
	    
	    // 如果没有找到合适的，就忽略上面的比较
	    if (optimalSize == null){ 
	    	
	      // This fallback pass runs when no size matched the ratio, so the nearest height decides
	      // regardless of aspect ratio.
	      minDiff = Double.MAX_VALUE;
	      for (Camera.Size size : sizes){
	        if (Math.abs(size.height - preHeight) < minDiff) {
	          optimalSize = size;
	          minDiff = Math.abs(size.height - preHeight);
	        }
	      }
	    }
	    
	    return optimalSize;
		        
	}
	
	
	
	
	/**
	 * 照相
	 */
	public void takePicture(){
		// Does nothing when no camera is open.
		if(camera != null){
			try{
				// The button is disabled here. Re-enabling it is left to the picture callback unless
				// the capture call itself fails.
				takePhotoButton.setEnabled(false);
				if(orientationListener!=null){
					orientationListener.disable();
				}
				// Only the JPEG callback is supplied; the shutter and raw callbacks are null.
				camera.takePicture(null, null, pictureCallback);
			}catch(Exception e){
				e.printStackTrace();
				takePhotoButton.setEnabled(true);
				if(orientationListener!=null){
					orientationListener.enable();
				}
			}	
		}
		
	}
	
	/*
	 * 点击聚焦
	 */
	public void onFocus(boolean success, Camera camera) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK from the preview screen is handled. Any other result just re-enables the
		// orientation listener below.
		switch (resultCode) {
			case RESULT_OK:
				// A missing extra reads as -1, which leaves selectedCount unchanged.
				int no = intent.getIntExtra("selectnums", -1);
				if(no>=0){
					selectedCount = no;
				}
				// With "isrefresh" the newest file is reloaded. Otherwise the placeholder image
				// replaces the thumbnail and hasPhoto is cleared.
				boolean isRefresh = intent.getBooleanExtra("isrefresh", false);
				if(isRefresh){
					loadLatestPhoto();
				}else{
					thumbnail = BitmapFactory.decodeResource(getResources(),AppUtil.getResourceId(
							this, "R.drawable.exmobi_photo_camera_nopicture"));
					Matrix matrix = new Matrix();
					matrix.postRotate(-rotation);
					thumbnail = Bitmap.createBitmap(thumbnail, 0,0,
							thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
					pictureView.setImageBitmap(thumbnail);
					pictureView.setPadding(0, 0, 0, 0);
					hasPhoto = false;
				}
				break;
		}
		// Re-enabled because onClick disabled it before starting the preview screen.
		if(orientationListener!=null){
			orientationListener.enable();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}




	@Override
	public void onClick(View view) {
		 // Resource ids are looked up by name through AppUtil on every click, and each branch
		 // compares the view's id against that runtime value.
		 if(view.getId() == AppUtil.getResourceId(this, "R.id.exmobi_takePhoto")){
			 if(camera!=null){
				 // At the cap, a toast places maxCount between two localized strings and no
				 // picture is taken.
				 if(selectedCount >= maxCount){
					 Toast.makeText(this, 
							 StringResources.getString("exmobi_cameraalbum_canselect", this)
							 + maxCount + StringResources.getString("exmobi_cameraalbum_image", this), 
							 Toast.LENGTH_LONG).show();
				 }else{
					 takePicture();              				
				 }
			 }
			 
		 }else if(view.getId() == AppUtil.getResourceId(this, "R.id.exmobi_current_picture")){
			 // Opens the preview screen with every file in rootPath accepted by ImageFileFilter.
			 // Nothing happens if the folder is missing or holds no such file.
			 File dir = new File(rootPath);
			 if(dir.exists()){
				 File[] photos = dir.listFiles(new ImageFileFilter(this));
				 if(photos.length>0){
						if(orientationListener!=null){
							orientationListener.disable();
						}
						ArrayList<HashMap<String,String>> photolist =
								new ArrayList<HashMap<String,String>>();
						for(int i=0;i<photos.length;i++){
							HashMap<String,String> elementPic = new HashMap<String,String>();
							// image_id is simply the index in the list.
							elementPic.put("image_id", i + "");
							elementPic.put("path", photos[i].
									getAbsolutePath());
							photolist.add(elementPic);
						}
						
						Intent intent = new Intent();
						Bundle bn = new Bundle();
						bn.putString("path", rootPath);
						intent.putExtra("position",photos.length-1);
						intent.putExtra("photolist", photolist);
						intent.putExtra("selectnums", selectedCount);
						intent.putExtra("savealbum", saveToAlbum);
						
					    intent.setClass(this, com.welmerex.gaea.client.html.activity.
							    CameraPreviewActivity.class);
					    intent.putExtras(bn);
						// Uses request code 0; the result comes back through onActivityResult.
						startActivityForResult(intent, 0);
					
				 }
			 }
			 
				
		 }else if(view.getId() == AppUtil.getResourceId(this,"R.id.exmobi_closePhoto")){
			 // The result is set before finish so the caller receives "dir".
			 returnResult();
			 releaseCamera();
			 this.finish();
			 
		 }else if(view.getId() == AppUtil.getResourceId(this,"R.id.exmobi_photo_switch_camera")){
			 // Toggles the facing. If no front camera was found, frontCameraId is -1 and
			 // openCamera falls back to Camera.open(), although onCreate hides this button in that
			 // case.
			 if(cameraFacing.equals("BACK")){//back
				 cameraId = frontCameraId;
				 cameraFacing ="FRONT";
			 }else{
				 cameraId = backCameraId;
				 cameraFacing ="BACK";
			 }
			 // The old camera must be released first, because openCamera opens a new one only when
			 // camera is null.
			 if(camera!=null){
				 camera.stopPreview();
				 camera.release();
				 camera = null;
			 }
			 // openCamera sets the preview display and parameters. Preview and autofocus are then
			 // started directly here, because the surface itself has not changed.
			 openCamera(cameraId,flashMode);
			 if(camera!=null){
				 camera.startPreview();
				 autoFocus();
			 }
			 
		 }else if(view.getId() == AppUtil.getResourceId(this,"R.id.exmobi_photo_switch_light")){
			 // Cycles the flash mode and swaps the icon. The camera is then reopened, because
			 // openCamera is where the flash mode is applied.
			 Resources res = getResources();
			 Matrix matrix = new Matrix();
			 matrix.postRotate(-rotation);
			 if(flashMode == 0){//0自动-〉1强制打开
				 thumbnail = BitmapFactory.decodeResource(res,AppUtil.getResourceId(this, 
						 "R.drawable.exmobi_photo_switch_open"));
				 flashMode = 1;
			 }else if(flashMode == 1){//1-强制打开-〉2强制关闭
				 thumbnail = BitmapFactory.decodeResource(res,AppUtil.getResourceId(this, 
						 "R.drawable.exmobi_photo_switch_disable"));
				 flashMode = 2;
			 }else if(flashMode == 2){//2-强制关闭-〉0自动
				 thumbnail = BitmapFactory.decodeResource(res,AppUtil.getResourceId(this, 
						 "R.drawable.exmobi_photo_switch_auto"));
				 flashMode = 0;
			 }
			 // The new icon is rotated by -rotation before it is shown.
			 int w = thumbnail.getWidth();
			 int h = thumbnail.getHeight();
			 thumbnail = Bitmap.createBitmap(thumbnail, 0,0,w,h, matrix, true);
			 switchLightButton.setImageBitmap(thumbnail);
			 if(camera!=null){
				 camera.stopPreview();
				 camera.release();
				 camera = null;
			 }
			 openCamera(cameraId,flashMode);
			 if(camera!=null){
				 camera.startPreview();
				 autoFocus();
			 }
		 }
		
	}
	
	/**
	 * Writes photo into rootPath only when the camera's picture format is JPEG and external
	 * storage is ready. Otherwise nothing is saved and no message is shown.
	 */
	final void savePicture() {
		if (camera.getParameters().getPictureFormat() == ImageFormat.JPEG && 
				AppUtil.isSdcardReady()) {
			StringBuilder path = new StringBuilder();
			// The file name starts with a 17-digit timestamp down to milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			Date date = Calendar.getInstance().getTime();
			String fileName = sdf.format(date);
			// Next, the last 8 characters of the subscriber id, or else of the device id, follow
			// an underscore. With neither id the name ends in "_.jpg".
			if(AppConfig2.getInstance().subscriberId!=null && 
					AppConfig2.getInstance().subscriberId.length()>0){
				fileName = fileName +"_"+ AppConfig2.getInstance().subscriberId.
						substring((AppConfig2.getInstance().subscriberId.
						length()- 8))+".jpg";
			}else if(AppConfig2.getInstance().deviceId!=null){
				fileName = fileName +"_"+ AppConfig2.getInstance().deviceId.
						substring((AppConfig2.getInstance().deviceId.
						length()-8)) + ".jpg";
			}else{
				fileName = fileName +"_.jpg";
			}
			path.append(rootPath).append(fileName);
			
			// AppUtil.checkFreeSpace gets 10 and a localized no-space message. When it returns
			// false, nothing is written.
			boolean enough = AppUtil.checkFreeSpace(10,
					GaeaManager.getAppContext(), 
					StringResources.getString("exmobi_res_msg_sdcard_nospace_toast", 
							GaeaManager.getAppContext()));
			if(enough){
				boolean res = true;
					// Scales only when maxWidth is set and the photo is wider. For example,
					// maxWidth 1024 with a 2592-wide photo goes through saveScaledBitmap with
					// 1024, while an 800-wide photo is saved as is.
					if(0 < maxWidth  && maxWidth < photo.getWidth()){
						res = BitmapUtils.saveScaledBitmap(photo, path.toString(),
								maxWidth, 0, 
								quality);
					}else{
						res = BitmapUtils.saveBitmap(photo, quality,path.toString());
					}
				
				// The saved path is added to the album only when the "savealbum" extra asked for
				// it.
				if(saveToAlbum){
					AppUtil.addImageToAlbum(path.toString(),
			            		this.getApplicationContext());
				} 
				
	            // A failed write shows a toast; the capture is not retried.
	            if(!res){
	            	Toast.makeText(this, 
								StringResources.getString(
										"exmobi_continuecamera_savefail",this), 
										Toast.LENGTH_LONG).show();
				}
			}
		
				
		}
	}
	
	/**
	 * 释放照相机
	 */
	private void releaseCamera(){
		// Each resource is nulled after it is freed. A second call, such as close followed by
		// onDestroy, therefore finds nothing left to release.
		if(camera != null){
			camera.stopPreview();
			camera.release(); 
		}
		camera = null;
		if(orientationListener!=null){
			orientationListener.disable();
		}
		orientationListener = null;
		if(thumbnail!=null){
			// Bitmaps are recycled so their pixel memory is freed at once.
			thumbnail.recycle();
		}
		thumbnail = null;
		if(photo!=null){
			photo.recycle();
		}
		photo = null;
		
	}
	
	/**
	 * 把照片目录作为结果返回给调用者
	 */
	private void returnResult(){
		// Reuses the launching intent, so its original extras go back along with "dir".
		Intent intent = getIntent();
		intent.putExtra("dir", rootPath);
		setResult(RESULT_OK, intent);
	}
	
	
	
	/**
	 * 加载最近的一张照片
	 */
	private void loadLatestPhoto(){
		File dir = new File(rootPath);
		if(dir.exists()){
			// Only files accepted by JpegFileFilter are considered.
			File[] photos = dir.listFiles(new JpegFileFilter(this));
			if(photos.length>0){
				
				FileEntry[] files = new FileEntry[photos.length];
				for (int i = 0; i < photos.length; i++) {
					FileEntry curFile = new FileEntry(photos[i]);
					files[i] = curFile;
				}
				// FileEntry supplies the ordering, and the last entry after sorting is the one
				// shown.
				Arrays.sort(files);
				for (int i = 0; i < files.length; i++) {
					photos[i] = files[i].getFile();
				}
				String path = photos[photos.length -1].getAbsolutePath();
				
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode reads only the bounds, so the sample size can be computed
				// before any pixels are allocated.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				
				// The computed factor is applied in the second decode. A factor of 4, for
				// instance, decodes a 2592x1944 file as 648x486.
				int scale = SampleSizeUtil.computeSampleSize(opts,
						-1, 10000);
				opts.inSampleSize = scale;
				opts.inJustDecodeBounds = false;
				try {
					// Decodes through the file descriptor. Any error leaves photo as it was and is
					// not reported.
					FileInputStream dis = new FileInputStream(path);
					photo = BitmapFactory.decodeFileDescriptor(
							dis.getFD(), null, opts);
					dis.close();
				} catch (Exception e1) {
				}
				
				// photo stays held after the thumbnail is made and is recycled only in
				// releaseCamera.
				thumbnail = ThumbnailUtil.createThumbnail(photo,100, 100);
				Matrix matrix = new Matrix();
				matrix.postRotate(-rotation);
				thumbnail = Bitmap.createBitmap(thumbnail, 0,0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
				hasPhoto = true;
				pictureView.setImageBitmap(thumbnail);
				pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// An 8-pixel padding frames a real photo; the placeholder branch in
				// onActivityResult resets it to 0.
				pictureView.setPadding(8, 8, 8, 8);
			}
			
		}
	}
	
	private void autoFocus(){
		try{
			// Autofocus is requested only when the focus modes include FOCUS_MODE_AUTO. Any
			// exception is printed and ignored.
			List<String> supportedFlash = camera.getParameters().getSupportedFocusModes();
			if(supportedFlash!=null){
				if(supportedFlash.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
					camera.autoFocus(focusCallback);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Passed to camera.autoFocus on every focus request.
	 */
	FocusCallbackImpl focusCallback = new FocusCallbackImpl(this);
	
	private void findCameraIds(){
		// The multi-camera methods are reached only through reflection, and only when SDK_INT is
		// above 8. On older levels both ids stay -1.
		if(Build.VERSION.SDK_INT>8){
			// Starts as 0, so a failed lookup yields zero cameras and the loop below never runs.
			Object obj = 0;
			try{
				Method[] methods = Camera.class.getMethods();
				for(Method method : methods){
					if (method.getName().equals("getNumberOfCameras")) {
						try {
							obj = method.invoke(method);
						}catch (IllegalArgumentException e) {
							e.printStackTrace();
						}catch (IllegalAccessException e) {
							e.printStackTrace();
						}catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					}
				}
			}catch(SecurityException e){
				e.printStackTrace();
			}
			// AppUtil.toInt converts the reflected result, with 0 as the default.
			int num = AppUtil.toInt(obj, 0);//获取摄像头数量
			
			try {
				Class<?> camera = Class.forName("android.hardware.Camera");
				Method getCameraInfo = null;
				// For each index a CameraInfo is filled and its facing compared with the FRONT and
				// BACK constants. When several cameras share a facing, the highest index wins.
				for (int i = 0; i < num; i++) {
					Method[] methods = Camera.class.getMethods();
					for (Method method : methods) {
						if (method.getName().equals("getCameraInfo")) {
							getCameraInfo = method;
							Object cameraInfo = Class.forName(
									"android.hardware.Camera$CameraInfo")
									.getConstructor().newInstance();
							getCameraInfo.invoke(camera, i, cameraInfo);
							Class<?> cameraInfoClass = cameraInfo.getClass();
							Class<?> cameraInfoClass2 = Class
									.forName("android.hardware.Camera$CameraInfo");
							int CAMERA_FACING_FRONT = cameraInfoClass2.
										getField("CAMERA_FACING_FRONT").
										getInt(null);
							int facing = cameraInfoClass.
									getField("facing").
									getInt(cameraInfo);
							if (facing == CAMERA_FACING_FRONT) {								
								frontCameraId = i;
							}
							
							int CAMERA_FACING_BACK = cameraInfoClass2.
										getField("CAMERA_FACING_BACK").
										getInt(null);
							if (facing == CAMERA_FACING_BACK) {
								backCameraId = i;
							}
							
						}
					}						
				}
			}catch (InstantiationException e) {
				e.printStackTrace();
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
			}catch (NoSuchMethodException e) {
				e.printStackTrace();
			}catch (NoSuchFieldException e) {
				e.printStackTrace();
			}catch (SecurityException e) {
				e.printStackTrace();
			}catch (ClassNotFoundException e) {
				e.printStackTrace();
			}catch (IllegalAccessException e) {
				e.printStackTrace();
			}catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * 打开照相机并设置参数
	 * @param cameraIdI 相机id
	 * @param flashModeI 闪光灯模式
	 */
	@SuppressWarnings("unchecked")
	void openCamera(int cameraIdI,int flashModeI){
		// 实例化camera对象来显示预览图片	                	
        try{
        	// A camera that is already held is kept. Callers release it first when they want a
        	// different id or flash mode.
        	if(camera == null){
        		// A negative id uses the default Camera.open(). Otherwise, the first declared open
        		// method that takes parameters is invoked with the id.
        		if(cameraIdI <0){
        			camera = Camera.open();            		
            	}else{
            		Class<Camera> cameraCls = (Class<Camera>) Class.forName("android.hardware.Camera");
            		Method[] methods = cameraCls.getDeclaredMethods();
            		for(Method  method : methods){
            			String name = method.getName();
            			Class<?>[] params = method.getParameterTypes();
            			if(name.equals("open") &&  params.length >0){	
            				camera = (Camera) method.invoke(cameraCls, cameraIdI);
            				break;
            			}
            		}
            	}
        	}
        	
        }catch(Exception e){
    		// If opening fails, the user sees a toast and the activity finishes.
    		Toast.makeText(this, 
					StringResources.getString(
							"exmobi_continuecamera_nottake",this), 
							Toast.LENGTH_LONG).show();
    		this.finish();
    		return;
        }
        
        try{
        	// The preview goes to the holder saved in surfaceCreated, so this must run after the
        	// surface exists.
        	camera.setPreviewDisplay(previewHolder);
        	
        }catch(IOException e){
        	// An IOException releases the camera and leaves it null without a message. Any other
        	// failure finishes the activity.
        	camera.release();
        	camera = null;
        	return;
        }catch(Exception e2){
    		Toast.makeText(this, 
					StringResources.getString(
							"exmobi_continuecamera_nottake",this), 
							Toast.LENGTH_LONG).show();
    		this.finish();
    		return;
    	}
        
        Camera.Parameters parameters = camera.getParameters();
        // previewWidth and previewHeight start as the long and short screen sides and are replaced
        // by the chosen supported size. A later reopen therefore searches from the previous
        // choice.
        Camera.Size size = findBestSize(parameters.getSupportedPreviewSizes(),
    			previewWidth, previewHeight);
    	
        if(size!=null){
        	previewWidth = size.width;
    		previewHeight = size.height;
        }
    	parameters.setPreviewSize(previewWidth, previewHeight);
    	
    	// For the phone model equal to that literal, the picture size is forced to the preview
    	// size. Elsewhere it is set only if the camera lists exactly that size; otherwise the
    	// camera's default stays.
    	if("5855".equals(AppConfig2.getInstance().getPhoneModel())){
    		parameters.setPictureSize(previewWidth, previewHeight);
    	}else{
    		List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        	if(pictureSizes!=null && pictureSizes.size() > 0){
        		for (Camera.Size pictureSize : pictureSizes){
        			if (pictureSize.width == previewWidth && pictureSize.height == previewHeight){
        				parameters.setPictureSize(previewWidth, previewHeight);
        				break;
        			}
        		}
        	}
    	}
    	// JPEG quality is fixed at 100 here; the quality extra is applied only when savePicture
    	// encodes the bitmap.
    	parameters.set("jpeg-quality", 100);
    	List<String> supportedFlash = parameters.getSupportedFlashModes();
		// A camera whose flash modes lack FLASH_MODE_AUTO keeps its current flash setting,
		// whatever flashModeI is.
		if(supportedFlash!=null){
			if(supportedFlash.contains(Camera.Parameters.FLASH_MODE_AUTO)){//AUTO
	        	if(flashModeI == 0){ //自动
	        		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
	        	}else if(flashModeI == 1){ //打开
	        		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
	        	}else if(flashModeI == 2){//关闭
	        		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	        	}
			}
			
		}
    	
    	camera.setParameters(parameters);
	}
	
	SurfaceView surfaceView;
	SurfaceHolder holder;
	ImageView pictureView;
	ImageView takePhotoButton;
	ImageView switchCameraButton;//切换摄像头
	ImageView closeButton;
	ImageView switchLightButton;//闪光灯
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityUtil.applySecureFlag(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);     
		    
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		this.setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_camera_continue"));
		
		
		Bundle bundle = getIntent().getExtras();
		// Missing int extras read as 0, so a maxCount of 0 blocks every capture and a maxWidth of
		// 0 turns off scaling.
		maxWidth = bundle.getInt("pwidth");
		quality = bundle.getInt("compress");
		rootPath = bundle.getString("rootpath");
		maxCount = bundle.getInt("nums");
		selectedCount = bundle.getInt("selectnums");
		hasPhoto = false;
		saveToAlbum = bundle.getBoolean("savealbum");
		isFrontCamera = bundle.getBoolean("isfront");
		// The screen is fixed in landscape, which is why the long screen side is used as
		// previewWidth below.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		surfaceView = (SurfaceView)this.findViewById(AppUtil.getResourceId(this, 
				"R.id.exmobi_cameraSurfaceView"));
		surfaceView.setBackgroundColor(Color.TRANSPARENT);
		surfaceView.setOnTouchListener(this);
	    
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);//使用推送缓冲区
		holder.setKeepScreenOn(true);//屏幕常亮
		
		switchCameraButton = (ImageView)this.findViewById(AppUtil.getResourceId(this, 
				"R.id.exmobi_photo_switch_camera"));//切换照相机
		switchCameraButton.setOnClickListener(this);
		
		switchLightButton = (ImageView)this.findViewById(AppUtil.getResourceId(this, 
				"R.id.exmobi_photo_switch_light"));//闪光灯
		switchLightButton.setOnClickListener(this);
		
		takePhotoButton = (ImageView)this.findViewById(AppUtil.getResourceId(this, 
				"R.id.exmobi_takePhoto"));
		takePhotoButton.setOnClickListener(this);
		
		closeButton = (ImageView)this.findViewById(AppUtil.getResourceId(this, 
				"R.id.exmobi_closePhoto"));
		closeButton.setOnClickListener(this);
		
		pictureView = (ImageView)this.findViewById(AppUtil.getResourceId(this, 
				"R.id.exmobi_current_picture"));
		pictureView.setOnClickListener(this);
		
		// Example: a 1080x1920 screen gives previewWidth 1920 and previewHeight 1080 as the target
		// for findBestSize.
		previewWidth = Math.max(AppConfig2.getInstance().getScreenWidth(),
				AppConfig2.getInstance().getScreenHeight());
		previewHeight = Math.min(AppConfig2.getInstance().getScreenWidth(),
				AppConfig2.getInstance().getScreenHeight());
		
		
		// Must run after pictureView is found, because loadLatestPhoto sets its image.
		loadLatestPhoto();
		
			orientationListener = new OrientationListener(this,this,
					SensorManager.SENSOR_DELAY_NORMAL);
			if(orientationListener.canDetectOrientation()){
				orientationListener.enable();
			
			}else{
				Logger.error("can't detect orientation");
			}
		
		// Camera ids are resolved here, before the surface callback can call openCamera with
		// cameraId.
		findCameraIds();
		if(frontCameraId<0){//can't take photo from the front
			isFrontCamera = false;
			switchCameraButton.setVisibility(View.GONE);
		}
		// If the requested facing was not found, the id is -1 and openCamera uses the default
		// camera.
		cameraId = isFrontCamera ? frontCameraId : backCameraId;
		if(isFrontCamera)
			cameraFacing ="FRONT";
		
		
	}

	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		// Frees the camera and bitmaps after the superclass call. A second release after close
		// finds everything already null.
		releaseCamera();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key sets the result with "dir" before the default handling, so a Back press that
		// finishes the activity still delivers the folder.
		returnResult();
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	//Called immediately before a surface is being destroyed   
	public void surfaceDestroyed(SurfaceHolder holder) {
		 //正在被释放时调用，停止传送视频画面
		Logger.error("surfaceDestroyed------------------------");
		// Releases only the camera. The bitmaps and the listener are kept, so surfaceCreated can
		// reopen with the same cameraId and flashMode.
		if(camera != null){
			camera.stopPreview();
			camera.release(); 
		}
		camera = null;
		
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Logger.debug("surfaceCreated--------------------------");
		// The holder is stored before openCamera, which needs it for setPreviewDisplay.
		previewHolder = holder;
		openCamera(cameraId, flashMode);
		
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Logger.debug("surfaceChanged----------------------");
		// Preview and autofocus start here, after openCamera in surfaceCreated has applied the
		// parameters. Errors are only logged.
		if(camera != null){
			try {
				camera.startPreview();
				autoFocus();
	        } catch (Exception e) {
	        	Logger.error("surfaceChanged exception =" + e.getMessage());
	        }
		}
		
	}




	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the preview starts a new autofocus. Returning false leaves the event to
		// other handlers.
		if(camera != null){
			autoFocus();
		}
		return false;
	}

}
