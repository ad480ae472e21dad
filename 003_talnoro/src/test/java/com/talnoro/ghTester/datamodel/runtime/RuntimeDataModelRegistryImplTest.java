/*
 * Drives the registry's acquire and release from two threads against a project proxy whose only
 * existing file is the model file. The acquiring thread locks the registry's private factories
 * object, which it reads by reflection. It then starts the release and spins until that thread is
 * blocked before acquiring again. A join with a ten-second limit shows whether that acquire
 * returns.
 */
package com.talnoro.ghTester.datamodel.runtime;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

/** A project's data model, shared at run time by the tasks that acquire it by name. */
class RuntimeDataModelRegistryImplTest {

	/**
	 * A minimal Ecore package named Shop, served as the contents of any file the proxy is asked
	 * for.
	 */
	private static final String MODEL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ecore:EPackage xmi:version=\"2.0\" "
			+ "xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:ecore=\"http://www.eclipse.org/emf/2002/Ecore\" name=\"Shop\"/>";

	@Test
	void anAcquireWhileTheLastHolderReleasesDoesNotHang() throws Exception {
		// The empty name goes only to the project proxy, whose exists answers true for model.ecore
		// alone.
		final IProject project = (IProject) resource(IProject.class, "");
		final RuntimeDataModelRef last = RuntimeDataModelRegistryImpl.INSTANCE.acquire(project, "Shop");
		// setAccessible is needed because factories is a private field of the registry.
		final Field field = RuntimeDataModelRegistryImpl.class.getDeclaredField("factories");
		field.setAccessible(true);
		final Object factories = field.get(RuntimeDataModelRegistryImpl.INSTANCE);

		final Thread releasing = new Thread(last::release);
		releasing.setDaemon(true);
		// another task acquires the model by name while the last holder's release is under way
		final Thread acquiring = new Thread(() -> {
			synchronized (factories) {
				releasing.start();
				// Spins until the releasing thread is blocked, so the acquire below runs while the
				// release is under way.
				while (releasing.getState() != Thread.State.BLOCKED) {
					Thread.onSpinWait();
				}
				// Java monitors are reentrant, so if acquire locks factories this thread, which
				// already holds it, goes straight through.
				RuntimeDataModelRegistryImpl.INSTANCE.acquire(project, "Shop");
			}
		});
		acquiring.setDaemon(true);
		acquiring.start();
		// Waits at most ten seconds; both threads are daemons, so a hang fails the assertion
		// without keeping the JVM alive.
		acquiring.join(10_000);

		assertFalse(acquiring.isAlive());
	}

	/** The project's folders and files: only the model file exists. */
	private static Object resource(final Class<?> type, final String name) {
		// Each call makes a new proxy of the given interface. getFolder and getFile return further
		// proxies named by their argument. getContents gives a fresh stream of MODEL each time,
		// and any other method returns null.
		return Proxy.newProxyInstance(RuntimeDataModelRegistryImplTest.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getFolder":
				return resource(IFolder.class, (String) args[0]);
			case "getFile":
				return resource(IFile.class, (String) args[0]);
			case "exists":
				return "model.ecore".equals(name);
			case "getContents":
				return new ByteArrayInputStream(MODEL.getBytes(StandardCharsets.UTF_8));
			default:
				return null;
			}
		});
	}
}
