package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.ghTester.gui.MessageActionDefinition;

/**
 * Callers should check isStubToRespond before using createResponseAction, whose result may be
 * null.
 */
public interface StubPopulationStrategy {
	
   
	/**
	 * @return true if the {@link #createResponseAction()} will return a valid action
	 */
	boolean isStubToRespond();
	
	
	/**
	 * @return creates the response action.  Might be null.
	 */
	MessageActionDefinition createResponseAction();
}
