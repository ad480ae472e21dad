/*
 * Sets a field's value from an expression. process evaluates the expression with tags resolved
 * from the processing context's store, converts the result to the field's type and applies the
 * formatting model. It then stores the value and reports a pass. Any failure on the way reports a
 * warning or fatal result, or a log entry, and leaves the value unset. Formatting state lives in a
 * FormatHelper, which handles the formatting model, formatting, cloning and config save and
 * restore.
 */
package com.talnoro.ghTester.fieldaction.modify.function;

import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.value.FormatHelper;
import com.talnoro.fieldactions.value.FormattableFieldAction;
import com.talnoro.fieldactions.value.FunctionAction;
import com.talnoro.fieldactions.value.formatting.FormattingModel;
import com.talnoro.ghTester.expressions.EvalUtils;
import com.talnoro.ghTester.expressions.EvaluationException;
import com.talnoro.ghTester.expressions.Expression;
import com.talnoro.ghTester.expressions.ParseException;
import com.talnoro.ghTester.expressions.UnsupportedFunctionContextException;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.system.SystemFailureVariable;
import com.talnoro.type.Type;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FunctionActionImpl extends TagExpressionAction implements FormattableFieldAction, FunctionAction {

    /**
     * Holds the formatting model; copyTo copies it, and it is saved and restored together with the
     * superclass state.
     */
    private final FormattableFieldAction m_formatHelper = new FormatHelper();

    public FunctionActionImpl() {
        super();
    }

    @Override
    public String getActionName() {
        return FunctionAction.NAME;
    }

    @Override
    public int getActionType() {
        return 8;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void process(FieldActionProcessingContext fieldActionProcessingContext, ActionResultCollection results, FieldActionObject sourceNode, FieldActionObject inputNode) {
        Object value = getExpression();

        // treat a missing expression as empty
        if (value == null) {
            value = "";
        }

        // Tag references in the expression are resolved against the processing context's store
        // while it is evaluated.
        TagReplacer replace = new TagDataStoreTagReplacer(fieldActionProcessingContext.getTagDataStore());
        try {
            value = new Expression((String) value).evaluate(replace);
            // String results are turned into a plain string with EvalUtils.getString before
            // conversion and storage.
            if (EvalUtils.isString(value)) {
                value = EvalUtils.getString(value);
            }
        }
        catch (ParseException e) {
            // A syntax error becomes only a warning, added just when the collection accepts
            // warnings; otherwise processing stops silently.
            if(results.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
                results.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.WARNING, e.getMessage()));
            }
            return;
        }
        catch (EvaluationException e) {
            // As with a parse failure, processing stops here, so no VALUE is set and no PASS is
            // added.
            if (results.isStatusSupportted(ActionResultCollection.ResultLevel.FATAL)) {
                // The message is also recorded on the SYSTEM/FAILURE system variable; when fatal
                // results are not accepted, the error is only logged at SEVERE.
                SystemFailureVariable sfv = (SystemFailureVariable)fieldActionProcessingContext.getTagDataStore().getSystemVariable("SYSTEM/FAILURE");
                sfv.setExceptionString(e.getMessage());
                results.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.FATAL, e.getMessage()));
            }
            else {
                Logger.getLogger(FunctionActionImpl.class.getName()).log(Level.SEVERE, null, e);
            }
            return;
        }
        catch (UnsupportedFunctionContextException e) {
            if (results.isStatusSupportted(ActionResultCollection.ResultLevel.FATAL)) {
                // The result text tells the user to run the function in a prior step, but
                // SYSTEM/FAILURE gets only the raw exception message.
                String message = MessageFormat.format("\"Function\" field action failed:\n{0}\nAdd a prior test step to run the function and tag the results for use in the field editor.",
                    e.getMessage());
                results.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.FATAL, message));
                SystemFailureVariable sfv = (SystemFailureVariable)fieldActionProcessingContext.getTagDataStore().getSystemVariable("SYSTEM/FAILURE");
                sfv.setExceptionString(e.getMessage());
            }
            else {
                Logger.getLogger(FunctionActionImpl.class.getName()).log(Level.SEVERE, null, e);
            }
            return;
        }

        try {
            // Apply back formatting
            Type type = (Type) inputNode.getAttribute(FieldActionObjectAttribute.TYPE);

            // Conversion and formatting are skipped when there is no type, or when the value is
            // null or empty. For example, an empty expression evaluates to "", which is stored
            // unchanged.
            if (type != null && value != null && value.toString().length() > 0) {
                // The type parses the evaluated value first, and the formatting model is then
                // applied to the typed result with the context's store.
                value = type.valueOf(value);
                value = format(value, fieldActionProcessingContext.getTagDataStore());

            }
        }
        catch (java.text.ParseException e) {
            // A value that does not convert to the field's type gives only a warning and leaves
            // VALUE unset.
            if(results.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
                results.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.WARNING, e.getMessage()));
            }
            return ;
        }

        // Reached only after a successful evaluation and conversion.
        inputNode.setAttribute(FieldActionObjectAttribute.VALUE, value);

        // The pass result carries no message and is added only when the collection accepts that
        // level.
        if(results.isStatusSupportted(ActionResultCollection.ResultLevel.PASS)) {
            results.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.PASS, null));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate(FieldActionObject contextObject, ActionResultCollection resultSet) {
        // With tags enabled, an expression containing tags only has its final text at runtime, so
        // no check is possible here.
        if (isUseTags() && TagUtils.containsTags(new String[]{getExpression()})) {
            // do not validate - this has to be done at runtime
            return;
        }

        if (contextObject != null) {
            try {
                Type type = (Type) contextObject.getAttribute(FieldActionObjectAttribute.TYPE);
                if (type != null) {
                    // Tries to parse the raw expression text as the field's type, and reports a
                    // failure as a warning with no source or input node.
                    type.valueOf(getExpression());
                }
            }
            catch (java.text.ParseException e) {
                if(resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
                    resultSet.add(new ActionResultImpl(null, null, this, ActionResultCollection.ResultLevel.WARNING, e.getMessage()));
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FieldAction cloneAction() {
        // The clone is a new instance filled by copyTo, which copies the superclass state and then
        // the formatting helper.
        return copyTo(new FunctionActionImpl());
    }

    @Override
    protected TagExpressionAction copyTo(TagExpressionAction target) {
        super.copyTo(target);
        FormatHelper.copyTo(m_formatHelper, target, getClass());
        return target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveState(Config config) {
        super.saveState(config);
        // Formatting is written to the same config after the superclass state, and restoreState
        // reads the two back in the same order.
        m_formatHelper.saveState(config);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreState(Config config) {
        super.restoreState(config);
        m_formatHelper.restoreState(config);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FormattingModel getFormattingModel() {
        return m_formatHelper.getFormattingModel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFormattingModel(FormattingModel model) {
        m_formatHelper.setFormattingModel(model);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isActive() {
        return m_formatHelper.isActive();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object format(Object unformatted, TagDataStore tds) {
        return m_formatHelper.format(unformatted, tds);
    }

    @Override
    public int getOuterType() {
        return 0;
    }

}
