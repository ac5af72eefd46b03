/*
 * Shows transfer progress for one TransferStatus, which it observes, inside a ProgressDialog. Each
 * update from that status refreshes the status line, total size and progress figures, either for
 * the current file or, in count mode, for the whole batch; when the status reports done the dialog
 * hides, beeps and brings the parent frame to the front. The cancel button asks for confirmation
 * before flagging the status cancelled.
 */
package com.briviro.dialog;

import com.briviro.ftpUtil.FtpAppletBase;
import com.briviro.ftpUtil.TransferSettings.TransferStatus;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Observable;
import java.util.Observer;

public class TransferDialog extends ProgressDialog implements Observer, ActionListener, WindowListener
{
	private TransferStatus	status = null;
	private boolean	showCount = false;
	private boolean	cancelled = false;


	public TransferDialog(TransferStatus status, FtpAppletBase base, Frame parentFrame)
	{
		super(base, parentFrame);
		this.status = status;
		// Registering as observer is what drives update; without it the dialog never changes.
		status.addObserver(this);
		addCancelListener(this);
		addWindowListener(this);
	}


	public TransferDialog(TransferStatus status, FtpAppletBase base, Frame parentFrame, boolean count)
	{
		super(base, parentFrame);
		this.status = status;
		status.addObserver(this);
		showCount = count;
		addCancelListener(this);
		addWindowListener(this);
	}


	public void cancel()
	{
		status.setCancelled(true);
	}


	public void update(Observable object, Object arg)
	{
		if (object == status)
		{
			if (!showCount)
			{
				// The status text is refreshed only while the fraction is below 0.5, so later
				// updates keep the last text shown.
				if (status.getFraction() < 0.5)
				{
					setStatus(status.getStatusText());
				}

				setTotalSize(status.getFileSize());
				updateProgress(status.getPercent(), status.getBytes(), status.getSpeed());
			}
			else
			{
				if (status.getFraction() < 0.5)
				{
					// In count mode the text gets a position suffix, such as " (2 of 5)" for file
					// index 2 of 5 files.
					setStatus(status.getStatusText() + " (" + status.getFileIndex() + " of " + status.getFileCount() + ")");
				}

				setTotalSize(status.getTotalSize());
				updateProgress(status.getCountPercent(), status.getCountBytes(), status.getCountSpeed());
			}

			if (status.isDone())
			{
				setVisible(false);
				Toolkit.getDefaultToolkit().beep();
				ftpBase.getParentFrame().show();
				ftpBase.getParentFrame().toFront();
			}
		}
	}


	public void actionPerformed(ActionEvent event)
	{
		if (event.getActionCommand() == "CANCEL")
		{
			// Blocks on a modal OK/Cancel box; choosing Cancel or closing it leaves the transfer
			// running.
			if (MessageBox.askOkCancel(ftpBase.getParentFrame(), "Confirm?", "Are you sure you want to cancel this transfer?", true))
			{
				cancelled = true;
				cancel();
				setVisible(false);
			}
		}
	}


	public void windowActivated(WindowEvent e)
	{
	}


	public void windowClosed(WindowEvent e)
	{
	}


	/**
	 * Left empty, so the close box neither hides the dialog nor cancels the transfer.
	 */
	public void windowClosing(WindowEvent e)
	{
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
