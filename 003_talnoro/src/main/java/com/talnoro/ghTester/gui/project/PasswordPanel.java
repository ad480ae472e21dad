package com.talnoro.ghTester.gui.project;

import com.talnoro.utils.password.PasswordHasher;

import info.clearthought.layout.TableLayout;

import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Two password fields that must match. Until either field is edited, the hash loaded from the
 * project is returned instead of hashing typed text.
 */
class PasswordPanel extends JPanel {
	public static class  PasswordsDifferException extends RuntimeException {};
	
	JPasswordField jpfTopPassword = new JPasswordField();
	JPasswordField jpfBottomPassword = new JPasswordField();
	/**
	 * Hash for a password, this is obtained from the project settings.
	 * The actual password is not stored.
	 */
	private String passwordHash = null;
	private boolean useStoredPasswordHash =  false;
	
	public PasswordPanel(String topLabel, String bottomLabel) {

		double[][] layout = { { TableLayout.PREFERRED, 5, TableLayout.FILL },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };

		this.setLayout(new TableLayout(layout));
		
		this.add(new JLabel(topLabel), "0,0");
		this.add(new JLabel(bottomLabel), "0,2");

		this.add(jpfTopPassword, "2,0");
		this.add(jpfBottomPassword, "2,2");

		addPasswordChangeListner();
	}

	/**
	 * Set the current password Hash obtained from the stored project and display some password text
	 */
	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
		
		// Placeholder text is shown only when the stored hash does not match an empty password, so
		// a stored empty password leaves both fields blank.
		if 	(!PasswordHasher.isPasswordValid(new char[] {}, passwordHash)) {
			jpfTopPassword.setText("_-_!\"?$-_-");
			jpfBottomPassword.setText("-_-$?\"!_-_");
		}
		// Must follow the setText calls, because they fire the document listener, which clears
		// this flag.
		useStoredPasswordHash = true;
	}

	public boolean isUseStoredPasswordHash() {
		return useStoredPasswordHash;
	}

	/** 
	 * Get the password hash. Returns the stored hash unless the password fields
	 * have been edited, otherwise the hash of the typed password.
	 */
	public String getPasswordHash() {
		if (useStoredPasswordHash) {
			return passwordHash;
		} else {
			// Throws PasswordsDifferException when the two fields differ.
			return PasswordHasher.getHash(getPassword());
		}
	}
	
	/** Obtains the password typed. If the typed passwords dont match then 
	 * throw an exception to indicate this.
	 */
	public char[] getPassword() {
		if (!arePasswordsEqual())
			throw new PasswordsDifferException();
		return jpfTopPassword.getPassword();
		
	}
	/** Compare the passwords that the user has entered and see if they are the same.
	 */
	public boolean arePasswordsEqual() {
	     return Arrays.equals(jpfTopPassword.getPassword(), jpfBottomPassword.getPassword());
		
	}
	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		jpfTopPassword.setEnabled(enable);
		jpfBottomPassword.setEnabled(enable);
	}
	
	/**
	 * Any edit to either field, including deleting characters, switches to hashing the typed
	 * password.
	 */
	private void addPasswordChangeListner() {
		DocumentListener dl = new DocumentListener() {

			public void changedUpdate(DocumentEvent e) {
				useStoredPasswordHash = false;
			}

			public void insertUpdate(DocumentEvent e) {
				useStoredPasswordHash = false;
			}

			public void removeUpdate(DocumentEvent e) {
				useStoredPasswordHash = false;
			}
		};
		jpfTopPassword.getDocument().addDocumentListener(dl);
		jpfBottomPassword.getDocument().addDocumentListener(dl);
	}
	
}
