package com.ibm.rational.rit.spi.transport.preferences;

/** Makes the fields of a plug-in's editor; their values may hold the program's tags. */
public interface TagFieldEditorFactory {

	Editor createTagAwareTextField();

	Editor createTagAwareTextArea();

	Editor createTagAwareIntegerTextField();

	Editor createTagAwareDoubleTextField();

	Editor createTagAwareShortTextField();

	Editor createTagAwareUnsignedShortTextField();
}
