package com.talnoro.a3.soap.wsdl.gui;

public final class WSDLRootSelection {
}
