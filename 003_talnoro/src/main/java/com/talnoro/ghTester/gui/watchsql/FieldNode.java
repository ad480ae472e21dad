/*
 * Subscriber message field node used for rows of the watch-SQL values tables. Its only change is
 * to always return the DEFAULT_VALIDATION_DISABLED field-action factory instead of the inherited
 * one.
 */
package com.talnoro.ghTester.gui.watchsql;

import com.talnoro.a3.a3utils.InboundGridFieldActionFactory;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNode;
import com.talnoro.fieldactions.FieldActionFactory;
import com.talnoro.type.Type;

public class FieldNode extends SubscriberMessageFieldNode implements Cloneable {

    public FieldNode() {
        super();
    }
    public FieldNode(final String name, final Type type) {
        super(name, type);
    }

    @Override
    public FieldActionFactory getFieldActionFactory() {
        return InboundGridFieldActionFactory.DEFAULT_VALIDATION_DISABLED;
    }

}
