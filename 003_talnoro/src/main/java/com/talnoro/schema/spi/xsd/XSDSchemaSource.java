/*
 * Turns an XML Schema document into a Schema. build parses the URI with XSDTransformer, then the
 * inner Builder walks the resulting XSModel, starting at the global elements and following each
 * element's type into definitions and scalars. A type reached more than once is added once,
 * because typeID and scalarID look up its ID in the schema first. Documents are read through a
 * resolver from the project's schema source cache, which is saved after parsing when it is a
 * CacheBuilderStreamResolver. Parse errors become the schema's warnings, or the exception message
 * when no model comes out.
 */
package com.talnoro.schema.spi.xsd;

import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Restriction;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.URISchemaSource;
import com.talnoro.schema.URIStreamResolver;
import com.talnoro.schema.cache.CacheBuilderStreamResolver;
import com.talnoro.schema.cache.SchemaSourceCacheManager;
import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.schema.spi.xsd.internal.XSDTransformer;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ConstrainingFacet;
import com.talnoro.type.NativeTypes;

import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.apache.xerces.xs.XSWildcard;

import java.net.URI;
import java.util.List;

/**
 * A schema read from an XML Schema document: one root for each global element, one definition for
 * each complex type (named ones by "{namespace}name", anonymous ones by the path of their element),
 * and one scalar for each simple type, whose facets become the restrictions of its fields.
 */
public class XSDSchemaSource extends URISchemaSource {

	/**
	 * The namespace of the built-in types: their scalars get IDs without a namespace, and they add
	 * no restrictions of their own.
	 */
	private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

	public XSDSchemaSource(final Config config, final IdentityProvider identityProvider) {
		super(config, identityProvider, XMLSchemaSourceConstants.XML_SCHEMA_TYPE);
	}

	@Override
	protected void build(final Schema schema, final URI uri, final SchemaWarningHandler warningHandler) throws Exception {
		final StreamResolver resolver = createResolver(warningHandler);
		// The transformer reads the documents through the resolver made just above.
		final XSDTransformer transformer = new XSDTransformer(warningHandler, resolver);
		final XSModel model;
		try {
			model = transformer.transform(uri);
		} finally {
			// Runs even when transform throws; the errors are read only after it.
			transformer.clear();
		}
		final List<String> errors = transformer.getErrors();
		// Saved before the model is checked, so the cache is saved even when the document is not a
		// schema.
		if (resolver instanceof CacheBuilderStreamResolver) {
			((CacheBuilderStreamResolver) resolver).save();
		}
		if (model == null) {
			// Only the first error is added, as in "Not an XML Schema: file:/a.xml: " followed by
			// that error.
			throw new IllegalArgumentException("Not an XML Schema: " + uri + (errors.isEmpty() ? "" : ": " + errors.get(0)));
		}
		new Builder(schema).build(model);
		// The errors become warnings only once a model has been built into the schema.
		schema.setWarnings(errors);
	}

	/** @return what reads the documents of the schema: the schema source cache of the project */
	protected StreamResolver createResolver(final SchemaWarningHandler warningHandler) {
		return SchemaSourceCacheManager.getCache().createResolver(getID(), new URIStreamResolver(), warningHandler);
	}

	/** Fills one schema from a schema model. */
	private static final class Builder {
		private final Schema m_schema;
		/**
		 * Numbers the groups of non-sequence compositors: each choice or all gets the next number,
		 * while a sequence keeps its parent's group; 0 is the top-level group.
		 */
		private int m_group;

		Builder(final Schema schema) {
			m_schema = schema;
		}

		void build(final XSModel model) {
			final XSNamedMap elements = model.getComponents(XSConstants.ELEMENT_DECLARATION);
			for (int i = 0; i < elements.getLength(); i++) {
				final XSElementDeclaration element = (XSElementDeclaration) elements.item(i);
				// Taken from the first global element; a namespace already set is kept.
				if (m_schema.getTargetNamespace() == null) {
					m_schema.setTargetNamespace(element.getNamespace());
				}
				// typeID adds the element's type, and each type it reaches, before the root is
				// made; the element name is the path of an anonymous type.
				final Root root = SchemaElementFactory.createRoot(typeID(element.getTypeDefinition(), element.getName()));
				root.setName(element.getName());
				root.setMetaType("element");
				root.addProperty(new com.talnoro.schema.SchemaProperty("namespace", element.getNamespace()));
				m_schema.getRoots().addChild(root);
			}
		}

