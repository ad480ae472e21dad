/*
 * A provider's Swing preview exposes the panel showing connection details.
 */
package com.talnoro.ghTester.applicationperformancemanagement.swing;

import javax.swing.JPanel;

public interface APMConnectionDetailsPreview
{
    JPanel getDetailsPanel();
}
