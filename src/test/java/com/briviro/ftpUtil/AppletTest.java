/*
 * Runs the full applet end to end through AppletHost against local FTP, SFTP and HTTP servers
 * started once for the class on free ports, all given one temp base folder. Each test gets a fresh
 * remote subfolder of that base, which start changes into after login, and a fresh local folder
 * set as user.home, which the local pane opens. Commands are sent as ActionEvents from a pane,
 * dialogs are found among the showing windows and answered by pressing their buttons, and waits
 * poll isBusy with fixed caps. After each test every window is disposed and the applet destroyed.
 */
package com.briviro.ftpUtil;

import static org.junit.jupiter.api.Assertions.*;

import standin.AppletHost;
import standin.LocalServers;
import standin.SerfoServer;

import com.briviro.dialog.FileListPanel;
import com.briviro.dialog.WrappedLabel;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.apache.ftpserver.FtpServer;
import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * MyFTP started through the applet host against the local servers; modal dialogs are answered
 * by pressing their buttons.
 */
class AppletTest {
	/**
	 * Passed to all three servers; per-test remote folders are created inside it.
	 */
	static File base;
	static FtpServer ftp;
	static SshServer sftp;
	static SerfoServer http;
	File remote;
	File local;
	AppletHost host;
	FtpApplet applet;

	@BeforeAll
	static void startServers() throws Exception {
		base = Files.createTempDirectory("applettest").toFile();
		// Port 0 lets each server bind a free port, which LocalServers.port and getPort read back.
		ftp = LocalServers.startFtp(base, 0, null);
		sftp = LocalServers.startSftp(base, 0, base);
		http = new SerfoServer(base, 0);
	}

	@AfterAll
	static void stopServers() throws Exception {
		ftp.stop();
		sftp.stop();
		http.stop();
	}

	@BeforeEach
	void folders() throws Exception {
		remote = Files.createTempDirectory(base.toPath(), "remote").toFile();
		local = Files.createTempDirectory("local").toFile();
		// The applet's local pane starts in user.home, so pointing it at the fresh folder gives a
		// known listing.
		System.setProperty("user.home", local.getPath());
	}

	@AfterEach
	void close() {
		// Disposes every window, including dialogs a failed test left open.
		for (int i = 0; i < Window.getWindows().length; i++) {
			Window.getWindows()[i].dispose();
		}
		applet.destroy();
	}

	/**
	 * Starts the applet logged in to the FTP server and waits for the panes.
	 */
	FtpApplet start(String[] extra, boolean waitForPanes) throws Exception {
		// Login parameters come first as key=value strings and extra ones follow, so a repeated
		// key such as port or password appears after the default.
		Vector args = new Vector();
		args.addElement("server=127.0.0.1");
		args.addElement("port=" + LocalServers.port(ftp));
		args.addElement("username=" + LocalServers.USER);
		args.addElement("password=" + LocalServers.PASSWORD);
		for (int i = 0; i < extra.length; i++) {
			args.addElement(extra[i]);
		}
		String[] array = new String[args.size()];
		args.copyInto(array);
		host = AppletHost.start(array);
		applet = (FtpApplet) host.applet;
		// Waits up to 200 × 50 ms, about 10 s, for the first connect and listing; skipped entirely
		// when waitForPanes is false.
		for (int i = 0; i < 200 && waitForPanes && applet.isBusy(); i++) {
			Thread.sleep(50);
		}
		// Only for a connection-based mode, not HTTP, does it move into this test's remote folder
		// and refresh, since login lands at the shared base.
		if (waitForPanes && applet.transfer.connection != null && applet.transfer.httpUrl == null) {
			applet.transfer.connection.changeDirectory(remote.getName());
			applet.refresh();
		}
		return applet;
	}

	FtpApplet start(String... extra) throws Exception {
		return start(extra, true);
	}

	/**
	 * Selects a by name and, when b is given, the row named b too; the tests passing b then act on
	 * both entries, so the second call keeps the first selected.
	 */
	void select(FileListPanel panel, String a, String b) {
		panel.selectByName(a);
		if (b != null) {
			panel.setSelectedIndex(panel.getItemNames().indexOf(b));
		}
	}

	/**
	 * Sends the command as if from the pane and waits up to 400 × 50 ms, about 20 s, for the
	 * applet to go idle.
	 */
	void run(FileListPanel panel, String command) throws InterruptedException {
		applet.actionPerformed(new ActionEvent(panel, 0, command));
		for (int i = 0; i < 400 && applet.isBusy(); i++) {
			Thread.sleep(50);
		}
	}

