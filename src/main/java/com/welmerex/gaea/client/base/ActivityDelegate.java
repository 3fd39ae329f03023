/*
 * Connects an Android activity to the Gaea page engine by relaying its creation, configuration
 * changes, resume and pause, key presses and activity results into GaeaManager, MessageDispatcher
 * module 0 (the PageManager) and the JS bridge holders. onActivityResult is the central router: it
 * switches on the request code to fixed handlers for card decoding, video, scanning, camera, crop,
 * Bluetooth, payment and sharing results, and passes every other code to handleViewResult, which
 * treats the code as the key of the view that asked for it. Camera and crop flows share state
 * across calls: AppConfig2.photoUri names the target file and stays set while a crop is still to
 * come, and the crop result comes back with the same request code, so one handler runs twice. The
 * JS holders must be set through the setters before their activity is launched, and they are
 * cleared once their result is delivered.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.amap.api.maps2d.MapView;
import com.welmerex.gaea.client.bluetooth.BluetoothManager;
import com.welmerex.gaea.client.bluetooth.BluetoothPrinter;
import com.welmerex.gaea.client.bluetooth.DeviceListActivity;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ViewTask;
import com.welmerex.gaea.client.core.event.BackPressEvent;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.event.KillPolicy;
import com.welmerex.gaea.client.core.event.KillTask;
import com.welmerex.gaea.client.core.event.LifecycleEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.js.JSCameraWindowHolder;
import com.welmerex.gaea.client.html.js.JSDecodeHolder;
import com.welmerex.gaea.client.html.js.JSHwCardUtil;
import com.welmerex.gaea.client.html.js.JSUppayUtil;
import com.welmerex.gaea.client.html.js.JSUtil2;
import com.welmerex.gaea.client.html.js.JSWeiboInfo;
import com.welmerex.gaea.client.html.view.BluetoothView;
import com.welmerex.gaea.client.html.view.CameraView;
import com.welmerex.gaea.client.html.view.DecodeView;
import com.welmerex.gaea.client.html.view.FileBrowserView2;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.BitmapUtils;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.ViewHolder;
import com.welmerex.gaea.client.view.ViewManager2;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.UUID;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;

/**
 * Always built around an Activity: onCreate, openMapPage and the 1911 result cast the held Context
 * to Activity, so any other Context type fails at those casts.
 */
public class ActivityDelegate
{
    /**
     * The hosting activity, used for content resolver queries, resources, toasts and launching
     * further activities.
     */
    private Context context = null;
    /**
     * Holds the JS caller waiting for a camera or video result. It is read by handleCameraResult
     * and by the 1908 case, and it is set to null after afterReturn, so each capture needs a fresh
     * setCameraHolder call.
     */
    private JSCameraWindowHolder cameraHolder = null;
    /**
     * Holds the JS caller waiting for a 1909 scan result. handleScanResult calls afterReturn on it
     * and then drops it, so it must be set before the scan activity returns.
     */
    private JSDecodeHolder decodeHolder = null;
    /**
     * Gallery file path kept from the first 1912 result so that the later crop result can name its
     * output after the same file.
     */
    private String photoPath = "";//empty string
    /**
     * True only between launching a crop from a 1912 gallery pick and the crop's own 1912 result.
     * It tells that second arrival apart from a new pick.
     */
    private boolean cropPending = false;

    /**
     * Stores the context only; nothing is registered with GaeaManager until onCreate or
     * openMapPage runs.
     */
    public ActivityDelegate(Context context)
    {
        this.context = context;
    }
    /**
     * Finishes device picking for printing. It reads the chosen address and flags from the result
     * extras, connects the shared BluetoothManager.printer to that device (creating the printer if
     * none exists), and then either prints the queued content or shows the open-Bluetooth toast. A
     * null Intent or a missing bundle throws here, because the extras are read without checks.
     */
    private void handleBluetoothResult(int requestCode, Intent data)
    {
        //get the device MAC address
        Bundle bundle2 = data.getExtras();
        String address = bundle2.getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        // isCtrlP and mycontent are extras carried through the device list activity, the ones the
        // 1911 case puts under its own keys before launching it.
        boolean isCtrlP = bundle2.getBoolean("isCtrlP");
        String mycontent = bundle2.getString("mycontent");

        //Get the BLuetoothDevice object
        BluetoothDevice device = BluetoothManager.adapter.getRemoteDevice(address);
        // Fixed service-record UUID handed to createRfcommSocketToServiceRecord for the chosen
        // device.
        UUID UUID_BT = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); 
        try
        {
            device.createRfcommSocketToServiceRecord(UUID_BT);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        // The printer is static and shared through BluetoothManager, so it is built once and
        // reused across results. The 1911 case replaces it unconditionally before the device list
        // opens.
        if (BluetoothManager.printer == null)
        {
        	BluetoothManager.printer = new BluetoothPrinter(context,BluetoothManager.handler);
        }
        // connect to the selected device
        BluetoothManager.printer.connect(device);
        // When printing was requested the content is sent right after connect; otherwise only a
        // localized reminder to turn Bluetooth on is shown.
        if ( isCtrlP)
        {
        	BluetoothManager.printContent(context, mycontent);
        }
        else
        {
        	 Toast.makeText(context, AppUtil.getStringRes(context, "R.string.exmobi_open_bluetooth"), Toast.LENGTH_SHORT).show();
        }   

    }

