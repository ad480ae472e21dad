/*
 * Builds a Schema from SAP IDoc segment metadata. parse starts with a new schema that holds only
 * the control record definition. For each root spec it then fetches segment metadata from the
 * repository, turns the segment tree into definitions recursively and registers a root. Afterwards
 * addPackages wraps every root in a package root. Definitions are keyed by IDs assembled from a
 * type or name, an extension and two releases, so a segment reached more than once is defined only
 * once. Specs whose metadata is missing, or whose root ID already exists, are skipped and reported
 * in the warnings list.
 */
package com.talnoro.sap.idoc.schema;

import com.talnoro.sap.utils.IDocName;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Definitions;
import com.talnoro.schema.Root;
import com.talnoro.schema.Roots;
import com.talnoro.schema.Scalars;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.type.NativeTypes;
import com.sap.conn.idoc.IDocDatatype;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegmentMetaData;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that creates an IDoc schema definition for SAP
 * 
 */
public class IDocSchemaCreator 
{

    /**
     * Used as the ID of the control record definition and of the assoc that each root segment
     * definition gets as its first child, which links the two.
     */
    private static final String CONTROL_RECORD_ID = "CONTROL_RECORD";
    private static final String CONTROL_RECORD_NAME = "ControlRecord";

    private final IDocRepository                  m_repository;
	private final Iterable<IDocRootSegmentSpec>   m_roots;
	
	public static final String       PACKAGE_ID = "Package";

	public IDocSchemaCreator(IDocRepository repository, Iterable<IDocRootSegmentSpec> roots) {
		m_repository = repository;
		m_roots = roots;
	}
	
	/**
	 * @return the parsed schema.
	 */
	public Schema parse(SchemaWarningHandler warningHandler, List<String> warnings) {
		// Each call builds a new schema, so repeated calls do not share elements.
		Schema schema = createSchema();
		for(IDocRootSegmentSpec spec : m_roots) {
			addRoot(schema, spec, warningHandler, warnings);
		}
		// Runs after all roots are added, because addPackages copies the root list as it stands at
		// that moment.
		addPackages(schema);
		return schema;
	}

	/**
	 * Adds a package root and definition wrapping each existing root.
	 */
	private void addPackages(Schema schema) {
		Roots roots = schema.getRoots();
		// Copying the list lets the loop add package roots to the same Roots without visiting
		// them, so each original root gets exactly one package. Example: roots A and B end as A,
		// B, A._Package, B._Package.
		for (Root root : new ArrayList<Root>(roots.getChildrenRO())) {
			
			// Example: root ID "X" with name "N" yields ID "X._Package" and name "N_Package"; the
			// "." and "_" match the delimiter and placeholder set in createSchema.
			Root pkgRoot = SchemaElementFactory.createRoot(root.getID() + "._" + PACKAGE_ID);
			pkgRoot.setName(root.getName() + "_" + PACKAGE_ID);
			pkgRoot.setTitle(root.getTitle() + " " + PACKAGE_ID);
			
			roots.addChild(pkgRoot);
			
			Definition pkgDefn = SchemaElementFactory.createDefinition();
			// The package definition takes the package root's ID, pairing the two.
			pkgDefn.setID(pkgRoot.getID());
			pkgDefn.setName("ROOT");
			pkgDefn.setNameFixed(true);
			pkgDefn.setMetaType("General root segment__ROOT");
			pkgDefn.setMinChild(1);
			pkgDefn.setMaxChild(-1);
			 
			AssocDef assoc = SchemaElementFactory.createAssocDef();			
			// The assoc refers to the original root's ID, so the package holds repeats of that
			// root, with one occurrence by default.
			assoc.setID(root.getID());
			assoc.setName(root.getName());
			assoc.setDefaultOccurs(1);
			assoc.setMaxOccurs(-1);
			
			pkgDefn.addChild(assoc);
			
			schema.getDefinitions().addChild(pkgDefn);
		}
	}

	private Schema createSchema() {
		Schema schema = SchemaElementFactory.createSchema();
		schema.getDefinitions().addChild(createControlRecordDefinition());
		schema.getRoots().setRootDelimiter(".");
		schema.getRoots().setPlaceholder("_");
		return schema;
	}
	
