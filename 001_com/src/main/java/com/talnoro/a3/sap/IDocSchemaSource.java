/*
 * Builds a schema for the IDocs marked selected on an SAP service component from the IDoc
 * repository reached over JCo. buildSchema resolves a JCo destination from the transport. For each
 * selected IDoc, getAllVersions reads the EDISDEF rows for its root's child segments through
 * RFC_READ_TABLE and adds one IDoc per further release pair that the repository confirms. Each
 * resulting IDoc becomes a root segment spec handed to IDocSchemaCreator. Failures are reported as
 * warning strings rather than thrown, and a null schema means nothing could be built.
 */
package com.talnoro.a3.sap;

import com.talnoro.a3.sap.nls.GHMessages;
import com.talnoro.functionN.Lists;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.sap.component.SAPServiceComponent;
import com.talnoro.sap.idoc.creation.IDocCreator;
import com.talnoro.sap.idoc.creation.IDocCreatorFactory;
import com.talnoro.sap.idoc.schema.IDocRootSegmentSpec;
import com.talnoro.sap.idoc.schema.IDocSchemaCreator;
import com.talnoro.sap.idoc.schema.SegmentMetaDataTranslator;
import com.talnoro.sap.utils.IDoc;
import com.talnoro.sap.utils.QueryFieldReference;
import com.talnoro.sap.utils.SAPUtils;
import com.talnoro.sap.utils.Selectable;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.utils.PairValue;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/*
 * Schema source that builds the schema for the IDocs selected on an SAP
 * service component, using the IDoc repository of the SAP system.
 */
public class IDocSchemaSource extends SAPSchemaSource {
	private static final Logger LOG = Logger.getLogger(IDocSchemaSource.class.getName());
	/**
	 * Shared type constant: getType returns it, and SAPPlugin uses the same instance to register
	 * the IDoc schema type plugin, field expander and schema-source ID mapper.
	 */
	public static final SchemaType IDOC_SCHEMA_TYPE = new SchemaType("SAP IDoc", null);
	
	public IDocSchemaSource(String resourceId, Project project) {
		super(IDocSchemaNameUtils.createSchemaSourceId(resourceId), project);
	}

	/**
	 * Opens a temporary transport to reach the repository; a failure to create the connection is
	 * rethrown as IDocSchemaException, while JCo errors pass through unchanged.
	 */
	public IDocRepository getIDocRepository() throws JCoException, IDocSchemaException {
		try {
			return fetchIDocRepository(createTemporaryTransport());
		} catch (ConnectionCreationException ex) {
			throw new IDocSchemaException(GHMessages.IDocSchemaSource_connectionFailed, ex);
		}
	}
	
	private IDocRepository fetchIDocRepository(SAPRFCTransport connection) throws JCoException, ConnectionCreationException {
		JCoDestination destination = getDestination(connection);
		return fetchIDocRepository(destination);
	}

	private IDocRepository fetchIDocRepository(JCoDestination destination) throws JCoException, ConnectionCreationException {
		return JCoIDoc.getIDocRepository(destination);
	}
	
	/**
	 * The transport's metadata ID names the destination when it is non-blank, and the connection
	 * ID otherwise, so a separate metadata connection takes precedence.
	 */
	private JCoDestination getDestination(SAPRFCTransport connection)
			throws ConnectionCreationException, JCoException {
		String connectionId = StringUtils.isNotBlank(connection.getMetadataID()) ? 
				connection.getMetadataID() : connection.getConnectionID();
		return JCoDestinationManager.getDestination(connectionId);
	}
	
	/**
	 * Returns null with a warning when no IDoc is selected or when anything escapes the inner
	 * handlers; an IDoc whose versions can't be listed, or a version whose root spec can't be
	 * created, only adds a warning and the rest still go into the schema.
	 */
	@Override
	protected Schema buildSchema(final SAPServiceComponent serviceComponent, SAPRFCTransport connection,
			List<String> warnings, SchemaWarningHandler handler) {
		serviceComponent.getIDocFilter();
		
		try {
			JCoDestination destination = getDestination(connection);
			IDocRepository repo = fetchIDocRepository(destination);
			handler.subTask(GHMessages.IDocSchemaSource_fetchingIDocs);
			Collection<IDoc> idocs = Collections2.filter(serviceComponent.getIDocs(), Selectable.SELECTED_PREDICATE);
			List<IDocRootSegmentSpec> roots = new ArrayList<>();
			if (idocs.isEmpty()) {
				warnings.add(String.format(GHMessages.IDocSchemaSource_noIDocsSelected, 
						SAPRFCTransportTemplate.PHYSICAL_NAME));
				return null;
			}
			
			for (IDoc idoc : idocs) {
				try {
					for (IDoc version : getAllVersions(destination, idoc)) {
						try {
							roots.add(IDocRootSegmentSpec.create(version.iDocName));
						} catch (Exception e) {
							warnings.add(String.format(GHMessages.IDocSchemaSource_syncFailed, version.getTypeString(),
									e.getMessage(), SAPRFCTransportTemplate.PHYSICAL_NAME));
						}
					}
				} catch (Exception e) {
					warnings.add(String.format(GHMessages.IDocSchemaSource_syncFailed, idoc.getTypeString(), e.getMessage(),
							SAPRFCTransportTemplate.PHYSICAL_NAME));
				}
			}
			
			IDocSchemaCreator creator = new IDocSchemaCreator(repo, roots);
			return creator.parse(handler, warnings);
		} catch (Throwable ex) {
			warnings.add(GHMessages.IDocSchemaSource_processingException + SAPRFCTransportTemplate.PHYSICAL_NAME + " repository. " + ex.getMessage());
			return null;
		}
	}
	
