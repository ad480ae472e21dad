/*
 * Turns a short comparison expression such as ">= 10" into a Guava predicate over strings. A
 * static table maps each operator symbol to a factory. create parses the expression with a regex,
 * picks the factory for the operator and hands it the right-hand value. The four comparison
 * factories compare numerically with BigDecimal, while "*" matches any input and takes no value.
 * Malformed input yields null rather than an exception.
 */
package com.talnoro.ghTester.runtime.actions.expressions;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestDataLookupPredicateFactory {
	
	/**
	 * Group 1 captures <, >, <=, >= or *, and group 2 lazily captures the rest, so surrounding
	 * whitespace is dropped: " >= 10 " gives ">=" and "10".
	 */
	public static final String REGEX_FOR_EXPRESSION = "\\s*((?:<|>)=?|\\*)\\s*(.*?)\\s*";
	
	abstract static class PredicateFactory{
		
		interface BigDecimalComparator{
			boolean match(BigDecimal lVal, BigDecimal rVal);
		}
		
		abstract Predicate<String> create(String rVal); 
		
		
		public boolean hasRVal() {
            return true;
        }


		/**
		 * The right-hand value is parsed once, up front, and each tested string is parsed per
		 * call. A null or non-numeric tested string simply fails to match. Since compareTo ignores
		 * scale, "10.0" satisfies "<= 10".
		 */
		protected static Predicate<String> create(final String rVal, final BigDecimalComparator bdcs) {
			try{
	        	final BigDecimal rValDecimal = new BigDecimal(rVal);
	        	return new Predicate<String>() {
	   				@Override
					public boolean apply(String t){
	   					try{
	   						if(t == null){
	   							return false;
	   						}
	   						final BigDecimal lval = new BigDecimal(t);
	   						return bdcs.match(lval, rValDecimal);
	   					}catch(NumberFormatException e){
	   						Logger.getLogger(TestDataLookupPredicateFactory.class.getName()).finest("Could not convert lval" + t + " into a numeric value");
	   						return false;
	   					}
	   				}
	   			};
	        }catch(NumberFormatException e){
	        	Logger.getLogger(TestDataLookupPredicateFactory.class.getName()).finest("Could not convert rval" + rVal + " into a numeric value");
	   			// A non-numeric right-hand value means the whole expression produces no predicate.
	   			return null;
	   		}
		}
	}

	private static final Map<String,PredicateFactory> operators = new HashMap<String,PredicateFactory>();
	
	private static final Pattern expressionParser = Pattern.compile(REGEX_FOR_EXPRESSION);
	
	static {
		operators.put("<", new PredicateFactory() {
			@Override
			Predicate<String> create(String rVal) {
	            return create(rVal, new BigDecimalComparator() {
	        	    @Override
	        	    public boolean match(final BigDecimal lVal, final BigDecimal rVal) {
	        	    	 if (lVal.compareTo(rVal) < 0) {
	        	    		 return true;
	        	    	 }
	        	    	 return false;
	        	    }
                });
	        }
		});

		operators.put("<=", new PredicateFactory() {
			@Override
			Predicate<String> create(String rVal) {
	            return create(rVal, new BigDecimalComparator() {
	        	    @Override
	        	    public boolean match(BigDecimal lVal, BigDecimal rVal) {
	        	    	 if (lVal.compareTo(rVal) <= 0) {
	        	    		 return true;
	        	    	 }
	        	    	 return false;
	        	    }
                    });
	        }			
		});

		operators.put(">", new PredicateFactory() {
			@Override
			Predicate<String> create(String rVal) {
	            return create(rVal, new BigDecimalComparator() {
	        	    @Override
	        	    public boolean match(BigDecimal lVal, BigDecimal rVal) {
	        	    	 if (lVal.compareTo(rVal) > 0) {
	        	    		 return true;
	        	    	 }
	        	    	 return false;
	        	    }
	                });
	        }				
		});

		operators.put(">=", new PredicateFactory() {
			@Override
			Predicate<String> create(String rVal) {
	            return create(rVal, new BigDecimalComparator() {
	        	   
	        	   @Override
	        	    public boolean match(BigDecimal lVal, BigDecimal rVal) {
	        	    	 if (lVal.compareTo(rVal) >= 0) {
	        	    		 return true;
	        	    	 }
	        	    	 return false;
	        	    }
	            });
	        }				
		});
		
		// The wildcard factory reports that it takes no right-hand value and ignores the one
		// passed.
		operators.put("*", new PredicateFactory() {
			@Override
			public boolean hasRVal() {
				return false;
			}
			@Override
			Predicate<String> create(String rVal) {
				return Predicates.alwaysTrue();
			}
		});
	}
	
    /**
     * Returns null for a null expression, for text the regex rejects, or when the value rule below
     * fails.
     */
    public static Predicate<String> create(String expression) {
        if (expression == null) {
            return null;
        }
        final Matcher m = expressionParser.matcher(expression);
        if (m.matches()) {
    		final PredicateFactory opFactory = operators.get(m.group(1));
    		if(opFactory != null) {
                String rval = m.group(2);
    			// The XOR requires a value exactly when the operator needs one. "< 5" passes (true
    			// ^ false) and "*" passes (false ^ true), while "<" alone and "* 5" give false and
    			// fall through to null.
    			if(opFactory.hasRVal() ^ rval.isEmpty()){
    			    return opFactory.create(rval);
    			}
    		}
        }
		return null;
    }
}