    /**
     * Default route for request codes that no fixed case claims. The request code doubles as the
     * key of the requesting view in the current page's indexMap, and 1010 is handled separately
     * when no view claims it.
     */
    private void handleViewResult(int requestCode, Intent data)
    {
        // The view that launched the activity, found by request code below. It stays null when the
        // code maps to no view.
        HtmlView2 requestor = null;
        // Starts true and is ANDed with each copy fallback, so a single failed copy turns it
        // false. It is only logged, never returned.
        boolean fileOperationResult = true;
        // Module 0 of the dispatcher is always the PageManager; the page lookups in this class all
        // go through it.
        PageManager pm = (PageManager) MessageDispatcher.getInstance()
                .getModule(0);
        HtmlPage2 tmpPage = pm.currentStack().getCurrentPage();

        // The current page is searched first. For a composite HtmlPage the right, left and main
        // sub-pages follow in that order, and the first one whose indexMap holds the code supplies
        // the view.
        requestor = (HtmlView2) tmpPage.indexMap.get(requestCode);
        if (requestor == null)
        {
            if(tmpPage instanceof HtmlPage)
            {
                HtmlPage tmpPageObj = (HtmlPage)tmpPage;
                if ((tmpPageObj.rightPage != null) && (tmpPageObj.rightPage.indexMap.get(requestCode) != null))
                {
                    requestor = (HtmlView2) tmpPageObj.rightPage.indexMap.get(requestCode);
                }
                else if ((tmpPageObj.leftPage != null) && (tmpPageObj.leftPage.indexMap.get(requestCode) != null))
                {
                    requestor = (HtmlView2) tmpPageObj.leftPage.indexMap.get(requestCode);
                }
                else if ((tmpPageObj.mainPage != null) && (tmpPageObj.mainPage.indexMap.get(requestCode) != null))
                {
                    requestor = (HtmlView2) tmpPageObj.mainPage.indexMap.get(requestCode);
                }
            }
        }
        if (requestor != null)
        {
            // Each view type reads its own result shape from the Intent; whatever the type, the
            // found view is redrawn at the end.
            if (requestor instanceof CameraView)
            {
                CameraView cv = (CameraView)requestor;

                // The code that found the view must also equal the camera view's own request code.
                // Otherwise the Intent is ignored, though the view is still redrawn.
                int requestCode2 = cv.getRequestCode();
                if (requestCode == requestCode2)
                {
                    // A non-zero captureMode means the result Intent's data Uri names a media row.
                    // The row is resolved through the content resolver to a file on disk, which is
                    // then moved into saveDir. Mode 0 instead reads the file behind
                    // AppConfig2.photoUri.
                    if (cv.captureMode != 0)
                    {
                        ContentResolver cr = context.getContentResolver();
                        if ((cr == null) )
                        {
                            Log.e("GaeaProcessor","handleViewRequest(): cr and/or Global.photoUri is NULL!");
                            return ;
                        }
                        Cursor cursor = cr.query(data.getData(), null, null, null, null);
                        if (cursor == null)
                        {
                            Log.e("GaeaProcessor","handleViewRequest(): cursor is NULL!");
                            return ;
                        }
                        // Only the first row of the query is used; the Uri is expected to name a
                        // single media item.
                        cursor.moveToFirst();

                        // The provider row's data column is read as the file path.
                        String imgSrcPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                        cursor.close();

                        File tmpFile = new File(imgSrcPath);
                        // A row pointing at a missing file ends the handler with no path set on
                        // the view.
                        if (tmpFile.exists() == false)
                        {
                            return;
                        }

                        // The file name is built from the view's fileName2 and captureMode. It is
                        // only used when saveDir turns out to be a directory.
                        String saveFileName = CameraView.buildFileName(
                                cv.fileName2, cv.captureMode);

                        String savePhotoPath = "";
                        // A dot in the last segment of saveDir makes it count as a full file path
                        // rather than a directory, so no file name is appended. For example,
                        // "a/b.jpg" is used as is, while "a/b" and "a.d/b/" get "/<name>" added.
                        if (cv.saveDir.substring(cv.saveDir.lastIndexOf("/") + 1).contains("."))
                        {
                            savePhotoPath = cv.saveDir;
                        }
                        else
                        {
                            File tmpSaveDir = new File(cv.saveDir);
                            if(tmpSaveDir.exists() == false)
                            {
                                // The target directory is created on demand. A trailing slash in
                                // saveDir would give a doubled slash, which the replace below
                                // folds into one.
                                tmpSaveDir.mkdirs();
                            }
                            savePhotoPath = cv.saveDir + "/" + saveFileName;
                            savePhotoPath = savePhotoPath.replace("//", "/");
                        }

                        File saveFile = new File(savePhotoPath);

                        // A rename is tried first because it moves the file without copying data.
                        // Java's renameTo can fail, for example across file systems, and the copy
                        // fallback covers that case.
                        boolean renameRet = tmpFile.renameTo(saveFile);
                        if (renameRet == false)
                        {
                            fileOperationResult &= FileUtil.copyFile(
                                    tmpFile, saveFile);
                        }

                        // The view gets the final saved path; redrawing at the end of this method
                        // shows the new image.
                        cv.setImagePath(savePhotoPath);

                        if (cv.isSaveToAlbum() == true)
                        {
                            AppUtil.addToAlbum(savePhotoPath, GaeaManager
                                    .getAppContext());
                        }
                    }
                    else
                    {
                        try
                        {
                            // maxWidth 0 means no resize to a target width; quality-only
                            // compression may still apply below.
                            int standardWidth = cv.maxWidth;

                            File tmpFile = null;
                            // Without a prepared photo Uri there is no file to work on, so the
                            // result is dropped.
                            if (AppConfig2.photoUri == null)
                            {
                                return;
                            }
                            String savePhotoPath = AppConfig2.photoUri.getPath();
                            if (savePhotoPath == null)
                            {
                                return;
                            }

                            // The Uri is kept while cropping is enabled, because the crop activity
                            // is started with the same request code. Its result comes back through
                            // this same branch and needs the same target path, and it clears the
                            // Uri at the end.
                            if (cv.cropEnabled == false)
                            {
                                AppConfig2.photoUri = null;
                            }
                            // An Intent carrying a "data" bitmap is the crop result (startCrop
                            // asks for return-data) or a camera thumbnail. The bitmap is written
                            // to the photo path, the view is updated and the flow ends here.
                            if ( (data != null) && (data.getParcelableExtra("data") != null) )
                            {
                                tmpFile = new File(savePhotoPath);

                                // 取得返回的Bitmap
                                Bitmap bitmapPhoto = (Bitmap) data.getParcelableExtra("data");
                                //从这边读取意图返回的URI
                                Uri tempUri=data.getData();
                                // The bitmap is decoded again from the result's data Uri when one
                                // can be opened. Any exception keeps the bitmap taken from the
                                // extra.
                                try
                                {
                                    //然后从URI解码为Bitmap
                                    BitmapFactory.Options options=new BitmapFactory.Options();
                                    options.inJustDecodeBounds=false;
                                    bitmapPhoto = BitmapFactory.decodeStream(GaeaManager.appContext.getContentResolver().openInputStream(tempUri),null, options);

                                }
                                catch (Exception e)
                                {
                                }

                                // The bitmap is written over the file at the photo Uri's path, so
                                // that file ends up holding the returned image.
                                AppUtil.saveBitmap(bitmapPhoto, savePhotoPath);

                                if (tmpFile.exists() != false)
                                {
                                    File saveFile = new File(savePhotoPath);

                                    boolean renameRet = tmpFile.renameTo(saveFile);
                                    if (renameRet == false)
                                    {
                                        fileOperationResult &= FileUtil.copyFile(
                                                tmpFile, saveFile);
                                    }
                                }
                                cv.setImagePath(savePhotoPath);
                                if (cv.isSaveToAlbum() == true)
                                {
                                    AppUtil.addToAlbum(savePhotoPath, GaeaManager
                                            .getAppContext());
                                }
                                // Cleared on every completion of this branch, so the next capture
                                // must prepare a new photo Uri.
                                AppConfig2.photoUri = null;

                                return;
                            }

                            // No bitmap extra means the camera wrote the full image straight into
                            // the photo Uri's file.
                            tmpFile = new File(savePhotoPath);
                            // The crop is restarted on the photo file with the view's own code, so
                            // its bitmap result re-enters this method and is handled by the branch
                            // above.
                            if (cv.cropEnabled == true)
                            {
                                Uri saveFileUri = Uri.fromFile(tmpFile);
                                startCrop(saveFileUri, cv.getRequestCode());
                            }
                            else if (tmpFile.exists() != false)
                            {
                                // The processing order is resize to maxWidth with compressQuality
                                // first, then quality-only compression in place when
                                // compressQuality is from 1 to 99, and otherwise no change. For
                                // example, maxWidth 0 with quality 100 takes the last branch.
                                if (standardWidth != 0)
                                {
                                    BitmapUtils.compressImage(savePhotoPath,
                                            standardWidth, savePhotoPath, cv.compressQuality);
                                }
                                else if((cv.compressQuality>0) && (cv.compressQuality<100))
                                {
                                    BitmapUtils.compressImage(savePhotoPath,
                                            cv.compressQuality, GaeaManager.getAppContext());
                                }
                                else
                                {
                                    // saveFile and tmpFile name the same path here, so this branch
                                    // keeps the file where the camera wrote it.
                                    File saveFile = new File(savePhotoPath);

                                    boolean renameRet = tmpFile.renameTo(saveFile);
                                    if (renameRet == false)
                                    {
                                        fileOperationResult &= FileUtil.copyFile(
                                                tmpFile, saveFile);
                                    }
                                }

                                // The path is set and the album updated only when the file exists;
                                // a missing file leaves the view untouched.
                                cv.setImagePath(savePhotoPath);

                                if (cv.isSaveToAlbum() == true)
                                {
                                    AppUtil.addToAlbum(savePhotoPath, GaeaManager
                                            .getAppContext());
                                }
                            }
                        }
                        catch (Exception localException)
                        {
                            Log.e("GaeaProcessor", "handleViewRequest():CameraView "+localException.getMessage());
                        }
                        // Copy failures are only logged; the view has already been given the path.
                        if (fileOperationResult == false)
                        {
                            Log.e("GaeaProcessor","Some file opreation are failed!");
                        }
                    }
                }
            }
            else if (requestor instanceof DecodeView)
            {
                // A scan result arrives as the "styled" text extra. A null Intent or a missing
                // extra sets empty text on the view.
                DecodeView rd = (DecodeView) requestor;
                String scanResult = "";
                CharSequence styledText = null;
                if (data != null)
                    styledText = data.getCharSequenceExtra("styled");
                if (styledText != null)
                    scanResult = styledText.toString();
                if (rd != null)
                    rd.setText4(scanResult);
            }
            else if (requestor instanceof BluetoothView)
            {
                BluetoothView rd = (BluetoothView) requestor;
                String bluetoothResult = "";
                CharSequence styledText = null;
                // The Bluetooth view reads the device address extra. When the value holds a
                // newline, only the part from the last newline onward is kept, so "name\n00:11"
                // becomes "\n00:11".
                if (data != null) styledText = data.getCharSequenceExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                if (styledText != null)
                {
                    bluetoothResult = styledText.toString();
                    try
                    {
                        if (bluetoothResult.lastIndexOf("\n") != -1)
                        {
                            bluetoothResult = bluetoothResult.substring(bluetoothResult.lastIndexOf("\n"));
                        }
                    }
                    catch (Exception e)
                    {
                        bluetoothResult = "";
                    }
                }
                // Set even when nothing came back, which clears the view's text to the empty
                // string.
                rd.setText2(bluetoothResult);
            }
            else if (requestor instanceof FileBrowserView2)
            {
                FileBrowserView2 fbv = (FileBrowserView2) requestor;
                // The result must carry a "filename" extra; a null Intent or a missing bundle throws.
                String newDir = data.getExtras().getString("filename");
                // The path from the file browser is applied as the view's directory and the list
                // is rebuilt from it.
                fbv.setDirectory(false, newDir);
                fbv.refreshList();
            }
            // Reached for every view found above, whichever branch ran.
            HtmlView2 htmlView = requestor;
            htmlView.requestRedraw();
        }
        else if (requestCode == 1010)
        {
            PageManager pageManager = (PageManager) MessageDispatcher
                    .getInstance().getModule(0);
            if (pageManager != null)
            {
                PageStack pageStack = pageManager.currentStack();
                if (pageStack != null)
                {
                    HtmlPage2 page = pageStack.getCurrentPage();
                    if ((page != null) && (page.callback != null) )
                    {
                        // The directory comes from the "dir" extra; a null Intent throws here.
                        String imgSrcPath = data.getExtras().getString("dir");
                        if (page.jsEngine != null)
                        {
                            ArrayList<String> fileList = new ArrayList<String>();
                            File tmpFile = new File(imgSrcPath);
                            File[] listFiles = null;
                            if (tmpFile.exists() == true)
                            {
                                if (imgSrcPath != null)
                                {
                                    listFiles = tmpFile.listFiles();
                                }
                            }

                            int listSize = listFiles.length;
                            // Entries are listed in the order File.listFiles returns them, with no
                            // sorting or filtering, so subdirectories are included.
                            for (int i = 0; i < listSize; ++i)
                            {
                                fileList.add(listFiles[i].getAbsolutePath());
                            }
                            
                            if(page.callback instanceof Function)
                            {
                                Object r[] = new Object[1];
                                // Wrapped in a NativeArray so the script receives a real array as
                                // its single argument.
                                r[0] = new NativeArray(fileList.toArray());
                                page.jsEngine.callJSFunction((Function)page.callback, r) ;
                                
                         
                            }
                        }
                    }
                }
            }

        }

    }

