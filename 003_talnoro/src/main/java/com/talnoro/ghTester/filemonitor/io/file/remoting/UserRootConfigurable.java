/*
 * Accepts a flag telling whether the user's directory counts as root.
 */
package com.talnoro.ghTester.filemonitor.io.file.remoting;

public interface UserRootConfigurable {
	void setUserDirIsRoot(boolean userIsRoot);
}
