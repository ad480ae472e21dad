package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.ghTester.gui.workspace.preferences.ComparatorColourPreference;
import com.talnoro.preferences.WorkspacePreferences;

import java.awt.Color;

/**
 * Abstract base comparator status
 */
abstract class AbstractComparatorNodeState implements ComparatorNodeState {
    
    /**
     * The comparator status preference colour
     */
    private final ComparatorColourPreference preference;
    
    /**
     * The comparator component model
     */
    private final ComparatorComponentModel model;
    
    /**
     * Cached by calculateStateDifferenceTotal and read by calculateStateDifferenceIndex to offset
     * body positions; it stays 0 until a total has been calculated.
     */
    private int headerTotal;

    /**
     * Parameterised constructor
     * 
     * @param preference the comparator status preference colour
     * @param model the comparator component model
     */
    AbstractComparatorNodeState(final ComparatorColourPreference preference, final ComparatorComponentModel model) {
        this.preference = preference;
        this.model = model;
    }
    
    /**
     * Returns the comparator status description
     * 
     * @return the comparator status description
     */
    @Override
    public String getDescription() {
        return preference.getDescription();
    }
    
    /**
     * Returns the comparator status background colour
     * 
     * @return the comparator status background colour
     */
    @Override
    public Color getBackgroundColor() {
        // Looked up on every call, so a changed colour preference shows without recreating the
        // state; the preference's default colour is passed alongside its key.
        return WorkspacePreferences.getInstance().getColourPreference(preference.getPreferenceKey(), preference.getDefaultColor());
    }
    
    /**
     * Returns the comparator status colour preference
     * 
     * @return the comparator status colour preference
     */
    @Override
    public ComparatorColourPreference getColourPreference() {
        return preference;
    }
    
    /**
     * Calculates the difference index of the given node. This index is used to determine 
     * the position of difference annotations on the scroll bar indicator component. 
     *     
     * @param mergedNode the node to be found
     * @return the difference index
     */
    @Override
    public int calculateStateDifferenceIndex(final MergedMessageNode mergedNode) {
        // Header nodes come first on the indicator, followed by body nodes.
        final MessageComparisonModels models = getModel().getComparisonModels();
        if (models.getHeaderModel().containsMergedMessageNode(mergedNode)) {
            return calculateIndex(models.getHeaderModel().getComparatorStatistics(), mergedNode);
        } else {
            // Body positions follow all header differences. For example, with 3 header
            // differences, the body node at body index 1 maps to 4. This is only correct after
            // calculateStateDifferenceTotal has refreshed the header total.
            return getHeaderTotal() + calculateIndex(models.getBodyModel().getComparatorStatistics(), mergedNode);
        }
    }
    
    /**
     * Calculates the total of differences that can be navigated by the user. This 
     * total is used to determine the size of the scroll bar indicator component.
     * 
     * @return the total of differences
     */
    @Override
    public int calculateStateDifferenceTotal() {
        // setHeaderTotal caches the header count and returns it, so the cache is refreshed each
        // time the total is computed.
        return setHeaderTotal(getHeaderDifferenceTotal()) + getBodyDifferenceTotal();
    }
    
    /**
     * Calculates the index from comparator statistics
     *  
     * @param statistics the statistics
     * @param node the label node to be found
     * @return the index positon
     */
    protected abstract int calculateIndex(final ComparatorStatistics statistics, final MergedMessageNode node);
    
    /**
     * Returns the differences total in the headers
     * 
     * @return the header differences total
     */
    protected abstract int getHeaderDifferenceTotal();
    
    /**
     * Returns the differences total in the body
     * 
     * @return the body differences total
     */
    protected abstract int getBodyDifferenceTotal();
    
    protected int getHeaderTotal() {
        return headerTotal;
    }
    
    /**
     * Returns its argument so the cached value can be used inline in a sum.
     */
    protected int setHeaderTotal(final int total) {
        this.headerTotal = total;
        return total;
    }
    
    /**
     * Returns the comparator model
     * 
     * @return the comparator model
     */
    protected ComparatorComponentModel getModel() {
        return model;
    }
    
}
