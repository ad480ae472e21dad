/*
 * Edits an LTPA endpoint held by an editable resource through a form of text fields, a version
 * combo box and an SSL settings editor, and offers a button that tests the endpoint with user
 * credentials. The constructor builds the layout and then calls updateValues, which copies the
 * endpoint's fields into the widgets. applyChanges copies them back into the same endpoint object
 * and returns it. The test path calls applyChanges before showing the credentials dialog, so
 * pressing the button writes the form into the endpoint even if that dialog is then cancelled.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.identity.LTPAEndpointEditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.utils.EditorLaunchers;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.gui.LTPATestUtils;
import com.talnoro.ltpa.LTPAEndpointResource;
import com.talnoro.ltpa.LTPAVersion;
import com.talnoro.ssl.gui.SslPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.NumericDocument;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.ListDataListener;

public class LTPAEndpointResourcePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Combo model whose entries are every LTPAVersion constant in declaration order, read from
     * values() on each call. It stores only the selection, and its listener methods drop what they
     * are given, so the model never sends list-data events to the combo box.
     */
    private static class VersionModel implements ComboBoxModel<LTPAVersion> {
        /**
         * Holds whatever object was last set, which need not be an LTPAVersion; it is null until
         * updateValues selects a version.
         */
        private Object selection;

        @Override
        public int getSize() {
            return LTPAVersion.values().length;
        }

        @Override
        public LTPAVersion getElementAt(final int index) {
            return LTPAVersion.values()[index];
        }

        @Override
        public void addListDataListener(final ListDataListener l) {}

        @Override
        public void removeListDataListener(final ListDataListener l) {}

        @Override
        public void setSelectedItem(final Object anItem) {
            selection = anItem;
        }

        @Override
        public Object getSelectedItem() {
            return selection;
        }
    }

    /**
     * Wrapper whose endpoint is read by updateValues and changed in place by applyChanges.
     */
    private final LTPAEndpointEditableResource resource;
    private final JTextField nameText = new JTextField();
    private final JTextField hostText = new JTextField();
    private final JTextField portText = new JTextField();
    private final JTextField pathText = new JTextField();
    private final JTextField cookieNameText = new JTextField();
    private final JTextField realmText = new JTextField();
    private final SslPanel sslPanel = new SslPanel(SslPanel.Visible.CLIENT);
    private final JComboBox<LTPAVersion> versionCombo = new JComboBox<>(new VersionModel());

    public LTPAEndpointResourcePanel(final LTPAEndpointEditableResource resource) {
        this.resource = resource;

        // The SSL panel gets the shared authentication manager and an editor launcher bound to the
        // resource's project before build places its editor in the form.
        sslPanel.setAuthenticationManager(AuthenticationManager.getInstance());
        sslPanel.setEditorLauncher(EditorLaunchers.newPhysicalResourceEditorLauncher(resource.getProject()));
        build();
        // Runs after build, so every field is already laid out when its value is set.
        updateValues();
    }

    private void build() {
        // Columns are label, a 5-pixel gap and a filling field; rows are name, gap, settings, gap
        // and test button. Constraint strings such as "2,0" are column,row indices into these
        // arrays, gaps included, so content sits at even indices.
        setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));

        final JPanel settings = new JPanel();
        settings.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GHMessages.LTPAEndpointEditableResourcePanel_settings), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        // Seven content rows at indices 0, 2, 4, 6, 8, 10 and 12, separated by 5-pixel gap rows.
        settings.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
                5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));

        settings.add(new JLabel(GHMessages.LTPAEndpointEditableResourcePanel_host), "0,0");
        settings.add(hostText, "2,0");

        settings.add(new JLabel(GHMessages.LTPAEndpointEditableResourcePanel_port), "0,2");
        settings.add(portText, "2,2");

        settings.add(new JLabel(GHMessages.LTPAEndpointEditableResourcePanel_path), "0,4");
        settings.add(pathText, "2,4");

        settings.add(new JLabel(GHMessages.LTPAEndpointEditableResourcePanel_cookieName), "0,6");
        settings.add(cookieNameText, "2,6");

        settings.add(new JLabel(GHMessages.LTPAEndpointEditableResourcePanel_realm), "0,8");
        settings.add(realmText, "2,8");

        settings.add(new JLabel(GHMessages.LTPAEndpointEditableResourcePanel_version), "0,10");
        settings.add(versionCombo, "2,10");

        // "0,12,2,12" spans from column 0 to column 2 on row 12, so the SSL editor takes the full
        // width below the labelled fields.
        settings.add(sslPanel.getEditor(), "0,12,2,12");

        add(new JLabel(GHMessages.LTPAEndpointEditableResourcePanel_name), "0,0");
        add(nameText, "2,0");

        // The settings panel spans both the label and field columns of row 2.
        add(settings, "0,2,2,2");

        final JButton test = new JButton(GHMessages.LTPAEndpointEditableResourcePanel_test);
        test.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                performTest();
            }
        });
        add(test, "0,4");
    }

    public void updateValues() {
        nameText.setText(resource.getEndpoint().getName());
        hostText.setText(resource.getEndpoint().getHost());
        // A new NumericDocument is installed on every call, replacing the field's earlier content,
        // before the port string is set into it.
        portText.setDocument(new NumericDocument(NumericDocument.INTEGER, true));
        portText.setText(String.valueOf(resource.getEndpoint().getPort()));
        pathText.setText(resource.getEndpoint().getPath());
        cookieNameText.setText(resource.getEndpoint().getCookieName());
        realmText.setText(resource.getEndpoint().getRealm());
        // getByVersionId maps the stored version id to an enum constant; applyChanges reverses
        // this with getVersionId.
        versionCombo.setSelectedItem(LTPAVersion.getByVersionId(resource.getEndpoint().getVersion()));
        sslPanel.setValue(resource.getEndpoint().getSslSettings());
    }

    public LTPAEndpointResource applyChanges() {
        resource.getEndpoint().setName(nameText.getText());
        resource.getEndpoint().setHost(hostText.getText());
        // An empty or non-integer port makes parseInt throw NumberFormatException after name and
        // host are already written, so the endpoint is left partly updated.
        resource.getEndpoint().setPort(Integer.parseInt(portText.getText()));
        resource.getEndpoint().setPath(pathText.getText());
        resource.getEndpoint().setCookieName(cookieNameText.getText());
        resource.getEndpoint().setRealm(realmText.getText());
        // A null selection would make this call throw NullPointerException.
        resource.getEndpoint().setVersion(((LTPAVersion) versionCombo.getSelectedItem()).getVersionId());
        resource.getEndpoint().setSslSettings(sslPanel.getValue());
        return resource.getEndpoint();
    }

    private void performTest() {
        try {
            final JPanel panel = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
            panel.add(new JLabel(GHMessages.LTPAEndpointEditableResourcePanel_username), "0,0");

            final JTextField username = new JTextField();
            // Fixes the width at 200 pixels and keeps the field's own preferred height.
            username.setPreferredSize(new Dimension(200, username.getPreferredSize().height));
            panel.add(username, "2,0");

            panel.add(new JLabel(GHMessages.LTPAEndpointEditableResourcePanel_password), "0,2");

            final JPasswordField password = new JPasswordField();
            panel.add(password, "2,2");

            final GHGenericDialog dialog = GHGenericDialog.createOKCancelDialog(GeneralGUIUtils.getWindowForParent(this), panel, GHMessages.LTPAEndpointEditableResourcePanel_userCredentials, null);

            // Applied before the dialog opens, so the endpoint used by the listener reflects the
            // form at the moment the button was pressed.
            final LTPAEndpointResource endpoint = applyChanges();

            dialog.addOkListener(new GHGenericDialog.OkListener() {
                @Override
                public boolean onOk(final GHGenericDialog dialog, final List<String> errors) {
                    // The password characters become a String for the test call, and the panel is
                    // passed as the parent of the result dialog.
                    return LTPATestUtils.showResultDialog(endpoint, username.getText(), String.valueOf(password.getPassword()), LTPAEndpointResourcePanel.this);
                }
            });
            dialog.setVisible(true);
        } catch (final Exception ex) {
            // Any exception from building the dialog or applying changes, such as a bad port
            // number, is rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }
}