	private void addScalars(Schema schema) {
		Scalars scalars = schema.getScalars();
		for(IDocDatatype type : IDocDatatype.values()) {
			switch(type) {
			case DATE:
			    addScalar(scalars, type.name(), NativeTypes.DATE.getName());
				break;
			case BINARY:
			    addScalar(scalars, type.name(), NativeTypes.BYTE.getName());
				break;
			case DECIMAL:
			    addScalar(scalars, type.name(), NativeTypes.DOUBLE.getName());
				break;
			case INTEGER:
			    addScalar(scalars, type.name(), NativeTypes.LONG.getName());
			    break;
			case NUMERIC:
			    addScalar(scalars, type.name(), NativeTypes.LONG.getName());
			    break;
			case STRING:
			    addScalar(scalars, type.name(), NativeTypes.STRING.getName());
				break;
			case TIME:
			    addScalar(scalars, type.name(), NativeTypes.TIME.getName());
				break;
			default:
				throw new RuntimeException("Unknown IDocDatatype: " + type.name());
			}
		}
	}

	private void addScalar(Scalars scalars, String name, String datatype) {
		scalars.addChild(SchemaElementFactory.createScalar("#" + name, "#" + datatype));
	}

	private void addRoot(Schema schema, IDocRootSegmentSpec spec, SchemaWarningHandler warningHandler, List<String> warnings) 
	{
		Roots roots = schema.getRoots();

		// A null result means the repository could not supply the segment; the spec is recorded as
		// a warning and skipped, so the parse does not fail.
		IDocSegmentMetaData segmentMD = spec.getMetaData( m_repository );
		
		if (segmentMD==null) {
		    warnings.add("Could not retrieve meta data for IDoc root segment: "+spec.toString());
		    return;
		}
		
		String rootSegmentId = getRootSegmentId(segmentMD);
		// Reports progress to the handler once per root that has metadata, before the duplicate
		// check.
		warningHandler.subTask(rootSegmentId);
		
		// With duplicate root IDs the first spec wins; later ones only add a warning and create no
		// definitions.
		if (roots.getChild(rootSegmentId) != null) {
		    warnings.add("Root already exists: "+rootSegmentId);
		    return;
		}

		// Only the root segment's definition receives this assoc; child segments are passed null.
		AssocDef controlRecordAssoc = SchemaElementFactory.createAssocDef();
		controlRecordAssoc.setID(CONTROL_RECORD_ID);
		controlRecordAssoc.setIDFixed(true);
	
		// Add IDoc segment meta data as element definitions
		addSegmentDefinitions(schema, rootSegmentId, spec.getMetaData(m_repository), controlRecordAssoc);
		
        // The root uses the same ID as the root segment definition built just above.
        Root root = SchemaElementFactory.createRoot(rootSegmentId);
        String rootName = createRootName(rootSegmentId);
		root.setName(rootName);
		// The title is the type part of the decomposed trimmed name.
		root.setTitle(IDocName.decomposeName(rootName).getTypeName());
		roots.addChild(root);
		
	}
	
	private String createRootName(String rootSegmentId) {
		return IDocName.decomposeName(rootSegmentId).getTrimmedName();
	}
	
	/**
	 * Creates a definition for a segment. Does not add it to the schema.
	 */
	private Definition createSegmentDefinition(String segmentId, IDocSegmentMetaData segmentMD) {
		Definition def = SchemaElementFactory.createDefinition();
		def.setID(segmentId);
		def.setName(segmentMD.getName());
		// Meta type is "description__type", with placeholder text for a blank description or type.
		def.setMetaType(SegmentMetaDataTranslator.createMetaInfo(segmentMD));
		def.setNameFixed(true);
		def.setMaxChild(-1);
		def.setMinChild(0);
		return def;
	}
	
	/**
	 * Creates an element definition for a single segment and its children.
	 * The definition is added to the schema.
	 * In addition absolute child segments are created along the way.
	 * 
	 * @param schema
	 * @param segmentMD - segment to convert
	 * @param controlRecordAssoc - if not null, added as the first child of the definition
	 */
	private void addSegmentDefinitions(Schema schema, String segmentId, IDocSegmentMetaData segmentMD, AssocDef controlRecordAssoc) {
		Definitions defs = schema.getDefinitions();
		
		// This guard shares definitions: a segment ID that is already defined is not rebuilt and
		// its children are not walked again, but each caller still adds its own assoc to it.
		if(defs.getChild(segmentId) != null) {
			// definition of the segment already exists, don't create children...
			return;
		}
		
		Definition defParent = createSegmentDefinition(segmentId, segmentMD);
		
		// Added before the field assocs, so the control record is the definition's first child.
		if (controlRecordAssoc!=null) {
		    // add control record before any of the segments own record fields ...
		    defParent.addChild(controlRecordAssoc);
		}
		
		IDocRecordMetaData recMD = segmentMD.getRecordMetaData();
		
		// One assoc per record field, in the record's field order.
		for(int i = 0; i < recMD.getNumFields(); ++i) {
			addFieldAssocDef(defParent, recMD, i);
		}
		

		//Process child segments -- that is: create definition and add an assoc def.
		for(IDocSegmentMetaData childMD : segmentMD.getChildren()) {
			String childId = getChildSegmentId(childMD);
			// The child's definition, with its whole subtree, is built before the parent gets an
			// assoc to it.
			addSegmentDefinitions(schema, childId, childMD, null);
			addSegmentAssocDef(defParent, childId, childMD);
		}
		
		// The parent is added only after all its descendants, so within Definitions the children
		// come before their parent.
		defs.addChild(defParent);
	}

