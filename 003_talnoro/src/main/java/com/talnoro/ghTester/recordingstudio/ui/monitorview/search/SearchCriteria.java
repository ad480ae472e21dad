package com.talnoro.ghTester.recordingstudio.ui.monitorview.search;

/**
 * How a search of the recorded events looks: whether it also searches the message headers, and
 * whether the text searched for is a regular expression.
 */
final class SearchCriteria {

    private final boolean searchHeader;
    private final boolean useRegex;

    SearchCriteria(boolean searchHeader, boolean useRegex) {
        this.searchHeader = searchHeader;
        this.useRegex = useRegex;
    }

    boolean isSearchHeader() {
        return searchHeader;
    }

    boolean isUseRegex() {
        return useRegex;
    }
}