	/**
	 * Runs the command, answers the dialogs it opens with the given buttons (text first put in
	 * a prompt's field when an answer is "text=..."), and waits for it to end.
	 */
	void run(FileListPanel panel, String command, String[] answers) throws Exception {
		applet.actionPerformed(new ActionEvent(panel, 0, command));
		// Answers are applied in order, each waiting for its dialog to show; a "text=" answer
		// fills the first text field of a showing dialog, substring(5) dropping the prefix.
		for (int i = 0; i < answers.length; i++) {
			if (answers[i].startsWith("text=")) {
				((TextField) find(TextField.class, null)).setText(answers[i].substring(5));
			} else {
				press(answers[i]);
			}
		}
		for (int i = 0; i < 400 && applet.isBusy(); i++) {
			Thread.sleep(50);
		}
	}

	/**
	 * Polls up to 200 times, 50 ms apart, for a showing Dialog holding a component of type whose
	 * label contains text (any label when text is null), scanning the window list from its end;
	 * fails the test if none appears.
	 */
	static Component find(Class type, String text) throws InterruptedException {
		for (int wait = 0; wait < 200; wait++) {
			Window[] windows = Window.getWindows();
			for (int i = windows.length - 1; i >= 0; i--) {
				if (windows[i] instanceof Dialog && windows[i].isShowing()) {
					Component c = find(windows[i], type, text);
					if (c != null) {
						return c;
					}
				}
			}
			Thread.sleep(50);
		}
		fail("no " + type.getName() + " " + text + " shown");
		return null;
	}

	static Component find(Container container, Class type, String text) {
		for (int i = 0; i < container.getComponentCount(); i++) {
			Component c = container.getComponent(i);
			// Only Button, WrappedLabel and Label yield a label; any other component can match
			// only when text is null.
			String label = c instanceof Button ? ((Button) c).getLabel()
					: c instanceof WrappedLabel ? ((WrappedLabel) c).getText() : c instanceof Label ? ((Label) c).getText() : null;
			if (type.isInstance(c) && (text == null || (label != null && label.indexOf(text) != -1))) {
				return c;
			}
			// Searches nested containers depth first, returning the first match in child order.
			if (c instanceof Container && find((Container) c, type, text) != null) {
				return find((Container) c, type, text);
			}
		}
		return null;
	}

