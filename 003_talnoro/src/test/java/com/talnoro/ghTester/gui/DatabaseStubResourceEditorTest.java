/*
 * Checks that a DatabaseStubResourceEditor can be garbage collected once disposed, even though the
 * resource it edited is still reachable.
 */
package com.talnoro.ghTester.gui;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.junit.jupiter.api.Test;

class DatabaseStubResourceEditorTest {

	@Test
	void aDisposedEditorIsNoLongerHeldByTheResourceItEdited() throws Exception {
		DatabaseStubResource resource = new DatabaseStubResource(null);
		DatabaseStubResourceEditor editor = new DatabaseStubResourceEditor(resource);
		WeakReference<DatabaseStubResourceEditor> ref = new WeakReference<>(editor);
		editor.dispose();
		editor = null;

		// Collection can only be requested, so the loop makes up to 50 tries with 20 ms pauses,
		// about one second in all.
		for (int i = 0; i < 50 && ref.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull(ref.get());
		// The fence keeps the resource reachable until here, so a collected editor means the
		// resource no longer refers to it, not that both were freed.
		Reference.reachabilityFence(resource);
	}
}
