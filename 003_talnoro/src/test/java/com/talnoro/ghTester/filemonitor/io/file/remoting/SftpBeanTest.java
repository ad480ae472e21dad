/*
 * Reads the strict host key checking setting from the file system options an SftpBean builds,
 * through the VFS SFTP config builder, and expects it to be yes.
 */
package com.talnoro.ghTester.filemonitor.io.file.remoting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;
import org.junit.jupiter.api.Test;

class SftpBeanTest {

	@Test
	void theServersHostKeyIsChecked() {
		assertEquals("yes", SftpFileSystemConfigBuilder.getInstance().getStrictHostKeyChecking(new SftpBean().getOptions()));
	}
}