		/** @return the ID of the definition or scalar of the type, adding it to the schema */
		private String typeID(final XSTypeDefinition type, final String path) {
			if (type.getTypeCategory() == XSTypeDefinition.SIMPLE_TYPE) {
				return scalarID((XSSimpleTypeDefinition) type);
			}
			// A named type Address in urn:a gets "{urn:a}Address"; an anonymous type of global
			// element order gets "order", and that of its child item "order/item".
			final String id = type.getAnonymous() ? path : "{" + nullToEmpty(type.getNamespace()) + "}" + type.getName();
			// The definition is added before fill, so a type that refers back to itself finds its
			// ID here and the recursion stops.
			if (m_schema.getDefinitions().getChild(id) == null) {
				final Definition definition = SchemaElementFactory.createDefinition();
				definition.setID(id);
				definition.setName(type.getAnonymous() ? path : type.getName());
				definition.setMetaType("complexType");
				m_schema.getDefinitions().addChild(definition);
				fill(definition, (XSComplexTypeDefinition) type, id);
			}
			return id;
		}

		private void fill(final Definition definition, final XSComplexTypeDefinition type, final String path) {
			final XSObjectList attributes = type.getAttributeUses();
			for (int i = 0; i < attributes.getLength(); i++) {
				final XSAttributeUse use = (XSAttributeUse) attributes.item(i);
				final AssocDef ad = SchemaElementFactory.createAssocDef();
				final XSSimpleTypeDefinition attributeType = use.getAttrDeclaration().getTypeDefinition();
				ad.setID(scalarID(attributeType));
				ad.setName(use.getAttrDeclaration().getName());
				ad.setNameFixed(true);
				ad.setMetaType("attribute");
				// Attributes come first; each occurs at most once, a required one at least once.
				ad.setMinOccurs(use.getRequired() ? 1 : 0);
				ad.setMaxOccurs(1);
				// A default or a fixed value is kept as the value; only VC_FIXED marks it as
				// fixed.
				ad.setValue(use.getConstraintValue());
				ad.setValueFixed(use.getConstraintType() == XSConstants.VC_FIXED);
				addRestrictions(ad, attributeType);
				definition.addChild(ad);
			}
			// Simple content gives one "#text" field and no particles are read; otherwise the
			// particle tree, if any, is flattened into fields starting at group 0.
			if (type.getContentType() == XSComplexTypeDefinition.CONTENTTYPE_SIMPLE) {
				final AssocDef text = SchemaElementFactory.createAssocDef();
				text.setID(scalarID(type.getSimpleType()));
				text.setName("#text");
				text.setMetaType("text");
				addRestrictions(text, type.getSimpleType());
				definition.addChild(text);
			} else if (type.getParticle() != null) {
				addParticle(definition, type.getParticle(), path, 0, false);
			}
			// Counts the required fields: a required attribute and two elements, one with
			// minOccurs 0, give 2; maxChild -1 is the same value used for an unbounded maxOccurs.
			int fields = 0;
			for (final AssocDef ad : definition.getChildrenRO()) {
				fields += ad.getMinOccurs() > 0 ? 1 : 0;
			}
			definition.setMinChild(fields);
			definition.setMaxChild(-1);
		}

