package com.talnoro.ghTester.expressions;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class ExpressionParser {

	public static final String CONSTANT_STRING = "constant";
	
	private final FunctionCreationStrategy m_creationStrategy;
	
	public static final FunctionCreationStrategy DEFAULT = new FunctionCreationStrategy() {
		@Override
		public Function create(String functionName, Vector<Object> params) {
			return Function.create(functionName, params);
		}
	};

	public static interface FunctionCreationStrategy {
		ExpressionToken create(String functionName, Vector<Object> params);
	}
	
	/**
	 * Creates an expression parser that uses the given strategy to
	 * create the function objects during parse operations.
	 * 
	 * @see #parse(String)
	 */
	public ExpressionParser(final FunctionCreationStrategy creationStrategy) {
		if (creationStrategy == null){
			throw new IllegalArgumentException("FunctionCreationStrategy cannot be null.");
		}
		
		m_creationStrategy = creationStrategy;
	}
	
	/**
	 * Creates an expression parser that uses the default creation strategy.
	 * 
	 * @see #parse(String)
	 */
	public ExpressionParser(){
		this(DEFAULT);
	}
	
	public interface ExpressionToken{
	}
	
	
	
	/**
	 * Parse a String that may be a complex expression and turn it into a token
	 * @param s to parse
	 * @return the parsed expression token, or null if it could not be parsed
	 */

	public ExpressionToken parse(final String s){
		if(s == null){
			throw new IllegalArgumentException("Cannot parse null expression.");
		}
		
		// Whitespace outside quotes is removed first, so the tokeniser never sees spaces between
		// tokens.
		return X_parsePiece(X_removeWhiteSpace(s), null, false);
	}
	
	

	/**
	 * Tokenises a string breaking it into words and comma separated phrases,
	 * expressions in brackets, returning a token created by the creation strategy
	 * whose parameters are constants or nested tokens.
	 *
	 * The tricky part is accepting quoted strings and nested brackets.
	 *
	 * At the top level the String to parse is not null and the tokeniser is null. It is
	 * then created with the string to parse. Nested calls share the tokeniser; firstParam
	 * is set for the first parameter of a function so that an empty parameter list is
	 * accepted.
	 */
	private ExpressionToken X_parsePiece(String s, StringTokenizer tokeniser, boolean firstParam) {
		final String SEPARATOR = "(),";
		if(tokeniser == null){
			// Delimiters are returned as tokens. After whitespace removal, f(a,"b c") yields f ( a
			// , " b c " ).
			tokeniser = new StringTokenizer(s, SEPARATOR + "\"", true); //$NON-NLS-1$
		}

		boolean expectString = false;
		Object firstWord = null;

		ExpressionToken f = null;

		try {
			while(tokeniser.hasMoreTokens()){
				String nc = tokeniser.nextToken();

				if("(".equals(nc))
				{
					if(firstWord != null)
					{
						Vector<Object> parameters = new Vector<Object>();
						do
						{
							// Each recursive call consumes one parameter together with the ',' or
							// ')' after it. A null result ends the list.
							f = X_parsePiece(null, tokeniser, parameters.size() == 0); //allow possibility of '('string')'

							if(f!=null)
							{
								parameters.addElement(f);
							}
						} while(f!=null);
						
						return m_creationStrategy.create((String)firstWord, parameters);
					}
					else
					{
						// A '(' with no name before it, as in "(a)", gives null.
						return null;
					}
				}
				else if(")".equals(nc))
				{
					if(firstParam)
					{
						// With no word read yet, a ')' just clears the flag and reading continues.
						// For "f()" the inner call then returns null, so f gets an empty parameter
						// list.
						firstParam = false;   //Must handle case of '('string')'
					}
					else
					{
						if(firstWord instanceof String)
						{
							Vector<Object> parameters = new Vector<Object>();
							parameters.add(firstWord);
							firstWord = m_creationStrategy.create(CONSTANT_STRING, parameters);
						}

						return (ExpressionToken)firstWord; //found closing bracket

					}
				}
				else
				{
					firstParam = false;

					// After a word, expectString lets a separator through so that ',' can close
					// the word. A separator where a word is expected, as in a leading ',', gives
					// null.
					if(expectString || SEPARATOR.indexOf(nc) == -1) //make sure we are not getting a separator where we should be getting a word
					{
						expectString = false;

						if(nc.equals("\"")){
							nc = X_getStringLiteral(tokeniser);
						}

						// The word read before this comma becomes a constant, and the comma is
						// consumed here.
						if(",".equals(nc)){
							Vector<Object> parameters = new Vector<Object>();
							parameters.add(firstWord);
							return m_creationStrategy.create(CONSTANT_STRING, parameters);
						}
						else{
							//The token isn't a ',' or a '(' or a ')' = probably a word
							if(tokeniser.hasMoreTokens()) //is another token coming
							{
								//store this one an get the next
								firstWord = nc;
								expectString = true;
							}
							else
							{
								// A word at the end of input becomes a constant. parse("abc")
								// gives a constant holding "abc". A quoted literal keeps its
								// quotes.
								Vector<Object> parameters = new Vector<Object>();
								parameters.add(nc);
								return m_creationStrategy.create(CONSTANT_STRING, parameters);
							}

						}
					}
					else
					{
						return null;
					}
				}

			}
		} catch (NoSuchElementException e) {
			// A NoSuchElementException is printed and the piece yields null.
			System.out.println("error " + e); //$NON-NLS-1$
		}
		return null;
	}

	private String X_removeWhiteSpace(String s){
		StringBuffer ret = new StringBuffer();
		int startPos = -1;
		boolean inQuote = false;
		for(int i=0; i<s.length();i++){
			final char c = s.charAt(i);
			// A quote preceded by a backslash does not toggle quoting. Example: f( "a b" , c )
			// becomes f("a b",c).
			if(c == '\"' && (i == 0 || s.charAt(i - 1) != '\\')){
				inQuote = !inQuote;
			}
			if(Character.isWhitespace(c) && !inQuote){
				if(startPos >= 0){
					ret.append(s.substring(startPos, i));
					startPos = -1;
				}
			} else {
				if(startPos < 0){
					startPos = i;
				}
			}
		}
		if(startPos >= 0){
			ret.append(s.substring(startPos));
		}
		return ret.toString();
	}

	/**
	 * This is called if we encounter a " character (start of a string). It keeps reading
	 * tokens from the tokeniser until it encounters a closing quote that is not escaped
	 * with a backslash.
	 *
	 * @param tokeniser
	 * @return the full String to return - including the quotes.
	 */
	private String X_getStringLiteral(StringTokenizer tokeniser)
	{
		StringBuffer ret = new StringBuffer("\"");
		boolean stringLoop = true; //special loop for handling within a String

		while (tokeniser.hasMoreTokens() && stringLoop)
		{
			final String nc = tokeniser.nextToken();

			//Check carefully for the closing of a word
			if(nc.equals("\"")){
				// A quote directly after a backslash does not close the literal. If input ends
				// first, the text read so far is returned without a closing quote.
				if(ret.charAt(ret.length() - 1) != '\\'){
					stringLoop = false;
				}
			}
			ret.append(nc);
		}

		return ret.toString();
	}
	
	
}
