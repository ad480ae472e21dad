/*
 * Links a shared list of tag rules to a project tag data store, whose tag names mirror the rules'
 * tag names. Callers fetch the store through getAvailableTagDataStore, which first syncs the
 * names. The dialog edits the rules in place and notifies the observer. updateTagValues fills each
 * tag from an envelope by running the rules in list order.
 */
package com.talnoro.ghTester.gui.messagetagrules;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.DialogTagSupport;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MessageTagRuleSupportFactory implements DialogTagSupport {

    /**
     * The caller's list is mutated in place when the dialog is confirmed, so anyone else holding
     * it sees the new rules.
     */
    private final List<MessageTagRule> m_rules;
    private final ProjectTagDataStore m_tagDataStore;
    private final RulesChangeObserver m_observer;

    public MessageTagRuleSupportFactory(List<MessageTagRule> rules, Project project, RulesChangeObserver observer) {
        m_rules = rules;
        m_tagDataStore = new ProjectTagDataStore(project);
        m_observer = observer;
    }

    public void dispose() {
        m_tagDataStore.dispose();
    }

    @Override
    public TagDataStore getAvailableTagDataStore() {
        // The names are synced on every call, so the returned store reflects the current rules
        // even if the list changed since the last call.
        setTagNamesFromRules();
        return m_tagDataStore;
    }

    @Override
    public boolean showTagDialog(Component parent) {
        boolean ret = false;
        TagRuleTableEditor editor = new TagRuleTableEditor(m_rules);
        JPanel editorPanel = editor.getPanel();
        editorPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.MessageTagRuleSupportFactory_rules));
        int option = JOptionPane.showConfirmDialog(
                GeneralGUIUtils.getWindowForParent(parent),
                editorPanel,
                GHMessages.MessageTagRuleSupportFactory_tags,
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE, null);
        if (option == JOptionPane.OK_OPTION) {
            ret = true;
            // The rules are replaced through clear and addAll, not by swapping the list, so the
            // list shared with the caller keeps its identity. The tag names are synced before the
            // observer runs, so the observer sees a matching store.
            m_rules.clear();
            m_rules.addAll(editor.getRules());
            setTagNamesFromRules();
            m_observer.rulesChanged();
        }
        return ret;
    }

    public void updateTagValues(Envelope<MessageFieldNode> node) {
        // The first rule for a tag that yields a non-null value wins, and later rules with that
        // name are skipped. A tag whose rules all return null is left as the empty string set just
        // before each attempt.
        HashSet<String> populatedTags = new HashSet<String>();
        for (MessageTagRule mtr : m_rules) {
            if (!populatedTags.contains(mtr.getTagName())) {
                try {
                    m_tagDataStore.setValue(mtr.getTagName(), "");
                    String value = mtr.process(node);
                    if (value != null) {
                        m_tagDataStore.setValue(mtr.getTagName(), value);
                        populatedTags.add(mtr.getTagName());
                    }
                } catch (TagNotFoundException ex) {
                    // A failed set on one tag is printed and skipped, so the remaining rules are
                    // still processed.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Every mutable tag is dropped, then one tag is declared for each rule with a non-blank name.
     * Tags for removed or renamed rules therefore do not survive a sync.
     */
    private void setTagNamesFromRules() {
        for (String name : TagDataStores.getMutableNames(m_tagDataStore)) {
            try {
                m_tagDataStore.remove(name);
            } catch (TagNotFoundException ignored) {
            }
        }
        for (MessageTagRule mtr : m_rules) {
            if (!mtr.getTagName().trim().equals("")) {
                m_tagDataStore.newValue(mtr.getTagName(), null, null);
            }
        }
    }

    public interface RulesChangeObserver {

        public void rulesChanged();
    }
}
