/*
 * A field validation action that evaluates its expression. It records PASS when the result is
 * Boolean true, WARNING when it is false, and FATAL when the result is not a Boolean. During
 * process, the field's value and name are placed in the context's tag data store as the
 * FIELD/VALUE and FIELD/NAME tags, and a finally block removes them again. getContextTDS builds a
 * standalone store declaring the same two tags. getDependencies drops the two tags from the
 * action's dependencies, and getContextTagNames lists them as supplied by the context.
 */
package com.talnoro.ghTester.fieldaction.validate.function;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.ContextBasedTagProvider;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.ghTester.expressions.Constant;
import com.talnoro.ghTester.expressions.Expression;
import com.talnoro.ghTester.expressions.ParseException;
import com.talnoro.ghTester.expressions.UnsupportedFunctionContextException;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.system.SystemTag;
import com.talnoro.tags.system.SystemVariable;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Asserts that the specified function evaluates to true for the field.
 *
 */
public class AssertAction extends TagExpressionAction implements ContextBasedTagProvider
{

	private static final String FIELD_VALUE_TAG = "FIELD/VALUE";

	private static final String FIELD_NAME_TAG = "FIELD/NAME";

	/**
	 * Builds a new store on each call. FIELD/NAME reads the captured name, or "" when it is null.
	 * FIELD/VALUE's getValue always returns "".
	 */
	public static TagDataStore getContextTDS(final String fieldName) {
		final DefaultTagDataStore ret = new DefaultTagDataStore();

		ret.add(new SystemTag(new SystemVariable(FIELD_NAME_TAG, "Runtime name of the field") {
			@Override
			public String getValue() {
				if ( fieldName != null ) {
					return fieldName;
				}
				return "";
			}
		}));

		ret.add(new SystemTag( new SystemVariable( FIELD_VALUE_TAG, "Runtime value of the field" ) {
			@Override
			public String getValue()
			{
				return "";
			}

		} ));

		return ret;
	}

	@Override
	public int getActionType()
	{
		return 12;
	}

	@Override
	public String getActionName()
	{
		return "Assert using Function";
	}

	@Override
	public int getOuterType()
	{
		return 1;
	}

	@Override
	public void process(final FieldActionProcessingContext context,
						final ActionResultCollection result,
						final FieldActionObject sourceNode,
						final FieldActionObject inputNode)
	{
		// Both tags are created first so the following setValue calls, which declare
		// TagNotFoundException, can find them; any such exception is rethrown unchecked.
		context.getTagDataStore().newValue(FIELD_VALUE_TAG, null, null);
		context.getTagDataStore().newValue(FIELD_NAME_TAG, null, null);
		try {
			context.getTagDataStore().setValue(FIELD_VALUE_TAG, inputNode.getAttribute(FieldActionObjectAttribute.VALUE));
			context.getTagDataStore().setValue(FIELD_NAME_TAG, inputNode.getAttribute(FieldActionObjectAttribute.NAME));
		} catch (TagNotFoundException e1) {
			throw new RuntimeException(e1);
		}
		// A null expression is evaluated as the empty string.
		String value = getExpression();

		if (value == null)
		{
			value = "";
		}

		final TagReplacer replace = new TagDataStoreTagReplacer(context.getTagDataStore());

		try
		{
			final Expression expression = new Expression(value);
			final Object eval = expression.evaluate(replace);

			// Any non-Boolean result, including null, is reported as FATAL and the method returns;
			// the finally block still removes the field tags.
			if(!(eval instanceof Boolean)) {
			    if(result.isStatusSupportted(ActionResultCollection.ResultLevel.FATAL)){
			        result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.FATAL,
			                                        new StringBuilder("Boolean result was not returned: ").append(getExpression()).toString()));
			    }
			    return;
			}

			final Boolean assertResult = (Boolean)eval;
            // The instanceof check above ensures a non-null Boolean here, so unboxing cannot
            // throw.
            if (assertResult)
			{
				if (result.isStatusSupportted(ActionResultCollection.ResultLevel.PASS))
				{
					result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.PASS, null));
				}
			}
            else
			{
				if (result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING))
				{
					// Constant.getDebugString receives the same replacer while the field tags are
					// still in the store, so the message can show their current values.
					result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.WARNING,
													new StringBuilder("Assertion failed: ").append(Constant.getDebugString(getExpression(), replace)).toString()));
				}
			}
        }
		catch (final ParseException e)
		{
			// Parse errors only warn; this return still passes through the finally block.
			if (result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING))
			{
				result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.WARNING, e.getMessage()));
			}
			return;
		}
		catch ( final UnsupportedFunctionContextException e )
		{
			// When FATAL is unsupported, the failure is only logged, not added to the results.
			if ( result.isStatusSupportted( ActionResultCollection.ResultLevel.FATAL ) )
			{
				final String message = MessageFormat.format(
						"\"Assert using function\" field action failed:\n{0}\nAdd a prior test step to run the function and tag the results for use in the field editor.",
						e.getMessage());

				result.add( new ActionResultImpl( sourceNode, inputNode, this,
								ActionResultCollection.ResultLevel.FATAL, message ) );
			}
			else
			{
				Logger.getLogger( AssertAction.class.getName() ).log( Level.SEVERE, null, e );
			}
		}
		catch(final Exception e){
		    // Any other exception from evaluation is both reported as a WARNING with its toString
		    // text and logged, so it does not escape process.
		    if (result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING))
		    {
		        result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.WARNING, e.toString()));
		    }
		    Logger.getLogger( AssertAction.class.getName() ).log( Level.SEVERE, null, e );
		}
        finally {
        	try {
				// Always runs, so the field tags do not remain in the shared store after this
				// action; a missing tag is rethrown unchecked.
				context.getTagDataStore().remove(FIELD_VALUE_TAG);
				context.getTagDataStore().remove(FIELD_NAME_TAG);
			} catch (TagNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public FieldAction cloneAction()
	{
		return copyTo(new AssertAction());
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set getDependencies(final Set results)
	{
		// The two field tags are dropped from whatever the superclass reports, because process
		// itself puts them in the store; a null set is returned unchanged.
		final Set dependencies = super.getDependencies(results);
		if (dependencies != null) {
			dependencies.remove(FIELD_VALUE_TAG);
			dependencies.remove(FIELD_NAME_TAG);
		}
		return dependencies;
	}

	@Override
	public String getDescription() {
		// For example, an expression x gives "Assert using Function: x"; a null expression appears
		// as "null".
		return new StringBuilder(String.valueOf(getActionName())).append(": ").append(getExpression()).toString();
	}

	@Override
	public Collection<String> getContextTagNames()
	{
		// The same two tags that process sets and getContextTDS declares.
		return Arrays.asList( new String[] {
				FIELD_VALUE_TAG,
				FIELD_NAME_TAG
		} );
	}
}
