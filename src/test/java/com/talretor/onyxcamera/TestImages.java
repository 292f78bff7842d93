package com.talretor.onyxcamera;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Camera pictures for the capture tests: four skin-coloured fingers held apart, with ridges, on a
 * dark background, as a JPEG still or an NV21 preview frame.
 */
public final class TestImages {
	private TestImages() {
	}

	/** A BGR picture of four upright fingers covering about a third of the frame. */
	public static Mat fingers(int width, int height) {
		OpenCVLoader.initDebug();
		Mat image = new Mat(height, width, CvType.CV_8UC3, new Scalar(30, 30, 30));
		for (int f = 0; f < 4; f++) {
			int left = (int) (width * (0.2 + 0.15 * f));
			Imgproc.rectangle(image, new Point(left, height * 0.1), new Point(left + width * 0.1, height * 0.9),
					new Scalar(110, 140, 200), -1);
			for (int y = (int) (height * 0.1); y < height * 0.9; y += 6) {
				Imgproc.line(image, new Point(left, y), new Point(left + width * 0.1, y + 2), new Scalar(80, 110, 170), 2);
			}
		}
		return image;
	}

	public static byte[] jpeg(Mat image) {
		MatOfByte bytes = new MatOfByte();
		Imgcodecs.imencode(".jpg", image, bytes);
		return bytes.toArray();
	}

	/** The camera's NV21 preview layout: the Y plane, then V and U interleaved. */
	public static byte[] nv21(Mat image) {
		Mat i420 = new Mat();
		Imgproc.cvtColor(image, i420, Imgproc.COLOR_BGR2YUV_I420);
		byte[] planes = new byte[(int) i420.total()];
		i420.get(0, 0, planes);
		int ySize = image.rows() * image.cols();
		int quarter = ySize / 4;
		byte[] frame = planes.clone();
		for (int i = 0; i < quarter; i++) {
			frame[ySize + 2 * i] = planes[ySize + quarter + i];
			frame[ySize + 2 * i + 1] = planes[ySize + i];
		}
		return frame;
	}
}
