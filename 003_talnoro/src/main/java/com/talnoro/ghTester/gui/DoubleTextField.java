package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.gui.ErrorTextField;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * A text field that allows only valid floating point numbers. Optionally
 * restricts to positive floating point numbers and non-zero.
 * 
 */
public class DoubleTextField
extends ErrorTextField
{
   private final double m_minValue;
   /**
    * Is the input for text field restricted on the min value
    */
   private final boolean m_minInclusive;
   private final double m_maxValue;
   /**
    * Is the input for text field restricted on the max value
    */
   private final boolean m_maxInclusive;
   
   /**
    * Whether we globalise numbers.
    */
   private boolean globalise = false;
   
   /**
    * The locale used for globalisation of this field. Defaults to the
    * default locale.
    */
   private Locale locale = null;
   
	

	/**
	 * Instances come only from the static factories, which fix the bounds and their inclusivity.
	 */
	private DoubleTextField(double minValue,
		double maxValue, boolean minInclusive, boolean maxInclusive) {
		m_minValue = minValue;
		m_maxValue = maxValue;
		m_minInclusive = minInclusive;
		m_maxInclusive = maxInclusive;

		initialise();
	}



	/**
	 * Creates a non-zero unsigned number field. Minimum exclusive, maximum inclusive.
	 */
	public static DoubleTextField createUnsignedNonZero()
	{
		// Rejects 0 and anything below it, and accepts values up to Double.MAX_VALUE.
		return new DoubleTextField( 0, Double.MAX_VALUE, false, true );
	}
	
	/**
	 * If set to true, then setText and getText will attempt to globalise and deGlobalise numbers
	 * respectively.
	 */
	public void setGlobalisation (boolean globaliseFlag)
	{
	    globalise = globaliseFlag;
	    // need to make sure that when globalisation toggles, we update the tool tip
	    setToolTipText (getErrorToolTipText ());
	}
	
	/**
	 * Sets the locale to use when doing globalisation conversion.
	 */
	protected void setGlobalisationLocale (Locale locale)
	{
	    this.locale = locale;
	}
	
	private Locale getGlobalisationLocale ()
	{
	    // Fixed to the default locale at first use. Later changes to the JVM default are not
	    // picked up.
	    if (locale == null)
	        locale = Locale.getDefault();
	    return locale;
	}
	
	/**
	 * Convert the given double to a locale specific string.
	 * @return a locale specific string or the original number as a string if not globalising.
	 */
	private String globaliseNumber (double input)
	{
	    return globaliseNumber(input, false);
	}
	
	/**
	 * Converts a double to a string, possibly in scientific notation. 
	 * @param saneFormatting If true, then numbers larger than 1E6 or smaller than -1E6 are
	 * displayed in scientific notation. If false, then standard format is used.
	 */
	private String globaliseNumber (double input, boolean saneFormatting)
	{
	    if (globalise)
	    {
	        DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance (getGlobalisationLocale());
	        // Only the tooltip asks for this. In an English locale, Double.MAX_VALUE shows as
	        // "1.7976931349E308" rather than hundreds of digits.
	        if (saneFormatting && (input > 1000000.0 || input < -1000000.0))
	            formatter.applyPattern("0.##########E0");
	        return formatter.format(input);
	    }
	    else
	        return String.valueOf(input);
	}
	
	/**
	 * Converts a locale specific string back to the underlying double value.
	 */
	private double deGlobaliseString (String input) throws ParseException
	{
	    // replace regular spaces with non-breaking spaces, which some locales use as the grouping separator
	    String spacesCorrected = input.replaceAll(" ", "\u00a0");
	    // parse reads the leading number and ignores trailing text, so "12abc" gives 12. Text with
	    // no leading number throws ParseException.
	    NumberFormat formatter = NumberFormat.getInstance(getGlobalisationLocale());
	    Number no = formatter.parse(spacesCorrected);
	    return no.doubleValue();
	}

	@Override
	public void setText(String t) {
	    
	    // Without globalisation, the text is stored exactly as given.
	    if (t == null || !globalise)
	        super.setText(t);

	    else
	    {
	        // if we're globalising and the given string isn't a double, it is set unchanged
	        double number;
	        try
	        {
	            // The incoming text is expected in Java's own format, with a dot as decimal
	            // separator.
	            number = Double.parseDouble(t);
	        }
	        catch (NumberFormatException e)
	        {
	            super.setText (t);
	            return;
	        }

	        super.setText(globaliseNumber(number));
	    }
	}
	
	@Override
	public String getText(){

	    // Returns Java's canonical form, so callers can use Double.parseDouble whatever the
	    // locale. E.g. German "1.234,5" becomes "1234.5". Text that does not parse is returned
	    // unchanged.
	    if (globalise)
	    {
	        
	        double content = 0;
	        try
	        {
	            content = deGlobaliseString (super.getText());
	        }
	        catch (ParseException e)
	        {
	            // can happen if string not a number, or just blank or whatever.
	            return super.getText();
	        }
	        
	        return String.valueOf(content);
	    }
		else return super.getText();
	}
	
	/**
	 * Used to get the raw text as shown in the field instead of as globalised.
	 * That is just put the true String out and not attempt to de-calculate.
	 */
	public String getRawText () 
	{
		return super.getText();
	}

	/**
	 * Text is always parsed with the locale's format, even when globalisation is off. An exclusive
	 * bound rejects equality, so with createUnsignedNonZero, "0" fails and "0.001" passes.
	 */
	protected boolean isValid(String text) {
		try {
			double val = deGlobaliseString(text);
			// the whole text, but for trailing spaces, must be consumed, not only a leading number
			ParsePosition pos = new ParsePosition(0);
			NumberFormat.getInstance(getGlobalisationLocale()).parse(text.replaceAll(" ", "\u00a0"), pos);
			if (pos.getIndex() != text.trim().length())
			{
				return false;
			}
			
			// condition of min being inclusive but val being less than min, or
			// min being exclusive and val being less than or equal to min
			if( ( m_minInclusive && val < m_minValue ) || ( !m_minInclusive && val <= m_minValue ) )
			{
				return false;
			}
			
			if( ( m_maxInclusive && val > m_maxValue ) || ( !m_maxInclusive && val >= m_maxValue ) )
			{
				return false;
			}
		} catch (ParseException e) {
			return false;
		}

		return true;
	}

	/**
	 * The message is picked by which bounds are inclusive, with both bounds formatted for the
	 * locale and in scientific form when large.
	 */
	protected String getErrorToolTipText() {
		if (m_minInclusive && m_maxInclusive) {
			return MessageFormat.format (GHMessages.DoubleTextField_valueMustBeFloating,
					globaliseNumber(m_minValue, true),
					globaliseNumber(m_maxValue, true));
		} else if (!m_minInclusive && m_maxInclusive) {
			return MessageFormat.format (GHMessages.DoubleTextField_exclusive1,
					globaliseNumber(m_minValue, true),
					globaliseNumber(m_maxValue, true));
		} else if (m_minInclusive && !m_maxInclusive) {
			return MessageFormat.format (GHMessages.DoubleTextField_exclusive2,
					globaliseNumber(m_minValue, true),
					globaliseNumber(m_maxValue, true));
		} else
			// both exclusive
			return MessageFormat.format (GHMessages.DoubleTextField_bothExclusive,
					globaliseNumber(m_minValue, true),
					globaliseNumber(m_maxValue, true));
	}
}
