package com.talnoro.permission.ldap;

import com.talnoro.permission.api.SecurityObjectMetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a directory says about a logged on user: the directory ids of the user and of the groups
 * it belongs to, with the name and kind of each.
 */
public class LdapPermissions {

	private final List<String> m_membershipIds = new ArrayList<String>();
	private final Map<String, SecurityObjectMetaData> m_metaData = new LinkedHashMap<String, SecurityObjectMetaData>();

	/**
	 * Adds a membership; the user itself is added first.
	 */
	public void addMembership(String id, final SecurityObjectMetaData.SecurityObjectType type, final String shortName) {
		m_membershipIds.add(id);
		m_metaData.put(id, new SecurityObjectMetaData() {
			@Override
			public SecurityObjectType getType() {
				return type;
			}

			@Override
			public String getShortName() {
				return shortName;
			}
		});
	}

	/**
	 * @return the ids of the user, first, and of its groups
	 */
	public List<String> getMembershipIds() {
		return Collections.unmodifiableList(m_membershipIds);
	}

	/**
	 * @return what is known about the user or group of the id, or null if it is not a membership
	 */
	public SecurityObjectMetaData getMetaData(String id) {
		return m_metaData.get(id);
	}
}
