package com.talnoro.ghv.jdbc.common;

/**
 * The settings of a stored procedure stub, kept as flags in one text: each flag its code, with
 * "=value" where it has a value, separated by ";".
 */
public interface StoredProcedureConstants {

	enum FLAG {
		/** 1: answer with the default response, 2: with an error when no invocation matches. */
		RESPONSE_BEHAVIOUR("R"),
		/** 1: report an error, 2: pass the call on. */
		ERROR_BEHAVIOUR("E"),
		/** The id of the invocation that answers calls no other matches. */
		DEFAULT_RESPONSE("D"),
		/** An input parameter that takes part in choosing the invocation. */
		USE_PARAM_IN_SELECTION("S"),
		SIMULATE_PROCEDURES("P"),
		REAL_VENDOR_SUPPORT("V"),
		SIMULATION_VENDOR_SUPPORT("W");

		private final String m_encoding;

		FLAG(String encoding) {
			m_encoding = encoding;
		}

		public String getEncoding() {
			return m_encoding;
		}

		public static FLAG fromEncoding(String encoding) {
			for (FLAG flag : values()) {
				if (flag.m_encoding.equals(encoding)) {
					return flag;
				}
			}
			return null;
		}
	}

	String FLAG_SEPARATOR = ";";

	String VALUE_SEPARATOR = "=";
}
