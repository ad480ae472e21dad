/*
 * Builds the Swing form that edits an email result publisher's SMTP settings: host, port, user
 * name, password, a tag-aware subject, a sender address and an ordered recipient list. The
 * constructor lays out the fields, then wires the recipient buttons. loadSettings fills the form
 * from an EmailResultPublisherSettings, and saveSettings writes trimmed values back. isValidInput
 * checks only the host and port fields. The recipient list model is shared by the add, edit and
 * remove actions, and each action ends by enabling or disabling the edit and remove buttons from
 * the current selection.
 */
package com.talnoro.ghTester.gui.resultpublisher.email;

import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherSettings;
import com.talnoro.ghTester.project.resultpublisher.email.EmailResultPublisherSettings;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.gui.ErrorTextField;
import com.talnoro.utils.net.IDNUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.apache.commons.lang.StringUtils;

public class EmailResultPublisherEditorPanel extends ResultPublisherEditor {
    /**
     * Subject shown in a new form until loadSettings replaces it.
     */
    private static final String DEFAULT_SUBJECT_TEXT = GHMessages.EmailResultPublisherEditorPanel_test;

    private ErrorTextField m_hostTF;
    private ErrorTextField m_portTF;
    private JTextField m_userTF;
    private JPasswordField m_passTF;
    private ScrollingTagAwareTextField m_subjectTF;
    private JTextField m_fromTF;

    private JList m_recipientList;
    private JButton m_addAddressB;
    private JButton m_removeAddressB;
    private JButton m_editAddressB;

    /**
     * Backing store for the recipient list, and its order is the order saved into the settings.
     * Nothing stops the same address being added twice.
     */
    private DefaultListModel m_recipientModel;

    public EmailResultPublisherEditorPanel(Project project) {
        super(project);

        // X_initUI must run first because it creates the three recipient buttons that
        // X_addListeners attaches to; swapping the calls would throw a NullPointerException.
        X_initUI();
        X_addListeners();
    }

    private void X_initUI() {
        m_hostTF = X_createHostField();
        m_portTF = X_createPortField();
        m_userTF = new JTextField();
        m_userTF.setToolTipText(GHMessages.EmailResultPublisherEditorPanel_usernameToAccesSMTP);
        m_passTF = new JPasswordField();
        m_passTF.setToolTipText(GHMessages.EmailResultPublisherEditorPanel_passwordToAccessSMTP);
        // The subject field is given a tag store built from the project passed to the constructor.
        m_subjectTF = new ScrollingTagAwareTextField(new ProjectTagDataStore(getProject()));
        m_subjectTF.setText(DEFAULT_SUBJECT_TEXT);
        m_subjectTF.setToolTipText(GHMessages.EmailResultPublisherEditorPanel_defaultSubject);
        m_fromTF = new JTextField("results@mail.example"); //$NON-NLS-1$
        m_fromTF.setToolTipText(GHMessages.EmailResultPublisherEditorPanel_emailAddressPublished);

        // Columns are a 5-pixel margin, the label column, a 5-pixel gap, the stretching field
        // column and a margin. Rows alternate 5-pixel gaps with preferred-height rows, so the
        // seven label and field rows sit at odd indices 1 to 13.
        double[][] size = { { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 },
                { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
                        5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 } };
        setLayout(new TableLayout(size));

        add(new JLabel(GHMessages.EmailResultPublisherEditorPanel_hostname), "1,1"); //$NON-NLS-1$
        add(m_hostTF, "3,1"); //$NON-NLS-1$
        add(new JLabel(GHMessages.EmailResultPublisherEditorPanel_port), "1,3"); //$NON-NLS-1$
        add(m_portTF, "3,3"); //$NON-NLS-1$
        add(new JLabel(GHMessages.EmailResultPublisherEditorPanel_username), "1,5"); //$NON-NLS-1$
        add(m_userTF, "3,5");
        add(new JLabel(GHMessages.EmailResultPublisherEditorPanel_password), "1,7"); //$NON-NLS-1$
        add(m_passTF, "3,7");
        add(new JLabel(GHMessages.EmailResultPublisherEditorPanel_subject), "1,9"); //$NON-NLS-1$
        add(m_subjectTF, "3,9");
        add(new JLabel(GHMessages.EmailResultPublisherEditorPanel_from), "1,11"); //$NON-NLS-1$
        add(m_fromTF, "3,11"); //$NON-NLS-1$
        // The f,t alignment fills the cell across but pins the label to the top, so it lines up
        // with the first recipient instead of centring beside the taller list.
        add(new JLabel(GHMessages.EmailResultPublisherEditorPanel_to), "1,13,f,t"); //$NON-NLS-1$
        add(X_createRecipientPanel(), "3,13"); //$NON-NLS-1$

        // No row is selected yet, so edit and remove start disabled.
        X_setButtonState();
    }

