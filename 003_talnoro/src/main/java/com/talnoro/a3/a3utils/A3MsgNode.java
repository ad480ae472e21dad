package com.talnoro.a3.a3utils;

public class A3MsgNode<T extends MessageFieldNode> implements Envelope<T> {
}
