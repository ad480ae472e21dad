/*
 * Plain attribute with no referenced entity; adds nothing to Attribute.
 */
package com.talnoro.ghTester.datamodel.wizard.entity;

class SimpleAttribute extends Attribute {

    SimpleAttribute(String name, boolean exists) {
        super(name, exists);
    }

}
