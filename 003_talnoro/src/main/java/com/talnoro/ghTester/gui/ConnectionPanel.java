/*
 * Swing panel that edits a RemoteConnectionParameters value: the caller loads one with setValue,
 * reads a new one back with getValue, and listens for the EDITED_PROPERTY property change to learn
 * that the user touched a field. A Location pair of radio buttons picks local or SSH. The
 * FlipPanel below swaps between a working-directory form and a remote form holding host, user,
 * password and an identity choice. Inside the remote form a second radio pair chooses between the
 * typed user and password and the selected identity, and updateState enables only the matching
 * inputs. Each text field is tag-aware and built against the TagDataStore passed to the
 * constructor.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.IdentitiesComboBox.Mode;
import com.talnoro.ghTester.gui.RemoteConnectionParameters.ConnectionType;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.ProviderWithParam;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.PasswordTagAwareTextField;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.genericGUI.PasswordWithTagAwarePanel;
import com.talnoro.utils.genericGUI.PasswordWithTagAwarePanel.TagNameValidator;
import com.talnoro.utils.net.IDNUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A generic layout panel for connecting elsewhere.  Contains various
 * needed components like the location choice and connection
 * details.
 */
public class ConnectionPanel extends JPanel {

	/**
	 * Name of the property change that fireEdited raises whenever a field, radio button or
	 * identity selection changes; the old and new values it carries have no meaning.
	 */
	public static String EDITED_PROPERTY = "edited"; //$NON-NLS-1$

	private static final long serialVersionUID = -3789482182479921089L;

	private final ScrollingTagAwareTextField m_tfWorkingDir;
	private final ScrollingTagAwareTextField m_tfHost;
	private final ScrollingTagAwareTextField m_tfUser;
	private final PasswordWithTagAwarePanel m_jpfPasswordPanel;
	private final JRadioButton m_jrbLocal;
	private final JRadioButton m_jrbSSH;
	/**
	 * Not final because layoutComponents creates it, and that happens after the location radio
	 * listeners that call its show method have been registered.
	 */
	private       FlipPanel m_connectionTypePanel;
	private final IdentitiesComboBox m_jcbIdentities;
	/**
	 * Picks the typed user and password; the constructor groups it with m_jrbUseIdentity so only
	 * one of the two is selected, and this one is selected first.
	 */
	private final JRadioButton m_jrbUseTaggedUser = new JRadioButton();
	private final JRadioButton m_jrbUseIdentity = new JRadioButton();

	public ConnectionPanel(
			final TagDataStore tds,
			IApplicationModel model) {
		m_tfWorkingDir = new ScrollingTagAwareTextField(tds);
		m_tfHost = new ScrollingTagAwareTextField(tds);
		m_tfUser = new ScrollingTagAwareTextField(tds);
		// The provider builds whichever field the password panel asks for, masked or plain, each
		// bound to the same tag store; the validator lets the panel check a tag name against that
		// store.
		m_jpfPasswordPanel = new PasswordWithTagAwarePanel(
				new ProviderWithParam<GHTextComponent>() {
			@Override
			public GHTextComponent get(boolean isPassword, Object passwordPanel) {
				if (isPassword) {
					return new PasswordTagAwareTextField(tds, (PasswordWithTagAwarePanel) passwordPanel);
				} else {
					return new ScrollingTagAwareTextField(tds);
				}
			}
			@Override
			public GHTextComponent get() {
				return new ScrollingTagAwareTextField(tds);
			}
		},
		new TagNameValidator() {
			public boolean tagExists(String tagName) {
				return tds.contains(tagName);
			}
		});
		m_jrbLocal = new JRadioButton(GHMessages.ConnectionPanel_local);
		m_jrbSSH   = new JRadioButton(GHMessages.ConnectionPanel_remoteUsing);
		m_jcbIdentities = new IdentitiesComboBox(model, Mode.PASSWORD_OR_SSH_KEY);

		ButtonGroup group = new ButtonGroup();
		group.add(m_jrbUseTaggedUser);
		group.add(m_jrbUseIdentity);
		group.setSelected(m_jrbUseTaggedUser.getModel(), true);

		// layoutComponents creates m_connectionTypePanel, which setConnectionType and the radio
		// listeners rely on. updateState then matches the enabled states to the default
		// tagged-user choice.
		layoutComponents();
		addEditListeners();
		updateState();
	}

	/**
	 * Enables the user and password fields when the tagged-user option is selected, and the
	 * identity combo otherwise, so only the inputs for getValue's user type can be edited.
	 */
	private void updateState() {
		boolean taggedUser = m_jrbUseTaggedUser.isSelected();
		m_jpfPasswordPanel.getPasswordField().setEnabled(taggedUser);
		m_tfUser.setEnabled(taggedUser);
		m_jcbIdentities.setEnabled(!taggedUser);
	}

