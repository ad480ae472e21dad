/*
 * String constants for element names, an attribute name and a namespace;
 * RSAComponentSyncSourceExtension compares its name against the model reference, path and RM link
 * entries to choose its update.
 */
package com.talnoro.ghTester.synchronisation.extensions.rsa;

public class RSAConstants {
	public static final String ELEM_ENVIRONMENT = "environment";
	public static final String ELEM_ENVNAME = "envname";
	public static final String ELEM_ENVLOCATION = "envlocation";
	public static final String ELEM_MODEL_REFERENCE = "model_reference";
	public static final String ELEM_PATH = "path";
	public static final String ELEM_RM_LINK = "rm_link";
	
	public static final String ATTR_VALUE = "value";
	
	public static final String NAMESPACE = "http://rational.software.architect";
}
