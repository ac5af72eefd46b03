/*
 * Unit checks for three dialog widgets used without a window: SelectionList keyboard and Shift
 * selection, WrappedLabel painting at zero width, and ListLayout sizing. Each test builds its
 * component directly and calls its listener, paint or layout methods by hand.
 */
package com.briviro.dialog;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ListTest {
	@Test
	void selectionListArrowsStopAtBothEndsAndShiftClickNeedsNoEarlierSelection() {
		SelectionList list = new SelectionList();
		list.addItem("one", "");
		list.addItem("two", "");
		list.addItem("three", "");
		// Shift is down before any row has been selected; the item event on row 1 must then select
		// that row alone instead of a range from an absent anchor.
		list.keyPressed(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
		ImageButton two = (ImageButton) list.items.elementAt(1);
		list.itemStateChanged(new ItemEvent(two, 1, two, ItemEvent.SELECTED));
		assertEquals(1, list.getSelectedIndex());
		assertTrue(two.isSelected());
		list.keyReleased(new KeyEvent(list, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
		list.selectIndex(0);
		// Up at row 0 stays at 0, and four Downs through three rows stop at 2, with only that row
		// shown selected.
		list.keyPressed(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
		assertEquals(0, list.getSelectedIndex());
		assertTrue(((ImageButton) list.items.elementAt(0)).isSelected());
		for (int i = 0; i < 4; i++) {
			list.keyPressed(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
		}
		assertEquals(2, list.getSelectedIndex());
		assertTrue(((ImageButton) list.items.elementAt(2)).isSelected());
		assertFalse(((ImageButton) list.items.elementAt(1)).isSelected());
	}

	@Test
	void wrappedLabelPaintsWhenNotEvenOneCharacterFits() {
		final WrappedLabel label = new WrappedLabel("Wide words");
		label.setFont(new Font("Dialog", Font.PLAIN, 12));
		// Width 0 means not one character fits on a line, yet painting must still end.
		label.setSize(0, 40);
		final Graphics g = new BufferedImage(10, 40, BufferedImage.TYPE_INT_RGB).getGraphics();
		// assertTimeoutPreemptively runs paint in another thread and fails after five seconds, so
		// a paint that never returns fails the test instead of hanging the run.
		assertTimeoutPreemptively(Duration.ofSeconds(5), new Executable() {
			public void execute() {
				label.paint(g);
			}
		});
	}

	@Test
	void listLayoutStacksChildrenFullWidth() {
		// The constructor argument is the vertical gap: the preferred size is the widest child
		// (80) by 10 + 3 + 20 = 33.
		Panel panel = new Panel(new ListLayout(3));
		Canvas a = new Canvas();
		a.setPreferredSize(new Dimension(50, 10));
		Canvas b = new Canvas();
		b.setPreferredSize(new Dimension(80, 20));
		panel.add(a);
		panel.add(b);
		assertEquals(new Dimension(80, 33), panel.getPreferredSize());
		panel.setSize(200, 100);
		// Each child gets the full container width of 200 and its own preferred height; b starts
		// at 10 + 3 = 13.
		panel.doLayout();
		assertEquals(new Rectangle(0, 0, 200, 10), a.getBounds());
		assertEquals(new Rectangle(0, 13, 200, 20), b.getBounds());
	}
}
