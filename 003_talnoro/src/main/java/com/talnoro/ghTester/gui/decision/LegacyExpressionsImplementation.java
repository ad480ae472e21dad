/*
 * Singleton strategy for legacy expression decisions. It evaluates each expression string against
 * the task context, turns each result into a boolean through EvalServices, and combines the
 * results with AND or OR according to the data. It also builds failure messages and a readable
 * description, collects referenced tags, creates the editor and default data, and saves and
 * restores the data in a Config tree.
 */
package com.talnoro.ghTester.gui.decision;

import com.talnoro.config.Config;
import com.talnoro.ghTester.expressions.Expression;
import com.talnoro.ghTester.expressions.InfoBoolean;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.function.FunctionEvaluator;
import com.talnoro.ghTester.runtime.actions.script.execution.EvaluationEngine;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public enum LegacyExpressionsImplementation implements
        DecisionPropertiesImplementation<LegacyExpressionsData> {

    INSTANCE;

    private static final String EXPRESSION = "expression";
    private static final String EXPRESSIONS = "expressions";
    public static final String IS_OR = "orExpressions";

    /**
     * A new Expression is built from each string on every eval call, in list order.
     */
    private static List<Expression> asExpressions(List<String> expressionStrings) {
        List<Expression> expressions = new ArrayList<Expression>();
        for (String expString : expressionStrings) {
            expressions.add(new Expression(expString));
        }
        return expressions;
    }

    @Override
    public void addToLog(LegacyExpressionsData data, DefaultLogNode log) {
        log.setAttribute("isOr", Boolean.toString(data.isOrExpressions()));
    }

    @Override
    public void appendFailureMessage(LegacyExpressionsData data, StringBuilder sb, InfoBoolean result) {
        // An empty expression list gets its own message.
        if(isEmpty(data)){
            sb.append(GHMessages.LegacyExpressionsImplementation_nothingEva);
        } else {
            // With one expression nothing is appended. With more, OR reports that all N failed,
            // while AND takes the failure count from the result's info list: 3 expressions with 2
            // failures gives "2 out of 3" followed by the AND message.
            int noOfFailed = result.getInfo().size();
            int noOfExpr = data.getExpressions().size();
            if (noOfExpr > 1){
                if (data.isOrExpressions()) {
                    sb.append(GHMessages.LegacyExpressionsImplementation_all).append(noOfExpr);
                    sb.append(GHMessages.LegacyExpressionsImplementation_orExpressionFailed);
                } else {
                    sb.append(noOfFailed).append(" out of ").append(noOfExpr);
                    sb.append(GHMessages.LegacyExpressionsImplementation_andExpressionFailed);
                }
            }
        }
    }

    @Override
    public LegacyExpressionsData createData() {
        return new LegacyExpressionsData();
    }

    @Override
    public Editor createEditor(LegacyExpressionsData data, TagDataStore store) {
        return new LegacyExpressionsEditor(data, store);
    }

    @Override
    public InfoBoolean eval(LegacyExpressionsData data, EvalServices services, TestTask task) throws Exception {
        // Starts true for AND and false for OR, so an empty list passes under AND and fails under
        // OR.
        InfoBoolean infoBoolean = new InfoBoolean(!data.isOrExpressions());
        for (Expression expr : asExpressions(data.getExpressions())) {
            Object result = expr.evaluate(task.getContext());
            boolean booleanResult = services.booleanValue(expr.getExpressionString(), result);
            // OR returns at the first true result; any expressions that failed before it stay
            // listed in the info.
            if (booleanResult) {
                if (data.isOrExpressions()) {
                    infoBoolean.setResult(true);
                    return infoBoolean;
                }
                // for multiple AND expressions leave the overall result as true
                // if they all pass
                continue;
            } else {
               // Under AND the loop keeps going after a failure, so the info lists every failed
               // expression string. An exception from evaluate or booleanValue ends eval and
               // propagates to the caller.
               infoBoolean.addInfo(expr.getExpressionString());
               infoBoolean.setResult(false);
            }
        }
        return infoBoolean;
    }

    @Override
    public String getDisplayName() {
        return GHMessages.LegacyExpressionsImplementation_legacy;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getTechnicalDescription(LegacyExpressionsData props) {
        StringBuilder b = new StringBuilder();

        // With expressions a and b and OR set, the result is "a OR b"; a single expression gets no
        // operator.
        String operatorString = null;
        if(props.isOrExpressions()) {
            operatorString = " OR ";
        } else {
            operatorString = " AND ";
        }

        Iterator<String> it = props.getExpressions().iterator();
        while (it.hasNext()) {
            b.append(it.next());
            if(it.hasNext()){
                b.append(operatorString);
            }
        }

        // An empty list, or one holding only empty strings, gives the no-expressions message.
        if (b.length() == 0){
            b.append(GHMessages.LegacyExpressionsImplementation_noExpressionsDefined);
        }
        return b.toString();
    }

    @Override
    public boolean isEmpty(LegacyExpressionsData data) {
        return data.getExpressions().isEmpty();
    }

    @Override
    public void referencedTags(LegacyExpressionsData data, TagDataStore tds, Collection<? super String> tags) {
        // Tag names from every expression are added to the caller's collection.
        for (String expression : data.getExpressions()) {
            TagUtils.extractTagNames(expression, tags);
        }
    }

    @Override
    public void restoreState(LegacyExpressionsData props, Config config) {
        // A missing OR setting restores as AND.
        props.setOrExpressions(config.getBoolean(IS_OR, false));

        final Config expressionsConf = config.getChild(EXPRESSIONS, null);
        // Without an expressions child, the data's existing list is left unchanged. A child
        // without an expression value restores as an empty string.
        if (expressionsConf != null) {
            final Iterator<Config> children = expressionsConf.getChildren().iterator();
            final List<String> expressions = new ArrayList<String>();
            while (children.hasNext()) {
                expressions.add(children.next().getString(EXPRESSION, ""));
            }

            props.setExpressions(expressions);
        }
    }

    @Override
    public void saveState(LegacyExpressionsData props, Config config) {
        config.set(IS_OR, props.isOrExpressions());

        // The expressions child is added even when the list is empty, so restoreState then sets an
        // empty list. Its children keep list order, which restoreState reads back in sequence.
        Config expressions = config.createNew();
        expressions.setName(EXPRESSIONS);

        for (final String expression : props.getExpressions()) {
            Config exprConfig = config.createNew();
            exprConfig.set(EXPRESSION, expression);
            expressions.addChild(exprConfig);
        }

        config.addChild(expressions);
    }

    @Override
    public EvaluationEngine getEvaluationEngine() {
        return FunctionEvaluator.LEGACY_ENGINE;
    }

}
