/*
 * Runs the applet's file manager. init reads the parameters and wires the FtpZipSender that every
 * listing and transfer goes through, start connects on a background thread, and each pane action
 * runs on its own thread through perform, which dispatches on the command string. Rows in both
 * panes are strings of the form "name<size<date"; special rows start with "?" (Windows folders) or
 * "??" (drives). The working flag lets only one job run at a time. The cancelled and autoOverwrite
 * flags are reset for each job and exposed through isCancelled and isAutoOverwrite, and finished
 * batches report back through update.
 */
package com.briviro.ftpUtil;

import com.briviro.archive.StringSorter;
import com.briviro.client.task.CancelHandler;
import com.briviro.dialog.FileListPanel;
import com.briviro.dialog.MessageBox;
import com.briviro.dialog.ScrollContainer;
import com.briviro.dialog.TransferDialog;
import com.briviro.dialog.WaitDialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPFile;

/**
 * The FTP applet: a local and a remote file pane side by side over one connection (FTP, FTPS,
 * SFTP) or, in HTTP mode, the local pane alone with uploads posted to SerfoLocation.
 */
public class FtpApplet extends FtpAppletBase implements ActionListener, MouseMotionListener, CancelHandler {
	static final String TITLE = "FTP Applet";
	static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Shared by every listing, transfer and connection step: its connection, localDir and httpUrl
	 * fields hold the session state. A non-null httpUrl means HTTP mode, which has no remote
	 * listing.
	 */
	FtpZipSender transfer = new FtpZipSender();
	/**
	 * Status of the current batch, set by setEventListener; onCancel cancels it while it is not
	 * done.
	 */
	TransferSettings.TransferStatus status = null;
	TransferDialog transferDialog = null;
	WaitDialog waitDialog = null;

	Label statusLabel = new Label();
	Label localLabel = new Label();
	Label remoteLabel = new Label();
	FileListPanel localPanel = new FileListPanel();
	FileListPanel remotePanel = new FileListPanel();
	ScrollContainer localScroll = new ScrollContainer();
	ScrollContainer remoteScroll = new ScrollContainer();
	Image busyImage;

	String server;
	String username;
	String password;
	String zipUpload;
	boolean ascii = false;
	/**
	 * True on Windows, where it enables the desktop, documents, home and drive rows and the
	 * Windows-only shell commands.
	 */
	boolean windows = File.separator.equals("\\");

	/**
	 * One of the STATUS_ constants. STATUS_CONNECTING makes onCancel drop the connection, and
	 * getMode reports STATUS_BUSY instead while the transfer is busy.
	 */
	int mode = STATUS_NONE;
	/**
	 * Set while the connect thread or a pane action runs; actionPerformed ignores events until it
	 * clears.
	 */
	boolean working = false;
	boolean cancelled = false;
	boolean autoOverwrite = false;

	/**
	 * The settings and language are read before prepareView, which uses connectionType and text().
	 * The transfer fields are filled before start can connect.
	 */
	public void init() {
		readSettings();
		loadLanguage();
		configure();
		configureProxy();
		if (isMicrosoftJvm()) {
			checkMsVm();
		}
		checkUserHome();
		// server defaults to the host the applet was loaded from; a missing username or password
		// is asked for after connect.
		server = getParameterOrDefault("server", getCodeBase().getHost());
		username = getParameterOrDefault("username", null);
		password = getParameterOrDefault("password", null);
		zipUpload = getParameterOrDefault("zipUpload", null);
		ascii = getParameterOrDefault("ascii", "false").equals("true");
		transfer.view = this;
		transfer.characterView = isCharacterView();
		transfer.maxRetries = maxRetries;
		transfer.waitRetry = waitRetry;
		transfer.disconnectHttp = isAppleVendor();
		transfer.localDir = new File(System.getProperty("user.home")).getAbsolutePath();
		prepareView();
		if (!checkLicense(TITLE)) {
			loadAds();
			add(randomAd(), BorderLayout.SOUTH);
		}
	}

	/**
	 * Connects off the event thread so the wait dialog can be shown and cancelled; working blocks
	 * pane actions until connect returns.
	 */
	public void start() {
		working = true;
		new Thread() {
			public void run() {
				try {
					connect();
				} finally {
					working = false;
				}
			}
		}.start();
	}

	public void destroy() {
		disconnect();
		super.destroy();
	}

