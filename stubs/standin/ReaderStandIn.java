/*
 * Stand-in for the USB fingerprint reader (vendor 1240, product 516; no device exists here): a
 * Robolectric shadow of UsbDeviceConnection that speaks the reader's protocol. Commands and replies
 * start with their two-byte length and travel in 64-byte packets, the first starting with 0x03,
 * the next with 0x04. It answers battery level, image, template and barcode acquisition and
 * download, checksums and the error reply, with the data given to attach().
 */
package standin;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@Implements(UsbDeviceConnection.class)
public class ReaderStandIn extends ShadowUsbDeviceConnection {
    private static final int PACKET = 64;
    /** Image bytes sent in one download reply. */
    private static final int BLOCK = 1000;

    /** What the reader holds: a gray image of width x lines, a template, a barcode, a battery level. */
    public static class Data {
        public byte[] image;
        public int width;
        public int lines;
        public byte[] template;
        public byte[] barcode;
        public int batteryLevel;
        /** When set, the image size answered instead: a device message code such as 2. */
        public Integer imageMessage;
        /** When true, every command gets the error reply. */
        public boolean failing;
    }

    private static Data data;
    private final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    private int imageSent;

    /** Plugs the reader in: a USB device of vendor 1240 and product 516 holding the given data. */
    public static UsbDevice attach(Context context, Data readerData) {
        data = readerData;
        return plug(context, 1240, 516);
    }

    /** Plugs in a USB device with the reader's endpoints and the given ids. */
    public static UsbDevice plug(Context context, int vendorId, int productId) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "bulk", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/" + productId, vendorId, productId,
                UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0, "SIC", "reader", "1.0",
                new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        ShadowUsbManager usb = Shadow.extract(context.getSystemService(UsbManager.class));
        usb.addOrUpdateUsbDevice(device, true);
        return device;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            try {
                byte[] packet = replies.poll(timeout, TimeUnit.MILLISECONDS);
                if (packet == null) {
                    return -1;
                }
                System.arraycopy(packet, 0, buffer, offset, Math.min(length, packet.length));
                return Math.min(length, packet.length);
            } catch (InterruptedException e) {
                return -1;
            }
        }
        receive(Arrays.copyOfRange(buffer, offset, offset + length));
        return length;
    }

    /** Collects command packets; a whole command is answered. */
    private synchronized void receive(byte[] packet) {
        if (packet[0] == 0x03) {
            command.reset();
            command.write(packet, 1, packet.length - 1);
        } else if (packet[0] == 0x04) {
            command.write(packet, 2, packet[1]);
        }
        byte[] bytes = command.toByteArray();
        if (bytes.length >= 2 && bytes.length >= u(bytes[0]) * 256 + u(bytes[1])) {
            answer(Arrays.copyOf(bytes, u(bytes[0]) * 256 + u(bytes[1])));
            command.reset();
        }
    }

    private void answer(byte[] cmd) {
        int code = u(cmd[2]) * 256 + u(cmd[3]);
        if (data == null || data.failing) {
            reply(0x0001, new byte[2]);
            return;
        }
        switch (code) {
            case 0x0125:
                reply(0x0125, new byte[]{(byte) (data.batteryLevel >> 8), (byte) data.batteryLevel});
                break;
            case 0x0171: {
                int size = data.imageMessage != null ? data.imageMessage : data.image.length;
                int sum = checksum(data.image);
                imageSent = 0;
                reply(0x0171, new byte[]{(byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 1,
                        (byte) (data.width >> 8), (byte) data.width, (byte) (data.lines >> 8), (byte) data.lines,
                        (byte) (sum >> 8), (byte) sum});
                break;
            }
            case 0x0172: {
                int end = Math.min(data.image.length, imageSent + BLOCK);
                reply(0x0172, concat(new byte[2], Arrays.copyOfRange(data.image, imageSent, end)));
                imageSent = end;
                break;
            }
            case 0x015d:
                reply(0x015d, new byte[]{(byte) (data.template.length >> 8), (byte) data.template.length});
                break;
            case 0x015f:
                reply(0x015f, concat(new byte[2], data.template));
                break;
            case 0x0161:
                reply(0x0161, checksumBytes(data.template));
                break;
            case 0x0180:
                reply(0x0180, new byte[]{(byte) (data.barcode.length >> 8), (byte) data.barcode.length});
                break;
            case 0x018e:
                reply(0x018e, concat(new byte[2], data.barcode));
                break;
            case 0x018f:
                reply(0x018f, checksumBytes(data.barcode));
                break;
            default:
                reply(0x0001, new byte[2]);
        }
    }

    /** Length, reply code and body, split into 64-byte packets. */
    private void reply(int code, byte[] body) {
        byte[] message = concat(new byte[]{(byte) ((body.length + 4) >> 8), (byte) (body.length + 4),
                (byte) (code >> 8), (byte) code}, body);
        for (int sent = 0; sent < message.length; sent += PACKET - 1) {
            byte[] packet = new byte[PACKET];
            packet[0] = (byte) (sent == 0 ? 0x03 : 0x04);
            System.arraycopy(message, sent, packet, 1, Math.min(PACKET - 1, message.length - sent));
            replies.add(packet);
        }
    }

    /** The 16-bit sum of the bytes. */
    public static int checksum(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            sum += u(b);
        }
        return sum & 0xffff;
    }

    private static byte[] checksumBytes(byte[] bytes) {
        int sum = checksum(bytes);
        return new byte[]{0, 0, (byte) (sum >> 8), (byte) sum};
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static int u(byte b) {
        return b & 0xff;
    }
}
