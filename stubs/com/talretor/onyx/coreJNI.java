/*
 * Stand-in for the capture SDK's native core library (not to be had): the objects behind the
 * SWIG handles live in a Java table, and the image work is done with OpenCV.
 */
package com.talretor.onyx;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.Deflater;

public class coreJNI {
  private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
  private static final AtomicLong nextHandle = new AtomicLong(1);
  /** Regions of the mask smaller than this share of it are noise, not fingers. */
  private static final double MIN_FINGER_AREA = 0.002;

  private static final class TemplateData {
    byte[] data = new byte[0];
    int quality;
    int location;
    int nfiqScore;
    String customId = "";
  }

  private static final class Nfiq {
    int nfiqScore = 5;
    double mlpScore;
  }

  private static long put(Object o) {
    long handle = nextHandle.getAndIncrement();
    objects.put(handle, o);
    return handle;
  }

  @SuppressWarnings("unchecked")
  private static <T> T get(long handle) {
    return (T) objects.get(handle);
  }

  private static long delete(long handle) {
    objects.remove(handle);
    return 0;
  }

  // ---- core

  public static void initOnyx() {
    OpenCVLoader.initDebug();
  }

  /** One finger per outer region of the thresholded mask; outMask gets the regions kept. */
  public static long findFingers(Mat mask, Mat outMask) {
    Mat binary = new Mat();
    Imgproc.threshold(mask, binary, 127, 255, Imgproc.THRESH_BINARY);
    List<MatOfPoint> contours = new ArrayList<>();
    Imgproc.findContours(binary.clone(), contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
    Mat.zeros(mask.size(), CvType.CV_8UC1).copyTo(outMask);
    List<Long> fingers = new ArrayList<>();
    double minArea = MIN_FINGER_AREA * mask.total();
    for (int i = 0; i < contours.size(); i++) {
      if (Imgproc.contourArea(contours.get(i)) >= minArea) {
        Imgproc.drawContours(outMask, contours, i, new Scalar(255), -1);
        fingers.add(put(Imgproc.minAreaRect(new MatOfPoint2f(contours.get(i).toArray()))));
      }
    }
    binary.release();
    return put(fingers);
  }

  /** Variance of the Laplacian of the image's gray levels under the mask: higher is sharper. */
  public static double focusMeasure(Mat image, Mat mask) {
    Mat gray = toGray(image);
    Mat laplacian = new Mat();
    Imgproc.Laplacian(gray, laplacian, CvType.CV_64F);
    MatOfDouble mean = new MatOfDouble();
    MatOfDouble deviation = new MatOfDouble();
    Mat usedMask = mask == null || mask.empty() || Core.countNonZero(mask) == 0 ? new Mat() : sized(mask, gray.size());
    Core.meanStdDev(laplacian, mean, deviation, usedMask);
    double sd = deviation.toArray()[0];
    return sd * sd;
  }

  /** Local contrast equalisation of a gray fingerprint. */
  public static void preprocessFingerprint(Mat in, Mat out) {
    Imgproc.createCLAHE(2.0, new Size(8, 8)).apply(toGray(in), out);
  }

  /** Ridges made black on white: smoothed, then thresholded against their neighbourhood. */
  public static void enhanceFingerprint(Mat in, Mat out, Mat auxiliary) {
    Imgproc.GaussianBlur(toGray(in), auxiliary, new Size(3, 3), 0);
    Imgproc.adaptiveThreshold(auxiliary, out, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 15, 2);
  }

  /**
   * A WSQ-framed record (SOI and EOI markers around a frame header with the image size) whose
   * image data is deflated rather than wavelet-coded.
   */
  public static byte[] matToWsq(Mat image) {
    Mat gray = toGray(image);
    byte[] pixels = new byte[(int) gray.total()];
    gray.get(0, 0, pixels);
    Deflater deflater = new Deflater();
    deflater.setInput(pixels);
    deflater.finish();
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    while (!deflater.finished()) {
      data.write(buffer, 0, deflater.deflate(buffer));
    }
    ByteBuffer record = ByteBuffer.allocate(16 + data.size());
    record.putShort((short) 0xFFA0).putShort((short) 0xFFA2).putShort((short) 6)
        .putShort((short) gray.rows()).putShort((short) gray.cols())
        .put(data.toByteArray()).putShort((short) 0xFFA1);
    return java.util.Arrays.copyOf(record.array(), record.position());
  }

  /** An ISO/IEC 19794-2 record: header, one finger view, its minutiae. */
  public static long generateIsoFingerprintTemplate(Mat image) {
    List<Point> minutiae = minutiae(image);
    int quality = quality(image);
    ByteBuffer record = ByteBuffer.allocate(32 + 6 * minutiae.size());
    record.put(new byte[]{'F', 'M', 'R', 0, ' ', '2', '0', 0});
    record.putInt(30 + 6 * minutiae.size());
    record.putShort((short) 0).putShort((short) image.cols()).putShort((short) image.rows());
    // The resolution is fixed at 197 pixels per centimetre in both directions, whatever the source
    // image. Under ISO/IEC 19794-2 these fields hold the capture's actual resolution.
    record.putShort((short) 197).putShort((short) 197).put((byte) 1).put((byte) 0);
    record.put((byte) 0).put((byte) 0).put((byte) quality).put((byte) minutiae.size());
    for (Point p : minutiae) {
      // Every minutia gets angle 0, the finger's quality and the ridge-ending type bits of 0x4000,
      // and its point comes from corner detection. A standard record carries each minutia's own
      // direction and type.
      record.putShort((short) (0x4000 | (int) p.x)).putShort((short) p.y).put((byte) 0).put((byte) quality);
    }
    record.putShort((short) 0);
    return newTemplate(java.util.Arrays.copyOf(record.array(), record.position()), quality);
  }

  /** The core's own form: count, then x and y of each minutia. */
  public static long generateFingerprintTemplate(Mat image) {
    List<Point> minutiae = minutiae(image);
    ByteBuffer record = ByteBuffer.allocate(2 + 4 * minutiae.size());
    record.putShort((short) minutiae.size());
    for (Point p : minutiae) {
      record.putShort((short) p.x).putShort((short) p.y);
    }
    return newTemplate(record.array(), quality(image));
  }

  public static long computeNfiq(Mat image) {
    Nfiq nfiq = new Nfiq();
    double sharpness = focusMeasure(image, new Mat());
    nfiq.mlpScore = Math.min(1.0, sharpness / 2000.0);
    // NIST's NFIQ scores from 1 (best) to 5 with a neural network over several features; here
    // sharpness alone decides. A focus measure of 1000 gives an mlpScore of 0.5 and a score of 5 -
    // 2 = 3. A measure of 2000 or more gives 1, and a flat image gives 5.
    nfiq.nfiqScore = 5 - (int) Math.round(nfiq.mlpScore * 4);
    return put(nfiq);
  }

  private static long newTemplate(byte[] data, int quality) {
    TemplateData t = new TemplateData();
    t.data = data;
    t.quality = quality;
    return put(t);
  }

  private static int quality(Mat image) {
    return (int) Math.round(Math.min(1.0, focusMeasure(image, new Mat()) / 2000.0) * 100);
  }

  private static List<Point> minutiae(Mat image) {
    MatOfPoint corners = new MatOfPoint();
    Imgproc.goodFeaturesToTrack(toGray(image), corners, 60, 0.05, 8);
    return corners.toList();
  }

  private static Mat toGray(Mat image) {
    if (image.channels() == 1) {
      return image;
    }
    Mat gray = new Mat();
    Imgproc.cvtColor(image, gray, image.channels() == 4 ? Imgproc.COLOR_RGBA2GRAY : Imgproc.COLOR_RGB2GRAY);
    return gray;
  }

  private static Mat sized(Mat mask, Size size) {
    if (mask.size().equals(size)) {
      return mask;
    }
    Mat resized = new Mat();
    Imgproc.resize(mask, resized, size, 0, 0, Imgproc.INTER_NEAREST);
    return resized;
  }

  // ---- Finger

  public static long delete_Finger(long ptr) {
    return delete(ptr);
  }

  public static long new_Finger__SWIG_0() {
    return put(new RotatedRect());
  }

  public static long new_Finger__SWIG_1(RotatedRect rect) {
    return put(rect.clone());
  }

  private static RotatedRect finger(long ptr) {
    return get(ptr);
  }

  public static boolean Finger_isValid(long ptr, Finger self) {
    Size s = finger(ptr).size;
    return s.width > 0 && s.height > 0;
  }

  public static Mat Finger_getFingerMask(long ptr, Finger self, Size size) {
    Mat mask = Mat.zeros(size, CvType.CV_8UC1);
    Point[] corners = new Point[4];
    finger(ptr).points(corners);
    Imgproc.fillConvexPoly(mask, new MatOfPoint(corners), new Scalar(255));
    return mask;
  }

  public static Mat Finger_getBoundedFingerMask(long ptr, Finger self, Size size) {
    return new Mat(Finger_getFingerMask(ptr, self, size), Finger_getClampedRect(ptr, self, size)).clone();
  }

  public static Rect Finger_getRect(long ptr, Finger self) {
    return finger(ptr).boundingRect();
  }

  public static Rect Finger_getClampedRect(long ptr, Finger self, Size size) {
    Rect r = finger(ptr).boundingRect();
    int x = Math.max(0, r.x);
    int y = Math.max(0, r.y);
    int right = Math.min((int) size.width, r.x + r.width);
    int bottom = Math.min((int) size.height, r.y + r.height);
    return new Rect(x, y, Math.max(0, right - x), Math.max(0, bottom - y));
  }

  public static float Finger_angle(long ptr, Finger self) {
    return (float) finger(ptr).angle;
  }

  public static Size Finger_size(long ptr, Finger self) {
    return finger(ptr).size.clone();
  }

  public static Point Finger_center(long ptr, Finger self) {
    return finger(ptr).center.clone();
  }

  public static void Finger_scaleFinger(long ptr, Finger self, float factor) {
    RotatedRect r = finger(ptr);
    r.center = new Point(r.center.x * factor, r.center.y * factor);
    r.size = new Size(r.size.width * factor, r.size.height * factor);
  }

  // ---- FingerVector: a list of handles of the fingers it owns

  private static List<Long> vector(long ptr) {
    return get(ptr);
  }

  public static long delete_FingerVector(long ptr) {
    for (long finger : vector(ptr)) {
      delete(finger);
    }
    return delete(ptr);
  }

  public static long new_FingerVector__SWIG_0() {
    return put(new ArrayList<Long>());
  }

  public static long new_FingerVector__SWIG_1(long n) {
    List<Long> fingers = new ArrayList<>();
    for (long i = 0; i < n; i++) {
      fingers.add(new_Finger__SWIG_0());
    }
    return put(fingers);
  }

  public static long new_FingerVector__SWIG_2(long otherPtr, FingerVector other) {
    List<Long> fingers = new ArrayList<>();
    for (long finger : vector(otherPtr)) {
      fingers.add(new_Finger__SWIG_1(finger(finger)));
    }
    return put(fingers);
  }

  public static long FingerVector_capacity(long ptr, FingerVector self) {
    return vector(ptr).size();
  }

  /**
   * The body is empty, so capacity always stays equal to the size, whereas a C++ vector's
   * reserve(n) raises its capacity to at least n.
   */
  public static void FingerVector_reserve(long ptr, FingerVector self, long n) {
  }

  public static boolean FingerVector_isEmpty(long ptr, FingerVector self) {
    return vector(ptr).isEmpty();
  }

  public static void FingerVector_clear(long ptr, FingerVector self) {
    for (long finger : vector(ptr)) {
      delete(finger);
    }
    vector(ptr).clear();
  }

  public static void FingerVector_push_back(long ptr, FingerVector self, long fingerPtr, Finger finger) {
    vector(ptr).add(new_Finger__SWIG_1(finger(fingerPtr)));
  }

  public static long FingerVector_get(long ptr, FingerVector self, int i) {
    return vector(ptr).get(i);
  }

  public static long FingerVector_set(long ptr, FingerVector self, int i, long fingerPtr, Finger finger) {
    return vector(ptr).set(i, new_Finger__SWIG_1(finger(fingerPtr)));
  }

  public static int FingerVector_size(long ptr, FingerVector self) {
    return vector(ptr).size();
  }

  public static void FingerVector_removeRange(long ptr, FingerVector self, int from, int to) {
    List<Long> range = vector(ptr).subList(from, to);
    for (long finger : range) {
      delete(finger);
    }
    range.clear();
  }

  // ---- FingerprintTemplate

  private static TemplateData template(long ptr) {
    return get(ptr);
  }

  public static long delete_FingerprintTemplate(long ptr) {
    return delete(ptr);
  }

  public static long new_FingerprintTemplate__SWIG_0() {
    return put(new TemplateData());
  }

  public static long new_FingerprintTemplate__SWIG_1(byte[] data, int quality, int location) {
    long ptr = new_FingerprintTemplate__SWIG_2(data, quality);
    template(ptr).location = location;
    return ptr;
  }

  public static long new_FingerprintTemplate__SWIG_2(byte[] data, int quality) {
    TemplateData t = new TemplateData();
    t.data = data.clone();
    t.quality = quality;
    return put(t);
  }

  public static long new_FingerprintTemplate__SWIG_3(long otherPtr, FingerprintTemplate other) {
    TemplateData o = template(otherPtr);
    TemplateData t = new TemplateData();
    t.data = o.data.clone();
    t.quality = o.quality;
    t.location = o.location;
    t.nfiqScore = o.nfiqScore;
    t.customId = o.customId;
    return put(t);
  }

  public static byte[] FingerprintTemplate_getData(long ptr, FingerprintTemplate self) {
    return template(ptr).data.clone();
  }

  public static int FingerprintTemplate_getFingerLocation(long ptr, FingerprintTemplate self) {
    return template(ptr).location;
  }

  public static void FingerprintTemplate_setFingerLocation(long ptr, FingerprintTemplate self, int location) {
    template(ptr).location = location;
  }

  public static int FingerprintTemplate_getQuality(long ptr, FingerprintTemplate self) {
    return template(ptr).quality;
  }

  public static boolean FingerprintTemplate_isEmpty(long ptr, FingerprintTemplate self) {
    return template(ptr).data.length == 0;
  }

  public static int FingerprintTemplate_getNfiqScore(long ptr, FingerprintTemplate self) {
    return template(ptr).nfiqScore;
  }

  public static void FingerprintTemplate_setNfiqScore(long ptr, FingerprintTemplate self, int score) {
    template(ptr).nfiqScore = score;
  }

  public static String FingerprintTemplate_getCustomId(long ptr, FingerprintTemplate self) {
    return template(ptr).customId;
  }

  public static void FingerprintTemplate_setCustomId(long ptr, FingerprintTemplate self, String customId) {
    template(ptr).customId = customId;
  }

  public static int FingerprintTemplate_LEFT_THUMB_get() {
    return 0;
  }

  // ---- NfiqMetrics

  public static long new_NfiqMetrics() {
    return put(new Nfiq());
  }

  public static long delete_NfiqMetrics(long ptr) {
    return delete(ptr);
  }

  public static int NfiqMetrics_getNfiqScore(long ptr, NfiqMetrics self) {
    return ((Nfiq) get(ptr)).nfiqScore;
  }

  public static double NfiqMetrics_getMlpScore(long ptr, NfiqMetrics self) {
    return ((Nfiq) get(ptr)).mlpScore;
  }
}
