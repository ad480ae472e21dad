package com.talnoro.ghTester.mapper;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.type.NativeTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TagMapperFilterUtils
{

    /**
     * Filters are keyed by column index. A row passes only if every filter that applies matches at
     * least one value in its cell. An empty map, or a set of filters that are all skipped, passes
     * every row. A null row tests each filter against a single null value.
     */
    public static boolean allFiltersMatched(Map<Integer, FieldAction> activeFiltersMap, boolean isDisableFilterWhenEmpty, TagDataStore tagDataStore,
            TagDataStoreTagReplacer replacer, Object[] row)
    {
        for (Map.Entry<Integer, FieldAction> filters : activeFiltersMap.entrySet())
        {
            // Are we actually going to apply this filter?
            if (isFiltering(replacer, isDisableFilterWhenEmpty, filters.getValue()))
            {
                // The value could be a table of values
                List<String> cellValues = getCellValues(row == null ? null : row[filters.getKey().intValue()]);

                // At least one of the cell values must match the filter
                boolean matched = false;
                // A list cell passes when any one of its elements matches.
                for (String cellValue : cellValues)
                {
                    if (matchesFilter(tagDataStore, cellValue, filters.getValue()))
                    {
                        matched = true;
                        break;
                    }
                }
                if (!matched)
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Converts the provided object into a list of string values. For example, the str "a" ->
     * ["a"], the list of str ["a","b"] -> ["a","b"]; the list ["a",<null>,"b"] -> ["a",null,"b"]
     * @param value to convert to a list
     * @return a list value of the object provided
     */
    @SuppressWarnings("unchecked")
    private static List<String> getCellValues(final Object value)
    {
        if (value != null)
        {
            if (!(value instanceof List))
            {
                return Arrays.asList(value.toString());
            }
            else
            {
                final List<Object> list = (List<Object>) value;
                if (list.size() > 0)
                {
                    final List<String> values = new ArrayList<String>();
                    for (Object v : list)
                    {
                        values.add(v == null ? null : v.toString());
                    }
                    return values;
                }
            }
        }
        // A null cell or an empty list gives one null entry, so the filter is still run once
        // against null instead of having nothing to match.
        return Arrays.asList((String) null);
    }

    /**
     * Determines if we should be filtering, or the filter should be ignored, as the provided action
     * is either not enabled, or it is a <code>TagExpressionAction</code> with an empty/null
     * expression, or the isDisableFilterWhenEmpty flag is set to true and the
     * evaluated tag string is null or empty.
     * 
     * @param action to be checked
     * @return true if we should filter, false otherwise
     */
    private static boolean isFiltering(TagDataStoreTagReplacer replacer, boolean isDisableFilterWhenEmpty, FieldAction action)
    {
        boolean filtering = true;
        if (!action.isEnabled())
        {
            filtering = false;
        }
        else
        {
            if (action instanceof TagExpressionAction)
            {
                String tagExpression = ((TagExpressionAction) action).getExpression();
                if (StringUtils.isEmpty(tagExpression))
                {
                    filtering = false;
                }
                else if (isDisableFilterWhenEmpty)
                {
                    // The replacer must be non-null here. The expression is resolved against the
                    // current tag values, and the filter is skipped when the result is null or
                    // empty.
                    Object o = replacer.processTaggedString(tagExpression);
                    filtering = o != null && !StringUtils.isEmpty(o.toString());
                }
            }
        }

        return filtering;
    }

    /**
     * Checks if the experienced value matches the desired value. The expected value may include
     * tags.
     * 
     * @param tagDataStore
     * @param experienced the value to check, may be null
     * @param fieldAction defines the desired value. can not be null
     * @return true if the experienced value matches the desired value
     */
    private static boolean matchesFilter(TagDataStore tagDataStore, String experienced, FieldAction fieldAction)
    {
        // The cell value is wrapped in an unnamed string field so the field action can process it
        // like a message field.
        MessageFieldNode dummyNode = MessageFieldNodes.create("", experienced, NativeTypes.STRING.getInstance());
        DefaultFieldActionProcessingContext context = new DefaultFieldActionProcessingContext(tagDataStore);
        // Records compile, pass, warning and fatal results. The cell matches when any recorded
        // result is PASS.
        ActionResultList compile = new ActionResultList(new ActionResultCollection.ResultLevel[0]);
        compile.setStatusFlag(ActionResultCollection.ResultLevel.COMPILE, true);
        compile.setStatusFlag(ActionResultCollection.ResultLevel.PASS, true);
        compile.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
        compile.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
        fieldAction.process(context, compile, MessageFieldNodes.create(), dummyNode);
        // Check for a pass
        for (ActionResult result : compile.asCollection())
        {
            if (result.getStatus() == ActionResultCollection.ResultLevel.PASS)
            {
                return true;
            }
        }
        return false;
    }

}
