/*
 * Callbacks through which transfer code drives the user interface: messages, dialogs, a status
 * line, yes/no and option questions, enabling or disabling controls, and busy, cancel and
 * overwrite queries. It also exposes the applet context and a Properties table, and FtpZipSender
 * reads its status text from that table by key.
 */
package com.briviro.ftpUtil;

import com.briviro.client.task.CancelHandler;
import java.applet.AppletContext;
import java.util.Properties;

public interface FtpView {

	/**
	 * Connection-state codes; FtpZipSender compares getConnectionState() against STATUS_CONNECTED
	 * and STATUS_BUSY.
	 */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_CONNECTING = 1;
	public static final int STATUS_CONNECTED = 2;
	public static final int STATUS_BUSY = 3;

	public abstract void showMessage(String message);

	public abstract void showDialog(String title, String message);

	public abstract void setStatus(String message);

	public abstract void showEntry(CancelHandler handler, String message);

	public abstract void setEventListener(TransferSettings.TransferStatus status);

	public abstract boolean confirm(String title, String message);

	public abstract int askOption(String title, String message);

	public abstract int askQuestion(String title, String message);

	public abstract void clearStatus();

	public abstract void reset();

	public abstract void refresh();

	public abstract int getMode();

	public abstract void disableControls();

	public abstract void enableControls();

	public abstract AppletContext getAppletContext();

	public abstract Properties getProperties();

	public abstract boolean isBusy();

	public abstract boolean isCancelled();

	public abstract boolean isAutoOverwrite();

	public abstract boolean isEnabled();

}
