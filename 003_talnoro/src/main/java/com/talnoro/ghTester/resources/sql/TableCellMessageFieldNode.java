/*
 * Subscriber message field node for one expected result-set cell, which TableCell wraps. Each
 * constructor sets the name and type, restores saved state from a non-null config over them, and
 * uses validation-enabled inbound grid field actions.
 */
package com.talnoro.ghTester.resources.sql;

import com.talnoro.a3.a3utils.InboundGridFieldActionFactory;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNode;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldActionFactory;
import com.talnoro.type.Type;

public class TableCellMessageFieldNode extends SubscriberMessageFieldNode {
    public TableCellMessageFieldNode() {
        super();
    }

    public TableCellMessageFieldNode(String name, Type type, Config config) {
        super(name, type);

        // A null config, as from the two-argument constructor, leaves only the name and type.
        if (config != null) {
            MessageFieldNodeConfigSerializer.restoreState(this, config);
        }
    }

    public TableCellMessageFieldNode(String name, Type type) {
        this(name, type, null);
    }

    public FieldActionFactory getFieldActionFactory() {
        return InboundGridFieldActionFactory.DEFAULT_VALIDATION_ENABLED;
    }
}
