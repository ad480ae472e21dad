package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.NumericSet;

import java.util.ArrayList;
import java.util.List;

/**
 * An iterator that uses a tag or tagged string to decide how many items to iterate over.
 */
public class TagAwareIterator extends ListIterator {

    /**
     * Create a TagAwareIterator that uses the given tag or tag expression to decide how many items are to be iterated over.
     * The result of the expression can either be a numeric set (such as a count or a range) or a list.
     * If it is a list then one iteration is run for each element in the list.
     * @param numOfIterations A tag or tag expression.
     */
    public TagAwareIterator(final String numOfIterations) {
        this(null, numOfIterations);
    }

    /**
     * Create a TagAwareIterator that uses the given tag or tag expression to decide how many items are to be iterated over.
     * @param mapper the CursorMapper to use, can be null in order to disable cursor mapping
     * @param numOfIterations A tag or tag expression.
     * The result of the expression can either be a numeric set (such as a count or a range) or a list.
     * If it is a list then one iteration is run for each element in the list.
     */
    public TagAwareIterator(final CursorMapper mapper, final String numOfIterations) {
        // The list is computed on the first call and cached until reset(), so tag changes during a
        // run do not alter the iteration count.
        super(mapper, new TestIterator.Callable1<List<? extends Number>, TestTask>() {

            private List<? extends Number> list = null;

            @SuppressWarnings("unchecked")
            @Override
            public List<? extends Number> call(TestTask task) throws Exception {
                if ( list == null ) {
                    Object taggedObject;
                    // A bare tag reference is looked up directly, so a list value stays a List for
                    // the check below.
                    if ( TagUtils.isOnlyTag(numOfIterations)) {
                        taggedObject = task.getContext().getTagDataStore().getValue(TagUtils.getOnlyTagName(numOfIterations));
                    } else {
                        taggedObject = task.getContext().getTagReplacer().processTaggedString(numOfIterations);
                    }

                    // A list of n elements becomes the set 1..n. For example, size 3 gives "1-3",
                    // which is [1, 2, 3]; size 1 gives "1"; an empty list gives no iterations.
                    if (taggedObject instanceof List) {
                        // Set to be size of the list items.
                        if (((List<String>) taggedObject).size() > 0) {
                            String numericSet = "1";
                            if (((List<String>) taggedObject).size() > 1) {
                                numericSet += "-" + ((List<String>) taggedObject).size();
                            }
                            list = new ArrayList<Number>(new NumericSet(numericSet));
                        } else {
                            list = new ArrayList<Number>();
                        }
                    } else {
                        // Non-list values are parsed from their string form, so a null tag value
                        // becomes "null" here.
                        String s = String.valueOf(taggedObject);
                        if (s.indexOf('-') == -1 && s.indexOf(',') == -1) {
                            // Integer so use NumericSet class.
                            list = new ArrayList<Number>(new NumericSet(s));

                        } else {
                            // Range or comma delimited values, also parsed as a NumericSet
                            list = new ArrayList<Number>(new NumericSet(s));
                        }
                    }
                }
                return list;
            }

            @Override
            public void reset() {
                list = null;
            }
        });
    }
}
