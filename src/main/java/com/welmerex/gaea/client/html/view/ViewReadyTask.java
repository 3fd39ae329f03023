/*
 * Saves the CameraView's current image and reads the saved file's size into the owner's width,
 * height and height-to-width ratio. It then dispatches a BackPressEvent with no target for the
 * owner's page through GaeaManager.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.BackPressEvent;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.util.AppUtil;

class ViewReadyTask implements Runnable {
    @Override
    public void run() {
        owner.saveCurrentImage();
        Size dims = AppUtil.readImageSize(owner.tempImagePath);
        owner.imageWidth = dims.width;
        owner.imageHeight = dims.height;
        // Float division: 640 wide by 480 high gives 0.75, and a zero width yields infinity or NaN
        // rather than an exception.
        owner.imageRatio = (float) dims.height / dims.width;

        BackPressEvent event = new BackPressEvent();
        event.target = null;
        event.page = owner.getPage();
        GaeaManager.getInstance().dispatchEvent(event);
    }

    ViewReadyTask(CameraView owner) {
        this.owner = owner;
    }

    final CameraView owner;
}
