package com.talnoro.fieldactions.value.messageChildrenAction;

public class MessageChildrenAction extends com.talnoro.fieldactions.FieldAction {
}

