/*
 * Builds small AWT dialogs (OK/Cancel, four-way yes/no, text entry, list choice and plain message)
 * and turns the user's click into a return value. Each public static helper creates a fresh
 * MessageBox, so its buttons, text field and click flags belong to one dialog only; the private
 * builder lays out a Dialog, registers the instance as window listener, positions it and calls
 * setVisible(true). actionPerformed records which button fired and hides the dialog, which
 * releases a modal setVisible, after which the builder reads the flags. The Session variants are
 * always modal, take their parent frame and button captions from the FtpAppletBase, and always
 * centre on the screen.
 */
package com.briviro.dialog;

import com.briviro.ftpUtil.FtpAppletBase;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

public class MessageBox implements ActionListener, WindowListener
{
	/**
	 * Registers this instance for every button and for the text field, so all clicks reach
	 * actionPerformed; the buttons come from field initializers, which run before this body.
	 */
	public MessageBox()
	{
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		yesButton.addActionListener(this);
		noButton.addActionListener(this);
		yesToAllButton.addActionListener(this);
		noToAllButton.addActionListener(this);
		textField.addActionListener(this);
	}


	public void actionPerformed(ActionEvent event)
	{
		// Each button sits in a Panel added straight to the Dialog, so two getParent calls reach
		// the dialog to hide it. Cancel sets no flag, which the builders read as a negative
		// answer.
		if (event.getSource() == cancelButton)
		{
			cancelButton.getParent().getParent().setVisible(false);
		}

		if (event.getSource() == okButton)
		{
			okClicked = true;
			okButton.getParent().getParent().setVisible(false);
		}

		if (event.getSource() == yesButton)
		{
			yesClicked = true;
			yesButton.getParent().getParent().setVisible(false);
		}

		if (event.getSource() == noButton)
		{
			noClicked = true;
			noButton.getParent().getParent().setVisible(false);
		}

		if (event.getSource() == yesToAllButton)
		{
			yesToAllClicked = true;
			yesToAllButton.getParent().getParent().setVisible(false);
		}

		if (event.getSource() == noToAllButton)
		{
			noToAllClicked = true;
			noToAllButton.getParent().getParent().setVisible(false);
		}

		// Enter in the text field fires an action event, treated exactly as pressing OK.
		if (event.getSource() == textField)
		{
			okClicked = true;
			okButton.getParent().getParent().setVisible(false);
		}
	}


	public void windowActivated(WindowEvent e)
	{
	}


	public void windowClosed(WindowEvent e)
	{
	}


	/**
	 * Closing via the title bar hides the window without setting any flag, so it gives the same
	 * result as Cancel, or RESULT_NO_TO_ALL for yes/no dialogs.
	 */
	public void windowClosing(WindowEvent e)
	{
		e.getWindow().setVisible(false);
	}


	public void windowDeactivated(WindowEvent e)
	{
	}


	public void windowDeiconified(WindowEvent e)
	{
	}


	public void windowIconified(WindowEvent e)
	{
	}


	public void windowOpened(WindowEvent e)
	{
	}


	public static boolean askOkCancel(Frame parentFrame, String title, String msg, boolean modal)
	{
		// Returns true only when OK was pressed; with modal false setVisible returns at once and
		// the result is false.
		return new MessageBox().showOkCancelDialog(parentFrame, title, msg, modal);
	}


	public static boolean askOkCancelSession(FtpAppletBase base, String title, String msg)
	{
		return new MessageBox().showOkCancelSession(base, title, msg);
	}


	public static int showYesNo(Frame parentFrame, String title, String msg, boolean modal)
	{
		return new MessageBox().showYesNoDialog(parentFrame, title, msg, modal);
	}

	public static int askYesNoSession(FtpAppletBase base, String title, String msg)
	{
		return new MessageBox().showYesNoSessionDialog(base, title, msg);
	}

