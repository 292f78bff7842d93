/*
 * Runs as a worker thread that turns camera frames into FingerDetection messages. offerFrame hands
 * frames over through a one-slot queue, so frames that arrive while one is waiting are dropped.
 * run converts each YUV frame to RGB, resizes and rotates it for preview, and shrinks it to the
 * inference size for CaptureNet. The native library then finds fingers in the resized mask and
 * measures focus, and the result is posted to the handler given to setHandler. stop sets a flag
 * and wakes the loop, which then returns.
 */
package com.talretor.onyxcamera.capture;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talretor.onyx.FingerVector;
import com.talretor.onyx.core;
import com.talretor.onyxcamera.ui.CameraPreviewView;
import com.talretor.onyxcamera.ui.util.Camera2Util;
import com.talretor.onyxcamera.ui.util.Util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class FingerDetector implements Runnable {
    private static final String TAG = "g";
    private BlockingQueue<byte[]> frameQueue;
    private CaptureNet captureNet;
    private CameraPreviewView host;
    private Handler handler;
    private AtomicBoolean stopped;
    /**
     * Read once from the host when the worker is created; later orientation changes are not seen.
     */
    private final int displayOrientation;
    private Size frameSize;
    private int frameCount;
    private int colorConversion;

    public FingerDetector(CameraPreviewView host, Size frameSize) {
        this.frameQueue = new ArrayBlockingQueue(1);
        this.handler = null;
        this.stopped = new AtomicBoolean(false);
        this.frameCount = 0;
        this.colorConversion = Imgproc.COLOR_YUV2RGB_I420;
        this.host = host;
        this.captureNet = this.host.getCaptureNet();
        this.displayOrientation = this.host.getDisplayOrientation();
        this.frameSize = frameSize;
        // I420 conversion is used when Camera2Util says to use Camera2, NV21 otherwise; this
        // replaces the default set a few lines above.
        this.colorConversion = Camera2Util.shouldUseCamera2(this.host.getContext()) ? Imgproc.COLOR_YUV2RGB_I420 : Imgproc.COLOR_YUV2RGB_NV21;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if (!OpenCVLoader.initDebug()) {
            Log.d(TAG, "Failed to load OpenCV libraries");
        } else {
            Log.d(TAG, "Loaded OpenCV successfully");
            // The native finger library is initialised only when OpenCV loaded.
            core.initOnyx();
        }

        while(true) {
            byte[] frame = null;

            try {
                frame = (byte[])this.frameQueue.take();
            } catch (InterruptedException e) {
                // the stop flag is checked below
            }

            if (this.stopped.get()) {
                return;
            }

            Mat outFrame = new Mat(this.frameSize, CvType.CV_8UC3);
            Size size = this.frameSize;
            int h = (int)size.height;
            int w = (int)size.width;
            // A 4:2:0 YUV frame has the full-height luma plane plus half as many rows of chroma,
            // so a 1280 by 720 frame needs 1080 rows of 1280 bytes, 1,382,400 in all.
            Mat yuvMat = Mat.zeros(h + h / 2, w, CvType.CV_8UC1);
            // A frame of any other length, or null after an interrupt, is not converted and
            // outFrame keeps its allocated contents.
            if (frame != null && frame.length == yuvMat.total()) {
                yuvMat.put(0, 0, frame);
                Imgproc.cvtColor(yuvMat, outFrame, this.colorConversion);
            }

            Size desiredOutSize = Util.PREVIEW_16x9_SIZE;
            // A frame taller than it is wide is treated as portrait and gets the 9x16 preview
            // size.
            if (outFrame.size().height > outFrame.size().width) {
                desiredOutSize = Util.PREVIEW_9x16_SIZE;
            }

            outFrame.size();
            Imgproc.resize(outFrame, outFrame, desiredOutSize, 0.0D, 0.0D, 3);
            Mat outMat = Util.fastRotate(outFrame, this.displayOrientation);
            Mat inMat = new Mat();
            Imgproc.resize(outMat, inMat, Util.INFERENCE_SIZE, 0.0D, 0.0D, 3);
            // With no ready network the loop returns, which ends the worker instead of skipping
            // just this frame.
            if (this.captureNet == null || !this.captureNet.isReady()) {
                return;
            }

            DetectionResult detectionResult = this.captureNet.infer(inMat);
            Mat mask = detectionResult.getMask();
            // The mask is scaled to the portrait preview size whatever the frame's orientation,
            // before the native finger search.
            Imgproc.resize(mask, mask, Util.PREVIEW_9x16_SIZE, 0.0D, 0.0D, 1);
            Mat outMask = new Mat();

            try {
                // findFingers fills outMask, which is then passed with the rotated preview frame
                // to focusMeasure and replaces the model mask in the result.
                FingerVector fingers = core.findFingers(mask, outMask);
                double focusMeasure = core.focusMeasure(outMat, outMask);
                detectionResult.setMask(outMask);
                if (this.handler != null) {
                    Message inputMessage = this.handler.obtainMessage();
                    FingerDetection fingerDetection = new FingerDetection(detectionResult, fingers, focusMeasure);
                    inputMessage.obj = fingerDetection;
                    this.handler.sendMessage(inputMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure moves straight to the next frame, past the releases and the frame
                // count below.
                continue;
            }

            yuvMat.release();
            outMat.release();
            ++this.frameCount;
            // A collection is requested after every tenth completed frame.
            if (this.frameCount % 10 == 0) {
                System.gc();
            }
        }
    }

    public void offerFrame(byte[] frame) {
        // Null frames are ignored, and a full queue drops the frame instead of blocking the
        // caller.
        if (this.frameQueue.remainingCapacity() > 0 && frame != null) {
            this.frameQueue.offer(frame);
        }

    }

    public void stop() {
        // A 3-byte frame wakes a blocked take(), after the flag is set, so the woken worker sees
        // it. The frame can never match the YUV size check, so it is never converted.
        byte[] junkFrame = new byte[3];
        this.stopped.set(true);
        this.frameQueue.offer(junkFrame);
    }
}
