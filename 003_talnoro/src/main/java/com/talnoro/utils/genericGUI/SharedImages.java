/*
 * Names the shared icons by file name. Each constant's getFullPath joins the common images folder
 * to that file name to give the icon's class-path resource path.
 */
package com.talnoro.utils.genericGUI;

/**
 * The icons that many screens share, by their class-path resource path. Load them with
 * {@link ImageRegistry#getImage(SharedImages)}.
 */
public enum SharedImages {
	ADD("add.png"),
	ARROW_DOWN("arrow_down_green.png"),
	ARROW_UP("arrow_up_green.png"),
	BROWSE("browse.png"),
	CHECK("check.png"),
	CLEAR("clear.gif"),
	COPY("copy.png"),
	CUT("cut.png"),
	DELETE("delete.png"),
	DELETE_2("removecurrent.gif"),
	DELETE_2_ALL("removeall.gif"),
	ECORE("Ecore.gif"),
	EXPORT("Export16.gif"),
	FOLDER_GROUPING("newfolder.gif"),
	IMPORT("Import16.gif"),
	JGIT_CHECKOUT("gitcheckout.png"),
	JGIT_COMMIT("gitcommit.png"),
	JGIT_PULL("gitpull.png"),
	MESSAGE("message.png"),
	NEW("new.png"),
	OPEN("open.png"),
	PASTE("paste.png"),
	PROJECT_OPEN("project.png"),
	REFRESH("refresh.png"),
	REPAIR_DISABLE_FILTER("repair_disable_filter.png"),
	REPAIR_DISABLE_VALIDATION("repair_disable_validation.png"),
	REPAIR_ENABLE_FILTER("repair_enable_filter.png"),
	REPAIR_ENABLE_VALIDATION("repair_enable_validation.png"),
	RIT("RIT_16.png"),
	SAVE("save.png"),
	SOURCE_CONTROL("sourcecontrol.png"),
	STRING("string.png"),
	TEST_DATA("testdata.png"),
	TEST_SMALL("test.png"),
	TOOLBOX("toolbox.png"),
	VIEW("view.png"),
	WARNING("warning2.gif");

	/**
	 * Ends with a slash so that getFullPath can append a bare file name; for example, SAVE yields
	 * com/talnoro/ghTester/images/save.png.
	 */
	private static final String IMAGES = "com/talnoro/ghTester/images/";

	private final String m_name;

	private SharedImages(String name) {
		m_name = name;
	}

	/**
	 * @return the class-path resource path of the icon.
	 */
	public String getFullPath() {
		return IMAGES + m_name;
	}
}