	/**
	 * Goes through askYesNoDelegate back to showYesNo, which builds yet another MessageBox; the
	 * result matches showYesNo.
	 */
	public static int askYesNoFrame(Frame f, String title, String msg, boolean modal)
	{
		return new MessageBox().askYesNoDelegate(f, title, msg, modal);
	}


	/**
	 * Same detour as askYesNoFrame, ending in askYesNoSession.
	 */
	public static int askYesNoSessionFor(FtpAppletBase base, String title, String msg)
	{
		return new MessageBox().askYesNoSessionDelegate(base, title, msg);
	}


	public static String promptText(Frame parentFrame, String title, String msg, boolean masked, boolean modal)
	{
	    // Starts with an empty field; returns the typed text on OK or Enter, and null on Cancel or
	    // window close.
	    return promptTextInput(parentFrame, title, msg, "", masked, modal);
	}


	public static String promptTextInput(Frame parentFrame, String title, String msg, String text, boolean masked, boolean modal)
	{

		return new MessageBox().showTextInput(parentFrame, title, msg, text, masked, modal);
	}


	/**
	 * Each element is shown by its toString, and the selected string is returned.
	 */
	public static String promptChoice(Frame parentFrame, String title, Vector choices, boolean modal)
	{
		return new MessageBox().showChoice(parentFrame, title, choices, modal);
	}


	public static String promptTextSession(FtpAppletBase base, String title, String msg, boolean masked)
	{
		return promptTextInputSession(base, title, msg, "", masked);

	}


	public static String promptTextInputSession(FtpAppletBase base, String title, String msg, String text, boolean masked)
	{
		return new MessageBox().showTextInputSession(base, title, msg, text, masked);
	}


	/**
	 * Always returns true once the dialog is shown, however it is dismissed.
	 */
	public static boolean showMessage(Frame parentFrame, String title, String msg, boolean modal)
	{
		return new MessageBox().showMessageDialog(parentFrame, title, msg, modal);
	}


	public static boolean showMessageSession(FtpAppletBase base, String title, String msg)
	{
		return new MessageBox().showMessageSessionDialog(base, title, msg);
	}


	private boolean showOkCancelDialog(Frame p_frame, String title, String msg, boolean modal)
	{
		Dialog dialog = new Dialog(p_frame, title, modal);
		// Two equal rows: the centred message label above and the button panel below.
		dialog.setLayout(new GridLayout(2, 1, 10, 10));

		dialog.addWindowListener(this);

		Panel panel = new Panel(new FlowLayout(FlowLayout.CENTER));

		dialog.add(new Label(msg, Label.CENTER));

		panel.add(okButton);
		panel.add(cancelButton);

		dialog.add(panel);

		dialog.pack();

		// A parent at x 0 is treated as unplaced and the dialog is centred on the screen instead.
		// Otherwise it is centred on the parent: a frame at x 100, 800 wide, and a dialog 200 wide
		// give x = 100 + (400 - 100) = 400.
		if (p_frame.getLocation().x != 0)
		{
			dialog.setLocation(p_frame.getLocation().x + (p_frame.getSize().width / 2 - dialog.getSize().width / 2), p_frame.getLocation().y + (p_frame.getSize().height / 2 - dialog.getSize().height / 2));
		}

		else
		{
			dialog.setLocation(p_frame.getToolkit().getScreenSize().width / 2 - dialog.getSize().width / 2, p_frame.getToolkit().getScreenSize().height / 2 - dialog.getSize().height / 2);
		}

		// For a modal dialog this blocks until actionPerformed or windowClosing hides it; only
		// then is okClicked meaningful.
		dialog.setVisible(true);

		return okClicked;
	}