	/**
	 * Each setText triggers the document listeners, so loading a value also fires edited events.
	 * setSelected on a radio button fires no action listeners, so updateState is called by hand at
	 * the end. Any user type other than IDENTITY selects the tagged-user option.
	 */
	public void setValue(RemoteConnectionParameters parameters) {
		m_tfHost.setText(IDNUtils.decodeHost(parameters.getHost()));
		m_tfUser.setText(parameters.getUser());
		m_jpfPasswordPanel.getPasswordField().setText(parameters.getPlaintextPassword());
		m_tfWorkingDir.setText(parameters.getWorkingDirectory());
		setConnectionType(parameters.getConnectionType());

		switch (parameters.getUserType()) {
		case IDENTITY:
			m_jrbUseIdentity.setSelected(true);
			break;

		case TAGGED:
		default:
			m_jrbUseTaggedUser.setSelected(true);
			break;
		}
		m_jcbIdentities.setIdentity(parameters.getIdentity());

		updateState();
	}

	/**
	 * The host is encoded back with IDNUtils, reversing the decode in setValue. The identity is
	 * stored whichever user type is selected, so switching options does not lose it.
	 */
	public RemoteConnectionParameters getValue() {
		RemoteConnectionParameters remoteConnectionParameters = RemoteConnectionParameters.create();
		remoteConnectionParameters.setHost(IDNUtils.encodeHost(m_tfHost.getText()));
		remoteConnectionParameters.setUser(m_tfUser.getText());
		remoteConnectionParameters.setPassword(new String(m_jpfPasswordPanel.getPassword()));
		remoteConnectionParameters.setConnectionType(getConnectionType());
		remoteConnectionParameters.setWorkingDirectory(m_tfWorkingDir.getText());

		if (m_jrbUseIdentity.isSelected()) {
			remoteConnectionParameters.setUserType(RemoteConnectionParameters.UserType.IDENTITY);
		} else {
			remoteConnectionParameters.setUserType(RemoteConnectionParameters.UserType.TAGGED);
		}

		remoteConnectionParameters.setIdentity(m_jcbIdentities.getIdentity());
		return remoteConnectionParameters;
	}

