/*
 * Checks that WaitDialog is showing once constructed, that its cancel button reports to the
 * CancelHandler and hides the dialog, and that a window-closing event also hides it.
 */
package com.briviro.dialog;

import static org.junit.jupiter.api.Assertions.*;

import com.briviro.client.task.CancelHandler;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class WaitDialogTest {
	@Test
	void cancelReachesHandlerAndClosingHides() {
		Frame frame = new Frame();
		// A one-element array so the anonymous handler can record the call from inside its body.
		final boolean[] cancelled = { false };
		CancelHandler handler = new CancelHandler() {
			public void setCancelled(boolean b) {
				cancelled[0] = b;
			}
		};
		WaitDialog dialog = new WaitDialog(handler, frame, new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "Busy",
				"Connecting", true, "Cancel");
		assertTrue(dialog.isVisible());
		// dispatchEvent hands the event to the button's listeners on this thread, so the result
		// can be checked on the next line.
		dialog.cancelButton.dispatchEvent(new java.awt.event.ActionEvent(dialog.cancelButton,
				java.awt.event.ActionEvent.ACTION_PERFORMED, "CANCEL"));
		assertTrue(cancelled[0]);
		assertFalse(dialog.isVisible());
		// Shown again so the closing event has a visible dialog to hide.
		dialog.setVisible(true);
		dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		assertFalse(dialog.isVisible());
		frame.dispose();
	}
}
