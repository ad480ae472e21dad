/*
 * Name, prefix and namespace URI of the model package, plus the composite-ID annotation source
 * built from that URI.
 */
package com.talnoro.ghTester.datamodel.model.type;

public interface ModelConstants {

	String MODEL_NS_URI = "http://vendor.example/model";
	String MODEL_NS_PREFIX = "model";
	String MODEL_NAME = "model";

	String ANNOTATION_COMPOSITE_ID_SOURCE = MODEL_NS_URI + "/compositeID";

}