	String text(String key) {
		return getProperties().getProperty(key);
	}

	/**
	 * Connects by connectionType: FTP (0), HTTP (1), auto (2: FTP, else HTTP when SerfoLocation
	 * is set), SFTP (3), FTPS (4), then lists both panes.
	 */
	void connect() {
		mode = STATUS_CONNECTING;
		// A cancel left over from an earlier job must not stop this connect.
		cancelled = false;
		showEntry(this, text("STATUS.CONNECTING") + " " + server);
		try {
			if (connectionType == 1) {
				transfer.httpUrl = serverUrl;
			} else {
				try {
					open();
				} catch (IOException e) {
					// Falls back to HTTP only in auto mode (2), when a SerfoLocation URL exists
					// and the user did not cancel; otherwise the error ends the connect. Example:
					// type 2 with the FTP connection refused and serverUrl set ends in HTTP mode.
					if (connectionType != 2 || serverUrl.equals("") || cancelled) {
						throw e;
					}
					e.printStackTrace();
					transfer.httpUrl = serverUrl;
				}
			}
			mode = STATUS_CONNECTED;
			setStatus(text("STATUS.CONNECTED") + " " + (transfer.httpUrl != null ? transfer.httpUrl : server));
		} catch (IOException e) {
			e.printStackTrace();
			mode = STATUS_NONE;
			disconnect();
			setStatus(e.getMessage());
			// A cancel closes the socket on purpose, so its error goes only to the status line,
			// not to a dialog.
			if (!cancelled) {
				showDialog(TITLE, e.getMessage());
			}
		} finally {
			// The wait dialog built by showEntry is closed on every path, success or failure.
			waitDialog.setVisible(false);
			waitDialog.dispose();
		}
		// Runs even after a failed connect, so the local pane is listed in every case.
		refresh();
	}

	void open() throws IOException {
		String host = server;
		// The default port is 22 for SFTP (type 3) and 21 otherwise. An FTP proxy replaces both
		// host and port below, but SFTP ignores the proxy.
		int port = Integer.parseInt(getParameterOrDefault("port", connectionType == 3 ? "22" : "21"));
		FtpConnection connection;
		if (connectionType == 3) {
			connection = new SftpClient(host);
		} else {
			if (ftpProxyEnabled) {
				host = ftpHost;
				port = Integer.parseInt(ftpPort);
			}
			connection = new FtpClient(host);
			// Type 4 selects explicit FTPS; setSecure must come before connect, which builds the
			// client.
			connection.setSecure(connectionType == 4);
		}
		// Stored before connecting so that onCancel's disconnect can reach a connection that is
		// still inside connect().
		transfer.connection = connection;
		connection.setPort(port);
		connection.setPassiveMode(true);
		if (debugEnabled) {
			connection.setVerbose(true);
			printMemory();
		}
		connection.connect();
		// Prompts only when the parameters left something out; askLogin asks for both values.
		if (username == null || password == null) {
			askLogin();
		}
		while (true) {
			try {
				// Through an FTP proxy, the login name carries the target server as user@server.
				// Each refused login shows the reply and prompts again, until a prompt is
				// cancelled or the job is cancelled.
				connection.login(ftpProxyEnabled && connectionType != 3 ? username + "@" + server : username, password);
				return;
			} catch (FtpLoginException e) {
				showDialog(TITLE, e.getMessage());
				if (cancelled || !askLogin()) {
					throw e;
				}
			}
		}
	}

	/**
	 * Returns false when either prompt is cancelled; the previous username is the prompt's
	 * default.
	 */
	boolean askLogin() {
		username = MessageBox.promptTextInputSession(this, TITLE, text("LABEL.USERNAME"), username == null ? "" : username,
				false);
		if (username == null) {
			return false;
		}
		password = MessageBox.promptTextSession(this, TITLE, text("LABEL.PASSWORD"), true);
		return password != null;
	}

