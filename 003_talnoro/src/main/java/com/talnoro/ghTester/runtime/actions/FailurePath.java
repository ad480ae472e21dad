/*
 * Declares no members; it only extends SlowFailActionAbortable.
 */
package com.talnoro.ghTester.runtime.actions;

public interface FailurePath extends SlowFailActionAbortable{
    
	
}
