package com.talnoro.sap.idoc.schema;

/**
 * Used if an IDoc cannot be converted to text or vice versa.
 * 
 * @see IDocTextConverter
 */
public class IDocTextConversionException extends Exception {

    public IDocTextConversionException(String msg) {
        super(msg);
    }

    /**
     * Keeps the underlying parse failure as the cause.
     */
    public IDocTextConversionException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
