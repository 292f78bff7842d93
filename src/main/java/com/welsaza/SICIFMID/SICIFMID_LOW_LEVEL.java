package com.welsaza.SICIFMID;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;

/**
* SICIFMID_LOW_LEVEL // extends SICIFMID
*
* Accessory Class - talks to a SIC fingermark peripheral over USB.
*
*	Protocol:
*		- All commands and replies start with two bytes indicating the total length of the command
*		  (the bytes containing the length are also counted).
*		- Commands and replies are split into USB packets of up to 64 bytes. The first packet
*		  starts with 0x03, every following packet starts with 0x04.
*
*/

public class SICIFMID_LOW_LEVEL extends SICIFMID implements Runnable, SICIFMIDListener {

	private static final int USBGEN_EP_SIZE = 64;				//maximum USB packet length

	public static String TAG = "com.welsaza.SICIFMID_LOW_LEVEL";

	private UsbInterface intf;
	private UsbDeviceConnection connection;
	Thread thread;
	private UsbDevice device = null;
	private UsbManager manager = null;
	private Boolean closeRequested = new Boolean(false);								// Set to true if there is a request to shut down.

	private boolean connected = false;

	@Override
	public boolean isConnected(){
		return connected;
	}

	// outgoing command, prefixed with its length
	private byte[] sendCommandToAccessoryBuffer = new byte[1024];				// command 

	
	@Override
	public void startAquireImage(){
		clearImage();
		sendCommandToAccessory( intToBytes(SIC.CMD_startAquireImage) );			// send SIC command
		_listener.ifmidDidGetImageProgress(0f);									// Notify the listener that the image transfer starts
	}


	@Override
	public void startAquireTemplate(){												// Get the total number of bytes

		clearTemplate();
		sendCommandToAccessory( intToBytes(SIC.CMD_startAquireTemplate) );			// send SIC command
	}
	

	@Override
	public void startDownloadAquiredTemplate(){										// init array and request the template data
		
		if(_internal.totalNbOfBytes <= 10)				// No template data should be downloaded
				return;

		_internal.startBlock = 0;
		// The block count is rounded up; for example 250 bytes at 4 bytes per packet gives 62
		// blocks with remainder 2, so 63.
		_internal.endBlock = _internal.totalNbOfBytes / SIC.PARAM_templateBytesPerPacket ;
		if(_internal.totalNbOfBytes % SIC.PARAM_templateBytesPerPacket != 0) 
			_internal.endBlock ++;

			// construct the command
		byte[] command = new byte[CmdHeaderSize+CmdFtrSize ] ;
		
		System.arraycopy( intToBytes(SIC.CMD_startDownloadAquiredTemplate), 0, command, 0, 4);
		// The command code fills the upper two bytes of the int, so the block numbers overwrite
		// the two low parameter bytes; the cast keeps only the low 8 bits of each.
		command[2] = (byte)_internal.startBlock; command[3] = (byte)_internal.endBlock; // start transfer from the beginning and this nb of packets

		sendCommandToAccessory(command);				// send out first command
		// after response, there will be feedback to set off the next packet

	} // end downloadAquireTemplate

	public void clearTemplate(){
		_internal.initialiseTemplateData();
	}


	@Override
	public void startAquireBarcode(){

		clearBarcode();
		sendCommandToAccessory( intToBytes(SIC.CMD_startAquireBarcode) );// send SIC command - aquire barcode

	}

