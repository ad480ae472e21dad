/*
 * A terminal wizard page that only shows a centred message for a transport problem, picked by
 * Type. It reports no next page, refuses every request to move forward and ignores the wizard
 * context.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class TransportErrorsPanel extends WizardPanel {
    
    /**
     * Each constant stores its localised message, which is fixed when the enum is initialised.
     */
    public enum Type {
    	
    	UnboundTransport(GHMessages.TransportErrorsPanel_theBindingTransport),
    	UndeclaredTransport(GHMessages.TransportErrorsPanel_noBindingSelected);
    	
    	private final String m_message;
    	
    	private Type(String message) {
    		m_message = message;
    	}
    	
    	public String getMessage() {
    		return m_message;
    	}
    }

    public TransportErrorsPanel(Type type) {
    	
    	// A null type falls back to UnboundTransport, so the label always has a message.
    	if (type == null) {
    		type = Type.UnboundTransport;
    	}
    	
    	setLayout(new BorderLayout());
    	JLabel label = new JLabel(type.getMessage());
    
    	label.setHorizontalAlignment(SwingConstants.CENTER);
    	add(label);
    }
    
    /**
     * Together with validateNext returning false and next returning null, this makes the page an
     * end point.
     */
    public boolean hasNext() {
        return false;
    }
    
    @Override
    public void initialiseFromWizardContext(WizardContext context) {
    }

    public void loadWizardContext(WizardContext context) {
    }

    @Override
    public WizardPanel next() {
        return null;
    }

    @Override
    public boolean validateNext(List list) {
        return false;
    }
}
