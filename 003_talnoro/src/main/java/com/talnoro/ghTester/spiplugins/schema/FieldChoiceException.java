/*
 * Signals a field choice with no fields; being an IllegalStateException, broad handlers also catch
 * it.
 */
package com.talnoro.ghTester.spiplugins.schema;

public class FieldChoiceException extends IllegalStateException {
    private static final long serialVersionUID = 1L;

    public FieldChoiceException() {
        super();
    }

    public FieldChoiceException(String s) {
        super(s);
    }
}
