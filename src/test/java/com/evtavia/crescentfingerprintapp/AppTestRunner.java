package com.evtavia.crescentfingerprintapp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Keeps OpenCV's JNI classes and the stand-in services outside Robolectric's sandboxes: a JNI
 * library binds to one class loader, and one service serves every test class.
 */
public class AppTestRunner extends RobolectricTestRunner {
	private static final String[] OPENCV_MODULES = {"core", "imgproc", "imgcodecs", "calib3d", "features2d",
			"dnn", "ml", "objdetect", "photo", "video", "videoio", "highgui", "utils", "osgi"};

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.bytedeco.")
				.doNotAcquireClass("standin.StandInServer")
				.doNotAcquireClass("org.bytedeco.javacpp.Loader");
		for (String module : OPENCV_MODULES) {
			builder.doNotAcquirePackage("org.opencv." + module + ".");
		}
		return builder.build();
	}
}