	/**
	 * Keeps only the versions the IDoc creator reports as existing in the repository; the input is
	 * copied, and the returned Guava view calls versionExists each time it is iterated.
	 */
	private Collection<IDoc> filterInvalidVersions(Collection<IDoc> idocs, JCoDestination destination) throws Exception {
		final IDocRepository repository = fetchIDocRepository(destination);
		final IDocCreator creator = IDocCreatorFactory.getInstance().getiDocCreator();
		return Collections2.filter(new ArrayList<>(idocs), new Predicate<IDoc>() {
			@Override
			public boolean apply(IDoc from) {
				return creator.versionExists(repository, from);
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private Collection<IDoc> getAllVersions(JCoDestination destination, IDoc iDoc) throws Exception {
		// Looks up the releases of the root's child segments in EDISDEF and builds
		// an IDoc for each further release that exists in the repository.
		final IDocRepository repository = fetchIDocRepository(destination);
		// Root metadata is fetched for the IDoc's type and cimtyp with no release given; its
		// direct children's types become the SEGTYP values searched for.
		IDocSegmentMetaData root = repository.getRootSegmentMetaData(iDoc.type, iDoc.cimtyp, null, null);
		Collection<String> rootTypes = new ArrayList<String>();
		for (IDocSegmentMetaData child : root.getChildren()) {
			rootTypes.add(child.getType());
		}

		String tblName = "EDISDEF";
		
		JCoFunction function = destination.getRepository().getFunction("RFC_READ_TABLE");
		function.getImportParameterList().setValue("QUERY_TABLE", tblName);
		JCoTable filters = function.getTableParameterList().getTable("OPTIONS");
		int row = 0;
		// Each WHERE text piece, OR-joined SEGTYP equality tests, goes into the TEXT field of its
		// own appended OPTIONS row, with row tracking that row's index.
		for (String element : SAPUtils.factorWhereClause("EQ", "OR",  rootTypes, "SEGTYP")) {
			filters.appendRow();
			filters.setRow(row++);
			filters.setValue("TEXT", element);
		}
		function.execute(destination);
		JCoTable fieldTable = function.getTableParameterList().getTable("FIELDS");
		QueryFieldReference sysRelField = QueryFieldReference.make(fieldTable, "RELEASED");
		QueryFieldReference applRelField = QueryFieldReference.make(fieldTable, "APPLREL");
		
		// Identical release pairs collapse into one, and the pair that sorts last under
		// compareBoth(true) comes first here.
		final Set<PairValue<String, String>> releases = new TreeSet<PairValue<String, String>>(Collections.reverseOrder(
				PairValue.<String> compareBoth(true)));
		
		
		JCoTable objects = function.getTableParameterList().getTable("DATA");
		// The do/while reads the current row before nextRow advances, so this check keeps it from
		// reading when no rows came back.
		if (!objects.isEmpty()) {
			do {
				String definition = objects.getString("WA");
				releases.add(PairValue.of(factorReleaseString(sysRelField.getString(definition)), 
						factorReleaseString(applRelField.getString(definition))));
			} while (objects.nextRow());
		}
		
		// Now drop the first (presumably most recent) entry
		List<PairValue<String, String>> releaseList = new ArrayList<PairValue<String, String>>(releases);
		
		Collection<IDoc> retval = new ArrayList<IDoc>();
		retval.add(iDoc);
		List<IDoc> versions = new ArrayList<IDoc>();
		// Lists.tail skips the first sorted pair; with three distinct pairs, two variants are
		// built as copies of the original carrying those releases.
		for (PairValue<String, String> release : Lists.tail(releaseList)) {
			versions.add(new IDoc.Builder(iDoc)
				.setSystemRelease(release.getFirst())
				.setApplicationRelease(release.getSecond())
				.build());
		}
		retval.addAll(filterInvalidVersions(versions, destination));
		
		return retval;
	}
	
	/**
	 * Blank values become null and others are trimmed, so ' X1 ' and 'X1' give the same release.
	 */
	private String factorReleaseString(String string) {
		return StringUtils.isBlank(string) ? null : string.trim();
	}

	@Override
	public String getDisplayName() {
		IApplicationItem item = getProject() == null ? null : getProject().getApplicationModel().getItem(getLogicalComponentId());
		if (item != null) {
			return GHMessages.bind(GHMessages.IDocSchemaSource_IDocs, item.getName());
		}

		return GHMessages.IDocSchemaSource_appServerIDocs;
	}

	@Override
	protected String getLogicalComponentId() {
		return IDocSchemaNameUtils.getResourceId(getID());
	}

	/**
	 * Values containing a double underscore are translated to a description; others are returned
	 * as is, and null throws NullPointerException.
	 */
	public String convertMetaType(String metaInfo) {
		if (metaInfo.contains("__")) {
			return SegmentMetaDataTranslator.getDescription(metaInfo);
		}
		else
		{
			return metaInfo;
		}
	}

	/**
	 * @return the type of the contained schema
	 */
	@Override
	public SchemaType getType() {
		return IDOC_SCHEMA_TYPE;
	}

}
