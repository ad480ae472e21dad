/*
 * Works out, once in the constructor, the values or lengths that lie just outside the limits of a
 * schema field, then hands them out by cycle number. The field's XSD type picks one of four forms.
 * Time and numeric types store ready-made limit strings. String and hexBinary types store
 * out-of-range lengths, which the value generator turns into text on each call. An inclusive limit
 * is moved outward by a step command chosen for the type: one second or one day for times and
 * dates, one for decimals, and 0.1 for floats and doubles. The number of limits found tells
 * callers how many cycles to request.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Restriction;
import com.talnoro.schema.Restrictions;
import com.talnoro.schema.spi.xsd.internal.XSDTYPE;
import com.talnoro.schema.spi.xsd.internal.XSDUtils;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ConstrainingFacet;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Produces values just outside a field's limits. An exclusive bound is used as given, and an
 * inclusive bound is stepped one unit outward. For string and hexBinary types the lengths are one
 * below the minimum and one above the maximum. Cycle 0 yields the lower value, or the upper when
 * there is no lower, and cycle 1 the upper.
 */
public class BeyondBoundaryContentsCommand implements IContentsCommand {

	/**
	 * Form codes stored in m_type; it stays -1 when the XSD type is unknown or matches none of the
	 * branches, and generateContents then returns null for every cycle.
	 */
	private static final int TIMEBASED = 0;
	private static final int NUMERICBASED = 1;
	private static final int STRINGBASED = 2;
	private static final int HEXBINARYBASED = 3;

	/**
	 * Builds string and hexBinary values from the stored length, pattern and whitespace settings,
	 * using a new Random created for each command.
	 */
	private final XSDPrimitiveTypeValueGenerator m_valueGenerator;
	private final AssocDef m_ad;

	// data entries
	private int m_boundaryCount = 0;
	private int m_type = -1;
	/**
	 * Out-of-range limits as text: either an exclusive facet used unchanged or an inclusive facet
	 * already stepped outward; null when neither exists or stepping failed.
	 */
	private String m_lowerLimit,m_upperLimit;
	/**
	 * Lengths already shifted, the minimum down by one and the maximum up by one, kept as decimal
	 * text for the generator; null when that limit is absent or the minimum was zero.
	 */
	private String m_minLength,m_maxLength;
	/**
	 * Pattern and whitespace facets are passed to the generator as read, without change.
	 */
	private String m_pattern;
	private String m_whiteSpace;
	
	/**
	 * All limits are resolved here, so the other methods only read stored fields; a non-numeric
	 * length or numeric limit makes this constructor throw the NumberFormatException from parsing.
	 */
	public BeyondBoundaryContentsCommand(MessageFieldNode node) {
		m_ad = node.getAssocDef();
		m_valueGenerator = new XSDPrimitiveTypeValueGenerator(new Random());
		X_initialise();
	}
	
	@Override
	public Object generateContents(int cycleCount) {

		// Cycle 0 uses the minimum length when there is one, e.g. minLength 3 and maxLength 10,
		// stored as "2" and "11", give length 2 on cycle 0 and 11 on cycle 1, while with no
		// minimum both cycles use 11.
		final String firstLength = m_minLength != null ? m_minLength : m_maxLength;
		if( m_type == TIMEBASED|| m_type == NUMERICBASED ){
			if (cycleCount == 0 ){
				// Falls back to the upper limit so a field with only an upper bound still yields
				// one value on cycle 0, in line with a boundary count of 1.
				return m_lowerLimit != null ? m_lowerLimit : m_upperLimit;
			}
			else if (cycleCount == 1 ){
				return m_upperLimit;
			}
		}
		else if( m_type == STRINGBASED ){
			if( cycleCount == 0){
				// The stepped-out minimum length, or the maximum when there is none, fills all three
				// length arguments. No enumeration is passed, unlike the in-bounds command.
				return m_valueGenerator.getString(firstLength, firstLength, firstLength, m_pattern, null, m_whiteSpace);
			}
			else if (cycleCount == 1 ){
				return m_valueGenerator.getString(m_maxLength, m_maxLength, m_maxLength, m_pattern, null, m_whiteSpace);
			}
		}
		else if( m_type == HEXBINARYBASED ){
			if( cycleCount == 0){
				return m_valueGenerator.getHexBinary(firstLength, firstLength, firstLength, m_pattern, null, m_whiteSpace);
			}
			else if (cycleCount == 1 ){
				return m_valueGenerator.getHexBinary(m_maxLength, m_maxLength, m_maxLength, m_pattern, null, m_whiteSpace);
			}
		}
		
		// Reached for cycles other than 0 and 1 and for unrecognised types.
		return null;
	}

