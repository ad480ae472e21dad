/*
 * Wraps a literal string as a Function whose value is the text with its escapes removed. Tags in
 * it are resolved only when the evaluation data is a TagReplacer. getDebugString shows an
 * expression together with its tag-resolved form.
 */
package com.talnoro.ghTester.expressions;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;

import java.util.Vector;

/**
 * Represents a String constant. If surrounded with quotes it is taken as a String.
 */
public class Constant extends Function {

	private String m_value;

	public Constant() {
	}

	protected Constant(String value) {
		// Escapes are removed once here, so evaluate never has to handle them.
		m_value=EvalUtils.removeEscapes(value);

	}

	public static String getDebugString(String expression, TagReplacer tags) {
		StringBuffer buff = new StringBuffer();
		buff.append(expression);
		try {
			Object exprStr = tags.processTaggedString(expression);
			// The evaluated form is appended only when tag processing changed the text.
			if (!expression.equals(exprStr)) {
				buff.append(GHMessages.Constant_evalutedAs);
				buff.append(" ");
				buff.append(exprStr);
			}
		}
		catch (TagNotFoundException e) {
			buff.append(" " + e.getMessage());
		}
		return buff.toString();
	}

	@Override
	public Object evaluate(Object data) {
		if (data != null && data instanceof TagReplacer) {
			return ((TagReplacer)data).processTaggedString(this.m_value);
		}
		else {
			return this.m_value;
		}
	}

	@Override
	public Function create(int size, Vector parameters) {
		// Only the first parsed parameter is used; size is ignored.
		return new Constant((String)parameters.elementAt(0));
	}

}
