/*
 * Creates an IDocFieldExpander for each set of field expander properties it receives.
 */
package com.talnoro.a3.sap;

import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;

public class IDocFieldExpanderFactory extends AbstractFieldExpanderFactory
{
	public IFieldExpander createFieldExpanderInstance( final FieldExpanderProperties properties )
	{
		return new IDocFieldExpander( properties );
	}
}
