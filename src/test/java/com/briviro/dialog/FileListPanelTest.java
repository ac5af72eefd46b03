/*
 * Exercises FileListPanel inside a visible Frame and ScrollContainer, loading five rows of the
 * form name<size<date and then driving it only through its own listener methods: key presses,
 * mouse presses on row buttons, set positions and drag events. Every ActionEvent the panel fires
 * is recorded in commands, so a test can check which commands were or were not sent. The helper
 * click wraps a left press in a modifier key press and release, which is how the panel learns that
 * Ctrl or Shift is held. Popup contents are read back from the menus attached to a row button.
 */
package com.briviro.dialog;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FileListPanelTest {
	Frame frame;
	FileListPanel panel;
	/**
	 * Action commands fired by the panel, in order; setup registers the listener that fills it,
	 * and tests compare its toString.
	 */
	Vector commands = new Vector();

	@BeforeEach
	void show() throws Exception {
		Properties texts = new Properties();
		// Labels come from a classpath resource; Properties.load throws if it is absent, because
		// getResourceAsStream then returns null.
		texts.load(getClass().getResourceAsStream("/lang_en.txt"));
		frame = new Frame();
		ScrollContainer scroll = new ScrollContainer();
		panel = new FileListPanel();
		panel.setScrollPane(scroll);
		panel.loadProperties(texts);
		// With "/" as separator, names ending in it are folder rows, and such a row's label drops
		// the trailing separator (docs/ shows as docs).
		panel.setSeparator("/");
		panel.setLocalMode(true);
		panel.setOpenEnabled(true);
		panel.setActive(true);
		panel.setRightClickSelect(true);
		panel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commands.addElement(e.getActionCommand());
			}
		});
		scroll.add(panel);
		frame.add(scroll);
		frame.setSize(400, 300);
		// The frame is shown before rows are set so the labels have screen positions, which the
		// drag test reads with getLocationOnScreen.
		frame.setVisible(true);
		Vector rows = new Vector();
		// Each row is name, size and date joined by '<'; the parent entry has blank size and date
		// fields.
		rows.addElement("../< < ");
		rows.addElement("docs/< <2020-01-01 10:00");
		rows.addElement("alpha.txt<10<2020-01-02 10:00");
		rows.addElement("beta.txt<20<2020-01-03 10:00");
		rows.addElement("Bravo.txt<30<2020-01-04 10:00");
		// After setItems the first row is selected, so every test starts with ../ selected.
		panel.setItems(rows);
	}

	@AfterEach
	void close() {
		// Disposing releases the native frame so windows do not pile up across tests.
		frame.dispose();
	}

	/**
	 * Simulates a left click on a row: a non-zero modifierKey is pressed on the panel before the
	 * mouse press and released after it, so Ctrl or Shift is held for this one click only; 0 gives
	 * a plain click.
	 */
	void click(int row, int modifierKey) {
		if (modifierKey != 0) {
			panel.keyPressed(key(modifierKey, KeyEvent.CHAR_UNDEFINED));
		}
		ImageButton button = panel.getItemLabel(row);
		button.clickCount = 0;
		// Left button at (2,2) inside the row button, click count 1, not a popup trigger.
		button.mousePressed(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, 2, 2, 1, false));
		if (modifierKey != 0) {
			panel.keyReleased(key(modifierKey, KeyEvent.CHAR_UNDEFINED));
		}
	}

	/**
	 * Builds a KEY_PRESSED event on the panel with no modifiers; the tests also pass these same
	 * KEY_PRESSED events to keyReleased.
	 */
	KeyEvent key(int code, char c) {
		return new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, code, c);
	}

	/**
	 * Right-presses a row as a popup trigger and returns the action commands of the newest popup
	 * attached to its button, separators included as "-".
	 */
	Vector popupCommands(int row) throws Exception {
		ImageButton button = panel.getItemLabel(row);
		panel.mousePressed(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_MASK, 2, 2, 1, true));
		// AWT has no public getter for the popups added to a component, so the private Component
		// field is read by reflection and its last entry taken.
		Field popups = java.awt.Component.class.getDeclaredField("popups");
		popups.setAccessible(true);
		Vector menus = (Vector) popups.get(button);
		PopupMenu popup = (PopupMenu) menus.lastElement();
		Vector items = new Vector();
		for (int i = 0; i < popup.getItemCount(); i++) {
			MenuItem item = popup.getItem(i);
			items.addElement(item.getActionCommand());
		}
		return items;
	}

	@Test
	void rowsComeFromNameSizeDateStrings() {
		// Five input rows give five items, the parent entry included.
		assertEquals(5, panel.getItems().size());
		assertEquals("docs/", panel.getItemName(1));
		assertEquals("docs", panel.getItemLabel(1).getText());
		assertEquals("alpha.txt", panel.getItemAt(2));
		// Size 10 shows padded as "   10   ", while the folder's blank size shows as three spaces.
		assertEquals("   10   ", ((ImageButton) panel.sizeLabels.elementAt(2)).getText());
		assertEquals("   ", ((ImageButton) panel.sizeLabels.elementAt(1)).getText());
		assertEquals("2020-01-03 10:00", ((ImageButton) panel.dateLabels.elementAt(3)).getText());
		assertEquals("[../]", panel.getSelectedFiles().toString());
	}

	@Test
	void ctrlAndShiftClicksBuildTheSelection() {
		// A plain click on alpha.txt, then a Ctrl-click on Bravo.txt adds it; a second Ctrl-click
		// on the same row removes it again.
		click(2, 0);
		click(4, KeyEvent.VK_CONTROL);
		assertEquals("[alpha.txt, Bravo.txt]", panel.getSelectedFiles().toString());
		click(4, KeyEvent.VK_CONTROL);
		assertEquals("[alpha.txt]", panel.getSelectedFiles().toString());
		// The plain click sets docs/ as the anchor, so Shift-click on row 3 selects rows 1 to 3
		// inclusive.
		click(1, 0);
		click(3, KeyEvent.VK_SHIFT);
		assertEquals("[docs/, alpha.txt, beta.txt]", panel.getSelectedFiles().toString());
		// With the selection cleared and no anchor (selectedIndex -1), Shift-click selects just
		// the clicked row instead of a range.
		panel.clearSelection();
		panel.selectedIndex = -1;
		click(3, KeyEvent.VK_SHIFT);
		assertEquals("[beta.txt]", panel.getSelectedFiles().toString());
		panel.relayout();
		assertEquals("[../, docs/, alpha.txt, beta.txt, Bravo.txt]", panel.getSelectedFiles().toString());
	}

	@Test
	void arrowKeysAndTypeAheadMoveTheSelection() {
		// Down with nothing selected starts at row 0; Up at row 0 stays there.
		panel.clearSelection();
		panel.selectedIndex = -1;
		panel.keyPressed(key(KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
		assertEquals("[../]", panel.getSelectedFiles().toString());
		panel.keyPressed(key(KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
		assertEquals(0, panel.getSelectedIndex());
		// Type-ahead matches the first letter without regard to case: 'B' finds beta.txt at row 3,
		// and another 'b' moves on to the next match, Bravo.txt at row 4.
		panel.keyPressed(key(KeyEvent.VK_B, 'B'));
		assertEquals("[beta.txt]", panel.getSelectedFiles().toString());
		panel.keyPressed(key(KeyEvent.VK_B, 'b'));
		assertEquals("[Bravo.txt]", panel.getSelectedFiles().toString());
		// Down at the last row stays at 4, and 'b' from there wraps round to beta.txt.
		panel.keyPressed(key(KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
		assertEquals(4, panel.getSelectedIndex());
		panel.keyPressed(key(KeyEvent.VK_B, 'b'));
		assertEquals("[beta.txt]", panel.getSelectedFiles().toString());
	}

	@Test
	void popupOffersSingleFileItemsOnlyForOneRow() throws Exception {
		// One selected row gives the full menu; once the Ctrl-click adds beta.txt, PUTAS, OPEN,
		// RENAME and PROPERTIES drop out, leaving PUT, DELETE, the separator and SELECTALL.
		click(2, 0);
		Vector one = popupCommands(2);
		assertEquals("[PUT, PUTAS, OPEN, DELETE, RENAME, PROPERTIES, -, SELECTALL]", one.toString());
		click(3, KeyEvent.VK_CONTROL);
		Vector several = popupCommands(3);
		assertEquals("[PUT, DELETE, -, SELECTALL]", several.toString());
	}

	@Test
	void dragOverALaterChunkOrColumnFindsTheFolderAndScrollsToItAndAReleaseEndsTheDrag() {
		Vector rows = new Vector();
		// Fourteen files with a folder at row 11; itemsPerPanel is set before setItems so the rows
		// are built with chunks of three.
		for (int i = 0; i < 14; i++) {
			rows.addElement((i == 11 ? "zeta/" : "file" + i + ".txt") + "<1<2020-01-01 10:00");
		}
		panel.itemsPerPanel = 3;
		panel.setItems(rows);
		// Shrinks the frame and re-lays out before any positions are read.
		frame.setSize(400, 150);
		frame.validate();
		// setPosition takes a screen point, here two pixels inside row 11's date label, and must
		// select the folder under it.
		java.awt.Point p = ((ImageButton) panel.dateLabels.elementAt(11)).getLocationOnScreen();
		p.translate(2, 2);
		panel.setPosition(p);
		assertEquals("[zeta/]", panel.getSelectedFiles().toString());
		int top = panel.getItemLabel(11).getLocationOnScreen().y - panel.getLocationOnScreen().y;
		int y = panel.scrollPane.getScrollPosition().y;
		// The row must lie wholly in the viewport: scroll offset y at most the row's top, and top
		// plus row height at most y plus viewport height.
		assertTrue(y <= top && top + panel.getItemLabel(11).getSize().height <= y + panel.scrollPane.getViewportSize().height);
		MouseEvent left = new MouseEvent(panel.getItemLabel(2), MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_MASK, 2, 2, 1, false);
		// The first release, with drop disabled, ends the drag; the second, with drop enabled, has
		// no drag left to finish, so no command such as DROP is fired.
		panel.setDropEnabled(false);
		panel.mouseDragged(left);
		panel.mouseReleased(left);
		panel.setDropEnabled(true);
		panel.mouseReleased(left);
		assertEquals("[]", commands.toString());
	}

	@Test
	void deleteKeyAsksForDeleteOnlyWhenEnabled() {
		// Delete is ignored until setDeleteKeyEnabled(true); after that its release fires DELETE
		// to the listener.
		panel.keyReleased(key(KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		assertEquals("[]", commands.toString());
		panel.setDeleteKeyEnabled(true);
		panel.keyReleased(key(KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		assertEquals("[DELETE]", commands.toString());
	}
}
