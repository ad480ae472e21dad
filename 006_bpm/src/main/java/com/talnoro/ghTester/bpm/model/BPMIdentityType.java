/*
 * Distinguishes single-user identities from group identities; each constant is tied to a classpath
 * image that getIcon loads.
 */
package com.talnoro.ghTester.bpm.model;

import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.ImageIcon;

public enum BPMIdentityType {
	SINGLE_USER("com/talnoro/ghTester/images/single_user.png"),
	GROUP_OF_USERS("com/talnoro/ghTester/images/group_of_users.png");


	private String uri;

	private BPMIdentityType(String uri) {
		this.uri = uri;
	}

	/**
	 * @return the icon for this identity type
	 */
	public ImageIcon getIcon() {
		return GeneralGUIUtils.getIcon(uri);
	}

	/**
	 * A localised text from the message bundle, kept beside the identity types as a constant.
	 */
	public static final String USE_CONNECTION_SETTINGS = GHMessages.BPMIdentityType_connectionSettings;
}