		private void addParticle(final Definition definition, final XSParticle particle, final String path, final int group,
				final boolean optional) {
			final XSTerm term = particle.getTerm();
			// Optional is passed down: once a particle is optional, every field below it gets
			// minOccurs 0.
			final boolean isOptional = optional || particle.getMinOccurs() == 0;
			if (term instanceof XSModelGroup) {
				final XSModelGroup modelGroup = (XSModelGroup) term;
				// A sequence's children keep the parent's group; a choice inside the top sequence
				// puts its elements in group 1, and a second choice puts its own in group 2.
				final int childGroup = modelGroup.getCompositor() == XSModelGroup.COMPOSITOR_SEQUENCE ? group : ++m_group;
				// The children of a choice are optional, as only one of them need appear.
				final boolean choice = modelGroup.getCompositor() == XSModelGroup.COMPOSITOR_CHOICE;
				final XSObjectList particles = modelGroup.getParticles();
				for (int i = 0; i < particles.getLength(); i++) {
					addParticle(definition, (XSParticle) particles.item(i), path, childGroup, isOptional || choice);
				}
				return;
			}
			final AssocDef ad = SchemaElementFactory.createAssocDef();
			ad.setMinOccurs(isOptional ? 0 : particle.getMinOccurs());
			// An unbounded maxOccurs is stored as -1.
			ad.setMaxOccurs(particle.getMaxOccursUnbounded() ? -1 : particle.getMaxOccurs());
			ad.setGroup(group);
			// A wildcard becomes one field named "*" of the native message type.
			if (term instanceof XSWildcard) {
				ad.setAny(true);
				ad.setID("#" + NativeTypes.MESSAGE.getName());
				ad.setName("*");
				ad.setMetaType("any");
			} else {
				final XSElementDeclaration element = (XSElementDeclaration) term;
				// The child path names anonymous types, for example "order/item/price".
				final String childPath = path + "/" + element.getName();
				ad.setID(typeID(element.getTypeDefinition(), childPath));
				ad.setName(element.getName());
				ad.setNameFixed(true);
				ad.setNamespace(element.getNamespace());
				ad.setMetaType("element");
				ad.setValue(element.getConstraintValue());
				ad.setValueFixed(element.getConstraintType() == XSConstants.VC_FIXED);
				// Restrictions come only from simple types; a complex type's text gets them on its
				// "#text" field.
				if (element.getTypeDefinition().getTypeCategory() == XSTypeDefinition.SIMPLE_TYPE) {
					addRestrictions(ad, (XSSimpleTypeDefinition) element.getTypeDefinition());
				}
			}
			definition.addChild(ad);
		}

		/** @return the ID of the scalar of a simple type, adding the scalar to the schema */
		private String scalarID(final XSSimpleTypeDefinition type) {
			// An anonymous simple type takes the name of its built-in base, so anonymous types
			// based on string share the scalar "#string"; their facets go onto the fields through
			// addRestrictions.
			final String name = type.getName() != null ? type.getName() : builtIn(type).getName();
			// xs:int gives "#int"; a type Code in urn:a gives "#{urn:a}Code".
			final String id = XSD_NS.equals(type.getNamespace()) || type.getName() == null ? "#" + name
					: "#{" + nullToEmpty(type.getNamespace()) + "}" + name;
			if (!m_schema.getScalars().containsScalar(id)) {
				// The scalar's base is a native type: a type derived from xs:short gets "#" plus
				// the name of NativeTypes.SHORT.
				m_schema.getScalars().addChild(SchemaElementFactory.createScalar(id, "#" + nativeType(builtIn(type)).getName()));
			}
			return id;
		}

		/** @return the built-in XML Schema type that the type derives from */
		private static XSSimpleTypeDefinition builtIn(final XSSimpleTypeDefinition type) {
			XSTypeDefinition t = type;
			// Climbs the base types to the first one in the XSD namespace; when none is found, the
			// type itself is returned.
			while (t != null && !XSD_NS.equals(t.getNamespace())) {
				t = t.getBaseType();
			}
			return t instanceof XSSimpleTypeDefinition ? (XSSimpleTypeDefinition) t : type;
		}

		private static NativeTypes nativeType(final XSSimpleTypeDefinition builtIn) {
			XSTypeDefinition t = builtIn;
			// Climbs from the built-in type until a name maps: unsignedShort, unsignedInt,
			// unsignedLong, nonNegativeInteger, integer gives LONG; a chain with no match gives
			// STRING.
			while (t != null) {
				final NativeTypes n = nativeTypeOf(t.getName());
				if (n != null) {
					return n;
				}
				t = t.getBaseType();
			}
			return NativeTypes.STRING;
		}