    private ErrorTextField X_createHostField() {
        return new ErrorTextField() {
            @Override
            protected boolean isValid(String text) {
                if (StringUtils.isBlank(text) || text.contains(" ")) { //$NON-NLS-1$
                    return false;
                }

                return true;
            }

            @Override
            protected String getErrorToolTipText() {
                return GHMessages.EmailResultPublisherEditorPanel_hostnameFieldCannotBlank;
            };
        };
    }

    private ErrorTextField X_createPortField() {
        return new ErrorTextField() {
            @Override
            protected boolean isValid(String text) {
                text = text.trim();
                if (StringUtils.isNotBlank(text)) {
                    try {
                        int port = Integer.parseInt(text);
                        if (port < 1 || port > 65535) {
                            return false;
                        }
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }

                return true;
            }

            @Override
            protected String getErrorToolTipText() {
                return GHMessages.EmailResultPublisherEditorPanel_portMustAnInteger;
            };
        };
    }

    private Component X_createRecipientPanel() {
        m_addAddressB = new JButton(GHMessages.EmailResultPublisherEditorPanel_add);
        m_addAddressB.setToolTipText(GHMessages.EmailResultPublisherEditorPanel_addEmailAddress);
        m_removeAddressB = new JButton(GHMessages.EmailResultPublisherEditorPanel_remove);
        m_removeAddressB.setToolTipText(GHMessages.EmailResultPublisherEditorPanel_removeSelectedEmailAddress);
        m_editAddressB = new JButton(GHMessages.EmailResultPublisherEditorPanel_edit);
        m_editAddressB.setToolTipText(GHMessages.EmailResultPublisherEditorPanel_editSelectedAddress);

        m_recipientModel = new DefaultListModel<String>();
        m_recipientList = new JList<String>(m_recipientModel);
        // Single selection keeps getSelectedIndex meaningful, since the edit and remove actions
        // each work on one address.
        m_recipientList.setVisibleRowCount(6);
        m_recipientList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_recipientList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click runs the same edit action as the Edit button.
                if (e.getClickCount() == 2) {
                    X_editAddress();
                }
            }
        });

        // The list spans column 0 across all four rows while the buttons stack in column 2, rows 0
        // to 2. The empty fourth row lets the list grow below the buttons, and column 1 is a
        // 2-pixel gap.
        double[][] size = { { TableLayout.FILL, 2, TableLayout.PREFERRED }, { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED } };
        JPanel panel = new JPanel(new TableLayout(size));

        panel.add(new JScrollPane(m_recipientList), "0,0,0,3"); //$NON-NLS-1$
        panel.add(m_addAddressB, "2,0"); //$NON-NLS-1$
        panel.add(m_editAddressB, "2,1"); //$NON-NLS-1$
        panel.add(m_removeAddressB, "2,2"); //$NON-NLS-1$

        return panel;
    }

    private void X_addListeners() {
        m_addAddressB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                X_addAddress();
            }
        });
        m_editAddressB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                X_editAddress();
            }
        });

        m_removeAddressB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                X_removeAddress();
            }
        });
    }

    /**
     * Asks for one or more addresses separated by semicolons and appends each trimmed piece in
     * order, then selects the last one added. For example, "a@x; b@x" adds "a@x" and "b@x" and
     * selects "b@x". A cancelled dialog returns null, and null or blank input adds nothing.
     */
    private void X_addAddress() {
        String value = JOptionPane.showInputDialog(this, GHMessages.EmailResultPublisherEditorPanel_emailAddressSemi, GHMessages.EmailResultPublisherEditorPanel_addReceipient,
                JOptionPane.QUESTION_MESSAGE);

        if (StringUtils.isNotBlank(value)) {
            String[] addresses = value.split(";"); //$NON-NLS-1$
            for (String address : addresses) {
                m_recipientModel.addElement(address.trim());
            }
            m_recipientList.setSelectedIndex(m_recipientModel.getSize() - 1);
        }

        X_setButtonState();
    }

    /**
     * Replaces the selected address by removing it and re-adding the new text at the same index,
     * so its position and selection are kept. The dialog is pre-filled with the old value, and
     * cancelling or entering blank text leaves the entry alone. The new text is stored as typed
     * and is trimmed only in saveSettings.
     */
    private void X_editAddress() {
        int index = m_recipientList.getSelectedIndex();
        if (index > -1) {
            String oldAddress = (String) m_recipientModel.get(index);

            String address = JOptionPane.showInputDialog(this, GHMessages.EmailResultPublisherEditorPanel_emailAddress, oldAddress);
            if (StringUtils.isNotBlank(address)) {
                m_recipientModel.remove(index);
                m_recipientModel.add(index, address);
                m_recipientList.setSelectedIndex(index);
            }
        }

        X_setButtonState();
    }

    /**
     * Removes the selected address and then selects the row that now holds that position, or the
     * new last row when the removed one was last.
     */
    private void X_removeAddress() {
        int index = m_recipientList.getSelectedIndex();
        if (index > -1) {
            m_recipientModel.remove(index);

            index = X_getRowIndexToSelect(index);
            if (index > -1) {
                m_recipientList.setSelectedIndex(index);
            }
        }

        X_setButtonState();
    }

    /**
     * Clamps a former selection index to the shrunken list. With three entries, removing index 2
     * leaves size 2, so 2 becomes 1. Removing the only entry leaves size 0, so 0 becomes -1 and
     * nothing is selected.
     */
    private int X_getRowIndexToSelect(int index) {
        int size = m_recipientModel.getSize();
        if (index >= size) {
            index = size - 1;
        }

        if (index > -1) {
            return index;
        }

        return -1;
    }

    /**
     * Edit and remove need a selected row; add is never disabled here.
     */
    private void X_setButtonState() {
        boolean isSelected = m_recipientList.getSelectedIndex() > -1;
        m_removeAddressB.setEnabled(isSelected);
        m_editAddressB.setEnabled(isSelected);
    }

    @Override
    public void loadSettings(ResultPublisherSettings pubSettings) {
        // The cast requires the email settings type, and any other subtype throws
        // ClassCastException.
        EmailResultPublisherSettings settings = (EmailResultPublisherSettings) pubSettings;

        // The host is shown through IDNUtils.decodeHost, which pairs with encodeHost in
        // saveSettings.
        m_hostTF.setText(IDNUtils.decodeHost(settings.getHost()));
        m_passTF.setText(settings.getPasswordAsText());
        m_portTF.setText(settings.getPort());
        m_subjectTF.setText(settings.getSubject());
        m_userTF.setText(settings.getUsername());
        m_fromTF.setText(settings.getFrom());

        // Clearing first makes repeated loads replace the list rather than append to it. A null
        // recipient list leaves the model empty.
        m_recipientModel.clear();
        List<String> addresses = settings.getRecipients();
        if (addresses != null) {
            for (String address : addresses) {
                m_recipientModel.addElement(address);
            }
        }
        // Selecting the first recipient enables edit and remove immediately whenever any
        // recipients were loaded.
        if (m_recipientModel.getSize() > 0) {
            m_recipientList.setSelectedIndex(0);
        }

        X_setButtonState();
    }

    @Override
    public void saveSettings(ResultPublisherSettings pubSettings) {
        EmailResultPublisherSettings settings = (EmailResultPublisherSettings) pubSettings;
        settings.setHost(IDNUtils.encodeHost(m_hostTF.getText().trim()));
        // The password field returns a char array, so it is copied into a String for setPassword.
        settings.setPassword(new String(m_passTF.getPassword()));
        String port = m_portTF.getText().trim();
        // An empty port is stored as null rather than "", in line with the port field accepting
        // blank input.
        settings.setPort(port.isEmpty() ? null : port );
        settings.setSubject(m_subjectTF.getText().trim());
        settings.setUsername(m_userTF.getText().trim());
        settings.setFrom(m_fromTF.getText().trim());

        List<String> recipients = new ArrayList<String>();
        // Trimming here covers edited entries, which are stored exactly as typed.
        for (int i = 0; i < m_recipientModel.getSize(); i++) {
            recipients.add(((String) m_recipientModel.get(i)).trim());
        }
        settings.setRecipients(recipients);
    }

    @Override
    public boolean isValidInput() {
        // Only host and port are validated, so an empty sender or an empty recipient list still
        // counts as valid.
        if (m_hostTF.inErrorState() || m_portTF.inErrorState()) {
            return false;
        }

        return true;
    }
}
