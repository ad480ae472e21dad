/*
 * A dialog for renaming a behaviour, with a text field prefilled with the current name under a
 * banner. A CompletenessDialog contributor reports whether the typed name passes
 * StubV2Utils.isBehaviourNameValid for the model. It fires on every text change, so that check is
 * redone as the user types. The caller subclasses the dialog, calls showDialog and reads
 * getInstanceName in its onOK.
 */
package com.talnoro.ghTester.stub.ui.v2.behaviour;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.ghTester.stub.ui.v2.StubV2Utils;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.AbstractCompletenessContribution;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.CompletenessDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ScreenProportion;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

@SuppressWarnings("serial")
class EditBehaviourDialog extends CompletenessDialog {
    private final JTextComponent m_instanceText;
    private final StubEditorV2Model m_model;

    EditBehaviourDialog(Component parent, String title, String instanceName, StubEditorV2Model model) {
        // The dialog's owner is the frame containing parent, found by JOptionPane.
        super(JOptionPane.getFrameForComponent(parent), title);
        m_instanceText = new JTextField(instanceName);
        m_model = model;

        X_build();
        registerCompleteableComponent(new CompletableContributor());
        // Focus is requested after pending events are processed, since the field is not yet on
        // screen while the constructor runs.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                m_instanceText.requestFocus();
            }
        });
    }

    void showDialog() {
        // Sized from the THIRD and QUARTER screen proportions, then made non-resizable and centred
        // on the owner before being shown.
        GeneralGUIUtils.setWindowSize(this, ScreenProportion.THIRD, ScreenProportion.QUARTER);
        setResizable(false);
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    String getInstanceName() {
        // Read in onOK, so it gives the text as typed when OK was pressed.
        return m_instanceText.getText();
    }

    private void X_build() {
        JPanel panel = new JPanel(new BorderLayout());

        BannerPanel.BannerBuilder bannerBuilder = new BannerPanel.BannerBuilder();
        bannerBuilder.title(GHMessages.EditBehaviourDialog_editBehaviouralEntity);
        bannerBuilder.text(GHMessages.EditBehaviourDialog_editPropertiesOfExistingEntity);
        bannerBuilder.icon(GeneralUtils.getIcon("com/talnoro/common/showedit.png")); //$NON-NLS-1$

        // Label and field share one row below a 15-pixel top gap, with the field filling the
        // remaining width.
        JPanel body = new JPanel(
                new TableLayout(new double[][]{
                        { 5.0, TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0},
                        { 15.0, TableLayout.PREFERRED}}));

        body.add(new JLabel(GHMessages.EditBehaviourDialog_instance),   "1,1");
        body.add(m_instanceText,                                        "3,1");

        panel.add(bannerBuilder.build(),    BorderLayout.NORTH);
        panel.add(body,                     BorderLayout.CENTER);
        add(panel);
    }
    
    private class CompletableContributor extends AbstractCompletenessContribution {
        private CompletableContributor() {
            // Fires on any document change so the dialog re-evaluates canComplete while the user
            // types.
            m_instanceText.getDocument().addDocumentListener(new DocumentAdapter.Builder() {
                protected void onUpdate(DocumentEvent e) {
                        fireValueChanged();
                    }
                }.all().build());
        }

        @Override
        public boolean canComplete() {
            return StubV2Utils.isBehaviourNameValid(m_model, m_instanceText.getText());
        }
    }
}
