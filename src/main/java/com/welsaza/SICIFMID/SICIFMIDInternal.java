package com.welsaza.SICIFMID;

import android.os.Bundle;

/**
 * Internal information, constants, private/internal methods
 */
public class SICIFMIDInternal {

    // Messages returned by the SIC library, keyed by their code
    public Bundle messages;
    /**
     * Codes 0 to 3 are keys in both this Bundle and messages, with different texts. Which Bundle
     * to read depends on whether the code came from an implicit method or a callback.
     */
    public Bundle messagesSIC;

    // Status callback
    public SICIFMIDListener listener;

    // Start block index and end block index of an image sent in several messages
    public int startBlockImage;
    public int endBlockImage;

    // SIC SDK variables: image data 
    public byte[] imageData;
    /**
     * initialiseImageData does not reset totalNbOfBytesImage or imageCheckSum, so they keep the
     * previous image's values until they are assigned again.
     */
    public int dataRemainingToTransferImage, totalNbOfBytesImage;
    public int imageSizeInBytes;							// image size in bytes
    public int pixelsPerByte;								// number of pixels per byte in the image data
    public int pixelsPerLine;								// number of pixels per line 
    public int linesPerImage;								// number of image lines in the image
    public int sizeOfPixelBlocksReturned;					// size of blocks to be returned from the image
    public int imageCheckSum;								// image checksum

    // Block layout values used when transferring an image
    public int calculateNbOfBytesPerBlock;
    /**
     * No initialise method touches these three calculate fields. They read 0 only until they are
     * first assigned.
     */
    public int calculateNbOfPixelLinesPerBlock;
    public int calculateNbOfPixelPerLine;

    // Start block index and end block index of a template sent in several messages
    public int startBlock;									// template data start block number
    public int endBlock;									// template data end block number 

    // SIC SDK variables: template data 
    public byte[] templateData;
    /**
     * initialiseTemplateData clears dataRemainingToTransfer but not totalNbOfBytes.
     * initialiseBarcodeData, by contrast, clears both barcode counters.
     */
    public int dataRemainingToTransfer, totalNbOfBytes;

    // Start block index and end block index of a barcode sent in several messages   
    public int startBlockBarcode;							// barcode data start block number
    public int endBlockBarcode;							// barcode data end block number 

    // SIC SDK variables: barcode data
    public byte[] barcodeData;
    public int dataRemainingToTransferBarcode, totalNbOfBytesBarcode;

