package com.talnoro.ghTester.utils;

import java.io.InputStream;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ModelUtils {
	
	private static final int REFRESH_ATTEMPTS = 3;

	/**
	 * This method attempts to fetch the file contents, refreshing the file
	 * up to REFRESH_ATTEMPTS times upon a CoreException.
	 * 
	 * @param resource the file to read
	 * @return the contents of the file
	 * @throws CoreException if the contents still cannot be read after the retries
	 */
	public static InputStream getRefreshedContents(IFile resource) throws CoreException{
		InputStream is = null;
		// Each failed read refreshes the file from disk, at full depth, before the next try. With
		// 3 attempts the loop reads up to 3 times, and the final read below can let its
		// CoreException propagate. The attempt number logged starts at 0.
		for(int i = 0; i < REFRESH_ATTEMPTS; i++) {
			try {
				is = resource.getContents();
				return is;
			}catch(CoreException coreException){
				resource.refreshLocal(IResource.DEPTH_INFINITE, null);
				Logger.getLogger(ModelUtils.class.getName())
						.info(String.format("Refresh Attempt #%s for: %s", i, resource.getFullPath())); //$NON-NLS-1$
			}
		}
		// Re-throw the core exception if we can't resolve with the 
		// retries
		return resource.getContents();
	}
}
