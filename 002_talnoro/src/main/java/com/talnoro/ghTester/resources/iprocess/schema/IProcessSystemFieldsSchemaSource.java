/*
 * Provides a fixed schema of type iProcessSystemFields whose content is read from a .gsc resource,
 * located through GeneralUtils by the classpath path in SCHEMA_FILE.
 */
package com.talnoro.ghTester.resources.iprocess.schema;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.GeneralUtils;

import java.net.URL;

public class IProcessSystemFieldsSchemaSource extends FixedSchemaSource {
	
	/**
	 * The display name is null, so only the ID identifies this type.
	 */
	public static final SchemaType SCHEMA_TYPE = new SchemaType("iProcessSystemFields", null); //$NON-NLS-1$
	
	private static final String SCHEMA_FILE = "com/talnoro/ghTester/resources/iprocess/systemfields.gsc"; //$NON-NLS-1$

	public IProcessSystemFieldsSchemaSource() {
		super(SCHEMA_TYPE);
	}

	@Override
	protected URL getURL() {
		return GeneralUtils.getResourceURL(SCHEMA_FILE);
	}

}
