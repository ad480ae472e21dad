/*
 * Lists the three JDBC proxy modes. Each constant pairs a JDBCActivity.Mode with a localised
 * display name, a description, a 16x16-style icon and a config name. The two static lookups turn
 * either a config string or a JDBCActivity.Mode back into a constant. They differ on a miss: the
 * string lookup returns null, while the mode lookup falls back to INACTIVE.
 */
package com.talnoro.ghTester.proxy;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.greenhat.vie.comms.proxy.Proxy.JDBCActivity;

import javax.swing.Icon;

public enum JDBCProxyMode {
	INACTIVE(JDBCActivity.Mode.LIVE) {
		@Override
		public String getDisplayName() {
			return GHMessages.JDBCProxyMode_live;
		}

		@Override
		public String getDescription() {
			return GHMessages.JDBCProxyMode_allCallMade;
		}

		@Override
		public Icon getIcon() {
			return GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/16x16_databaseserver.png"); //$NON-NLS-1$
		}

		@Override
		public String getProxyConfigName() {
			// Each config name equals its constant's name, so getModeFromString accepts the same
			// words as Enum.valueOf, only case-insensitively.
			return "INACTIVE"; //$NON-NLS-1$
		}
	},
	LEARN(JDBCActivity.Mode.LEARN) {
		@Override
		public String getDisplayName() {
			return GHMessages.JDBCProxyMode_learn;
		}

		@Override
		public String getDescription() {
			return GHMessages.JDBCProxyMode_dbCommandsExecuted;
		}

		@Override
		public Icon getIcon() {
			return GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/data_edit.png"); //$NON-NLS-1$
		}

		@Override
		public String getProxyConfigName() {
			return "LEARN"; //$NON-NLS-1$
		}
	},
	
	SIMULATE(JDBCActivity.Mode.SIMULATE) {
		@Override
		public String getDisplayName() {
			return GHMessages.JDBCProxyMode_simu;
		}

		@Override
		public String getDescription() {
			// String.valueOf turns a missing message into "null" before the fixed English tail is
			// appended.
			return new StringBuilder(String.valueOf(GHMessages.JDBCProxyMode_allDbCalls)).append("responded to by the proxy.").toString(); //$NON-NLS-1$
		}

		@Override
		public Icon getIcon() {
			return GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/data_copy.png"); //$NON-NLS-1$
		}

		@Override
		public String getProxyConfigName() {
			return "SIMULATE"; //$NON-NLS-1$
		}

	};

	/**
	 * Set once per constant through the constructor and never changed afterwards.
	 */
	private JDBCActivity.Mode mode;

	private JDBCProxyMode(JDBCActivity.Mode mode) {
		this.mode = mode;
	}

	public abstract String getDisplayName();

	public abstract String getDescription();

	public abstract Icon getIcon();

	public abstract String getProxyConfigName();

	/**
	 * Compares case-insensitively, so "simulate" returns SIMULATE. Unknown text returns null, and
	 * so does a null argument, because equalsIgnoreCase(null) is false.
	 */
	public static JDBCProxyMode getModeFromString(String mode) {

		for (JDBCProxyMode pm : JDBCProxyMode.values()) {
			if (pm.getProxyConfigName().equalsIgnoreCase(mode)) {
				return pm;
			}
		}
		return null;
	}
	
	/**
	 * Compares by identity, which is sound for enum-like modes. A null or unmatched mode yields
	 * INACTIVE rather than null.
	 */
	public static JDBCProxyMode getModeFromMode(JDBCActivity.Mode mode) {

		for (JDBCProxyMode pm : JDBCProxyMode.values()) {
			if (mode == pm.getMode()) {
				return pm;
			}
		}

		return JDBCProxyMode.INACTIVE;
	}
	public JDBCActivity.Mode getMode(){
		return this.mode;
	}
}
