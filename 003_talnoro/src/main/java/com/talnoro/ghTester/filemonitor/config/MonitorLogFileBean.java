/*
 * Holds the settings of one log monitoring step: the chosen log file, regexes for correlation and
 * for transaction start and finish, and a list of extra match actions. The class annotations lay
 * these out as a log file chooser above a tabbed area, and each getter carries its field label and
 * editor. saveState and restoreState map the fields to attributes and child elements of a config
 * node, and fetchSample borrows sample text from the chosen log file for regex editing.
 */
package com.talnoro.ghTester.filemonitor.config;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigUtils;
import com.talnoro.config.XMLObject;
import com.talnoro.ghTester.filemonitor.config.action.RegexBean;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.jregex.JRegexTextField;
import com.talnoro.swing.jregex.SampleProvider;
import com.talnoro.swing.ui.UI;
import com.talnoro.swing.ui.UIChoice;
import com.talnoro.swing.ui.UIComponent;
import com.talnoro.swing.ui.UIComponents;
import com.talnoro.swing.ui.UILayout;
import com.talnoro.swing.ui.UIRef;
import com.talnoro.swing.ui.UITable;

import java.util.LinkedList;
import java.util.List;

/**
 * Components link by id: the root shows Base and then component 0; 0 is a tab set of component 1
 * and the AdditionalActions property; 1 groups 1.1 (CorrelationRegex) and 1.2 (TransactionStart,
 * TransactionFinish). Property names here match the getters, such as Base and getBase.
 */
@UIComponents({
    @UIComponent(
        refs={@UIRef(property="Base"), @UIRef(id="0")}
    ),
    @UIComponent(
        id = "0",
        layout=UILayout.TABS,
        refs={@UIRef(id="1", lang=MonitorLogFileBean.Filter_Lang.class), @UIRef(property="AdditionalActions")}
    ),
    @UIComponent(
        id = "1",
        refs={@UIRef(id="1.1", lang=MonitorLogFileBean.BusinessCorrelation_Lang.class), @UIRef(id="1.2", lang=MonitorLogFileBean.Transaction_Lang.class)}
    ),
    @UIComponent(
        id = "1.1",
        refs={@UIRef(property="CorrelationRegex")}
    ),
    @UIComponent(
        id = "1.2",
        refs={@UIRef(property="TransactionStart"), @UIRef(property="TransactionFinish")}
    )
})
public class MonitorLogFileBean extends AbstractBean<MonitorLogFileDefinition> implements SampleProvider, XMLObject {

    // Label and tooltip for the nested correlation group, referenced from the UIRef lang attribute
    // rather than a getter.
    public static class BusinessCorrelation_Lang extends UIRef.Lang {
        @Override public String label() {
            return GHMessages.MonitorLogFileBean_businessCorrelation;
        }

        @Override
        public String tooltip() {
            return GHMessages.MonitorLogFileBean_isForExampleTooltip;
        }
    }

    public static class Filter_Lang extends UIRef.Lang {
        @Override public String label() {
            return GHMessages.MonitorLogFileBean_filter;
        }

    }

    public static class Transaction_Lang extends UIRef.Lang {
        @Override public String label() {
            return GHMessages.MonitorLogFileBean_transaction;
        }
    }

    // Child element holding the log file reference; saveState and restoreState must use the same
    // name.
    private static final String ELEMENT_SOURCE = "Source";

    // Starts empty, and setAdditionalActions replaces null with an empty list, so save and restore
    // can use it directly.
    private List<RegexBean> additionalActions = new LinkedList<RegexBean>();
    private LogFileBeanResolver base;
    private String transactionFinish;
    private String correlationRegex;
    // The correlation regex is stored under the txRegex attribute, not under a name derived from
    // the field.
    private static final String ATTRIBUTE_TX_FINISH = "txFinish";
    private static final String ATTRIBUTE_TX_REGEX = "txRegex";
    private String transactionStart;
    private static final String ATTRIBUTE_TX_START = "txStart";
    private static final String ELEMENT_MATCH = "Match";
    private static final String ELEMENT_ACTIONS = "Actions";

    public MonitorLogFileBean(MonitorLogFileDefinition r) {
        super(r);
    }