    private void handleScanResult(int requestCode, Intent data)
    {
        // Defaults apply when the Intent is null: type 0, success true and empty text, so the
        // holder is still called back.
        int scanType = 0;
        boolean onClickBtnOk = false;
        boolean decodeSuccess = true;
        String scanResult = "";
        String[] sel = null;
        String typeText = "";

        CharSequence styledTxt = null;

        if (data != null)
        {
            // Type 1 carries several results as a string array under "styledlist"; other types
            // carry one text under "styled".
            scanType = data.getIntExtra("type", 0);
            if (scanType == 1)
            {
                sel=data.getStringArrayExtra("styledlist");
                styledTxt = null;
            } 
            else
            {
                styledTxt = data.getCharSequenceExtra("styled");
                sel=null;
            }
            typeText = data.getStringExtra("typeText");
            onClickBtnOk = data.getBooleanExtra("onclickok", false);
            decodeSuccess = data.getBooleanExtra("decodeSucess", true);
            if (styledTxt != null) scanResult = styledTxt.toString();
            // Type 2 confirmed with the OK button returns without any callback and leaves
            // decodeHolder in place.
            if ((scanType == 2) && (onClickBtnOk))
            {
                return;
            }
        }

        // The callback gets the current time formatted with the yyyy-MM-dd HH:mm:ss pattern, in
        // the default locale and time zone.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Type 1 passes the array of results and any other type passes the single string; both go
        // through the same afterReturn name.
        if (scanType == 1)
        {
            this.decodeHolder.afterReturn(decodeSuccess, sel, sdf.format(c.getTime()),typeText,scanType);
        }
        else
        {
            this.decodeHolder.afterReturn(decodeSuccess, scanResult, sdf.format(c.getTime()),typeText,scanType);
        }
        // The holder and its callback are dropped after one delivery, so each scan needs
        // setDecodeHolder again before launch.
        if (decodeHolder != null)
        {
            if (decodeHolder.scanCallBack != null)
            {
                decodeHolder.scanCallBack = null;
            }
            decodeHolder = null;
        }
    }

