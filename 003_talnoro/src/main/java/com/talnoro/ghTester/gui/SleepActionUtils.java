/*
 * Static helpers for sleep steps. They build text descriptions, map edit-time distribution codes
 * to runtime codes and display names, and compute a concrete delay. The properties-based
 * processDuration resolves tagged min and max through processLong, then hands them to the numeric
 * processDuration. That method returns min for fixed, a uniform draw, or a clamped Gaussian draw,
 * all using one shared Random.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagUtils;

import java.text.MessageFormat;
import java.util.Random;

public final class SleepActionUtils {

    /**
     * Returns "" for null props. An edit-time type matching none of the three cases also yields ""
     * because the switch has no default. isResponse picks the wording for replies instead of
     * pauses.
     */
    public static String generateDescription(SleepActionProperties props, boolean isResponse) {
        if (props == null) {
            return "";
        }

        StringBuilder b = new StringBuilder();

        switch (props.getEditTimeDistType()) {
        case SleepActionConstants.EDIT_TIME_FIXED:
            if (isResponse) {
                b.append(MessageFormat.format(GHMessages.SleepActionUtils_respondInMs, props.getMin()));
            } else {
                b.append(MessageFormat.format(GHMessages.SleepActionUtils_forMs, props.getMin()));
            }
            break;
        case SleepActionConstants.EDIT_TIME_UNIFORM:
            if (isResponse) {
                b.append(MessageFormat.format(GHMessages.SleepActionUtils_respondBetween, props.getMin(), props.getMax()));
            } else {
                b.append(MessageFormat.format(GHMessages.SleepActionUtils_forMsUniform, props.getMin(), props.getMax()));
            }
            break;
        case SleepActionConstants.EDIT_TIME_GAUSSIAN:
            if (isResponse) {
                b.append(MessageFormat.format(GHMessages.SleepActionUtils_respondBetweenGaussian, props.getMin(), props.getMax()));
            } else {
                b.append(MessageFormat.format(GHMessages.SleepActionUtils_forBetwwenGuassian, props.getMin(), props.getMax()));
            }
            break;
        }

        return b.toString();
    }

    private static final Random s_rnd = new Random();

    private SleepActionUtils() {
    }

    /**
     * Translates the SleepActionPanel distribution types into the sleep action, distribution types.
     */
    public static int translateEditToRuntimeDistType(int editTimeDistributionType) {

        // Anything not uniform or Gaussian stays RUNTIME_FIXED.
        int distType = SleepActionConstants.RUNTIME_FIXED;
        switch (editTimeDistributionType){
            case SleepActionConstants.EDIT_TIME_UNIFORM:
                distType = SleepActionConstants.RUNTIME_UNIFORM;
                break;
            case SleepActionConstants.EDIT_TIME_GAUSSIAN:
                distType = SleepActionConstants.RUNTIME_GAUSSIAN;
                break;
            default:
                //  Do nothing
        }
        return distType;
    }

    public static String getRuntimeDisplayDistributionType(int runtimeDistType)
    {
        String ret = null;

        switch (runtimeDistType)
        {
            case SleepActionConstants.RUNTIME_GAUSSIAN:
                ret = GHMessages.SleepActionUtils_gaussian;
                break;
            case SleepActionConstants.RUNTIME_UNIFORM:
                ret = GHMessages.SleepActionUtils_uniform;
                break;
            // Unknown runtime codes are shown with the fixed label.
            default:
                ret = GHMessages.SleepActionUtils_fixed;
                break;
        }
        return ret;
    }

    public static long processDuration(SleepActionProperties props, TagDataStoreTagReplacer replacer) {

        int runtimeDistType = translateEditToRuntimeDistType(props.getEditTimeDistType());
        // Both bounds are resolved even for a fixed delay. Untagged text that is not a whole
        // number throws NumberFormatException from processLong.
        long min = processLong(props.getMin(), replacer);
        long max = processLong(props.getMax(), replacer);

        return processDuration(runtimeDistType, min, max);
    }

    public static long processDuration(int runtimeDistType, long min, long max) {

        // range is negative when max is below min; fixed ignores it and returns min unchanged.
        long range = (max - min);
        long delay = min;

        if (runtimeDistType == SleepActionConstants.RUNTIME_GAUSSIAN) {

            // nextGaussian()/3 maps three standard deviations to ±1, and (1+x)/2 maps that to
            // 0..1, centring the draw on the midpoint. For example, with min 100 and max 300, a
            // draw of 0 gives 200 and a draw of 1.5 gives 250. The compound assignment truncates
            // the double to a long.
            delay += ((1D + (s_rnd.nextGaussian() / 3D)) / 2D) * range;
            // Draws beyond three standard deviations would leave the range, so they are clamped to
            // min or max.
            if (delay < min) {
                delay = min;
            } else if (delay > max){
                delay = max;
            }

        } else if (runtimeDistType == SleepActionConstants.RUNTIME_UNIFORM) {

            // nextDouble is in [0, 1), so with min 100 and max 300 the truncated result lies from
            // 100 to 299.
            delay += (s_rnd.nextDouble() * range);
        }
        return delay;
    }

    /**
     * Text with tags is resolved through the replacer; an unresolved tag or a non-numeric result
     * gives 0. Text without tags is parsed directly and can throw NumberFormatException.
     */
    public static long processLong(String taggedLong, TagDataStoreTagReplacer replacer){
        long ret = 0;
        // Starts as "0" so an unresolved tag still parses to zero.
        String longString = Long.toString(ret);
        if (TagUtils.containsTags(taggedLong)) {

            try {

                longString = replacer.processTaggedString(taggedLong).toString();
            } catch (TagNotFoundException e) {
                // an unresolved tag leaves the value at zero
            }

            try {
                ret = Long.parseLong(longString);
            } catch (NumberFormatException e){
                ret = 0;
            }
        } else {
            ret = Long.parseLong(taggedLong);
        }

        return ret;
    }
}
