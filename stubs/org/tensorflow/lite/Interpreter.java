/*
 * Stand-in for TensorFlow Lite's Interpreter (no build runs on this JVM): instead of running the
 * capture model it computes the model's four outputs from the 128x128 RGB input. The mask marks
 * the skin-coloured pixels; "side" compares the mask's weight in the left and right halves,
 * "together" the gaps inside the mask's rows, and "depth" the share of the frame it covers.
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.util.Map;

public class Interpreter {
    private static final int SIZE = 128;
    private MappedByteBuffer model;

    public Interpreter(MappedByteBuffer model) {
        this.model = model;
    }

    public void setNumThreads(int numThreads) {
    }

    public void setUseNNAPI(boolean useNNAPI) {
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        if (model == null) {
            throw new IllegalStateException("Interpreter has been closed");
        }
        ByteBuffer input = ((ByteBuffer) inputs[0]).duplicate();
        input.rewind();
        float[][][][] mask = (float[][][][]) outputs.get(3);
        int covered = 0;
        int left = 0;
        int gaps = 0;
        for (int y = 0; y < SIZE; y++) {
            boolean inside = false;
            int runs = 0;
            for (int x = 0; x < SIZE; x++) {
                int r = input.get() & 0xff;
                int g = input.get() & 0xff;
                int b = input.get() & 0xff;
                boolean skin = r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15;
                mask[0][y][x][0] = skin ? 1f : 0f;
                if (skin) {
                    covered++;
                    if (x < SIZE / 2) {
                        left++;
                    }
                    if (!inside) {
                        runs++;
                    }
                }
                inside = skin;
            }
            gaps += Math.max(0, runs - 1);
        }
        float coverage = covered / (float) (SIZE * SIZE);
        float leftShare = covered == 0 ? 0.5f : left / (float) covered;
        scores(outputs.get(0), leftShare, 1 - leftShare);
        float apart = Math.min(1f, gaps / (float) SIZE);
        scores(outputs.get(1), apart, 1 - apart);
        scores(outputs.get(2), coverage < 0.15f ? 1f : 0f, coverage >= 0.15f && coverage <= 0.6f ? 1f : 0f, coverage > 0.6f ? 1f : 0f);
    }

    private static void scores(Object output, float... values) {
        float[] row = ((float[][]) output)[0];
        System.arraycopy(values, 0, row, 0, Math.min(row.length, values.length));
    }

    public void close() {
        model = null;
    }
}
