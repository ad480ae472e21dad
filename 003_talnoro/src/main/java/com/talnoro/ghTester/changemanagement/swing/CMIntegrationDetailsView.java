/*
 * Supplies the Swing panel that shows one integration's details.
 */
package com.talnoro.ghTester.changemanagement.swing;

import javax.swing.JPanel;

public interface CMIntegrationDetailsView {

	JPanel getDetailsPanel();

}
