package com.ibm.rational.rit.spi.schema;

import com.ibm.rational.rit.spi.common.util.Log;
import com.ibm.rational.rit.spi.common.util.Preferences;
import com.ibm.rational.rit.spi.common.util.UserFeedback;

/** What the program gives a schema provider while it builds a schema. */
public interface SchemaContext {

	Preferences getPreferences();

	Log getLog();

	UserFeedback getUserFeedback();

	/** @return whether the user has cancelled the build */
	boolean isCanceled();
}