	@Override
	public void startDownloadAquiredImage(){										// init array and send packets until all data is recieved
	
		if( _internal.totalNbOfBytesImage < 100)									// No image data should be downloaded
			return;

		_internal.startBlockBarcode = 0; _internal.endBlockBarcode = 0;

		_internal.dataRemainingToTransferImage = _internal.totalNbOfBytesImage; _internal.sizeOfPixelBlocksReturned = 0;
		// The image buffer is sized for the whole image so that each block reply can be copied at
		// the running offset.
		_internal.imageCheckSum = 0; _internal.imageData = new byte[_internal.totalNbOfBytesImage];
	
		// construct the command
		byte[] command = new byte[CmdHeaderSize+CmdFtrSize ] ;
		
		System.arraycopy( intToBytes(SIC.CMD_startDownloadAquiredImage), 0, command, 0, 4); // four bytes int
		command[4] = (byte)_internal.startBlockImage; command[5] = (byte)_internal.endBlockImage; // start transfer from the beginning and this nb of packets

		sendCommandToAccessory(command);										// send out first command
											// after response, there will be feedback to set off the next packet
		
	} // end downloadAquiredImageData

	public void clearImage(){
		_internal.initialiseImageData();			
	}

	@Override
	public void getBatteryLevel()
	{
		sendCommandToAccessory(intToBytes(SIC.CMD_getBatteryLevel));
	}

	@Override
	public void startDownloadAquiredBarcode(){		// init array and request the barcode data

	if(_internal.totalNbOfBytesBarcode <= 10)		// No barcode data should be downloaded
		return;

	_internal.startBlockBarcode = 0;
	_internal.endBlockBarcode = _internal.totalNbOfBytesBarcode / SIC.PARAM_templateBytesPerPacket ;
	if(_internal.totalNbOfBytesBarcode % SIC.PARAM_templateBytesPerPacket != 0) 
		_internal.endBlockBarcode ++;

	// construct the command
	byte[] command = new byte[CmdHeaderSize+CmdFtrSize ] ;
	
	System.arraycopy( intToBytes(SIC.CMD_startDownloadAquiredBarcode), 0, command, 0, 4); // four bytes int

	command[2] = (byte)_internal.startBlockBarcode; command[3] = (byte)_internal.endBlockBarcode; // start transfer from the beginning and this nb of packets

	sendCommandToAccessory(command);		// send out first command
	// after response, there will be feedback to set off the next packet

} // end downloadAquireBarcode

	public void clearBarcode(){
		_internal.initialiseBarcodeData();
	}


	public void getCheckSum(){
		sendCommandToAccessory( intToBytes(SIC.CMD_getTemplateCheckSum) ); // send SIC command - getCheckSum
	} // end getCheckSum

	public void getBarcodeCheckSum()
	{
		sendCommandToAccessory( intToBytes( SIC.CMD_getBarcodeCheckSum) ); // send SIC command - getBarcodeCheckSum
	}	

	/**
	 * Only a request is recorded here; the USB thread sees it, leaves its loop and releases the
	 * connection in destroy.
	 */
	public void close() {
		connected = false;
		synchronized (closeRequested) {							// Request to shut down thread.
			closeRequested = true;
		}
	}

	private boolean wasCloseRequested() {
		synchronized (closeRequested) {							// Check to see if a request for shut down has been logged.
			return closeRequested;
		}
	}

	private void destroy() {

		connection.releaseInterface(intf);
		connection.close();

		_internal = null;
		device = null; manager = null; closeRequested = false;
		connection = null; intf = null;
	}
	
	private class SIC {


		public static final int CMD_errorReply								= 0x0001;

		public static final int CMD_getBatteryLevel							= 0x01250000;
		public static final int CMD_getBatteryLevelReply					= 0x00000125;


		public static final int CMD_startAquireTemplate						= 0x015d0000;
		public static final int CMD_startAquireTemplateReply				= 0x0000015d;

		public static final int CMD_getTemplateCheckSum						= 0x01610000;
		public static final int CMD_getTemplateCheckSumReply				= 0x00000161;

		public static final int CMD_getBarcodeCheckSum						= 0x018f0000;
		public static final int CMD_getBarcodeCheckSumReply					= 0x0000018f;

		public static final int CMD_startDownloadAquiredTemplate			= 0x015f0000;
		public static final int CMD_startDownloadAquiredTemplateReply		= 0x0000015f;


		public static final int CMD_startAquireBarcode						= 0x01800000;
		public static final int CMD_startAquireBarcodeReply					= 0x00000180;