	void disconnect() {
		try {
			if (transfer.connection != null && transfer.connection.isConnected()) {
				transfer.connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The non-secure icon appears unless the type is SFTP (3) or FTPS (4). The local pane uses the
	 * platform separator and offers open; the remote pane always uses "/" and offers chmod.
	 */
	public void prepareView() {
		setLayout(new BorderLayout());
		busyImage = loadImage("/images/busy.gif");
		Panel top = new Panel(new BorderLayout());
		top.add(statusLabel, BorderLayout.CENTER);
		if (connectionType != 3 && connectionType != 4) {
			nonSecureIcon.setTooltipText(text("LABEL.NONSECURE"));
			top.add(nonSecureIcon, BorderLayout.EAST);
		}
		add(top, BorderLayout.NORTH);
		Panel panes = new Panel(new GridLayout(1, 2, 5, 0));
		panes.add(preparePane(localPanel, localScroll, localLabel));
		panes.add(preparePane(remotePanel, remoteScroll, remoteLabel));
		add(panes, BorderLayout.CENTER);
		localPanel.setLocalMode(true);
		localPanel.setOpenEnabled(true);
		localPanel.setWindowsMode(windows);
		localPanel.setSeparator(File.separator);
		remotePanel.setSeparator("/");
		remotePanel.setChmodEnabled(true);
	}

	/**
	 * Sets up one pane with its icons and listeners. Both panes report actions to actionPerformed
	 * and drags to mouseDragged, and both start with no rows.
	 */
	Panel preparePane(FileListPanel panel, ScrollContainer scroll, Label label) {
		panel.loadProperties(getProperties());
		panel.setScrollPane(scroll);
		panel.setActive(true);
		panel.setRightClickSelect(true);
		panel.setDeleteKeyEnabled(true);
		panel.setFolderImage(loadImage("/images/folder.gif"));
		panel.setFileImage(loadImage("/images/file.gif"));
		panel.setPressedImage(loadImage("/images/drive.gif"));
		panel.setFloppyImage(loadImage("/images/floppy.gif"));
		panel.setDesktopImage(loadImage("/images/desktop.gif"));
		panel.setFrameImage(loadImage("/images/mydocs.gif"));
		panel.setBackgroundImage(loadImage("/images/home.gif"));
		panel.addActionListener(this);
		panel.addMouseMotionListener(this);
		scroll.add(panel);
		panel.setItems(new Vector());
		Panel pane = new Panel(new BorderLayout());
		pane.add(label, BorderLayout.NORTH);
		pane.add(scroll, BorderLayout.CENTER);
		return pane;
	}

	/**
	 * Builds the row text that sort and PROPERTIES read back by splitting on "<". A missing date
	 * becomes " " so the row still has three fields; for example, ("a.txt", "512", null) gives
	 * "a.txt<512< ".
	 */
	static String row(String name, String size, Date date) {
		return name + "<" + size + "<" + (date == null ? " " : DATE_FORMAT.format(date));
	}

	/**
	 * Folders, then files, each in name order, after "../".
	 */
	static Vector sortedRows(Vector folders, Vector files) {
		Vector rows = new Vector();
		// The parent row has a blank size and date; selectedNames and sort recognise it by its
		// "../" prefix.
		rows.addElement("../< < ");
		Vector[] groups = { folders, files };
		for (int g = 0; g < groups.length; g++) {
			String[] names = new String[groups[g].size()];
			groups[g].copyInto(names);
			// StringSorter sorts the whole row string, so the leading name decides the order.
			StringSorter.sort(names);
			for (int i = 0; i < names.length; i++) {
				rows.addElement(names[i]);
			}
		}
		return rows;
	}

	/**
	 * On Windows the special rows come first and the drive rows ("??" plus the drive) come last,
	 * around the sorted listing. listFiles gives null for an unreadable folder, which then lists
	 * nothing. Folder names end with the platform separator, which isFolder looks for.
	 */
	Vector localRows() {
		Vector rows = new Vector();
		if (windows) {
			rows.addElement("?DESKTOP< < ");
			rows.addElement("?MYDOCS< < ");
			rows.addElement("?HOME< < ");
		}
		Vector folders = new Vector();
		Vector files = new Vector();
		File[] list = new File(transfer.localDir).listFiles();
		for (int i = 0; list != null && i < list.length; i++) {
			Date date = new Date(list[i].lastModified());
			if (list[i].isDirectory()) {
				folders.addElement(row(list[i].getName() + File.separator, " ", date));
			} else {
				files.addElement(row(list[i].getName(), "" + list[i].length(), date));
			}
		}
		transfer.appendAll(rows, sortedRows(folders, files));
		String[] drives = windows ? listDrives() : new String[0];
		for (int i = 0; i < drives.length; i++) {
			rows.addElement("??" + drives[i] + "< < ");
		}
		return rows;
	}

	Vector remoteRows() throws IOException {
		Vector folders = new Vector();
		Vector files = new Vector();
		// Remote folder names get a trailing "/" so that isFolder, explore and deleteRemote can
		// tell them apart; a missing timestamp leaves the date blank.
		FTPFile[] list = transfer.listRemote();
		for (int i = 0; i < list.length; i++) {
			Date date = list[i].getTimestamp() == null ? null : list[i].getTimestamp().getTime();
			if (list[i].isDirectory()) {
				folders.addElement(row(list[i].getName() + "/", " ", date));
			} else {
				files.addElement(row(list[i].getName(), "" + list[i].getSize(), date));
			}
		}
		return sortedRows(folders, files);
	}

	/**
	 * Lists both panes again.
	 */
	public void refresh() {
		// In HTTP mode the remote pane stays empty and its label shows the URL. A failed remote
		// listing still shows the folder, with no rows and the error in the status line.
		localLabel.setText(transfer.localDir);
		localPanel.setItems(localRows());
		Vector rows = new Vector();
		if (transfer.httpUrl != null) {
			remoteLabel.setText(transfer.httpUrl);
		} else if (transfer.isReady()) {
			try {
				rows = remoteRows();
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(e.getMessage());
			}
			String dir = transfer.connection.getWorkingDirectory();
			remoteLabel.setText(showServerName ? server + ":" + dir : dir);
		}
		remotePanel.setItems(rows);
		refreshView();
	}

	public void refreshView() {
		validate();
		repaint();
	}

	/**
	 * The selected rows' names, "../" and the special rows left out.
	 */
	Vector selectedNames(FileListPanel panel) {
		// Names come from getItemName, not from the raw row, so folders keep their trailing
		// separator.
		Vector names = new Vector();
		for (int i = 0; i < panel.getItems().size(); i++) {
			String row = panel.getItems().elementAt(i).toString();
			if (panel.getItemLabel(i).isSelected() && !row.startsWith("?") && !row.startsWith("../")) {
				names.addElement(panel.getItemName(i));
			}
		}
		return names;
	}

	/**
	 * Folder names end in "/" (remote) or "\\" (Windows local), as the listing builders append
	 * them.
	 */
	static boolean isFolder(String name) {
		return name.endsWith("/") || name.endsWith("\\");
	}

	public void actionPerformed(ActionEvent event) {
		final FileListPanel panel = (FileListPanel) event.getSource();
		final String command = event.getActionCommand();
		// Only one job runs at a time: actions that arrive while working are dropped, not queued.
		if (working) {
			return;
		}
		working = true;
		// Runs the job off the event thread so dialogs and progress stay responsive; any
		// IOException is shown and the panes are listed again.
		new Thread() {
			public void run() {
				try {
					autoOverwrite = false;
					cancelled = false;
					perform(panel, command);
				} catch (IOException e) {
					e.printStackTrace();
					showDialog(TITLE, e.getMessage());
					refresh();
				} finally {
					working = false;
				}
			}
		}.start();
	}

	void perform(FileListPanel panel, String command) throws IOException {
		boolean local = panel == localPanel;
		int index = panel.getSelectedIndex();
		// With no selected row, name and row are both empty strings.
		String name = index < 0 ? "" : panel.getItemName(index);
		String row = index < 0 ? "" : panel.getItems().elementAt(index).toString();
		// An empty command is a plain activation: special rows and folders are entered, and a file
		// sends the current selection to the other side as PUT or GET.
		if (command.equals("") || command.equals("EXPLORE")) {
			if (row.startsWith("?") || isFolder(name)) {
				explore(local, row, name);
			} else if (index >= 0) {
				perform(panel, local ? "PUT" : "GET");
			}
		} else if (command.equals("PUT") || command.equals("PUTAS")) {
			upload(selectedNames(localPanel), command.equals("PUTAS"), null);
		} else if (command.equals("GET") || command.equals("GETAS")) {
			download(selectedNames(remotePanel), command.equals("GETAS"), null);
		} else if (command.equals("DROP")) {
			drop(panel);
		} else if (command.equals("OPEN")) {
			// OPEN and the three shell commands act on the selected name in the local folder; the
			// shell commands run only on Windows.
			showUrl("file://" + new File(transfer.localDir, name).getAbsolutePath());
		} else if (command.equals("OPENWITH") && windows) {
			Runtime.getRuntime().exec("rundll32 shell32.dll,OpenAs_RunDLL " + new File(transfer.localDir, name));
		} else if (command.equals("WINDOWSEXPLORE") && windows) {
			Runtime.getRuntime().exec("explorer " + new File(transfer.localDir, name));
		} else if (command.equals("COMMANDPROMPT") && windows) {
			Runtime.getRuntime().exec("cmd /c start cmd /K cd /d \"" + new File(transfer.localDir, name) + "\"");
		} else if (command.equals("CHMOD")) {
			chmod(selectedNames(panel));
		} else if (command.equals("DELETE")) {
			delete(local, selectedNames(panel));
		} else if (command.equals("RENAME")) {
			rename(local, name);
		} else if (command.equals("PROPERTIES")) {
			// Skips the name token, then shows the size and the date. For a remote path, the
			// working folder gets exactly one trailing "/" before the name: "/pub" and "a.txt"
			// give "/pub/a.txt".
			StringTokenizer st = new StringTokenizer(row, "<");
			st.nextToken();
			String path = local ? new File(transfer.localDir, name).getAbsolutePath()
					: transfer.connection.getWorkingDirectory().replaceFirst("/?$", "/") + name;
			showDialog(text("POPUP.PROPERTIES"), path + "\n" + st.nextToken().trim() + "\n" + st.nextToken().trim());
		} else if (command.equals("SELECTALL")) {
			panel.relayout();
		} else if (command.equals("NAME") || command.equals("SIZE") || command.equals("DATE")) {
			// Columns 0, 1 and 2 are the name, size and date fields of the row.
			sort(panel, command.equals("NAME") ? 0 : command.equals("SIZE") ? 1 : 2);
		}
	}

	/**
	 * Local paths are resolved against localDir, the special rows against user.home and drive rows
	 * by their name; ".." at a root stays at the root. Remotely, the trailing "/" is cut before
	 * changing folder, and HTTP mode does not move.
	 */
	void explore(boolean local, String row, String name) throws IOException {
		if (local) {
			File dir = new File(transfer.localDir);
			String home = System.getProperty("user.home");
			if (row.startsWith("?DESKTOP")) {
				dir = new File(home, "Desktop");
			} else if (row.startsWith("?MYDOCS")) {
				dir = new File(home, "Documents");
			} else if (row.startsWith("?HOME")) {
				dir = new File(home);
			} else if (row.startsWith("??")) {
				dir = new File(name);
			} else if (name.startsWith("..")) {
				dir = dir.getParentFile() == null ? dir : dir.getParentFile();
			} else {
				dir = new File(dir, name);
			}
			transfer.localDir = dir.getAbsolutePath();
		} else if (transfer.isReady() && transfer.httpUrl == null) {
			transfer.connection.changeDirectory(name.startsWith("..") ? ".." : name.substring(0, name.length() - 1));
		}
		refresh();
	}

	/**
	 * Drops the names whose answer is no; yes to all stops the asking.
	 */
	Vector askOverwrite(Vector names, String target) {
		// target is "local" or "remote" and is checked through indexOfEntry against the names
		// shown in that pane. Yes keeps the name and no skips it. No to all drops this name and
		// all that follow. Yes to all keeps it and sets autoOverwrite, so later clashes are kept
		// without asking. Example: clashes a and b answered no, then yes to all, drop a and keep b
		// and c.
		Vector keep = new Vector();
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			if (isAutoOverwrite() || indexOfEntry(name, target) == -1) {
				keep.addElement(name);
				continue;
			}
			int answer = askOption(TITLE, name + " " + text("DIALOG.OVERWRITE"));
			if (answer == MessageBox.RESULT_YES || answer == MessageBox.RESULT_YES_TO_ALL) {
				keep.addElement(name);
				autoOverwrite = answer == MessageBox.RESULT_YES_TO_ALL;
			} else if (answer == MessageBox.RESULT_NO_TO_ALL) {
				break;
			}
		}
		return keep;
	}

	/**
	 * Asks the new name of the task's one file, then whether to overwrite that name in the
	 * target pane; false when either answer is no.
	 */
	boolean askTargetName(TransferSettings.BatchTask task, Vector names, String target) {
		// Only the first name is offered, so the task renames a single file. A cancelled prompt
		// gives null and leaves the task untouched.
		String name = MessageBox.promptTextInputSession(this, TITLE, text("DIALOG.NEWNAME"), (String) names.elementAt(0),
				false);
		Vector one = new Vector();
		one.addElement(name);
		if (name != null && askOverwrite(one, target).size() > 0) {
			task.setTargetName(name);
			return true;
		}
		return false;
	}

	/**
	 * Uploads the local names into the working folder, or into its subfolder folder.
	 */
	void upload(Vector names, boolean askName, String folder) throws IOException {
		// Overwrite is asked only for a plain upload into the shown folder. Drops into a subfolder
		// and renaming uploads skip the check, because the pane lists only the shown folder.
		if (folder == null && !askName) {
			names = askOverwrite(names, "remote");
		}
		Vector paths = new Vector();
		for (int i = 0; i < names.size(); i++) {
			paths.addElement(new File(transfer.localDir, (String) names.elementAt(i)).getAbsolutePath());
		}
		if (paths.size() == 0) {
			return;
		}
		// With zipUpload set, the files are zipped under that name in the temp folder and sent as
		// one archive; renaming uploads skip this. Any failure is rewrapped as an IOException for
		// actionPerformed's error dialog.
		if (zipUpload != null && !askName) {
			try {
				transfer.zipAndSend(new File(System.getProperty("java.io.tmpdir"), zipUpload).getPath(), false, paths);
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}
			return;
		}
		TransferSettings.UploadTask task = transfer.new UploadTask(paths);
		if (askName && !askTargetName(task, names, "remote")) {
			return;
		}
		// A drop into a subfolder moves the remote working folder in and back out around the task,
		// then lists the panes again.
		if (folder != null) {
			transfer.connection.changeDirectory(folder);
			task.run();
			transfer.connection.changeDirectory("..");
			refresh();
		} else {
			task.run();
		}
	}

	/**
	 * Downloads the remote names into the local folder, or into its subfolder folder.
	 */
	void download(Vector names, boolean askName, String folder) throws IOException {
		if (folder == null && !askName) {
			names = askOverwrite(names, "local");
		}
		// HTTP mode has nothing remote to download.
		if (names.size() == 0 || transfer.httpUrl != null) {
			return;
		}
		TransferSettings.DownloadTask task = transfer.new DownloadTask(names);
		if (askName && !askTargetName(task, names, "local")) {
			return;
		}
		// localDir points at the subfolder only while the task runs. It is restored in finally,
		// even if the task throws, so the pane keeps showing the same folder.
		String localDir = transfer.localDir;
		if (folder != null) {
			transfer.localDir = new File(localDir, folder).getAbsolutePath();
		}
		try {
			task.run();
		} finally {
			transfer.localDir = localDir;
		}
		if (folder != null) {
			refresh();
		}
	}

	/**
	 * A drag from one pane released over the other: PUT or GET into the folder the drag
	 * highlighted there, else into the one it shows.
	 */
	void drop(FileListPanel source) throws IOException {
		// The drop target is the other pane. Nothing happens unless the source pane has a position
		// and that position lies over the other pane.
		FileListPanel target = source == localPanel ? remotePanel : localPanel;
		if (source.getPosition() == null || !isOverOtherPane(source, source.getPosition())) {
			return;
		}
		int index = target.getSelectedIndex();
		String folder = index < 0 ? null : target.getItemName(index);
		// Only a real folder row counts; "../" and files mean the shown folder. The trailing
		// separator is then cut, so "docs/" becomes "docs".
		if (folder != null && (!isFolder(folder) || folder.startsWith(".."))) {
			folder = null;
		}
		if (folder != null) {
			folder = folder.substring(0, folder.length() - 1);
		}
		if (source == localPanel) {
			upload(selectedNames(localPanel), false, folder);
		} else {
			download(selectedNames(remotePanel), false, folder);
		}
	}

	void chmod(Vector names) throws IOException {
		// A cancelled prompt or an empty selection does nothing. Each name gets its own SITE
		// CHMOD, so "755" and "docs/" send "SITE CHMOD 755 docs", and each reply goes to the
		// status line.
		String permissions = MessageBox.promptTextSession(this, TITLE, text("DIALOG.CHMOD"), false);
		if (permissions == null || names.size() == 0) {
			return;
		}
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			transfer.connection.sendCommand("SITE CHMOD " + permissions + " "
					+ (isFolder(name) ? name.substring(0, name.length() - 1) : name));
			setStatus(transfer.connection.getLastResponse());
		}
		refresh();
	}

	void delete(boolean local, Vector names) throws IOException {
		// Asks once for all names, showing how many there are.
		if (names.size() == 0 || !confirm(TITLE, text("DIALOG.DELETE") + " " + names.size())) {
			return;
		}
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			if (local) {
				deleteLocal(new File(transfer.localDir, name));
			} else {
				deleteRemote(name);
			}
		}
		refresh();
	}

