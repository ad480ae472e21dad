package com.talnoro.a3.proxyextension;

public interface ProxyExtension {
}