    /**
     * Handles 1905 and 1906 camera results against the file named by AppConfig2.photoUri. A result
     * with an Intent is treated as a returned bitmap, for example from the crop, and is saved to
     * that path. A result without one means the camera wrote the file itself, which is then
     * cropped, added to the album or compressed. Only 1905 reports back to cameraHolder.
     */
    private void handleCameraResult(int requestCode, Intent data)
    {
        boolean fileOperationResult = false;
        String saveFileName = "";

        // Without a prepared photo Uri there is no target file, so the result is dropped without
        // calling the holder.
        if (AppConfig2.photoUri == null)
        {
            return;
        }
        saveFileName = AppConfig2.photoUri.getPath();

        String savePhotoPath = saveFileName;
        // The Uri is kept when the holder asks for a crop, because the crop result returns here
        // with the same request code. With no holder it is not cleared here either; the Intent
        // branch clears it at its end.
        if ((this.cameraHolder != null) && (this.cameraHolder.iscrop_ == false)) 
        {
            AppConfig2.photoUri = null;
        }
        // A non-null Intent is taken as a returned bitmap: it is decoded from the data Uri when
        // possible, written to the photo path, and the holder gets that path.
        if (data != null)
        {
            File tmpFile = new File(savePhotoPath);

            // 取得返回的Bitmap 
            Bitmap bitmapPhoto = (Bitmap) data.getParcelableExtra("data");
            //从这边读取意图返回的URI
            Uri tempUri=data.getData();
            try
            {
                //然后从URI解码为Bitmap
                BitmapFactory.Options options=new BitmapFactory.Options();
                options.inJustDecodeBounds=false;
                bitmapPhoto = BitmapFactory.decodeStream(GaeaManager.appContext.getContentResolver().openInputStream(tempUri),null, options);

            }
            catch (Exception e)
            {
            }
            // Nothing is written when neither the extra nor the decode produced a bitmap; the
            // existing file, if any, is left as it is.
            if (null != bitmapPhoto)
            {
                AppUtil.saveBitmap(bitmapPhoto, savePhotoPath);
            }
            
           

            if (tmpFile.exists() != false)
            {
                File saveFile = new File(savePhotoPath);

                boolean renameRet = tmpFile.renameTo(saveFile);
                if (renameRet == false)
                {
                    FileUtil.copyFile(tmpFile, saveFile);
                }
            }
            // Only request code 1905 calls the holder back. A 1906 result saves the file and
            // clears the Uri but notifies no one.
            if ( (cameraHolder!=null) && (requestCode == 1905))
            {
                cameraHolder.afterReturn(true, savePhotoPath);
                cameraHolder = null;
            }
            AppConfig2.photoUri = null;
        }
        else
        {
            // No Intent means the camera wrote the full-size image into the photo Uri's file.
            if (saveFileName != null)
            {
                File tmpFile2 = new File(saveFileName);

                // With crop requested, the crop is started on the written file with the same
                // request code; its bitmap result comes back through the Intent branch above.
                if ((cameraHolder != null) && (cameraHolder.iscrop_ == true)) 
                {
                    Uri saveFileUri = Uri.fromFile(tmpFile2);
                    startCrop(saveFileUri, requestCode);
                }

                else
                {
                    boolean renameRet = false;

                    if (tmpFile2.exists() != false)
                    {
                        // On tablets (AppConfig2.isPad) the photo always goes to the album;
                        // elsewhere only when the holder asked for it.
                        if ((cameraHolder != null && cameraHolder.savealbum) || AppConfig2.isPad) 
                        {
                            AppUtil.addToAlbum(saveFileName, GaeaManager
                                    .getAppContext());
                        }
    
                        // Resizing to dstWidth takes priority, using compress as the quality.
                        // Otherwise a quality from 1 to 99 compresses in place. An empty file
                        // skips both, and a missing holder skips all processing.
                        if ((tmpFile2.length() > 0) && (cameraHolder != null && cameraHolder.dstWidth > 0)) 
                        {
                            BitmapUtils.compressImage(saveFileName,
                                    cameraHolder.dstWidth, saveFileName, cameraHolder.compress); 
                        }
                        else if((tmpFile2.length()>0)&&(cameraHolder!=null && cameraHolder.compress >0)&&(cameraHolder.compress < 100))
                        {
                            BitmapUtils.compressImage(saveFileName,
                                    cameraHolder.compress, GaeaManager.getAppContext());
                        }
                        // True here only means the file existed; the holder is told false when the
                        // camera left no file.
                        renameRet = true;
                    }
                    if ( (cameraHolder!= null) && (requestCode == 1905) )
                    {
                        cameraHolder.afterReturn(renameRet, saveFileName);
                        cameraHolder = null;
                    }
                }
            }
        }
    }

