/*
 * Lets the user enter either a username and password or pick a stored identity resource, switching
 * between two subpanels with a pair of grouped radio buttons. The private constructor fills the
 * identity combo box with an empty entry followed by the known identities of the supported types,
 * sorted by name. The Builder must then call buildGUI, which creates every other component, so a
 * panel is only usable through Builder.build. After that, any radio, text, password or combo
 * change is forwarded as a ChangeEvent to listeners registered through addChangeListener.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityResource;
import com.talnoro.identity.IdentityType;
import com.talnoro.password.provider.JPasswordProviderField;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.genericGUI.GHTextComponents;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A panel containing the fields needed for specifying either a
 * username/password combination or an Identity resource.
 *
 */
public class UsernamePasswordCredentialsPanel extends JPanel
{
	private JRadioButton usernamePasswordChoice;
	private JRadioButton identityChoice;

	private GHTextComponent usernameField;

	/**
	 * An identity id wrapped with its resource, so the combo box can show the name while the id is
	 * kept for lookups and equality.
	 */
	private static class IdentityItem implements Comparable<IdentityItem>
	{
		private final IdentityResource res;
		private final String id;

		private IdentityItem(IdentityResource res, String id) 
		{
			this.res = res;
			this.id = id;
		}

		@Override
		public String toString()
		{
			return res.getName();
		}
		
		@Override
		public boolean equals(Object o) 
		{
			if(o instanceof IdentityItem)
			{
				// only check the IDs as it would be invalid to have 2 IdentityItems
				// with the same id but different names.
				return id.equals(((IdentityItem)o).id);
			}
			return false;
		}
		
		@Override
		public int hashCode() 
		{
			return res.hashCode();
		}

		/**
		 * Names decide the order and ids break ties. This keeps two identities that share a name
		 * as separate TreeSet entries; for example, name "ci" with ids "a" and "b" yields "a" then
		 * "b".
		 */
		@Override
		public int compareTo(IdentityItem o)
		{
			if(o == null)
			{
				return -1;
				
			}
			if(res.getName() == null || o.res.getName() == null)
			{
				return -1;
			}
			int c = res.getName().compareTo(o.res.getName());
			return c != 0 ? c : id.compareTo(o.id);
		}
	}

	private final JPasswordProviderField passwordField = new JPasswordProviderField();
	private final JComboBox<IdentityItem> identityList = new JComboBox<IdentityItem>();

	private JLabel usernameLabel;
	private JLabel passwordLabel;
	private JLabel identityLabel;

	private JPanel userpasswordPanel;
	private JPanel identityPanel;
	
	/**
	 * TreeSet relies on compareTo rather than equals, so items come out sorted by name, then by
	 * id.
	 */
	private final Set<IdentityItem> identities = new TreeSet<>();

	/**
	 * Only the identity list is filled here. The radio buttons, fields and labels stay null until
	 * buildGUI runs, which is why construction goes through the Builder.
	 */
	private UsernamePasswordCredentialsPanel(IdentityType... supportedTypes)
	{
		AuthenticationManager am = AuthenticationManager.getInstance();

		if(supportedTypes == null || supportedTypes.length == 0)
		{
			// default is user only
			supportedTypes = new IdentityType[] { IdentityType.USER};
		}

		// get all the identities of our desired type
		// ..and add to the model. 
		Iterator<String> it = am.getIdentityIds();
		while(it.hasNext())
		{
			String id = it.next();
			IdentityResource res = am.getIdentity(id);
			if(res != null)
			{
				// The break adds a resource once even if its type appears more than once in
				// supportedTypes.
				for(IdentityType idt: supportedTypes)
				{
					if(res.getType() == idt)
					{
						IdentityItem ii = new IdentityItem(res, id);
						identities.add(ii);
						break;
					}
				}
			}
		}
		
		// an empty one
		
		IdentityItem empty = new IdentityItem(new IdentityResource(), ""); //$NON-NLS-1$
		identityList.addItem(empty);
		for(IdentityItem item: identities)
			identityList.addItem(item);
	}

	public boolean isUsernamePassword()
	{
		return usernamePasswordChoice.isSelected();
	}

	public boolean isIdentity() 
	{
		return identityChoice.isSelected();
	}

	public String getUsername()
	{
		return usernameField.getText(); 
	}

	public String getPasswordConfig()
	{
		return passwordField.getPasswordConfig();  
	}

	/**
	 * Returns null when nothing is selected or the empty entry is selected, so callers never get
	 * an empty id.
	 */
	public String getIdentityResourceId()
	{
		IdentityItem item = (IdentityItem)identityList.getSelectedItem();
		if(item != null && item.id != null && !item.id.isEmpty())
			return item.id;

		return null;
	}

	public void setUsername(String userName)
	{
		usernameField.setText(userName);
	}

	public void setPasswordConfig(String passwordConfig)
	{
		passwordField.setPasswordConfig(passwordConfig);
	}

