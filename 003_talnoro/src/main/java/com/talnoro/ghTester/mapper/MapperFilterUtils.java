package com.talnoro.ghTester.mapper;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.type.NativeTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class for Mapper filters, puts filtering logic into one place.
 */
public class MapperFilterUtils {

    /**
     * True when every active filter matches at least one value of its cell. An empty map or one
     * whose filters are all inactive passes every row. A filter index beyond the row's length
     * throws.
     */
    public static boolean allFiltersMatched(
        final Map<Integer, FieldAction> activeFiltersMap, 
        final boolean isDisableFilterWhenEmpty, 
        final TagDataStore tagDataStore, 
        final TagDataStoreTagReplacer replacer, 
        final Object[] row) {
    
        for (final Map.Entry<Integer, FieldAction> filters : activeFiltersMap.entrySet()) {
            if (X_isFiltering(replacer, isDisableFilterWhenEmpty, filters.getValue())) {
                /*
                 * if at any point we don't match our required value, take no further 
                 * action and return false
                 */
                final Object cellValue = row == null ? null : row[filters.getKey()];
                
                boolean matches = false;
                // For list cells, one matching element is enough.
                for (String value : X_getCellValues(cellValue)) {
                    if (X_matchesFilter(tagDataStore, value, filters.getValue())) {
                        matches = true;
                        break;
                    }
                }
                
                if (!matches) {
                    return false;
                }
            }
        }
    
        /*
         * if there are no active filters (empty activeFiltersMap) we return true here;
         * if we made it this far we've matched all the required values in all the 
         * active filters 
         */
        return true;
    }

    /**
     * Simple utility method to handle non-list cell values
     * @param cellValue may be <code>null</code>
     * @return a List<String> ... if the cell value is not a list return a list of size one  
     */
    private static List<String> X_getCellValues(final Object cellValue) {
        if (cellValue == null) {
            // A null cell still yields one null value, so filters run against "no value" rather
            // than being skipped.
            return Arrays.asList(new String[] { null });
        }
        
        if (cellValue instanceof List<?>) {
            List<?> list = (List<?>) cellValue;
            if (list.size() > 0) {
                List<String> l = new ArrayList<String>();
                for (Object o : list) {
                    l.add(o == null ? null : o.toString());
                }
                return l;
            }
            // An empty list is treated like a null cell.
            return Arrays.asList(new String[] { null });
        }
        
        return Arrays.asList(new String[] { cellValue.toString() });
    }

    private static boolean X_isFiltering(
        final TagDataStoreTagReplacer replacer, 
        final boolean isDisableFilterWhenEmpty, 
        final FieldAction fieldAction) {

        /*
         * If the filter is disabled it does not filter anything.
         */
        if (!fieldAction.isEnabled()) {
          return false;
        }
        /*
         * a filter with an empty expression does not filter anything
         */
        if (fieldAction instanceof TagExpressionAction) {
            String tagExpression = ((TagExpressionAction)fieldAction).getExpression();
            if (StringUtils.isEmpty(tagExpression)) {
                return false;
            } else if (isDisableFilterWhenEmpty) {
                /*
                 * user-defined option to disable filters when empty AND the filter just
                 * evaluated as empty. 
                 */
                Object o = replacer.processTaggedString(tagExpression);
                if (o == null || StringUtils.isEmpty(o.toString())) { 
                    return false;
                }
            }
        }
        
        return true;
    }

    /**
     * Applies a single filter to the given value
     * @param tagDataStore
     * @param value a value from a row in the test data set 
     * @param fieldAction the filter for the value requested above
     * @return <code>true</code> iff the value matches the required value
     */
    private static boolean X_matchesFilter(
            final TagDataStore tagDataStore, 
            final String value, 
            final FieldAction fieldAction) {
        
        // The cell value is wrapped as an unnamed string field so the field action can process it.
        final MessageFieldNode received = MessageFieldNodes.create("", value, NativeTypes.STRING.getInstance());
        DefaultFieldActionProcessingContext context = new DefaultFieldActionProcessingContext(tagDataStore);
        final ActionResultList results;
        results = new ActionResultList(new ResultLevel[0]);
        results.setStatusFlag(ResultLevel.COMPILE, true);
        results.setStatusFlag(ResultLevel.PASS, true);
        results.setStatusFlag(ResultLevel.WARNING, true);
        results.setStatusFlag(ResultLevel.FATAL, true);
        fieldAction.process( context, results, MessageFieldNodes.create(), received );
        
        // Any PASS result counts as a match, whatever other results were produced.
        final Iterator<ActionResult> i = results.asCollection().iterator();
        while (i.hasNext()) {
            final ActionResult res = i.next();
            if (res.getStatus() == ResultLevel.PASS) {
                return true;
            }
        }
        return false;
    }

}
