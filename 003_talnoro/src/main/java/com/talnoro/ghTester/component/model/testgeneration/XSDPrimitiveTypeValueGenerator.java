/*
 * Produces random text values for XML Schema primitive types (string, boolean, float, double,
 * decimal, duration, dateTime, time, date, the g calendar types, hexBinary and base64Binary) that
 * satisfy facet arguments passed in as strings. Most generators first parse their facets and throw
 * IllegalArgumentException on unparsable or conflicting ones. They then take the first branch that
 * applies: pick enumeration members until one passes every facet, else generate from the pattern
 * and retry until the length or range checks pass, else build a value straight from the Random.
 * The looping branches poll Thread.interrupted() and return null once the thread is interrupted.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.stringparser.RegExStringParser;
import com.talnoro.utils.FlexibleDateFormatter;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.RandomStringGenerator;
import com.talnoro.utils.datetime.Duration;
import com.talnoro.utils.datetime.ISO8601DurationParser;
import com.talnoro.utils.regexparser.RegExpParseException;
import com.talnoro.utils.regexparser.RegularExpressionComponent;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Primitive type data generator : Heavy duty version.
 * Generates valid random string values for all primitive types.
 */
public class XSDPrimitiveTypeValueGenerator {

	/**
	 * Source of every random choice made by this class's own code; getRandom() returns this same
	 * instance rather than a new one.
	 */
	private Random m_random = null;
    /**
     * Supplies the random text for the length-only branches of getString and getBase64Binary; it
     * is built over the same Random as m_random.
     */
    private RandomStringGenerator m_generator = null;
	
	/**
	 * Hands the one Random to both this class and the new RandomStringGenerator, so a single
	 * sequence drives every value this object produces.
	 */
	public XSDPrimitiveTypeValueGenerator(Random random) {
		m_random = random;
        m_generator = new RandomStringGenerator(random);
	}
	
	/**
	 * Retrieve the internal random number generator in use.
	 */
	public Random getRandom() {
		return m_random;
	}
	
	/**
	 * Retrieve the internal generator in use.
	 */
	public RandomStringGenerator getGenerator() {
		return m_generator;
	}
	