	/**
	 * Depth first: a folder's contents are deleted before the folder itself. For a plain file
	 * listFiles gives null, so only the file itself is deleted.
	 */
	static void deleteLocal(File file) {
		File[] list = file.listFiles();
		for (int i = 0; list != null && i < list.length; i++) {
			deleteLocal(list[i]);
		}
		file.delete();
	}

	/**
	 * Folders are emptied recursively from inside, then the working folder steps back out and the
	 * emptied folder is removed. listRemote lists the working folder, so the change of folder must
	 * come before it.
	 */
	void deleteRemote(String name) throws IOException {
		FtpConnection connection = transfer.connection;
		if (!isFolder(name)) {
			connection.deleteFile(name);
			return;
		}
		String folder = name.substring(0, name.length() - 1);
		connection.changeDirectory(folder);
		FTPFile[] list = transfer.listRemote();
		for (int i = 0; i < list.length; i++) {
			deleteRemote(list[i].getName() + (list[i].isDirectory() ? "/" : ""));
		}
		connection.changeDirectory("..");
		connection.removeDirectory(folder);
	}

	void rename(boolean local, String name) throws IOException {
		// A folder's trailing separator is cut before prompting; an empty, unchanged or cancelled
		// name does nothing.
		String old = isFolder(name) ? name.substring(0, name.length() - 1) : name;
		String target = MessageBox.promptTextInputSession(this, TITLE, text("POPUP.RENAME"), old, false);
		if (target == null || target.equals("") || target.equals(old)) {
			return;
		}
		if (local) {
			new File(transfer.localDir, old).renameTo(new File(transfer.localDir, target));
		} else {
			transfer.connection.rename(old, target);
		}
		refresh();
	}