    /**
     * The order matters. The app context is set before any canvas is built, the main canvas
     * becomes the top screen and initialize then adds the overlay as the focus screen, and only
     * after that is the activity pushed and the first layout pass run.
     */
    public void onCreate()
    {
       
    	GaeaManager.setAppContext(context);
        GaeaCanvas mainCanvas = new GaeaCanvas(context,2);
        mainCanvas.init();
        ScreenView mainScreenView = ScreenView.create(context, mainCanvas);
        GaeaManager.getInstance().setTopScreen(mainScreenView);
        GaeaManager.setMainCanvas(mainCanvas);

        this.initialize(context);
        GaeaManager.pushActivity((Activity) context);
        GaeaManager.getInstance().setLifecycleState(LifecycleEvent.onCreate);
        Configuration config = context.getResources().getConfiguration();
        int ori = config.orientation; // 获取屏幕方向
        // Portrait clears the large-screen flag and landscape sets it; any other orientation value
        // leaves it unchanged.
        if (ori == Configuration.ORIENTATION_PORTRAIT)
        {
            AppConfig2.getInstance().largeScreen = false;
        }
        else if (ori == Configuration.ORIENTATION_LANDSCAPE)
        {
            AppConfig2.getInstance().largeScreen = true;
        }

        // A height of 0 and a null page are passed on the first layout; onConfigurationChanged
        // passes the previous screen height and each page instead.
        GaeaManager.getInstance().adjustPageLayout(0, null);
    }

