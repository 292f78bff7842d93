/*
 * Static helpers for a camera capture pipeline: they turn display rotation and camera facing into
 * a preview orientation, choose picture and preview sizes, and read the orientation tag from a
 * JPEG's Exif block. Others map camera-area coordinates to view pixels and crop, rotate, resize
 * and convert OpenCV Mats. The class holds only constants, so its methods can be called in any
 * order. getOrientation relies on pack for every multi-byte read, while smartRotate, clampRect and
 * the preview size picker build on fastRotate, clamp and getDefaultDisplaySize.
 */
package com.talretor.onyxcamera.ui.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.talretor.onyx.NfiqMetrics;
import com.talretor.onyx.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

@Keep
public class Util {

    private static final String TAG = Util.class.getSimpleName();

    /**
     * Flip codes in OpenCV's Core.flip convention: 0 flips around the x axis, a positive code
     * around the y axis, and a negative code around both.
     */
    public static final int FLIP_BOTH = -1;
    public static final int FLIP_HORIZONTAL = 1;
    public static final int FLIP_VERTICAL = 0;

    public static final int TARGET_PIXEL_AREA = 5000000;

    /**
     * OpenCV Size takes width first, so the 16x9 size is wide and the 9x16 one tall.
     */
    public static final Size PREVIEW_16x9_SIZE = new Size(256, 144);
    public static final Size PREVIEW_9x16_SIZE = new Size(144, 256);
    public static final Size INFERENCE_SIZE = new Size(128, 128);

    // Clamp a value between a max and min value
    public static int clamp(final int value, final int min, final int max) {
        // max is tested first, so when min exceeds max a value above max still gets max, e.g.
        // clamp(5, 10, 3) returns 3.
        if (value > max) {
            return max;
        } else if (value < min) {
            return min;
        } else {
            return value;
        }
    }

    public static android.graphics.Point getDefaultDisplaySize(final Activity activity) {
        final android.graphics.Point size = new android.graphics.Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        return size;
    }


    /**
     * Front cameras add the display rotation to the sensor orientation, then negate the sum to
     * undo the preview mirror. Back cameras subtract it, with 360 added first because Java's %
     * keeps a negative sign. E.g. a front sensor at 270 with the display at 90 gives (270+90)%360
     * = 0, then (360-0)%360 = 0; a back sensor at 90 with the display at 270 gives
     * (90-270+360)%360 = 180.
     */
    public static int getDisplayOrientation(final int degrees, final int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Rotation values other than the four Surface constants fall back to 0.
     */
    public static int getDisplayRotation(final Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: return 0;
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
        }
        return 0;
    }

    /**
     * An empty list makes Collections.min throw NoSuchElementException, since both the copy and
     * the original are then empty.
     */
    public static Camera.Size getOptimalPictureSize(final List<Camera.Size> sizes, final int targetArea) {
        // Drops square sizes from a copy of the list, which min below then searches; the caller's
        // list is left unchanged. With only square sizes, the caller's list is searched.
        final List<Camera.Size> nonSquares = new ArrayList<>(sizes);
        final Iterator<Camera.Size> squaresIterator = nonSquares.iterator();
        while (squaresIterator.hasNext()) {
            final Camera.Size size = squaresIterator.next();
            if (size.width == size.height) {
                squaresIterator.remove();
            }
        }

        // Find the size whose pixel area is the closest to a target value.
        return Collections.min(nonSquares.isEmpty() ? sizes : nonSquares, new AreaDistanceComparator(targetArea));
    }