	static void press(String label) throws InterruptedException {
		Button button = (Button) find(Button.class, label);
		// The ActionEvent carries the button's own action command, as a real press would.
		button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getActionCommand()));
	}

	@Test
	void startsAndListsBothPanes() throws Exception {
		FtpTransferTest.write(new File(local, "a.txt"), 5);
		new File(local, "docs").mkdir();
		FtpTransferTest.write(new File(remote, "r.txt"), 7);
		start();
		// Folders list before files, after the parent entry.
		assertEquals("[../, docs/, a.txt]", applet.localPanel.getItemNames().toString());
		assertEquals("[../, r.txt]", applet.remotePanel.getItemNames().toString());
		// The remote label is the host, a colon, then the path of the folder start moved into.
		assertEquals("127.0.0.1:/" + remote.getName(), applet.remoteLabel.getText());
		assertEquals(local.getPath(), applet.localLabel.getText());
		// Plain FTP shows the non-secure icon; the SFTP test expects it hidden.
		assertTrue(applet.nonSecureIcon.isShowing());
		Vector paths = new Vector();
		paths.addElement(new File(new File(local, "foo"), "x").getPath());
		paths.addElement(new File(new File(local, "foobar"), "y").getPath());
		// commonPrefix stops at a path boundary: local/foo/x and local/foobar/y share the text
		// local/foo, yet give just the local folder.
		assertEquals(local.getPath(), applet.commonPrefix(paths));
	}

	@Test
	void putsFileAndFolderAndGetsFile() throws Exception {
		FtpTransferTest.write(new File(local, "a.bin"), 300000);
		FtpTransferTest.write(new File(local, "docs/b.bin"), 1000);
		FtpTransferTest.write(new File(remote, "r.bin"), 4000);
		start();
		// A file and a folder are put together; the folder's contents go over too.
		select(applet.localPanel, "a.bin", "docs/");
		run(applet.localPanel, "PUT");
		FtpTransferTest.assertSame(new File(local, "a.bin"), new File(remote, "a.bin"));
		FtpTransferTest.assertSame(new File(local, "docs/b.bin"), new File(remote, "docs/b.bin"));
		// 300000 / 1024 ≈ 292.97, shown as 293KB in the transfer dialog's label.
		assertNotNull(find(applet.transferDialog, Label.class, "293KB of 293KB"));
		assertEquals("[../, docs/, a.bin, r.bin]", applet.remotePanel.getItemNames().toString());
		select(applet.remotePanel, "r.bin", null);
		// An empty command on the remote pane gets the selected file, as the assertion below
		// checks.
		run(applet.remotePanel, "");
		FtpTransferTest.assertSame(new File(remote, "r.bin"), new File(local, "r.bin"));
	}

	@Test
	void dropOnAFolderOfTheOtherPanePutsItThere() throws Exception {
		FtpTransferTest.write(new File(local, "d.bin"), 5000);
		new File(remote, "dest").mkdir();
		start();
		select(applet.localPanel, "d.bin", null);
		// Aims 30 and 5 pixels into the dest/ row in screen coordinates; the drag event carries
		// that screen point as its x and y.
		Point row = applet.remotePanel.getItemLabel(applet.remotePanel.getItemNames().indexOf("dest/")).getLocationOnScreen();
		Point point = new Point(row.x + 30, row.y + 5);
		applet.mouseDragged(new MouseEvent(applet.localPanel, MouseEvent.MOUSE_DRAGGED, 0, 0, point.x, point.y, 1, false));
		assertEquals("dest/", applet.remotePanel.getItemName(applet.remotePanel.getSelectedIndex()));
		// The same point is stored on the source pane before DROP is sent.
		applet.localPanel.setLastPoint(point);
		run(applet.localPanel, "DROP");
		FtpTransferTest.assertSame(new File(local, "d.bin"), new File(remote, "dest/d.bin"));
		// The file lands inside dest/, so the remote listing still shows only ../ and dest/.
		assertEquals("[../, dest/]", applet.remotePanel.getItemNames().toString());
	}

	@Test
	void existingNameAsksAndNoLeavesItAloneUnlessPutOrGetAsANewName() throws Exception {
		FtpTransferTest.write(new File(local, "a.txt"), 50);
		Files.write(new File(remote, "a.txt").toPath(), "old".getBytes());
		start();
		select(applet.localPanel, "a.txt", null);
		// No keeps the existing remote content; PUTAS under a new name uploads without a question;
		// GETAS fetches the old remote a.txt as c.txt; Yes at the end overwrites.
		run(applet.localPanel, "PUT", new String[] { "No" });
		assertEquals("old", new String(Files.readAllBytes(new File(remote, "a.txt").toPath())));
		run(applet.localPanel, "PUTAS", new String[] { "text=b.txt", "OK" });
		FtpTransferTest.assertSame(new File(local, "a.txt"), new File(remote, "b.txt"));
		select(applet.remotePanel, "a.txt", null);
		run(applet.remotePanel, "GETAS", new String[] { "text=c.txt", "OK" });
		assertEquals("old", new String(Files.readAllBytes(new File(local, "c.txt").toPath())));
		select(applet.localPanel, "a.txt", null);
		run(applet.localPanel, "PUT", new String[] { "Yes" });
		FtpTransferTest.assertSame(new File(local, "a.txt"), new File(remote, "a.txt"));
	}

	@Test
	void renameChmodAndDeleteReachTheServer() throws Exception {
		FtpTransferTest.write(new File(remote, "x.txt"), 10);
		FtpTransferTest.write(new File(remote, "dir/sub/y.txt"), 10);
		start();
		select(applet.remotePanel, "x.txt", null);
		run(applet.remotePanel, "RENAME", new String[] { "text=z.txt", "OK" });
		assertTrue(new File(remote, "z.txt").exists());
		select(applet.remotePanel, "z.txt", null);
		run(applet.remotePanel, "CHMOD", new String[] { "text=600", "OK" });
		// After CHMOD the status label holds the server reply: three digits, a space, then text.
		assertTrue(applet.statusLabel.getText().matches("\\d\\d\\d .*"), applet.statusLabel.getText());
		// Deleting a folder with nested contents together with a file must leave the remote folder
		// empty and only ../ listed.
		select(applet.remotePanel, "dir/", "z.txt");
		run(applet.remotePanel, "DELETE", new String[] { "OK" });
		assertEquals("[]", new Vector(java.util.Arrays.asList(remote.list())).toString());
		assertEquals("[../]", applet.remotePanel.getItemNames().toString());
	}

	@Test
	void headersSortAndSelectAllSelectsEveryRow() throws Exception {
		FtpTransferTest.write(new File(local, "b.txt"), 9);
		FtpTransferTest.write(new File(local, "a.txt"), 100);
		FtpTransferTest.write(new File(local, "c.txt"), 10);
		// Modification times rise b, a, c while sizes run b 9, c 10, a 100, so each header gives a
		// different order.
		new File(local, "b.txt").setLastModified(1000000000000L);
		new File(local, "a.txt").setLastModified(1100000000000L);
		new File(local, "c.txt").setLastModified(1200000000000L);
		start();
		run(applet.localPanel, "SIZE");
		assertEquals("[../, b.txt, c.txt, a.txt]", applet.localPanel.getItemNames().toString());
		run(applet.localPanel, "NAME");
		assertEquals("[../, a.txt, b.txt, c.txt]", applet.localPanel.getItemNames().toString());
		run(applet.localPanel, "DATE");
		assertEquals("[../, b.txt, a.txt, c.txt]", applet.localPanel.getItemNames().toString());
		run(applet.localPanel, "SELECTALL");
		// SELECTALL includes the ../ parent entry.
		assertEquals("[../, b.txt, a.txt, c.txt]", applet.localPanel.getSelectedFiles().toString());
	}

	@Test
	void zipUploadSendsOneArchive() throws Exception {
		FtpTransferTest.write(new File(local, "one.bin"), 3000);
		FtpTransferTest.write(new File(local, "two.bin"), 4000);
		start("zipUpload=bundle.zip");
		select(applet.localPanel, "one.bin", "two.bin");
		run(applet.localPanel, "PUT");
		File zip = new File(remote, "bundle.zip");
		// Beyond run's idle wait, polls up to 10 s for the transfer status to report done before
		// opening the archive.
		for (int i = 0; i < 200 && (applet.status == null || !applet.status.isDone()); i++) {
			Thread.sleep(50);
		}
		assertEquals("[one.bin, two.bin]", com.briviro.archive.ZipUtil.listEntries(zip).toString());
		// The temporary archive in java.io.tmpdir must be gone after sending.
		assertFalse(new File(System.getProperty("java.io.tmpdir"), "bundle.zip").exists());
	}

	@Test
	void refusedLoginShowsTheReplyAndAsksAgain() throws Exception {
		// Panes are not awaited because the login refusal opens dialogs that the test answers
		// itself.
		start(new String[] { "password=wrong" }, false);
		// 530 is the FTP reply for a refused login, and the dialog text must show it.
		assertNotNull(find(WrappedLabel.class, "530"));
		// OK leads to a prompt with a text field, Cancel leaves it, and once the mode reaches
		// STATUS_NONE (polled up to 5 s) one more OK is pressed.
		press("OK");
		find(TextField.class, null);
		press("Cancel");
		for (int i = 0; i < 100 && applet.getMode() != FtpView.STATUS_NONE; i++) {
			Thread.sleep(50);
		}
		press("OK");
		assertFalse(applet.transfer.isReady());
	}

	@Test
	void httpModePostsToTheReceiverAndSendsTheLog() throws Exception {
		FtpTransferTest.write(new File(local, "up.bin"), 30000);
		String url = "http://127.0.0.1:" + http.getPort();
		// HTTP mode posts files to the /upload URL and sends the transfer log to /logs; the server
		// writes both under base.
		start("useSerfo=HTTP", "SerfoLocation=" + url + "/upload", "sendLogsToURL=" + url + "/logs");
		select(applet.localPanel, "up.bin", null);
		run(applet.localPanel, "PUT");
		FtpTransferTest.assertSame(new File(local, "up.bin"), new File(base, "up.bin"));
		String logs = new String(Files.readAllBytes(new File(base, "logs.txt").toPath()));
		// The log holds a line with the name, the byte count and ok.
		assertTrue(logs.indexOf("up.bin 30000 ok") != -1, logs);
	}

	@Test
	void autoModeFallsBackToHttpWhenFtpCannotConnect() throws Exception {
		String url = "http://127.0.0.1:" + http.getPort() + "/upload";
		// Binding port 0 and closing at once yields a port with nothing listening, so the FTP
		// connect is refused.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		start("useSerfo=auto", "port=" + closed.getLocalPort(), "SerfoLocation=" + url);
		// Auto mode then switches to the HTTP URL, reports connected and shows that URL as the
		// remote label.
		assertEquals(url, applet.transfer.httpUrl);
		assertEquals(FtpView.STATUS_CONNECTED, applet.getMode());
		assertEquals(url, applet.remoteLabel.getText());
	}

	@Test
	void sftpModeListsTheRemotePane() throws Exception {
		FtpTransferTest.write(new File(remote, "s.txt"), 3);
		// SFTP login uses the SSH server's port in place of the FTP one.
		start("useSerfo=SFTP", "port=" + sftp.getPort());
		assertEquals("[../, s.txt]", applet.remotePanel.getItemNames().toString());
		assertFalse(applet.nonSecureIcon.isShowing());
	}
}