	/**
	 * A null id, or one the authentication manager does not know, leaves the selection unchanged.
	 * Otherwise a new item is built, and the combo box matches it against its entries through
	 * equals, which compares ids only.
	 */
	public void setIdentityResourceId(String id)
	{
		if(id == null)
		{
			return;
		}

		AuthenticationManager am = AuthenticationManager.getInstance();

		IdentityResource res = am.getIdentity(id);
		if(res != null)
		{
			IdentityItem item = new IdentityItem(res, id);
			identityList.setSelectedItem(item);
		}
	}

	public void setChoice(boolean useIdentity)
	{
		// a grouped radio button cannot be deselected directly, so select the other one instead
		if(useIdentity)
		{
			identityChoice.setSelected(true);
		}
		else
		{
			usernamePasswordChoice.setSelected(true);
		}
	}

	public GHTextComponent getUsernameField()
	{
		return usernameField;
	}

	public JPasswordProviderField getPasswordField()
	{
		return passwordField;
	}

	/**
	 * Stores the listener in JComponent's inherited listener list, which fireChangeEvent reads.
	 */
	public void addChangeListener(ChangeListener listener)
	{
		listenerList.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener)
	{
		listenerList.remove(ChangeListener.class, listener);
	}
	
	/**
	 * JPanel.setEnabled does not cascade to children, so every control and label is switched
	 * explicitly.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		usernamePasswordChoice.setEnabled(enabled);
		identityChoice.setEnabled(enabled);
		usernameField.asComponent().setEnabled(enabled);
		usernameLabel.setEnabled(enabled);
		passwordField.setEnabled(enabled);
		passwordLabel.setEnabled(enabled);
		identityList.setEnabled(enabled);
		identityLabel.setEnabled(enabled);
	}

	//-----------------------------------------------------------------------
	// PRIVATE
	//-----------------------------------------------------------------------

	/** Builds all the GUI components */
	private void buildGUI(Builder b)
	{
		// optional border
		if (b.useNamedBorder)
		{
			setBorder(BorderFactory.createTitledBorder(b.borderName));
		}

		// add the radio buttons
		setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, 10.0,  TableLayout.PREFERRED, TableLayout.FILL},
						{TableLayout.PREFERRED,  5.0,  TableLayout.PREFERRED}
		}));

		usernamePasswordChoice = new JRadioButton(b.usernamePasswordChoiceText);
		identityChoice = new JRadioButton(b.identityChoiceText);

		ButtonGroup group = new ButtonGroup();
		group.add(usernamePasswordChoice);
		group.add(identityChoice);

		add(usernamePasswordChoice, "0,0");
		add(identityChoice, "2,0");

		// Swaps the subpanel in the shared cell spanning columns 0 to 3 of row 2. Removing a panel
		// that is not currently added has no effect, so the first switch works before either panel
		// is present.
		usernamePasswordChoice.addChangeListener(new ChangeListener() 
		{
			@Override
			public void stateChanged(ChangeEvent e) 
			{
				if(usernamePasswordChoice.isSelected()) 
				{
					remove(identityPanel);
					add(userpasswordPanel, "0,2,3,2");
				}
				else 
				{
					remove(userpasswordPanel);
					add(identityPanel, "0,2,3,2");
				}
				revalidate();
			}
		});

		// the userpassword panel
		userpasswordPanel = new JPanel();
		userpasswordPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		userpasswordPanel.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, 5.0,  TableLayout.FILL },
						{TableLayout.PREFERRED, 5.0,  TableLayout.PREFERRED} 
		}));

		usernameLabel = new JLabel(b.usernameLabelText);
		userpasswordPanel.add(usernameLabel, "0,0");

		// A tag-aware field is used by default; with no TagSupport it falls back to a field backed
		// by a fresh default tag store.
		if(b.allowTagsForUsername)
		{
			if (b.tagSupport != null)
			{
				usernameField = b.tagSupport.createTagAwareTextField();
			}
			else
			{
				usernameField = new ScrollingTagAwareTextField(new DefaultTagDataStore());
			}
		}
		else
		{
			usernameField = GHTextComponents.create(new JTextField());
		}

		usernameField.asComponent().setToolTipText(b.usernameTooltip);
		userpasswordPanel.add(usernameField.asComponent(), "2,0");

		passwordLabel = new JLabel(b.passwordLabelText);
		userpasswordPanel.add(passwordLabel, "0,2");
		userpasswordPanel.add(passwordField, "2,2");
		passwordField.setToolTipText(b.passwordTooltip);

		// the identity panel
		identityPanel = new JPanel();
		identityPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		identityPanel.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, 5.0,  TableLayout.FILL },
						{TableLayout.PREFERRED} 
		}));

		identityLabel = new JLabel(b.identityLabelText);

		identityPanel.add(identityLabel, "0,0");
		identityPanel.add(identityList, "2,0");
		identityList.setToolTipText(b.identityTooltip);
		// This runs after both subpanels exist, because the change listener above adds one of
		// them. It also runs before setupInternalListeners, so building the panel sends no
		// ChangeEvent to clients.
		usernamePasswordChoice.setSelected(true);
		
		setupInternalListeners();
	}
			
	private void setupInternalListeners()
	{
		// Only this button needs a listener: because both buttons share a group, selecting the
		// identity button deselects this one and still fires an item event.
		usernamePasswordChoice.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				fireChangeEvent();
			}
		});
		
		// One listener covers both documents, so any edit to the username or password notifies
		// clients.
		DocumentListener dl = new DocumentListener()
		{
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				fireChangeEvent();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				fireChangeEvent();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e)
			{
 				fireChangeEvent();
			}
		};
		
		usernameField.getDocument().addDocumentListener(dl);
		passwordField.addDocumentListener(dl);

		// A combo box fires item events for both the deselected and the newly selected item, so
		// one selection change can notify listeners twice.
		identityList.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				fireChangeEvent();
			}
		});
	}

	private void fireChangeEvent()
	{
		// Listeners are copied into an array first, so a listener that adds or removes listeners
		// while being notified does not disturb this loop.
		ChangeListener[] listeners = listenerList.getListeners(ChangeListener.class);
		ChangeEvent ce = new ChangeEvent(this);
		
		for(ChangeListener cl : listeners)
			cl.stateChanged(ce);
	}

	/**
	 * Builder object for the {@link UsernamePasswordCredentialsPanel}.
	 */
	public static class Builder
	{
		// defaults
		private boolean useNamedBorder = true;
		private String borderName = GHMessages.UsernamePasswordCredentialsPanel_credentials;
		private String usernamePasswordChoiceText = GHMessages.UsernamePasswordCredentialsPanel_specifyUsernamePassword;
		private String identityChoiceText = GHMessages.UsernamePasswordCredentialsPanel_userIdentity;

		private String usernameLabelText = GHMessages.UsernamePasswordCredentialsPanel_username;
		private String passwordLabelText = GHMessages.UsernamePasswordCredentialsPanel_password;
		private final String identityLabelText = GHMessages.UsernamePasswordCredentialsPanel_identity;

		// defaults
		private String usernameTooltip = ""; //$NON-NLS-1$
		private String passwordTooltip = ""; //$NON-NLS-1$
		private String identityTooltip = ""; //$NON-NLS-1$

		/**
		 * May be null; buildGUI then creates a tag-aware username field with its own default tag
		 * store.
		 */
		private final TagSupport tagSupport;
		/**
		 * Left null unless set, in which case the panel constructor falls back to user identities
		 * only.
		 */
		private IdentityType[] identityTypes;

		// defaults
		private boolean allowTagsForUsername = true;

		/** Mandatory properties */
		public Builder(TagSupport tagSupport)
		{
			this.tagSupport = tagSupport;
		}
		
		public Builder setSupportedIdentityTypes(IdentityType ...identityTypes) { this.identityTypes = identityTypes; return this; }

		/** Build an instance of UsernamePasswordCredentialsPanel */
		public UsernamePasswordCredentialsPanel build()
		{
			UsernamePasswordCredentialsPanel panel = new UsernamePasswordCredentialsPanel(identityTypes);
			panel.buildGUI(this);

			return panel;
		}

		// ----------------------------------------------------------------------------
		// Builder methods
		// ----------------------------------------------------------------------------

		/** Sets whether a titled border is shown around the panel */
		public Builder setUseNamedBorder(boolean useNamedBorder) { this.useNamedBorder = useNamedBorder; return this; }

		/** Sets the text used on the border (if shown) */
		public Builder setBorderName(String borderName) { this.borderName = borderName; return this; }
		public Builder setUsernamePasswordChoiceText(String usernamePasswordChoiceText) { this.usernamePasswordChoiceText = usernamePasswordChoiceText; return this; }
		public Builder setIdentityChoiceText(String identityChoiceText) { this.identityChoiceText = identityChoiceText; return this; }
		public Builder setUsernameLabelText(String usernameLabelText) { this.usernameLabelText = usernameLabelText; return this; }
		public Builder setPasswordLabelText(String passwordLabelText) { this.passwordLabelText = passwordLabelText; return this; }
		public Builder setUsernameTooltip(String usernameTooltip) { this.usernameTooltip = usernameTooltip; return this; }
		public Builder setPasswordTooltip(String passwordTooltip) { this.passwordTooltip = passwordTooltip; return this; }
		public Builder setIdentityTooltip(String identityTooltip) { this.identityTooltip = identityTooltip; return this; }
		public Builder setAllowTagsForUsername(boolean allowTagsForUsername) { this.allowTagsForUsername = allowTagsForUsername; return this; }
	}
}