	/**
	 * Sorts the ordinary rows ascending by column 0 (name), 1 (size) or 2 (date); "../" and the
	 * special rows stay first.
	 */
	void sort(FileListPanel panel, int column) {
		// Special rows and the "../" row stay ahead of the others, in their current order.
		Vector items = panel.getItems();
		Vector rows = new Vector();
		Vector keep = new Vector();
		for (int i = 0; i < items.size(); i++) {
			String row = items.elementAt(i).toString();
			if (row.startsWith("?") || row.startsWith("../")) {
				keep.addElement(row);
			} else {
				rows.addElement(row);
			}
		}
		String[] keys = new String[rows.size()];
		for (int i = 0; i < keys.length; i++) {
			StringTokenizer st = new StringTokenizer(rows.elementAt(i).toString(), "<");
			for (int c = 0; c < column; c++) {
				st.nextToken();
			}
			keys[i] = st.nextToken().trim();
			// Sizes are left-padded with zeros to 20 characters so that string order matches
			// numeric order: "987" and "1200" become ...000987 and ...001200. A folder's blank
			// size pads to all zeros, so folders sort before files. Dates in yyyy-MM-dd HH:mm
			// already sort chronologically as strings.
			if (column == 1) {
				keys[i] = "00000000000000000000".substring(keys[i].length()) + keys[i];
			}
		}
		int[] order = StringSorter.sortedIndices(keys);
		for (int i = 0; i < order.length; i++) {
			keep.addElement(rows.elementAt(order[i]));
		}
		panel.setItems(keep);
		refreshView();
	}

