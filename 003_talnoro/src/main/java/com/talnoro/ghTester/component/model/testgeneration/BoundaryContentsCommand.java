/*
 * Works out, once in the constructor, the inclusive limits of a schema field and hands them out by
 * cycle: the minimum on cycle 0 and the maximum on cycle 1. Time and numeric types store the
 * minInclusive and maxInclusive facet text unchanged. String and hexBinary types store minimum and
 * maximum lengths plus pattern, whitespace and enumeration facets, which the value generator turns
 * into text on each call. A facet on the field's own restrictions overrides the one on its XSD
 * type, and each limit found adds one to the count from getContentsCount.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Restriction;
import com.talnoro.schema.Restrictions;
import com.talnoro.schema.spi.xsd.internal.XSDTYPE;
import com.talnoro.schema.spi.xsd.internal.XSDUtils;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ConstrainingFacet;

import java.util.List;
import java.util.Random;

/**
 * Boundary Contents Generation Command for messages fields based on AssocDefs with regex, enumeration or length based
 * limitations.
 */
public class BoundaryContentsCommand implements IContentsCommand {
	
	private static final int TIMEBASED = 0;
	private static final int NUMERICBASED = 1;
	private static final int STRINGBASED = 2;
	private static final int HEXBINARYBASED = 3;

	private final XSDPrimitiveTypeValueGenerator m_valueGenerator;
	private final AssocDef m_ad;

	// data entries
	private int m_boundaryCount = 0;
	/**
	 * Form code; -1 when the type is unknown or matches none of the branches, in which case
	 * generateContents returns null.
	 */
	private int m_type = -1;
	private String m_minInclusive,m_maxInclusive;
	private String m_minLength,m_maxLength;
	private String m_pattern;
	/**
	 * Values of all enumeration facets on the field, in list order; null when there are none, and
	 * passed to the generator along with the length.
	 */
	private String[] m_enumeration;
	private String m_whiteSpace;
	
	public BoundaryContentsCommand(MessageFieldNode node) {
		m_ad = node.getAssocDef();
		m_valueGenerator = new XSDPrimitiveTypeValueGenerator(new Random());
		X_initialise();
	}
	
	@Override
	public Object generateContents(int cycleCount) {

		// E.g. minLength 2 and maxLength 8 give length 2 on cycle 0 and 8 on cycle 1; without a
		// minimum both cycles use 8.
		final String firstLength = m_minLength != null ? m_minLength : m_maxLength;
		if( m_type == TIMEBASED|| m_type == NUMERICBASED ){
			if (cycleCount == 0 ){
				// Falls back to the maximum so a field bounded only above still gives a value on
				// cycle 0, in line with a count of 1.
				return m_minInclusive != null ? m_minInclusive : m_maxInclusive;
			}
			else if (cycleCount == 1 ){
				return m_maxInclusive;
			}
		}
		else if( m_type == STRINGBASED ){
			if( cycleCount == 0){
				return m_valueGenerator.getString(firstLength, firstLength, firstLength, m_pattern, m_enumeration, m_whiteSpace);
			}
			else if (cycleCount == 1 ){
				return m_valueGenerator.getString(m_maxLength, m_maxLength, m_maxLength, m_pattern, m_enumeration, m_whiteSpace);
			}
		}
		else if( m_type == HEXBINARYBASED ){
			if( cycleCount == 0){
				return m_valueGenerator.getHexBinary(firstLength, firstLength, firstLength, m_pattern, m_enumeration, m_whiteSpace);
			}
			else if (cycleCount == 1 ){
				return m_valueGenerator.getHexBinary(m_maxLength, m_maxLength, m_maxLength, m_pattern, m_enumeration, m_whiteSpace);
			}
		}
		
		return null;
	}

	@Override
	public int getContentsCount() {
		return m_boundaryCount;
	}

