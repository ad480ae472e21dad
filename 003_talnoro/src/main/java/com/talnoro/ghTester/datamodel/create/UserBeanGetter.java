/*
 * Implements BeanGetter by delegating to the user bean that the provider holds for each node. The
 * bean is fetched afresh on every call, so edits show up at once.
 */
package com.talnoro.ghTester.datamodel.create;

import com.talnoro.a3.a3utils.MessageFieldNode;

final class UserBeanGetter implements BeanGetter {

	private final BeanProvider beanProvider;

	public UserBeanGetter(BeanProvider beanProvider) {
		this.beanProvider = beanProvider;
	}

	@Override
	public String getAttribute(MessageFieldNode node) {
		return beanProvider.getUserBean(node).getAttribute();
	}
	@Override
	public String getEntity(MessageFieldNode node) {
		return beanProvider.getUserBean(node).getEntity();
	}
	@Override
	public String getIdRegex(MessageFieldNode node) {
		return beanProvider.getUserBean(node).getIdRegex();
	}
	@Override
	public String getReferenceType(MessageFieldNode node) {
		return beanProvider.getUserBean(node).getReferenceType();
	}

}
