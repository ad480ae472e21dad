package com.talnoro.a3.a3utils.fieldexpander;

public class DefaultCollapseSettings implements com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings {
}