	private boolean showOkCancelSession(FtpAppletBase base, String title, String msg)
	{
		Dialog dialog = new Dialog(base.getParentFrame(), title, true);
		dialog.setLayout(new GridLayout(2, 1, 10, 10));

		dialog.addWindowListener(this);

		Panel panel = new Panel(new FlowLayout(FlowLayout.CENTER));

		dialog.add(new Label(msg, Label.CENTER));

		// Replaces the default "Ok" and "Cancel" captions with strings read from the base's
		// properties under DIALOG keys.
		okButton.setLabel(base.getProperties().getProperty("DIALOG.OK"));
		cancelButton.setLabel(base.getProperties().getProperty("DIALOG.CANCEL"));

		panel.add(okButton);
		panel.add(cancelButton);

		dialog.add(panel);

		dialog.pack();

		int x = 0, y = 0;

		// Session dialogs ignore the parent's position and centre on the screen, using the
		// dialog's packed size.
		x = base.getToolkit().getScreenSize().width / 2 - dialog.getSize().width / 2;
		y = base.getToolkit().getScreenSize().height / 2 - dialog.getSize().height / 2;

		dialog.setLocation(x, y);
		dialog.setVisible(true);

		return okClicked;
	}


	private int askYesNoDelegate(Frame f, String title, String msg, boolean modal)
	{
		return showYesNo(f, title, msg, modal);
	}


	private int askYesNoSessionDelegate(FtpAppletBase base, String title, String msg)
	{
		return askYesNoSession(base, title, msg);
	}


	private int showYesNoDialog(Frame p_frame, String title, String msg, boolean modal)
	{

		// Same layout and placement as the OK/Cancel dialog, with four buttons in the row.
		Dialog dialog = new Dialog(p_frame, title, modal);
		dialog.setLayout(new GridLayout(2, 1, 10, 10));

		dialog.addWindowListener(this);

		Panel panel = new Panel(new FlowLayout(FlowLayout.CENTER));

		dialog.add(new Label(msg, Label.CENTER));

		panel.add(yesButton);
		panel.add(yesToAllButton);
		panel.add(noButton);
		panel.add(noToAllButton);

		dialog.add(panel);

		dialog.pack();

		if (p_frame.getLocation().x != 0)
		{
			dialog.setLocation(p_frame.getLocation().x + (p_frame.getSize().width / 2 - dialog.getSize().width / 2), p_frame.getLocation().y + (p_frame.getSize().height / 2 - dialog.getSize().height / 2));
		}

		else
		{
			dialog.setLocation(p_frame.getToolkit().getScreenSize().width / 2 - dialog.getSize().width / 2, p_frame.getToolkit().getScreenSize().height / 2 - dialog.getSize().height / 2);
		}

		dialog.setVisible(true);

		// Checked in the order yes, no, yes to all; a dialog hidden with none of these flags set,
		// by the close box or by a non-modal return, falls through to RESULT_NO_TO_ALL.
		if (yesClicked)
		{
			return RESULT_YES;
		}

		else if (noClicked)
		{
			return RESULT_NO;
		}

		else if (yesToAllClicked)
		{
			return RESULT_YES_TO_ALL;
		}

		else
		{
			return RESULT_NO_TO_ALL;
		}
	}


	private int showYesNoSessionDialog(FtpAppletBase base, String title, String msg)
	{

		Dialog dialog = new Dialog(base.getParentFrame(), title, true);
		dialog.setLayout(new GridLayout(2, 1, 10, 10));

		dialog.addWindowListener(this);

		Panel panel = new Panel(new FlowLayout(FlowLayout.CENTER));

		dialog.add(new Label(msg, Label.CENTER));

		yesButton.setLabel(base.getProperties().getProperty("DIALOG.YES"));
		yesToAllButton.setLabel(base.getProperties().getProperty("DIALOG.YESALL"));
		noButton.setLabel(base.getProperties().getProperty("DIALOG.NO"));
		noToAllButton.setLabel(base.getProperties().getProperty("DIALOG.NOALL"));

		panel.add(yesButton);
		panel.add(yesToAllButton);
		panel.add(noButton);
		panel.add(noToAllButton);

		dialog.add(panel);

		dialog.pack();

		int x = 0, y = 0;

		x = base.getToolkit().getScreenSize().width / 2 - dialog.getSize().width / 2;
		y = base.getToolkit().getScreenSize().height / 2 - dialog.getSize().height / 2;

		dialog.setLocation(x, y);
		dialog.setVisible(true);

		if (yesClicked)
		{
			return RESULT_YES;
		}

		else if (noClicked)
		{
			return RESULT_NO;
		}

		else if (yesToAllClicked)
		{
			return RESULT_YES_TO_ALL;
		}

		else
		{
			return RESULT_NO_TO_ALL;
		}
	}


