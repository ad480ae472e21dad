/*
 * Evaluates a user-written boolean expression against one field and records the outcome as a pass,
 * warning or fatal result. process exposes the field's value and name as FIELD/VALUE and
 * FIELD/NAME in the context tag store. It evaluates the expression through a replacer over that
 * store, then removes both tags in a finally block. getContextTDS builds a separate store with the
 * same tags for editing time. getDependencies and getContextTagNames mark the two tags as supplied
 * by the action itself.
 */
package com.talnoro.ghTester.fieldaction.validate.function;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.validate.AssertAction;
import com.talnoro.ghTester.expressions.Constant;
import com.talnoro.ghTester.expressions.Expression;
import com.talnoro.ghTester.expressions.ParseException;
import com.talnoro.ghTester.expressions.UnsupportedFunctionContextException;
import com.talnoro.tags.ContextBasedTagProvider;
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
import java.util.logging.Level;
import java.util.logging.Logger;

public class AssertActionImpl extends TagExpressionAction implements ContextBasedTagProvider, AssertAction {
	private static final String FIELD_VALUE_TAG = "FIELD/VALUE";
	private static final String FIELD_NAME_TAG = "FIELD/NAME";
	
	/**
	 * In this editing-time store, FIELD/NAME returns the captured name, or an empty string for
	 * null. FIELD/VALUE is always empty because no field value exists before the action runs.
	 */
	public static TagDataStore getContextTDS(final String fieldName) {
        DefaultTagDataStore ret = new DefaultTagDataStore();
        
        ret.add(new SystemTag(new SystemVariable(FIELD_NAME_TAG, "Runtime name of the field"){
            @Override
            public String getValue() {
                return fieldName != null ? fieldName : "";
            }}));
        
        ret.add(new SystemTag(new SystemVariable(FIELD_VALUE_TAG, "Runtime value of the field"){
            @Override
            public String getValue() {
                return "";
            }}));
        
        return ret;
    }
	
	@Override
	public int getActionType() {
		return 12;
	}
	
	@Override
	public String getActionName() {
		return AssertAction.NAME;
	}
	
	@Override
	public int getOuterType() {
		return 1;
	}
	
	@Override
	public void process( final FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject resultNode ) {
		
	    // The tags are created before setValue, which declares TagNotFoundException. If it still
	    // throws, the RuntimeException leaves process before any result is added.
	    context.getTagDataStore().newValue(FIELD_VALUE_TAG, null, null);
	    context.getTagDataStore().newValue(FIELD_NAME_TAG, null, null);
        
        try {
	        context.getTagDataStore().setValue(FIELD_VALUE_TAG, resultNode.getAttribute(FieldActionObjectAttribute.VALUE));
	        context.getTagDataStore().setValue(FIELD_NAME_TAG, resultNode.getAttribute(FieldActionObjectAttribute.NAME));
        } catch (TagNotFoundException e1) {
            throw new RuntimeException(e1);
        }
		
		String value = getExpression();
		// A missing expression is parsed as an empty string rather than passing null to the
		// Expression constructor.
		if(value == null) {
			value = "";
		}
		
		TagReplacer replace = new TagDataStoreTagReplacer(context.getTagDataStore());

		try {
			Expression expression = new Expression( value );
			Object eval = expression.evaluate(replace);
			// Only a Boolean is judged: true adds PASS, and false adds WARNING with a debug string
			// of the expression. Any other type, such as a number, adds FATAL. Each result is
			// added only if the collection supports its level; otherwise the outcome is dropped.
			if (eval instanceof Boolean) {
				if ((Boolean)eval) {
					if (result.isStatusSupportted(ResultLevel.PASS)) {
						result.add(new ActionResultImpl(sourceNode, resultNode, this, ResultLevel.PASS, null));
					}
				} else {
					if (result.isStatusSupportted(ResultLevel.WARNING)) {
						String message = "Assertion failed: " + Constant.getDebugString( getExpression(), replace);
						result.add(new ActionResultImpl(sourceNode, resultNode, this, ResultLevel.WARNING, message));
					}
				}
			} else {
				if (result.isStatusSupportted(ResultLevel.FATAL)) {
					result.add(new ActionResultImpl(sourceNode, resultNode, this, ResultLevel.FATAL, "Boolean result was not returned: " + getExpression()));
				}
			}
		}
		catch(ParseException e) {
			// A parse error becomes a WARNING carrying the parser's message.
			if (result.isStatusSupportted(ResultLevel.WARNING)) {
				result.add(new ActionResultImpl(sourceNode, resultNode, this, ResultLevel.WARNING, e.getMessage()));
			}
		}
		catch(UnsupportedFunctionContextException e) {
		    // If FATAL is supported, a FATAL result explains that the function must be run and
		    // tagged in an earlier step. Otherwise the exception is only logged at SEVERE.
		    if (result.isStatusSupportted(ResultLevel.FATAL)) {
		        String message = MessageFormat.format("\"Assert using function\" field action failed:\n{0}\nAdd a prior test step to run the function and tag the results for use in the field editor.", e.getMessage());
		        result.add(new ActionResultImpl(sourceNode, resultNode, this, ResultLevel.FATAL, message));
		    } else {
		        Logger.getLogger(AssertActionImpl.class.getName()).log(Level.SEVERE, null, e);
		    }
		} 
		catch(Exception e) {
			// Any other exception becomes a WARNING with its toString, and it is logged at SEVERE
			// whether or not that warning was recorded.
			if (result.isStatusSupportted(ResultLevel.WARNING)) {
				result.add(new ActionResultImpl(sourceNode, resultNode, this, ResultLevel.WARNING, e.toString()));
			}
			Logger.getLogger(AssertActionImpl.class.getName()).log(Level.SEVERE, null, e);		}
		finally {
		    try {
                // This runs after every outcome of the evaluation, so the two field tags do not
                // stay in the context store after this action.
                context.getTagDataStore().remove(FIELD_VALUE_TAG);
                context.getTagDataStore().remove(FIELD_NAME_TAG);
            } catch (TagNotFoundException e) {
                throw new RuntimeException(e);
            }
		}
	}
	
	@Override
	public FieldAction cloneAction() {
		return copyTo( new AssertActionImpl() );
	}
    
	@Override
    public void getDependencies(Collection<? super String> dependentTags) {
        super.getDependencies(dependentTags);
        // The field tags are dropped because process fills them itself, not any earlier step.
        dependentTags.remove(FIELD_VALUE_TAG);
        dependentTags.remove(FIELD_NAME_TAG);
    }

    @Override
    public Collection<String> getContextTagNames() {
        return Arrays.asList(FIELD_VALUE_TAG, FIELD_NAME_TAG);
    }

	@Override
	public String getDescription() {
		
	    // A null expression prints as "null" here, through string concatenation.
	    return getActionName() + ": " + getExpression();
	}
}
