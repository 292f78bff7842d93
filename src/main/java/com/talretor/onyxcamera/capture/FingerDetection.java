/*
 * Bundles a DetectionResult, the fingers found and a focus measure, and flattens all of it to and
 * from a Parcel. writeToParcel and the Parcel constructor must use the same order: class map as
 * JSON, three score arrays, mask, fingers, then focus measure. The class map travels as a JSON
 * string and is parsed back with Gson, so its label lists come back as Lists. Each finger is
 * reduced to its rotated rectangle's centre, size and angle, and rebuilt from them.
 */
package com.talretor.onyxcamera.capture;

import android.os.Parcel;
import android.os.Parcelable;

import com.talretor.onyx.Finger;
import com.talretor.onyx.FingerVector;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.RotatedRect;
import org.opencv.core.Size;

public class FingerDetection implements Parcelable {
    private DetectionResult result;
    private FingerVector fingers;
    /**
     * -1.0 is what the no-argument constructor leaves when no measure is given.
     */
    private double focusMeasure = -1.0D;
    public static final Parcelable.Creator<FingerDetection> CREATOR = new DetectionCreator();

    private HashMap<String, Object> readClassMap(Parcel in) {
        String classMapJson = in.readString();
        return new Gson().fromJson(classMapJson, HashMap.class);
    }

    private Mat readMat(Parcel in) {
        int rows = in.readInt();
        int cols = in.readInt();
        int type = in.readInt();
        // written as a long by writeMat, followed by the pixel bytes
        int nDataBytes = (int) in.readLong();
        byte[] data = new byte[nDataBytes];
        // readByteArray expects the same length the writer stored, so this size must match what
        // writeMat wrote.
        in.readByteArray(data);
        Mat result = new Mat(rows, cols, type);
        result.put(0, 0, data);
        return result;
    }

    private void readFingers(Parcel in) {
        int nFingers = in.readInt();
        this.fingers = new FingerVector();

        for(int i = 0; i < nFingers; ++i) {
            double cx = in.readDouble();
            double cy = in.readDouble();
            double w = in.readDouble();
            double h = in.readDouble();
            double angle = in.readDouble();
            // Each finger takes five doubles in the order writeFingers wrote them; the count read
            // first sets how many follow.
            this.fingers.push_back(new Finger(new RotatedRect(new Point(cx, cy), new Size(w, h), angle)));
        }

    }

    private float[] readFloats(Parcel in) {
        int n = in.readInt();
        float[] a = new float[n];
        // The count read first only sizes the array; readFloatArray also reads the Parcel's own
        // stored length, and the two must agree.
        in.readFloatArray(a);
        return a;
    }

    private void writeResults(Parcel out) {
        this.writeClassMap(this.result.getClassMap(), out);
        this.writeFloatArray(this.result.getSideScores(), out);
        this.writeFloatArray(this.result.getTogetherScores(), out);
        this.writeFloatArray(this.result.getDepthScores(), out);
        this.writeMat(this.result.getMask(), out);
    }

    private void writeClassMap(HashMap<String, Object> classMap, Parcel out) {
        Gson gson = (new GsonBuilder()).create();
        String classMapJsonString = gson.toJson(classMap);
        out.writeString(classMapJsonString);
    }

    private void writeFloatArray(float[] a, Parcel out) {
        out.writeInt(a.length);
        out.writeFloatArray(a);
    }

    private void writeMat(Mat mat, Parcel out) {
        out.writeInt(mat.rows());
        out.writeInt(mat.cols());
        out.writeInt(mat.type());
        // total() counts elements, not bytes, so the copy below fits only Mats with one byte per
        // element, like the 8-bit single-channel mask.
        out.writeLong(mat.total());
        byte[] data = new byte[(int)mat.total()];
        mat.get(0, 0, data);
        out.writeByteArray(data);
    }

    private void writeFingers(Parcel out) {
        // Only the rectangle geometry of each finger is written.
        out.writeInt(this.fingers.size());

        for(int i = 0; i < this.fingers.size(); ++i) {
            Finger f = this.fingers.get(i);
            double cx = f.center().x;
            double cy = f.center().y;
            double w = f.size().width;
            double h = f.size().height;
            double angle = f.angle();
            out.writeDouble(cx);
            out.writeDouble(cy);
            out.writeDouble(w);
            out.writeDouble(h);
            out.writeDouble(angle);
        }

    }

    public DetectionResult getResult() {
        return this.result;
    }

    public FingerVector getFingers() {
        return this.fingers;
    }

    public double getFocusMeasure() {
        return this.focusMeasure;
    }

    @Override
    public String toString() {
        // Calls all three label getters, so each score array must be non-empty and each key
        // present in the class map.
        return String.format("FingerDetections: (%s, %s, %s, %d, %.2f)", this.result.getSideLabel(), this.result.getTogetherLabel(), this.result.getDepthLabel(), this.fingers.size(), this.focusMeasure);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        this.writeResults(out);
        this.writeFingers(out);
        out.writeDouble(this.focusMeasure);
    }

    public FingerDetection() {
    }

    public FingerDetection(DetectionResult result, FingerVector fingers, double focusMeasure) {
        this.result = result;
        this.fingers = fingers;
        this.focusMeasure = focusMeasure;
    }

    FingerDetection(Parcel in) {
        this.readResults(in);
        this.readFingers(in);
        this.focusMeasure = in.readDouble();
    }

    private void readResults(Parcel in) {
        HashMap<String, Object> classMap = this.readClassMap(in);
        float[] sideScores = this.readFloats(in);
        float[] togetherScores = this.readFloats(in);
        float[] depthScores = this.readFloats(in);
        Mat mask = this.readMat(in);
        this.result = new DetectionResult(classMap, sideScores, togetherScores, depthScores, mask);
    }
}
