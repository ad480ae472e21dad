package com.ibm.rational.rit.spi.transport.preferences;

/** Told when the user changes a value in a properties editor. */
public interface PropertiesEditedListener {

	void propertiesEdited();
}