	/**
	 * Routes each kind of edit to fireEdited: text changes in the four fields, the location radio
	 * buttons, the user-type radio buttons (which also refresh enabled states) and identity
	 * selection.
	 */
	private void addEditListeners() {
		DocumentListener documentListener = new DocumentListener() {
			public void changedUpdate(DocumentEvent e) { fireEdited(); }
			public void insertUpdate(DocumentEvent e) { fireEdited();  }
			public void removeUpdate(DocumentEvent e) { fireEdited(); }
		};
		m_jpfPasswordPanel.getPasswordField().getDocument().addDocumentListener(documentListener);
		m_tfUser.getDocument().addDocumentListener(documentListener);
		m_tfHost.getDocument().addDocumentListener(documentListener);
		m_tfWorkingDir.getDocument().addDocumentListener(documentListener);

		ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireEdited();
			}
		};
		m_jrbLocal.addActionListener(actionListener);
		m_jrbSSH.addActionListener(actionListener);

		ActionListener stateActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireEdited();
				updateState();
			}
		};
		m_jrbUseIdentity.addActionListener(stateActionListener);
		m_jrbUseTaggedUser.addActionListener(stateActionListener);

		m_jcbIdentities.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Changing the selection raises both a DESELECTED and a SELECTED event; reacting
				// only to SELECTED gives one edit event per change.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					fireEdited();
				}
			}
		});
	}

	private void fireEdited() {
		// Old and new values differ, so the property change support never drops the event as a
		// no-op.
		firePropertyChange(ConnectionPanel.EDITED_PROPERTY, true, false);
	}

	/**
	 * Selects the radio button for LOCAL or SSH and flips the lower panel; any type other than
	 * LOCAL shows the remote form.
	 */
	private void setConnectionType(ConnectionType type) {
		if (type == ConnectionType.LOCAL) {
			m_jrbLocal.setSelected(true);
		} else if (type == ConnectionType.SSH) {
			m_jrbSSH.setSelected(true);
		}
		m_connectionTypePanel.show(type);
	}

	private ConnectionType getConnectionType() {
		// Any state other than SSH being selected reads as LOCAL.
		if (m_jrbSSH.isSelected()) {
			return ConnectionType.SSH;
		} else {
			// Default to local
			return ConnectionType.LOCAL;
		}
	}

	@SuppressWarnings("serial")
	private JPanel createConnectionTypePanel() {
		JPanel ret = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ButtonGroup bg = new ButtonGroup();
		bg.add(m_jrbLocal);
		bg.add(m_jrbSSH);

		// Flips the lower panel only when the clicked location button ends up selected, using the
		// radio state to decide which form to show.
		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (((JRadioButton)e.getSource()).isSelected()) {
					m_connectionTypePanel.show(getConnectionType());
				}
			}
		};
		m_jrbLocal.addActionListener(listener);
		m_jrbSSH.addActionListener(listener);

		ret.add(m_jrbLocal);
		ret.add(m_jrbSSH);

		// Local is the starting choice. setSelected fires no action event, so the listener above
		// does not run here while m_connectionTypePanel is still null.
		m_jrbLocal.setSelected(true);
		return ret;
	}

	private JPanel createLocalPanel() {
		double[] columns = {TableLayout.PREFERRED, 5, TableLayout.FILL };
		double[] rows = { TableLayout.PREFERRED };

		JPanel panel = new JPanel(new TableLayout(new double[][]{columns, rows}));
		panel.add(new JLabel(GHMessages.ConnectionPanel_workingDirectory), "0,0"); //$NON-NLS-1$
		panel.add(m_tfWorkingDir, "2,0"); //$NON-NLS-1$
		return panel;
	}

	private JPanel createRemotePanel() {
		// Columns 0, 2, 4, 6 and 8 hold the radio button, label, field, password label and
		// password field, with 5-pixel gaps between them; rows 0, 2 and 4 hold host, user/password
		// and identity.
		double[] columns = {
				TableLayout.PREFERRED, 5,
				TableLayout.PREFERRED, 5,
				TableLayout.FILL, 5,
				TableLayout.PREFERRED, 5,
				TableLayout.FILL
		};
		double[] rows = { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED };

		JPanel panel = new JPanel(new TableLayout(new double[][]{columns, rows}));

		panel.add(createHostLabel(), "2,0"); //$NON-NLS-1$
		// The host field spans columns 4 through 8, so it lines up across both the user and
		// password fields.
		panel.add(m_tfHost, "4,0,8,0"); //$NON-NLS-1$

		panel.add(m_jrbUseTaggedUser, "0,2"); //$NON-NLS-1$
		panel.add(new JLabel(GHMessages.ConnectionPanel_user), "2,2"); //$NON-NLS-1$
		panel.add(m_tfUser, "4,2"); //$NON-NLS-1$
		panel.add(new JLabel(GHMessages.ConnectionPanel_password), "6,2"); //$NON-NLS-1$
		panel.add(m_jpfPasswordPanel, "8,2"); //$NON-NLS-1$

		panel.add(m_jrbUseIdentity, "0,4"); //$NON-NLS-1$
		panel.add(new JLabel(GHMessages.ConnectionPanel_identity), "2,4"); //$NON-NLS-1$
		panel.add(m_jcbIdentities, "4,4"); //$NON-NLS-1$

		return panel;
	}

	public static JLabel createHostLabel() {
		return new JLabel(GHMessages.ConnectionPanel_host);
	}

	private void layoutComponents() {
		setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

		double[] columns = {TableLayout.PREFERRED, 5, TableLayout.FILL };
		double[] rows = { TableLayout.PREFERRED, 5, TableLayout.FILL };

		setLayout(new TableLayout(new double[][]{columns, rows}));

		add(new JLabel(GHMessages.ConnectionPanel_location), "0,0"); //$NON-NLS-1$
		add(createConnectionTypePanel(), "2,0"); //$NON-NLS-1$

		// Built after the location radio panel; this assignment must come before any call to
		// setConnectionType.
		m_connectionTypePanel = new FlipPanel(createLocalPanel(), createRemotePanel());
		add(m_connectionTypePanel, "0,2,2,2"); //$NON-NLS-1$
	}

	@SuppressWarnings("serial")
	class FlipPanel extends JPanel {
		JPanel localPanel;
		JPanel sshPanel;

		private FlipPanel (JPanel localPanel, JPanel sshPanel) {
			super(new BorderLayout());
			this.localPanel = localPanel;
			this.sshPanel = sshPanel;
		}

		/**
		 * Replaces the single child with the chosen form and revalidates so the layout is
		 * recomputed. Both forms are kept, so their fields hold their contents while hidden.
		 */
		private void show(ConnectionType type) {

			removeAll();
			JPanel p;

			if (type.equals(ConnectionType.LOCAL)) {
				p = localPanel;
			}
			else {
				p = sshPanel;
			}

			add(p, BorderLayout.CENTER);
			revalidate();
		}
	}
}