		public static final int CMD_startDownloadAquiredBarcode				= 0x018e0000;
		public static final int CMD_startDownloadAquiredBarcodeReply		= 0x0000018e;

		public static final int CMD_startAquireImage						= 0x01710000;
		public static final int CMD_startAquireImageReply					= 0x00000171;


		public static final int CMD_startDownloadAquiredImage				= 0x01720000;
		public static final int CMD_startDownloadAquiredImageReply			= 0x00000172;

		public static final int PARAM_templateBytesPerPacket				= 4;
	}

	@Override
	public void run() {
		UsbEndpoint epIN = null;														// read bytes from here
		UsbEndpoint epOUT = null;														// write bytes to here

		int usbResult;

		// Endpoint 1 is read from and endpoint 0 is written to; the interface must have both.
		epIN = intf.getEndpoint(1);		//Read from here
		epOUT = intf.getEndpoint(0);	//Write to here

		byte[] usbData = new byte[USBGEN_EP_SIZE];										// Incoming packet.
		byte[] usbDataOut = new byte[USBGEN_EP_SIZE];

		int totalCount = 0;
		int bytesSent = 0;

		int totalCountRecieved = 0;														// Total number of bytes received back.
		boolean finished = false;

		while (true){

			if( wasCloseRequested() ) break;											// Normal termination of loop.

			if( needToSendCommandToAccessory ) { 										// Try send some data, then attempt to read some.

				// The total is read from the length prefix; for example 0x00 0x06 means six bytes
				// including the prefix.
				if(bytesSent == 0) 														// Beginning state, so need to store total length
					totalCount = uByte(sendCommandToAccessoryBuffer[0])*256 + uByte(sendCommandToAccessoryBuffer[1]);

				if( bytesSent < totalCount ) {

					if ( bytesSent == 0 ) {
						// startbyte of first packet
						usbDataOut[0] = 0x03;
						// add command data starting at byte zero, at most one packet minus the start byte
						System.arraycopy( sendCommandToAccessoryBuffer, 0, usbDataOut, 1, (totalCount > (USBGEN_EP_SIZE-1))? USBGEN_EP_SIZE-1 : totalCount);
					}
					else		// following packet
					{
						// startbyte of following packet
						usbDataOut[0] = 0x04;

						// bytes to send in this packet
						usbDataOut[1] = (byte)((totalCount - bytesSent) > (USBGEN_EP_SIZE-2)? USBGEN_EP_SIZE-2 : (totalCount - bytesSent));

						// add to buffer starting at byte 2, so below that is reserved for the startbyte and data size
						System.arraycopy( sendCommandToAccessoryBuffer, bytesSent, usbDataOut, 2, usbDataOut[1]);
					}

					if( totalCount > (USBGEN_EP_SIZE-1) ) // command does not fit in a single packet
					{
						usbResult = connection.bulkTransfer(epOUT, usbDataOut, usbDataOut[1], 10);
						bytesSent += usbDataOut[1];
					}
					else
					{
						// whole command fits in one packet, plus the start byte
						usbResult = connection.bulkTransfer(epOUT, usbDataOut, totalCount + 1, 10);
						// A command that fits in one packet is finished after this single
						// transfer.
						bytesSent = totalCount;
					}

					if(bytesSent >= totalCount) // all command bytes have been sent
					{
						// Resetting to zero makes the next command begin again with a 0x03 first
						// packet.
						bytesSent = 0; totalCount = 0; needToSendCommandToAccessory = false; // Sent all. Reset to 0 and switch sending off.
					}
				}
			}

			// read data from USB buffer
			do {
				// The 30 ms read timeout lets the loop keep polling while idle, and leave the wait
				// as soon as a new command is queued or a close is requested.
				usbResult = connection.bulkTransfer(epIN, usbData, USBGEN_EP_SIZE, 30);				// Try to read data. Will return negative result if no data available

				if ( wasCloseRequested() ) break;									// Normal termination of loop.

			} while ( usbResult < 0 && !needToSendCommandToAccessory);

			if ( usbResult > 0 ){
				// first packet
				if(usbData[0] == 0x03 )
				{
					// The first packet always fills bytes 0 to 62 of the reply buffer, whose first
					// two bytes are the declared reply length.
					System.arraycopy(usbData, 1, commandAnswerFromAccessoryBuffer, 0, (USBGEN_EP_SIZE-1));
					totalCountRecieved = (USBGEN_EP_SIZE-1);
					// A reply of 63 bytes or less is complete after the first packet; for example
					// a declared length of 20 finishes here.
					if((uByte( commandAnswerFromAccessoryBuffer[0])*256 + uByte(commandAnswerFromAccessoryBuffer[1])) <= (USBGEN_EP_SIZE-1))
					{
						finished = true;
					}
				}
				if(usbData[0] == 0x04 && totalCountRecieved < commandAnswerFromAccessoryBuffer.length)
				{
					// Each following packet appends up to 63 bytes, and never past the end of the
					// 4000-byte reply buffer.
					int chunkSize = Math.min(USBGEN_EP_SIZE-1, commandAnswerFromAccessoryBuffer.length - totalCountRecieved);
					System.arraycopy(usbData, 1, commandAnswerFromAccessoryBuffer, totalCountRecieved, chunkSize);
					totalCountRecieved += chunkSize;

					// For example a declared length of 100 finishes on the second packet, once 63
					// + 63 = 126 bytes have been collected.
					if((uByte( commandAnswerFromAccessoryBuffer[0])*256 + uByte(commandAnswerFromAccessoryBuffer[1])) <= totalCountRecieved)
					{
						finished = true;
					}
				}

				if(finished)
				{
					// The reply is parsed on the Handler's thread, not this USB thread, so the
					// shared reply buffer is read there after this message is posted.
					commandAnswerHandler.obtainMessage(0x9000, 0, 0, 0).sendToTarget();// Data has finished come back
					// reset
					totalCountRecieved = 0;
					finished = false;
				}
			}
			if ( wasCloseRequested() ) break;											// Normal termination of loop.

		} // end while



		// Teardown runs on the USB thread after the loop ends, so the connection is not closed
		// while a transfer is in progress.
		destroy();

	} // end run