	private String showTextInput(Frame p_frame, String title, String msg, String text, boolean masked, boolean modal)
	{

		Dialog dialog = new Dialog(p_frame, title, modal);
		if (masked)
		{
			// Each call uses a new MessageBox and text field, so a masked prompt does not carry
			// its echo character into later prompts.
			textField.setEchoChar('*');
		}

		textField.setText(text);
		dialog.setLayout(new BorderLayout(10, 5));

		dialog.addWindowListener(this);
		dialog.add(new Label(msg, Label.LEFT), "North");

		Panel panel = new Panel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		panel.add(textField);

		Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
		dialog.add(panel, "Center");

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		dialog.add(buttonPanel, "South");
		dialog.pack();

		if (p_frame.getLocation().x != 0)
		{
			dialog.setLocation(p_frame.getLocation().x + (p_frame.getSize().width / 2 - dialog.getSize().width / 2), p_frame.getLocation().y + (p_frame.getSize().height / 2 - dialog.getSize().height / 2));
		}

		else
		{
			dialog.setLocation(p_frame.getToolkit().getScreenSize().width / 2 - dialog.getSize().width / 2, p_frame.getToolkit().getScreenSize().height / 2 - dialog.getSize().height / 2);
		}

		dialog.setVisible(true);

		// Cancel and window close leave okClicked false, giving null; a confirmed empty entry
		// returns "".
		if (okClicked)
		{
			return textField.getText();
		}

		return null;
	}


	private String showTextInputSession(FtpAppletBase base, String title, String msg, String text, boolean masked)
	{
		// Always modal, so setVisible below blocks until the user answers.
		Dialog dialog = new Dialog(base.getParentFrame(), title, true);
		if (masked)
		{
			textField.setEchoChar('*');
		}

		textField.setText(text);
		dialog.setLayout(new BorderLayout(10, 10));

		dialog.addWindowListener(this);
		dialog.add(new Label(msg, Label.LEFT), "North");

		Panel panel = new Panel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		panel.add(textField);

		Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
		dialog.add(panel, "Center");

		okButton.setLabel(base.getProperties().getProperty("DIALOG.OK"));
		cancelButton.setLabel(base.getProperties().getProperty("DIALOG.CANCEL"));

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		dialog.add(buttonPanel, "South");
		dialog.pack();

		int x = 0, y = 0;

		x = base.getToolkit().getScreenSize().width / 2 - dialog.getSize().width / 2;
		y = base.getToolkit().getScreenSize().height / 2 - dialog.getSize().height / 2;

		dialog.setLocation(x, y);
		dialog.setVisible(true);

		if (okClicked)
		{
			return textField.getText();
		}

		return null;
	}


