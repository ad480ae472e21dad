/*
 * Lays out each wizard page as a 150-pixel-wide picture column on the left and a content panel,
 * supplied by the subclass, in the centre. The layout is rebuilt whenever a wizard context is set,
 * because the picture comes from the context's ICON_URL attribute and subclasses read context
 * attributes while building their content.
 */
package com.talnoro.ghTester.gui.wizards.picture;

import com.talnoro.ghTester.gui.wizards.WizardPanel;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.wizard.WizardContext;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class PictureWizardPanel extends WizardPanel {
	protected JPanel m_picturePanel = null;

	public void setupPanel() {
        // Clearing first lets setupPanel run again for a new context without stacking duplicate
        // components.
        removeAll();
		setLayout(new BorderLayout());
		m_picturePanel = new JPanel(new BorderLayout());
		m_picturePanel.setPreferredSize(new Dimension(150, 300));
		m_picturePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 2));

		X_addPicture();

		add(getPicturePanel(), BorderLayout.WEST);
		add(getContentPanel(), BorderLayout.CENTER);
	}

	private void X_addPicture() {
		String iconURL = (String) getWizardContext().getAttribute("ICON_URL");
		if (iconURL != null) {
			ImageIcon i = GeneralUtils.getIcon(iconURL);
			if (i != null) {
				JLabel picture = new JLabel(i);
				getPicturePanel().add(picture, BorderLayout.CENTER);
			}
		}
	}

	public JPanel getPicturePanel() {
		return m_picturePanel;
	}
	
	public abstract JPanel getContentPanel();
    
    @Override
    protected void setWizardContext(WizardContext wizardContext) {
        super.setWizardContext(wizardContext);
        
        setupPanel();
    }
}