	@Override
	public int getContentsCount() {
		// Number of limits found, from 0 to 2, which callers use as the number of cycles; it is
		// computed once during initialisation.
		return m_boundaryCount;
	}

	@Override
	public int compareTo(IContentsCommand o) {
		// Orders commands alphabetically by display label, so any two instances of this class
		// compare equal.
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
		return "Beyond Boundary";
	}
	

	@Override
	public String getDisplayDescription(int cycleCount) {
		
		if (cycleCount == 0 ){
			// Cycle 0 is labelled lower even when it actually returns the upper limit because no
			// lower one exists.
			return "!Bound lower";
		}
		else if (cycleCount == 1 ){
			return "!Bound upper";
		}
		
		return "";
	}
	
	/**
	 * initialise to determine what form 
	 */
	private void X_initialise() {
		// Maps the field's association definition to its XSD type; null leaves m_type at -1 and
		// the count at 0.
		XSDTYPE xsdType = XSDUtils.getXSDTypeEnumFromAssocDefID(m_ad.getID());
		if (xsdType != null) {

			// The first matching branch wins, so a type that inherits from more than one listed
			// base takes the earliest one and its step command.
			if (xsdType.inheritsFrom(XSDTYPE.DATE_TIME)) {
				m_type= TIMEBASED;
				// Each call creates a new step command whose date format is used only during this
				// initialisation.
				X_setUpperLowerLimits(new DateTimeCommand(),xsdType);
			} else if (xsdType.inheritsFrom(XSDTYPE.TIME)) {
				m_type= TIMEBASED;
				X_setUpperLowerLimits(new TimeCommand(),xsdType);
			} else if (xsdType.inheritsFrom(XSDTYPE.DATE)) {
				m_type= TIMEBASED;
				X_setUpperLowerLimits(new DateCommand(),xsdType);
			} else if (xsdType.inheritsFrom(XSDTYPE.DECIMAL)) {
				m_type= NUMERICBASED;
				X_setUpperLowerLimits(new DecimalCommand(),xsdType);
			} else if (xsdType.inheritsFrom(XSDTYPE.FLOAT)) {
				m_type= NUMERICBASED;
				X_setUpperLowerLimits(new FloatCommand(),xsdType);
			} else if (xsdType.inheritsFrom(XSDTYPE.DOUBLE)) {
				m_type= NUMERICBASED;
				X_setUpperLowerLimits(new DoubleCommand(),xsdType);
			} else if( xsdType.inheritsFrom(XSDTYPE.STRING)){
				m_type= STRINGBASED;
				X_setLengthLimits(xsdType);
			} else if( xsdType.inheritsFrom(XSDTYPE.HEX_BINARY)){
				m_type= HEXBINARYBASED;
				X_setLengthLimits(xsdType);
			}
		}
	}
	
	/**
	 * @param upperLowerCommand interface with methods specific to the upper or lower limit type
	 */
	private void X_setUpperLowerLimits(UpperLowerCommand upperLowerCommand, XSDTYPE xsdType) {
		// Should it be MinExclusive or MinInclusive ?
		m_lowerLimit = xsdType.getMinExclusive();
		// Exclusive limits are already outside the allowed range, so they are taken as is; a facet
		// on the field's own restrictions overrides the type's value.
		m_upperLimit = xsdType.getMaxExclusive();
		if (m_ad.hasRestrictions()) {
			final Restrictions restrictions = m_ad.getRestrictionsChild();
			final Restriction restrictionL = restrictions.getRestrictionOfFacetType(ConstrainingFacet.MINEXCLUSIVE);
			if (restrictionL != null) {
				m_lowerLimit = restrictionL.getValue();
			}
			final Restriction restrictionU = restrictions.getRestrictionOfFacetType(ConstrainingFacet.MAXEXCLUSIVE);
			if (restrictionU != null) {
				m_upperLimit = restrictionU.getValue();
			}
			
		}
		// An exclusive lower limit counts directly; otherwise the inclusive minimum is looked up
		// and stepped one unit down, e.g. minInclusive 10 on a decimal becomes 9.
		if (m_lowerLimit != null) {
			m_boundaryCount++;
		} else {
			m_lowerLimit = xsdType.getMinInclusive();
			if (m_ad.hasRestrictions()) {
				final Restrictions restrictions = m_ad.getRestrictionsChild();
				final Restriction restrictionL = restrictions.getRestrictionOfFacetType(ConstrainingFacet.MININCLUSIVE);
				if (restrictionL != null) {
					m_lowerLimit = restrictionL.getValue();
				}
			}
			if (m_lowerLimit != null) {
				// A time or date step command returns null when the text cannot be parsed, and the
				// limit is then dropped and not counted.
				m_lowerLimit = upperLowerCommand.decrementLower(m_lowerLimit);
				if (m_lowerLimit != null) {
					m_boundaryCount++;
				}
			}
		}
		if (m_upperLimit != null) {
			m_boundaryCount++;
		} else {
			m_upperLimit = xsdType.getMaxInclusive();
			if (m_ad.hasRestrictions()) {
				final Restrictions restrictions = m_ad.getRestrictionsChild();
				final Restriction restrictionU = restrictions.getRestrictionOfFacetType(ConstrainingFacet.MAXINCLUSIVE);
				if (restrictionU != null) {
					m_upperLimit = restrictionU.getValue();
				}
			}
			if (m_upperLimit != null) {
				// Steps the inclusive maximum one unit up, e.g. maxInclusive 2020-12-31 on a date
				// becomes 2021-01-01.
				m_upperLimit = upperLowerCommand.incrementUpper(m_upperLimit);
				if (m_upperLimit != null) {
					m_boundaryCount++;
				}
			}
		}
	}
	
