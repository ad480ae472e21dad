package com.talnoro.fieldactions.value.messageTag;

public class MessageTagAction extends com.talnoro.fieldactions.FieldAction {
}

