package com.talnoro.ghTester.component.ui;

public enum ComponentNodeType {
	
	/**
	 * A leaf node in the tree; represents a single simple object.
	 */
    SimpleItem(true, false), 
    
    /**
     * A regular folder node in the tree, for grouping leaf nodes together.
     */
    SimpleFolder(false, false), 
    
    /**
     * A composite object; contains other leaf, folder and/or composite nodes, e.g. a test case, or a container.
     */
    CompositeItem(false, false), 
    
    
    /**
     * A virtual/dynamic folder, which adapts the contents to match the contents of the structure on the O/S 
     */
    VirtualFolder(false, true), 
	
    /**
     * An access optimised virtual item; represents one or more components
     */
    VirtualItem(true, true);
    
    /**
     * Fixed per constant: SimpleItem and VirtualItem are leaves, and VirtualFolder and VirtualItem
     * are virtual. SimpleFolder and CompositeItem are neither.
     */
    private final boolean m_isLeaf;
	private final boolean m_isVirtual;

    private ComponentNodeType(final boolean isLeaf, final boolean isVirtual) {
        m_isLeaf = isLeaf;
        m_isVirtual = isVirtual;
    }

    public boolean isLeaf() {
        return m_isLeaf;
    }

	public boolean isVirutal() {
		return m_isVirtual;
	}
}
