/*
 * Converts between SAP resource IDs and IDoc schema source IDs, which are the resource ID with
 * "_IDoc" appended. It can also test whether an ID has that form.
 */
package com.talnoro.a3.sap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class IDocSchemaNameUtils
{
	public static final String SCHEMA_EXTENSION = "_IDoc"; //$NON-NLS-1$

	/**
	 * The greedy group takes everything before the last "_IDoc". For example "X_IDoc_IDoc" gives
	 * "X_IDoc".
	 */
	private static final Pattern s_resourceIdExtractor = Pattern.compile( "(.*)" + SCHEMA_EXTENSION ); //$NON-NLS-1$

	public static boolean isIDocSchemaSource( String id )
	{
		if( id == null )
		{
			return false;
		}
		// Uses matches(), so the whole ID must end with the suffix. An ID that is exactly "_IDoc"
		// also matches, with an empty group.
		return s_resourceIdExtractor.matcher( id ).matches();
	}

	/**
	 * @throws IllegalArgumentException if schemaSourceId is not an IDoc type
	 * schema source.
	 */
	public static String getResourceId( String schemaSourceId )
	{
		// For example, "SRV_IDoc" yields "SRV". An ID without "_IDoc" anywhere throws.
		Matcher matcher = s_resourceIdExtractor.matcher( schemaSourceId );
		if( matcher.find() )
		{
			return matcher.group( 1 );
		}
		else
		{
			throw new IllegalArgumentException( schemaSourceId + " is not an IDoc SchemaSource" ); //$NON-NLS-1$
		}
	}

	public static String createSchemaSourceId( String logicalSAPResourceId )
	{
		return logicalSAPResourceId + SCHEMA_EXTENSION;
	}

	
	/**
	 * Null-safe: a null name returns false rather than throwing.
	 */
	public static boolean matchesSchemaSourceIdFormat( String schema )
	{
		return StringUtils.endsWith( schema, SCHEMA_EXTENSION );
	}
}