	/**
	 * Whether the screen point lies over the pane that source is not.
	 */
	boolean isOverOtherPane(Object source, Point point) {
		// Compares against the other scroll container's bounds on screen, so point is taken as a
		// screen coordinate.
		ScrollContainer scroll = source == localPanel ? remoteScroll : localScroll;
		return new Rectangle(scroll.getLocationOnScreen(), scroll.getSize()).contains(point);
	}

	/**
	 * Highlights the folder under a drag in the other pane.
	 */
	public void mouseDragged(MouseEvent event) {
		// While the drag point lies over the other pane, it is passed to that pane; drop later
		// reads that pane's selected folder.
		Point point = new Point(event.getX(), event.getY());
		if (isOverOtherPane(event.getSource(), point)) {
			(event.getSource() == localPanel ? remotePanel : localPanel).setPosition(point);
		}
	}

	public void mouseMoved(MouseEvent event) {
	}

	public boolean hasMessage() {
		return !statusLabel.getText().equals("");
	}

	public void setMessage(String message) {
		statusLabel.setText(message);
	}

	public void setStatus(String message) {
		statusLabel.setText(message);
	}

	public void clearStatus() {
		statusLabel.setText("");
	}

	public void showDialog(String title, String message) {
		MessageBox.showMessageSession(this, title, message);
	}