		private static NativeTypes nativeTypeOf(final String xsdName) {
			if (xsdName == null) {
				return null;
			}
			switch (xsdName) {
			case "boolean":
				return NativeTypes.BOOLEAN;
			case "byte":
				return NativeTypes.BYTE;
			case "short":
				return NativeTypes.SHORT;
			case "int":
				return NativeTypes.INT;
			case "long":
			case "integer":
				return NativeTypes.LONG;
			case "float":
				return NativeTypes.FLOAT;
			case "double":
			case "decimal":
				return NativeTypes.DOUBLE;
			case "date":
				return NativeTypes.DATE;
			case "time":
				return NativeTypes.TIME;
			case "dateTime":
				return NativeTypes.DATETIME;
			case "base64Binary":
			case "hexBinary":
				return NativeTypes.BYTE_ARRAY;
			case "QName":
				return NativeTypes.QNAME;
			case "string":
			case "anySimpleType":
				return NativeTypes.STRING;
			// Null sends nativeType on to the base type, so token goes to normalizedString and
			// then to string.
			default:
				return null;
			}
		}

		private static void addRestrictions(final AssocDef ad, final XSSimpleTypeDefinition type) {
			if (type == null) {
				return;
			}
			// Parallel arrays: the i-th facet is stored as the i-th kind, so both must keep the
			// same order and length.
			final short[] facets = { XSSimpleTypeDefinition.FACET_LENGTH, XSSimpleTypeDefinition.FACET_MINLENGTH,
					XSSimpleTypeDefinition.FACET_MAXLENGTH, XSSimpleTypeDefinition.FACET_WHITESPACE,
					XSSimpleTypeDefinition.FACET_MAXINCLUSIVE, XSSimpleTypeDefinition.FACET_MAXEXCLUSIVE,
					XSSimpleTypeDefinition.FACET_MINEXCLUSIVE, XSSimpleTypeDefinition.FACET_MININCLUSIVE,
					XSSimpleTypeDefinition.FACET_TOTALDIGITS, XSSimpleTypeDefinition.FACET_FRACTIONDIGITS };
			final ConstrainingFacet[] kinds = { ConstrainingFacet.LENGTH, ConstrainingFacet.MINLENGTH, ConstrainingFacet.MAXLENGTH,
					ConstrainingFacet.WHITESPACE, ConstrainingFacet.MAXINCLUSIVE, ConstrainingFacet.MAXEXCLUSIVE,
					ConstrainingFacet.MINEXCLUSIVE, ConstrainingFacet.MININCLUSIVE, ConstrainingFacet.TOTALDIGITS,
					ConstrainingFacet.FRACTIONDIGITS };
			// Built-in types add no restrictions, so an element of type xs:int gets none of the
			// bounds of int.
			if (XSD_NS.equals(type.getNamespace())) {
				return;
			}
			for (int i = 0; i < facets.length; i++) {
				if (type.isDefinedFacet(facets[i])) {
					// The value is the lexical string from the document, such as "10" for a
					// maxLength of 10.
					ad.getRestrictionsChild().addChild(new Restriction(kinds[i], type.getLexicalFacetValue(facets[i])));
				}
			}
			// Each enumeration value and each pattern becomes its own restriction.
			addAll(ad, ConstrainingFacet.ENUMERATION, type.getLexicalEnumeration());
			addAll(ad, ConstrainingFacet.PATTERN, type.getLexicalPattern());
		}

		private static void addAll(final AssocDef ad, final ConstrainingFacet facet, final StringList values) {
			// A null list adds nothing.
			for (int i = 0; values != null && i < values.getLength(); i++) {
				ad.getRestrictionsChild().addChild(new Restriction(facet, values.item(i)));
			}
		}

		private static String nullToEmpty(final String s) {
			return s == null ? "" : s;
		}
	}
}