	/**
	 * Reads the length, pattern and whitespace facets from the type and lets the field's own
	 * restrictions override each one. It then shifts the lengths outward and counts each length
	 * that is present.
	 */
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
		}
		
		// A minimum length of zero has no shorter length below it, since one less would be -1, so
		// it is dropped and not counted.
		if (m_minLength != null && Integer.parseInt(m_minLength) == 0) {
			m_minLength = null;
		}
		if (m_minLength != null) {
			// E.g. minLength "3" becomes "2"; Integer.parseInt throws on non-numeric text.
			m_minLength = Integer.toString(Integer.parseInt(m_minLength)-1);
			m_boundaryCount++;
		}

		if (m_maxLength != null) {
			// E.g. maxLength "10" becomes "11", the shortest length that exceeds it.
			m_maxLength = Integer.toString(Integer.parseInt(m_maxLength)+1);
			m_boundaryCount++;
		}
	}
	
	//////////////
	// commands
	//////////////
	
	private interface UpperLowerCommand {
		/**
		 * Each implementation returns the given limit moved one step outward, as text in the same
		 * form, or null where it cannot parse the text.
		 */
		public String incrementUpper(String originalString);
		public String decrementLower(String originalString);
	}
	
	private class DateTimeCommand implements UpperLowerCommand {

		/**
		 * Handles only the date and the time to whole seconds; text after the seconds is set aside
		 * before parsing and appended again after formatting.
		 */
		private final DateFormat m_datTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		@Override
		public String incrementUpper(String originalString) {
            try {

            	String minString = "";
            	String trailingText = "";
            	
            	// text further down string does not start and end : 
            	String justDate = originalString;
            	
            	// remove any negative sign - troublesome in date parsing
            	if( originalString.startsWith("-")){
            		// The sign is removed before parsing and put back in front of the formatted
            		// result.
            		minString = "-";
            		justDate = justDate.substring(1);
            	}	
            	
            	// incase there are extra characters on the end of the date and time exclude them
            	int datePointer = justDate.indexOf("T");
            	if( datePointer != -1 ){
            		datePointer = justDate.indexOf(":", datePointer);
            		if (datePointer!= -1 ){
            			datePointer = justDate.indexOf(":", datePointer+1);
            			// E.g. "2020-01-01T10:00:00Z" has its second colon at index 16, so "Z"
            			// from index 19 on is set aside and the result is "2020-01-01T10:00:01Z".
            			if( datePointer!= -1 && justDate.length() > datePointer+3 ){
            				trailingText = justDate.substring(datePointer+3);
            				justDate = justDate.substring(0,datePointer+3);
            			}
            		}
            	}
            	
                // Parsing, the Calendar and formatting all use the default time zone, so adding a
                // second moves the reading forward by one second and rolls the date over, e.g.
                // 23:59:59 becomes 00:00:00 of the next day.
                Date nextDate = m_datTimeFormat.parse(justDate);
                Calendar c = Calendar.getInstance();
                c.setTime(nextDate);
                c.add(Calendar.SECOND,+1);
                String formatDate = m_datTimeFormat.format(c.getTime());
                
                return minString+formatDate+trailingText;
                
            } catch (ParseException ex) {
                // nothing
            }
            
            // Returned when the text does not match the pattern; the caller then leaves this limit
            // out of the count.
            return null;
		}

		@Override
		public String decrementLower(String originalString) {
            try {
            	String minString = "";
            	String trailingText = "";
            	
            	// text further down string does not start and end : 
            	String justDate = originalString;
            	
            	// remove any negative sign - troublesome in date parsing
            	if( originalString.startsWith("-")){
            		minString = "-";
            		justDate = justDate.substring(1);
            	}	
            	
            	// incase there are extra characters on the end of the date and time exclude them
            	int datePointer = justDate.indexOf("T");
            	if( datePointer != -1 ){
            		datePointer = justDate.indexOf(":", datePointer);
            		if (datePointer!= -1 ){
            			datePointer = justDate.indexOf(":", datePointer+1);
            			if( datePointer!= -1 && justDate.length() > datePointer+3 ){
            				trailingText = justDate.substring(datePointer+3);
            				justDate = justDate.substring(0,datePointer+3);
            			}
            		}
            	}                
            	
                Date nextDate = m_datTimeFormat.parse(justDate);
                Calendar c = Calendar.getInstance();
                c.setTime(nextDate);
                // Subtracting one second turns e.g. 2020-03-01T00:00:00 into 2020-02-29T23:59:59.
                c.add(Calendar.SECOND,-1);
                String formatDate = m_datTimeFormat.format(c.getTime());
                
                return minString+formatDate+trailingText;
                
            } catch (ParseException ex) {
                // nothing
            }
            
            return null;
		}
	}
	
	private class TimeCommand implements UpperLowerCommand {

		/**
		 * Only the time of day is parsed and formatted, with no date part.
		 */
		private final DateFormat m_timeFormat = new SimpleDateFormat("HH:mm:ss");
		
		@Override
		public String incrementUpper(String originalString) {				
            try {

            	String minString = "";
            	String trailingText = "";
            	
            	// text further down string does not start and end : 
            	String justTime = originalString;
            	
            	// remove any negative sign - troublesome in date parsing
            	if( originalString.startsWith("-")){
            		minString = "-";
            		justTime = justTime.substring(1);
            	}	
          	
            	// incase there are extra characters on the end of the date and time exclude them
            	int timePointer = justTime.indexOf(":");
            	if( timePointer!= -1 ){
            		timePointer = justTime.indexOf(":", timePointer+1);
            		// E.g. "10:00:00+01:00" has its second colon at index 5, so "+01:00" is set
            		// aside and the result is "10:00:01+01:00".
            		if( timePointer!= -1 && justTime.length() > timePointer+3 ){
            			trailingText = justTime.substring(timePointer+3);
            			justTime = justTime.substring(0,timePointer+3);
            		}
            	}
            	
                Date nextDate = m_timeFormat.parse(justTime);
                Calendar c = Calendar.getInstance();
                c.setTime(nextDate);
                c.add(Calendar.SECOND,+1);
                // Only the time of day is formatted, so a day rollover is lost: 23:59:59 stepped
                // up gives 00:00:00.
                String formatDate = m_timeFormat.format(c.getTime());
                
                return minString+formatDate+trailingText;
                
            } catch (ParseException ex) {
                // nothing
            }
            
            return null;
		}
				
		@Override
		public String decrementLower(String originalString) {								
            try {                
            	String minString = "";
            	String trailingText = "";
            	
            	// text further down string does not start and end : 
            	String justTime = originalString;
            	
            	// remove any negative sign - troublesome in date parsing
            	if( originalString.startsWith("-")){
            		minString = "-";
            		justTime = justTime.substring(1);
            	}	
            	
            	// incase there are extra characters on the end of the date and time exclude them
            	int timePointer = justTime.indexOf(":");
            	if( timePointer != -1 ){
            		timePointer = justTime.indexOf(":", timePointer+1);
            		if( timePointer!= -1 && justTime.length() > timePointer+3 ){
            			trailingText = justTime.substring(timePointer+3);
            			justTime = justTime.substring(0,timePointer+3);
            		}
            	}
            	
                Date nextDate = m_timeFormat.parse(justTime);
                Calendar c = Calendar.getInstance();
                c.setTime(nextDate);
                // Likewise 00:00:00 stepped down gives 23:59:59.
                c.add(Calendar.SECOND,-1);
                String formatTime = m_timeFormat.format(c.getTime());
	
 				return minString+formatTime+trailingText;
 				
            } catch (ParseException ex) {
                // nothing
            }
            
            return null;			
		}
	}
	
	private class DateCommand implements UpperLowerCommand {

		/**
		 * Works in whole days; text after the day digits is set aside and appended again.
		 */
		private final DateFormat m_dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		@Override
		public String incrementUpper(String originalString) {
            try {
            	String minString = "";
            	String trailingText = "";
            	
            	// text further down string does not start and end : 
            	String justDate = originalString;
            	
            	// remove any negative sign - troublesome in date parsing
            	if( originalString.startsWith("-")){
            		// Removing the sign also keeps the hyphen search below from stopping at it
            		// instead of at the year separator.
            		minString = "-";
            		justDate = justDate.substring(1);
            	}	
            	
            	// incase there are extra characters on the end of the date and time exclude them
            	int datePointer = justDate.indexOf("-");
            	if( datePointer!= -1 ){
            		datePointer = justDate.indexOf("-", datePointer+1);
            		// E.g. "2020-12-31+02:00" has its second hyphen at index 7, so "+02:00" is set
            		// aside and the result is "2021-01-01+02:00".
            		if( datePointer!= -1 && justDate.length() > datePointer+3 ){
            			trailingText = justDate.substring(datePointer+3);
            			justDate = justDate.substring(0,datePointer+3);
            		}
            	}                
            	
                Date nextDate = m_dateFormat.parse(justDate);
                Calendar c = Calendar.getInstance();
                c.setTime(nextDate);
                c.add(Calendar.DAY_OF_MONTH,+1);
                String formatDate = m_dateFormat.format(c.getTime());
                
                return minString+formatDate+trailingText;
                
            } catch (ParseException ex) {
                // nothing
            }
            
            return null;
		}

		@Override
		public String decrementLower(String originalString) {
            try {
            	String minString = "";
            	String trailingText = "";
            	
            	// text further down string does not start and end : 
            	String justDate = originalString;
            	
            	// remove any negative sign - troublesome in date parsing
            	if( originalString.startsWith("-")){
            		minString = "-";
            		justDate = justDate.substring(1);
            	}
            	
            	// incase there are extra characters on the end of the date and time exclude them
            	int datePointer = justDate.indexOf("-");
            	if( datePointer!= -1 ){
            		datePointer = justDate.indexOf("-", datePointer+1);
            		// E.g. "2020-03-01Z" keeps "Z" aside and steps down to "2020-02-29Z".
            		if( datePointer!= -1 && justDate.length() > datePointer+3 ){
            			trailingText = justDate.substring(datePointer+3);
            			justDate = justDate.substring(0,datePointer+3);
            		}
            	}                
            	
                Date nextDate = m_dateFormat.parse(justDate);
                Calendar c = Calendar.getInstance();
                c.setTime(nextDate);
                c.add(Calendar.DAY_OF_MONTH,-1);
                String formatDate = m_dateFormat.format(c.getTime());
                
                return minString+formatDate+trailingText;

            } catch (ParseException ex) {
                // nothing
            }
            
            return null;			
		}
	}
	
	private class DecimalCommand implements UpperLowerCommand {
		@Override
		public String incrementUpper(final String lower) {
            	// Adds exactly one, keeping the input's scale, e.g. "10.50" becomes "11.50";
            	// non-numeric text throws here, since no exception is caught and null is never
            	// returned.
            	return (new BigDecimal(lower)).add(new BigDecimal(1)).toString();
		}
		
		@Override
		public String decrementLower(final String upper) {
            	return (new BigDecimal(upper)).subtract(new BigDecimal(1)).toString();	
		}
	}
	
	private class FloatCommand implements UpperLowerCommand {
		@Override
		public String incrementUpper(final String lower) {
			// Steps by 0.1 in float precision rather than by one unit; non-numeric text throws a
			// NumberFormatException.
			return Float.toString(Float.parseFloat(lower)+0.1f);
		}
		
		@Override
		public String decrementLower(final String upper) {
			return Float.toString(Float.parseFloat(upper)-0.1f);		
		}
	}
	
	private class DoubleCommand implements UpperLowerCommand {
		@Override
		public String incrementUpper(final String lower) {
			// Steps by 0.1 in double precision, e.g. "5" becomes "5.1".
			return Double.toString(Double.parseDouble(lower)+0.1);
		}
		
		@Override
		public String decrementLower(final String upper) {
			return Double.toString(Double.parseDouble(upper)-0.1);		
		}
	}
}
