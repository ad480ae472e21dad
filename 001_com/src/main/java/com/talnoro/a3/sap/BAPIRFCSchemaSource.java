/*
 * Supplies the schema for one SAP service component by adding the component's selected business
 * objects, then its selected RFCs, to a new schema. Its ID is the service component ID unchanged.
 * That ID is also the key used to look up the application item that names the source.
 */
package com.talnoro.a3.sap;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.sap.component.SAPServiceComponent;
import com.talnoro.sap.nls.GHMessages;
import com.talnoro.sap.utils.BusinessObject;
import com.talnoro.sap.utils.RFC;
import com.talnoro.sap.utils.SAPUtils;
import com.talnoro.sap.utils.Selectable;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;
import com.google.common.collect.Collections2;

import java.text.MessageFormat;
import java.util.List;

public class BAPIRFCSchemaSource extends SAPSchemaSource
{
	/**
	 * Shared schema type that getType reports for every instance, pairing a fixed identifier with
	 * a localized display name.
	 */
	public static final SchemaType RFC_SCHEMA_TYPE = new SchemaType("SAP RFC", GHMessages.BAPIRFCSchemaSource_schemaTypeDisplayName); //$NON-NLS-1$

	public BAPIRFCSchemaSource( String serviceComponentID, Project project )
	{
		super( createSchemaSourceId( serviceComponentID ), project );
	}

	/**
	 * The ID is the component ID unchanged, so getID and getLogicalComponentId both return the
	 * service component ID passed to the constructor.
	 */
	public static String createSchemaSourceId( String serviceComponentID )
	{
		return serviceComponentID;
	}

	/**
	 * Strips one leading "#", for example "#BAPIRET2" becomes "BAPIRET2". Any further "#"
	 * characters are kept, and a meta type without the prefix is returned as is.
	 */
	public String convertMetaType( String metaType )
	{
		if( metaType.startsWith( "#" ) ) //$NON-NLS-1$
		{
			return metaType.substring( "#".length() ); //$NON-NLS-1$
		}
		return metaType;
	}

	@Override
	public SchemaType getType()
	{
		return RFC_SCHEMA_TYPE;
	}

	public String getDisplayName()
	{
		// A missing project or an ID with no matching application item both fall back to the
		// generic BAPI display name. Otherwise the item's name is formatted into the message.
		IApplicationItem item = getProject() == null ? null : getProject().getApplicationModel().getItem(getID());
		if (item != null) {
			return MessageFormat.format(GHMessages.BAPIRFCSchemaSource_businessObjects, item.getName());
		}
		return GHMessages.BAPIRFCSchemaSource_sapApplicationServerBapis;
	}
	
	@Override
	protected String getLogicalComponentId()
	{
		return getID();
	}
	
	@Override
	protected Schema buildSchema( SAPServiceComponent serviceComponent, SAPRFCTransport connection, List<String> warnings, SchemaWarningHandler schemaWarningHandler )
	{
		Schema schema = SchemaElementFactory.createSchema();
		try
		{
			String conID = connection.getConnectionID();

			// BusinessObjects
			Iterable<BusinessObject> bObjs = Collections2.filter(serviceComponent.getBusinessObjects(), Selectable.SELECTED_PREDICATE);
			SAPUtils.populateSchemaForBusinessObjects(bObjs, schema, warnings, conID, schemaWarningHandler);

			// RFCs
			Iterable<RFC> rfcs = Collections2.filter(serviceComponent.getRFCs(), Selectable.SELECTED_PREDICATE);
			SAPUtils.populateSchemaForRFCs(rfcs, schema, warnings, conID, schemaWarningHandler);

		}
		catch (Throwable e)
		{
			warnings.add(GHMessages.bind(GHMessages.BAPIRFCSchemaSource_processingException, SAPRFCTransportTemplate.PHYSICAL_NAME, e.getMessage()));
		}

		return schema;
	}
}
