/*
 * The last page of the clone wizard, showing a read-only, word-wrapped text. The text formats the
 * original directory and the "PATH" attribute from the wizard context into a message, and the page
 * always allows the wizard to finish.
 */
package com.talnoro.ghTester.gui.wizards.clone;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JTextArea;

public class SummaryPanel extends WizardPanel {
	private final JTextArea		m_text;
	
	public SummaryPanel() {
		setLayout(new BorderLayout());
		BannerPanel banner = new BannerPanel();
        banner.setTitle(GHMessages.SummaryPanel_summary); 
        banner.setSubtitle(GHMessages.SummaryPanel_detailsOfClone); 
        banner.setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_16.png")); //$NON-NLS-1$
        
        add(banner, BorderLayout.NORTH);
		m_text = new JTextArea();
		m_text.setEditable(false);
        m_text.setLineWrap(true);
        m_text.setWrapStyleWord(true);
        m_text.setMargin(new Insets(3, 5, 3, 5));
		// Copying the panel's font and background makes the text area read like a label rather
		// than an input box.
		m_text.setFont(getFont());
		m_text.setBackground(getBackground());
		add(m_text, BorderLayout.CENTER);
	}
	
	/**
	 * Rebuilds the text every time the context is loaded, so it reflects values set on earlier
	 * pages. The context argument is not used; getWizardContext() is read instead.
	 */
	public void loadWizardContext(WizardContext context) {
		m_text.setText(getText());
	}

    private String getText() {
        return MessageFormat.format(GHMessages.SummaryPanel_aNewProjWillBeCreatedCloning, new Object[] { getWizardContext().getAttribute("ORIGINAL_DIRECTORY"), getWizardContext().getAttribute("PATH")} ); //$NON-NLS-1$ //$NON-NLS-2$
    }

	public boolean canFinish() {
		return true;
	}
	
    public boolean validateFinish(List list) {
    	return true;
    }

}
