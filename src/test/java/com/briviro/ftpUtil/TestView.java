package com.briviro.ftpUtil;

import com.briviro.client.task.CancelHandler;
import java.applet.AppletContext;
import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;

/**
 * The view the transfer tests hand to TransferSettings in place of the applet: it keeps the
 * status and the messages it is given.
 */
class TestView implements FtpView {
	Properties texts = new Properties();
	TransferSettings.TransferStatus status = null;
	Vector messages = new Vector();
	boolean autoOverwrite = true;
	int controlsDisabled = 0;
	boolean cancelOnFirstBytes = false;

	TestView() throws IOException {
		texts.load(getClass().getResourceAsStream("/lang_en.txt"));
	}

	/**
	 * A transfer engine with this view, between the local folder and the connection.
	 */
	TransferSettings settings(File local, FtpConnection connection) {
		TransferSettings settings = new TransferSettings();
		settings.view = this;
		settings.localDir = local.getPath();
		settings.connection = connection;
		return settings;
	}

	/**
	 * Waits until the status handed in last is done.
	 */
	TransferSettings.TransferStatus waitDone() throws InterruptedException {
		for (int i = 0; i < 600 && (status == null || !status.isDone()); i++) {
			Thread.sleep(50);
		}
		return status;
	}

	public void setEventListener(final TransferSettings.TransferStatus status) {
		this.status = status;
		if (cancelOnFirstBytes) {
			status.addObserver(new Observer() {
				public void update(Observable o, Object arg) {
					if (status.getBytes() > 0) {
						status.setCancelled(true);
					}
				}
			});
		}
	}

	public void showMessage(String s) {
		messages.addElement(s);
	}

	public void showDialog(String title, String s) {
		messages.addElement(s);
	}

	public void setStatus(String s) {
		messages.addElement(s);
	}

	public void showEntry(CancelHandler handler, String s) {
	}

	public boolean confirm(String s, String s1) {
		return true;
	}

	public int askOption(String s, String s1) {
		return 0;
	}

	public int askQuestion(String s, String s1) {
		return 0;
	}

	public void clearStatus() {
	}

	public void reset() {
	}

	public void refresh() {
	}

	public int getMode() {
		return STATUS_CONNECTED;
	}

	public void disableControls() {
		controlsDisabled++;
	}

	public void enableControls() {
		controlsDisabled--;
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public Properties getProperties() {
		return texts;
	}

	public boolean isBusy() {
		return false;
	}

	public boolean isCancelled() {
		return false;
	}

	public boolean isAutoOverwrite() {
		return autoOverwrite;
	}

	public boolean isEnabled() {
		return true;
	}
}
