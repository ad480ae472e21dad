/*
 * Static helpers that show a rule dialog and turn the user's input into an enabled Rule, or return
 * null when the dialog was cancelled. The regex dialog pairs a regex component, seeded from the
 * selected expected and received fields, with a comment component. The comment dialog uses the
 * comment component alone. The banners for both are built once in the static initializer.
 */
package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.rule.Rule;
import com.talnoro.rule.gui.RuleCacheGUIConstants;
import com.talnoro.rule.gui.RuleCommentComponent;
import com.talnoro.rule.gui.RuleComponent;
import com.talnoro.rule.gui.RuleDialog;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Window;
import java.util.Arrays;

/**
 * Provides helper methods for creating rules based on differences stashed in the message memento.
 */
public final class MessageDifferenceRuleHelper {
    /**
     * Shared by every dialog shown. Both banners use the enable icon and differ only in title and
     * text.
     */
    private static final BannerPanel.BannerBuilder REGEX_BANNER;
    private static final BannerPanel.BannerBuilder COMMENT_BANNER;

    static {
        REGEX_BANNER = new BannerPanel.BannerBuilder();
            REGEX_BANNER.icon( RuleCacheGUIConstants.ENABLE_ICON );
            REGEX_BANNER.title( GHMessages.MessageDifferenceRuleHelper_applyRegex );
            REGEX_BANNER.text( GHMessages.MessageDifferenceRuleHelper_pleaseSupply );

        COMMENT_BANNER = new BannerPanel.BannerBuilder();
            COMMENT_BANNER.icon( RuleCacheGUIConstants.ENABLE_ICON );
            COMMENT_BANNER.title( GHMessages.MessageDifferenceRuleHelper_comment );
            COMMENT_BANNER.text( GHMessages.MessageDifferenceRuleHelper_addAComment );
        
    }
    
    // prevent instantiation
    private MessageDifferenceRuleHelper() {
    }

    /**
     * Given that the user selected received and expected fields, is guided through a dialog
     * for defining a regex-based rule.
     */
    public static Rule showRegexValueDialog(MessageFieldNode expectedFieldNode, MessageFieldNode receivedFieldNode, FieldActionCategory fieldActionCategory, Window parent) {
        RuleRegexValueComponent regx = new RuleRegexValueComponent(expectedFieldNode, receivedFieldNode);
        
        RuleCommentComponent comm = new RuleCommentComponent();
        
        RuleComponent[] comps = new RuleComponent[] { regx, comm };
        RuleDialog dlg = new RuleDialog(parent, REGEX_BANNER, comps);
        // Focus goes to the regex component before the dialog is centred and shown.
        regx.focusOn();
        GeneralGUIUtils.centreOnScreen(dlg);
        dlg.setVisible(true);

        // Only a confirmed dialog produces a rule; its comment is read from the comment component
        // after the dialog returns.
        if (dlg.wasCancelled() == false) {
            Rule rule = new Rule();
            rule.setEnabled(true);
            rule.setComment(comm.getComment());

            FieldAction regexAction = regx.getRegexAction();

            // In the FILTER category, the field action group is copied unchanged and the regex
            // becomes the only filter action. In any other category, including a null one, the
            // regex replaces the primary action in a copy of the field action group, and the
            // existing filter actions are copied across.
            if (FieldActionCategory.FILTER == fieldActionCategory) {
                rule.setFieldActionGroup(new FieldActionGroup(expectedFieldNode.getFieldActionGroup()));
                rule.setFilterActionGroup(Arrays.asList(regexAction));
            } else {
                FieldActionGroup fag2 = new FieldActionGroup(expectedFieldNode.getFieldActionGroup());
                fag2.replace(expectedFieldNode.getPrimaryAction(), regexAction);
                rule.setFieldActionGroup(fag2);

                rule.setFilterActionGroup(new FieldActionGroup(expectedFieldNode.getFilterActionGroup()));
            }

            return rule;
        }

        return null;
    }

    /**
     * Given that the user selected received and expected fields, is guided through 
     * attaching some comment information to the message
     */
    public static Rule showCommentDialog(Window parent) {
        // Only the enabled flag and the comment are set on this rule; its field and filter action
        // groups keep whatever Rule starts with.
        RuleCommentComponent comm = new RuleCommentComponent(); // do not pre-populate this component.
        RuleComponent[] comps = new RuleComponent[] { comm };
        RuleDialog dlg = new RuleDialog(parent, COMMENT_BANNER, comps);
        comm.focusOn();
        GeneralGUIUtils.centreOnScreen(dlg);
        dlg.setVisible(true);

        if (dlg.wasCancelled() == false) {
            String comment = comm.getComment();
            Rule rule = new Rule();
            rule.setEnabled(true);
            rule.setComment(comment);
            return rule;
        }

        return null;
    }
}
