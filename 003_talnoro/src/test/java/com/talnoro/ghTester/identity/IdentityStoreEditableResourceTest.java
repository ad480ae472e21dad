/*
 * Writes an empty PKCS12 key store under the password "changed". It then restores an identity
 * store resource from settings that name this file but hold the password "secret", and saves the
 * resource again. The file path and "secret" must both come back even though that password cannot
 * open the store.
 */
package com.talnoro.ghTester.identity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghtester.rqm.execution.password.Password;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.security.KeyStore;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An identity store resource of a project, restored from its saved settings and saved again. */
class IdentityStoreEditableResourceTest {

	@TempDir
	Path dir;

	/** The key store's own password has changed since the resource was saved: its settings are still saved back. */
	@Test
	void aStoreItsPasswordNoLongerOpensIsSavedWithItsSettings() throws Exception {
		// load(null, null) creates an empty key store, which store then writes to the file.
		final KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		final File file = dir.resolve("client.p12").toFile();
		try (OutputStream out = new FileOutputStream(file)) {
			ks.store(out, "changed".toCharArray());
		}
		final ProjectDefinition definition = ProjectDefinition.createNew();
		// A dynamic proxy implements Project and answers only getProjectDefinition; every other
		// call on it returns null.
		final Project project = (Project) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Project.class },
				(proxy, method, args) -> "getProjectDefinition".equals(method.getName()) ? definition : null);
		final Password password = new Password();
		password.setPassword("secret");
		final SimpleXMLConfig saved = new SimpleXMLConfig();
		saved.set("keystoreUrl", file.getPath());
		saved.set("url", "Logical/client");
		// The password is saved in the encrypted form that getEncryptedPassword gives, and it is
		// read back through the Password(String) constructor at the end.
		saved.set("password", password.getEncryptedPassword());

		final IdentityStoreEditableResource resource = new IdentityStoreEditableResource(project);
		resource.restoreResourceState(saved, ResourceDeserialisationContext.createDefaultContext());
		final SimpleXMLConfig again = new SimpleXMLConfig();
		resource.saveResourceState(again);

		assertEquals(file.getPath(), again.getString("keystoreUrl"));
		// Decrypting the saved value gives "secret", the restored password, not "changed", the
		// password that opens the file.
		assertEquals("secret", new Password(again.getString("password")).getPassword());
	}
}