	private Bitmap bitmapFromArray(int aPixelsPerLine,int aLinesPerImage,int aPixelsPerByte,byte[] fingermarkImage){
		final int pixelsPerByte			= aPixelsPerByte;
		final int bytesPerLine			= aPixelsPerLine/pixelsPerByte;
		final int pixelsOffset			= aPixelsPerLine%pixelsPerByte;
		int aPixelsSize = aLinesPerImage*aPixelsPerLine;
		int[] fingermarkPixels	= new int[aPixelsSize];

		Bitmap fingermarkBitmap = null;

		try {

			fingermarkBitmap = Bitmap.createBitmap(aPixelsPerLine, aLinesPerImage, Bitmap.Config.ARGB_8888);

			// Only one pixel per byte is supported; other formats yield null
			int pixelpos = 0;
			// Only one pixel per byte is handled; any other value returns null without filling the
			// bitmap.
			if(pixelsPerByte == 1){
				for(int y = 0; y < aLinesPerImage; y++){


					for (int x = 0; x < aPixelsPerLine; x++) {

						int grayValue = fingermarkImage[pixelpos] & 0xff;

						// opaque gray pixel
						fingermarkPixels[pixelpos] = (grayValue << 16) - 16777216 + (grayValue << 8) + grayValue;

						pixelpos++;


					}

				}
			}else{
				return null;
			}

			fingermarkBitmap.setPixels(fingermarkPixels, 0, aPixelsPerLine, 0, 0, aPixelsPerLine, aLinesPerImage);
		} catch (Exception e) {
			printToTerminal("bitmapFromArray error: "+e.getMessage());
			printToTerminal("bitmap info: pixel/line = "+aPixelsPerLine+", lines = "+aLinesPerImage+", pixels/byte = "+aPixelsPerByte+", imagesize = "+fingermarkImage.length );
		}

		return fingermarkBitmap;

	}

