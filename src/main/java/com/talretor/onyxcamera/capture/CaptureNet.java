/*
 * Runs a quantized TensorFlow Lite model on one fixed-size frame at a time and returns class
 * scores plus a mask. The constructor maps the model from a raw resource and parses a JSON class
 * map whose values are label lists. It then sizes one score row per class-map key from that key's
 * label count. infer copies the frame's bytes into a reused direct input buffer, lets the
 * interpreter fill the score rows and the mask, and wraps them in a DetectionResult. The public
 * methods are synchronized on the instance, so close cannot run while an inference is in progress.
 */
package com.talretor.onyxcamera.capture;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;
import android.util.TimingLogger;

import com.talretor.onyxcamera.R;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.tensorflow.lite.Interpreter;

public class CaptureNet {
    private Interpreter interpreter;
    private HashMap<String, Object> classMap;
    /**
     * Direct buffer in native byte order that the interpreter reads as its single input; its fixed
     * capacity must equal the byte count of every frame passed to infer.
     */
    private ByteBuffer inputBuffer;
    /**
     * One float[1][n] row per class-map key; the interpreter writes into these same arrays on
     * every call.
     */
    private Map<String, float[][]> outputs = new HashMap<>();
    private float[][][][] mask;

    public CaptureNet(Context context) throws IOException {
        // BEGIN TFLITE INITIALIZATIONS
        this.interpreter = new Interpreter(this.loadModel(context));
        // One CPU thread with NNAPI turned off keeps inference on the plain CPU path.
        this.interpreter.setNumThreads(1);
        this.interpreter.setUseNNAPI(false);
        // END TFLITE INITIALIZATIONS

        this.classMap = loadClassMap(context);
        Iterator<Map.Entry<String, Object>> iterator = this.classMap.entrySet().iterator();


        while(iterator.hasNext()) {
            Map.Entry<String, Object> classes = iterator.next();
            // Gson turns JSON arrays into Lists, so each value is cast to List and its length sets
            // the number of scores for that key, e.g. a key with three labels gets float[1][3].
            int numClasses = ((List)classes.getValue()).size();
            float[][] labelValues = new float[1][numClasses];
            this.outputs.put(classes.getKey(), labelValues);
        }

        this.mask = new float[1][128][128][1];
        this.inputBuffer = ByteBuffer.allocateDirect(49152);
        this.inputBuffer.order(ByteOrder.nativeOrder());
        Log.d("CaptureNet", "Created CaptureNet.");
    }

    private HashMap<String, Object> loadClassMap(Context context) throws IOException {
        InputStream inputStream = context.getResources().openRawResource(R.raw.capture_unet_class_map);
        String jsonStr = this.readStream(inputStream);
        return new Gson().fromJson(jsonStr, HashMap.class);
    }

    // this will load the model from file
    private MappedByteBuffer loadModel(Context context) throws IOException {
        // The raw resource is a slice of a larger file, so only the region from its start offset
        // for its declared length is mapped, read-only.
        AssetFileDescriptor fileDescriptor = context.getResources().openRawResourceFd(R.raw.capture_unet_nn_quant);
        FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
        FileChannel fileChannel = inputStream.getChannel();
        long startOffset = fileDescriptor.getStartOffset();
        long declaredLength = fileDescriptor.getDeclaredLength();
        MappedByteBuffer model = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        // The mapping stays valid once the descriptor is closed.
        fileDescriptor.close();
        return model;
    }

    private String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();

        // Characters are read one at a time as UTF-8; try-with-resources closes the reader and the
        // resource stream even if reading fails.
        try (BufferedReader bufferedStringReader = new BufferedReader(new InputStreamReader(is, Charset.forName(StandardCharsets.UTF_8.name())))) {
            int ch;
            while((ch = bufferedStringReader.read()) != -1) {
                sb.append((char)ch);
            }
        }

        return sb.toString();
    }

    private void copyMatToBuffer(Mat mat) {
        byte[] pixels = new byte[49152];
        ((Buffer) this.inputBuffer).rewind();
        // Copies the Mat's bytes, starting at its first element, into an array of exactly the
        // input buffer's capacity.
        mat.get(0, 0, pixels);
        this.inputBuffer.put(pixels);
    }

    public synchronized boolean isReady() {
        return this.interpreter != null;
    }

    public synchronized DetectionResult infer(Mat mat) {
        TimingLogger timings = new TimingLogger("CaptureNet", "runInference");
        this.copyMatToBuffer(mat);
        timings.addSplit("matToByteBufferPixels");
        Object[] input = new Object[]{this.inputBuffer};
        Map<Integer, Object> outputMap = new HashMap<>();
        // Output slots are bound by position: 0 side, 1 together, 2 depth, 3 mask; each key must
        // exist in the class map or its slot gets null.
        outputMap.put(0, this.outputs.get("side"));
        outputMap.put(1, this.outputs.get("together"));
        outputMap.put(2, this.outputs.get("depth"));
        outputMap.put(3, this.mask);
        this.interpreter.runForMultipleInputsOutputs(input, outputMap);
        timings.addSplit("runForMultipleInputsOutputs");
        timings.dumpToLog();
        // The result keeps the row arrays themselves, not copies, so the next infer call
        // overwrites the scores held by any earlier DetectionResult.
        return new DetectionResult(this.classMap, (this.outputs.get("side"))[0], (this.outputs.get("together"))[0], (this.outputs.get("depth"))[0], this.maskToMat(this.mask));
    }

    private Mat maskToMat(float[][][][] mask) {
        int rows = mask[0].length;
        int cols = mask[0][0].length;
        ByteBuffer buffer = ByteBuffer.allocateDirect(rows * cols);

        for(int r = 0; r < rows; ++r) {
            for(int c = 0; c < cols; ++c) {
                float v = mask[0][r][c][0];
                // Scales values to bytes by truncation: 0.5 becomes 127, and 1.0 becomes 255,
                // stored as byte -1 and read back as 255 by the unsigned 8-bit Mat.
                int b = (byte)((int)(v * 255.0F));
                buffer.put((byte)b);
            }
        }

        // The Mat has one 8-bit channel and takes the mask's own dimensions, 128 by 128 for the
        // array built in the constructor.
        return new Mat(rows, cols, CvType.CV_8UC1, buffer);
    }

    public synchronized void close() {
        // After this the interpreter is null and isReady returns false, so callers must check
        // isReady before calling infer.
        this.interpreter.close();
        this.interpreter = null;
    }
}
