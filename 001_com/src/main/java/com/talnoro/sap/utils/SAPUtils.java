/*
 * Static helpers around the JCo layer. They check and register a transport with the destination
 * and server data providers, build a connection key from config, and forward schema population,
 * listing and RFC calls to JCo classes. Along the way each wrapper turns a failure into a
 * RuntimeException with a localized message. The rest read typed values from message fields, build
 * WHERE clause terms and pick the BAPIs to use for a business object.
 */
package com.talnoro.sap.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.config.Config;
import com.talnoro.functionN.Lists;
import com.talnoro.sap.JCo.DestinationProvider;
import com.talnoro.sap.JCo.GHServerDataProvider;
import com.talnoro.sap.JCo.JCoGeneral;
import com.talnoro.sap.JCo.JCoInvocation;
import com.talnoro.sap.JCo.JCoSchemaSupport;
import com.talnoro.sap.nls.GHMessages;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaWarningHandler;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SAPUtils {

	/**
	 * Host, client number, system number, username and password are checked in that order, and the
	 * first null one throws. Failures during registration are wrapped with a configuration-problem
	 * message for Exceptions and a library-problem message for Errors.
	 */
	public static void registerTransport( final SAPRFCTransport transport ) {
		if ( transport.getHost() == null ) {
			throw new RuntimeException( GHMessages.SAPUtils_SAPAppSrvNotHaveHostSpecified );
		}

		if ( transport.getClientNo() == null ) {
			throw new RuntimeException( GHMessages.SAPUtils_SAPAppSrvNotHaveClientNumSpecified );
		}

		if ( transport.getSystemNumber() == null ) {
			throw new RuntimeException( GHMessages.SAPUtils_SAPAppSrvNotHaveSysNumSpecified );
		}

		if ( transport.getUsername() == null ) {
			throw new RuntimeException( GHMessages.SAPUtils_SAPAppSrvNotHaveUsrnameSpecified );
		}

		if ( transport.getPassword() == null ) {
			throw new RuntimeException( GHMessages.SAPUtils_SAPAppSrvNotHavePwdSpecified );
		}

		try {
			DestinationProvider.registerTransport( transport );

			// A null, empty or whitespace-only progID skips server registration, so only the
			// destination is registered.
			if (StringUtils.isNotBlank( transport.getProgID() )) {
				GHServerDataProvider.registerTransport( transport );
			}

		}
		catch ( final Exception e ) {
			e.printStackTrace();
			throw new RuntimeException( MessageFormat.format( GHMessages.SAPUtils_unableRegSAPAppSrvConfigProblem, e.getMessage() ) );
		}
		catch( final Error e ) {
			e.printStackTrace();
			throw new RuntimeException( MessageFormat.format( GHMessages.SAPUtils_unableRegSAPAppSrvLibProblem, e.getMessage() ) );
		}
	}

	/**
	 * Missing keys fall back to "x" through the getString default; for example host "h1", system
	 * "00", user "u", client "100" and no language give "h1__00__u__100__x".
	 */
	public static String getConnectionID( final Config config ) {
		final StringBuilder builder = new StringBuilder();

		builder.append( config.getString( SAPConfigProperties.HOST, "x" ) );
		builder.append( "__" );
		builder.append( config.getString( SAPConfigProperties.SYSTEM_NUMBER, "x" ) );
		builder.append( "__" );
		builder.append( config.getString( SAPConfigProperties.USERNAME, "x" ) );
		builder.append( "__" );
		builder.append( config.getString( SAPConfigProperties.CLIENT_NO, "x" ) );
		builder.append( "__" );
		builder.append( config.getString( SAPConfigProperties.LANGUAGE, "x" ) );

		return builder.toString();
	}

	/**
	 * Only Errors are wrapped here; checked Exceptions from the JCo call pass through as declared.
	 */
	public static boolean populateSchemaForBusinessObjects( final Iterable< BusinessObject > bObjs, final Schema schema, final List< String > warnings, final String connectionID,
			final SchemaWarningHandler handler ) throws Exception {
		try {
			return JCoSchemaSupport.populateSchemaForBusinessObject( bObjs, schema, warnings, connectionID, handler );
		}
		catch ( final Error e ) {
			throw new RuntimeException( MessageFormat.format( GHMessages.SAPUtils_unableProcessSAPRequestException, e.getMessage() ) );
		}
	}

	/**
	 * The handler goes before connectionID in the delegated call, unlike the order of this
	 * method's own parameters.
	 */
	public static boolean populateSchemaForRFCs( final Iterable< RFC > rfcs, final Schema schema, final List< String > warnings, final String connectionID, final SchemaWarningHandler handler )
			throws Exception {
		try {
			return JCoSchemaSupport.populateSchemaForRFCs( rfcs, schema, warnings, handler, connectionID );
		}
		catch ( final Error e ) {
			throw new RuntimeException( MessageFormat.format( GHMessages.SAPUtils_unableProcessSAPRequestException, e.getMessage() ) );
		}
	}

	public static Iterable< BusinessObject > getBusinessObjectList( final String connectionID ) throws Exception {
		try {
			return JCoGeneral.getBusinessObjects( connectionID );
		}
		catch ( final Error e ) {
			throw new RuntimeException( MessageFormat.format( GHMessages.SAPUtils_unableProcessSAPRequestException, e.getMessage() ) );
		}
	}

	public static Iterable< BAPI > getBAPIs( final String connectionID, final BusinessObject busObj ) throws Exception {
		try {
			return JCoGeneral.getBAPIs( connectionID, busObj );
		}
		catch ( final Error e ) {
			throw new RuntimeException( MessageFormat.format( GHMessages.SAPUtils_unableProcessSAPRequestException, e.getMessage() ) );
		}
	}

	public static String escapeName( final BusinessObject busObj ) {
		// Returns the object name unchanged.
		String schemaName = busObj.objectName;
		return schemaName;
	}

	/**
	 * Catches every Throwable and keeps it as the cause, unlike the other wrappers, which catch
	 * only Errors.
	 */
	public static A3Message invokeRFC( final String connectionID, final A3Message request ) {
		try {
			return JCoInvocation.invokeRFC( connectionID, request );
		}
		catch ( final Throwable e ) {
			throw new RuntimeException( MessageFormat.format( GHMessages.SAPUtils_unableProcessSAPRequestException, e.getMessage() ), e );
		}
	}

	public static boolean getBooleanFieldValue( final String name, final Message request ) {
		final MessageField field = request.get( name );
		final Object value = (field == null ) ? null : field.getValue();

		// Gives false for a missing field, a null value or any non-Boolean value, including the
		// string "true".
		return value instanceof Boolean ? ( ( Boolean ) value ).booleanValue() : false;
	}

	public static String getStringFieldValue( final String name, final Message request ) {
		final MessageField field = request.get( name );
		final Object value = (field == null ) ? null : field.getValue();

		// Any non-null value is turned into text with String.valueOf, while a missing field or
		// null value gives null.
		return value != null ? String.valueOf( value ) : null;
	}

	public static < T extends Enum< T > > T getEnumFieldValue( final Class< T > clzz, final String name, final Message request ) {
		final String enumName = getStringFieldValue( name, request );

		// Enum.valueOf throws IllegalArgumentException unless the text exactly matches a constant
		// name; the default-value overload covers only the missing or null case.
		return ( enumName == null ) ? null : Enum.valueOf( clzz, enumName );
	}

	public static < T extends Enum< T > > T getEnumFieldValue( final Class< T > clzz, final String name, final Message request, final T defaultValue ) {
		final T retval = getEnumFieldValue( clzz, name, request );

		return ( retval == null ) ? defaultValue : retval;
	}

    // One "column conditional 'item'" term per column and item; every term after the first is prefixed with the boolean operator.
    public static List< String > factorWhereClause(final String conditional,
    		                                       final String boolOper, 
                                                   final Collection< String > items,
                                                   final String columnName, final String... otherColumnNames) {
        // Items are copied once and reused for each column; they are quoted as given, with no
        // escaping.
        final List< String > terms = new ArrayList<String>(items);

        // Puts the first column ahead of the varargs columns, so terms come grouped by column in
        // that order.
        final List< String > columns = new ArrayList<String>() {
            {
                this.add(columnName);
                this.addAll(Arrays.asList(otherColumnNames));
            }
        };

        // For conditional "=", items [A, B] and columns NAME then TYPE, this gives NAME = 'A',
        // NAME = 'B', TYPE = 'A', TYPE = 'B'.
        final List< String > conditions = Lists.flatMap(columns, new Function<String, List<String>>() {
            @Override
            public List< String > apply(final String fieldName) {
                return Lists.map(terms, new Function<String,String>() {
                    @Override
                    public String apply(final String item) {
                        return fieldName + " " + conditional + " '" + item + "'";
                    }
                });
            }
        });

        // With boolOper "OR" the list becomes "NAME = 'A'", " OR NAME = 'B'" and so on, ready to
        // be joined without separators.
        return Lists.add( Collections.singletonList(Lists.head(conditions)),
                          Lists.map(Lists.tail(conditions), new Function<String, String>() {

                              @Override
                              public String apply(final String from) {
                                  return " " + boolOper + " " + from;
                              }
                          }));
    }

    public static  Iterable< BAPI > getSelectedBAPIs(final String connectionID, final BusinessObject parent) throws Exception {
        // With no BAPIs stored on the parent, every BAPI is fetched for it from the connection;
        // otherwise only the stored ones marked selected are used, as a filtered view of the
        // parent's collection.
        return parent.getBapis().isEmpty() 
                            ? SAPUtils.getBAPIs( connectionID, parent )
                            : Collections2.filter(parent.getBapis(), Selectable.SELECTED_PREDICATE);
    }
}
