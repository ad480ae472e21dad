/*
 * Holds, in final fields, the name, type, type description, field node and icon path for one
 * comparison tree row; the tree renderer reads its field node, value text and icon path.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.MessageFieldNode;

public class MessageNodeData {
    private final String m_name;
    private final String m_type;
    private final String m_typeDescription;
    private final MessageFieldNode m_data;
    private final String m_iconPath;

    public MessageNodeData(String name, String type, String typeDescription, MessageFieldNode data, String iconPath) {
        this.m_data = data;
        this.m_name = name;
        this.m_type = type;
        this.m_typeDescription = typeDescription;
        this.m_iconPath = iconPath;
    }

    /**
     * Uses the preprocessor expression when it is non-null and otherwise the plain expression.
     * Returns "" when there is no field node, though getExpression may still return null.
     */
    public String getData() {
        if (this.m_data != null) {
            String data = this.m_data.getPreProcessorExpression();
            if (data != null) {
                return data;
            } else {
                return this.m_data.getExpression();
            }
        } else {
            return "";
        }
    }

    public MessageFieldNode getMessageFieldNode() {
        return this.m_data;
    }

    public String getType() {
        return this.m_type;
    }

    public String getTypeDescription() {
        return this.m_typeDescription;
    }

    public String getName() {
        return this.m_name;
    }

    public String getIconPath() {
        return this.m_iconPath;
    }
}