    /**
     * Image fields are not reset here. They start at Java defaults (0 and null), which are the
     * same values initialiseImageData assigns.
     */
    public SICIFMIDInternal() {
        // Initialise the biometric data buffers for the fingerprint template and the barcode data
        initialiseTemplateData();
        initialiseBarcodeData();

        // Initialise an array with all messages which can be returned by the SIC implicit methods
        messagesSIC = new Bundle();
        // Keys are the decimal text of each long code, so code 3 becomes "3". Lookups must format
        // the code the same way, or Bundle.getString returns null for the unmatched key.
        messagesSIC.putString(String.format("%d", SIC.PT_INTMSG_UNKNOWN_ERROR), "Failed to capture for unknown error");							//Air0
        messagesSIC.putString(String.format("%d", SIC.PT_INTMSG_NO_CONNECTION), "Failed to open connection");								//Air1
        messagesSIC.putString(String.format("%d", SIC.PT_INTMSG_FAILED_CAPTURE), "Failed to capture fingerprint");							//Air2
        messagesSIC.putString(String.format("%d", SIC.PT_INTMSG_FAILED_ANSI_CONVERSION), "Failed to convert captured fingerprint to ANSI-378 template");	//Air3

        // Initialise an array with all messages which can be returned by the SIC callbacks
        messages = new Bundle();
        // Codes 0 to 3 reuse the internal-message constants but carry capture feedback here. Code
        // 2 reads "Finger image is too light/latent image detected" in this Bundle and "Failed to
        // capture fingerprint" in messagesSIC. PT_GUIMSG_GOOD_IMAGE is also 0 and has no entry of
        // its own, so a good-image code reads "Processing ...".
        messages.putString(String.format("%d", SIC.PT_INTMSG_UNKNOWN_ERROR), "Processing ...");							//Air0
        messages.putString(String.format("%d", SIC.PT_INTMSG_NO_CONNECTION), "No finger detected");								//Air1
        messages.putString(String.format("%d", SIC.PT_INTMSG_FAILED_CAPTURE), "Finger image is too light/latent image detected");							//Air2
        messages.putString(String.format("%d", SIC.PT_INTMSG_FAILED_ANSI_CONVERSION), "Finger is too dry");	//Air3

        messages.putString(String.format("%d", SIC.PT_GUIMSG_TOO_DARK), "Finger image is too dark"); 								//Air4
        messages.putString(String.format("%d", SIC.PT_GUIMSG_TOO_HIGH), "Finger is too high"); 											//Air5
        messages.putString(String.format("%d", SIC.PT_GUIMSG_TOO_LOW), "Finger is too low"); 											//Air6
        messages.putString(String.format("%d", SIC.PT_GUIMSG_TOO_LEFT), "Finger is too left"); 											//Air7
        messages.putString(String.format("%d", SIC.PT_GUIMSG_TOO_RIGHT), "Finger is too right"); 										//Air8
        messages.putString(String.format("%d", SIC.PT_GUIMSG_TOO_SMALL), "Finger image is too small");									//Air9
        messages.putString(String.format("%d", SIC.PT_GUIMSG_TOO_STRANGE), "Finger image is too strange");								//Air10
        messages.putString(String.format("%d", SIC.PT_GUIMSG_BAD_QUALITY), "Finger image has bad quality");								//Air11
        messages.putString(String.format("%d", SIC.PT_GUIMSG_PUT_FINGER), "Put finger");									//Air12
        messages.putString(String.format("%d", SIC.PT_GUIMSG_PUT_FINGER2), "Put finger 2nd time");							//Air13
        messages.putString(String.format("%d", SIC.PT_GUIMSG_PUT_FINGER3), "Put finger 3rd time");							//Air14
        // The fourth and fifth put-finger prompts use codes 38 and 39, not 15 and 16, because 15
        // and 16 already mean remove finger and consolidation failed.
        messages.putString(String.format("%d", SIC.PT_GUIMSG_PUT_FINGER4), "Put finger 4th time");                                                  //Air38
        messages.putString(String.format("%d", SIC.PT_GUIMSG_PUT_FINGER5), "Put finger 5th time");                                                  //Air39
        messages.putString(String.format("%d", SIC.PT_GUIMSG_REMOVE_FINGER), "Remove finger");								//Air15
        messages.putString(String.format("%d", SIC.PT_GUIMSG_CONSOLIDATION_FAIL), "Consolidation failed");				//Air16
        messages.putString(String.format("%d", SIC.PT_GUIMSG_CONSOLIDATION_SUCCEED), "Consolidation succeed");			//Air17
        messages.putString(String.format("%d", SIC.PT_GUIMSG_CLEAN_SENSOR), "Clean the sensor"); 						//Air18
        messages.putString(String.format("%d", SIC.PT_GUIMSG_KEEP_FINGER), "Keep finger"); 								//Air19
        messages.putString(String.format("%d", SIC.PT_GUIMSG_START), "(start)"); 											//Air20
        messages.putString(String.format("%d", SIC.PT_GUIMSG_VERIFY_START), "Verification start");						//Air21
        messages.putString(String.format("%d", SIC.PT_GUIMSG_ENROLL_START), "Enrollment start");							//Air22
        messages.putString(String.format("%d", SIC.PT_GUIMSG_FINGER_DETECT_START), "Finger detection start");				//Air23
        messages.putString(String.format("%d", SIC.PT_GUIMSG_GUI_FINISH), "Operation has finished"); 						//Air24
        messages.putString(String.format("%d", SIC.PT_GUIMSG_GUI_FINISH_SUCCEED), "Operation has succeeded");							//Air25
        messages.putString(String.format("%d", SIC.PT_GUIMSG_GUI_FINISH_FAIL), "Operation has failed");								//Air26
        messages.putString(String.format("%d", SIC.PT_GUIMSG_CALIB_START), "Calibration start"); 											//Air27
        messages.putString(String.format("%d", SIC.PT_GUIMSG_TOO_FAST), "Finger was swiped too fast");										//Air28
        messages.putString(String.format("%d", SIC.PT_GUIMSG_TOO_SKEWED), "Finger was too skewed during swipe");							//Air29
        messages.putString(String.format("%d", SIC.PT_GUIMSG_TOO_SHORT), "Finger swipe was too short");									//Air30
        messages.putString(String.format("%d", SIC.PT_GUIMSG_TOUCH_SENSOR), "Touch sensor with finger");								//Air31
        messages.putString(String.format("%d", SIC.PT_GUIMSG_PROCESSING_IMAGE), "Processing an image");										//Air32
        messages.putString(String.format("%d", SIC.PT_GUIMSG_SWIPE_IN_PROGRESS), "Finger swipe is in progress");									//Air33
        messages.putString(String.format("%d", SIC.PT_GUIMSG_BACKWARD_MOVEMENT), "Backward movement detected");							//Air34
        messages.putString(String.format("%d", SIC.PT_GUIMSG_JOINT_DETECTED), "Finger joint detected");									//Air35
        messages.putString(String.format("%d", SIC.PT_GUIMSG_CENTER_AND_PRESS_HARDER), "Center finger and press harder");					//Air36
        messages.putString(String.format("%d", SIC.PT_GUIMSG_IMAGE_PROCESSED), "Image processing has finished");  	//Air37
        // Code 46 follows 37 to 39. Codes 40 to 45 have no entry, so getString yields null for
        // them.
        messages.putString(String.format("%d", SIC.PT_GUIMSG_ENROLL_PROGRESS), "Progress of dynamic enrollment");									//Air46
    }

