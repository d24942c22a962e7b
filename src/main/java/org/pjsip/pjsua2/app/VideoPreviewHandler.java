/*
 * Starts or stops the current call's camera preview on a surface according to videoPreviewActive,
 * each time the surface changes, and stops it when the surface goes away.
 */
package org.pjsip.pjsua2.app;

import android.view.SurfaceHolder;

import com.syvorix.testbuild.Logger;

import org.pjsip.pjsua2.VideoPreviewOpParam;

/**
 * Shows the current call's camera preview on the preview surface while videoPreviewActive is on.
 * Audio-only calls have no preview, so nothing is shown for them.
 */
public class VideoPreviewHandler implements SurfaceHolder.Callback {

    public boolean videoPreviewActive = false;

    /**
     * Does nothing unless the current call has both a video window and a preview. Library errors
     * are logged, not thrown. Changing videoPreviewActive alone has no effect until this runs
     * again.
     */
    public void updateVideoPreview(SurfaceHolder holder) {
        MyCall call = MainActivity.currentCall;
        if (call == null || call.vidWin == null || call.vidPrev == null) return;
        try {
            if (videoPreviewActive) {
                VideoPreviewOpParam param = new VideoPreviewOpParam();
                param.getWindow().getHandle().setWindow(holder.getSurface());
                call.vidPrev.start(param);
            } else {
                call.vidPrev.stop();
            }
        } catch (Exception e) {
            Logger.e(this, e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Android calls this after creation and on each size or format change, so the preview
        // follows the newest surface.
        updateVideoPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        MyCall call = MainActivity.currentCall;
        // Needs only vidPrev and ignores the flag, so any running preview stops with its surface.
        if (call == null || call.vidPrev == null) return;
        try {
            call.vidPrev.stop();
        } catch (Exception e) {
            Logger.e(this, e);
        }
    }
}