    /**
     * Request codes are matched before the result code. resultCode is never read, so each branch
     * decides from the Intent alone whether anything came back.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	switch(requestCode)
    	{
    	// Card decoding results are handed over unparsed to the JS card utility.
    	case 1998:
    		JSHwCardUtil.startDecodeIdCard(data);
    		break;
    		
    	case 1999:
    		JSHwCardUtil.startDecodeNameCard(data);
    		break;
    	// Code 1908 moves the recorded video row's file to a name built from AppConfig2.extraInfo,
    	// then reports the new path to cameraHolder. An empty prefix reports failure with an empty
    	// path.
    	case 1908:
            {
                 String saveFileName = AppConfig2.extraInfo;
                if ((saveFileName == null) || (saveFileName.trim().length() == 0))
                {
                    this.cameraHolder.afterReturn(false, "");
                    this.cameraHolder = null;
                    return;
                }

                String time = AppUtil.getTimeStamp();
                StringBuilder sbName = new StringBuilder();
                // The target name is the prefix followed directly by the time stamp and ".3gp".
                // For example, prefix "dir/rec" with stamp "T" gives "dir/recT.3gp", so a
                // directory prefix needs its own trailing slash.
                sbName.append(saveFileName).append(time).append(".3gp");

                ContentResolver cr = context.getContentResolver();
                if (cr == null)
                {
                    Log.e("GaeaProcessor","handleViewRequest(): cr and/or Global.photoUri is NULL!");
                    return ;
                }
                Cursor cursor = cr.query(data.getData(), null, null, null,null);
                if (cursor == null)
                {
                    Log.e("GaeaProcessor","handleViewRequest(): cursor is NULL!");
                    return ;
                }
                cursor.moveToFirst();

                // The second column of the first row is taken as the source file path.
                String imgSrcPath = cursor.getString(1);

                cursor.close();

                File tmpFile = new File(imgSrcPath);
                if (tmpFile.exists() == false)
                {
                    return;
                }

                File tmpSaveFile = new File(sbName.toString());
                // Rename first with a copy fallback, as for photos.
                boolean renameRet = tmpFile.renameTo(tmpSaveFile);
                if (renameRet == false)
                {
                    renameRet = FileUtil.copyFile(tmpFile, tmpSaveFile);
                }
                this.cameraHolder.afterReturn(true, sbName.toString());
                this.cameraHolder = null;
                return;
            }
        // Code 1919 does the same file move as 1908, with a formatted time stamp, but notifies no
        // holder. Every failure returns silently.
        case 1919:
        {
            String saveFileName = AppConfig2.extraInfo;
            if ((saveFileName == null) || (saveFileName.trim().length() == 0))
            {
                return;
            }

            String time = AppUtil.formatTimeStamp("%d%02d%02d%02d%02d%02d");
            StringBuilder sbName = new StringBuilder();
            sbName.append(saveFileName).append(time).append(".3gp");

            ContentResolver cr = this.context.getContentResolver();
            if (cr == null)
            {
                return;
            }
            Cursor cursor = cr.query(data.getData(), null, null, null, null);
            if (cursor == null)
            {
                return;
            }
            cursor.moveToFirst();

            String imgSrcPath = cursor.getString(1);

            cursor.close();

            File tmpFile = new File(imgSrcPath);
            if (tmpFile.exists() == false)
            {
                return;
            }

            File tmpSaveFile = new File(sbName.toString());
            boolean renameRet = tmpFile.renameTo(tmpSaveFile);
            if (renameRet == false)
            {
                renameRet = FileUtil.copyFile(tmpFile, tmpSaveFile);
            }
            return;
        }
        case 1909:
            // Scan, camera, sharing and Bluetooth results go to their handlers with the request
            // code. The sharing callbacks get only the extras Bundle, so a null Intent throws
            // there.
            this.handleScanResult(requestCode,data);
            break;
        case 1905:
        case 1906:
            this.handleCameraResult(requestCode,data);
            break;
        case 1920:
            JSWeiboInfo.weiboInfo.WeiboCallBack(data.getExtras());
            break;
        case 1921:
            JSWeiboInfo.weiboInfo.WeiboBindCallBack(data.getExtras());
            break;

        case 1910:
        	this.handleBluetoothResult(requestCode,data);
        	break;
            
        // Code 1911 always builds a new printer, replacing any earlier one. It then opens the
        // device list with the print flag, content and type, and that activity's result returns as
        // 1910 to handleBluetoothResult.
        case 1911:
        	BluetoothManager.printer = new BluetoothPrinter(context,BluetoothManager.handler);
            Intent intent = new Intent(context, DeviceListActivity.class);
            intent.putExtra("isCtrlPrinter", BluetoothManager.ctrlPrinter);
            intent.putExtra("content", BluetoothManager.content);
            intent.putExtra("type", BluetoothManager.printType);
            ((Activity) context).startActivityForResult(intent, 1910);
            break;
        // Code 1912 serves two arrivals. A gallery pick either starts a crop with the same code
        // and sets cropPending, or reports the picked path straight away. The crop's return, seen
        // with cropPending set and iscrop still true, saves the bitmap and reports that path.
        case 1912:
        {
            if ( (data!=null) && (com.welmerex.gaea.client.html.js.JSUtil2.iscrop == true) && (this.cropPending==true) )
            {
                // The cropped copy goes to the file root's data/tmp folder under the picked file's
                // name. For example, a pick of "x/DCIM/a.jpg" is saved as root + "data/tmp/a.jpg".
                String savePhotoPath = AppConfig2.getFileRootPath()+"data/tmp/"+
                        this.photoPath.substring(this.photoPath.lastIndexOf('/')+1);
                Bitmap bitmapPhoto = (Bitmap) data.getParcelableExtra("data");
                //从这边读取意图返回的URI
                Uri tempUri=data.getData();
                try
                {
                    //然后从URI解码为Bitmap
                    BitmapFactory.Options options=new BitmapFactory.Options();
                    options.inJustDecodeBounds=false;
                    bitmapPhoto = BitmapFactory.decodeStream(GaeaManager.appContext.getContentResolver().openInputStream(tempUri),null, options);

                }
                catch (Exception e)
                {
                }

                // Written from the extra bitmap, or from the decoded Uri stream when that can be
                // opened.
                AppUtil.saveBitmap(bitmapPhoto, savePhotoPath);
                com.welmerex.gaea.client.html.js.JSUtil2.setPhotoPath(savePhotoPath);
                this.cropPending = false;
                return;
            }

            // Reached without a pending crop, or when the user cancels with no result.
            if (data == null)
            {
                this.cropPending = false;
                return;
            }
            Uri ImaginUrl = data.getData(); //得到图片的Uri
            //获得图片的Uri后，通过ContentProvider来获取图片的路径
            String[] proj = {MediaStore.Images.Media.DATA};

            // Only the DATA column is requested, so the path can be read from the single projected
            // column.
            Cursor cursor = this.context.getContentResolver().query(ImaginUrl, proj, null, null, null);

            if (cursor != null) 
            {

                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // An empty cursor reports nothing to the JS side.
                if((cursor.getCount()>0) && (cursor.moveToFirst())) 
                {
                    this.photoPath = cursor.getString(column_index);
                    String tmpPath = "";
                    if( (this.photoPath != null) && (this.photoPath.length() > 0))
                    {
                        if (com.welmerex.gaea.client.html.js.JSUtil2.iscrop == true)
                        {
                            Uri saveFileUri = Uri.fromFile(new File(this.photoPath) );
                            startCrop(saveFileUri, requestCode);
                            this.cropPending = true;
                            return;
                        }

                        tmpPath = this.photoPath;
                        // A positive JSUtil2.pwidth resizes to that width at quality 85 into the
                        // tmp folder. The path compressImage returns is the one reported.
                        if (com.welmerex.gaea.client.html.js.JSUtil2.pwidth > 0)
                        {

                            String savePhotoPath = AppConfig2.getFileRootPath()+"data/tmp/"+
                                    tmpPath.substring(tmpPath.lastIndexOf('/')+1);
                            tmpPath = BitmapUtils.compressImage(tmpPath,
                                    com.welmerex.gaea.client.html.js.JSUtil2.pwidth, savePhotoPath, 85);
                        }
                    }
                    // Reached with an empty string when the row's path is null or empty.
                    com.welmerex.gaea.client.html.js.JSUtil2.setPhotoPath(tmpPath);
                }
            }
            else if ((ImaginUrl != null) && (ImaginUrl.getPath().length() > 0))
            {

                String tmpPath = ImaginUrl.getPath();
                if (tmpPath != null)
                {
                    if (tmpPath.startsWith("file://"))
                    {
                        tmpPath = tmpPath.substring(7);
                    }
                }
                if( (tmpPath != null) && (tmpPath.length() > 0))
                {
                    if (com.welmerex.gaea.client.html.js.JSUtil2.pwidth > 0)
                    {
                        String savePhotoPath = AppConfig2.getFileRootPath()+"data/tmp/"+
                                tmpPath.substring(tmpPath.lastIndexOf('/')+1);
                        tmpPath = BitmapUtils.compressImage(tmpPath,
                                com.welmerex.gaea.client.html.js.JSUtil2.pwidth, savePhotoPath, 85);
                    }
                }
                // This path is reported even when it was never resized.
                com.welmerex.gaea.client.html.js.JSUtil2.setPhotoPath(tmpPath);
            }
        }
        break;
        // Code 10 hands the raw Intent to the payment callback.
        case 10:
        {
            JSUppayUtil.uppInfo.UppCallBack(data);
        }
        break;
        default:
            // Any other code is assumed to belong to a view on the current page.
            Log.i("GaeaProcessor","onActivityResult(): handleViewRequest is invoked,requestCode = "+requestCode);
            this.handleViewResult(requestCode,data);
        }
        return;
    }

    /**
     * Builds the overlay canvas with background colour 0, which is fully transparent, and
     * registers it both as the focus screen and as GaeaManager's overlay canvas. The ScreenView is
     * created with the stored context rather than the parameter.
     */
    public void initialize(Context context)
    {
        GaeaCanvas overlayCanvas = new GaeaCanvas(context,1);
        overlayCanvas.init();
        overlayCanvas.setBackgroundColor(0);
        ScreenView mainScreenView = ScreenView.create(this.context, overlayCanvas);
        GaeaManager.getInstance().setFocusScreen(mainScreenView);
        GaeaManager.setOverlayCanvas(overlayCanvas);
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        // Pending view work is handed to ViewManager2 as a kill task before any layout is
        // recomputed for the new orientation.
        KillTask killtask = new KillTask(0 ,KillPolicy.KILLTIMELEVEL_KILLALLNORMALTIME);
        ViewManager2.getInstance().submit(killtask);
        Configuration config = newConfig;
        int ori = config.orientation; // 获取屏幕方向
        if (ori == Configuration.ORIENTATION_PORTRAIT)
        {
            AppConfig2.getInstance().largeScreen = false;
        }
        else if (ori == Configuration.ORIENTATION_LANDSCAPE)
        {
            AppConfig2.getInstance().largeScreen = true;
        }
        // The soft keyboard is hidden for the current page first. Queued page tasks are then
        // refreshed, and every page on the stack is laid out again for the new screen size.
        PageManager pm = (PageManager) MessageDispatcher.getInstance()
                .getModule(0);
        if (pm != null)
        {
            if (pm.currentStack() != null)
            {
                if (pm.currentStack().getCurrentPage() != null)
                {
                    HtmlPage2 currentPage = pm.currentStack().getCurrentPage();
                    if(null != currentPage && currentPage.getScreenView()!=null){
                    // The keyboard is hidden through the current page's screen view window token.
                    InputMethodManager imm = (InputMethodManager)GaeaManager.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentPage.getScreenView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    PageStack stack = pm.currentStack();
                    if (stack != null)
                    {
                        if (stack.pendingPages != null)
                        {
                            int size = stack.pendingPages.size();
                            if (size > 0)
                            {
                                // Tasks still waiting in pendingPages are refreshed so they pick
                                // up the new size when they run.
                                for (Iterator i = stack.pendingPages
                                        .iterator(); i.hasNext();)
                                {
                                    ViewTask pendingPage = (ViewTask) i.next();
                                    pendingPage.refresh();
                                }
                            }
                        }

                        for(Iterator i = stack.pages.iterator();i.hasNext(); )
                        {
                            HtmlPage2 page = (HtmlPage2) i.next();
                            // The screen height is read before adjustPageLayout runs. Each page
                            // then takes the current width and height, the global height is set
                            // back to this old value, and the page's raw height and canvas are
                            // sized to the current width by the old height.
                            int oldHeight=AppConfig2.getInstance().getScreenHeight();

                            GaeaManager.getInstance().adjustPageLayout(oldHeight, page);
                                // A composite HtmlPage resizes each existing sub-page. The overlay
                                // canvas is resized after each one, so it ends with the size of
                                // the last sub-page handled.
                                if (page != null && page instanceof HtmlPage)
                                {
                                    if (page.leftPage != null)
                                    {
                                        if (page.leftPage != null)
                                    	{
                                        	page.leftPage.setScreenHeight(
                                                AppConfig2.getInstance().getScreenHeight());
                                        	page.leftPage.setScreenWidth(
                                                AppConfig2.getInstance().getScreenWidth());
                                    	}
                                        AppConfig2.getInstance().setScreenHeight(oldHeight);
                                        if (page.leftPage != null)
                                        {
                                            page.leftPage.setRawHeight(oldHeight);
                                        }
                                        if (page.leftPage.getScreenView().getCanvas() != null )
                                        {
                                            page.leftPage.getScreenView().getCanvas().setSize(AppConfig2.getInstance().screenWidth,oldHeight);
                                        }

                                        if ((GaeaManager.getOverlayCanvas() != null))
                                        {
                                            GaeaManager.getOverlayCanvas().setSize(AppConfig2.getInstance().screenWidth,oldHeight);
                                        }
                                    }

                                    if (page.rightPage != null)
                                    {
                                        if (page.rightPage != null)
                                        {
                                        	page.rightPage.setScreenHeight(
                                                AppConfig2.getInstance().getScreenHeight());
                                        	page.rightPage.setScreenWidth(
                                                AppConfig2.getInstance().getScreenWidth());
                                        }
                                        AppConfig2.getInstance().setScreenHeight(oldHeight);
                                        if (page.rightPage != null)
                                        {
                                            page.rightPage.setRawHeight(oldHeight);
                                        }
                                        if (page.rightPage.getScreenView().getCanvas() != null )
                                        {
                                            page.rightPage.getScreenView().getCanvas().setSize(AppConfig2.getInstance().screenWidth,oldHeight);
                                        }

                                        if ((GaeaManager.getOverlayCanvas() != null))
                                        {
                                            GaeaManager.getOverlayCanvas().setSize(AppConfig2.getInstance().screenWidth,oldHeight);
                                        }
                                    }

                                    if (page.mainPage != null)
                                    {
                                        if (page.mainPage != null)
                                        {
                                        	page.mainPage.setScreenHeight(
                                                AppConfig2.getInstance().getScreenHeight());
                                        	page.mainPage.setScreenWidth(
                                                AppConfig2.getInstance().getScreenWidth());
                                        }
                                        AppConfig2.getInstance().setScreenHeight(oldHeight);
                                        if (page.mainPage != null)
                                        {
                                            page.mainPage.setRawHeight(oldHeight);
                                        }
                                        if (page.mainPage.getScreenView().getCanvas() != null )
                                        {
                                            page.mainPage.getScreenView().getCanvas().setSize(AppConfig2.getInstance().screenWidth,oldHeight);
                                        }

                                        if ((GaeaManager.getOverlayCanvas() != null))
                                        {
                                            GaeaManager.getOverlayCanvas().setSize(AppConfig2.getInstance().screenWidth,oldHeight);
                                        }
                                    }
                                }
                                else
                                {
                                    if (page != null)
                                    {
                                        page.setScreenHeight(
                                                AppConfig2.getInstance().getScreenHeight());
                                        page.setScreenWidth(
                                                AppConfig2.getInstance().getScreenWidth());
                                    }

                                    AppConfig2.getInstance().setScreenHeight(oldHeight);
                                    if (page != null)
                                    {
                                        page.setRawHeight(oldHeight);
                                    }
                                    if (page.getScreenView() != null && page.getScreenView().getCanvas() != null )
                                    {
                                        page.getScreenView().getCanvas().setSize(AppConfig2.getInstance().screenWidth,oldHeight);
                                    }
                                    if ((GaeaManager.getOverlayCanvas() != null))
                                    {
                                        GaeaManager.getOverlayCanvas().setSize(AppConfig2.getInstance().screenWidth,oldHeight);
                                    }
                                }

                        }
                    }

                    // After every page is resized, the current page is shown again.
                    GaeaManager.getInstance().showPageView(currentPage);
                }
            }
        }

        // Location is switched on after every configuration change.
        AppConfig2.getInstance().locationEnabled = true;

        PageManager pageManager = (PageManager) MessageDispatcher.getInstance()
                .getModule(0);
        if (pageManager != null)
        {
            PageStack pageStack = pageManager.currentStack();
            if (pageStack != null)
            {
                for(Iterator i = pageStack.pages.iterator();i.hasNext(); )
                {
                    HtmlPage2 page = (HtmlPage2) i.next();
                    // Every page, and for composite pages every sub-page, is flagged for a fresh
                    // layout on its next pass.
                    page.needLayout = true;

                    if (page != null && page instanceof HtmlPage)
                    {
                        if (page.leftPage != null)
                        {
                            page.leftPage.needLayout = true;
                        }

                        if (page.mainPage != null)
                        {
                            page.mainPage.needLayout = true;
                        }

                        if (page.rightPage != null)
                        {
                            page.rightPage.needLayout = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the system crop activity for the image at the given Uri with a square 1:1 frame and
     * 300 by 300 output. return-data makes the result carry the bitmap in the "data" extra that
     * the camera and 1912 handlers read. The result comes back under the caller's request code.
     */
    public void startCrop(Uri uri,int requestCode)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);// 输出图片大小
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        ((Activity)GaeaManager.getAppContext()).startActivityForResult(intent, requestCode);
    }

    /**
     * With no map view a plain page is added. With one, the map page is added and map activities
     * alternate. The first records itself in PageStack.currentActivity, and the next closes the
     * earlier map activity, pushes itself and clears that field. For example, opening maps A, B
     * and C leaves C recorded and closes A.
     */
    public void openMapPage(MapView mapView,HtmlPage2 page)
    {
    	GaeaManager.setAppContext(context);

        if (mapView == null)
        {
            GaeaManager.getInstance().addPage(context, page);
            GaeaManager.pushActivity((Activity) context);
        }
        else
        {
        	GaeaManager.getInstance().addAmapPage(context, page, mapView);
            if (PageStack.currentActivity == null)
            {
            	PageStack.currentActivity = (Activity) context;
                GaeaManager.pushActivity((Activity) context);
            }
            else
            {
                GaeaManager.closeMapActivity();
                GaeaManager.pushActivity((Activity) context);
                PageStack.currentActivity = null;
            }
        }
        GaeaManager.getInstance().setLifecycleState(LifecycleEvent.onCreate);
        Configuration config = context.getResources().getConfiguration();
        int ori = config.orientation; // 获取屏幕方向
        // The page is laid out with height 0, as in onCreate, but for the opened page rather than
        // null.
        GaeaManager.getInstance().adjustPageLayout(0, page);
    }
    
    /**
     * Follows the same flow as the other openMapPage overload, using the Baidu map view and
     * addBaiduMapPage.
     */
    public void openMapPage(com.baidu.mapapi.map.MapView baiduMapView,HtmlPage2 page)
    {
    	GaeaManager.setAppContext(context);

        if (baiduMapView == null)
        {
            GaeaManager.getInstance().addPage(context, page);
            GaeaManager.pushActivity((Activity) context);
        }
        else
        {
        	GaeaManager.getInstance().addBaiduMapPage(context, page, baiduMapView);
            if (PageStack.currentActivity == null)
            {
            	PageStack.currentActivity = (Activity) context;
                GaeaManager.pushActivity((Activity) context);
            }
            else
            {
                GaeaManager.closeMapActivity();
                GaeaManager.pushActivity((Activity) context);
                PageStack.currentActivity = null;
            }
        }
        GaeaManager.getInstance().setLifecycleState(LifecycleEvent.onCreate);
        Configuration config = context.getResources().getConfiguration();
        int ori = config.orientation; // 获取屏幕方向
        GaeaManager.getInstance().adjustPageLayout(0, page);
    }

    /**
     * Must be called before a camera or video activity is launched; the matching result clears it.
     */
    public void setCameraHolder(JSCameraWindowHolder cameraHolder)
    {
        this.cameraHolder = cameraHolder;
    }
    
    /**
     * Must be called before a 1909 scan is launched; handleScanResult clears it.
     */
    public void setDecodeHolder(JSDecodeHolder decodeHolder)
    {
        this.decodeHolder = decodeHolder;
    }

    /**
     * Only D-pad, back and menu keys count. The volume keys, which onKeyDown handles, are not
     * included, so their key-up goes back to the activity.
     */
    public boolean isSystemKey(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_MENU:
            return true;
        }

        return false;
    }

    /**
     * Resumes every native component view that PageManager holds, in list order. Each entry must
     * be a ViewHolder wrapping a NativeComponentView, or the cast throws.
     */
    public void onResume()
    {
        PageManager pageManager = ((PageManager) MessageDispatcher.getInstance()
                .getModule(0));
        if(pageManager != null)
        {
            for (int i = 0; i < pageManager.views.size(); i++)
            {
                NativeComponentView tmpView = ((NativeComponentView) (((ViewHolder) (pageManager.views.get(i))).view));
                tmpView.resume();
            }
        }
    }

    /**
     * Navigation, back, menu and volume keys are claimed and forwarded to module 0 as KeyEvent2.
     * Other keys return false to the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:// 返回键
        case KeyEvent.KEYCODE_MENU:// 菜单键
        case KeyEvent.KEYCODE_DPAD_CENTER:// 中心键
        case KeyEvent.KEYCODE_VOLUME_UP:// 音量增加键
        case KeyEvent.KEYCODE_VOLUME_DOWN:// 音量减小键
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_LEFT:

            long time = System.currentTimeMillis();

            HtmlPage2 page = null;
            PageManager pm = ((PageManager) MessageDispatcher.getInstance()
                    .getModule(0));
            boolean busy = false;

            if (pm != null)
            {
                PageStack pageStack = pm.currentStack();

                if (pageStack != null)
                {
                    page = pageStack.getCurrentPage();
                    if (page != null)
                    {
                        busy = page.busy;
                    }
                }
            }

            // A key within 1000 ms of GaeaManager.startTime, or while the page is busy, is
            // swallowed. For example, a press 400 ms after start only clears the busy flag and, on
            // a large screen, dispatches a BackPressEvent. This happens for any of the listed
            // keys, not just back.
            if (((time - GaeaManager.startTime) < 1000) || (busy))
            {
                if (page != null)
                {
                    page.busy = false;
                }

                if (AppConfig2.getInstance().largeScreen)
                {
                    BackPressEvent event2 = new BackPressEvent();
                    GaeaManager.getInstance().dispatchEvent(event2);
                }
                return true;
            }

            // The busy flag is cleared on every handled key, so one swallowed press lets the next
            // one through.
            if (page != null)
            {
                page.busy = false;
            }
            KeyEvent2 event2 = new KeyEvent2();
            event2.keyCode = keyCode;
            MessageDispatcher.getInstance().dispatch(
                    0, event2, context);
            return true;
        }

        return false;
    }

    /**
     * Forwards the key-up of a system key to module 0 as a KeyUpEvent; other keys are left to the
     * activity.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (!isSystemKey(keyCode, event))
        {
            return false;
        }
        KeyUpEvent upEvent = new KeyUpEvent();
        upEvent.keyCode = keyCode;
        MessageDispatcher.getInstance().dispatch(0, upEvent, context);
        return true;
    }

    /**
     * Pauses the same native component views that onResume resumes, in the same order and with the
     * same cast.
     */
    public void onPause()
    {
        PageManager pageManager = (PageManager) MessageDispatcher.getInstance().getModule(0);
        if (pageManager != null)
        {
            for (int i = 0; i < pageManager.views.size(); i++)
            {
                NativeComponentView tmpView = ((NativeComponentView) (((ViewHolder) (pageManager.views.get(i))).view));
                tmpView.pause();
            }
        }
    }
}
