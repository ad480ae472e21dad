package com.talnoro.ltpa;

/**
 * The versions of the LTPA token format.
 */
public enum LTPAVersion {
	VERSION_1("1", "LtpaToken"), VERSION_2("2", "LtpaToken2");

	private final String m_versionId;
	private final String m_defaultCookieName;

	private LTPAVersion(String versionId, String defaultCookieName) {
		m_versionId = versionId;
		m_defaultCookieName = defaultCookieName;
	}

	public String getVersionId() {
		return m_versionId;
	}

	/**
	 * @return the cookie the token is usually sent in
	 */
	public String getDefaultCookieName() {
		return m_defaultCookieName;
	}

	/**
	 * @return the version of the id, or VERSION_2 for an unknown id
	 */
	public static LTPAVersion getByVersionId(String versionId) {
		for (LTPAVersion v : values()) {
			if (v.m_versionId.equals(versionId)) {
				return v;
			}
		}
		return VERSION_2;
	}

	@Override
	public String toString() {
		return "LTPA " + m_versionId;
	}
}
