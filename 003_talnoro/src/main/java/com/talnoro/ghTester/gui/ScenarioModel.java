/*
 * Holds Scenario objects in a Swing list model and adds lookups over them. The raw
 * DefaultListModel stores plain Objects, so every accessor casts elements to Scenario. Name
 * lookups scan the elements in list order.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.gui.scenario.Scenario;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultListModel;

public class ScenarioModel extends DefaultListModel {
	
    /**
     * Names come back in list order, one per element, so duplicate names are kept.
     */
    public Collection<String> getScenarioNames() {
    	final List<String> scenarioNames = new ArrayList<String>();
    	for (final Enumeration<Scenario> scenarios = elements(); scenarios.hasMoreElements();) {
			scenarioNames.add(scenarios.nextElement().getName());
		}
    	return scenarioNames;
    }
    
    /**
     * The first element counts as the default; an empty model yields an empty string.
     */
    public String getDefaultScenarioName() {
    	if (getSize() > 0) {
    		return getScenario(0).getName();
    	}
    	return "";
    }

    public Collection<Scenario> getScenarios() {
    	final List<Scenario> scenarioList = new ArrayList<Scenario>();
    	for (final Enumeration<Scenario> scenarios = elements(); scenarios.hasMoreElements();) {
    		scenarioList.add(scenarios.nextElement());
		}
    	return scenarioList;
    }

    /**
     * Returns the first scenario whose name matches, or null if none does.
     */
    public Scenario getScenario(final String name) {
    	Scenario scenario;
    	for (final Enumeration<Scenario> scenarios = elements(); scenarios.hasMoreElements();) {
			scenario = scenarios.nextElement();
			if (scenario.getName().equals(name)) {
				return scenario;
			}
		}
    	return null;
    }

    public Scenario getScenario(final int index) {
        // The cast throws ClassCastException if a non-Scenario object was added through the raw
        // model.
        return (Scenario) getElementAt(index);
    }
}
