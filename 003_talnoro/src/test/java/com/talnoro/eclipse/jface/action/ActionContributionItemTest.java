/*
 * Fills a Swing tool bar from a manager holding one action with an image and a menu creator, and
 * checks that the button made for it shows the very image the action was given.
 */
package com.talnoro.eclipse.jface.action;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

/** A tool bar shows each action as its style asks. */
class ActionContributionItemTest {

	@Test
	void aDropDownButtonKeepsItsActionsIcon() {
		// Headless mode is set before any Swing component is made, so the test needs no display.
		System.setProperty("java.awt.headless", "true");
		final BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		final Action run = new Action("Run", ImageDescriptor.createFromImage(image)) {
		};
		run.setMenuCreator(menu -> menu.add("Last run"));
		final ToolBarManager manager = new ToolBarManager();
		manager.add(run);
		final JToolBar toolBar = new JToolBar();
		manager.fill(toolBar);
		// The action is the manager's only item, so its button is the tool bar's first component.
		final JButton button = (JButton) toolBar.getComponent(0);
		assertSame(image, ((ImageIcon) button.getIcon()).getImage());
	}
}
