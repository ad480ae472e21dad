/*
 * Subscriber message field node for one expected result-set column, built by TableColumn and
 * processed against each value. It mirrors TableCellMessageFieldNode but uses validation-disabled
 * inbound grid field actions.
 */
package com.talnoro.ghTester.resources.sql;

import com.talnoro.a3.a3utils.InboundGridFieldActionFactory;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNode;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldActionFactory;
import com.talnoro.type.Type;

public class TableColumnMessageFieldNode extends SubscriberMessageFieldNode {
    public TableColumnMessageFieldNode() {
        super();
    }

    public TableColumnMessageFieldNode(String name, Type type, Config config) {
        super(name, type);

        // Restoring after super(name, type) lets saved state override those values; TableColumn
        // passes null when it has no config.
        if (config != null) {
            MessageFieldNodeConfigSerializer.restoreState(this, config);
        }
    }

    public TableColumnMessageFieldNode(String name, Type type) {
        this(name, type, null);
    }

    public FieldActionFactory getFieldActionFactory() {
        return InboundGridFieldActionFactory.DEFAULT_VALIDATION_DISABLED;
    }
}
