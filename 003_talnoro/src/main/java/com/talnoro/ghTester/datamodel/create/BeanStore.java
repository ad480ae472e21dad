/*
 * Keeps two maps from message field nodes to beans: published user beans and editable template
 * beans. A template is created on first request and can be removed later, and both maps can be
 * read as copied lists.
 */
package com.talnoro.ghTester.datamodel.create;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

class BeanStore {

    private final Map<MessageFieldNode, UserBean> userBeans;
    private final Map<MessageFieldNode, Bean> template;

    public BeanStore() {
        // IdentityHashMap compares nodes by reference, so two distinct nodes that are equal by
        // equals() still get separate entries.
        this.userBeans = new IdentityHashMap<MessageFieldNode, UserBean>();
        this.template = new IdentityHashMap<MessageFieldNode, Bean>();
    }

    public UserBean getUserBean(MessageFieldNode node) {
        return this.userBeans.get(node);
    }

    public void setUserBean(MessageFieldNode node, UserBean bean) {
        this.userBeans.put(node, bean);
    }

    /**
     * Lazily creates an empty Bean (all fields null, no samples) on the first call for a node and
     * returns that same instance on later calls, so edits made to it stay in the store.
     */
    public Bean getOrCreateTemplate(MessageFieldNode node) {
        Bean rval = this.template.get(node);
        if (rval == null) {
            rval = new Bean();
            this.template.put(node, rval);
        }
        return rval;
    }

    public Bean removeTemplateBean(MessageFieldNode node) {
        return this.template.remove(node);
    }

    public Collection<Bean> getTemplateBeans(){
        // Returns a new list, so the caller can iterate it while templates are added or removed
        // without failing.
        return new ArrayList<>(this.template.values());
    }

    public Collection<UserBean> getUserBeans(){
        return new ArrayList<>(this.userBeans.values());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // User beans are printed under the label published.
        builder.append("BeanStore [published=\n");
        for(UserBean u : this.userBeans.values()){
            builder.append(u);
            builder.append("\n");
        }
        builder.append("template=\n");
        for(Bean b : this.template.values()){
            builder.append(b);
            builder.append("\n");
        }
        builder.append("]");
        return builder.toString();
    }

}
