/*
 * Describes a connection to a registry: its ID, host, port and credentials, a description, the
 * content types it supports, and a Swing panel built for a chosen URI and content type with the
 * help of a manager. ForwardingRegistryResource wraps another resource and passes every call to
 * it, so a subclass can override a few methods and inherit the rest.
 */
package com.talnoro.ghTester.resources.registry;

import java.util.Collection;

import javax.swing.JPanel;

public interface IRegistryResource {

  String getID();
  
  String getPort();
  String getHostName();

  void setPassword(String password);
  String getPassword();
  String getUsername();

  String getSelfDescribingDescription();
  
  Collection<String> getSupportedContentTypes();
  
  JPanel getControl(IRegistryResourceManager manager, String selectedUri, String contentType);
  
  static class ForwardingRegistryResource implements IRegistryResource {

    private final IRegistryResource delegate;

    public ForwardingRegistryResource(IRegistryResource delegate) {
      this.delegate = delegate;
    }

    @Override
    public String getID() {
      return delegate.getID();
    }

    @Override
    public String getPort() {
      return delegate.getPort();
    }

    @Override
    public String getHostName() {
      return delegate.getHostName();
    }

    @Override
    public void setPassword(String password) {
      delegate.setPassword(password);
    }

    @Override
    public String getPassword() {
      return delegate.getPassword();
    }

    @Override
    public String getUsername() {
      return delegate.getUsername();
    }

    @Override
    public String getSelfDescribingDescription() {
      return delegate.getSelfDescribingDescription();
    }

    @Override
    public Collection<String> getSupportedContentTypes() {
      return delegate.getSupportedContentTypes();
    }

    @Override
    public JPanel getControl(IRegistryResourceManager resManager, String selectedUri, String contentType) {
      return delegate.getControl(resManager, selectedUri, contentType);
    }

    /**
     * Unlike the field, this walks through any chain of nested forwarders and returns the
     * innermost resource that is not itself a forwarder; for A wrapping B wrapping R it returns R.
     */
    public IRegistryResource delegate() {
      IRegistryResource ret = delegate;
      while (ret instanceof ForwardingRegistryResource) {
        ret = ((ForwardingRegistryResource) ret).delegate;
      }
      return ret;
    }
  }
}
