/*
 * Key flag and format accessors whose setters return Self for chaining.
 */
package com.talnoro.ghTester.datamodel.wizard.model;

public interface KeyFormatAccess<Self> {
    public boolean isKey();
    public Self setKey(boolean isKey);
    public String getFormat();
    public Self setFormat(String format);
}
