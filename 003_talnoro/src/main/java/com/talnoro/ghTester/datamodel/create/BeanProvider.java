/*
 * Ties one BeanStore to the template setter and the user bean factory that share it, and to a
 * getter that reads back through this provider. getUserBean returns the stored user bean for a
 * node and falls back to the factory when the store has none.
 */
package com.talnoro.ghTester.datamodel.create;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Provides the current node to bean mappings.
 * @see Bean
 * @see UserBean
 * @see BeanGetter
 */
public class BeanProvider {

    /**
     * Passed to both the setter and the factory, so all of them work on the same node maps.
     */
    private final BeanStore store = new BeanStore();
    private final TemplateBeanSetter beanSetter = new TemplateBeanSetter(this.store);
    private final BeanGetter beanGetter = new UserBeanGetter(this);
    private final UserBeanFactory beanFactory = new UserBeanFactory(this.store);

    BeanGetter getBeanGetter() {
        return this.beanGetter;
    }

    TemplateBeanSetter getBeanSetter() {
        return this.beanSetter;
    }

    public UserBean getUserBean(MessageFieldNode node) {
        UserBean rval = this.store.getUserBean(node);
        if (rval == null) {
            rval = this.beanFactory.create(node);
        }
        return rval;
    }

}
