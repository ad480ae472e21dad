package com.talnoro.ghTester.ant;

import java.util.ArrayList;
import java.util.List;

/**
 * The additionalOptions element of the RunTests and GHTester tasks: the nested option elements, in
 * the order they were declared.
 */
public class AdditionalOptions {

    private final List<Option> options = new ArrayList<Option>();

    public void addOption(Option option) {
        options.add(option);
    }

    public List<Option> getOptions() {
        return options;
    }
}
