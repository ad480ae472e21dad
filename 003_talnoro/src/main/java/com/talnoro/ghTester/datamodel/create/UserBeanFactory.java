/*
 * Creates a user bean for each message field and reuses settings from earlier fields that have the
 * same fuzzy identity. Each bean takes entity and samples from the template bean it consumes from
 * the BeanStore. Attribute and reference type come from a fuzzy match when there is one, and the
 * new bean is registered back in the store. Fields must arrive grouped by message root, because
 * matching is tracked per root.
 */
package com.talnoro.ghTester.datamodel.create;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.UniqueNameGenerator;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class UserBeanFactory {
    private static final class ToAttribute implements Function<UserBean, String> {
        public String apply(UserBean bean) {
            return bean.getAttribute();
        }
    }

    private static final class IsEntity implements Predicate<UserBean> {
        private final String entity;

        private IsEntity(String entity) {
            this.entity = entity;
        }

        public boolean apply(UserBean bean) {
            return StringUtils.equals(entity, bean.getEntity());
        }
    }

    private final FuzzyBeanIdentifier fuzzyIdentifier = new FuzzyBeanIdentifier();
    private final Map<String, String> idRegexs = new HashMap<String, String>();
    /**
     * fuzzyMap keeps the latest bean per fuzzy id; used holds the beans made under the current
     * root; roots lists roots in the order first seen.
     */
    private final Map<String, UserBean> fuzzyMap = new HashMap<String, UserBean>();
    private final Set<UserBean> used = new HashSet<UserBean>();
    private final LinkedList<MessageFieldNode> roots = new LinkedList<MessageFieldNode>();
    private final BeanStore store;

    public UserBeanFactory(BeanStore store) {
        this.store = store;
    }

    public UserBean create(MessageFieldNode node) {
        String id = fuzzyIdentifier.identify(node);
        Bean configBean = this.fuzzyMap.get(id);

        MessageFieldNode root = MessageFieldNodes.getRoot(node);
        // Within one root, a match already used there is dropped and its id is not recorded, so
        // two identical fields in one message get separate beans.
        if (roots.peekLast() == root) {
            // trying to assign an identical node
            if (this.used.contains(configBean)) {
                id = null;
                configBean = null;
            }
        } else {
            // this is a new root
            if (roots.contains(root)) {
                throw new AssertionError();
            }
            roots.addLast(root);
            used.clear();
        }

        boolean fuzzyMatched = configBean != null;

        String attrib = null;
        String entity = null;
        String refType = null;
        List<String> samples = Collections.emptyList();

        // The template bean is removed from the store, so each one is consumed by at most one
        // create. Without it, all values stay null and samples stay empty, even on a fuzzy match.
        Bean templateBean = this.store.removeTemplateBean(node);
        if (templateBean != null) {
            if (configBean == null) {
                configBean = templateBean;
            }

            attrib = configBean.getAttribute();
            entity = templateBean.getEntity();
            refType = configBean.getReferenceType();
            samples = templateBean.getSamples();
        }

        // Only unmatched attributes are renamed to be unique within their entity; a matched one
        // keeps the earlier bean's name.
        if (!fuzzyMatched) {
            attrib = makeAttributeUnique(attrib, entity);
        }

        UserBean userBean = new UserBean(attrib, entity, refType, samples, this);
        this.used.add(userBean);

        if (id != null) {
            this.fuzzyMap.put(id, userBean);
        }

        this.store.setUserBean(node, userBean);

        return userBean;
    }

    BeanStore getBeanStore() {
        return store;
    }

    String getIdRegex(String regexKey) {
        return idRegexs.get(regexKey);
    }

    void removeIdRegex(String regexKey) {
        idRegexs.remove(regexKey);
    }

    void putIdRegex(String regexKey, String regex) {
        idRegexs.put(regexKey, regex);
    }

    /**
     * Null stays null. Other names are checked against the attributes of the store's user beans
     * with the same entity, read through lazy Guava views.
     */
    private String makeAttributeUnique(String attribute, String entity) {
        if (attribute == null) {
            return attribute;
        }

        Collection<String> existingNames = Collections2.transform(
                Collections2.filter(store.getUserBeans(), new IsEntity(entity)),
                new ToAttribute());

        return UniqueNameGenerator.generateIndexed(attribute, existingNames, "", "", "");
    }
}
