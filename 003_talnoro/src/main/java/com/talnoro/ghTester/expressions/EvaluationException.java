/*
 * Unchecked exception that carries only a message.
 */
package com.talnoro.ghTester.expressions;

public class EvaluationException extends RuntimeException {

	public EvaluationException(String msg) {
		super(msg);
	}

}