	// layout of commands and replies: length and command code, then two parameter bytes
	private static final int CmdHeaderSize	= 4;
	private static final int CmdFtrSize		= 2;
	private byte[] commandAnswerFromAccessoryBuffer = new byte[4000];					// reply
	private boolean needToSendCommandToAccessory = false;
	// Output data to accessory
	private void sendCommandToAccessory( byte[] command ) {

		// the length also counts the two length bytes themselves
		sendCommandToAccessoryBuffer[0] = (byte)((command.length+2)>>8 & 0xff); // highest byte
		// For example a 4-byte command is stored as 0x00 0x06 followed by the four command bytes.
		sendCommandToAccessoryBuffer[1] = (byte)((command.length+2) & 0xff); // lowest byte

		System.arraycopy(command, 0, sendCommandToAccessoryBuffer, 2, command.length ); // append data

		// The flag is set only after the buffer has been filled, so the USB thread starts from a
		// complete command.
		needToSendCommandToAccessory = true;
	}

	/**
	 * For example 0x01250000 becomes 0x01 0x25 0x00 0x00.
	 */
	private byte[] intToBytes(int sourceNumber) {  // big endian
		ByteBuffer byteBuffer = ByteBuffer.allocate(4);
		byteBuffer.putInt(sourceNumber);
		byte[] result = byteBuffer.array();
		return result;
	}

	// debug output, disabled
	private void printToTerminal(String message) {}

	private static int uByte(byte b) { // helper method
		// For example the byte -1 yields 255.
		return b & 0xff;
	}

	@Override
	public void setListener(SICIFMIDListener listener) {
		this._listener = listener;

	}

	public SICIFMIDListener getListener() {
		return _listener;
	}

