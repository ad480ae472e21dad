package com.talnoro.tags.context;

import com.talnoro.a3.a3utils.MessageFieldNode;

/** The message being edited, whose fields supply context tags to the editors of its field actions. */
public interface ITagContext {

	MessageFieldNode getHeader();

	MessageFieldNode getBody();
}
