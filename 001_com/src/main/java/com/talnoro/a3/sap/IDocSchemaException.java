/*
 * Checked exception for failures while getting an IDoc schema or repository.
 */
package com.talnoro.a3.sap;

public class IDocSchemaException extends Exception
{
	public IDocSchemaException( final String msg )
	{
		super( msg );
	}

	public IDocSchemaException( final String msg, final Throwable cause )
	{
		super( msg, cause );
	}
}
