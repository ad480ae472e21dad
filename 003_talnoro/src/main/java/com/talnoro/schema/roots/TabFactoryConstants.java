package com.talnoro.schema.roots;

/** The types of the extra tabs of a schema's view, which are also their titles. */
public final class TabFactoryConstants {

	public static final String RULE_CACHE = "Rule Cache";
	public static final String DATA_MASKING = "Data Masking";
	public static final String SOAP_BINDINGS = "SOAP Bindings";

	private TabFactoryConstants() {
	}
}
