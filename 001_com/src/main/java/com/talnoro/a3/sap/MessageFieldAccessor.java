/*
 * Read-only NodeAccessor over MessageField trees: a field has children only when containsMessage
 * is true, in which case its value is a Message whose indexed fields are the children, and leaf
 * fields report none.
 */
package com.talnoro.a3.sap;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;

import java.util.ArrayList;
import java.util.List;

public class MessageFieldAccessor extends NodeAccessor<MessageField> {

    @Override
    public Type getType(MessageField node) {
        // The field's type name is resolved through TypeManager to a native Type, which the base
        // get() uses to choose date, time or plain formatting.
        return TypeManager.INSTANCE.getNativeType(node.getType());
    }

    @Override
    protected Object getNodeValue(MessageField node) {
        return node.getValue();
    }
    
    @Override  
    protected void setNodeValue(MessageField node, Object value, Type type) {
        // Writes are rejected, so any set() through this accessor ends in this exception.
        throw new UnsupportedOperationException("MessageFieldAccessor does not supprot setNodeValue()");
    }
    

    @Override
    public MessageField getChild(MessageField parent, int index) {
        if (!parent.containsMessage()) {
            // A leaf has no children, so every index is out of range.
            throw new IndexOutOfBoundsException(parent.getName() + " does not contain any children");
        }
        return ((Message) parent.getValue()).get(index);
    }

    @Override
    public Iterable<MessageField> getChildren(MessageField parent) {
        // A new list is filled on each call; a leaf yields an empty list.
        List<MessageField> ret = new ArrayList<MessageField>();

        if (parent.containsMessage()) {
            Message parentMessage = (Message) parent.getValue();

            for (int i = 0; i < parentMessage.size(); i++) {
                ret.add(parentMessage.get(i));
            }

            return ret;
        } 
        return ret;
    }


    @Override
    public int getChildCount(MessageField parent) {
        if (parent.containsMessage()) {
            return ((Message) parent.getValue()).size();
        } 
        return 0;
    }

    @Override
    public String getName(MessageField node) {
        return node.getName();
    }

    @Override
    public String getMetaType(MessageField node) {
        return node.getMetaType();
    }
}
