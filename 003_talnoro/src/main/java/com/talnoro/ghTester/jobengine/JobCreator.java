/*
 * Single-method contract for objects that produce an ILaunch or fail with a JobCreationException.
 */
package com.talnoro.ghTester.jobengine;

import com.talnoro.ghTester.runtime.jobs.ILaunch;

public interface JobCreator {
	
	public ILaunch create() throws JobCreationException;

}
