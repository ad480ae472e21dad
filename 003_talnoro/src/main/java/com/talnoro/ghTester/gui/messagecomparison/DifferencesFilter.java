package com.talnoro.ghTester.gui.messagecomparison;

/**
 * Does not pass a MergedMessageNode unless it is a difference at some level.
 *
 */
public class DifferencesFilter implements FilterSupport.Filter{

    private boolean m_isEnabled = false;

    @Override
    public boolean isEnabled() {
        return m_isEnabled;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        m_isEnabled = isEnabled;
    }

    @Override
    public boolean pass(MergedMessageNode node) {
        // A disabled filter passes every node, so the full tree shows.
        if (!m_isEnabled){
            return true;
        }
        return MessageModelUtils.isInDifferenceHierarchy(node);
    }

}