	public void showMessage(String message) {
		MessageBox.showMessageSession(this, TITLE, message);
	}

	public boolean confirm(String title, String message) {
		return MessageBox.askOkCancelSession(this, title, message);
	}

	public int askOption(String title, String message) {
		return MessageBox.askYesNoSession(this, title, message);
	}

	public int askQuestion(String title, String message) {
		return MessageBox.askYesNoSessionFor(this, title, message);
	}

	/**
	 * A cancelable wait dialog.
	 */
	public void showEntry(CancelHandler handler, String message) {
		// Only builds the dialog; connect hides and disposes of it when it finishes, and handler
		// receives the dialog's cancel.
		waitDialog = new WaitDialog(handler, getParentFrame(), busyImage, TITLE, message, true, text("DIALOG.CANCEL"));
	}

	/**
	 * Observes the batch's status and shows its progress.
	 */
	public void setEventListener(TransferSettings.TransferStatus status) {
		// Keeps the status so that onCancel can cancel this batch, and registers this applet to be
		// told when the batch ends.
		this.status = status;
		status.addObserver(this);
		transferDialog = new TransferDialog(status, this, getParentFrame(), showTotalProgress);
		transferDialog.setVisible(true);
	}

	/**
	 * When the batch is done: closes the dialog, lists the panes again, shows what failed and
	 * sends the log.
	 */
	public void update(Observable observable, Object arg) {
		TransferSettings.TransferStatus done = (TransferSettings.TransferStatus) observable;
		// Progress notifications are ignored; only a finished batch closes the dialog.
		if (!done.isDone()) {
			return;
		}
		transferDialog.setVisible(false);
		transferDialog.dispose();
		enableControls();
		refresh();
		if (!done.getErrors().equals("")) {
			showDialog(TITLE, done.getErrors());
		}
		// The batch log is sent only when a log URL is configured.
		if (!logUrl.equals("")) {
			sendLogs(done.getLog());
		}
	}

