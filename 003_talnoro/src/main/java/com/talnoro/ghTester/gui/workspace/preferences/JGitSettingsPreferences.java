/*
 * Provides the Git settings page of the workspace preferences, plus the static accessors that read
 * and write the same settings without the form. The constructor builds a Swing form with three
 * checkbox-gated groups (bare-repository directories, username and password, SSH key and
 * passphrase) and a remote-name field. It fills the form from WorkspacePreferences, then registers
 * itself as action and key listener, and refresh enables each group from its checkbox. Some edits
 * set needToRestart, which makes applyChanges ask for confirmation before writing every field
 * back. The password and passphrase are stored only after going through Password.encrypt.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.licence.Product;
import com.talnoro.preferences.AbstractPreferencesEditor;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.gui.ErrorTextField;
import com.talnoro.ghtester.rqm.execution.password.InvalidPasswordException;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.ghtester.rqm.execution.password.UnknownAlgorithmException;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.filechooser.FileFilter;

import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.util.StringUtils;

public class JGitSettingsPreferences extends AbstractPreferencesEditor implements
		ActionListener, KeyListener {

	/**
	 * Loaded once for the class and returned by getIcon for every instance.
	 */
	private static final ImageIcon GIT_ICON = GeneralGUIUtils.getIcon("com.talnoro.ghTester",
	"com/talnoro/ghTester/images/git.gif");
	/**
	 * Shared by the form and the static accessors, so values saved by applyChanges are what the
	 * static getters read next.
	 */
	private static final WorkspacePreferences preferences = WorkspacePreferences.getInstance();

	/**
	 * Each key is used by the constructor, applyChanges and the static accessors alike; renaming
	 * one makes all of them read a different entry than the one previously written.
	 */
	private static final String GIT_USE_BARE_REPOSITORY_PREF = "git_use_bare_repository_pref";
	private static final String GIT_REPOSITORY_DIRECTORY_PREF = "git_repository_directory_pref";
	private static final String GIT_WORKING_DIRECTORY_PREF = "git_working_directory_pref";
	private static final String GIT_USE_CREDENTIAL_PREF = "git_use_credential_pref";
	private static final String GIT_CREDENTIAL_USERNAME_PREF = "git_credential_username_pref";
	/**
	 * Every write to this key in this class passes through Password.encrypt, and every read
	 * decrypts it.
	 */
	private static final String GIT_CREDENTIAL_PASSWORD_PREF = "git_credential_password_pref";
	private static final String GIT_USE_SSH_PREF = "git_use_ssh_pref";
	private static final String GIT_PATH_TO_PRIVATE_KEY_PREF = "git_path_to_private_key_pref";
	/**
	 * Encrypted the same way as the password key, both in applyChanges and in setSshMode.
	 */
	private static final String GIT_PASSPHRASE_PREF = "git_passphrase_pref";
	private static final String GIT_REMOTE_NAME_PREF = "git_remote_name_pref";

	private final JPanel componentPanel;

	private final JLabel specificRemoteNameLabel;
	private final JCheckBox	useBareRepositoryCheckBox;
	private final JLabel repositoryDirectoryLabel;
	private final JLabel workingDirectoryLabel;
	private final JLabel confirmeSpecifyBareModeDirectoryLabel;

	/**
	 * Decides whether applyChanges shows the confirmation dialog; cleared at construction and
	 * after a confirmed save.
	 */
	private	boolean	needToRestart;

	/**
	 * Accepts any text, so this field never shows an error state, and its error tooltip is the
	 * same as its normal tooltip.
	 */
	private final ErrorTextField specificRemoteNameField = new ErrorTextField(){
		@Override
		protected boolean isValid(String text) {
			return true;
		}

		@Override
		public String getToolTipText() {
			return GHMessages.JGitSettingsPreferences_SpecificRemoteNametoolTip;
		}

		@Override
		protected String getErrorToolTipText() {
			return this.getToolTipText();
		}
	};

	/**
	 * Valid only when the text names an existing, readable directory; empty text gives new
	 * File(""), which does not exist, so an empty field is shown as invalid.
	 */
	private final ErrorTextField repositoryDirectoryField = new ErrorTextField(){
		@Override
		protected boolean isValid(String text) {
			return isDirectory(new File(text));
		}
		@Override
		protected String getErrorToolTipText() {
			return GHMessages.JGitSettingsPreferences_SelectRepositoryDirectory;
		}
	};
	private final ErrorTextField workingDirectoryField = new ErrorTextField(){
		@Override
		protected boolean isValid(String text) {
			return isDirectory(new File(text));
		}
		@Override
		protected String getErrorToolTipText() {
			return GHMessages.JGitSettingsPreferences_SelectWorkingDirectory;
		}
	};
	private final JButton repositoryDirectoryButton;
	private final JButton workingDirectoryButton;
	private final JCheckBox useCredentialCheckBox;
	/**
	 * Valid only when the text is not blank after trimming, so "   " is an error just like "".
	 */
	private final ErrorTextField usernameField = new ErrorTextField(){
		@Override
		protected boolean isValid(String text) {
			return (text != null && ! text.trim().isEmpty());
		}
		@Override
		protected String getErrorToolTipText() {
			return GHMessages.JGitSettingsPreferences_SpecifyCredential;
		}
	};
	private final JPasswordField passwordField = new JPasswordField();
	private final JLabel usernameLabel;
	private final JLabel passwordLabel;
	private final JButton pathToPrivateKeyButton;
	private final JCheckBox useSshCheckBox;
	/**
	 * The path is trimmed before the file check, and it must be a readable regular file; a
	 * directory path fails isFile.
	 */
	private final ErrorTextField pathToPrivateKeyField = new ErrorTextField(){
		@Override
		protected boolean isValid(String text) {
			return (text != null && ! text.trim().isEmpty() && isFile(new File(text.trim())));
		}
		@Override
		protected String getErrorToolTipText() {
			return GHMessages.JGitSettingsPreferences_SpecifySsh;
		}
	};
	private final JPasswordField passphraseField = new JPasswordField();
	private final JLabel pathToPrivateKeyLabel;
	private final JLabel passphraseLabel;

	public JGitSettingsPreferences() {
		specificRemoteNameLabel = new JLabel(GHMessages.JGitSettingsPreferences_SpecificRemoteNameLabel);
		useBareRepositoryCheckBox = new JCheckBox(GHMessages.JGitSettingsPreferences_SpecifyBareModeDirectory);
		repositoryDirectoryLabel = new JLabel(GHMessages.JGitSettingsPreferences_RepositoryDirectoryLabel);
		workingDirectoryLabel = new JLabel(GHMessages.JGitSettingsPreferences_WorkingDirectoryLabel);
		confirmeSpecifyBareModeDirectoryLabel = new JLabel(GHMessages.JGitSettingsPreferences_ConfirmeSpecifyBareModeDirectory);
		repositoryDirectoryButton = new JButton(GHMessages.JGitSettingsPreferences_BrowseButtonLabel);
		workingDirectoryButton = new JButton(GHMessages.JGitSettingsPreferences_BrowseButtonLabel);
		useCredentialCheckBox = new JCheckBox(GHMessages.JGitSettingsPreferences_SpecifyCredential);
		usernameLabel = new JLabel(GHMessages.JGitSettingsPreferences_UsernameLabel);
		passwordLabel = new JLabel(GHMessages.JGitSettingsPreferences_PasswordLabel);
		pathToPrivateKeyButton = new JButton(GHMessages.JGitSettingsPreferences_BrowseButtonLabel);
		useSshCheckBox = new JCheckBox(GHMessages.JGitSettingsPreferences_SpecifySsh);
		pathToPrivateKeyLabel = new JLabel(GHMessages.JGitSettingsPreferences_PathToPrivateKeyLabel);
		passphraseLabel = new JLabel(GHMessages.JGitSettingsPreferences_PassphraseLabel);

		// One stretching column and 13 rows; the 20-pixel rows 2, 5 and 8 separate the groups, and
		// constraint strings below are "column,row".
		componentPanel = new JPanel(new TableLayout(new double[][]{
				{TableLayout.FILL},
				{TableLayout.PREFERRED, TableLayout.PREFERRED, 20d,
					TableLayout.PREFERRED, TableLayout.PREFERRED, 20d,
					TableLayout.PREFERRED, TableLayout.PREFERRED, 20d,
					TableLayout.PREFERRED,
					TableLayout.PREFERRED,
					TableLayout.PREFERRED,
					TableLayout.PREFERRED
					}
		}));

		componentPanel.add(useBareRepositoryCheckBox, "0,0");
		// Label, 5-pixel gap, stretching field, gap, Browse button; the two 'PREFERRED' rows hold
		// the repository and working directories with a 5-pixel gap.
		JPanel	repositorylPanel = new JPanel(new TableLayout(new double[][]{
				{TableLayout.PREFERRED, 5d, TableLayout.FILL, 5d, TableLayout.PREFERRED},
				{TableLayout.PREFERRED, 5d, TableLayout.PREFERRED}}));
		componentPanel.add(repositorylPanel, "0,1");
		repositorylPanel.add(repositoryDirectoryLabel, "0,0");
		repositorylPanel.add(repositoryDirectoryField, "2,0");
		repositorylPanel.add(repositoryDirectoryButton, "4,0");
		repositorylPanel.add(workingDirectoryLabel, "0,2");
		repositorylPanel.add(workingDirectoryField, "2,2");
		repositorylPanel.add(workingDirectoryButton, "4,2");
		componentPanel.add(useCredentialCheckBox, "0,3");
		// Three columns only, because the credential rows have no Browse button.
		JPanel	credentialPanel = new JPanel(new TableLayout(new double[][]{
				{TableLayout.PREFERRED, 5d, TableLayout.FILL},
				{TableLayout.PREFERRED, 5d, TableLayout.PREFERRED}
				}));
			componentPanel.add(credentialPanel, "0,4");
			credentialPanel.add(usernameLabel, "0,0");
			credentialPanel.add(usernameField, "2,0");
			credentialPanel.add(passwordLabel, "0,2");
			credentialPanel.add(passwordField, "2,2");

		componentPanel.add(useSshCheckBox, "0,6");
		JPanel	sslPanel = new JPanel(new TableLayout(new double[][]{
				{TableLayout.PREFERRED, 5d, TableLayout.FILL, 5d, TableLayout.PREFERRED},
				{TableLayout.PREFERRED, 5d, TableLayout.PREFERRED}}));
		componentPanel.add(sslPanel, "0,7");
		sslPanel.add(pathToPrivateKeyLabel, "0,0");
		sslPanel.add(pathToPrivateKeyField, "2,0");
		sslPanel.add(pathToPrivateKeyButton, "4,0");
		sslPanel.add(passphraseLabel, "0,2");
		sslPanel.add(passphraseField, "2,2");

		// Placed in row 11 and not tied to any checkbox, so refresh never disables it.
		JPanel	extendedRemoteNamePanel = new JPanel(new TableLayout(new double[][]{
			{TableLayout.PREFERRED, 5d, TableLayout.FILL},
			{TableLayout.PREFERRED, 5d, TableLayout.PREFERRED}}));
		componentPanel.add(extendedRemoteNamePanel, "0,11");
		extendedRemoteNamePanel.add(specificRemoteNameLabel, "0,0");
		extendedRemoteNamePanel.add(specificRemoteNameField, "2,0");

		// The second argument is the value used when no preference is stored yet: false for
		// checkboxes, an empty string for text.
		useBareRepositoryCheckBox.setSelected(preferences.getPreference(GIT_USE_BARE_REPOSITORY_PREF, false));
		repositoryDirectoryField.setText(preferences.getPreference(GIT_REPOSITORY_DIRECTORY_PREF, ""));
		workingDirectoryField.setText(preferences.getPreference(GIT_WORKING_DIRECTORY_PREF, ""));
		useCredentialCheckBox.setSelected(preferences.getPreference(GIT_USE_CREDENTIAL_PREF, false));
		usernameField.setText(preferences.getPreference(GIT_CREDENTIAL_USERNAME_PREF, ""));
		String encryptedPassword = preferences.getPreference(GIT_CREDENTIAL_PASSWORD_PREF, "");
		// The stored value is encrypted, so it is decrypted before being shown in the password
		// field.
		passwordField.setText(Password.safeDecrypt(encryptedPassword));
		useSshCheckBox.setSelected(preferences.getPreference(GIT_USE_SSH_PREF, false));
		pathToPrivateKeyField.setText(preferences.getPreference(GIT_PATH_TO_PRIVATE_KEY_PREF, ""));
		String encryptedPassphrase = preferences.getPreference(GIT_PASSPHRASE_PREF, "");
		passphraseField.setText(Password.safeDecrypt(encryptedPassphrase));
		String remoteName = preferences.getPreference(GIT_REMOTE_NAME_PREF, "");
		specificRemoteNameField.setText(remoteName);

		// Listeners are attached only after the fields are filled, so loading values here never
		// marks needToRestart.
		needToRestart = false;

		// Key listeners go on the two directory fields, the key path, the passphrase and the
		// remote name; typing in the username or password field does not set needToRestart.
		repositoryDirectoryField.addKeyListener(this);
		workingDirectoryField.addKeyListener(this);
		useBareRepositoryCheckBox.addActionListener(this);
		useCredentialCheckBox.addActionListener(this);
		repositoryDirectoryButton.addActionListener(this);
		workingDirectoryButton.addActionListener(this);
		useSshCheckBox.addActionListener(this);
		pathToPrivateKeyField.addKeyListener(this);
		pathToPrivateKeyButton.addActionListener(this);
		passphraseField.addKeyListener(this);
		specificRemoteNameField.addKeyListener(this);

		// Makes the enabled state match the checkbox values just loaded.
		refresh();
	}
	/**
	 * Each group's labels, fields and buttons follow their checkbox; disabled fields keep their
	 * text, and applyChanges still saves it.
	 */
	private void refresh() {
		repositoryDirectoryLabel.setEnabled(useBareRepositoryCheckBox.isSelected());
		repositoryDirectoryField.setEnabled(useBareRepositoryCheckBox.isSelected());
		workingDirectoryLabel.setEnabled(useBareRepositoryCheckBox.isSelected());
		workingDirectoryField.setEnabled(useBareRepositoryCheckBox.isSelected());
		workingDirectoryButton.setEnabled(useBareRepositoryCheckBox.isSelected());
		repositoryDirectoryButton.setEnabled(useBareRepositoryCheckBox.isSelected());

		usernameLabel.setEnabled(useCredentialCheckBox.isSelected());
		usernameField.setEnabled(useCredentialCheckBox.isSelected());
		passwordLabel.setEnabled(useCredentialCheckBox.isSelected());
		passwordField.setEnabled(useCredentialCheckBox.isSelected());

		pathToPrivateKeyLabel.setEnabled(useSshCheckBox.isSelected());
		pathToPrivateKeyField.setEnabled(useSshCheckBox.isSelected());
		passphraseLabel.setEnabled(useSshCheckBox.isSelected());
		passphraseField.setEnabled(useSshCheckBox.isSelected());
	}
	/**
	 * Shared by field validation and by getWorkDir and getGitDir; null, missing, non-directory or
	 * unreadable paths all give false.
	 */
	private	static	boolean	isDirectory(File file) {
		if (file != null && file.exists() && file.isDirectory() && file.canRead()) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Same checks as isDirectory, but the path must be a regular file.
	 */
	private	static	boolean	isFile(File file) {
		if (file != null && file.exists() && file.isFile() && file.canRead()) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Combined with DIRECTORIES_ONLY in openFileChooser, so only directories can be picked.
	 */
	private	final	static	FileFilter	workingDirectoryFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isDirectory();
		}
		@Override
		public String getDescription() {
			return GHMessages.JGitSettingsPreferences_SelectWorkingDirectory;
		}
	};
	/**
	 * Accepts every file; it mainly supplies the description, since the accept-all filter is
	 * removed from the chooser.
	 */
	private	final	static	FileFilter	pathToPrivateKeyFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return true;
		}
		@Override
		public String getDescription() {
			return GHMessages.JGitSettingsPreferences_SelectPrivateKey;
		}
	};
	private	final	static	FileFilter	repositoryDirectoryFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isDirectory();
		}
		@Override
		public String getDescription() {
			return GHMessages.JGitSettingsPreferences_SelectRepositoryDirectory;
		}
	};
	/**
	 * Dispatches on the event source by identity; only toggling bare mode sets needToRestart,
	 * while the credential and SSH checkboxes only re-run refresh.
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		if (actionEvent.getSource() == useBareRepositoryCheckBox) {
			needToRestart = true;
			refresh();
		}
		else if (actionEvent.getSource() == useCredentialCheckBox) {
			refresh();
		}
		else if (actionEvent.getSource() == useSshCheckBox) {
			refresh();
		}
		else if (actionEvent.getSource() == repositoryDirectoryButton) {
			openFileChooser(repositoryDirectoryField,repositoryDirectoryFilter);
		}
		else if (actionEvent.getSource() == pathToPrivateKeyButton) {
			openPrivateKeyFileChooser(pathToPrivateKeyField,pathToPrivateKeyFilter);
		}
		else if (actionEvent.getSource() == workingDirectoryButton) {
			openFileChooser(workingDirectoryField,workingDirectoryFilter);
		}
	}
	/**
	 * Opens a file-only chooser starting at the field's current path and writes back the absolute
	 * path on approval.
	 */
	private void openPrivateKeyFileChooser(ErrorTextField textField,FileFilter fileFilter) {
		GHFileChooser fileChooser = new GHFileChooser();
		fileChooser.setFileFilter(fileFilter);
		// With accept-all removed, the given filter is the only one the user can choose.
		fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setSelectedFile(FileUtilities.getFile(textField.getText()));
		
		if (fileChooser.showOpenDialog(componentPanel) == JFileChooser.APPROVE_OPTION) {
			textField.setText(fileChooser.getSelectedFile().getAbsolutePath());
		}
		// Set even when the dialog is cancelled, unlike openFileChooser.
		needToRestart = true;
	}
	/**
	 * Directory chooser for the repository and working-directory fields.
	 */
	private	void	openFileChooser(ErrorTextField textField, FileFilter fileFilter) {
		GHFileChooser	fileChooser = new GHFileChooser();
		fileChooser.setFileFilter(fileFilter);
		fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setSelectedFile(FileUtilities.getFile(textField.getText()));
		
		if (fileChooser.showOpenDialog(componentPanel) == JFileChooser.APPROVE_OPTION) {
			textField.setText(fileChooser.getSelectedFile().getAbsolutePath());
			// Set only when a directory was approved; a cancelled dialog leaves the flag
			// unchanged.
			needToRestart = true;
		}
	}
	@Override
	public void keyPressed(KeyEvent keyEvent) {

	}
	@Override
	public void keyReleased(KeyEvent keyEvent) {

	}
	/**
	 * Any typed key in the five listened fields sets the flag, even if the text ends up the same
	 * as before.
	 */
	@Override
	public void keyTyped(KeyEvent keyEvent) {
		if (keyEvent.getSource() == repositoryDirectoryField) {
			needToRestart = true;
		}
		else if (keyEvent.getSource() == workingDirectoryField) {
			needToRestart = true;
		}
		else if (keyEvent.getSource() == pathToPrivateKeyField) {
			needToRestart = true;
		}
		else if (keyEvent.getSource() == passphraseField) {
			needToRestart = true;
		}
		else if (keyEvent.getSource() == specificRemoteNameField) {
			needToRestart = true;
		}
	}
	@Override
	public Icon getIcon() {
		return GIT_ICON;
	}
	@Override
	public String getDescription() {
		return GHMessages.JGitSettingsPreferences_GitSettings;
	}
	@Override
	public JPanel getComponent() {
		return componentPanel;
	}
	/**
	 * When needToRestart is set, a Cancel in the dialog returns before any preference is written
	 * and leaves the flag set, so the next apply asks again.
	 */
	@Override
	public void applyChanges() {
		if (needToRestart) {
			JPanel	panel = new JPanel(new TableLayout(new double[][]{
					{TableLayout.PREFERRED},
					{TableLayout.PREFERRED}}));
			// The dialog body is a one-cell panel holding only the confirmation label.
			panel.add(confirmeSpecifyBareModeDirectoryLabel,"0,0");
			if (!GHGenericDialog.showAsOKCancelDialog(componentPanel,
								panel,
								GHMessages.JGitSettingsPreferences_GitSettings,
								null)) {
				return;
			}
		}
		// Every field is written regardless of checkbox state, so disabled groups keep their last
		// text in the preferences.
		preferences.setPreference(GIT_USE_BARE_REPOSITORY_PREF, useBareRepositoryCheckBox.isSelected());
		preferences.setPreference(GIT_REPOSITORY_DIRECTORY_PREF, repositoryDirectoryField.getText());
		preferences.setPreference(GIT_WORKING_DIRECTORY_PREF, workingDirectoryField.getText());
		preferences.setPreference(GIT_USE_CREDENTIAL_PREF, useCredentialCheckBox.isSelected());
		preferences.setPreference(GIT_CREDENTIAL_USERNAME_PREF, usernameField.getText());
		// getPassword returns a char array, and String.valueOf turns it into text; an empty field
		// is encrypted as an empty string.
		final	String	plainPassword = String.valueOf(passwordField.getPassword());
		preferences.setPreference(GIT_CREDENTIAL_PASSWORD_PREF, Password.encrypt(plainPassword));
		preferences.setPreference(GIT_USE_SSH_PREF, useSshCheckBox.isSelected());
		preferences.setPreference(GIT_PATH_TO_PRIVATE_KEY_PREF, pathToPrivateKeyField.getText());
		final String plainPassphrase = String.valueOf(passphraseField.getPassword());
		preferences.setPreference(GIT_PASSPHRASE_PREF, Password.encrypt(plainPassphrase));
		final String	remoteName = specificRemoteNameField.getText();
		preferences.setPreference(GIT_REMOTE_NAME_PREF, remoteName);
		// Cleared only after all values are written, so a later apply with no new edits saves
		// without asking.
		needToRestart = false;
	}
	/**
	 * Reads the stored preference, not the form, so unsaved checkbox changes are not seen.
	 */
	public	static	boolean	useBareRepository() {
		return preferences.getPreference(GIT_USE_BARE_REPOSITORY_PREF, false);
	}
	/**
	 * Returns null unless bare mode is on and the stored working directory is a readable
	 * directory; with bare mode off, even a valid path gives null.
	 */
	public	static	File	getWorkDir() {
		if (useBareRepository()) {
			final File	repository = new File(preferences.getPreference(GIT_WORKING_DIRECTORY_PREF, ""));
			
			if (isDirectory(repository)) {
				return repository;
			}
		}
		return null;
	}
	/**
	 * Same rule as getWorkDir, applied to the repository directory key.
	 */
	public	static	File	getGitDir() {
		if (useBareRepository()) {
			final File	repository = new File(preferences.getPreference(GIT_REPOSITORY_DIRECTORY_PREF, ""));
			
			if (isDirectory(repository)) {
				return repository;
			}
		}
		return null;
	}
	/**
	 * True only when the trimmed stored name is non-empty, so a name of "  " counts as no name.
	 */
	public	static	boolean	useSpecificRemoteName() {
		return (! StringUtils.isEmptyOrNull(getSpecificRemoteName()));
	}
	public	static	String	getSpecificRemoteName() {
		return preferences.getPreference(GIT_REMOTE_NAME_PREF, "").trim();
	}
	/**
	 * A container start forces credentials on, whatever the stored checkbox says.
	 */
	public	static	boolean	useCredential() {
		if (Product.getProduct().startedFromContainer() || preferences.getPreference(GIT_USE_CREDENTIAL_PREF, false)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * In a container, the provider is built from two environment variables; System.getenv returns
	 * null for an unset variable, and that null is passed on.
	 */
	public	static	CredentialsProvider	getCredentialsProvider() {

		// in a container the credentials come from the environment
		if (Product.getProduct().startedFromContainer()) {
			return new UsernamePasswordCredentialsProvider(System.getenv("WM_CREDS_USERNAME"), System.getenv("WM_CREDS_PASSWORD"));
		}
		// Outside a container, a provider is returned only when credentials are enabled and the
		// trimmed username is non-empty; otherwise the result is null.
		if (useCredential()){
			final	String	username = preferences.getPreference(GIT_CREDENTIAL_USERNAME_PREF, "").trim();
			final String  passwordEncrypted = preferences.getPreference(GIT_CREDENTIAL_PASSWORD_PREF, "");

			if (! username.isEmpty()) {
				  return	new	UsernamePasswordCredentialsProvider(username,Password.safeDecrypt(passwordEncrypted));
			}
		}
		return	null;
	}
	/**
	 * Unlike the form and getCredentialsProvider, this goes through decryptPassword, so a value
	 * that cannot be decrypted gives null.
	 */
	public static String getPassword() {
		String encryptedPassword = preferences.getPreference(GIT_CREDENTIAL_PASSWORD_PREF, "");
		String decryptPassword = decryptPassword(encryptedPassword);

		return decryptPassword;
	}

	/**
	 * Returns null after logging a warning when Password.decrypt throws either of the two caught
	 * exceptions.
	 */
	private static String decryptPassword(String encryptedPassword) {
		String	password = null;
		try {
			password = Password.decrypt(encryptedPassword);
		} catch (UnknownAlgorithmException e) {
			LoggerFactory.getLogger(JGitSettingsPreferences.class.getName()).log(Level.WARNING, e, "password encrypted with unknown algorithm");
		} catch (InvalidPasswordException e) {
			LoggerFactory.getLogger(JGitSettingsPreferences.class.getName()).log(Level.WARNING, e, "password is invalid");
		}
		return password;
	}

	/**
	 * Returned untrimmed, unlike the username used in getCredentialsProvider.
	 */
	public static String getUserName() {
		return preferences.getPreference(GIT_CREDENTIAL_USERNAME_PREF, "");
	}

	public static boolean useSsh() {
		return preferences.getPreference(GIT_USE_SSH_PREF, false);
	}

	/**
	 * Uses the same decryption path as getPassword, so a failed decryption gives null.
	 */
	public static String getPassphrase() {
		String encryptedPassword = preferences.getPreference(GIT_PASSPHRASE_PREF, "");
		return decryptPassword(encryptedPassword);
	}

	/**
	 * Trimmed, matching the trim the form's validation applies before checking the file.
	 */
	public static String getPathToPrivateKey() {
		return preferences.getPreference(GIT_PATH_TO_PRIVATE_KEY_PREF, "").trim();
	}

	/**
	 * Writes straight to the preferences, bypassing the form and needToRestart; an open form keeps
	 * its old values and would overwrite these on its next apply.
	 */
	public static void setCredential(boolean useCredential, String username, String password) {
		preferences.setPreference(GIT_USE_CREDENTIAL_PREF, useCredential);
		preferences.setPreference(GIT_CREDENTIAL_USERNAME_PREF, username);
		String encryptedPassword = Password.encrypt(password);
		preferences.setPreference(GIT_CREDENTIAL_PASSWORD_PREF, encryptedPassword);
	}

	/**
	 * Stores both directories as given, without the readable-directory check that getWorkDir and
	 * getGitDir apply on read.
	 */
	public static void setBareRepositoryMode(boolean useBareMode, String repositoryDirectory, String workingDirectory) {
		preferences.setPreference(GIT_USE_BARE_REPOSITORY_PREF, useBareMode);
		preferences.setPreference(GIT_REPOSITORY_DIRECTORY_PREF, repositoryDirectory);
		preferences.setPreference(GIT_WORKING_DIRECTORY_PREF, workingDirectory);
	}

	/**
	 * Stored untrimmed; getSpecificRemoteName trims it when reading.
	 */
	public static void setRemoteOrigin(String remoteO) {
		preferences.setPreference(GIT_REMOTE_NAME_PREF, remoteO);
	}

	/**
	 * The passphrase is encrypted before storing, the same way applyChanges does it.
	 */
	public static void setSshMode(boolean useSshMode, String pathToPrivateKey, String passphrase) {
		preferences.setPreference(GIT_USE_SSH_PREF, useSshMode);
		preferences.setPreference(GIT_PASSPHRASE_PREF, Password.encrypt(passphrase));
		preferences.setPreference(GIT_PATH_TO_PRIVATE_KEY_PREF, pathToPrivateKey);
	}
}
