/*
 * Gives Remoting implementations a default that returns a new, empty VFS options object on each
 * call.
 */
package com.talnoro.ghTester.filemonitor.io.file;

import org.apache.commons.vfs2.FileSystemOptions;

public abstract class AbstractRemoting implements Remoting {

	
	@Override
	public FileSystemOptions getOptions() {
		return new FileSystemOptions();
	}
	


}
