/*
 * Swing editor for Amazon cloud settings: an access key id, a masked secret key and an idle
 * time-to-live in minutes. The three input fields are created once with the editor and shared by
 * createComponent, setValue and getValue, so values can be set before or after the panel is built.
 * setValue fills the fields from an AmazonModel and turns its stored secret back into plain text.
 * getValue builds a fresh AmazonModel from the trimmed field text and encrypts the secret again.
 * The test-connection button runs a background worker and shows a dialog when it finishes.
 */
package com.talnoro.ghTester.cloud.amazon.ui;

import com.talnoro.ghTester.cloud.amazon.AmazonModel;
import com.talnoro.ghTester.cloud.amazon.AmazonTypeDesciptor;
import com.talnoro.ghTester.cloud.api.CloudTypeDescriptor;
import com.talnoro.ghTester.cloud.api.ui.AbstractCloudEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.GeneralUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingWorker;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;

public class AmazonEditor extends AbstractCloudEditor<AmazonModel> {

    /**
     * A password field masks the secret while it is typed; getValue hands the model only the
     * encrypted form.
     */
    private final JTextComponent m_secretKey = new JPasswordField();
    private final JTextComponent m_keyId = new JTextField();
    /**
     * The spinner starts at 60 minutes and steps by 15 between 0 and 1440, so its arrows cap the
     * TTL at one day.
     */
    private final JSpinner m_ttlMinutes = new JSpinner(new SpinnerNumberModel(60, 0, 1440, 15));

    public AmazonEditor() {
    }

    @Override
    public JComponent createComponent() {
        final double gap = 5;
        // There is one full-width column and two preferred-height rows for the sections, with a
        // 5-pixel gap between them; the last FILL row takes the spare height, so both sections
        // stay at the top.
        JPanel pane = new JPanel(new TableLayout(new double[][] {
            {TableLayout.FILL},
            {TableLayout.PREFERRED, gap, TableLayout.PREFERRED, gap, TableLayout.FILL }
        }));

        pane.add(createRestAccessComponent(), "0, 0");
        pane.add(createPolicyComponent(), "0,2");

        return pane;
    }

    private JComponent createRestAccessComponent() {
        final double gap = 5;
        final JPanel pane = new JPanel(new TableLayout(new double[][] {
            {TableLayout.PREFERRED, gap, TableLayout.FILL },
            {TableLayout.PREFERRED, gap, TableLayout.PREFERRED, gap, TableLayout.PREFERRED}
        }));

        pane.add(new JLabel(GHMessages.AmazonEditor_accessKeyId), "0,0");
        pane.add(m_keyId, "2,0");
        pane.add(new JLabel(GHMessages.AmazonEditor_secretAccessKey), "0,2");
        pane.add(m_secretKey, "2,2");
        // The "0,4,2,4,r,f" constraint spans the button across columns 0 to 2 of the last row,
        // right-aligned horizontally and filling vertically.
        pane.add(new JButton(new AbstractAction(GHMessages.AmazonEditor_testConnection) {

            @Override
            public void actionPerformed(ActionEvent e) {
                doTestConnection(pane);
            }
        }), "0,4,2,4,r,f");

        pane.setBorder(SwingFactory.createTitledBorder(GHMessages.AmazonEditor_trestAccess));

        return pane;
    }

    private JComponent createPolicyComponent() {
        final double gap = 5;
        final JPanel pane = new JPanel(new TableLayout(new double[][] {
            {TableLayout.PREFERRED, gap, TableLayout.FILL },
            {TableLayout.PREFERRED}
        }));

        pane.add(new JLabel(GHMessages.AmazonEditor_idleTimeToLive), "0,0");
        pane.add(m_ttlMinutes, "2,0");
        pane.setBorder(SwingFactory.createTitledBorder(GHMessages.AmazonEditor_policy));

        return pane;
    }

    /** Simulates a connection test in the background and then reports a failure. */
    protected void doTestConnection(final JComponent parent) {
        // The wait cursor is set on the event thread before the worker starts. done() runs on the
        // event thread after doInBackground ends, even if it throws, so the cursor is always
        // restored there.
        parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        new SwingWorker<Object, Void>() {

            @Override
            protected Object doInBackground() throws Exception {
                // TODO real test
                Thread.sleep(2000);
                return null;
            }

            @Override
            public void done() {
                parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                JOptionPane.showMessageDialog(parent,
                        GHMessages.AmazonEditor_failedToConnect,
                        GHMessages.AmazonEditor_problem,
                        JOptionPane.ERROR_MESSAGE);
            }
        }.execute();
    }

    @Override
    public CloudTypeDescriptor getTypeDescriptor() {
        // AbstractCloudEditor.getName reads this descriptor's display name to use as the tab
        // title.
        return AmazonTypeDesciptor.getInstance();
    }

    private String getKeyId() {
        return m_keyId.getText().trim();
    }

    private String getEncryptedSecretKey() {
        // The trimmed plain text is encrypted again on every call, so getValue never puts the raw
        // field text into the model.
        return GeneralUtils.getEncryptedPassword(getPlainTextSecretKey());
    }

    private String getPlainTextSecretKey() {
        return m_secretKey.getText().trim();
    }

    /**
     * A Number value is truncated to int, so 45 gives 45. Any other value is parsed from its text,
     * so "30" gives 30. Unparsable text such as "abc", or a null value, makes the caught exception
     * return 0.
     */
    private int getIdleTTLMinutes() {
        Object value = m_ttlMinutes.getValue();
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(value.toString());
        } catch (Throwable e) {
            return 0;
        }
    }

    @Override
    public AmazonModel getValue() {
        // Each call builds a new model from the current field contents; the editor keeps no
        // reference to it.
        final AmazonModel model = new AmazonModel(
            getKeyId(),
            getEncryptedSecretKey(),
            getIdleTTLMinutes());

        return model;
    }

    private void setEncryptedSecretKey(String encryptedSecretKey) {
        // A blank stored secret clears the field instead of being passed to decryption.
        if (StringUtils.isBlank(encryptedSecretKey)) {
            setPlainTextSecretKey("");
        } else {
            setPlainTextSecretKey(GeneralUtils.getPlainTextPassword(encryptedSecretKey));
        }
    }

    private void setPlainTextSecretKey(String plainTextSecretKey) {
        m_secretKey.setText(plainTextSecretKey);
    }

    private void setKeyId(String keyId) {
        m_keyId.setText(keyId);
    }

    private void setIdleTTLMinutes(int idleTTLMinutes) {
        m_ttlMinutes.setValue(idleTTLMinutes);
    }

    @Override
    public void setValue(final AmazonModel cloud) {
        // A null model clears both text fields and sets the TTL to 0, not to the spinner's initial
        // 60.
        if (cloud != null) {
            setKeyId(cloud.getKeyId());
            setEncryptedSecretKey(cloud.getEncryptedSecretKey());
            setIdleTTLMinutes(cloud.getIdleTTLMinutes());
        } else {
            setKeyId("");
            setEncryptedSecretKey("");
            setIdleTTLMinutes(0);
        }
    }

}