	private void addFieldAssocDef(Definition defParent, IDocRecordMetaData recMD, int i) {
		String fieldName = recMD.getName(i);
		IDocDatatype fieldType = recMD.getDatatype(i);
		AssocDef fieldAssoc = SchemaElementFactory.createAssocDef();
		// The ID refers to the scalar that the field's IDoc datatype maps to; the field
		// description becomes the meta type.
		fieldAssoc.setID(IDocDatatypeMapper.mapToScalarId(fieldType));
		fieldAssoc.setIDFixed(true);
		fieldAssoc.setName(fieldName);
		fieldAssoc.setNameFixed(true);
		fieldAssoc.setMetaType(recMD.getDescription(i));
		defParent.addChild(fieldAssoc);
	}

	private Definition createControlRecordDefinition() {
	    Definition def = SchemaElementFactory.createDefinition();
	    def.setID(CONTROL_RECORD_ID);
	    def.setName(CONTROL_RECORD_NAME);
	    def.setNameFixed(true);
	    def.setMinChild(0);
	    def.setMaxChild(-1);
	    for(int i = 0; i < ControlRecord.getNumFields(); ++i) {
	        AssocDef fieldAssoc = SchemaElementFactory.createAssocDef();
	        // The ID is "#" followed by the name of the field's type, with the fixed control
	        // record field name and description.
	        fieldAssoc.setID("#"+ControlRecord.getFieldType(i).getName());
	        fieldAssoc.setIDFixed(true);
	        fieldAssoc.setName(ControlRecord.getFieldName(i));
	        fieldAssoc.setNameFixed(true);
	        fieldAssoc.setMetaType(ControlRecord.getFieldDescription(i));
	        def.addChild(fieldAssoc);
	    }
	    return def;
	}

    private void addSegmentAssocDef(Definition defParent, String segmentId, IDocSegmentMetaData segmentMD) {
        AssocDef assocChild = SchemaElementFactory.createAssocDef();
        assocChild.setID(segmentId);
        assocChild.setName(segmentMD.getName());
        assocChild.setMaxOccurs(segmentMD.getMaxOccurrence());
        assocChild.setMinOccurs(segmentMD.getMinOccurrence());
        // The default occurrence equals the minimum: an optional segment (min 0) defaults to 0,
        // and a segment with min 2 defaults to 2.
        if(segmentMD.getMinOccurrence() == 0) {
            assocChild.setDefaultOccurs(0);
        } else {
            assocChild.setDefaultOccurs(segmentMD.getMinOccurrence());
        }
        defParent.addChild(assocChild);
    }

    /**
     * Method to create a unique ID for root segments.
	 */
	private String getRootSegmentId(IDocSegmentMetaData segmentMD) {
		// A root is identified by IDoc type, extension, system release and application release.
		return assembleID(segmentMD.getIDocType(), segmentMD.getIDocTypeExtension(), 
				segmentMD.getSystemRelease(), segmentMD.getApplicationRelease());
	}

	/**
	 * Method to create a unique ID for child segments, based on the
	 * segment name rather than the IDoc type.
	 */	
	private String getChildSegmentId(IDocSegmentMetaData segmentMD) {
		// Uses the segment name in place of the IDoc type. Segments with the same name, extension
		// and releases therefore map to one definition, even across different roots.
		return assembleID(segmentMD.getName(), segmentMD.getIDocTypeExtension(), 
				segmentMD.getSystemRelease(), segmentMD.getApplicationRelease());
	}

	public static String assembleID(String idocType, String idocExtension, String systemRelease, String applicationRelease)
	{
	    // The builder combines the four parts, and getSchemaName turns them into the schema ID
	    // string.
	    IDocName ident = new IDocName.Builder().
                setType(idocType).
                setExtension(idocExtension).
                setSystemRelease(systemRelease).
                setApplicationRelease(applicationRelease).
                build();
	    return ident.getSchemaName();
	}
}
