package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.utils.genericGUI.TreePathSnapShot;

/**
 * Keeps track of the MessageTreeView state. This can be used for saving
 * the state of a Message Tree View. The information includes:-
 * <UL>
 * <LI>divider size
 * <LI>scroller value
 * <LI>selected nodes
 * <LI>expanded nodes 
 * </UL>
 */
public class MessageTreeViewState {
    /**
     * Stays -1 until a location is set. getDefaultProportionLocation gives the fixed 0.5
     * proportion.
     */
    private int                 m_dividerLocation = -1;
    private final double        m_defaultProportionLocation = 0.5;
    private int                 m_scrollValue;        
    /**
     * Both snapshots are null until set.
     */
    private TreePathSnapShot    m_headerTreeSnapShot;
    private TreePathSnapShot    m_bodyTreeSnapShot;
    
    public MessageTreeViewState() {
    }
    
    public int getDividerLocation() {
        return m_dividerLocation;
    }
    
    public void setDividerLocation(int dividerSize) {
        m_dividerLocation = dividerSize;
    }

    public double getDefaultProportionLocation() {
        return m_defaultProportionLocation;
    }
    
    public void setScrollValue(int scrollValue) {
        m_scrollValue = scrollValue;
    }

    public int getScrollValue() {
        return m_scrollValue;
    }
    
    public void setHeaderSnapShot(TreePathSnapShot snapShot) {
        m_headerTreeSnapShot = snapShot;
    }
    
    public TreePathSnapShot getHeaderSnapShot() {
        return m_headerTreeSnapShot;
    }
    
    public void setBodySnapShot(TreePathSnapShot snapShot) {
        m_bodyTreeSnapShot = snapShot;
    }
    
    public TreePathSnapShot getBodySnapShot() {
        return m_bodyTreeSnapShot;
    }
}
