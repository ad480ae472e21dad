package com.talnoro.ghTester.component.model.testgeneration;

/**
 * This defines the interface to the functionality of POJO command that will generate the contents of the message.
 */
public interface IContentsCommand extends Comparable<IContentsCommand> {

	/**
	 * Call to get the number of elements that will be generated.
	 * @return the number of elements that will be generated
	 */
	public int getContentsCount();

	/**
	 * This will generate a number of contents according to the number of elements
	 * @param index the index of the content to be generated
	 * @return The generated contents
	 */
	public Object generateContents(int index);

	/**
	 * If the command has user user editable value such as the const then this method will return the value.
	 *
	 * @return the value if there is one otherwise null.
	 */
	public String getValue();

	/**
	 * Sets the user editable value such as the const.
	 *
	 * @param value the new value
	 */
	public void setValue(String value);

	/**
	 * Is the command "user" editable
	 *
	 * @return true if the command can be edited with getValue and setValue
	 */
	public boolean isEditable();

	/**
	 * Label for the command; EnumerationContentsCommand also sorts by it.
	 */
	public String getDisplayName();
	/**
	 * Short text for the content at index, from 0 to getContentsCount() - 1.
	 */
	public String getDisplayDescription(int index);
}
