package com.talnoro.ghTester.ant.vie.scenarios;

public enum StopStubsOption {
	NONE,
	ALL,
	OPERATIONS;

	/**
	 * Matches the supplied string to a {@code StopStubsOption} value
	 * @param stopStubsOption The string version of the {@code StopStubsOption} option
	 * @return The {@code StopStubsOption} option to be used
	 * @throws UnrecognisedStopStubOption If the string cannot be mapped to a {@code StopStubsOption}
	 */
	public static StopStubsOption fromString(String stopStubsOption) throws UnrecognisedStopStubOption {
		// Matches the whole constant name ignoring case, so "operations" gives OPERATIONS.
		// Surrounding spaces or null match nothing and lead to the throw.
		for(StopStubsOption option : StopStubsOption.values()) {
			if(option.name().equalsIgnoreCase(stopStubsOption)) {
				return option;
			}
		}

		throw new UnrecognisedStopStubOption(stopStubsOption);
	}

	/**
     * Thrown when a string cannot be matched to an {@code StopStubsOption} value.
     */
    public static class UnrecognisedStopStubOption extends Exception {

    	private static final long serialVersionUID = 1L;

    	/**
    	 * The message carries the raw input, including "null".
    	 */
    	public UnrecognisedStopStubOption(String option) {
            super("Unable to convert option: " + option);
        }
    }
}
