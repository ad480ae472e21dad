/*
 * Runs headless, so only Swing objects that need no display are built. Each test feeds literal
 * values to a static helper and checks the exact result.
 */
package com.talnoro.utils.genericGUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules behind the screens' small helpers: missing icons, colours kept as text, the row to
 * select after a delete, and radio buttons chosen by enum name.
 */
class GeneralGUIUtilsTest {

	/**
	 * The constant names double as the radio buttons' action commands.
	 */
	enum Choice {
		LINK, COPY
	}

	@BeforeAll
	static void headless() {
		// Set once before the tests so Swing objects can be created without a display.
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	void aMissingIconIsAnEmptyIconSoTheScreenStillOpens() {
		// A resource that does not exist yields a 16-pixel placeholder icon instead of null.
		ImageIcon icon = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/no_such_image.png");
		assertEquals(16, icon.getIconWidth());
		// A different missing resource returns the identical placeholder object, so missing icons
		// share one instance.
		assertSame(icon, GeneralGUIUtils.getIcon("com.talnoro.ghTester", "no/such/image.gif"));
		assertEquals(16, ImageRegistry.getImage(SharedImages.DELETE).getIconHeight());
	}

	@Test
	void coloursRoundTripThroughText() {
		Color c = new Color(12, 200, 7);
		// Colour to text and back restores the same red, green and blue.
		assertEquals(c, GeneralGUIUtils.getColorFromString(GeneralGUIUtils.getStringFromColor(c)));
		assertEquals(new Color(0x102030), GeneralGUIUtils.getColorFromString("#102030"));
		// Unparsable text, and a list with only two parts, both give null rather than a colour.
		assertNull(GeneralGUIUtils.getColorFromString("not a colour"));
		assertNull(GeneralGUIUtils.getColorFromString("1,2"));
		// A black background gets white text.
		assertEquals(Color.WHITE, GeneralGUIUtils.getForgroundForBackground(Color.BLACK));
	}

	@Test
	void afterADeleteTheNextRowOrTheNewLastIsSelected() {
		// With 5 and 2 the index 2 is kept, now holding the next row. With 5 and 5 it falls back
		// to 4, the new last row. With 0 and 0 nothing can be selected, so the result is -1.
		assertEquals(2, GeneralGUIUtils.getIndexToSelectAfterDelete(5, 2));
		assertEquals(4, GeneralGUIUtils.getIndexToSelectAfterDelete(5, 5));
		assertEquals(-1, GeneralGUIUtils.getIndexToSelectAfterDelete(0, 0));
	}

	@Test
	void radioButtonsAreChosenByTheirEnumName() {
		ButtonGroup group = new ButtonGroup();
		for (Choice c : Choice.values()) {
			JRadioButton b = new JRadioButton(c.name());
			b.setActionCommand(c.name());
			group.add(b);
		}
		// No button is selected yet, so the lookup gives null.
		assertNull(GeneralGUIUtils.getButtonSelection(group, Choice.class));
		GeneralGUIUtils.setButtonSelection(group, Choice.COPY.name());
		// The selection is set by action command, which the loop made equal to the enum name, and
		// it reads back as the enum constant.
		assertEquals(Choice.COPY, GeneralGUIUtils.getButtonSelection(group, Choice.class));
	}
}
