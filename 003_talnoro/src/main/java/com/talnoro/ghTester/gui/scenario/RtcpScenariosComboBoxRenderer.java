/*
 * Turns combo box entries into display text: null becomes the no-selection text, a scenario
 * reference shows its name, marked as not found when the list's model does not contain it, and any
 * other value uses toString.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.ghTester.nls.GHMessages;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListModel;

public class RtcpScenariosComboBoxRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;
	
    private static final String NO_SELECTION_TEXT = GHMessages.RtcpScenariosComboBoxRenderer_none;
    
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
        String valueString;
        
        if (value == null) {
            valueString = NO_SELECTION_TEXT;
        } else if (value instanceof RtcpScenarioReference) {
            RtcpScenarioReference scenarioReference = (RtcpScenarioReference) value;
            
            ListModel model = list.getModel();
            boolean isAvailable;
            // Only an RtcpScenarioComboBoxModel can confirm availability; with any other model
            // every reference is treated as missing.
            if (model instanceof RtcpScenarioComboBoxModel) {
                isAvailable = ((RtcpScenarioComboBoxModel) model).contains(scenarioReference);
            } else {
                isAvailable = false;
            }
            
        	valueString = scenarioToString(scenarioReference, isAvailable);
        } else {
            valueString = value.toString();
        }
        
        // The chosen string, not the original value, is passed to the default renderer.
        return super.getListCellRendererComponent(list, valueString, index, isSelected, cellHasFocus);
    }
    
    private String scenarioToString(RtcpScenarioReference scenarioReference, boolean isAvailable) {
        String valueString = scenarioReference.getName();
        
		// For example, a reference named Orders that the model lacks renders as Orders followed by
		// the not-found text.
		if (!isAvailable) {
			valueString += GHMessages.RtcpScenariosComboBoxRenderer_notFound; 
        } 
        return valueString;
    }
}
