/*
 * Adapts a UserBean to the wizard's editable entity node and keeps the bean's entity, attribute
 * and reference type in step with the node. Construction resolves the entity from the bean's
 * entity name and the attribute from its attribute name through the EntityModel, then writes the
 * resolved objects back into the bean. Key status lives in the bean as an ID regex: a non-null
 * regex means the node is a key, and switching the key on derives a pattern from the first one or
 * two samples.
 */
package com.talnoro.ghTester.datamodel.create;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.datamodel.wizard.entity.Attribute;
import com.talnoro.ghTester.datamodel.wizard.entity.Entity;
import com.talnoro.ghTester.datamodel.wizard.entity.EntityModel;
import com.talnoro.ghTester.datamodel.wizard.model.EditableEntityNode;
import com.talnoro.ghTester.datamodel.wizard.model.EditableEntityNodeImpl;
import com.talnoro.ghTester.datamodel.wizard.model.KeyFormatAccess;
import com.talnoro.ghTester.datamodel.wizard.model.Node;
import com.talnoro.ghTester.datamodel.wizard.model.SamplesProvider;
import com.talnoro.ghTester.repair.message.RegexValidationRepairer;
import com.talnoro.lang.Provider;

import java.util.List;

import org.apache.commons.lang.ObjectUtils;

/**
 * {@link EditableEntityNode} backed by a {@link UserBean}.
 */
public class EditableEntityNodeBeanImpl extends EditableEntityNodeImpl implements SamplesProvider, KeyFormatAccess<EditableEntityNodeBeanImpl> {

    /**
     * Shared with every node built by make, so changes on derived nodes also update this bean.
     */
    private final UserBean bean;

    /**
     * @param node the message field node
     * @param bean user bean
     * @param entities editable model built so far
     */
    public EditableEntityNodeBeanImpl(MessageFieldNode node, UserBean bean, final EntityModel entities) {
        // The entity is resolved first because findAttribute needs it as the parent.
        this(node, entities.createEntity(bean.getEntity()), bean, entities);
    }

    private EditableEntityNodeBeanImpl(MessageFieldNode node, Entity parent, final UserBean bean, final EntityModel entities) {
        this(new Node.Identity(node), parent, findAttribute(node.isMessage(), parent, bean, entities), bean);
    }

    /**
     * Returns null when there is no parent entity. For a message node (complex) the attribute gets
     * a provider that creates the referenced entity from the bean's reference type only when
     * asked; otherwise a plain attribute is created.
     */
    private static Attribute findAttribute(boolean complex, Entity parent, final UserBean bean, final EntityModel entities) {
        if (parent == null) {
            return null;
        }
        final String name = bean.getAttribute();
        final Attribute attribute;
        if (complex) {
            attribute = parent.createAttribute(name, new Provider<Entity>() {
                @Override
                public Entity get() {
                    return entities.createEntity(bean.getReferenceType());
                }
            });
        } else {
            attribute = parent.createAttribute(name);
        }
        // If the attribute's name differs from the bean's, for example when createAttribute
        // returns null, the bean is updated to match; ObjectUtils.equals treats two nulls as
        // equal.
        if (!ObjectUtils.equals(name, attribute==null ? null : attribute.name())) {
            bean.setAttribute(attribute);
        }
        return attribute;
    }

    private EditableEntityNodeBeanImpl(Node.Identity identity, Entity entity, Attribute attribute, final UserBean bean) {
        super(identity, entity, attribute);
        // Runs after super so the bean reflects the exact entity and attribute the node holds; a
        // null entity or attribute clears the corresponding name.
        bean.setEntity(entity);
        bean.setAttribute(attribute);
        bean.setReferenceType(Attribute.referedTypeName(attribute));
        this.bean = bean;
    }

    @Override
    protected EditableEntityNode make(Node.Identity identity, Entity entity, Attribute attribute) {
        // Passes this node's bean on, so the new node rewrites the same bean's entity, attribute
        // and reference type.
        return make(identity, entity, attribute, this.bean);
    }

    private EditableEntityNodeBeanImpl make(Node.Identity identity, Entity entity, Attribute attribute, UserBean bean) {
        return new EditableEntityNodeBeanImpl(identity, entity, attribute, bean);
    }

    @Override
    public boolean isKey() {
        if (this.bean.getIdRegex() != null) {
            return true;
        }
        return false;
    }

    @Override
    public EditableEntityNodeBeanImpl setKey(boolean key) {
        // Only a change of state touches the format, so setKey(true) on a node that is already a
        // key keeps its current regex. With no samples initialFormat gives null, so the node stays
        // non-key.
        if (!isKey() && key) {
            return setFormat(initialFormat());
        } else if (isKey() && !key) {
            return setFormat(null);
        }
        return this;
    }

    @Override
    public String getFormat() {
        return this.bean.getIdRegex();
    }

    private String initialFormat(){
        if(samples().size()>0){
            String sample1 = samples().get(0);
            // With a single sample such as ["A12"], that same value is passed as both arguments.
            String sample2 = samples().size()>1 ? samples().get(1) : sample1;
            return RegexValidationRepairer.getGeneratedPattern(sample1, sample2);
        } else {
            return null;
        }
    }

    @Override
    public EditableEntityNodeBeanImpl setFormat(String format) {
        this.bean.setRegexId(format);
        return this;
    }

    @Override
    public List<String> samples() {
        return this.bean.getSamples();
    }

}
