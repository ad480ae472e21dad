/*
 * Checks that Swing components marked as guide-accessible end up in the global registry once their
 * root panel enables auto-registration, each under a dotted name. The name is made of the root
 * name, the container name and the component's own name. Components take part in two ways: a plain
 * button marked with guideEnable, and a GuideAwareJPanel subclass that registers its own entry for
 * a tab. Turning auto-registration off removes the entries again.
 */
package com.talnoro.interactiveguides.guideaccessibles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class GuideAccessiblesTest {

	@Test
	void registeredComponentsAreFoundUnderQualifiedNamesAndPerformed() {
		final AtomicInteger clicks = new AtomicInteger();
		final JButton ok = new JButton("OK");
		ok.addActionListener(e -> clicks.incrementAndGet());
		final JPanel steps = new JPanel();
		GuideAccessibles.setGuideAccessibleContainerName(steps, "steps");
		steps.add(GuideAccessibles.guideEnable(ok, "ok"));
		final JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("a", new JPanel());
		tabs.addTab("b", new JPanel());
		// The panel registers an accessible for tab "b" under the name "btab" in the context of
		// its container.
		steps.add(new GuideAwareJPanel(tabs) {
			@Override
			public void registerGuideAccessibles(RegistrationContext context) {
				context.register("btab", GuideAccessibles.create(tabs, "b"));
			}
		});

		final RegistrationContextRootPanel root = new RegistrationContextRootPanel();
		root.setRootName("editor");
		root.add(steps);
		// Auto-registration is switched on only after the whole tree is built, so every component
		// is found and named, for example "editor.steps.ok".
		root.setAutoRegistrationEnabled(true);

		// Performing the button's accessible fires its action listener once, taking the click
		// count from 0 to 1.
		GuideAccessibleRegistry.INSTANCE.get("editor.steps.ok").perform(null);
		assertEquals(1, clicks.get());
		// The tab accessible selects tab "b", which is index 1 of the two tabs.
		GuideAccessibleRegistry.INSTANCE.get("editor.steps.btab").perform(null);
		assertEquals(1, tabs.getSelectedIndex());
		assertSame(ok, GuideAccessibleRegistry.INSTANCE.get("editor.steps.ok").getComponent());

		// Turning auto-registration off removes the names again, so a lookup gives null.
		root.setAutoRegistrationEnabled(false);
		assertNull(GuideAccessibleRegistry.INSTANCE.get("editor.steps.ok"));
	}
}