	/**
	 * A Handler created this way is bound to the looper of the thread that constructs this object,
	 * so every listener callback runs on that thread.
	 */
	public Handler commandAnswerHandler = new Handler(){

		@Override
		public void handleMessage(Message msg){

			// could be that the other end has gone disconnected, in that case
			if( msg.what == 2321){
				if( _listener != null ){
					_listener.ifmidDidDisconnect();
				}

			}
			// 0x9000 is the message the USB thread posts when a full reply has been collected.
			if( msg.what == 0x9000 ){

				try {

					int resultingCommand, commandLength ;

					// The reply code is the two bytes after the length, which is why reply
					// constants hold the code in the low 16 bits while commands hold it in the
					// high 16 bits.
					resultingCommand = uByte(commandAnswerFromAccessoryBuffer[2])*256 + uByte(commandAnswerFromAccessoryBuffer[3]);
					commandLength = uByte(commandAnswerFromAccessoryBuffer[0])*256 + uByte(commandAnswerFromAccessoryBuffer[1]);


					if(resultingCommand == SIC.CMD_errorReply){

						if(_listener != null)
							_listener.ifmidDidGetDeviceError("Error while performing requested task");
						printToTerminal("Error while performing requested task");

					}else if(resultingCommand == SIC.CMD_getBatteryLevelReply){

						// The battery level is the big-endian pair of bytes after the reply code.
						int batteryLevel = uByte(commandAnswerFromAccessoryBuffer[4])*256 + uByte(commandAnswerFromAccessoryBuffer[5]);
						if(_listener != null ) _listener.ifmidDidGetBatteryLevel(batteryLevel);

					}else if(resultingCommand == SIC.CMD_startAquireTemplateReply){
						// get the length of the returned data
						_internal.totalNbOfBytes = uByte(commandAnswerFromAccessoryBuffer[4])*256 + uByte(commandAnswerFromAccessoryBuffer[5]);

						// A size value that matches an entry in messagesSIC is reported as a
						// device message instead of a size.
						String messageFromSIC = _internal.messagesSIC.getString( String.format("%d", _internal.totalNbOfBytes) );
						if(messageFromSIC != null){
							// if an state/error message was aquired
							if(_listener != null){
								_listener.ifmidDidGetDeviceError(messageFromSIC);
							}
							printToTerminal( messageFromSIC );
						}
						else{
							if(_listener != null)
								_listener.ifmidDidGetTemplateSize(_internal.totalNbOfBytes);

						}

					}else if(resultingCommand == SIC.CMD_startAquireBarcodeReply){



						_internal.totalNbOfBytesBarcode = uByte(commandAnswerFromAccessoryBuffer[4])*256 + uByte(commandAnswerFromAccessoryBuffer[5]);

						String messageFromSIC = _internal.messagesSIC.getString( String.format("%d", _internal.totalNbOfBytesBarcode) );
						if(messageFromSIC != null){
							// if an state/error message was aquired
							if(_listener != null)
								_listener.ifmidDidGetDeviceError(messageFromSIC);

						}else {
							if(_listener != null)
								_listener.ifmidDidGetBarcodeSize(_internal.totalNbOfBytesBarcode);
						}
					}else if(resultingCommand == SIC.CMD_startAquireImageReply){

						// image size is sent as three bytes
						_internal.totalNbOfBytesImage = uByte(commandAnswerFromAccessoryBuffer[4])*256*256 + uByte(commandAnswerFromAccessoryBuffer[5])*256 + uByte(commandAnswerFromAccessoryBuffer[6]);

						String messageFromSIC = _internal.messagesSIC.getString( String.format("%d", _internal.totalNbOfBytesImage) );
						if(messageFromSIC != null){
							// if an state/error message was aquired
							if(_listener != null)
								_listener.ifmidDidGetDeviceError(messageFromSIC);

						}else {
							_internal.imageSizeInBytes = _internal.totalNbOfBytesImage;
							// These fields come from the same reply in big-endian pairs: pixels
							// per byte, pixels per line, lines per image and checksum.
							_internal.pixelsPerByte = uByte(commandAnswerFromAccessoryBuffer[7])*256 + uByte(commandAnswerFromAccessoryBuffer[8]);
							_internal.pixelsPerLine = uByte(commandAnswerFromAccessoryBuffer[9])*256 + uByte(commandAnswerFromAccessoryBuffer[10]);
							_internal.linesPerImage = uByte(commandAnswerFromAccessoryBuffer[11])*256 + uByte(commandAnswerFromAccessoryBuffer[12]);
							_internal.imageCheckSum = uByte(commandAnswerFromAccessoryBuffer[13])*256 + uByte(commandAnswerFromAccessoryBuffer[14]);
							if(_listener != null)
								_listener.ifmidDidGetImageSize(_internal.totalNbOfBytesImage);
						}
					}else if(resultingCommand == SIC.CMD_getTemplateCheckSumReply){

						byte[] checkSum = new byte[ 6 ];

						// reply bytes following the length field
						System.arraycopy(commandAnswerFromAccessoryBuffer, 2, checkSum, 0, 6 );

						if(_listener != null) _listener.ifmidDidGetCheckSum(checkSum);

					}else if(resultingCommand == SIC.CMD_getBarcodeCheckSumReply){

						byte[] checkSum = new byte[ 6 ];

						// reply bytes following the length field
						System.arraycopy(commandAnswerFromAccessoryBuffer, 2, checkSum, 0, 6 );

						if(_listener != null) _listener.ifmidDidGetBarcodeCheckSum(checkSum);


					}else if(resultingCommand == SIC.CMD_startDownloadAquiredTemplateReply){

						// The template buffer is sized from the earlier template size reply, and
						// the data starts after the six header and footer bytes.
						_internal.templateData = new byte[	_internal.totalNbOfBytes];

						_internal.dataRemainingToTransfer = 0;

						// copy data to the template data
						System.arraycopy(commandAnswerFromAccessoryBuffer, (CmdHeaderSize+CmdFtrSize ), _internal.templateData, 0, _internal.totalNbOfBytes );

						if(_listener != null)
							_listener.ifmidDidGetTemplate(_internal.templateData);

						for(byte temp: _internal.templateData){
							uByte(temp);
						}
						// After a template is delivered, its checksum is requested automatically.
						getCheckSum();

					}else if(resultingCommand == SIC.CMD_startDownloadAquiredImageReply){

						// The payload of each image reply is its declared length minus the six
						// header and footer bytes; for example a reply of length 1030 adds 1024
						// pixel bytes at the current offset.
						System.arraycopy(commandAnswerFromAccessoryBuffer, (CmdHeaderSize+CmdFtrSize ), _internal.imageData, _internal.sizeOfPixelBlocksReturned, (commandLength-(CmdHeaderSize+CmdFtrSize)) );

						_internal.dataRemainingToTransferImage -= (commandLength-(CmdHeaderSize+CmdFtrSize));
						_internal.sizeOfPixelBlocksReturned += (commandLength-(CmdHeaderSize+CmdFtrSize));

						// check if the transfer is finished
						if(_internal.dataRemainingToTransferImage <= 0){
							if(_listener != null){
								_listener.ifmidDidGetImageProgress(1f);
								for(byte temp: _internal.imageData){
									uByte(temp);
								}


								Bitmap bitmap = bitmapFromArray(_internal.pixelsPerLine,_internal.linesPerImage,_internal.pixelsPerByte,_internal.imageData);

								_listener.ifmidDidGetImage(bitmap);
							}
						}
						else
						{

							// Progress is the fraction of image bytes received so far, between 0
							// and 1.
							_listener.ifmidDidGetImageProgress( (float)(_internal.sizeOfPixelBlocksReturned)/_internal.totalNbOfBytesImage );
							_internal.startBlockImage++;
							_internal.endBlockImage++;

							// Follow-up requests are four bytes, the command code with the next
							// block numbers, with no footer.
							byte[] command = new byte[CmdHeaderSize] ;

							System.arraycopy( intToBytes(SIC.CMD_startDownloadAquiredImage), 0, command, 0, 4); // four bytes int

							command[2] = (byte)_internal.startBlockImage; command[3] = (byte)_internal.endBlockImage; // continue download next block

							sendCommandToAccessory(command);
						}

						for(byte temp: _internal.imageData){
							uByte(temp);
						}

					}else if(resultingCommand == SIC.CMD_startDownloadAquiredBarcodeReply){


						_internal.barcodeData = new byte[  _internal.totalNbOfBytesBarcode];

						_internal.dataRemainingToTransferBarcode = 0;

						System.arraycopy(commandAnswerFromAccessoryBuffer, (CmdHeaderSize+CmdFtrSize ),  _internal.barcodeData, 0, _internal.totalNbOfBytesBarcode );

						if(_listener != null) _listener.ifmidDidGetBarcode(_internal.barcodeData);

						for(byte temp: _internal.barcodeData){
							uByte(temp);
						}
						// After a barcode is delivered, its checksum is requested automatically.
						getBarcodeCheckSum();

					}
					else{
						printToTerminal("com.welsaza.fingerprintreader : Unknown Command "+resultingCommand);
					}

				} catch (Exception e) {

					printToTerminal("Error while processing received bytes: "+e.getMessage().toString());
				}

			}

		} // end handleMessage
	}; // end commandAnswerHandler

	private SICIFMIDListener _listener;
	private SICIFMIDInternal _internal = new SICIFMIDInternal();

	SICIFMID_LOW_LEVEL(Context context, UsbDevice thisDevice)
	{
		device = thisDevice;
		manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		intf = device.getInterface(0);
		connection = manager.openDevice(device);
		if (connection == null)
		{
			// Without a connection no thread is started and the object stays unconnected.
			return;
		}
		// Passing true claims the interface even if another driver holds it; connected becomes
		// true only once the thread is started.
		if (connection.claimInterface(intf, true))
		{
			thread = new Thread(this);
			thread.start();
			connected = true;
		} else
		{
			connection.close();
		}
	}
	
}
