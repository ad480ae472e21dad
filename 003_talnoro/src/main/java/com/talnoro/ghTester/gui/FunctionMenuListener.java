/*
 * Callback interface through which a listener is told which Function was picked.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.expressions.Function;

public interface FunctionMenuListener {
	
	public void functionSelected(Function function);

}
