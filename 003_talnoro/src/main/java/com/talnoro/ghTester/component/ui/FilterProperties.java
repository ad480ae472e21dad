/*
 * Holds the component tree's filter settings (name patterns, included leaf types, a root
 * restriction and an auto-root flag) and round-trips them through a Config. create derives an
 * initial instance from a workspace task context, saveState writes each setting under fixed keys,
 * restoreState reads them back, and isFiltering reports whether any switch is on. Fresh instances
 * start with pattern, leaf and root filtering off and auto-root mode on.
 */
package com.talnoro.ghTester.component.ui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.workspace.taskcontext.WorkspaceTaskContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterProperties {
	
	/**
	 * Only the root settings come from the context: a default working root clears the root filter
	 * and ID, otherwise the context's working root ID becomes the manual root. Auto-root mode is
	 * turned off in both cases, while the pattern and leaf settings keep their defaults.
	 */
	public static FilterProperties create(WorkspaceTaskContext context) {
		FilterProperties ret = new FilterProperties();
		
		ret = new FilterProperties();
		
		if (context.isDefaultWorkingLogicalRootID()){
			ret.setUseRootFilter(false);
			ret.setManualRootID(null);
			ret.setUseAutoRootMode(false);
		}else{
			ret.setUseRootFilter(true);
			ret.setManualRootID(context.getWorkingLogicalRootID());
			ret.setUseAutoRootMode(false);
		}
		return ret;
	}
		
	/**
	 * Keys shared by saveState and restoreState; renaming any of them stops previously saved
	 * configurations from being read back.
	 */
	private static final String USE_PATTERN_CONFIG = "usePattern";
	private static final String PATTERNS_CONFIG = "patterns";
	
	private static final String USE_LEAF_CONFIG = "useLeafType";
	private static final String LEAF_CONTAINER_CONFIG = "leafType";
	private static final String LEAF_CONFIG = "type";
	
	private static final String USE_ROOT_CONFIG = "useRoot";
	private static final String USE_AUTO_ROOT_CONFIG = "useautoRoot";

	
	private static final String MANUAL_ROOT_CONFIG = "manualRootID";
	
	public boolean usePatternFilter() {
		return m_usePatternFilter;
	}

	public void setUsePatternFilter(boolean usePatternFilter) {
		m_usePatternFilter = usePatternFilter;
	}

	public String getPatterns() {
		return m_patterns;
	}

	public void setPatterns(String patterns) {
		m_patterns = patterns;
	}

	public boolean useLeafTypeFilter() {
		return m_useLeafTypeFilter;
	}

	public void setUseLeafTypeFilter(boolean useLeafTypeFilter) {
		m_useLeafTypeFilter = useLeafTypeFilter;
	}

	/**
	 * May be null until set or restored; the stored list itself is returned, so changes made by
	 * the caller alter this instance.
	 */
	public List<String> getIncludedLeafTypes() {
		return m_includedLeafTypes;
	}

	public void setIncludedLeafTypes(List<String> includedLeafTypes) {
		m_includedLeafTypes = includedLeafTypes;
	}
	
	public boolean useRootFilter() {
		return m_useRootFilter;
	}

	public void setUseRootFilter(boolean useRootFilter) {
		m_useRootFilter = useRootFilter;
	}
	
	public String getManualRootID() {
		return m_rootID;
	}

	public void setManualRootID(String rootID) {
		this.m_rootID = rootID;
	}
	
	public boolean useAutoRootMode() {
		return m_useAutoRootMode;
	}

	public void setUseAutoRootMode(boolean useAutoRootMode) {
		this.m_useAutoRootMode = useAutoRootMode;
	}
	
	/**
	 * Leaf types are written as one LEAF_CONTAINER_CONFIG child per entry, each holding its type
	 * under LEAF_CONFIG, and a null list writes no children. The pattern string and manual root ID
	 * are passed to config.set without a null check.
	 */
	public void saveState(Config config) {
		
		config.set(USE_PATTERN_CONFIG, usePatternFilter());
		config.set(PATTERNS_CONFIG, getPatterns());
		
		config.set(USE_LEAF_CONFIG, useLeafTypeFilter());
		if (getIncludedLeafTypes() != null) {
			for (String leafType : getIncludedLeafTypes()) {
				Config leafTypeConfig = config.createNew(LEAF_CONTAINER_CONFIG);
				leafTypeConfig.set(LEAF_CONFIG, leafType.toString());
				config.addChild(leafTypeConfig);
			}
		}
		
		config.set(USE_ROOT_CONFIG, useRootFilter());
		config.set(USE_AUTO_ROOT_CONFIG, useAutoRootMode());
		config.set(MANUAL_ROOT_CONFIG, getManualRootID());
		
	}

	/**
	 * Missing boolean keys fall back to the field defaults, so auto-root reads as true here even
	 * though create sets it false. Leaf types are rebuilt from every LEAF_CONTAINER_CONFIG child,
	 * giving an empty list when there are none.
	 */
	public void restoreState(Config config) {
		
		setUsePatternFilter(config.getBoolean(USE_PATTERN_CONFIG, false));
		setPatterns(config.getString(PATTERNS_CONFIG));
		
		setUseLeafTypeFilter(config.getBoolean(USE_LEAF_CONFIG, false));

		Iterator<Config> leafTypes = config.getChildrenCalled(LEAF_CONTAINER_CONFIG).iterator();
		if (leafTypes != null) {
			List<String> includedLeafTypes = new ArrayList<String>();
			while (leafTypes.hasNext()) {
				includedLeafTypes.add(leafTypes.next().getString(LEAF_CONFIG));
			}
			setIncludedLeafTypes(includedLeafTypes);
		}
		
		setUseRootFilter(config.getBoolean(USE_ROOT_CONFIG, false));
		setUseAutoRootMode(config.getBoolean(USE_AUTO_ROOT_CONFIG, true));
		setManualRootID(config.getString(MANUAL_ROOT_CONFIG));
	}

	/**
	 * True when any one of the four switches is set, including auto-root mode alone; a freshly
	 * constructed instance therefore reports true, since auto-root defaults to on.
	 */
	public boolean isFiltering() {
		if (
				useAutoRootMode() || 
				useLeafTypeFilter() || 
				usePatternFilter() || 
				useRootFilter()
				)
			return true;
		
		return false;
	}

	private boolean m_usePatternFilter = false;
	private boolean m_useLeafTypeFilter = false;
	private boolean m_useRootFilter = false;
	private String m_patterns;
	private List<String> m_includedLeafTypes;
	private String m_rootID;
	private boolean m_useAutoRootMode = true;
}
