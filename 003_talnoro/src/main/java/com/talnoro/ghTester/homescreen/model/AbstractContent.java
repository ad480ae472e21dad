/*
 * Base for home-screen content: gives a default for blank conditions, runs activation and then
 * notifies listeners, and defaults the tile format to STANDARD.
 */
package com.talnoro.ghTester.homescreen.model;

import com.talnoro.ghTester.homescreen.ConditionEvaluator;
import com.talnoro.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractContent implements Content {
    private final List<ContentActivationListener> listeners = new ArrayList<>();

    @Override
    public boolean evaluateCondition(ConditionEvaluator evaluator) {
        // A blank or null condition counts as met without calling the evaluator.
        if (StringUtils.isBlankOrNull(getCondition())) {
            return true;
        }
        return evaluator.evaluateCondition(getCondition());
    }

    @Override
    public final void activate() {
        // Subclass work runs first, so listeners are notified only after doActivate returns
        // normally; an exception skips the notification.
        doActivate();
        fireContentActivated();
    }

    protected abstract void doActivate();

    @Override
    public final void addActivationListener(ContentActivationListener listener) {
        // Duplicates are not checked; a listener added twice is notified twice, and remove drops
        // one occurrence.
        listeners.add(listener);
    }

    @Override
    public final void removeActivationListener(ContentActivationListener listener) {
        listeners.remove(listener);
    }

    private final void fireContentActivated() {
        for (ContentActivationListener l : listeners) {
            l.contentActivated(this);
        }
    }

    @Override
    public TileFormat getTileFormat() {
        return TileFormat.STANDARD;
    }
}
