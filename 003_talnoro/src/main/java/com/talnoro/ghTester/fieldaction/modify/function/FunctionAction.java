/*
 * A field action that evaluates its stored expression, resolving tags from the processing
 * context's tag data store, and writes the result into the input node's VALUE attribute. Before
 * writing, process converts the result with the field's Type and applies any formatting through a
 * FormatHelper delegate. Parse failures, unsupported-function failures and type failures return
 * early and leave the field unchanged. They are reported at WARNING or FATAL when the result
 * collection supports that level. The formatting settings travel with the action through copyTo,
 * saveState and restoreState, each of which handles the superclass state first and then the
 * helper.
 */
package com.talnoro.ghTester.fieldaction.modify.function;

import com.talnoro.fieldactions.value.FormatHelper;
import com.talnoro.fieldactions.value.FormattableFieldAction;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.value.formatting.FormattingModel;
import com.talnoro.ghTester.expressions.EvalUtils;
import com.talnoro.ghTester.expressions.Expression;
import com.talnoro.ghTester.expressions.ParseException;
import com.talnoro.ghTester.expressions.UnsupportedFunctionContextException;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.Type;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sets the value of the field from the result of the specified function
 *
 */
public class FunctionAction extends TagExpressionAction implements FormattableFieldAction
{
	/**
	 * Holds the formatting model; every FormattableFieldAction method here forwards to it, and it
	 * is copied and persisted along with the superclass state.
	 */
	private final FormattableFieldAction m_formatHelper = new FormatHelper();

	@Override
	public String getActionName()
	{
		return "Function";
	}

	@Override
	public int getActionType()
	{
		return 8;
	}

	@Override
	public int getOuterType()
	{
		return 0;
	}

	@Override
	public void process(final FieldActionProcessingContext p_context,
						final ActionResultCollection p_result,
						final FieldActionObject sourceNode,
						final FieldActionObject inputNode)
	{
		// A null expression is replaced by the empty string before it is parsed.
		Object value = getExpression();

		if (value == null)
		{
			value = "";
		}

		// Tags in the expression are resolved against the context's tag data store during
		// evaluation.
		final TagReplacer replace = new TagDataStoreTagReplacer(p_context.getTagDataStore());
		try
		{
			final Expression expression = new Expression((String)value);
			value = expression.evaluate(replace);

			// String results are normalised through EvalUtils; other results pass through as
			// evaluate returned them.
			if(EvalUtils.isString(value)) {
			    value = EvalUtils.getString(value);
			}
		}
		catch (final ParseException e)
		{
			// Reports a WARNING with the parser's message when that level is supported, and
			// returns before VALUE is set.
			if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING))
			{
				p_result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.WARNING, e.getMessage()));
			}
			return;
		}
		catch ( final UnsupportedFunctionContextException e )
		{
			// Like a parse failure, this path returns without touching the field's value. If FATAL
			// is not supported, the error is only logged.
			if ( p_result.isStatusSupportted( ActionResultCollection.ResultLevel.FATAL ) )
			{
				// {0} is replaced by the exception message; MessageFormat treats single quotes
				// specially, so any apostrophe added to this pattern must be doubled.
				final String message = MessageFormat.format(
						"\"Function\" field action failed:\n{0}\nAdd a prior test step to run the function and tag the results for use in the field editor.",
						e.getMessage());

				p_result.add( new ActionResultImpl( sourceNode, inputNode, this,
				                                    ActionResultCollection.ResultLevel.FATAL, message ) );
			}
			else
			{
				Logger.getLogger( FunctionAction.class.getName() ).log( Level.SEVERE, null, e );
			}
			return;
		}

		try
		{
			final Type type = (Type)inputNode.getAttribute(FieldActionObjectAttribute.TYPE);

			// Conversion and formatting are skipped when the field has no Type or the result is
			// empty. For example, a result of "" is written as "" unconverted, while "42" on a
			// typed field goes through type.valueOf and then format.
			if (type != null && value != null && value.toString().length() > 0)
			{
				value = type.valueOf(value);
				// Formatting works on the converted value and may read tags from the same store.
				value = format(value, p_context.getTagDataStore());
			}
		}
		catch (final java.text.ParseException e)
		{
			// A value the Type cannot parse produces a WARNING and leaves the field untouched.
			if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING))
			{
				p_result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.WARNING, e.getMessage()));
			}

			return;
		}

		// Reached only after evaluation and any conversion have succeeded.
		inputNode.setAttribute(FieldActionObjectAttribute.VALUE, value);

		// Success is recorded as PASS only when the collection accepts that level; otherwise it is
		// silent.
		if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.PASS))
		{
			p_result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.PASS, null));
		}
	}

	@Override
	public void validate(final FieldActionObject contextObject,
						 final ActionResultCollection resultSet)
	{
		// The raw expression text, not its evaluated result, is what type.valueOf checks below, so
		// this validation applies to the literal text.
		if (isUseTags() && TagUtils.containsTags(new String[]{ getExpression() }))
		{
			// validation is not possible if the field contains tags
			return;
		}

		if (contextObject != null)
		{
			try
			{
				final Type type = (Type)contextObject.getAttribute(FieldActionObjectAttribute.TYPE);

				// check the string conforms to the type. The parsed object could be of an
				// appropriate java type for the field but it must be valid before placing into the
				// field
				if (type != null)
				{
					type.valueOf(getExpression());
				}
			}
			catch (final java.text.ParseException e)
			{
				if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING))
				{
					// Validation warnings carry no source or input node, unlike those produced in
					// process.
					resultSet.add(new ActionResultImpl(null, null, this, ActionResultCollection.ResultLevel.WARNING, e.getMessage()));
				}
			}
		}
	}

	@Override
	public FieldAction cloneAction()
	{
		// A fresh instance receives the superclass fields and the formatting settings.
		return copyTo(new FunctionAction());
	}

	@Override
	protected TagExpressionAction copyTo(final TagExpressionAction target)
	{
		super.copyTo(target);
		// Carries the formatting settings over to the target after the superclass fields are
		// copied; without this, a clone would keep its own default helper state.
		FormatHelper.copyTo(m_formatHelper, target, getClass());
		return target;
	}

	@Override
	public void saveState(final Config config)
	{
		super.saveState(config);
		// Formatting settings are written into the same Config as the superclass state, and
		// restoreState reads them back in the same order.
		m_formatHelper.saveState(config);
	}

	@Override
	public void restoreState(final Config config)
	{
		super.restoreState(config);
		m_formatHelper.restoreState(config);
	}

	// implementation of FormattableFieldAction
	@Override
	public FormattingModel getFormattingModel() {
	    return m_formatHelper.getFormattingModel();
	}

	@Override
	public void setFormattingModel(final FormattingModel formatSpec) {
	    m_formatHelper.setFormattingModel(formatSpec);
	}

	@Override
	public boolean isActive() {
	    return m_formatHelper.isActive();
	}

	@Override
	public Object format(final Object unformatted, final TagDataStore tds) {
	    return m_formatHelper.format(unformatted, tds);
	}
}