    /**
     * Picks the size whose height is nearest the shorter display side. It searches first among
     * sizes whose width/height ratio is within 0.001 of targetRatio, and otherwise among all
     * sizes; strict < keeps the earliest of equally close sizes. E.g. on a 1080x1920 display with
     * ratio 16/9, 1920x1080 (difference 0) beats 1280x720 (difference 360). A null or empty list
     * yields null.
     */
    public static Camera.Size getOptimalPreviewSize(final Activity activity, final List<Camera.Size> sizes, double targetRatio) {
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        android.graphics.Point point = getDefaultDisplaySize(activity);
        int targetHeight = Math.min(point.x,point.y);;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > 0.001) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            Log.w(TAG, "No preview size match the aspect ratio");
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }
    /**
     * Returns the orientation (e.g. 90 degrees)
     * @param jpeg the full jpeg file as a byte array
     * @return 0, 90, 180, or 270
     */
    public static int getOrientation(final byte[] jpeg) {
        // A null array, a malformed segment, a missing Exif block and an unsupported orientation
        // value all produce 0, the same as an upright image.
        if (jpeg == null) return 0;

        int offset = 0;
        int length = 0;

        // Walk the JPEG markers looking for the Exif APP1 segment.
        while (offset + 3 < jpeg.length && (jpeg[offset++] & 0xFF) == 0xFF) {
            // offset already points past the 0xFF prefix that the loop condition consumed, at the
            // marker byte.
            int marker = jpeg[offset] & 0xFF;

            // Check if the marker is a padding.
            if (marker == 0xFF) {
                // offset is not advanced, so the next loop check consumes this 0xFF as the prefix;
                // runs of padding are skipped one byte at a time.
                continue;
            }
            // Moves to the two-byte big-endian segment length, which counts its own two bytes.
            offset++;

            // Check if the marker is SOI or TEM.
            if (marker == 0xD8 || marker == 0x01) {
                // These markers carry no length field, so scanning resumes at the next byte.
                continue;
            }
            // Check if the marker is EOI or SOS.
            if (marker == 0xD9 || marker == 0xDA) {
                // length is still 0 from the previous skip, so leaving here also skips the Exif
                // parsing below.
                break;
            }

            // Get the length and check if it is reasonable.
            length = pack(jpeg, offset, 2, false);
            // A length under 2 could not cover its own field, and one past the buffer would let
            // later reads run off the end.
            if (length < 2 || offset + length > jpeg.length) {
                Log.e(TAG, "Invalid length");
                return 0;
            }

            // Break if the marker is EXIF in APP1.
            if (marker == 0xE1 && length >= 8 &&
                    pack(jpeg, offset + 2, 4, false) == 0x45786966 &&
                    pack(jpeg, offset + 6, 2, false) == 0) {
                // Steps over the 2 length bytes and the 6-byte Exif identifier, leaving offset at
                // the TIFF header and length as the bytes left in the segment.
                offset += 8;
                length -= 8;
                break;
            }

            // Skip other markers.
            offset += length;
            // Clearing length means that leaving the loop through its condition, without finding
            // Exif, skips the parsing below.
            length = 0;
        }

        // Parse the Exif header and the entries of the first directory.
        if (length > 8) {
            // Identify the byte order.
            int tag = pack(jpeg, offset, 4, false);
            // The first four TIFF header bytes give the byte order; the first accepted value means
            // little-endian, the second big-endian, and all later reads follow it.
            if (tag != 0x49492A00 && tag != 0x4D4D002A) {
                Log.e(TAG, "Invalid byte order");
                return 0;
            }
            boolean littleEndian = (tag == 0x49492A00);

            // Get the offset and check if it is reasonable.
            int count = pack(jpeg, offset + 4, 4, littleEndian) + 2;
            // count is the first directory's offset from the TIFF header plus 2, which steps over
            // the directory's entry count; below 10 it would point inside the 8-byte header. E.g.
            // the common offset 8 gives count 10, and the entry count is then read at offset - 2.
            if (count < 10 || count > length) {
                Log.e(TAG, "Invalid offset");
                return 0;
            }
            offset += count;
            length -= count;

            // Get the count and go through all the elements.
            count = pack(jpeg, offset - 2, 2, littleEndian);
            // Each directory entry is 12 bytes (tag, type, value count, value), so a 2-byte
            // orientation value starts at offset + 8. The loop also stops once fewer than 12 bytes
            // remain in the segment.
            while (count-- > 0 && length >= 12) {
                // Get the tag and check if it is orientation.
                tag = pack(jpeg, offset, 2, littleEndian);
                if (tag == 0x0112) {
                    int orientation = pack(jpeg, offset + 8, 2, littleEndian);
                    // Only Exif values 1, 3, 6 and 8 map to degrees; any other value falls to the
                    // default.
                    switch (orientation) {
                        case 1:
                            return 0;
                        case 3:
                            return 180;
                        case 6:
                            return 90;
                        case 8:
                            return 270;
                        default:
                            Log.i(TAG, "Unsupported orientation");
                            return 0;
                    }
                }
                offset += 12;
                length -= 12;
            }
        }

        Log.i(TAG, "Orientation not found");
        return 0;
    }

    /**
     * Reads length bytes as an unsigned integer, most significant byte first; for little-endian it
     * starts at the last byte and walks back. E.g. bytes 0x12 0x34 give 0x1234 big-endian and
     * 0x3412 little-endian. A 4-byte value with the top bit set comes out negative in the int.
     */
    private static int pack(final byte[] buf, int offset, int length, boolean littleEndian) {
        int step = 1;
        if (littleEndian) {
            offset += length - 1;
            step = -1;
        }

        int value = 0;
        while (length-- > 0) {
            value = (value << 8) | (buf[offset] & 0xFF);
            offset += step;
        }
        return value;
    }

    /**
     * Maps camera area coordinates, which span -1000 to 1000, onto view pixels. Each post step
     * applies after the earlier ones, so mirroring and rotation happen around the origin before
     * scaling and moving it to the view center. E.g. with viewWidth 1080 and no rotation, x = 1000
     * becomes 540 after scaling and 1080 after translation, and x = -1000 becomes 0.
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation, int viewWidth, int viewHeight) {
        // Need mirror for front camera
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    public static void rectFToRect(final RectF rectF, final android.graphics.Rect rect) {
        // Each edge is rounded on its own, unlike rectFToCvRect, which rounds width and height
        // instead of right and bottom.
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    /**
     * E.g. rotating the rect (0, 0)-(200, 100) by 90 about its center (100, 50) gives the bounds
     * left 50, top -50, right 150, bottom 150.
     */
    public static RectF rotateReticleRect(final RectF scaledReticleRect, final float degree) {
        // Rotate the rect about its center and return the bounding box of the result.
        final RectF rotated = new RectF();
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, (scaledReticleRect.left + scaledReticleRect.right) / 2, (scaledReticleRect.top + scaledReticleRect.bottom) / 2);
        matrix.mapRect(rotated, scaledReticleRect);
        return rotated;
    }

    public static Rect scaleRect(final Rect rect, double scale) {
        // Each field is scaled and truncated toward zero separately, e.g. scale 0.5 turns (3, 3,
        // 5, 5) into (1, 1, 2, 2).
        return new Rect((int) (rect.x * scale),
                (int) (rect.y * scale),
                (int) (rect.width * scale),
                (int) (rect.height * scale));
    }

    public static Size scaleSize(final Size size, double scale) {
        return new Size(size.width * scale, size.height * scale);
    }

    /**
     * Uses cubic interpolation to enlarge and area averaging to shrink; the empty Size lets resize
     * compute the output size from the factors. A scale of exactly 1 returns the caller's own Mat,
     * so result and input are then the same object.
     */
    public static Mat smartResize(final Mat mat, final double scale) {
        Mat out = new Mat();
        if (scale > 1) {
            Imgproc.resize(mat, out, new Size(), scale, scale, Imgproc.INTER_CUBIC);
        } else if (scale < 1) {
            Imgproc.resize(mat, out, new Size(), scale, scale, Imgproc.INTER_AREA);
        } else {
            return mat;
        }
        return out;
    }

    // Rotates in 90 degree steps by transposing and flipping.
    public static Mat fastRotate(final Mat mat, int degree) {
        Mat rotated = new Mat();

        // Negative angles are shifted once by 360, so -90 becomes 270; angles below -360 stay
        // negative and fall to the unchanged case.
        if (degree < 0) {
            degree += 360;
        }

        // Transposing and then flipping around the y axis turns the image 90 degrees clockwise,
        // while the 270 case flips around the x axis instead and turns it counterclockwise. Each
        // range acts as its upper end, and 0 or anything above 270 returns the input Mat itself.
        if (degree > 0 && degree <= 90) {
            Core.transpose(mat, rotated);
            Core.flip(rotated, rotated, FLIP_HORIZONTAL);
        } else if (degree > 90 && degree <= 180) {
            Core.flip(mat, rotated, FLIP_BOTH);
        } else if (degree > 180 && degree <= 270) {
            Core.transpose(mat, rotated);
            Core.flip(rotated, rotated, FLIP_VERTICAL);
        } else {
            rotated = mat;
        }
        return rotated;
    }

    public static Mat smartRotate(final Mat mat, final String fingerOrientation) {
        Mat rotated;
        // Only "left" turns counterclockwise (-90, handled as 270); any other value turns
        // clockwise.
        if (fingerOrientation.equals("left")) {
            rotated = fastRotate(mat, -90);
        } else {
            rotated = fastRotate(mat, 90);
        }
        return rotated;
    }

    public static Rect clampRect(Rect r, Size size) {
        // Both corners are clamped into [0, width] x [0, height]; e.g. (-10, 5, 50, 50) in a 40x40
        // size becomes (0, 5, 40, 35), and a rect wholly outside ends up zero-sized.
        Point tl = new Point(clamp(r.x, 0, (int) size.width), clamp(r.y, 0, (int) size.height));
        Point br = new Point(clamp(r.x + r.width, 0, (int) size.width), clamp(r.y + r.height, 0, (int) size.height));
        return new Rect(tl, br);
    }

    public static Rect rectFToCvRect(RectF rectF) {
        int x = Math.round(rectF.left);
        int y = Math.round(rectF.top);
        int w = Math.round(rectF.width());
        int h = Math.round(rectF.height());
        return new Rect(x, y, w, h);
    }

    public static Bitmap convertMatToBitmap(Mat m) {
        // The Bitmap takes the Mat's columns as width and rows as height before the pixels are
        // copied in.
        Bitmap bmp = Bitmap.createBitmap((int) m.size().width, (int) m.size().height, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(m, bmp);
        return bmp;
    }

    public static NfiqMetrics computeNfiq(Bitmap im) {
        Mat mat = new Mat();
        Utils.bitmapToMat(im, mat);
        // Converted to single-channel gray in place; the Mat is released once core.computeNfiq
        // returns, and only the metrics are returned.
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGB2GRAY);
        NfiqMetrics metrics = core.computeNfiq(mat);
        mat.release();
        return metrics;
    }

    public static Mat jpegByteArrayToMat(byte[] jpegByteArray) {
        // Wraps the encoded bytes in a one-row 8-bit Mat so imdecode can read them. IMREAD_COLOR
        // decodes to three channels, and bytes that cannot be decoded give an empty Mat.
        Mat ret = new Mat(1, jpegByteArray.length, CvType.CV_8UC1);
        ret.put(0, 0, jpegByteArray);
        return Imgcodecs.imdecode(ret, Imgcodecs.IMREAD_COLOR);
    }

    /**
     * Takes a full-width band 625 rows tall starting 275 rows above the center, then scales it to
     * 40%. E.g. a 1920x1080 Mat gives a band over rows 265 to 889 and a 768x250 result. The band
     * must lie inside the image, which needs at least 275 rows above the center and the band's end
     * within the rows.
     */
    public static Mat wholeFingerCrop(Mat mat) {
        Point center = new Point((double) mat.cols() / 2.0, (double) mat.rows() / 2.0);

        int x = 0;
        int y = (int) (center.y - 275.0);
        int w = mat.cols();
        int h = 625;
        Rect cropRect = new Rect(x, y, w, h);
        Mat cropped = new Mat(mat, cropRect);
        Imgproc.resize(cropped, cropped, new Size(), 0.4, 0.4, Imgproc.INTER_LINEAR);
        return cropped;
    }

    /**
     * Returns a zero-filled Mat of exactly the reticle size, with the central region of the input,
     * sized to the smaller of reticle and input, copied to its center; a larger reticle leaves a
     * black border and a smaller one crops. E.g. a 1920x1080 input and an 800x1200 reticle copy an
     * 800x1080 block from (560, 0) in the input to (0, 60) in the output.
     */
    public static Mat cropFingerprint(final Mat mat, final Size scaledReticleSize) {
        final Point matCenter = new Point(mat.cols() / 2.0, mat.rows() / 2.0);

        // Create an output image of the same size as the reticleSize. Find the image center.
        final Mat outMat = Mat.zeros(scaledReticleSize, mat.type());
        final Point outMatCenter = new Point(outMat.cols() / 2.0, outMat.rows() / 2.0);

        // Find the rect we're going to crop outMat into and also the rect we're going to crop mat into.
        final double mittSizeWidth = Math.min(scaledReticleSize.width, mat.size().width);
        final double mittSizeHeight = Math.min(scaledReticleSize.height, mat.size().height);
        final Size mittSize = new Size(mittSizeWidth, mittSizeHeight);
        final Rect outMatRect = new Rect(new Point(outMatCenter.x - mittSizeWidth / 2.0, outMatCenter.y - mittSizeHeight / 2.0), mittSize);
        // The submat shares outMat's data, so copying into it below fills outMat itself.
        final Mat outSubMat = outMat.submat(outMatRect);

        final Rect inSubMatRect = new Rect(new Point(matCenter.x - mittSizeWidth / 2.0, matCenter.y - mittSizeHeight / 2.0), mittSize);
        final Mat inSubMat = mat.submat(inSubMatRect);

        // Now perform the crop and return the result!
        inSubMat.copyTo(outSubMat);
        return outMat;
    }

    /**
     * Detect the aspect ratio of the mat and crop it to 16:9.
     * @param mat the stream to be cropped
     * @return the cropped Mat
     */
    public static Mat cropTo16x9(Mat mat) {
        int width = Math.max(mat.rows(), mat.cols());
        int height = Math.min(mat.rows(), mat.cols());
        double matAspectRatio = (double) width / height;
        double targetAspectRatio = 16d / 9d;
        if (Math.abs(matAspectRatio - targetAspectRatio) < 0.01) {
            // Return full
            return mat;
        } else if (matAspectRatio > targetAspectRatio) {
            // Crop sides
            int h1 = height;
            // Too wide: the long side is cut to floor(short side x 16/9), centered; e.g. 2000x1000
            // keeps columns 111 to 1887, and a portrait Mat gets the same cut on its rows.
            int w1 = (int) Math.floor(h1 * targetAspectRatio);
            int x = (width - w1) / 2;
            int y = 0;
            Rect cropRect = new Rect(x, y, w1, mat.rows());
            if (mat.size().width < mat.size().height) {
                cropRect = new Rect(y, x, mat.cols(), w1);
            }
            return new Mat(mat, cropRect);
        } else {
            // Crop top and bottom
            int w1 = width;
            // Too narrow: the short side is cut to floor(long side x 9/16), centered; e.g. a
            // 1000x800 Mat keeps rows 119 to 680, and an 800x1000 portrait Mat keeps columns 119
            // to 680.
            int h1 = (int) Math.floor(w1 / targetAspectRatio);
            int y = (height - h1) / 2;
            int x = 0;
            Rect cropRect = new Rect(x, y, mat.cols(), h1);
            if (mat.size().width <= mat.size().height) {
                cropRect = new Rect(y, x, h1, mat.rows());
            }
            return new Mat(mat, cropRect);
        }
    }
}