	public int getMode() {
		return transfer.busy ? STATUS_BUSY : mode;
	}

	public boolean isBusy() {
		// Busy while the connect or a pane job runs, or while the transfer reports that it is
		// busy.
		return working || transfer.busy;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		// Only a true value acts; cancelled is cleared again at the start of the next connect or
		// job.
		if (cancelled) {
			onCancel();
		}
	}

	/**
	 * Stops the connect or the running batch.
	 */
	public void onCancel() {
		// Disconnecting during a connect lets the pending connect or login fail, and connect then
		// sees cancelled and shows no dialog.
		cancelled = true;
		if (mode == STATUS_CONNECTING) {
			disconnect();
		}
		if (status != null && !status.isDone()) {
			status.setCancelled(true);
		}
	}

	public boolean isAutoOverwrite() {
		return autoOverwrite;
	}

	public boolean isCharacterView() {
		return ascii;
	}

	/**
	 * No filter exists.
	 */
	public boolean isFilterApplied() {
		return false;
	}

	public boolean isProcessEnabled() {
		// Ready for a new job only once connected and while nothing else runs.
		return mode == STATUS_CONNECTED && !isBusy();
	}

	public int indexOfEntry(String name, String pane) {
		// pane "local" picks the local pane and any other value picks the remote one; -1 means the
		// name is not shown there.
		return (pane.equals("local") ? localPanel : remotePanel).getItemNames().indexOf(name);
	}

	public void disableControls() {
		localPanel.setItemsEnabled(false);
		remotePanel.setItemsEnabled(false);
	}

	public void enableControls() {
		localPanel.setItemsEnabled(true);
		remotePanel.setItemsEnabled(true);
	}

	public void reset() {
		// Clears the per-job state: the status line, the cancel flag and yes to all.
		clearStatus();
		cancelled = false;
		autoOverwrite = false;
	}
}
