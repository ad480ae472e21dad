package com.talnoro.a3.messagetype;

public class MessageTypeComboBox {
}
