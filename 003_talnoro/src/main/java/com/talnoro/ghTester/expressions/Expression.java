/*
 * Parses an expression string once into a Function tree at construction and evaluates that tree
 * against data the caller supplies. A parse failure does not throw from the constructor. Its
 * message is kept and thrown again as a ParseException on each evaluate call.
 */
package com.talnoro.ghTester.expressions;

import com.talnoro.ghTester.nls.GHMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Expression {

	private Function			  m_function;

	private final String		  m_expressionString;

	private String				  m_parseError;

	private final ExpressionParser m_parser;

	public Expression(String expression) {

		m_expressionString = expression;
		m_parser = new ExpressionParser(ExpressionParser.DEFAULT);
		try {
			X_init(expression);
		} catch (ParseException e) {
			Logger
					.getLogger(Expression.class.getName())
					.log(
							Level.FINE,
							"Failed to parse expression: " + expression, e);
			m_parseError = e.getMessage();
			m_function = null;
		}
	}

	private void X_init(String expression) {
		m_function = (Function) m_parser.parse(expression);
		// A null parse result is turned into a ParseException, so the constructor records it as a
		// parse error.
		if (m_function == null) {
			throw new ParseException(GHMessages.Expression_errorInExpression
					+ expression);
		}
	}

	/**
	 * Evaluates this expression using the given d object.
	 * 
	 * @param d
	 * 
	 * @return the results.
	 */
	public Object evaluate(Object d) throws ParseException {
		if (m_function == null) 
			if (m_parseError != null)
				throw new ParseException(m_parseError);
			else
				return "";

		return (m_function).evaluate(d);
	}

	@Override
	public String toString() {
		// When parsing failed, toString falls back to the raw expression text.
		return m_function == null ? m_expressionString : m_function.toString();
	}

	public String getExpressionString() {
		return m_expressionString;
	}
}