	@Override
	public int compareTo(IContentsCommand o) {
		return getDisplayName().compareTo(o.getDisplayName());
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public void setValue(final String value) {
		// no-op
	}
	
	@Override
	public boolean isEditable() {
		return false;
	}


	@Override
	public String getDisplayName() {
		return "Boundary";
	}
	

	@Override
	public String getDisplayDescription(int cycleCount) {
		
		if (cycleCount == 0 ){
			return "Bound lower";
		}
		else if (cycleCount == 1 ){
			return "Bound upper";
		}
		
		return "";
	}
	
	/**
	 * initialise to determine what form 
	 */
	private void X_initialise() {
		XSDTYPE xsdType = XSDUtils.getXSDTypeEnumFromAssocDefID(m_ad.getID());
		if (xsdType != null) {

			// The limits are used as given with no step, so all three time types share one branch
			// and all three numeric types another.
			if (xsdType.inheritsFrom(XSDTYPE.DATE_TIME) ||
 				xsdType.inheritsFrom(XSDTYPE.TIME) ||
 				xsdType.inheritsFrom(XSDTYPE.DATE) ) {
				m_type= TIMEBASED;
				X_setInclusiveLimits(xsdType);
 			} else if (xsdType.inheritsFrom(XSDTYPE.DECIMAL) ||
                    	xsdType.inheritsFrom(XSDTYPE.FLOAT) ||
                    		xsdType.inheritsFrom(XSDTYPE.DOUBLE)) {
                    m_type= NUMERICBASED;
                    X_setInclusiveLimits(xsdType);
			} else if( xsdType.inheritsFrom(XSDTYPE.STRING)){
				m_type= STRINGBASED;
				X_setLengthLimits(xsdType);
			} else if( xsdType.inheritsFrom(XSDTYPE.HEX_BINARY)){
				m_type= HEXBINARYBASED;
				X_setLengthLimits(xsdType);
			}
		}		
	}
	
	private void X_setInclusiveLimits(XSDTYPE xsdType) {
		m_minInclusive = xsdType.getMinInclusive();
		m_maxInclusive = xsdType.getMaxInclusive();
		if (m_ad.hasRestrictions()) {
			final Restrictions restrictions = m_ad.getRestrictionsChild();
			final Restriction restrictionL = restrictions.getRestrictionOfFacetType(ConstrainingFacet.MININCLUSIVE);
			if (restrictionL != null) {
				m_minInclusive = restrictionL.getValue();
			}
			final Restriction restrictionU = restrictions.getRestrictionOfFacetType(ConstrainingFacet.MAXINCLUSIVE);
			if (restrictionU != null) {
				m_maxInclusive = restrictionU.getValue();
			}
		}
		if (m_minInclusive != null) {
			m_boundaryCount++;
		}
		if (m_maxInclusive != null) {
			m_boundaryCount++;
		}
	}
	
	private void X_setLengthLimits(XSDTYPE xsdType) {
		m_minLength = xsdType.getMinLength();
		m_maxLength = xsdType.getMaxLength();
		m_pattern = xsdType.getPattern();
		m_whiteSpace = xsdType.getWhiteSpace();
		
		if (m_ad.hasRestrictions()) {
			final Restrictions restrictions = m_ad.getRestrictionsChild();
			final Restriction restrictionMinL = restrictions.getRestrictionOfFacetType(ConstrainingFacet.MINLENGTH);
			if (restrictionMinL != null) {
				m_minLength = restrictionMinL.getValue();
			}
			final Restriction restrictionMaxL = restrictions.getRestrictionOfFacetType(ConstrainingFacet.MAXLENGTH);
			if (restrictionMaxL != null) {
				m_maxLength = restrictionMaxL.getValue();
			}
	
			final Restriction restrictionPattern = restrictions.getRestrictionOfFacetType(ConstrainingFacet.PATTERN);			
			if (restrictionPattern != null) {
				m_pattern = restrictionPattern.getValue();
			}
			
			final Restriction whiteSpace = restrictions.getRestrictionOfFacetType(ConstrainingFacet.WHITESPACE);
			if (whiteSpace != null) {
				m_whiteSpace = whiteSpace.getValue();
			}
			
			// Enumeration values come only from the field's own restrictions, never from the type.
			final List<Restriction> enum_l = restrictions.getRestrictionsOfFacetType( ConstrainingFacet.ENUMERATION );
			if( enum_l.size() != 0 ){
				m_enumeration = new String[enum_l.size()];
				for( int i = 0 ; i < enum_l.size() ; i++ ){
					m_enumeration[i] = enum_l.get(i).getValue();
				}
			}
		}
		
		// A minimum length of zero is kept and counted here, since zero is itself an allowed
		// length.
		if (m_minLength != null) {
			m_boundaryCount++;
		}

		if (m_maxLength != null) {
			m_boundaryCount++;
		}
	}		
}