    //--------------------------------------------------------
    // Method name  : initialiseTemplateData
    // Description  : Initialise the template data buffer
    //--------------------------------------------------------
    public void initialiseTemplateData(){
        // Initialise the start block number and end block number (i.e. start block number of the last block)
        startBlock = 0;
        // After this reset, templateData is null rather than an empty array, so code reading it
        // must test for null before taking its length.
        endBlock = 0;

        // Initialise the template data
        templateData = null;					

        // Initialise the remaining data to transfer to 0 (i.e. no data received)
        dataRemainingToTransfer = 0;	
    }

    //--------------------------------------------------------
    // Method name  : initialiseBarcodeData
    // Description  : Initialise the barcode data buffer
    //--------------------------------------------------------
    public void initialiseBarcodeData(){
        // Initialise the total number of bytes in the barcode
        totalNbOfBytesBarcode = 0;

        // Initialise the start block number and end block number (i.e. start block number of the last block)
        startBlockBarcode = 0;
        // Unlike the template reset, this also zeroes the total byte count. barcodeData likewise
        // ends up null, not empty.
        endBlockBarcode = 0;

        // Initialise the barcode data             
        barcodeData = null;					

        // Initialise the remaining data to transfer 
        dataRemainingToTransferBarcode = 0;	
    }

    //--------------------------------------------------------
    // Method name  : initialiseImageData
    // Description  : Initialise the image data buffer
    //--------------------------------------------------------
    public void initialiseImageData()
    {
        // Initialise the start block number and end block number (i.e. start block number of the last block)
        startBlockImage = 0;
        // The geometry fields are zeroed together with the buffer. Any size derived from them,
        // e.g. pixelsPerLine times linesPerImage, is 0 × 0 = 0 until they are set again.
        endBlockImage = 0;

        // Initialise the image data
        imageData = null;					

        // Initialise the remaining data to transfer 
        dataRemainingToTransferImage = 0;		

        // Initialise the image size
        imageSizeInBytes = 0;

        // Initialise the number of pixels per byte			
        pixelsPerByte = 0;	

        // Initialise the number of pixels per line
        pixelsPerLine = 0;

        // Initialise the number of lines per image
        linesPerImage = 0;

        // Initialise the size of the blocks returned from the image
        sizeOfPixelBlocksReturned = 0;
    }

    //------------------------------
    // CONSTANTS DEFINITIONS
    //------------------------------
    // See SICIFMID SDK from SIC

    private class SIC
    {
        // Air0 - unknown error code
        public static final long PT_INTMSG_UNKNOWN_ERROR = 0;

