/*
 * Holds how many agents to use and which attribute strings they need, and writes this into or
 * reads it back from a Config tree. The tree holds a count value plus an "attributes" child with
 * one "attribute" child per string.
 */
package com.talnoro.ghTester.run.dependencies;

import com.talnoro.config.Config;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class AgentSelection {
	// persistence constants
	private static final String CONFIG_ATTRIBUTES = "attributes";
	private static final String CONFIG_ATTRIBUTE = "attribute";
	private static final String ATTRIBUTE_VALUE = "value";
	private static final String COUNT_VALUE = "count";

	/**
	 * May be null, in which case no count is saved.
	 */
	public Integer agentCount;
	public final Set<String> agentAttributes;

	/**
	 * The set is stored by reference, not copied, so later changes to it show through.
	 */
	public AgentSelection(Integer agentCount, Set<String> agentAttributes) {
		this.agentCount = agentCount;
		this.agentAttributes = agentAttributes;
	}

	public void saveState(Config agentConfig) {
		if (this.agentCount != null) {
			agentConfig.set(COUNT_VALUE, this.agentCount);
		}
		// A null or empty set writes no attributes node, and that restores as an empty set rather
		// than null.
		if (this.agentAttributes != null && this.agentAttributes.size() > 0) {
			Config attributesConfig = agentConfig.createNew(CONFIG_ATTRIBUTES);
			for (String attribute : this.agentAttributes) {
				Config attributeConfig = attributesConfig.createNew(CONFIG_ATTRIBUTE);
				attributeConfig.set(ATTRIBUTE_VALUE, attribute);
				attributesConfig.addChild(attributeConfig);
			}
			agentConfig.addChild(attributesConfig);
		}
	}

	public static AgentSelection restoreState(Config agentConfig) {

		// A missing count restores as null.
		Integer agentCount = agentConfig.getInteger(COUNT_VALUE, null);

		Set<String> agentAttributes = new HashSet<String>();
		Config attributesConfig = agentConfig.getChild(CONFIG_ATTRIBUTES);
		if (attributesConfig != null) {
			Iterator<Config> attributeConfigIterator = attributesConfig.getChildrenCalled(CONFIG_ATTRIBUTE).iterator();
			while (attributeConfigIterator.hasNext()) {
				Config attributeConfig = attributeConfigIterator.next();
				String attribute = attributeConfig.getString(ATTRIBUTE_VALUE);
				// Blank or missing attribute values are dropped, and duplicates collapse in the
				// HashSet.
				if (!StringUtils.isBlank(attribute)) {
					agentAttributes.add(attribute);
				}
			}
		}
		return new AgentSelection(agentCount, agentAttributes);
	}

	/**
	 * Only the attribute set takes part in hashing and equality, so two selections that differ
	 * only in agentCount are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		result = prime * result + ((this.agentAttributes == null) ? 0 : this.agentAttributes.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AgentSelection other = (AgentSelection)obj;
		if (this.agentAttributes == null) {
			if (other.agentAttributes != null)
				return false;
		} else if (!this.agentAttributes.equals(other.agentAttributes))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "AgentSelection [agentAttributes=" + this.agentAttributes + "]";
	}
}
