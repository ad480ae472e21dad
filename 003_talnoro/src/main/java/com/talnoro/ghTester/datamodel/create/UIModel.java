/*
 * Holds attribute, entity, reference type and samples for message field nodes in stages. Setter
 * writes land in a per-node template bean, and the first read through getBean or the getter turns
 * that template into a published UserBean. Edits on a published bean record it under a fuzzy path
 * identifier, so later nodes with the same identifier inherit its values. Node maps use identity,
 * so equal but distinct nodes keep separate beans, and id regexes are shared per entity and
 * attribute pair.
 */
package com.talnoro.ghTester.datamodel.create;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.ghTester.datamodel.wizard.entity.Attribute;
import com.talnoro.ghTester.datamodel.wizard.entity.Entity;
import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class UIModel {

    /**
     * Keyed by fuzzy identifier and filled only by the overridden setters of published beans, so a
     * node inherits values only after another node with the same identifier has been edited.
     */
    private final Map<String, Bean> similar = new HashMap<String, Bean>();
    private final Map<MessageFieldNode, Bean> template = new IdentityHashMap<MessageFieldNode, Bean>();
    private final Map<MessageFieldNode, UserBean> published = new IdentityHashMap<MessageFieldNode, UserBean>();

    /**
     * Every read goes through getBean, so the first read for a node publishes it and consumes its
     * template bean.
     */
    private final BeanGetter GETTER = new BeanGetter() {
        @Override public String getAttribute(MessageFieldNode node) { return getBean(node).getAttribute(); }
        @Override public String getEntity(MessageFieldNode node)    { return getBean(node).getEntity(); }
        @Override public String getReferenceType(MessageFieldNode node) { return getBean(node).getReferenceType(); }
        @Override public String getIdRegex(MessageFieldNode node) { return getBean(node).getIdRegex(); }
    };
    /**
     * Writes go to the template bean, creating one if absent; once a node is published, getBean
     * returns the stored UserBean and no longer reads template for it.
     */
    private final BeanSetter SETTER = new BeanSetter() {
        @Override public void setAttribute(MessageFieldNode node, String attribute) { getTemplateBean(node).setAttribute(attribute); }
        @Override public void setEntity(MessageFieldNode node, String entity) { getTemplateBean(node).setEntity(entity); }
        @Override public void setReferenceType(MessageFieldNode node, String referenceType) { getTemplateBean(node).setReferenceType(referenceType); }
        @Override public void setSamples(MessageFieldNode node, List<? extends String> samples)   { getTemplateBean(node).setSamples(samples); }
    };
    /**
     * Shared by all UserBeans of this model and keyed by entity and attribute joined with a tab.
     */
    private final Map<String, String> idRegexs = new HashMap<String, String>();

    static class Bean {
        private String attribute;
        private String entity;
        private String referenceType;
        private List<String> samples = Collections.emptyList();

        /**
         * With no template bean every field stays null and samples stay empty, even if a similar
         * bean is given. Otherwise attribute, entity and reference type come from similar when
         * present, else from the template, while samples always come from the template.
         */
        public Bean(Bean similar, Bean published) {
            if (published != null) {
                if (similar == null) {
                    similar = published;
                }

                this.attribute = similar.attribute;
                this.entity = similar.entity;
                this.referenceType = similar.referenceType;
                this.samples = published.samples;
            }
        }

        String getAttribute() {
            return this.attribute;
        }
        String getEntity() {
            return this.entity;
        }
        String getReferenceType() {
            return this.referenceType;
        }
        List<String> getSamples() {
            return this.samples;
        }

        final void setAttribute(Attribute attribute) {
            setAttribute(attribute == null ? null : attribute.name());
        }
        void setAttribute(String attribute) {
            // Null clears the value, while empty or whitespace-only text throws; entity and
            // reference type follow the same rule.
            if (attribute != null && attribute.trim().isEmpty()) {
                throw new IllegalArgumentException("blank not allowed");
            }
            this.attribute = attribute;
        }
        final void setEntity(Entity entity) {
            setEntity(entity == null ? null : entity.name());
        }
        void setEntity(String entity) {
            if (entity != null && entity.trim().isEmpty()) {
                throw new IllegalArgumentException("blank not allowed");
            }
            this.entity = entity;
        }
        void setReferenceType(String referenceType) {
            if (referenceType != null && referenceType.trim().isEmpty()) {
                throw new IllegalArgumentException("blank not allowed");
            }
            this.referenceType = referenceType;
        }
        void setSamples(List<? extends String> samples) {
            // Null becomes an empty list; other input is copied into a new ArrayList.
            this.samples = samples == null ? Collections.<String>emptyList() : new ArrayList<String>(samples);
        }
    }

    class UserBean extends Bean {

        public UserBean(Bean similar, Bean published) {
            super(similar, published);
        }

        String getIdRegex() {
            if (getEntity() != null) {
                return idRegexs.get(getRegexKey());
            }
            return null;
        }
        /**
         * For entity Order and attribute id the key is Order, a tab, then id; a null attribute is
         * appended as the text null.
         */
        private String getRegexKey() {
            return new StringBuilder().append(getEntity()).append("\t").append(getAttribute()).toString();
        }
        /**
         * Does nothing while the entity is null; a null regex removes the entry for the current
         * key.
         */
        void setRegexId(String regex) {
            if (getEntity() != null) {
                if (regex == null) {
                    idRegexs.remove(getRegexKey());
                } else {
                    idRegexs.put(getRegexKey(), regex);
                }
            }
        }
    }

    /**
     * Builds the UserBean lazily from the bean stored under the node's fuzzy identifier and the
     * node's template bean, removing that template so it is consumed once.
     */
    public UserBean getBean(final MessageFieldNode node) {
        UserBean userBean = published.get(node);
        if (userBean == null) {
            final String id = getFuzzyIdentifier(node);
            published.put(node, userBean = new UserBean(similar.get(id), template.remove(node)) {
                // Each override registers this bean under the fuzzy identifier before delegating,
                // so registration happens even when the delegate throws on a blank value.
                @Override void setAttribute(String attribute) {
                    similar.put(id, this);
                    super.setAttribute(attribute);
                }
                @Override void setEntity(String entity) {
                    similar.put(id, this);
                    // Renaming runs before the entity changes, while the old name can still be
                    // read to match template beans.
                    renameType(getEntity(), entity);
                    super.setEntity(entity);
                }
                @Override void setReferenceType(String referenceType) {
                    similar.put(id, this);
                    super.setReferenceType(referenceType);
                }
            });
        }
        return userBean;
    }

    /**
     * Skipped when the new name is null or blank. Matching uses null-safe equality, so when the
     * old entity is null, every template bean whose entity or reference type is still null
     * receives the new name.
     */
    protected void renameType(String oldEntity, String newEntity) {
        if (StringUtils.isNotBlank(newEntity)) {
            for (Bean t : template.values()) {
                if (ObjectUtils.equals(oldEntity, t.getEntity())) {
                    t.setEntity(newEntity);
                }
                if (ObjectUtils.equals(oldEntity, t.getReferenceType())) {
                    t.setReferenceType(newEntity);
                }
            }
        }
    }

    private String getFuzzyIdentifier(MessageFieldNode node) {
        StringBuilder fuzzyId = new StringBuilder();
        // The identifier spans at most four names: the node plus up to three ancestors.
        buildFuzzyIdentifier(fuzzyId, node, 0, 3/*rng*/);
        return fuzzyId.substring(1);
    }

    private void buildFuzzyIdentifier(final StringBuilder fuzzyId, final MessageFieldNode node, final int current, final int max) {
        // check we have a meaningfull name
        PairValue<Boolean, String> nameInfo = getName(node);
        // A name starting with a brace stops the climb; otherwise the parent is visited first, so
        // ancestors come before the node. For unbraced c under b under root a the result is a/b/c;
        // if b were {b}, it would be {b}/c.
        if (!nameInfo.getFirst() && current < max && node.getParent() != null) {
            buildFuzzyIdentifier(fuzzyId, node.getParent(), current + 1, max);
        }
        fuzzyId.append('/');
        fuzzyId.append(nameInfo.getSecond());
    }

    private PairValue<Boolean, String> getName(final MessageFieldNode node) {
        String annPath = new ContextAwareNameProvider().getName(node);
        return PairValue.of(StringUtils.startsWith(annPath, "{"), annPath);
    }

    interface BeanGetter {

        String getAttribute(MessageFieldNode node);

        String getEntity(MessageFieldNode node);

        String getReferenceType(MessageFieldNode node);

        String getIdRegex(MessageFieldNode node);
    }

    interface BeanSetter {

        void setAttribute(MessageFieldNode node, String attribute);
        void setEntity(MessageFieldNode node, String entity);
        void setReferenceType(MessageFieldNode node, String referenceType);
        void setSamples(MessageFieldNode nodeId, List<? extends String> samples);
    }

    /**
     * Returns null for every value, so subclasses override only the lookups they need.
     */
    abstract static class AbstractBeanGetter implements BeanGetter {

        @Override public String getAttribute(MessageFieldNode node) { return null; }
        @Override public String getEntity(MessageFieldNode node)    { return null; }
        @Override public String getReferenceType(MessageFieldNode node) { return null; }
        @Override public String getIdRegex(MessageFieldNode node) { return null; }
    }

    BeanGetter getBeanGetter() { return GETTER; }

    BeanSetter getBeanSetter() { return SETTER; }

    /**
     * On the first write for a node, stores an empty bean with null fields and empty samples.
     */
    private Bean getTemplateBean(MessageFieldNode node) {
        Bean templateBean = template.get(node);
        if (templateBean == null) {
            template.put(node, templateBean = new Bean(null, null));
        }
        return templateBean;
    }
}