        // Air1 - No connection
        public static final long PT_INTMSG_NO_CONNECTION = 1;

        // Air2 - Not  able to capture
        public static final long PT_INTMSG_FAILED_CAPTURE = 2;

        // Air3 - ANSI378 conversion failed
        public static final long PT_INTMSG_FAILED_ANSI_CONVERSION = 3;

        // Air4 - Image too dark
        public static final long PT_GUIMSG_TOO_DARK = 4;

        // Air5 - Image too high
        public static final long PT_GUIMSG_TOO_HIGH = 5;

        // Air6 - Image too low
        public static final long PT_GUIMSG_TOO_LOW = 6;

        // Air7 - Image too to left
        public static final long PT_GUIMSG_TOO_LEFT = 7;

        // Air8 - Image too to right
        public static final long PT_GUIMSG_TOO_RIGHT = 8;

        // Air9 - Image too small
        public static final long PT_GUIMSG_TOO_SMALL = 9;

        // Air10 - Image too strange
        public static final long PT_GUIMSG_TOO_STRANGE = 10;

        // Air11 - Bad quality
        public static final long PT_GUIMSG_BAD_QUALITY = 11;

        // Air12 - Put first finger
        public static final long PT_GUIMSG_PUT_FINGER  = 12;

        // Air13 - Put finger second time
        public static final long PT_GUIMSG_PUT_FINGER2 = 13;

        // Air14 - Put finger third time
        public static final long PT_GUIMSG_PUT_FINGER3 = 14;

        // Air38 - Put finger fourth time
        public static final long PT_GUIMSG_PUT_FINGER4 = 38;

        // Air39 - Put finger fifth time
        public static final long PT_GUIMSG_PUT_FINGER5 = 39;

        // Air15 - Remove finger
        public static final long PT_GUIMSG_REMOVE_FINGER = 15;

        // Air16 - Consolidation fail
        public static final long PT_GUIMSG_CONSOLIDATION_FAIL = 16;

        // Air17- Consolidation succeed
        public static final long PT_GUIMSG_CONSOLIDATION_SUCCEED = 17;

        // Air18 - Clean sensor
        public static final long PT_GUIMSG_CLEAN_SENSOR = 18;

        // Air19 - Keep finger
        public static final long PT_GUIMSG_KEEP_FINGER = 19;

        // Air20
        public static final long PT_GUIMSG_START = 20;

        // Air21
        public static final long PT_GUIMSG_VERIFY_START = 21;

        // Air22
        public static final long PT_GUIMSG_ENROLL_START = 22;

        // Air23
        public static final long PT_GUIMSG_FINGER_DETECT_START = 23;

        // Air24 - Operation has finished
        public static final long PT_GUIMSG_GUI_FINISH = 24;

        // Air25
        public static final long PT_GUIMSG_GUI_FINISH_SUCCEED = 25;

        // Air26
        public static final long PT_GUIMSG_GUI_FINISH_FAIL = 26;

        // Air27
        public static final long PT_GUIMSG_CALIB_START = 27;

        // Air28
        public static final long PT_GUIMSG_TOO_FAST = 28;

        // Air29
        public static final long PT_GUIMSG_TOO_SKEWED = 29;

        // Air30 - Too short
        public static final long PT_GUIMSG_TOO_SHORT = 30;

        // Air31 - Sensor was touched with finger
        public static final long PT_GUIMSG_TOUCH_SENSOR = 31;

        // Air32
        public static final long PT_GUIMSG_PROCESSING_IMAGE = 32;

        // Air33
        public static final long PT_GUIMSG_SWIPE_IN_PROGRESS = 33;

        // Air34
        public static final long PT_GUIMSG_BACKWARD_MOVEMENT = 34;

        // Air35
        public static final long PT_GUIMSG_JOINT_DETECTED = 35;

        // Air36
        public static final long PT_GUIMSG_CENTER_AND_PRESS_HARDER = 36;

        // Air37
        public static final long PT_GUIMSG_IMAGE_PROCESSED = 37;

        // Air46
        public static final long PT_GUIMSG_ENROLL_PROGRESS = 46;

        // Air0 - Good image
        public static final long PT_GUIMSG_GOOD_IMAGE = 0;
    }

}
