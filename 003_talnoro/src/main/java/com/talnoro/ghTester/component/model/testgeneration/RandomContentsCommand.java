/*
 * Produces one random value for a message field, shaped by that field's XSD type and its facet
 * restrictions. The command reports exactly one content entry, and every call to generateContents
 * makes a fresh value through generateRandomData. That method first resolves the built-in XSDTYPE
 * from the node's AssocDef ID, falling back to the core type of the matching schema scalar. It
 * then takes the type's default facets and replaces any that the AssocDef restricts. Finally it
 * passes the gathered facets to the generator method chosen by the type.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Restriction;
import com.talnoro.schema.Restrictions;
import com.talnoro.schema.Scalar;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.spi.xsd.internal.XSDTYPE;
import com.talnoro.schema.spi.xsd.internal.XSDUtils;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ConstrainingFacet;

import java.util.List;
import java.util.Random;

public class RandomContentsCommand implements IContentsCommand {

	/**
	 * Supplies both the AssocDef and the schema name that decide which type and facets drive
	 * generation.
	 */
	private final MessageFieldNode m_node;
	/**
	 * Each command owns its own generator, backed by an unseeded Random, so values differ between
	 * calls and between instances.
	 */
	private final XSDPrimitiveTypeValueGenerator m_generator;
	public RandomContentsCommand(final MessageFieldNode node) {
		m_node = node;
		m_generator = new XSDPrimitiveTypeValueGenerator(new Random());
	}

	/**
	 * The index is ignored; every call produces a new random value rather than selecting a stored
	 * one.
	 */
	@Override
	public Object generateContents(int index) {
		return generateRandomData();
	}

	@Override
	public int getContentsCount() {
		return 1;
	}

	/**
	 * Orders by display name only; since that name is constant here, two instances of this class
	 * always compare as 0.
	 */
	@Override
	public int compareTo(IContentsCommand o) {
		return getDisplayName().compareTo(o.getDisplayName());
	}

	@Override
	public String getDisplayName() {
		return "Random Value";
	}

	/**
	 * Has no stored value to return, because the content is computed on each call.
	 */
	@Override
	public String getValue() {
		return null;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	/**
	 * Input is discarded, which matches isEditable returning false.
	 */
	@Override
	public void setValue(String value) {
	}
	
	@Override 
	public String getDisplayDescription(int index) {
		return "rand";
	}

	/**
	 * Returns null when the node has no AssocDef, when no XSD type can be resolved, or when the
	 * resolved type is not handled by the switch below.
	 */
	private Object generateRandomData() {
		Object value = null;
		final AssocDef assocDef = m_node.getAssocDef();
		if (assocDef != null) {
			
			// Gives null for IDs that are not built-in XSD types, which triggers the schema-scalar
			// fallback.
			XSDTYPE type = XSDUtils.getXSDTypeEnumFromAssocDefID(assocDef.getID());
			if(type == null){
				// not a built-in XSD type: fall back to the core type of the schema scalar
				String name = m_node.getSchemaName();
				if(name!=null){
					Schema s = StaticSchemaProvider.getSchemaProvider().getSchema(name);
					// Checking containsScalar before getChild keeps lookups to scalars the schema
					// actually declares.
					if(s!=null && s.getScalars().containsScalar(assocDef.getID())){
						Scalar scalar = s.getScalars().getChild(assocDef.getID());
						if(scalar!=null){
							String coreId = scalar.getCoreID();
							// The core ID may still not map to a built-in type, in which case type
							// stays null and nothing is generated.
							type = XSDUtils.getXSDTypeEnumFromAssocDefID(coreId);
						}
					}
				}
			}
			if(type!=null){
			// These start as the built-in type's own facet values; the restriction block may
			// overwrite them individually.
			String length = type.getLength();
			String minLength = type.getMinLength();
			String maxLength = type.getMaxLength();
			String pattern = type.getPattern();
			String whiteSpace = type.getWhiteSpace();
			String maxInclusive = type.getMaxInclusive();
			String maxExclusive = type.getMaxExclusive();
			String minInclusive = type.getMinInclusive();
			String minExclusive = type.getMinExclusive();
			String totalDigits = type.getTotalDigits();
			String fractionDigits = type.getFractionDigits();

			String[] enumeration = type.getEnumeration();
			// Only facets present as restrictions are replaced; a type with minLength set and a
			// restriction giving only maxLength keeps the type's minLength.
			if(assocDef.hasRestrictions()) {
				Restrictions rs = assocDef.getRestrictionsChild();
				Restriction r = rs.getRestrictionOfFacetType(ConstrainingFacet.LENGTH);
				if(r != null){ length = r.getValue();}

				r = rs.getRestrictionOfFacetType(ConstrainingFacet.MINLENGTH);
				if(r != null){ minLength = r.getValue();}

				r = rs.getRestrictionOfFacetType(ConstrainingFacet.MAXLENGTH);
				if(r != null){ maxLength = r.getValue();}

				r = rs.getRestrictionOfFacetType(ConstrainingFacet.PATTERN);
				if(r != null){ pattern = r.getValue();}

				r = rs.getRestrictionOfFacetType(ConstrainingFacet.WHITESPACE);
				if(r != null){ whiteSpace = r.getValue();}

				r = rs.getRestrictionOfFacetType(ConstrainingFacet.MINEXCLUSIVE);
				if(r != null){ minExclusive = r.getValue();}

				r = rs.getRestrictionOfFacetType(ConstrainingFacet.MININCLUSIVE);
				if(r != null){ minInclusive = r.getValue();}

				r = rs.getRestrictionOfFacetType(ConstrainingFacet.MAXEXCLUSIVE);
				if(r != null){ maxExclusive = r.getValue();}

				r = rs.getRestrictionOfFacetType(ConstrainingFacet.MAXINCLUSIVE);
				if(r != null){ maxInclusive = r.getValue();}

				r = rs.getRestrictionOfFacetType(ConstrainingFacet.TOTALDIGITS);
				if(r != null){ totalDigits = r.getValue();}

				r = rs.getRestrictionOfFacetType(ConstrainingFacet.FRACTIONDIGITS);
				if(r != null){ fractionDigits = r.getValue();}
			

				// Enumeration restrictions replace the type's whole list, and only when at least
				// one exists; an empty result leaves the type's enumeration untouched.
				List<Restriction> rsList = rs.getRestrictionsOfFacetType(ConstrainingFacet.ENUMERATION);
				
				if(rsList.size()==0){ ;}
				else {
					// Values are copied in restriction order, so three restrictions A, B, C give
					// the array [A, B, C].
					enumeration = new String[rsList.size()];
					for(int i=0;i<rsList.size();i++){
						enumeration[i]  = rsList.get(i).getValue();
					}
					
				}

			}
			// Without an exact length, missing bounds default to 0 and 40. For example, a
			// restriction of maxLength "10" with no minLength yields a range of 0 to 10. When
			// length is set, the bounds are left as they are, possibly null. These defaults are
			// filled for every type, but only the length-taking generators read them.
			if(length ==null){
				if(minLength==null){minLength="0";}
				if(maxLength==null){maxLength="40";}
			}
			// Here type is known to be non-null, so the switch cannot fail on a null value.
			switch (type) {
			// String-like types all share getString, so their differences come only from facet
			// values such as pattern, whiteSpace and length.
			case STRING:
				value = m_generator.getString(length, minLength, maxLength, pattern, enumeration, whiteSpace);
				break;
			case BOOLEAN:
				value = m_generator.getBoolean(pattern, whiteSpace);
				break;
			case FLOAT:
				value = m_generator.getFloat(pattern, enumeration, whiteSpace, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case DOUBLE:
				value = m_generator.getDouble(pattern, enumeration, whiteSpace, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case DECIMAL:
				// getDecimal takes totalDigits and fractionDigits in addition to the range facets,
				// unlike the float and date-like generators.
				value = m_generator.getDecimal(totalDigits, fractionDigits, pattern, whiteSpace, enumeration, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case DURATION:
				value = m_generator.getDuration(pattern, enumeration, whiteSpace, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case DATE_TIME:
				value = m_generator.getDateTime(pattern, enumeration, whiteSpace, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case TIME:
				value = m_generator.getTime(pattern, enumeration, whiteSpace, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case DATE: 
				value = m_generator.getDate(pattern, enumeration, whiteSpace, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case G_YEAR_MONTH:
				value = m_generator.getGYearMonth(pattern, enumeration, whiteSpace, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case G_YEAR:
				value = m_generator.getGYear(pattern, enumeration, whiteSpace, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case G_MONTH_DAY:
				value = m_generator.getGMonthDay(pattern, enumeration, whiteSpace, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case G_DAY:
				value = m_generator.getGDay(pattern, enumeration, whiteSpace, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case G_MONTH:
				value = m_generator.getGMonth(pattern, enumeration, whiteSpace, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			// Binary types reuse the length facets, including the 0 to 40 defaults, in the same
			// way strings do.
			case HEX_BINARY:
				value = m_generator.getHexBinary(length, minLength, maxLength, pattern, enumeration, whiteSpace);
				break;
			case BASE64_BINARY:
				value = m_generator.getBase64Binary(length, minLength, maxLength, pattern, enumeration, whiteSpace);
				break;
			// The derived string types from here to ID make the identical getString call as
			// STRING.
			case NORMALIZED_STRING:
				value = m_generator.getString(length, minLength, maxLength, pattern, enumeration, whiteSpace);
				break;
			case TOKEN:
				value = m_generator.getString(length, minLength, maxLength, pattern, enumeration, whiteSpace);
				break;
			case LANGUAGE:
				value = m_generator.getString(length, minLength, maxLength, pattern, enumeration, whiteSpace);
				break;
			case NAME:
				value = m_generator.getString(length, minLength, maxLength, pattern, enumeration, whiteSpace);
				break;
			case NCNAME:
				value = m_generator.getString(length, minLength, maxLength, pattern, enumeration, whiteSpace);
				break;
			case IDREF:
				value = m_generator.getString(length, minLength, maxLength, pattern, enumeration, whiteSpace);
				break;
			case ENTITY:
				value = m_generator.getString(length, minLength, maxLength, pattern, enumeration, whiteSpace);
				break;
			case NM_TOKEN:
				value = m_generator.getString(length, minLength, maxLength, pattern, enumeration, whiteSpace);
				break;
			case ID:
				value = m_generator.getString(length, minLength, maxLength, pattern, enumeration, whiteSpace);
				break;
			// Every integer-derived type calls getDecimal exactly as DECIMAL does, so sign and
			// range limits depend entirely on the facets read from the type and the restrictions.
			case INTEGER:
				value = m_generator.getDecimal(totalDigits, fractionDigits, pattern, whiteSpace, enumeration, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case NON_POSITIVE_INTEGER:
				value = m_generator.getDecimal(totalDigits, fractionDigits, pattern, whiteSpace, enumeration, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case NEGATIVE_INTEGER:
				value = m_generator.getDecimal(totalDigits, fractionDigits, pattern, whiteSpace, enumeration, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case LONG:
				value = m_generator.getDecimal(totalDigits, fractionDigits, pattern, whiteSpace, enumeration, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case INT:
				value = m_generator.getDecimal(totalDigits, fractionDigits, pattern, whiteSpace, enumeration, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case SHORT:
				value = m_generator.getDecimal(totalDigits, fractionDigits, pattern, whiteSpace, enumeration, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case BYTE:
				value = m_generator.getDecimal(totalDigits, fractionDigits, pattern, whiteSpace, enumeration, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case NON_NEGATIVE_INTEGER:
				value = m_generator.getDecimal(totalDigits, fractionDigits, pattern, whiteSpace, enumeration, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			// Unsigned variants likewise rely on their minInclusive and maxInclusive facets rather
			// than on separate generator methods.
			case UNSIGNED_LONG:
				value = m_generator.getDecimal(totalDigits, fractionDigits, pattern, whiteSpace, enumeration, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case UNSIGNED_INT:
				value = m_generator.getDecimal(totalDigits, fractionDigits, pattern, whiteSpace, enumeration, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case UNSIGNED_SHORT:
				value = m_generator.getDecimal(totalDigits, fractionDigits, pattern, whiteSpace, enumeration, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case UNSIGNED_BYTE:
				value = m_generator.getDecimal(totalDigits, fractionDigits, pattern, whiteSpace, enumeration, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			case POSITIVE_INTEGER:
				value = m_generator.getDecimal(totalDigits, fractionDigits, pattern, whiteSpace, enumeration, maxInclusive, maxExclusive, minInclusive, minExclusive);
				break;
			}
			}
		}
		// Stays null on every path that skips the switch or matches none of its cases.
		return value;
	}
}