	private String showChoice(Frame p_frame, String title, Vector choices, boolean modal)
	{

		Dialog dialog = new Dialog(p_frame, title, modal);
		// Flow layout puts the list and the OK panel side by side; there is no Cancel button.
		dialog.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));

		Choice choice = new Choice();

		for (int i = 0; i < choices.size(); i++)
		{
			choice.addItem(choices.elementAt(i).toString());
		}

		dialog.addWindowListener(this);

		Panel panel = new Panel(new FlowLayout(FlowLayout.CENTER));

		dialog.add(choice);
		panel.add(okButton);
		dialog.add(panel);

		dialog.pack();

		if (p_frame.getLocation().x != 0)
		{
			dialog.setLocation(p_frame.getLocation().x + (p_frame.getSize().width / 2 - dialog.getSize().width / 2), p_frame.getLocation().y + (p_frame.getSize().height / 2 - dialog.getSize().height / 2));
		}

		else
		{
			dialog.setLocation(p_frame.getToolkit().getScreenSize().width / 2 - dialog.getSize().width / 2, p_frame.getToolkit().getScreenSize().height / 2 - dialog.getSize().height / 2);
		}

		dialog.setVisible(true);

		// Read after the dialog is hidden, by OK or the close box alike; AWT selects the first
		// added item by default, so closing without choosing returns it, and an empty vector gives
		// null.
		return choice.getSelectedItem();
	}


	private boolean showMessageDialog(Frame p_frame, String title, String msg, boolean modal)
	{

		Dialog dialog = new Dialog(p_frame, title, modal);
		dialog.setLayout(new BorderLayout(5, 5));

		dialog.addWindowListener(this);

		Panel panel = new Panel(new FlowLayout(FlowLayout.CENTER));

		// The message goes in a WrappedLabel in the centre region, with the OK panel to the south.
		WrappedLabel wl = new WrappedLabel(msg);

		dialog.add(wl, "Center");

		panel.add(okButton);

		dialog.add(panel, "South");

		dialog.pack();

		if (p_frame.getLocation().x != 0)
		{
			dialog.setLocation(p_frame.getLocation().x + (p_frame.getSize().width / 2 - dialog.getSize().width / 2), p_frame.getLocation().y + (p_frame.getSize().height / 2 - dialog.getSize().height / 2));
		}

		else
		{
			dialog.setLocation(p_frame.getToolkit().getScreenSize().width / 2 - dialog.getSize().width / 2, p_frame.getToolkit().getScreenSize().height / 2 - dialog.getSize().height / 2);
		}

		dialog.setVisible(true);

		return true;
	}


	private boolean showMessageSessionDialog(FtpAppletBase base, String title, String msg)
	{
		Dialog dialog = new Dialog(base.getParentFrame(), title, true);
		dialog.setLayout(new BorderLayout(5, 5));

		dialog.addWindowListener(this);

		Panel panel = new Panel(new FlowLayout(FlowLayout.CENTER));

		WrappedLabel wl = new WrappedLabel(msg);

		dialog.add(wl, "Center");

		okButton.setLabel(base.getProperties().getProperty("DIALOG.OK"));

		panel.add(okButton);

		dialog.add(panel, "South");

		dialog.pack();

		int x = 0, y = 0;

		x = base.getToolkit().getScreenSize().width / 2 - dialog.getSize().width / 2;
		y = base.getToolkit().getScreenSize().height / 2 - dialog.getSize().height / 2;

		dialog.setLocation(x, y);
		dialog.setVisible(true);

		return true;
	}


	/**
	 * Return codes of the yes/no dialogs, in the order yes, no, yes to all, no to all.
	 */
	public static int RESULT_YES = 0;
	public static int RESULT_NO = 1;
	public static int RESULT_YES_TO_ALL = 2;
	public static int RESULT_NO_TO_ALL = 3;
	/**
	 * Components and click flags are per instance; each flag starts false and is set only by its
	 * own button in actionPerformed.
	 */
	TextField textField = new TextField(25);
	Button okButton = new Button("Ok");
	boolean okClicked = false;
	Button cancelButton = new Button("Cancel");
	Button yesButton = new Button("Yes");
	boolean yesClicked = false;
	Button noButton = new Button("No");
	boolean noClicked = false;
	Button yesToAllButton = new Button("Yes to All");
	boolean yesToAllClicked = false;
	Button noToAllButton = new Button("No to All");
	boolean noToAllClicked = false;
}
