package com.talnoro.a3.soap;

public class SOAPPluginManager {
}
