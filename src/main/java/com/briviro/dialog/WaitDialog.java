/*
 * Non-modal busy window showing an image next to a message, optionally with a cancel button that
 * tells a CancelHandler to stop. The constructor builds the whole layout, centres the window and
 * makes it visible, so creating it is enough to display it; being non-modal, the caller continues
 * at once and must hide it later. Cancel and the close box both hide it, but only the cancel
 * button reaches the handler.
 */
package com.briviro.dialog;

import com.briviro.client.task.CancelHandler;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class WaitDialog extends Dialog implements ActionListener, WindowListener
{
	private Dimension dimension;
	private CancelHandler cancelHandler = null;

	Button cancelButton = null;

	public WaitDialog(Frame parentFrame, Image imgBusy, String title, String message)
	{
		// No handler and no button, so cancelButton stays null and cancel is never triggered from
		// the dialog.
		this(null, parentFrame, imgBusy, title, message, false, "");
	}


	public WaitDialog(CancelHandler handler, Frame parentFrame, Image imgBusy, String title, String message, boolean isCancelable, String cancelLabel )
	{
		super(parentFrame, false);
		cancelHandler = handler;
		addWindowListener(this);

		setTitle(title);

		Panel mainPanel, buttonPanel, flowPanel;

		mainPanel = new Panel(new BorderLayout(20, 10));
		flowPanel = new Panel(new FlowLayout(FlowLayout.CENTER, 20, 0));

		ImageCanvas imageCanvas = new ImageCanvas(imgBusy);

		Label msgLabel = new Label(message);
		msgLabel.setForeground(Color.black);
		flowPanel.add(imageCanvas);
		flowPanel.add(msgLabel);

		// Empty labels fill the north, east and west regions, and south when there is no button,
		// as padding around the centred image and message row.
		mainPanel.add("North", new Label());
		if (!isCancelable)
			mainPanel.add("South", new Label());
		else
		{
			// additional add a button for cancel transferring
			buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));

			cancelButton = new Button(cancelLabel);
			cancelButton.setActionCommand("CANCEL");
			cancelButton.addActionListener(this);

			buttonPanel.add(cancelButton);

			mainPanel.add("South", buttonPanel);
		}

		mainPanel.add("East", new Label());
		mainPanel.add("West", new Label());
		mainPanel.add("Center", flowPanel);

		this.add("Center", mainPanel);

		pack();

		// A parent at x 0 counts as unplaced, so the window is centred on the screen; otherwise it
		// is centred on the parent frame.
		if (parentFrame.getLocation().x != 0)
			setLocation(parentFrame.getLocation().x + (parentFrame.getSize().width / 2 - getSize().width / 2), parentFrame.getLocation().y + (parentFrame.getSize().height / 2 - getSize().height / 2));

		else
			setLocation(parentFrame.getToolkit().getScreenSize().width / 2 - getSize().width / 2, parentFrame.getToolkit().getScreenSize().height / 2 - getSize().height / 2);

		setVisible(true);
	}




	 public void actionPerformed(ActionEvent event)
	{
		if (event.getActionCommand() == "CANCEL")
		{
			cancel();
			this.setVisible(false);
		}
	}


	/**
	 * Needs a non-null handler, which the short constructor does not supply.
	 */
	public void cancel()
	{
		cancelHandler.setCancelled(true);
	}


	public void windowActivated(WindowEvent e)
	{
	}


	public void windowClosed(WindowEvent e)
	{
	}


	public void windowClosing(WindowEvent e)
	{
		// Only hides the window; the handler is not told, so the work being waited on keeps
		// running.
		setVisible(false);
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

}
