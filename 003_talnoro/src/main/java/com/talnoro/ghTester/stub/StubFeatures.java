package com.talnoro.ghTester.stub;

import com.talnoro.licence.SWTagsReader;
import com.talnoro.utils.FeatureDecoder;

import java.util.logging.Logger;

/**
 * Static helper object to determine which of those stub features can be used and which
 * are restricted from the user.
 */
public final class StubFeatures {

	/**
	 * Read by every static query below. Set by the static block and replaceable through
	 * setRestrictions.
	 */
	private static Restrictions restrict;

	static {
		Logger logger = Logger.getLogger(StubFeatures.class.getName());

		// Defaults are TPS and time restricted and remote execution allowed. Nothing in this block
		// changes remote.
		boolean tps = true;
		boolean time = true;
		boolean remote = false;
		
		SWTagsReader.Product product = SWTagsReader.getProduct();
		// The server and agent products run without TPS or time restrictions.
		if (SWTagsReader.Product.RATIONAL_TEST_VIRTUALIZATION_SERVER.equals(product)
				|| SWTagsReader.Product.RATIONAL_TEST_VIRTUALIZATION_AGENT.equals(product)) {
			tps = false;
			time = false;
		}
		// A decode error or a key without the "S" code only logs and keeps the values above.
		String featureKey = System.getProperty("greenhat.features.key");
		if (featureKey != null) {
			FeatureDecoder fd = new FeatureDecoder(featureKey);
			if (fd.getErrorString() != null) {
				logger.severe("Unable to configure Stub Features as "+fd.getErrorString()+", using defaults.");
			} else {
				String restrictions = fd.getExtendedFeature("S");
				if (restrictions == null) {
					logger.severe("Unable to configure Stub Features as key does not contain valid code, using defaults.");
				} else {
					// Any non-null "S" value lifts both restrictions; the value itself is not
					// inspected.
					tps = false;
					time = false;
				}
			} 
		}

		restrict = new RestrictionsImpl(tps, time, remote);

	}

	/**
	 * Interface for an object that determines which of the stub features are restricted
	 * and which can be used.
	 */
	public interface Restrictions {
		boolean tps();
		boolean time();
		boolean remoteExecution();
	}
	
	/**
	 * Implementation of Restrictions
	 */
	private static final class RestrictionsImpl implements Restrictions {

		private final boolean tps;
		private final boolean time;
		private final boolean remote;
		
		public RestrictionsImpl(boolean tps, boolean time, boolean remote) {
			this.tps = tps; 
			this.time = time;			
			this.remote = remote;
		}

		/**
		 * @return whether stubs are to be subject to TPS restrictions.
		 */
		@Override
		public boolean tps() {
			return tps;
		}
		
		/**
		 * @return whether stubs are to be subject to Time restrictions.
		 */
		@Override
		public boolean time() {
			return time;
		}
		
		/**
		 * @return whether stubs are restricted from executing on a remote agent.
		 */
		@Override
		public boolean remoteExecution() {
			return remote;
		}

	}

	/**
	 * Set restrictions for how stubs can be run. 
	 * 
	 * @param restrict
	 *            the restrictions to apply from now on.
	 */
	public static void setRestrictions(Restrictions restrict) {
		// Replaces the static-block values for all callers. A null argument makes the three
		// queries below throw NullPointerException.
		StubFeatures.restrict = restrict;
	}

	/**
	 * @return
	 * 		<strong>false</strong> if stubs should not be subjected to TPS restrictions.
	 */
	public static final boolean isRestrictedTPS() {
		return restrict.tps();
	}
	
	/**
	 * @return
	 * 		<strong>false</strong> if stubs should not be subjected to Time restrictions.
	 */
	public static final boolean isTimeRestricted() {
		return restrict.time();
	}
	
	/**
	 * @return
	 * 		<strong>true</strong> if stubs are not subjected to Remote execution restrictions.
	 */
	public static final boolean isRemoteExecutionPermited() {
		return !restrict.remoteExecution();
	}
}
