package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import ca.odell.glazedlists.matchers.Matcher;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * 
 * This class provide a way to display and edit for multiple inclusive and 
 * exclusive matchers in a panel. 
 */
final class MultipleStringMatcherEditor implements MatcherEditorAdvisor {

    /**
     * Always holds exactly two editors once built: include at index 0, exclude at index 1.
     */
    private final List<StringMatcherEditor> m_editors = new ArrayList<StringMatcherEditor>();
    
    public MultipleStringMatcherEditor(Matcher<?> matcher) {
        X_buildMatcherPanels(matcher);
    }
    
    @Override
    public void layoutPanel(JPanel panel) {
        // Two rows, one for each editor.
        panel.setLayout(new GridLayout(2, 1));
        
        for (StringMatcherEditor editor : m_editors) {
            JPanel ep = new JPanel();            
            editor.layoutPanel(ep);
            panel.add(ep);
        }
    }
    
    /**
     * Return the matchers that are not empty
     * @return matchers that are not empty
     */
    StringMatcher[] getNonEmptyMatchers() {
        
        List<StringMatcher> matchers = new ArrayList<StringMatcher>();
        for (StringMatcherEditor editor : m_editors) {
            StringMatcher matcher = editor.getMatcher();
            // Editors with nothing to match give null and are skipped, so the array holds zero,
            // one or two matchers.
            if (matcher != null) {
                matchers.add(matcher);
            }
        }
        
        return matchers.toArray(new StringMatcher[matchers.size()]);
    }
    
    /**
     * Add the matchers to the MRU list.
     */
    void addToMruList() {
        for (StringMatcherEditor editor : m_editors) {
            editor.addItemToMruList();
        }
    }
    
    /**
     * Build the matcher panel
     * @param matcher the existing matcher to edit
     */
    private void X_buildMatcherPanels(Matcher<?> matcher) { 
        StringMatcherEditor inc = null;
        StringMatcherEditor exc = null;
        
        // Any other matcher, including null, leaves both editors to the defaults below.
        if (matcher instanceof AggregatedStringMatcher) {
            Matcher[] aggMatchers = ((AggregatedStringMatcher) matcher).getMatchers();

            //In the case you only see one matcher check what type it is and place it accordingly.
            if (aggMatchers.length == 1) {
                // A single matcher is placed as include or exclude according to its own match
                // type.
                StringMatcher strMatcher = (StringMatcher) aggMatchers[0];
                if (strMatcher.getMatchType() == StringMatcherEditor.MatchType.Include) {
                    inc = X_buildEditor(strMatcher);
                } else {
                    exc = X_buildEditor(strMatcher);
                }
            } else if (aggMatchers.length == 2) {
                // With two matchers, the first is taken as include and the second as exclude,
                // without checking their types; other counts fall back to defaults.
                inc = X_buildEditor((StringMatcher) aggMatchers[0]);
                exc = X_buildEditor((StringMatcher) aggMatchers[1]);
            }
        }

        if (inc == null) {
            inc = X_buildEditor(new StringMatcherEditorParam(StringMatcherEditor.MatchType.Include));
        }

        if (exc == null) {
            exc = X_buildEditor(new StringMatcherEditorParam(StringMatcherEditor.MatchType.Exclude, false));
        }
        
        m_editors.add(inc);
        m_editors.add(exc);
    }

    /**
     * Build the string matcher editor
     * @param param the editor parameters
     * @return the editor
     */
    private StringMatcherEditor X_buildEditor(StringMatcherEditorParam param) {
        return new StringMatcherEditor(param);
    }
    
    /**
     * Build the string matcher editor
     * @param matcher the matcher to edit
     * @return the editor
     */
    private StringMatcherEditor X_buildEditor(StringMatcher matcher) {
        return new StringMatcherEditor(new StringMatcherEditorParam(matcher));
    }
    
}
