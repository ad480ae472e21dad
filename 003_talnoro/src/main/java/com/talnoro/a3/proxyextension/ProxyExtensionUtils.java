package com.talnoro.a3.proxyextension;

public final class ProxyExtensionUtils {
}
