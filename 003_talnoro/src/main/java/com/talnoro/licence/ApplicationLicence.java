package com.talnoro.licence;

import com.talnoro.ghTester.runtime.GHTesterLicence;
import com.talnoro.utils.PairValue;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * The licence to run the application, checked once a project opens or a run starts. A refused
 * check is made again on the next call.
 */
public final class ApplicationLicence {

	private static GHTesterLicence licence;

	private ApplicationLicence() {
	}

	/**
	 * @return true with no message when a valid licence was found, else false with the reason
	 */
	public static synchronized PairValue<Boolean, String> check() {
		if (licence == null) {
			licence = new GHTesterLicence();
		}
		return licence.checkLicence();
	}

	/**
	 * Checks the licence and, when it is refused, shows the reason over the parent window.
	 */
	public static boolean check(Component parent) {
		PairValue<Boolean, String> result = check();
		if (!result.getFirst().booleanValue() && !GraphicsEnvironment.isHeadless()) {
			JOptionPane.showMessageDialog(parent, result.getSecond(), null, JOptionPane.ERROR_MESSAGE);
		}
		return result.getFirst().booleanValue();
	}
}
