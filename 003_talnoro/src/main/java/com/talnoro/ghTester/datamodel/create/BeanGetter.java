/*
 * Reads the entity name, attribute name, ID pattern and reference type for a message field node,
 * each as a string.
 */
package com.talnoro.ghTester.datamodel.create;

import com.talnoro.a3.a3utils.MessageFieldNode;

interface BeanGetter {
    String getEntity(MessageFieldNode node);
    String getAttribute(MessageFieldNode node);
    String getIdRegex(MessageFieldNode node);
    String getReferenceType(MessageFieldNode node);
}
