package com.evtavia.crescentfingerprintapp.utils;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException
 * has associated with it an IabResult (an error). To get the IAB result that caused
 * this exception to be thrown, call {@link #getResult()}.
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        // r must not be null, because its message becomes the exception message. Every constructor
        // ends here, so getResult() returns the given result.
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