    // Without a chosen log file, returns a message text instead of a sample. With one, it resolves
    // the reference on each call, which throws RuntimeException if the referenced component or
    // monitor no longer exists.
    @Override
    public String fetchSample() {
        if (base != null) {
            return base.resolve().fetchSample();
        }
        return GHMessages.MonitorLogFileBean_noSampleAvailable;
    }

    public static class AdditionalActions_Lang extends UI.Lang {
        @Override
        public String label() {
            return GHMessages.MonitorLogFileBean_actions;
        }
    }

    // Shown as a table of RegexBean rows; the field's own list is returned, so edits through it
    // change this bean.
    @UI(lang=AdditionalActions_Lang.class)
    @UITable(RegexBean.class)
    public List<RegexBean> getAdditionalActions() {
        return additionalActions;
    }

    // Writes the three regex attributes, then the Source child (skipped when base is null), then
    // the actions as Match children under an Actions element.
    @Override
    public Config saveState(Config rootNode) {
        rootNode.set(ATTRIBUTE_TX_REGEX, correlationRegex);
        rootNode.set(ATTRIBUTE_TX_START, transactionStart);
        rootNode.set(ATTRIBUTE_TX_FINISH, transactionFinish);
        LogFileBeanResolver.save(base, rootNode, ELEMENT_SOURCE);
        ConfigUtils.save(rootNode, ELEMENT_ACTIONS, ELEMENT_MATCH, additionalActions);
        return rootNode;
    }

    public static class Base_Lang extends UI.Lang {
        @Override
        public String label() {
            return GHMessages.MonitorLogFileBean_logFile;
        }
    }

    // Choices come from LogFileCollection, which the editor's factory function creates for the
    // project.
    @UI(lang=Base_Lang.class)
    @UIChoice(LogFileCollection.class)
    public LogFileBeanResolver getBase() {
        return base;
    }

    public static class TransactionFinish_Lang extends UI.Lang {
        @Override public String label() {
            return GHMessages.MonitorLogFileBean_finishWith;
        }
    }

    @UI(lang=TransactionFinish_Lang.class, decorate=JRegexTextField.class)
    public String getTransactionFinish() {
        return transactionFinish;
    }

    public static class CorrelationRegex_Lang extends UI.Lang {
        @Override public String label() {
            return GHMessages.MonitorLogFileBean_regex;
        }
    }

    @UI(lang=CorrelationRegex_Lang.class, decorate=JRegexTextField.class)
    public String getCorrelationRegex() {
        return correlationRegex;
    }

    public static class TransactionStart_Lang extends UI.Lang {
        @Override
        public String label() {
            return GHMessages.MonitorLogFileBean_startWith;
        }
    }

    @UI(lang=TransactionStart_Lang.class, decorate=JRegexTextField.class)
    public String getTransactionStart() {
        return transactionStart;
    }

    public void setAdditionalActions(List<RegexBean> additionalActions) {
        // A null argument becomes an empty list so the field is never null for saveState and
        // restoreState.
        if (additionalActions == null) {
            additionalActions = new LinkedList<RegexBean>();
        }
        this.additionalActions = additionalActions;
    }

    public void setBase(LogFileBeanResolver base) {
        this.base = base;
    }

    @Override
    public void restoreState(Config state) {
        // Each field is overwritten from the node; base becomes null when the Source child holds
        // no reference.
        correlationRegex = state.getString(ATTRIBUTE_TX_REGEX);
        transactionStart = state.getString(ATTRIBUTE_TX_START);
        transactionFinish = state.getString(ATTRIBUTE_TX_FINISH);
        // Needs an owning editable resource with a project, so restore must run after the bean is
        // attached to its definition.
        base = LogFileBeanResolver.load(state.getChild(ELEMENT_SOURCE), getEditableResource().getProject());
        // Fills the existing list object in place instead of assigning a new one.
        ConfigUtils.load(additionalActions, RegexBean.class, state.getChild(ELEMENT_ACTIONS), ELEMENT_MATCH);
    }

    public void setTransactionFinish(String transactionFinish) {
        this.transactionFinish = transactionFinish;
    }

    public void setCorrelationRegex(String correlationRegex) {
        this.correlationRegex = correlationRegex;
    }

    public void setTransactionStart(String transactionStart) {
        this.transactionStart = transactionStart;
    }
}
