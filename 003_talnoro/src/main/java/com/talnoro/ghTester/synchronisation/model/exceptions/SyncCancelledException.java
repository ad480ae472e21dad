package com.talnoro.ghTester.synchronisation.model.exceptions;

/**
 * Indicates a synchronisation has been cancelled.
 *  
 */
public class SyncCancelledException extends RuntimeException{
	
}