	/**
	 * Generates an xs:string value. The length facets must parse as non-negative ints. An
	 * enumeration takes precedence over a pattern, and a pattern over plain length-driven
	 * generation. When neither enumeration nor pattern is given, at least one length facet is
	 * required, or the final IllegalArgumentException is thrown. Returns null if the thread is
	 * interrupted, or if matching an enumeration member against the pattern throws ParseException.
	 */
	public String getString(String length, String minLength, String maxLength, String pattern, String[] enumeration, String whiteSpace) 
	throws IllegalArgumentException {
		
		String genString = null;
		
		// A non-null length fixes the size of the generated text; in the enumeration and pattern
		// branches it is checked alongside minLength and maxLength, and in the length-only branch
		// it overrides them.
		boolean isFixedLength = length != null;
		int fixedLengthValue = 0;
		if (isFixedLength) {
			try {
				// Integer.parseInt rejects text such as "abc" or "3.5" with NumberFormatException,
				// which is rewrapped below. The negative-value exception thrown inside this try is
				// not caught by it, because IllegalArgumentException is not a
				// NumberFormatException, so it reaches the caller unchanged.
				fixedLengthValue = Integer.parseInt(length);
				
				if (fixedLengthValue < 0)
					throw new IllegalArgumentException("The 'length' value must be greater than zero");
				
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'length' argument does not contain a valid value");
			}
		}
		
		boolean isMinLength = minLength != null;
		boolean isMaxLength = maxLength != null;
		int minLengthValue = 0;
		if (isMinLength) {
			try {
				minLengthValue = Integer.parseInt(minLength);
				
				if (minLengthValue < 0)
					throw new IllegalArgumentException("The 'minLength' value must be greater than zero");
				
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'minLength' argument does not contain a valid value");
			}
		}
		
		// Without a maxLength facet this stays 1, and that default still takes part in the
		// ordering check and the random length range below; for example minLength "3" on its own
		// gives 3 > 1 and throws.
		int maxLengthValue = 1;
		if (isMaxLength) {
			try {
				maxLengthValue = Integer.parseInt(maxLength);
				
				if (maxLengthValue < 0)
					throw new IllegalArgumentException("The 'maxLength' value must be greater than zero");
				
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'maxLength' argument does not contain a valid value");
			}
		}
		
		// Compares the parsed values, including any defaults: minLength "2" with maxLength "5"
		// passes, while minLength "6" with maxLength "5" throws.
		if (minLengthValue > maxLengthValue)
			throw new IllegalArgumentException("The 'minLength' length value cannot be more than the 'maxLength' value");
		
		
		// Enumeration branch: the result is one of the given members, or null on interruption.
		// Members are drawn repeatedly until one meets every present length facet and, if set, the
		// pattern; the loop has no attempt limit, so it only leaves through acceptance,
		// interruption or an exception. An empty array makes Random.nextInt(0) throw
		// IllegalArgumentException.
		if (enumeration != null) {
			boolean acceptValue = false;
			while (!acceptValue) {
				// Thread.interrupted() clears the interrupt flag while reporting it, so after this
				// returns null the caller sees the flag already reset.
				if (Thread.interrupted())
					return null;
				
				// Draws uniformly and with replacement, so a duplicated member is more likely:
				// {"a", "a", "b"} yields "a" two times in three before the facet checks.
				int randomInt = getRandom().nextInt(enumeration.length);
				genString = enumeration[randomInt];
				
				// Lengths here are String.length() values, that is UTF-16 char counts, not code
				// points or bytes.
				int stringLength = genString.length();
				
				// Check fixed length
				if (isFixedLength && stringLength != fixedLengthValue) {
					acceptValue = false;
					continue;
				}
				
				// Check minimum length
				if (isMinLength && minLengthValue > stringLength) {
					acceptValue = false;
					continue;
				}
				
				// Check maximum length
				if (isMaxLength && maxLengthValue < stringLength) {
					acceptValue = false;
					continue;
				}
				
				// Check pattern
				if (pattern != null) {
					try {
						// Constructing our pattern matcher with each test is a bit naughty...
						RegExStringParser parser = new RegExStringParser(genString);
						// The member text, not a converted value, is matched; a false result sends
						// the loop round for another draw.
						acceptValue = parser.matches(pattern);
						
					} catch (ParseException e) {
						// An unparsable pattern ends the whole call with null here, whereas the
						// pattern branch below reports a bad pattern as IllegalArgumentException.
						return null;
					}
				} else {
					// With no pattern, passing the length checks is enough for acceptance.
					acceptValue = true;
				}
			}
			
			return genString;
		}
		
		
		// Pattern branch: the pattern is compiled once, then candidates are generated from it and
		// any that break a present length facet are discarded and regenerated.
		if (pattern != null) {
			// Use the RegularExpressionComponent utility to generate a random string
			try {
				
		        // A pattern the component cannot parse raises RegExpParseException, rethrown below
		        // as IllegalArgumentException with the same message.
		        RegularExpressionComponent component = new RegularExpressionComponent(pattern);
		        boolean acceptValue = false;
		        while (!acceptValue) {
		        	
		        	if (Thread.interrupted())
		        		return null;
		        	
		            // Each call produces a fresh candidate; nothing from an earlier rejected one
		            // is reused.
		            genString = component.generateRandomString();
		            int stringLength = genString.length();
		            
		            // Check fixed length
		            if (isFixedLength && stringLength != fixedLengthValue) {
		                acceptValue = false;
		                continue;
		            }
		            
		            // Check minimum length
		            if (isMinLength && stringLength < minLengthValue) {
		            	acceptValue = false;
		                continue;
		            }
		            
		            // Check maximum length
		            if (isMaxLength && stringLength > maxLengthValue) {
		                acceptValue = false;
		                continue;
		            }
		            
		            // Reaching this point means every present length facet held, so the candidate
		            // is kept.
		            acceptValue = true;
		        }
		        
		        return genString;
		        
			} catch (RegExpParseException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		}
		
		// Length-only branch: this method picks only the length, and RandomStringGenerator
		// supplies the characters.
		if (isFixedLength || isMinLength || isMaxLength) {			
			// Fixed length value
			int stringLength = 0;
			if (isFixedLength) {							
				stringLength = fixedLengthValue;
			} else {
				// Variable length string, pick a random length within the bound
				// Make sure we have a sane range to work with!
				int randomInt = 0;
				// nextInt(n) returns 0 to n-1, so minLength 2 and maxLength 5 yield lengths 2, 3
				// or 4. When both bounds are equal the guard skips nextInt, which throws for 0,
				// and the length is just the minimum.
				if (maxLengthValue > minLengthValue) {
					randomInt = getRandom().nextInt(maxLengthValue - minLengthValue);
				}
				
				// With only maxLength "4", minLengthValue stays 0 and the length falls in 0 to 3;
				// with only length "6", this else is not reached and the length is 6.
				stringLength = minLengthValue + randomInt;
			}
			
			if (Thread.interrupted()) {
				return null;
			}

			// The interrupt check just above runs once before this single call, since the
			// length-only branch has no retry loop.
			genString = getGenerator().getRandomStringFromLength(stringLength);

			return genString;
		}
		
		// We cannot generate a default value string; a length value must be specified!
		throw new IllegalArgumentException("You must specify a 'fixedLength', 'minLength' or 'maxLength' argument in order to generate valid 'string' values");
	}
	
	
	/**
	 * Generates an xs:boolean value. With a pattern, the first string generated from it is
	 * returned without any check; otherwise nextBoolean gives "true" or "false" with equal odds.
	 * No enumeration is accepted, and this method never polls for interruption.
	 */
	public String getBoolean(String pattern, String whiteSpace) 
	throws IllegalArgumentException {
		
		String genBoolean = null;
		
		if (pattern != null) {
			
			// Use the RegularExpressionComponent utility to generate a random string
			try {
				
		        RegularExpressionComponent component = new RegularExpressionComponent(pattern);
		        genBoolean = component.generateRandomString();
				
			} catch (RegExpParseException e) {
				// Pattern parse failures surface as IllegalArgumentException carrying the
				// component's message.
				throw new IllegalArgumentException(e.getMessage());
			}
			
		} else {
			genBoolean = Boolean.toString(getRandom().nextBoolean());
		}
		
		return genBoolean;
	}
	
	/**
	 * Generates an xs:float value within the given bounds, using the same enumeration, pattern,
	 * uniform order as getString. Bounds go through Float.parseFloat, so text such as "-2.5" or
	 * "1e3" is accepted, and unparsable text throws IllegalArgumentException.
	 */
	public String getFloat(String pattern, String[] enumeration, String whiteSpace, 
			String maxInclusive, String maxExclusive, String minInclusive, String minExclusive) 
	throws IllegalArgumentException {
		
		String genFloat = null;
		
		// Decode the segment range values, minInclusive and minExclusive are exclusive and so
		// cannot be set simultanously. Same goes for maxInclusive and maxExclusive
		
		float minimumValue = -Float.MAX_VALUE;
		
		// Only one of each inclusive/exclusive pair may be set; both share minimumValue, and these
		// flags record which comparison, strict or not, applies to it.
		boolean isMinInc = minInclusive != null;
		boolean isMinExc = minExclusive != null;
		
		if (isMinInc && isMinExc) {
			throw new IllegalArgumentException("The 'minInclusive' and 'minExclusive' arguments are exclusive. You cannot define both");
			
		} else if (isMinInc) {
			
			try {
				minimumValue = Float.parseFloat(minInclusive);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'minInclusive' argument does not contain a valid value");
			}
			
		} else if (isMinExc) {
			
			try {
				minimumValue = Float.parseFloat(minExclusive);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'minExclusive' argument does not contain a valid value");
			}
		}
		
		// Unset, the upper bound is Float.MAX_VALUE, mirroring -Float.MAX_VALUE for the lower
		// bound, so the defaults cover the whole finite float range.
		float maximumValue = Float.MAX_VALUE;
		
		boolean isMaxInc = maxInclusive != null;
		boolean isMaxExc = maxExclusive != null;
		
		if (isMaxInc && isMaxExc) {
			throw new IllegalArgumentException("The 'maxInclusive' and 'maxExclusive' arguments are exclusive. You cannot define both");
			
		} else if (isMaxInc) {
			
			try {
				maximumValue = Float.parseFloat(maxInclusive);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'maxInclusive' argument does not contain a valid value");
			}
			
		} else if (isMaxExc) {
			
			try {
				maximumValue = Float.parseFloat(maxExclusive);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'maxExclusive' argument does not contain a valid value");
			}
		}
		
		// If the enumeration segment is specified, pick a random enumeration value that satisfies the other segments
		if (enumeration != null) {
			
			
			// Members are redrawn until one lies within the bounds and, if given, matches the
			// pattern. A drawn member that does not parse as a float aborts the call with
			// IllegalArgumentException, even when other members are valid.
			boolean acceptValue = false;
			while (!acceptValue) {
				
				if (Thread.interrupted()) {
					return null;
				}
				
				int randomInt = getRandom().nextInt(enumeration.length);
				genFloat = enumeration[randomInt];
				float floatValue = 0;
				
				try {
					floatValue = Float.parseFloat(genFloat);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("A value in the 'enumeration' list is not valid");
				}
				
				// Check the range
				if (isMinInc && floatValue < minimumValue) {
					acceptValue = false;
					continue;
				}
				
				// The exclusive checks reject equality as well: with minExclusive "1.0" the member
				// "1.0" is redrawn, while minInclusive "1.0" would accept it.
				if (isMinExc && floatValue <= minimumValue) {
					acceptValue = false;
					continue;
				}
				
				// An upper bound that was never set keeps isMaxInc and isMaxExc false, so these
				// comparisons are skipped instead of testing against Float.MAX_VALUE.
				if (isMaxInc && floatValue > maximumValue) {
					acceptValue = false;
					continue;
				}
				
				if (isMaxExc && floatValue >= maximumValue) {
					acceptValue = false;
					continue;
				}
				
                // The pattern is matched against the member text, so "1.0" and "1" can differ here
                // even though they parse to the same float.
                if (pattern != null) {
                    try {
                        RegExStringParser parser = new RegExStringParser(genFloat);
                        acceptValue = parser.matches(pattern);
                    } catch (ParseException e) {
                        return null;
                    }
                } else {
                    acceptValue = true;
                }
			}
			
			return genFloat;
		}
		
		// Pattern branch: a bound constrains generated values only if it is inclusive and its own
		// text matches the pattern; exclusive bounds are not consulted in this branch.
		if (pattern != null) {
			
			// These flags stay false when a bound is absent or its text fails the pattern; for
			// example pattern "[0-9]{2}" with minInclusive "5" leaves the minimum unenforced.
			boolean isMinIncInBounds = false;
			boolean isMaxIncInBounds = false;
			
			// If we have a pattern and a minInclusive/maxInclusive value, we will assure that
			// the value fits with the pattern
			if (isMinInc) {
				
				try {
					RegExStringParser patternParser = new RegExStringParser(minInclusive);
					isMinIncInBounds = patternParser.matches(pattern);
					
				} catch (ParseException e) {
					// A ParseException while matching the bound text is reported as the bound not
					// conforming to the pattern.
					throw new IllegalArgumentException("The 'minInclusive' value does not conform to the 'pattern'");
				}
			}
			
			if (isMaxInc) {
				
				try {
					RegExStringParser patternParser = new RegExStringParser(maxInclusive);
					isMaxIncInBounds = patternParser.matches(pattern);
					
				} catch (ParseException e) {
					throw new IllegalArgumentException("The 'maxInclusive' value does not conform to the 'pattern'");
				}
			}
			
			
			try {
				
				//
		        // Generate a random value from the pattern
				//
				boolean acceptValue = false;
				
		        // Compiled once; every pass generates a new candidate, which must also parse as a
		        // float before the range test.
		        RegularExpressionComponent component = new RegularExpressionComponent(pattern);
		        while (!acceptValue) {
                    
					if (Thread.interrupted()) {
						return null;
					}
					

					genFloat = component.generateRandomString();
					float floatValue = 0;
					
					try {
						// A candidate that does not parse as a float aborts the call with
						// IllegalArgumentException instead of being regenerated.
						floatValue = Float.parseFloat(genFloat);
					} catch (NumberFormatException e) {
						throw new IllegalArgumentException("A value in the 'enumeration' list is not valid");
					}
					
					// Check the range
					
					if (! isMinIncInBounds && ! isMaxIncInBounds) {
						// Cannot check the range, yet we must trust the random generator
						// to to do the job, any value will do!
						
						acceptValue = true;
						continue;
					}
					
					// With neither bound enforceable, the branch above accepts the first parsable
					// candidate; otherwise only the enforceable side is tested here.
					if (isMinIncInBounds && floatValue < minimumValue) {
						acceptValue = false;
						continue;
					}
					
					if (isMaxIncInBounds && floatValue > maximumValue) {
						acceptValue = false;
						continue;
					}
					
					acceptValue = true;
                }
		        
	            return genFloat;
												
			} catch (RegExpParseException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
			
		} else {

			// Uniform branch: the value is minimumValue + range * r with r in [0, 1) from
			// nextFloat; with minInclusive "10" and maxInclusive "20", r = 0.25 gives 10 + 10 *
			// 0.25 = 12.5.
			float randomFloat = getRandom().nextFloat();			
			float range = maximumValue - minimumValue;
			
			// With both bounds at their defaults the difference overflows to infinity; capping it
			// at Float.MAX_VALUE keeps the product finite, which confines such results to
			// [-Float.MAX_VALUE, 0).
			if (range == Float.POSITIVE_INFINITY) {
				range = Float.MAX_VALUE;
			}
				
			if (Thread.interrupted()) {
				return null;
			}
			
			// Float.toString switches to exponent notation for magnitudes of 10^7 and above or
			// below 10^-3, giving text such as "1.0E10".
			genFloat = Float.toString(minimumValue + (range * randomFloat));
		}
		
		return genFloat;
	}
	
	
	/**
	 * Generates an xs:double value with the same three branches and bound rules as getFloat, but
	 * in double precision: bounds go through Double.parseDouble and default to plus or minus
	 * Double.MAX_VALUE.
	 */
	public String getDouble(String pattern, String[] enumeration, String whiteSpace, 
			String maxInclusive, String maxExclusive, String minInclusive, String minExclusive) {
		
		String genDouble = null;
		
		// Decode the segment range values, minInclusive and minExclusive are exclusive and so
		// cannot be set simultanously. Same goes for maxInclusive and maxExclusive
		
		double minimumValue = -Double.MAX_VALUE;
		
		// As in getFloat, setting both minInclusive and minExclusive throws before any value is
		// drawn.
		boolean isMinInc = minInclusive != null;
		boolean isMinExc = minExclusive != null;
		
		if (isMinInc && isMinExc) {
			throw new IllegalArgumentException("The 'minInclusive' and 'minExclusive' arguments are exclusive. You cannot define both");
			
		} else if (isMinInc) {
			
			try {
				minimumValue = Double.parseDouble(minInclusive);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'minInclusive' argument does not contain a valid value");
			}
			
		} else if (isMinExc) {
			
			try {
				minimumValue = Double.parseDouble(minExclusive);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'minExclusive' argument does not contain a valid value");
			}
		}
		
		// Unset, the upper bound is Double.MAX_VALUE; only the flags below, not this default,
		// decide whether the enumeration checks consult it.
		double maximumValue = Double.MAX_VALUE;
		
		boolean isMaxInc = maxInclusive != null;
		boolean isMaxExc = maxExclusive != null;
		
		if (isMaxInc && isMaxExc) {
			throw new IllegalArgumentException("The 'maxInclusive' and 'maxExclusive' arguments are exclusive. You cannot define both");
			
		} else if (isMaxInc) {
			
			try {
				maximumValue = Double.parseDouble(maxInclusive);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'maxInclusive' argument does not contain a valid value");
			}
			
		} else if (isMaxExc) {
			
			try {
				maximumValue = Double.parseDouble(maxExclusive);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'maxExclusive' argument does not contain a valid value");
			}
		}
		
		// If the enumeration segment is specified, pick a random enumeration value that satisfies the other segments
		if (enumeration != null) {
			
			
			boolean acceptValue = false;
			// Draw-and-check loop with the same rules as getFloat's: parse the member, compare it
			// against whichever bound flags are set, then match its text against any pattern.
			while (!acceptValue) {
				
				if (Thread.interrupted()) {
					return null;
				}
				
				int randomInt = getRandom().nextInt(enumeration.length);
				genDouble = enumeration[randomInt];
				double doubleValue = 0;
				
				try {
					doubleValue = Double.parseDouble(genDouble);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("A value in the 'enumeration' list is not valid");
				}
				
				// Check the range
				if (isMinInc && doubleValue < minimumValue) {
					acceptValue = false;
					continue;
				}
				
				// Strict comparison: a member equal to minExclusive is redrawn, as is one below
				// it.
				if (isMinExc && doubleValue <= minimumValue) {
					acceptValue = false;
					continue;
				}
				
				if (isMaxInc && doubleValue > maximumValue) {
					acceptValue = false;
					continue;
				}
				
				if (isMaxExc && doubleValue >= maximumValue) {
					acceptValue = false;
					continue;
				}
				
                // A member that passes every range check is accepted outright when no pattern is
                // set.
                if (pattern != null) {
                    // Check pattern
                    try {
                        RegExStringParser parser = new RegExStringParser(genDouble);
                        acceptValue = parser.matches(pattern);
                    } catch (ParseException e) {
                        return null;
                    }
                } else {
                    acceptValue = true;
                }
			}
			
			return genDouble;
		}
		
		
		
		// Here too only inclusive bounds whose own text matches the pattern restrict the generated
		// candidates.
		if (pattern != null) {
			
			boolean isMinIncInBounds = false;
			boolean isMaxIncInBounds = false;
			
			// If we have a pattern and a minInclusive/maxInclusive value, we will assure that
			// the value fits with the pattern
			if (isMinInc) {
				
				try {
					RegExStringParser patternParser = new RegExStringParser(minInclusive);
					isMinIncInBounds = patternParser.matches(pattern);
					
				} catch (ParseException e) {
					throw new IllegalArgumentException("The 'minInclusive' value does not conform to the 'pattern'");
				}
			}
			
			if (isMaxInc) {
				
				try {
					RegExStringParser patternParser = new RegExStringParser(maxInclusive);
					isMaxIncInBounds = patternParser.matches(pattern);
					
				} catch (ParseException e) {
					throw new IllegalArgumentException("The 'maxInclusive' value does not conform to the 'pattern'");
				}
			}
			
			
			try {
				
				//
		        // Generate a random value from the pattern
				//
				boolean acceptValue = false;
				
		        // The compiled component is reused for every candidate in the loop below.
		        RegularExpressionComponent component = new RegularExpressionComponent(pattern);
		        
		        while (!acceptValue) {
                    
					if (Thread.interrupted()) {
						return null;
					}
					
					
					
					genDouble = component.generateRandomString();
					double doubleValue = 0;
					
					try {
						// Double.parseDouble accepts forms such as "1e5" or a trailing "d", so a
						// pattern that yields them still passes this step.
						doubleValue = Double.parseDouble(genDouble);
					} catch (NumberFormatException e) {
						throw new IllegalArgumentException("A value in the 'enumeration' list is not valid");
					}
					
					// Check the range
					
					if (! isMinIncInBounds && ! isMaxIncInBounds) {
						// Cannot check the range, yet we must trust the random generator
						// to to do the job, any value will do!
						
						acceptValue = true;
						continue;
					}
					
					// A rejected candidate leads to a fresh generation; there is no attempt limit,
					// only the interrupt check at the loop head.
					if (isMinIncInBounds && doubleValue < minimumValue) {
						acceptValue = false;
						continue;
					}
					
					if (isMaxIncInBounds && doubleValue > maximumValue) {
						acceptValue = false;
						continue;
					}
					
					acceptValue = true;
                }
			
	 	        return genDouble;
				
			} catch (RegExpParseException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
			
		} else {

			// Uniform double in [minimumValue, minimumValue + range); with bounds "-1" and "1", r
			// = 0.75 gives -1 + 2 * 0.75 = 0.5.
			double randomDouble = getRandom().nextDouble();			
			double range = maximumValue - minimumValue;
			
			// With default bounds the difference is infinite; capping it at Double.MAX_VALUE
			// confines such output to [-Double.MAX_VALUE, 0).
			if (range == Double.POSITIVE_INFINITY) {
				range = Double.MAX_VALUE;
			}
				
			if (Thread.interrupted()) {
				return null;
			}
			
			// Double.toString uses exponent notation outside roughly 10^-3 to 10^7, producing text
			// such as "1.5E12".
			genDouble = Double.toString(minimumValue + (range * randomDouble));
		}
		
		return genDouble;
	}
	
	
	/**
	 * Generates an xs:decimal value. Bounds are parsed as doubles, enumeration members and pattern
	 * output as BigDecimal, and comparisons run through BigDecimal.compareTo. totalDigits and
	 * fractionDigits are read only in the uniform branch, where they trim the generated digits;
	 * with an enumeration or pattern they are not parsed at all.
	 */
	public String getDecimal(String totalDigits, String fractionDigits, String pattern, String whiteSpace, String[] enumeration, String maxInclusive, 
			String maxExclusive, String minInclusive, String minExclusive) {
		
		String genDecimal = null;
		
		// Decode the segment range values, minInclusive and minExclusive are exclusive and so
		// cannot be set simultanously. Same goes for maxInclusive and maxExclusive
		
		double minimumValue = -Double.MAX_VALUE;
		
		// Bound handling matches getDouble's: one of each pair at most, parsed with
		// Double.parseDouble.
		boolean isMinInc = minInclusive != null;
		boolean isMinExc = minExclusive != null;
		
		if (isMinInc && isMinExc) {
			throw new IllegalArgumentException("The 'minInclusive' and 'minExclusive' arguments are exclusive. You cannot define both");
			
		} else if (isMinInc) {
			
			try {
				minimumValue = Double.parseDouble(minInclusive);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'minInclusive' argument does not contain a valid value");
			}
			
		} else if (isMinExc) {
			
			try {
				minimumValue = Double.parseDouble(minExclusive);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'minExclusive' argument does not contain a valid value");
			}
		}
		
		double maximumValue = Double.MAX_VALUE;
		
		boolean isMaxInc = maxInclusive != null;
		boolean isMaxExc = maxExclusive != null;
		
		if (isMaxInc && isMaxExc) {
			throw new IllegalArgumentException("The 'maxInclusive' and 'maxExclusive' arguments are exclusive. You cannot define both");
			
		} else if (isMaxInc) {
			
			try {
				maximumValue = Double.parseDouble(maxInclusive);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'maxInclusive' argument does not contain a valid value");
			}
			
		} else if (isMaxExc) {
			
			try {
				maximumValue = Double.parseDouble(maxExclusive);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'maxExclusive' argument does not contain a valid value");
			}
		}
		
		// If the enumeration segment is specified, pick a random enumeration value that satisfies the other segments
		if (enumeration != null) {
			
			
			boolean acceptValue = false;
			// Members are redrawn until one lies within the bounds and matches any pattern; the
			// digit facets play no part in this choice.
			while (!acceptValue) {
				
				if (Thread.interrupted()) {
					return null;
				}
				
				int randomInt = getRandom().nextInt(enumeration.length);
				genDecimal = enumeration[randomInt];
				BigDecimal decimalValue = new BigDecimal(0);
				
				try {
					// new BigDecimal(String) rejects text such as "1,5" or "abc" with
					// NumberFormatException, reported as an invalid enumeration value.
					decimalValue = new BigDecimal(genDecimal);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("A value in the 'enumeration' list is not valid");
				}
				
				// Check the range
				if (isMinInc && decimalValue.compareTo(new BigDecimal(minimumValue)) < 0) {
					acceptValue = false;
					continue;
				}
				
				// compareTo ignores scale, so members "2.0" and "2.00" compare equal to each other
				// and to a bound of 2.
				if (isMinExc && decimalValue.compareTo(new BigDecimal(minimumValue)) <= 0) {
					acceptValue = false;
					continue;
				}
				
				if (isMaxInc && decimalValue.compareTo(new BigDecimal(maximumValue)) > 0) {
					acceptValue = false;
					continue;
				}
				
				if (isMaxExc && decimalValue.compareTo(new BigDecimal(maximumValue)) >= 0) {
					acceptValue = false;
					continue;
				}
				
                if (pattern != null) {
                    // Check pattern
                    try {
                        RegExStringParser parser = new RegExStringParser(genDecimal);
                        acceptValue = parser.matches(pattern);
                    } catch (ParseException e) {
                        return null;
                    }
                } else {
                    acceptValue = true;
                }
			}
			
			return genDecimal;
		}
		
		
		// Pattern branch with getFloat's rules: inclusive bounds whose text matches the pattern
		// are enforced, and exclusive ones are not consulted.
		if (pattern != null) {
			
			boolean isMinIncInBounds = false;
			boolean isMaxIncInBounds = false;
			
			// If we have a pattern and a minInclusive/maxInclusive value, we will assure that
			// the value fits with the pattern
			if (isMinInc) {
				
				try {
					RegExStringParser patternParser = new RegExStringParser(minInclusive);
					isMinIncInBounds = patternParser.matches(pattern);
					
				} catch (ParseException e) {
					throw new IllegalArgumentException("The 'minInclusive' value does not conform to the 'pattern'");
				}
			}
			
			if (isMaxInc) {
				
				try {
					RegExStringParser patternParser = new RegExStringParser(maxInclusive);
					isMaxIncInBounds = patternParser.matches(pattern);
					
				} catch (ParseException e) {
					throw new IllegalArgumentException("The 'maxInclusive' value does not conform to the 'pattern'");
				}
			}
			
			
			try {
				
				//
		        // Generate a random value from the pattern
				//
				boolean acceptValue = false;
				
		        // Compiled once outside the loop; each pass yields a new candidate string.
		        RegularExpressionComponent component = new RegularExpressionComponent(pattern);
		        
		        while (!acceptValue) {
                    
					if (Thread.interrupted()) {
						return null;
					}
					
					
					
					genDecimal = component.generateRandomString();
					BigDecimal decimalValue = new BigDecimal(0);
					
					try {
						// Candidates must be plain decimal text that BigDecimal's string
						// constructor accepts, or the call fails with IllegalArgumentException.
						decimalValue = new BigDecimal(genDecimal);
					} catch (NumberFormatException e) {
						throw new IllegalArgumentException("A value in the 'enumeration' list is not valid");
					}
					
					// Check the range
					
					if (! isMinIncInBounds && ! isMaxIncInBounds) {
						// Cannot check the range, yet we must trust the random generator
						// to to do the job, any value will do!
						
						acceptValue = true;
						continue;
					}
					
					// Each enforceable bound is wrapped in a new BigDecimal for the comparison,
					// once per check.
					if (isMinIncInBounds && decimalValue.compareTo(new BigDecimal(minimumValue)) < 0) {
						acceptValue = false;
						continue;
					}
					
					if (isMaxIncInBounds && decimalValue.compareTo(new BigDecimal(maximumValue)) > 0) {
						acceptValue = false;
						continue;
					}
					
					acceptValue = true;
                }
		        
	            return genDecimal;
												
			} catch (RegExpParseException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
			
		} else {

			// Uniform branch starts like getDouble's, with r in [0, 1) scaling the distance
			// between the bounds.
			double randomDouble = getRandom().nextDouble();			
			double range = maximumValue - minimumValue;
			
			// Capping an infinite difference at Double.MAX_VALUE keeps the product finite when
			// both bounds are defaults.
			if (range == Double.POSITIVE_INFINITY) {
				range = Double.MAX_VALUE;
			}

			// First we should check the total digits and fraction digits value is sane
			boolean isTotalDigits = totalDigits != null;
			int totalDigitsValue = 0;
			// totalDigits narrows the bounds before the value is drawn: the limit is 10^n - 1, so
			// totalDigits "3" clamps the range to [-999, 999], intersected with any minimum or
			// maximum already set.
			if (isTotalDigits) {
				try {
					// A non-integer text such as "3.0" fails Integer.parseInt and is reported as
					// an invalid totalDigits value.
					totalDigitsValue = Integer.parseInt(totalDigits);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("The 'totalDigits' argument does not contain a valid value");
				}
				// Keep the value within the integer digits that totalDigits allows
				double digitLimit = Math.pow(10, totalDigitsValue) - 1;
				minimumValue = Math.max(minimumValue, -digitLimit);
				maximumValue = Math.min(maximumValue, digitLimit);
				// The range is recomputed from the clamped bounds; with minInclusive "500" and
				// totalDigits "3" it becomes 999 - 500 = 499.
				range = Math.min(maximumValue - minimumValue, Double.MAX_VALUE);
            }
			
			// fractionDigits only sets how many characters after the decimal point survive the
			// trimming below; it does not affect the drawn value.
			boolean isFractionDigits = fractionDigits != null;
			int fractionDigitsValue = 0;
			if (isFractionDigits) {
				try {
					fractionDigitsValue = Integer.parseInt(fractionDigits);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("The 'fractionDigits' argument does not contain a valid value");
				}
            }			
			
			if (Thread.interrupted()) {
				return null;
			}
			
			// Apply a little trickery to ensure that the values and digits (if set) generated
			// are acceptable for the decimal value
			BigDecimal bigDec = new BigDecimal(minimumValue + (range * randomDouble));
			// bigDec holds the double's exact binary expansion, so this text can run to dozens of
			// digits: a double 0.1 expands to
			// 0.1000000000000000055511151231257827021181583404541015625. The trimming steps below
			// shorten it.
			genDecimal = bigDec.toString();
			
			// Rounding with MathContext(totalDigits, DOWN) keeps that many significant digits,
			// truncating toward zero, and toPlainString avoids exponent form: 123.456789 with
			// totalDigits 4 becomes "123.4", and -123.456789 becomes "-123.4".
			if (isTotalDigits) {
				// Drop any extra digits
				genDecimal = bigDec.round(new MathContext(totalDigitsValue, RoundingMode.DOWN)).toPlainString();
			}
			
			// Drop the additional fractional digits
			if (isFractionDigits) {
				// Count any additional digits and drop the extras
				int point = genDecimal.indexOf('.');
				
				// Text without a decimal point, such as an integer result, is left untouched.
				if (point != -1) {
					// For "12.345", point is 2 and fracLength is 6 - 2 - 1 = 3.
					int fracLength = genDecimal.length() - point - 1;
					if (fracLength > fractionDigitsValue) {
						// Cuts by string truncation, not rounding: "123.4567" with fractionDigits
						// 2 becomes "123.45", and with 0 the point is dropped as well, giving
						// "123".
						genDecimal = genDecimal.substring(0, fractionDigitsValue == 0 ? point : point + 1 + fractionDigitsValue);
					}
				}
			}
		}
		
		return genDecimal;
	}
	
	
	/**
	 * Generates an xs:duration value. Bounds and enumeration members are parsed by
	 * ISO8601DurationParser and compared by their getLongValue() numbers. The uniform branch picks
	 * a long between the bounds and formats it back through the same parser.
	 */
	public String getDuration(String pattern, String[] enumeration, String whiteSpace, 
			String maxInclusive, String maxExclusive, String minInclusive, String minExclusive) {
		
		String genDuration = null;
		// One parser instance serves every parse and the final format in this call; it is not kept
		// between calls.
		ISO8601DurationParser isoParser = new ISO8601DurationParser();
		
		// Decode the segment range values, minInclusive and minExclusive are exclusive and so
		// cannot be set simultanously. Same goes for maxInclusive and maxExclusive
		
		long minimumValue = -Long.MAX_VALUE;
		
		boolean isMinInc = minInclusive != null;
		boolean isMinExc = minExclusive != null;
		
		if (isMinInc && isMinExc) {
			throw new IllegalArgumentException("The 'minInclusive' and 'minExclusive' arguments are exclusive. You cannot define both");
			
		} else if (isMinInc) {
			
			try {
				// A bound the parser rejects raises ParseException, rewrapped as
				// IllegalArgumentException naming the argument.
				minimumValue = isoParser.getDuration(minInclusive).getLongValue();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'minInclusive' argument does not contain a valid value");
			}
			
		} else if (isMinExc) {
			
			try {
				minimumValue = isoParser.getDuration(minExclusive).getLongValue();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'minExclusive' argument does not contain a valid value");
			}
		}
		
		// Unset bounds default to plus or minus Long.MAX_VALUE in getLongValue() units, so every
		// parsed duration lies within them.
		long maximumValue = Long.MAX_VALUE;
		
		boolean isMaxInc = maxInclusive != null;
		boolean isMaxExc = maxExclusive != null;
		
		if (isMaxInc && isMaxExc) {
			throw new IllegalArgumentException("The 'maxInclusive' and 'maxExclusive' arguments are exclusive. You cannot define both");
			
		} else if (isMaxInc) {
			
			try {
				maximumValue = isoParser.getDuration(maxInclusive).getLongValue();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'maxInclusive' argument does not contain a valid value");
			}
			
		} else if (isMaxExc) {
			
			try {
				maximumValue = isoParser.getDuration(maxExclusive).getLongValue();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'maxExclusive' argument does not contain a valid value");
			}
		}
		
		// If the enumeration segment is specified, pick a random enumeration value that satisfies the other segments
		if (enumeration != null) {
			
			
			boolean acceptValue = false;
			// Same draw-and-check loop as the numeric types, comparing getLongValue() of each
			// member; a member the parser rejects aborts the call.
			while (!acceptValue) {
				
				if (Thread.interrupted()) {
					return null;
				}
				
				int randomInt = getRandom().nextInt(enumeration.length);
				genDuration = enumeration[randomInt];
				long longValue = 0;
				
				try {
					// Parsing each drawn member again on every pass means a repeated draw costs a
					// full parse each time.
					longValue = isoParser.getDuration(genDuration).getLongValue();
				} catch (ParseException e) {
					throw new IllegalArgumentException("A value in the 'enumeration' list is not valid");
				}
				
				// Check the range
				if (isMinInc && longValue < minimumValue) {
					acceptValue = false;
					continue;
				}
				
				if (isMinExc && longValue <= minimumValue) {
					acceptValue = false;
					continue;
				}
				
				if (isMaxInc && longValue > maximumValue) {
					acceptValue = false;
					continue;
				}
				
				if (isMaxExc && longValue >= maximumValue) {
					acceptValue = false;
					continue;
				}
				
                if (pattern != null) {
                    // Check pattern
                    try {
                        RegExStringParser parser = new RegExStringParser(genDuration);
                        acceptValue = parser.matches(pattern);
                    } catch (ParseException e) {
                        return null;
                    }
                } else {
                    acceptValue = true;
                }
			}
			
			return genDuration;
		}
		
		
		// Pattern branch: inclusive bounds whose text matches the pattern are enforced on the long
		// value of each candidate, and exclusive bounds are not consulted.
		if (pattern != null) {
			
			boolean isMinIncInBounds = false;
			boolean isMaxIncInBounds = false;
			
			// If we have a pattern and a minInclusive/maxInclusive value, we will assure that
			// the value fits with the pattern
			if (isMinInc) {
				
				try {
					RegExStringParser patternParser = new RegExStringParser(minInclusive);
					isMinIncInBounds = patternParser.matches(pattern);
					
				} catch (ParseException e) {
					throw new IllegalArgumentException("The 'minInclusive' value does not conform to the 'pattern'");
				}
			}
			
			if (isMaxInc) {
				
				try {
					RegExStringParser patternParser = new RegExStringParser(maxInclusive);
					isMaxIncInBounds = patternParser.matches(pattern);
					
				} catch (ParseException e) {
					throw new IllegalArgumentException("The 'maxInclusive' value does not conform to the 'pattern'");
				}
			}
			
			
			try {
				
				//
		        // Generate a random value from the pattern
				//
				boolean acceptValue = false;
				
		        // Each candidate string generated from this component must also parse as an ISO
		        // 8601 duration.
		        RegularExpressionComponent component = new RegularExpressionComponent(pattern);
		        
		        while (!acceptValue) {
                    
					if (Thread.interrupted()) {
						return null;
					}
					
					
					
					genDuration = component.generateRandomString();
					long longValue = 0;
					
					try {
						// An unparsable candidate aborts with IllegalArgumentException instead of
						// being regenerated.
						longValue = isoParser.getDuration(genDuration).getLongValue();
					} catch (ParseException e) {
						throw new IllegalArgumentException("A value in the 'enumeration' list is not valid");
					}
					
					// Check the range
					
					if (! isMinIncInBounds && ! isMaxIncInBounds) {
						// Cannot check the range, yet we must trust the random generator
						// to to do the job, any value will do!
						
						acceptValue = true;
						continue;
					}
					
					if (isMinIncInBounds && longValue < minimumValue) {
						acceptValue = false;
						continue;
					}
					
					if (isMaxIncInBounds && longValue > maximumValue) {
						acceptValue = false;
						continue;
					}
					
					acceptValue = true;
                }
		        
	            return genDuration;
												
			} catch (RegExpParseException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
			
		} else {

			// Uniform branch in double arithmetic, with r in [0, 1) from nextDouble.
			double randomDouble = getRandom().nextDouble();			
			// The cast applies to maximumValue, and minimumValue is then promoted, so the
			// subtraction happens in double and cannot overflow long; with the defaults the range
			// is about 1.8e19, beyond the long range.
			double range = (double) maximumValue - minimumValue;
				
			if (Thread.interrupted()) {
				return null;
			}
			
			// The narrowing cast truncates toward zero and saturates at the long limits; for
			// example bounds 1000 and 2000 with r = 0.5 give 1500. Near the default extremes a
			// double holds only 53 significant bits, so the results there are coarse steps.
			Duration duration = new Duration((long)(minimumValue + (range * randomDouble)));
			// The long goes back to text through the same parser that read the bounds, via the
			// Duration wrapper.
			genDuration = isoParser.getFormattedDuration(duration);
		}
		
		return genDuration;
		
	}
	
	
	/**
	 * Generates an xs:dateTime value with the duration scheme. Bounds and members become longs
	 * through FlexibleDateFormatter.parseISO8601ToDateTime(...).getTime(), and the uniform branch
	 * turns a long back into text through GHDate.createDateTime and formatISO8601DateTime.
	 */
	public String getDateTime(String pattern, String[] enumeration, String whiteSpace, 
			String maxInclusive, String maxExclusive, String minInclusive, String minExclusive) {
		
		String genDateTime = null;
		
		// Decode the segment range values, minInclusive and minExclusive are exclusive and so
		// cannot be set simultanously. Same goes for maxInclusive and maxExclusive
		
		long minimumValue = -Long.MAX_VALUE;
		
		boolean isMinInc = minInclusive != null;
		boolean isMinExc = minExclusive != null;
		
		if (isMinInc && isMinExc) {
			throw new IllegalArgumentException("The 'minInclusive' and 'minExclusive' arguments are exclusive. You cannot define both");
			
		} else if (isMinInc) {
			
			try {
				// Each bound is read from its getTime() long, so all later comparisons are numeric
				// rather than textual.
				minimumValue = FlexibleDateFormatter.parseISO8601ToDateTime(minInclusive).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'minInclusive' argument does not contain a valid value");
			}
			
		} else if (isMinExc) {
			
			try {
				minimumValue = FlexibleDateFormatter.parseISO8601ToDateTime(minExclusive).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'minExclusive' argument does not contain a valid value");
			}
		}
		
		long maximumValue = Long.MAX_VALUE;
		
		boolean isMaxInc = maxInclusive != null;
		boolean isMaxExc = maxExclusive != null;
		
		if (isMaxInc && isMaxExc) {
			throw new IllegalArgumentException("The 'maxInclusive' and 'maxExclusive' arguments are exclusive. You cannot define both");
			
		} else if (isMaxInc) {
			
			try {
				maximumValue = FlexibleDateFormatter.parseISO8601ToDateTime(maxInclusive).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'maxInclusive' argument does not contain a valid value");
			}
			
		} else if (isMaxExc) {
			
			try {
				maximumValue = FlexibleDateFormatter.parseISO8601ToDateTime(maxExclusive).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'maxExclusive' argument does not contain a valid value");
			}
		}
		
		// If the enumeration segment is specified, pick a random enumeration value that satisfies the other segments
		if (enumeration != null) {
			
			
			boolean acceptValue = false;
			// Members are redrawn until one's long value meets the bound flags and its text
			// matches any pattern; a member that fails to parse aborts the call.
			while (!acceptValue) {
				
				if (Thread.interrupted()) {
					return null;
				}
				
				int randomInt = getRandom().nextInt(enumeration.length);
				genDateTime = enumeration[randomInt];
				long longValue = 0;
				
				try {
					// Parsing every drawn member means two texts for the same instant, in
					// different forms, compare equal here while the pattern check can still tell
					// them apart.
					longValue = FlexibleDateFormatter.parseISO8601ToDateTime(genDateTime).getTime();
				} catch (ParseException e) {
					throw new IllegalArgumentException("A value in the 'enumeration' list is not valid");
				}
				
				// Check the range
				if (isMinInc && longValue < minimumValue) {
					acceptValue = false;
					continue;
				}
				
				if (isMinExc && longValue <= minimumValue) {
					acceptValue = false;
					continue;
				}
				
				if (isMaxInc && longValue > maximumValue) {
					acceptValue = false;
					continue;
				}
				
				if (isMaxExc && longValue >= maximumValue) {
					acceptValue = false;
					continue;
				}
				
                if (pattern != null) {
                    // Check pattern
                    try {
                        RegExStringParser parser = new RegExStringParser(genDateTime);
                        acceptValue = parser.matches(pattern);
                    } catch (ParseException e) {
                        return null;
                    }
                } else {
                    acceptValue = true;
                }
			}
			
			return genDateTime;
		}
		
		
		// Pattern branch: as with the numeric types, only inclusive bounds whose text matches the
		// pattern limit the candidates.
		if (pattern != null) {
			
			boolean isMinIncInBounds = false;
			boolean isMaxIncInBounds = false;
			
			// If we have a pattern and a minInclusive/maxInclusive value, we will assure that
			// the value fits with the pattern
			if (isMinInc) {
				
				try {
					RegExStringParser patternParser = new RegExStringParser(minInclusive);
					isMinIncInBounds = patternParser.matches(pattern);
					
				} catch (ParseException e) {
					throw new IllegalArgumentException("The 'minInclusive' value does not conform to the 'pattern'");
				}
			}
			
			if (isMaxInc) {
				
				try {
					RegExStringParser patternParser = new RegExStringParser(maxInclusive);
					isMaxIncInBounds = patternParser.matches(pattern);
					
				} catch (ParseException e) {
					throw new IllegalArgumentException("The 'maxInclusive' value does not conform to the 'pattern'");
				}
			}
			
			
			try {
				
				//
		        // Generate a random value from the pattern
				//
				boolean acceptValue = false;
				
		        RegularExpressionComponent component = new RegularExpressionComponent(pattern);
		        
		        while (!acceptValue) {
                    
					if (Thread.interrupted()) {
						return null;
					}
					
					
					
					// Candidates come from the pattern alone; they are parsed only to test the
					// range, and an unparsable one aborts the call.
					genDateTime = component.generateRandomString();
					long longValue = 0;
					
					try {
						longValue = FlexibleDateFormatter.parseISO8601ToDateTime(genDateTime).getTime();
					} catch (ParseException e) {
						throw new IllegalArgumentException("A value in the 'enumeration' list is not valid");
					}
					
					// Check the range
					
					if (! isMinIncInBounds && ! isMaxIncInBounds) {
						// Cannot check the range, yet we must trust the random generator
						// to to do the job, any value will do!
						
						acceptValue = true;
						continue;
					}
					
					if (isMinIncInBounds && longValue < minimumValue) {
						acceptValue = false;
						continue;
					}
					
					if (isMaxIncInBounds && longValue > maximumValue) {
						acceptValue = false;
						continue;
					}
					
					acceptValue = true;
                }
		        
	            return genDateTime;
												
			} catch (RegExpParseException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
			
		} else {
			// Uniform branch: r in [0, 1) scales the distance between the bounds; with bounds 1000
			// apart and r = 0.25 the value is minimumValue + 250.
			double randomDouble = getRandom().nextDouble();			
			double range = (double) maximumValue - minimumValue;
				
			if (Thread.interrupted()) {
				return null;
			}
			
			// The (long) cast applies to the whole double sum, so with unset bounds the result can
			// reach the extremes of the long range before GHDate.createDateTime receives it.
			Date date = GHDate.createDateTime((long)(minimumValue + (range * randomDouble)));
			genDateTime = FlexibleDateFormatter.formatISO8601DateTime(date, true);
		}
		
		return genDateTime;
		
	}
	
	
	/**
	 * Generates an xs:time value with the getDateTime scheme, using parseISO8601ToTime for bounds
	 * and members and GHDate.createTime with formatISO8601Time in the uniform branch.
	 */
	public String getTime(String pattern, String[] enumeration, String whiteSpace, 
			String maxInclusive, String maxExclusive, String minInclusive, String minExclusive) {
		
		String genTime = null;
		
		// Decode the segment range values, minInclusive and minExclusive are exclusive and so
		// cannot be set simultanously. Same goes for maxInclusive and maxExclusive
		
		long minimumValue = -Long.MAX_VALUE;
		
		boolean isMinInc = minInclusive != null;
		boolean isMinExc = minExclusive != null;
		
		if (isMinInc && isMinExc) {
			throw new IllegalArgumentException("The 'minInclusive' and 'minExclusive' arguments are exclusive. You cannot define both");
			
		} else if (isMinInc) {
			
			try {
				// The bound is kept as the getTime() long of the parsed value, the same form the
				// members are reduced to below.
				minimumValue = FlexibleDateFormatter.parseISO8601ToTime(minInclusive).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'minInclusive' argument does not contain a valid value");
			}
			
		} else if (isMinExc) {
			
			try {
				minimumValue = FlexibleDateFormatter.parseISO8601ToTime(minExclusive).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'minExclusive' argument does not contain a valid value");
			}
		}
		
		long maximumValue = Long.MAX_VALUE;
		
		boolean isMaxInc = maxInclusive != null;
		boolean isMaxExc = maxExclusive != null;
		
		if (isMaxInc && isMaxExc) {
			throw new IllegalArgumentException("The 'maxInclusive' and 'maxExclusive' arguments are exclusive. You cannot define both");
			
		} else if (isMaxInc) {
			
			try {
				maximumValue = FlexibleDateFormatter.parseISO8601ToTime(maxInclusive).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'maxInclusive' argument does not contain a valid value");
			}
			
		} else if (isMaxExc) {
			
			try {
				maximumValue = FlexibleDateFormatter.parseISO8601ToTime(maxExclusive).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'maxExclusive' argument does not contain a valid value");
			}
		}
		
		// If the enumeration segment is specified, pick a random enumeration value that satisfies the other segments
		if (enumeration != null) {
			
			
			boolean acceptValue = false;
			while (!acceptValue) {
				
				if (Thread.interrupted()) {
					return null;
				}
				
				int randomInt = getRandom().nextInt(enumeration.length);
				genTime = enumeration[randomInt];
				long longValue = 0;
				
				try {
					// Member parsing uses the time-only parser, so a member that
					// parseISO8601ToTime rejects aborts the call even if it would pass as a
					// dateTime.
					longValue = FlexibleDateFormatter.parseISO8601ToTime(genTime).getTime();
				} catch (ParseException e) {
					throw new IllegalArgumentException("A value in the 'enumeration' list is not valid");
				}
				
				// Check the range
				if (isMinInc && longValue < minimumValue) {
					acceptValue = false;
					continue;
				}
				
				if (isMinExc && longValue <= minimumValue) {
					acceptValue = false;
					continue;
				}
				
				if (isMaxInc && longValue > maximumValue) {
					acceptValue = false;
					continue;
				}
				
				if (isMaxExc && longValue >= maximumValue) {
					acceptValue = false;
					continue;
				}
				
                if (pattern != null) {
                    // Check pattern
                    try {
                        RegExStringParser parser = new RegExStringParser(genTime);
                        acceptValue = parser.matches(pattern);
                    } catch (ParseException e) {
                        return null;
                    }
                } else {
                    acceptValue = true;
                }
			}
			
			return genTime;
		}
		
		
		if (pattern != null) {
			
			boolean isMinIncInBounds = false;
			boolean isMaxIncInBounds = false;
			
			// If we have a pattern and a minInclusive/maxInclusive value, we will assure that
			// the value fits with the pattern
			if (isMinInc) {
				
				try {
					RegExStringParser patternParser = new RegExStringParser(minInclusive);
					isMinIncInBounds = patternParser.matches(pattern);
					
				} catch (ParseException e) {
					throw new IllegalArgumentException("The 'minInclusive' value does not conform to the 'pattern'");
				}
			}
			
			if (isMaxInc) {
				
				try {
					RegExStringParser patternParser = new RegExStringParser(maxInclusive);
					isMaxIncInBounds = patternParser.matches(pattern);
					
				} catch (ParseException e) {
					throw new IllegalArgumentException("The 'maxInclusive' value does not conform to the 'pattern'");
				}
			}
			
			
			try {
				
				//
		        // Generate a random value from the pattern
				//
				boolean acceptValue = false;
				
		        RegularExpressionComponent component = new RegularExpressionComponent(pattern);
		        
		        while (!acceptValue) {
                    
					if (Thread.interrupted()) {
						return null;
					}
					
					
					
					genTime = component.generateRandomString();
					long longValue = 0;
					
					try {
						// Generated candidates must parse as a time for the range test; a failure
						// is rethrown as IllegalArgumentException.
						longValue = FlexibleDateFormatter.parseISO8601ToTime(genTime).getTime();
					} catch (ParseException e) {
						throw new IllegalArgumentException("A value in the 'enumeration' list is not valid");
					}
					
					// Check the range
					
					if (! isMinIncInBounds && ! isMaxIncInBounds) {
						// Cannot check the range, yet we must trust the random generator
						// to to do the job, any value will do!
						
						acceptValue = true;
						continue;
					}
					
					if (isMinIncInBounds && longValue < minimumValue) {
						acceptValue = false;
						continue;
					}
					
					if (isMaxIncInBounds && longValue > maximumValue) {
						acceptValue = false;
						continue;
					}
					
					acceptValue = true;
                }
		        
	            return genTime;
												
			} catch (RegExpParseException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
			
		} else {
			double randomDouble = getRandom().nextDouble();			
			double range = (double) maximumValue - minimumValue;
				
			if (Thread.interrupted()) {
				return null;
			}
			
			// The drawn long is passed to GHDate.createTime before formatting, so the output text
			// comes from that Date, not from the raw number.
			Date date = GHDate.createTime((long)(minimumValue + (range * randomDouble)));
			genTime = FlexibleDateFormatter.formatISO8601Time(date, true);
		}
		
		return genTime;
		
	}
	
	
	/**
	 * Generates an xs:date value with the getDateTime scheme, using parseISO8601ToDate for bounds
	 * and members and GHDate.createDate with formatISO8601Date in the uniform branch.
	 */
	public String getDate(String pattern, String[] enumeration, String whiteSpace, 
			String maxInclusive, String maxExclusive, String minInclusive, String minExclusive) {
		
		String genDate = null;
		
		// Decode the segment range values, minInclusive and minExclusive are exclusive and so
		// cannot be set simultanously. Same goes for maxInclusive and maxExclusive
		
		long minimumValue = -Long.MAX_VALUE;
		
		boolean isMinInc = minInclusive != null;
		boolean isMinExc = minExclusive != null;
		
		if (isMinInc && isMinExc) {
			throw new IllegalArgumentException("The 'minInclusive' and 'minExclusive' arguments are exclusive. You cannot define both");
			
		} else if (isMinInc) {
			
			try {
				// Date bounds are reduced to their getTime() long, the same form the enumeration
				// and pattern checks compare against.
				minimumValue = FlexibleDateFormatter.parseISO8601ToDate(minInclusive).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'minInclusive' argument does not contain a valid value");
			}
			
		} else if (isMinExc) {
			
			try {
				minimumValue = FlexibleDateFormatter.parseISO8601ToDate(minExclusive).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'minExclusive' argument does not contain a valid value");
			}
		}
		
		long maximumValue = Long.MAX_VALUE;
		
		boolean isMaxInc = maxInclusive != null;
		boolean isMaxExc = maxExclusive != null;
		
		if (isMaxInc && isMaxExc) {
			throw new IllegalArgumentException("The 'maxInclusive' and 'maxExclusive' arguments are exclusive. You cannot define both");
			
		} else if (isMaxInc) {
			
			try {
				maximumValue = FlexibleDateFormatter.parseISO8601ToDate(maxInclusive).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'maxInclusive' argument does not contain a valid value");
			}
			
		} else if (isMaxExc) {
			
			try {
				maximumValue = FlexibleDateFormatter.parseISO8601ToDate(maxExclusive).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'maxExclusive' argument does not contain a valid value");
			}
		}
		
		// If the enumeration segment is specified, pick a random enumeration value that satisfies the other segments
		if (enumeration != null) {
			
			
			boolean acceptValue = false;
			while (!acceptValue) {
				
				if (Thread.interrupted()) {
					return null;
				}
				
				int randomInt = getRandom().nextInt(enumeration.length);
				genDate = enumeration[randomInt];
				long longValue = 0;
				
				try {
					// Members parsed with the date-only parser; one it rejects ends the call with
					// IllegalArgumentException.
					longValue = FlexibleDateFormatter.parseISO8601ToDate(genDate).getTime();
				} catch (ParseException e) {
					throw new IllegalArgumentException("A value in the 'enumeration' list is not valid");
				}
				
				// Check the range
				if (isMinInc && longValue < minimumValue) {
					acceptValue = false;
					continue;
				}
				
				if (isMinExc && longValue <= minimumValue) {
					acceptValue = false;
					continue;
				}
				
				if (isMaxInc && longValue > maximumValue) {
					acceptValue = false;
					continue;
				}
				
				if (isMaxExc && longValue >= maximumValue) {
					acceptValue = false;
					continue;
				}
				
                if (pattern != null) {
                    // Check pattern
                    try {
                        RegExStringParser parser = new RegExStringParser(genDate);
                        acceptValue = parser.matches(pattern);
                    } catch (ParseException e) {
                        return null;
                    }
                } else {
                    acceptValue = true;
                }
			}
			
			return genDate;
		}
		
		
		if (pattern != null) {
			
			boolean isMinIncInBounds = false;
			boolean isMaxIncInBounds = false;
			
			// If we have a pattern and a minInclusive/maxInclusive value, we will assure that
			// the value fits with the pattern
			if (isMinInc) {
				
				try {
					RegExStringParser patternParser = new RegExStringParser(minInclusive);
					isMinIncInBounds = patternParser.matches(pattern);
					
				} catch (ParseException e) {
					throw new IllegalArgumentException("The 'minInclusive' value does not conform to the 'pattern'");
				}
			}
			
			if (isMaxInc) {
				
				try {
					RegExStringParser patternParser = new RegExStringParser(maxInclusive);
					isMaxIncInBounds = patternParser.matches(pattern);
					
				} catch (ParseException e) {
					throw new IllegalArgumentException("The 'maxInclusive' value does not conform to the 'pattern'");
				}
			}
			
			
			try {
				
				//
		        // Generate a random value from the pattern
				//
				boolean acceptValue = false;
				
		        RegularExpressionComponent component = new RegularExpressionComponent(pattern);
		        
		        while (!acceptValue) {
                    
					if (Thread.interrupted()) {
						return null;
					}
					
					
					
					genDate = component.generateRandomString();
					long longValue = 0;
					
					try {
						// Candidates from the pattern must parse as dates before the range test;
						// there is no fallback to another parser.
						longValue = FlexibleDateFormatter.parseISO8601ToDate(genDate).getTime();
					} catch (ParseException e) {
						throw new IllegalArgumentException("A value in the 'enumeration' list is not valid");
					}
					
					// Check the range
					
					if (! isMinIncInBounds && ! isMaxIncInBounds) {
						// Cannot check the range, yet we must trust the random generator
						// to to do the job, any value will do!
						
						acceptValue = true;
						continue;
					}
					
					if (isMinIncInBounds && longValue < minimumValue) {
						acceptValue = false;
						continue;
					}
					
					if (isMaxIncInBounds && longValue > maximumValue) {
						acceptValue = false;
						continue;
					}
					
					acceptValue = true;
                }
		        
	            return genDate;
												
			} catch (RegExpParseException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
			
		} else {
			
			double randomDouble = getRandom().nextDouble();			
			double range = (double) maximumValue - minimumValue;

			if (Thread.interrupted()) {
				return null;
			}
			
			// The drawn long goes through GHDate.createDate and then formatISO8601Date; both steps
			// run only in this uniform branch.
			Date date = GHDate.createDate((long)(minimumValue + (range * randomDouble)));
			genDate = FlexibleDateFormatter.formatISO8601Date(date, true);
		}
		
		return genDate;
	}
	
	/**
	 * Delegates to X_generateGValue with a "yyyy-MM" formatter, so uniform output is a year, a
	 * hyphen and a two-digit month.
	 */
	public String getGYearMonth(String pattern, String[] enumeration, String whiteSpace, 
			String maxInclusive, String maxExclusive, String minInclusive, String minExclusive) {
		
		return X_generateGValue(pattern, enumeration, whiteSpace, maxInclusive, maxExclusive, minInclusive, minExclusive, new SimpleDateFormat("yyyy-MM"));
	}
	
	public String getGYear(String pattern, String[] enumeration, String whiteSpace, 
			String maxInclusive, String maxExclusive, String minInclusive, String minExclusive) {
		
		// "yyyy" prints the year zero-padded to at least four digits.
		return X_generateGValue(pattern, enumeration, whiteSpace, maxInclusive, maxExclusive, minInclusive, minExclusive, new SimpleDateFormat("yyyy"));
	}
	
	public String getGMonthDay(String pattern, String[] enumeration, String whiteSpace, 
			String maxInclusive, String maxExclusive, String minInclusive, String minExclusive) {
		
		// The '-' characters in these SimpleDateFormat patterns are literals, so "--MM-dd" formats
		// a fifth of March as "--03-05", and "---dd" formats it as "---05".
		return X_generateGValue(pattern, enumeration, whiteSpace, maxInclusive, maxExclusive, minInclusive, minExclusive, new SimpleDateFormat("--MM-dd"));
	}
	
	public String getGDay(String pattern, String[] enumeration, String whiteSpace, 
			String maxInclusive, String maxExclusive, String minInclusive, String minExclusive) {
		
		return X_generateGValue(pattern, enumeration, whiteSpace, maxInclusive, maxExclusive, minInclusive, minExclusive, new SimpleDateFormat("---dd"));
	}
	
	public String getGMonth(String pattern, String[] enumeration, String whiteSpace, 
			String maxInclusive, String maxExclusive, String minInclusive, String minExclusive) {
		
		// Same delegation with "--MM", which prints only a two-digit month after the literal
		// hyphens.
		return X_generateGValue(pattern, enumeration, whiteSpace, maxInclusive, maxExclusive, minInclusive, minExclusive, new SimpleDateFormat("--MM"));
	}
	
	/**
	 * Shared generator for the g calendar types. Bounds and enumeration members are parsed with
	 * FlexibleDateFormatter.parseStandardToDate(..., true) and reduced to getTime() longs, then
	 * the same enumeration, pattern and uniform branches as getDate run. Only the uniform branch
	 * uses simpleDateFormat, the caller-supplied formatter that fixes the output shape.
	 */
	private String X_generateGValue(String pattern, String[] enumeration, String whiteSpace, 
			String maxInclusive, String maxExclusive, String minInclusive, String minExclusive, SimpleDateFormat simpleDateFormat) {
		
		String genDate = null;
		
		// Decode the segment range values, minInclusive and minExclusive are exclusive and so
		// cannot be set simultanously. Same goes for maxInclusive and maxExclusive
		
		long minimumValue = -Long.MAX_VALUE;
		
		boolean isMinInc = minInclusive != null;
		boolean isMinExc = minExclusive != null;
		
		if (isMinInc && isMinExc) {
			throw new IllegalArgumentException("The 'minInclusive' and 'minExclusive' arguments are exclusive. You cannot define both");
			
		} else if (isMinInc) {
			
			try {
				// Bounds are parsed with parseStandardToDate, not with the formatter passed in, so
				// the bound text is not required to have the output's shape.
				minimumValue = FlexibleDateFormatter.parseStandardToDate(minInclusive, true).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'minInclusive' argument does not contain a valid value");
			}
			
		} else if (isMinExc) {
			
			try {
				minimumValue = FlexibleDateFormatter.parseStandardToDate(minExclusive, true).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'minExclusive' argument does not contain a valid value");
			}
		}
		
		long maximumValue = Long.MAX_VALUE;
		
		boolean isMaxInc = maxInclusive != null;
		boolean isMaxExc = maxExclusive != null;
		
		if (isMaxInc && isMaxExc) {
			throw new IllegalArgumentException("The 'maxInclusive' and 'maxExclusive' arguments are exclusive. You cannot define both");
			
		} else if (isMaxInc) {
			
			try {
				maximumValue = FlexibleDateFormatter.parseStandardToDate(maxInclusive, true).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'maxInclusive' argument does not contain a valid value");
			}
			
		} else if (isMaxExc) {
			
			try {
				maximumValue = FlexibleDateFormatter.parseStandardToDate(maxExclusive, true).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("The 'maxExclusive' argument does not contain a valid value");
			}
		}
		
		// If the enumeration segment is specified, pick a random enumeration value that satisfies the other segments
		if (enumeration != null) {
			
			
			boolean acceptValue = false;
			// Enumeration members go through the same parseStandardToDate call as the bounds and
			// are compared as longs; they are returned exactly as written.
			while (!acceptValue) {
				
				if (Thread.interrupted()) {
					return null;
				}
				
				int randomInt = getRandom().nextInt(enumeration.length);
				genDate = enumeration[randomInt];
				long longValue = 0;
				
				try {
					// A member the parser rejects aborts the call rather than being skipped.
					longValue = FlexibleDateFormatter.parseStandardToDate(genDate, true).getTime();
				} catch (ParseException e) {
					throw new IllegalArgumentException("A value in the 'enumeration' list is not valid");
				}
				
				// Check the range
				if (isMinInc && longValue < minimumValue) {
					acceptValue = false;
					continue;
				}
				
				if (isMinExc && longValue <= minimumValue) {
					acceptValue = false;
					continue;
				}
				
				if (isMaxInc && longValue > maximumValue) {
					acceptValue = false;
					continue;
				}
				
				if (isMaxExc && longValue >= maximumValue) {
					acceptValue = false;
					continue;
				}
				
                if (pattern != null) {
                    // Check pattern
                    try {
                        RegExStringParser parser = new RegExStringParser(genDate);
                        acceptValue = parser.matches(pattern);
                    } catch (ParseException e) {
                        return null;
                    }
                } else {
                    acceptValue = true;
                }
			}
			
			return genDate;
		}
		
		
		// Pattern branch with the usual rule: an inclusive bound constrains candidates only if its
		// own text matches the pattern.
		if (pattern != null) {
			
			boolean isMinIncInBounds = false;
			boolean isMaxIncInBounds = false;
			
			// If we have a pattern and a minInclusive/maxInclusive value, we will assure that
			// the value fits with the pattern
			if (isMinInc) {
				
				try {
					RegExStringParser patternParser = new RegExStringParser(minInclusive);
					isMinIncInBounds = patternParser.matches(pattern);
					
				} catch (ParseException e) {
					throw new IllegalArgumentException("The 'minInclusive' value does not conform to the 'pattern'");
				}
			}
			
			if (isMaxInc) {
				
				try {
					RegExStringParser patternParser = new RegExStringParser(maxInclusive);
					isMaxIncInBounds = patternParser.matches(pattern);
					
				} catch (ParseException e) {
					throw new IllegalArgumentException("The 'maxInclusive' value does not conform to the 'pattern'");
				}
			}
			
			
			try {
				
				//
		        // Generate a random value from the pattern
				//
				boolean acceptValue = false;
				
		        RegularExpressionComponent component = new RegularExpressionComponent(pattern);
		        
		        while (!acceptValue) {
                    
					if (Thread.interrupted()) {
						return null;
					}
					
					
					
					genDate = component.generateRandomString();
					long longValue = 0;
					
					try {
						// Pattern candidates are parsed with parseStandardToDate as well, and an
						// unparsable one aborts the call.
						longValue = FlexibleDateFormatter.parseStandardToDate(genDate, true).getTime();
					} catch (ParseException e) {
						throw new IllegalArgumentException("A value in the 'enumeration' list is not valid");
					}
					
					// Check the range
					
					if (! isMinIncInBounds && ! isMaxIncInBounds) {
						// Cannot check the range, yet we must trust the random generator
						// to to do the job, any value will do!
						
						acceptValue = true;
						continue;
					}
					
					if (isMinIncInBounds && longValue < minimumValue) {
						acceptValue = false;
						continue;
					}
					
					if (isMaxIncInBounds && longValue > maximumValue) {
						acceptValue = false;
						continue;
					}
					
					acceptValue = true;
                }
		        
	            return genDate;
												
			} catch (RegExpParseException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
			
		} else {
			// Uniform branch: r in [0, 1) scales the distance between the bounds, as in getDate.
			double randomDouble = getRandom().nextDouble();			
			double range = (double) maximumValue - minimumValue;
				
			if (Thread.interrupted()) {
				return null;
			}
			
			// new Date(long) takes milliseconds since the epoch, and SimpleDateFormat renders it
			// in the JVM default time zone, so the same long can print a different day or month
			// under a different default zone.
			Date date = new Date((long)(minimumValue + (range * randomDouble)));
			// Each public g method builds a new SimpleDateFormat for its call, so this formatter
			// is not shared between calls; SimpleDateFormat keeps internal state while formatting.
			genDate = simpleDateFormat.format(date);
		}
		
		return genDate;
	}
	
	/**
	 * Generates an xs:hexBinary value, where the length facets count decoded bytes, not hex
	 * characters. Unlike getString, a length facet is required before any branch runs, and
	 * maxLength defaults to 0.
	 */
	public String getHexBinary(String length, String minLength, String maxLength, String pattern, String[] enumeration, String whiteSpace) {
		
		String genHexBinary = null;
		
		
		boolean isFixedLength = length != null;
		int fixedLengthValue = 0;
		if (isFixedLength) {
			try {
				fixedLengthValue = Integer.parseInt(length);
				
				if (fixedLengthValue < 0)
					throw new IllegalArgumentException("The 'length' value must be greater than zero");
				
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'length' argument does not contain a valid value");
			}
		}
		
		boolean isMinLength = minLength != null;
		boolean isMaxLength = maxLength != null;
		int minLengthValue = 0;
		if (isMinLength) {
			try {
				minLengthValue = Integer.parseInt(minLength);
				
				if (minLengthValue < 0)
					throw new IllegalArgumentException("The 'minLength' value must be greater than zero");
				
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'minLength' argument does not contain a valid value");
			}
		}
		
		// Defaults to 0 rather than getString's 1, so minLength "1" without maxLength already
		// fails the ordering check below.
		int maxLengthValue = 0;
		if (isMaxLength) {
			try {
				maxLengthValue = Integer.parseInt(maxLength);
				
				if (maxLengthValue < 0)
					throw new IllegalArgumentException("The 'maxLength' value must be greater than zero");
				
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'maxLength' argument does not contain a valid value");
			}
		}
		
		if (minLengthValue > maxLengthValue)
			throw new IllegalArgumentException("The 'minLength' length value cannot be more than the 'maxLength' value");
		
		
        // Checked ahead of the enumeration and pattern branches, so those branches also need some
        // length facet.
        if (!isFixedLength && !isMinLength && !isMaxLength)
            throw new IllegalArgumentException("You must specify a 'fixedLength', 'minLength' or 'maxLength' argument in order to generate valid 'string' values");
        
        // Enumeration branch: a member is redrawn until its decoded byte count meets the length
        // facets and its text matches any pattern.
        if (enumeration != null) {
			boolean acceptValue = false;
			while (!acceptValue) {
				if (Thread.interrupted())
					return null;
				
				int randomInt = getRandom().nextInt(enumeration.length);
				genHexBinary = enumeration[randomInt];
			
				byte[] byteArray = new byte[0];
				
				try {
					// Members are decoded with GeneralUtils.fromHex, so the byte count rather than
					// the text length is compared; an IllegalArgumentException from decoding is
					// rethrown with a generic message.
					byteArray = GeneralUtils.fromHex(genHexBinary);
				} catch (IllegalArgumentException e) {
					throw new IllegalArgumentException("An 'enumeration' value is not valid");
				}


				// Check fixed length
				if (isFixedLength && byteArray.length != fixedLengthValue) {
					acceptValue = false;
					continue;
				}
				
				// Check minimum length
				if (isMinLength && byteArray.length < minLengthValue) {
					acceptValue = false;
					continue;
				}
				
				// Check maximum length
				if (isMaxLength && byteArray.length > maxLengthValue) {
					acceptValue = false;
					continue;
				}

				// With no pattern the member is accepted, and continue returns to the loop test,
				// which now ends the loop.
				if (pattern == null) {
				    acceptValue = true;
				    continue;
				}
				
		        try {
		            RegExStringParser parser = new RegExStringParser(genHexBinary);
		            acceptValue = parser.matches(pattern);
		        } catch (ParseException e) {
		            return null;
		        }
			}
			
			return genHexBinary;
		}
		
		if (pattern != null) {
		    // Use the RegularExpressionComponent utility to generate a random string
		    try {
		        
		        RegularExpressionComponent component = new RegularExpressionComponent(pattern);
		        boolean acceptValue = false;
		        while (!acceptValue) {
		            
		            if (Thread.interrupted())
		                return null;
		            
		            // Each candidate generated from the pattern is decoded like an enumeration
		            // member; a decoding failure ends the call with IllegalArgumentException.
		            genHexBinary = component.generateRandomString();
                    byte[] byteArray = new byte[0];
                    
                    try {
                        byteArray = GeneralUtils.fromHex(genHexBinary);
                    } catch (IllegalArgumentException e) {
                        throw new IllegalArgumentException("An 'enumeration' value is not valid");
                    }
                    
                    // Check fixed length
                    if (isFixedLength && byteArray.length != fixedLengthValue) {
                        acceptValue = false;
                        continue;
                    }
                    
                    // Check minimum length
                    if (isMinLength && byteArray.length < minLengthValue) {
                        acceptValue = false;
                        continue;
                    }
                    
                    // Check maximum length
                    if (isMaxLength && byteArray.length > maxLengthValue) {
                        acceptValue = false;
                        continue;
                    }

		            acceptValue = true;
		        }
		        
		        return genHexBinary;
		        
		    } catch (RegExpParseException e) {
		        throw new IllegalArgumentException(e.getMessage());
		    }
		}
		
		// Fixed length value
		int stringLength = 0;
		// Length-only branch: stringLength is a byte count here, and the hex text is built from
		// that many random bytes.
		if (isFixedLength) {							
			stringLength = fixedLengthValue;
		} else {
			// Variable length string, pick a random length within the bound
			int randomInt = 0;
			if (maxLengthValue > minLengthValue) {
				// As in getString, nextInt excludes its bound: minLength 1 and maxLength 4 give 1
				// to 3 bytes.
				randomInt = getRandom().nextInt(maxLengthValue - minLengthValue);
			}
			stringLength = minLengthValue + randomInt;
		}
			
		if (Thread.interrupted()) {
			return null;
		}
		
		// nextBytes fills every element from the shared Random; a length of 0 yields an empty
		// array.
		byte[] values = new byte[stringLength];
		getRandom().nextBytes(values);
		// The bytes are rendered as text by GeneralUtils.toHex, and that text is the result.
		genHexBinary = GeneralUtils.toHex(values);
		
		return genHexBinary;
	}
	
	/**
	 * Generates an xs:base64Binary value with getString's structure. Lengths are measured on the
	 * encoded text, and the length-only branch asks RandomStringGenerator for base64 text.
	 * maxLength defaults to 0 here, and a length facet is required only when neither enumeration
	 * nor pattern is given.
	 */
	public String getBase64Binary(String length, String minLength, String maxLength, String pattern, String[] enumeration, String whiteSpace) {
		
		String genString = null;
		
		boolean isFixedLength = length != null;
		int fixedLengthValue = 0;
		if (isFixedLength) {
			try {
				fixedLengthValue = Integer.parseInt(length);
				
				if (fixedLengthValue < 0)
					throw new IllegalArgumentException("The 'length' value must be greater than zero");
				
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'length' argument does not contain a valid value");
			}
		}
		
		boolean isMinLength = minLength != null;
		boolean isMaxLength = maxLength != null;
		int minLengthValue = 0;
		if (isMinLength) {
			try {
				minLengthValue = Integer.parseInt(minLength);
				
				if (minLengthValue < 0)
					throw new IllegalArgumentException("The 'minLength' value must be greater than zero");
				
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'minLength' argument does not contain a valid value");
			}
		}
		
		// Defaults to 0, as in getHexBinary, so minLength "1" without maxLength fails the ordering
		// check.
		int maxLengthValue = 0;
		if (isMaxLength) {
			try {
				maxLengthValue = Integer.parseInt(maxLength);
				
				if (maxLengthValue < 0)
					throw new IllegalArgumentException("The 'maxLength' value must be greater than zero");
				
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The 'maxLength' argument does not contain a valid value");
			}
		}
		
		if (minLengthValue > maxLengthValue)
			throw new IllegalArgumentException("The 'minLength' length value cannot be more than the 'maxLength' value");
		
		
		// Enumeration branch: members are drawn until one meets the length facets and any pattern,
		// with no base64 decoding of the member.
		if (enumeration != null) {
			boolean acceptValue = false;
			while (!acceptValue) {
				if (Thread.interrupted())
					return null;
				
				int randomInt = getRandom().nextInt(enumeration.length);
				genString = enumeration[randomInt];
				
				// stringLength is the encoded character count, so the facets apply to the base64
				// text rather than to decoded bytes.
				int stringLength = genString.length();
				
				// Check fixed length
				if (isFixedLength && stringLength != fixedLengthValue) {
					acceptValue = false;
					continue;
				}
				
				// Check minimum length
				if (isMinLength && minLengthValue > stringLength) {
					acceptValue = false;
					continue;
				}
				
				// Check maximum length
				if (isMaxLength && maxLengthValue < stringLength) {
					acceptValue = false;
					continue;
				}
				
				// Check pattern
				if (pattern != null) {
					try {
						// Constructing our pattern matcher with each test is a bit naughty...
						RegExStringParser parser = new RegExStringParser(genString);
						acceptValue = parser.matches(pattern);
						
					} catch (ParseException e) {
						return null;
					}
				} else {
					acceptValue = true;
				}
			}
			
			return genString;
		}
		
		
		if (pattern != null) {
			// Use the RegularExpressionComponent utility to generate a random string
			try {
				
		        // Pattern candidates are checked only for length; nothing here confirms they are
		        // valid base64.
		        RegularExpressionComponent component = new RegularExpressionComponent(pattern);
		        boolean acceptValue = false;
		        while (!acceptValue) {
		        	
		        	if (Thread.interrupted())
		        		return null;
		        	
		            genString = component.generateRandomString();
		            int stringLength = genString.length();
		            
		            // Check fixed length
		            if (isFixedLength && stringLength != fixedLengthValue) {
		                acceptValue = false;
		                continue;
		            }
		            
		            // Check minimum length
		            if (isMinLength && stringLength < minLengthValue) {
		            	acceptValue = false;
		                continue;
		            }
		            
		            // Check maximum length
		            if (isMaxLength && stringLength > maxLengthValue) {
		                acceptValue = false;
		                continue;
		            }
		            
		            acceptValue = true;
		        }
		        
		        return genString;
		        
			} catch (RegExpParseException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		}
		
		// Length-only branch; lengths below are picked as in getString, from min up to one less
		// than max.
		if (isFixedLength || isMinLength || isMaxLength) {			
			// Fixed length value
			int stringLength = 0;
			if (isFixedLength) {							
				stringLength = fixedLengthValue;
			} else {
				// Variable length string, pick a random length within the bound
				int randomInt = 0;
				// The guard avoids nextInt(0), which throws, when both bounds are equal.
				if (maxLengthValue > minLengthValue) {
					randomInt = getRandom().nextInt(maxLengthValue - minLengthValue);
				}
				stringLength = minLengthValue + randomInt;
			}
			
			if (Thread.interrupted()) {
				return null;
			}

			// getRandomBase64StringFromLength decides the characters; this branch fixes only the
			// length passed in.
			genString = getGenerator().getRandomBase64StringFromLength(stringLength);

			return genString;
		}
		
		// We cannot generate a default value string; a length value must be specified!
		throw new IllegalArgumentException("You must specify a 'fixedLength', 'minLength' or 'maxLength' argument in order to generate valid 'string' values");
		
	}
}
