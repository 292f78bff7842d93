/*
 * Exercises SICIFMID under Robolectric against a USB reader simulated by the ReaderStandIn shadow.
 * Each test plugs in and attaches a device serving the prepared Data, connects, issues a command
 * and polls until the listener has recorded the expected result. The listener writes into the
 * shared fields and answers each size callback by starting the matching download, so one start
 * call drives a whole transfer.
 */
package com.welsaza.SICIFMID;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.evtavia.crescentfingerprintapp.AppTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ReaderStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = ReaderStandIn.class)
public class SICIFMIDTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SICIFMID reader = new SICIFMID();
	private final List<String> events = new ArrayList<>();
	private final List<Float> progress = new ArrayList<>();
	private Bitmap image;
	private byte[] template, barcode, checksum, barcodeChecksum;
	/**
	 * Holds the payloads that attach hands to the simulated reader. setUp fills it before each
	 * test, and a test may change a field such as imageMessage before connecting.
	 */
	private ReaderStandIn.Data data = new ReaderStandIn.Data();

	private final SICIFMIDListener listener = new SICIFMID() {
		@Override public void ifmidDidDisconnect() { events.add("disconnect"); }
		@Override public void ifmidDidGetBatteryLevel(int level) { events.add("battery " + level); }
		// Starting the download here is what makes the image arrive; without it, image stays null
		// and waitFor times out. The template and barcode size callbacks below do the same.
		@Override public void ifmidDidGetImageSize(int size) { events.add("size " + size); reader.startDownloadAquiredImage(); }
		@Override public void ifmidDidGetImageProgress(float p) { progress.add(p); }
		@Override public void ifmidDidGetImage(Bitmap bm) { image = bm; }
		@Override public void ifmidDidGetTemplateSize(int size) { reader.startDownloadAquiredTemplate(); }
		@Override public void ifmidDidGetTemplate(byte[] t) { template = t; }
		@Override public void ifmidDidGetCheckSum(byte[] c) { checksum = c; }
		@Override public void ifmidDidGetBarcodeSize(int size) { reader.startDownloadAquiredBarcode(); }
		@Override public void ifmidDidGetBarcode(byte[] b) { barcode = b; }
		@Override public void ifmidDidGetBarcodeCheckSum(byte[] c) { barcodeChecksum = c; }
		@Override public void ifmidDidGetDeviceError(String error) { events.add("error " + error); }
	};

	@Before
	public void setUp() {
		data.width = 50;
		data.lines = 60;
		// 50 × 60 gives 3000 one-byte pixels, each set to its index mod 256, so pixel 200 holds
		// 200 and the reported size should be 3000.
		data.image = new byte[data.width * data.lines];
		for (int i = 0; i < data.image.length; i++) {
			data.image[i] = (byte) (i % 256);
		}
		data.template = "template-bytes".getBytes();
		data.barcode = "BARCODE-0042".getBytes();
		data.batteryLevel = 87;
	}

	@After
	public void tearDown() {
		if (reader.isConnected()) {
			reader.close(app);
		}
	}

	private void connect() {
		ReaderStandIn.plug(app, 1234, 1);
		ReaderStandIn.attach(app, data);
		reader.connect(app, new Intent());
		reader.setListener(listener);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each pass sleeps 10 ms and then idles the main looper so that posted callbacks can run.
		// The assert fails with "timed out" once the ten-second deadline has passed.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void connectsToTheReaderAmongOtherDevicesAndReadsTheBattery() throws Exception {
		connect();
		assertTrue(reader.isConnected());
		reader.getBatteryLevel();
		waitFor(() -> events.contains("battery 87"));
	}

	@Test
	public void imageArrivesInBlocksAsTheRightBitmap() throws Exception {
		connect();
		reader.startAquireImage();
		waitFor(() -> image != null);
		assertTrue(events.contains("size 3000"));
		assertEquals(50, image.getWidth());
		assertEquals(60, image.getHeight());
		// Pixel 200 lies at x = 200 % 50 = 0 and y = 200 / 50 = 4. It must be the opaque gray
		// 0xFFC8C8C8, with its byte copied into red, green and blue.
		assertEquals(0xFF000000 | 200 << 16 | 200 << 8 | 200, image.getPixel(200 % 50, 200 / 50));
		assertEquals(Float.valueOf(1f), progress.get(progress.size() - 1));
		// At least four reports, strictly rising and ending at exactly 1, show that the image came
		// in several blocks.
		assertTrue(progress.size() >= 4);
		for (int i = 1; i < progress.size(); i++) {
			assertTrue(progress.get(i) > progress.get(i - 1));
		}
	}

	@Test
	public void templateAndBarcodeComeWithTheirChecksums() throws Exception {
		connect();
		reader.startAquireTemplate();
		// Only the checksum is awaited, so the template is expected to have arrived by then.
		waitFor(() -> checksum != null);
		assertArrayEquals(data.template, template);
		int sum = ReaderStandIn.checksum(data.template);
		// Bytes 4 and 5 hold the sum high byte first: 0x01 and 0x2C read as 1 × 256 + 44 = 300.
		assertEquals(sum, (checksum[4] & 0xff) * 256 + (checksum[5] & 0xff));
		reader.startAquireBarcode();
		waitFor(() -> barcodeChecksum != null);
		assertArrayEquals(data.barcode, barcode);
		assertEquals(ReaderStandIn.checksum(data.barcode), (barcodeChecksum[4] & 0xff) * 256 + (barcodeChecksum[5] & 0xff));
	}

	@Test
	public void deviceMessagesAndErrorRepliesReachTheListener() throws Exception {
		data.imageMessage = 2;
		connect();
		reader.startAquireImage();
		waitFor(() -> events.contains("error Failed to capture fingerprint"));
		assertNull(image);
		data.failing = true;
		reader.getBatteryLevel();
		waitFor(() -> events.contains("error Error while performing requested task"));
	}

	@Test
	public void detachDisconnectsAndLaterCommandsDoNothing() throws Exception {
		connect();
		UsbDevice device = app.getSystemService(UsbManager.class).getDeviceList().values().iterator().next();
		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		waitFor(() -> events.contains("disconnect"));
		assertFalse(reader.isConnected());
		reader.getBatteryLevel();
		// No event marks that nothing happened, so the test waits a fixed 200 ms, runs posted
		// work, and then checks that no battery reply came.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(events.stream().anyMatch(e -> e.startsWith("battery")));
	}
}
