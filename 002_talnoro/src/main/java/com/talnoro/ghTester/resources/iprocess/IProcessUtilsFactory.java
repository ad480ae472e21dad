/*
 * Lazily creates one shared IProcessUtils, preferring IProcessUtilsWithJar and falling back to a
 * variant whose createSchema throws GHException.
 */
package com.talnoro.ghTester.resources.iprocess;

import com.talnoro.ghTester.bpm.model.BPMNodeInfo;
import com.talnoro.iprocess.nls.GHMessages;
import com.talnoro.schema.Schema;
import com.talnoro.utils.throwable.GHException;

public class IProcessUtilsFactory {

	
	
	
	
	
	private static class IProcessUtilsWithoutJar extends IProcessUtils
	{
		@Override
		public Schema createSchema(BPMNodeInfo connectionInfo)
		throws GHException
		{
			throw new GHException(GHMessages.IProcessUtilsFactory_notFindIProcessLib);
		}
		
	}

	public static synchronized IProcessUtils getUtils() {
		if (s_utils == null) {
			try {
				s_utils = new IProcessUtilsWithJar();
				
			} catch ( NoClassDefFoundError e ) {
				// The fallback is chosen when constructing IProcessUtilsWithJar raises
				// NoClassDefFoundError, and it is cached like the normal instance.
				s_utils = new IProcessUtilsWithoutJar();
				
			}
		}
		return s_utils;
	}

	private static IProcessUtils s_utils;
	
	private IProcessUtilsFactory() {
		
	}
}
