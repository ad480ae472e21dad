/*
 * Asks for a new name for an existing behaviour and lets the dialog complete only while that name
 * passes the behaviour-name check against the given collection. A completeness contributor listens
 * to every change of the text field's document and tells the dialog to re-check, and canComplete
 * runs the name check on the current text. Callers construct the dialog, override onOK to read
 * getInstanceName, and call showDialog.
 */
package com.talnoro.ghTester.stub.ui.behaviour;

import com.talnoro.ghTester.behaviour.Behaviour;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.ui.v2.StubV2Utils;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.utils.genericGUI.AbstractCompletenessContribution;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.CompletenessDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ScreenProportion;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

class EditBehaviourDialog extends CompletenessDialog {
	
	private final JTextComponent m_instanceText;
	private final Collection<Behaviour> m_behaviours;
	
	EditBehaviourDialog(Component parent, String title, String instanceName, Collection<Behaviour> behaviours) {
		super(GeneralGUIUtils.getWindowForParent(parent), title);
		
		m_instanceText = new JTextField(instanceName);
		m_behaviours = behaviours;
		
		X_build();	
		registerCompleteableComponent(new CompletableContributor());
		// Focus is requested on a later turn of the event queue, after construction has finished,
		// rather than on a field whose dialog is not yet shown.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				m_instanceText.requestFocus();
			}
		});
	}
	
	void showDialog() {
		// Sized to a third by a quarter of the screen via the named proportions, fixed in size and
		// placed relative to the parent before being shown.
		GeneralGUIUtils.setWindowSize(this, ScreenProportion.THIRD, ScreenProportion.QUARTER);
		setResizable(false);
		setLocationRelativeTo(getParent());
		setVisible(true);
	}
	
	String getInstanceName() {
		return m_instanceText.getText();
	}
	
	private void X_build() {
		JPanel root = new JPanel(new BorderLayout());
		
    	BannerPanel.BannerBuilder bannerBuilder = new BannerPanel.BannerBuilder();
		bannerBuilder.title(GHMessages.EditBehaviourDialog_editBehaviouralEntity);
    	bannerBuilder.text(GHMessages.EditBehaviourDialog_editPropertiesOfExistingEntity);
        bannerBuilder.icon(GeneralGUIUtils.getIcon("com/talnoro/common/showedit.png")); //$NON-NLS-1$
		
		// Two columns, label and filling text field, with 5 pixel gutters and a 15 pixel gap below
		// the banner.
		JPanel body = new JPanel(new TableLayout(
                new double[][] {
                    {
                            5,
                            TableLayout.PREFERRED,
                            5,
                            TableLayout.FILL,
                            5
                     },
                     {
                            15,
                            TableLayout.PREFERRED
                     }
                }
              )
        );
		
		body.add(new JLabel(GHMessages.EditBehaviourDialog_instance), "1,1");
		body.add(m_instanceText, "3,1");
		
		root.add(bannerBuilder.build(), BorderLayout.NORTH);
		root.add(body, BorderLayout.CENTER);
		
		add(root);
	}
	
	private class CompletableContributor extends AbstractCompletenessContribution {

		private CompletableContributor() {
			// Insert, remove and change events all trigger a re-check, so typing or deleting a
			// character updates whether the dialog can complete.
			m_instanceText.getDocument().addDocumentListener(new DocumentAdapter.Builder() {
				@Override
				protected void onUpdate(DocumentEvent e) {
					fireValueChanged();
				}
			}.all().build());
		}
		
		@Override
		public boolean canComplete() {
			return StubV2Utils.isBehaviourNameValid(m_behaviours, m_instanceText.getText());
		}
		
	}
	
}
