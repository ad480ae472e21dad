/*
 * Contract for producing a ProbeDefinition, given a parent Swing component.
 */
package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import com.talnoro.ghTester.performance.ProbeDefinition;

import java.awt.Component;

public interface ProbeCreator {
	ProbeDefinition createProbe(Component parent);
}
