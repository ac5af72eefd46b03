package com.briviro.ftpUtil;

import com.briviro.client.task.CancelHandler;
import com.briviro.transfer.TransferTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.BufferedOutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPListParseEngine;
import org.apache.commons.net.ftp.parser.UnixFTPEntryParser;

/**
 * The transfer engine: moves batches of files between localDir and the connection's working
 * folder (or, with httpUrl set, posts them to the HTTP receiver), each batch on its own thread.
 */
public class TransferSettings {
	FtpView view;
	boolean busy = false;

	FtpConnection connection;
	String localDir;
	String httpUrl = null;
	boolean characterView = false;
	int maxRetries = 1;
	long waitRetry = 3000;
	boolean disconnectHttp = false;

	int operation = 0;

	/**
	 * One of the FtpView.STATUS_* values.
	 */
	public int getConnectionState() {
		return view.getMode();
	}

	/**
	 * An HTTP upload URL is set, or the connection is connected and logged in.
	 */
	public boolean isReady() {
		return httpUrl != null || (connection != null && connection.isConnected() && connection.isLoggedIn());
	}

	/**
	 * A file gives itself; a folder gives itself and then everything below it, each folder before
	 * its contents. Paths are absolute.
	 */
	public Vector listFiles(String path) {
		Vector files = new Vector();
		File file = new File(path);
		files.addElement(file.getAbsolutePath());
		String[] names = file.list();
		for (int i = 0; names != null && i < names.length; i++) {
			appendAll(files, listFiles(new File(file, names[i]).getPath()));
		}
		return files;
	}

	public Vector appendAll(Vector to, Vector from) {
		for (int i = 0; i < from.size(); i++) {
			to.addElement(from.elementAt(i));
		}
		return to;
	}

	/**
	 * 0 idle, 1 upload, 2 download.
	 */
	public int getOperation() {
		return operation;
	}

	/**
	 * Whether an HttpURLConnection is disconnected after each request.
	 */
	public boolean shouldDisconnect() {
		return disconnectHttp;
	}

	/**
	 * The working folder's entries, "." and ".." left out.
	 */
	public FTPFile[] listRemote() throws IOException {
		BufferedInputStream in = connection.openListStream();
		FTPListParseEngine engine = new FTPListParseEngine(new UnixFTPEntryParser());
		engine.readServerList(in, null);
		in.close();
		connection.finishTransfer();
		FTPFile[] all = engine.getFiles();
		Vector list = new Vector();
		for (int i = 0; i < all.length; i++) {
			if (!all[i].getName().equals(".") && !all[i].getName().equals("..")) {
				list.addElement(all[i]);
			}
		}
		FTPFile[] files = new FTPFile[list.size()];
		list.copyInto(files);
		return files;
	}

	/**
	 * The size of the entry name in list, 0 when it is not there.
	 */
	static long sizeOf(FTPFile[] list, String name) {
		for (int i = 0; i < list.length; i++) {
			if (list[i].getName().equals(name)) {
				return list[i].getSize();
			}
		}
		return 0;
	}

	/**
	 * A batch on its own thread: busy and the controls disabled while it runs, one TransferStatus
	 * handed to the view before the first file and marked done at the end, whatever happened.
	 */
	abstract class BatchTask implements Runnable {
		String targetName = null;
		Vector files;
		TransferStatus status;

		/**
		 * Stores the one file of the task under another name.
		 */
		public void setTargetName(String name) {
			targetName = name;
		}

		/**
		 * Fills files and builds the status.
		 */
		abstract void prepare() throws IOException;

		abstract void transfer(int index) throws IOException, InterruptedException;

		public void run() {
			busy = true;
			view.disableControls();
			try {
				prepare();
				view.setEventListener(status);
				for (int i = 0; i < files.size() && !status.isCancelled(); i++) {
					transfer(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (status == null) {
					status = new TransferStatus(view.getProperties(), operation, 0, 0);
					view.setEventListener(status);
				}
				status.log("error: " + e.getMessage(), true);
			} finally {
				busy = false;
				operation = 0;
				view.enableControls();
				status.setDone();
			}
		}

		/**
		 * Runs task on this thread through the status; after an FTP transfer completes the
		 * pending reply.
		 */
		TransferTask runTask(TransferTask task) throws IOException {
			status.current = task;
			task.addObserver(status);
			if (status.isCancelled()) {
				task.setCancelled(true);
			}
			task.run();
			try {
				if (httpUrl == null) {
					connection.finishTransfer();
				}
			} catch (IOException e) {
				// a transfer cut off may end with a refusal; the retry takes it from here
				if (!task.isFailed()) {
					throw e;
				}
			}
			return task;
		}

		/**
		 * A task cut off mid-way is tried again up to maxRetries times, waitRetry ms apart.
		 */
		boolean retry(TransferTask task, int tries) throws InterruptedException {
			if (task.isFailed() && task.isIncomplete() && tries < maxRetries && !status.isCancelled()) {
				System.out.println("Retrying " + task.getFileName() + " from byte " + task.getTransferred());
				Thread.sleep(waitRetry);
				return true;
			}
			return false;
		}
	}

	/**
	 * Uploads local paths, folders with all they hold, into the working folder, or posts them to
	 * httpUrl.
	 */
	public class UploadTask extends BatchTask {
		Vector paths;
		boolean deleteAfterUpload = false;

		public UploadTask(Vector paths) {
			this.paths = paths;
		}

		public void setDeleteAfterUpload(boolean delete) {
			deleteAfterUpload = delete;
		}

		void prepare() {
			operation = 1;
			files = new Vector();
			for (int i = 0; i < paths.size(); i++) {
				appendAll(files, listFiles((String) paths.elementAt(i)));
			}
			long total = 0;
			int count = 0;
			for (int i = 0; i < files.size(); i++) {
				File file = new File((String) files.elementAt(i));
				if (!file.isDirectory()) {
					total += file.length();
					count++;
				}
			}
			status = new TransferStatus(view.getProperties(), operation, count, total);
		}

		/**
		 * The path below localDir with "/" separators; a path outside localDir goes by its name.
		 */
		String remoteName(File file) {
			String dir = new File(localDir).getAbsolutePath() + File.separator;
			if (targetName != null) {
				return targetName;
			}
			if (file.getAbsolutePath().startsWith(dir)) {
				return file.getAbsolutePath().substring(dir.length()).replace(File.separatorChar, '/');
			}
			return file.getName();
		}

		void transfer(int index) throws IOException, InterruptedException {
			File file = new File((String) files.elementAt(index));
			String name = remoteName(file);
			if (file.isDirectory()) {
				if (httpUrl == null) {
					try {
						connection.makeDirectory(name);
					} catch (FtpFileException e) {
						// the folder is there already
					}
				}
				return;
			}
			status.next(name, file.length());
			TransferTask task = upload(file, name);
			status.finish(task);
			if (deleteAfterUpload && !task.isFailed() && task.getTransferred() == file.length()) {
				file.delete();
			}
		}

		TransferTask upload(File file, String name) throws IOException, InterruptedException {
			if (httpUrl != null) {
				String url = httpUrl + (httpUrl.indexOf('?') == -1 ? "?" : "&") + "file=" + URLEncoder.encode(name)
						+ "&op=NEW";
				TransferTask task = new TransferTask(name, file.length(), 0,
						new BufferedInputStream(new FileInputStream(file)), null, new URL(url), view.isAutoOverwrite());
				task.setSettings(TransferSettings.this);
				return runTask(task);
			}
			if (characterView) {
				connection.setTransferType("A");
				return runTask(new TransferTask(name, file.length(), 0, new BufferedReader(new FileReader(file)),
						connection.storeWriter(name)));
			}
			connection.setTransferType("I");
			long done = 0;
			for (int tries = 0;; tries++) {
				FileInputStream in = new FileInputStream(file);
				in.skip(done);
				BufferedOutputStream out = done == 0 ? connection.storeStream(name) : connection.appendStream(name);
				TransferTask task = runTask(new TransferTask(name, file.length(), done, new BufferedInputStream(in), out));
				if (!retry(task, tries)) {
					return task;
				}
				done = remoteSize(name);
			}
		}

		/**
		 * The size of name below the working folder, 0 when it is not there: what a cut-off upload
		 * resumes from, as bytes still in flight at the cut never arrived.
		 */
		long remoteSize(String name) throws IOException {
			String dir = connection.getWorkingDirectory();
			int slash = name.lastIndexOf('/');
			if (slash != -1) {
				connection.changeDirectory(name.substring(0, slash));
			}
			FTPFile[] list = listRemote();
			connection.changeDirectory(dir);
			return sizeOf(list, name.substring(slash + 1));
		}
	}

	/**
	 * Downloads names of the working folder, folders (ending in "/") with all they hold, into
	 * localDir.
	 */
	public class DownloadTask extends BatchTask {
		Vector names;
		Vector sizes;

		public DownloadTask(Vector names) {
			this.names = names;
		}

		void prepare() throws IOException {
			operation = 2;
			files = new Vector();
			sizes = new Vector();
			FTPFile[] list = listRemote();
			long total = 0;
			for (int i = 0; i < names.size(); i++) {
				String name = (String) names.elementAt(i);
				files.addElement(name);
				if (name.endsWith("/")) {
					sizes.addElement(new Long(-1));
					connection.changeDirectory(name);
					total += listFolder(name);
					connection.changeDirectory("..");
				} else {
					long size = sizeOf(list, name);
					sizes.addElement(new Long(size));
					total += size;
				}
			}
			int count = 0;
			for (int i = 0; i < sizes.size(); i++) {
				if (((Long) sizes.elementAt(i)).longValue() >= 0) {
					count++;
				}
			}
			status = new TransferStatus(view.getProperties(), operation, count, total);
		}

		/**
		 * Adds what lies below the working folder, named from prefix, and returns its bytes.
		 */
		long listFolder(String prefix) throws IOException {
			long total = 0;
			FTPFile[] list = listRemote();
			for (int i = 0; i < list.length; i++) {
				String name = prefix + list[i].getName();
				if (list[i].isDirectory()) {
					files.addElement(name + "/");
					sizes.addElement(new Long(-1));
					connection.changeDirectory(list[i].getName());
					total += listFolder(name + "/");
					connection.changeDirectory("..");
				} else {
					files.addElement(name);
					sizes.addElement(new Long(list[i].getSize()));
					total += list[i].getSize();
				}
			}
			return total;
		}

		void transfer(int index) throws IOException, InterruptedException {
			String name = (String) files.elementAt(index);
			File local = new File(localDir, targetName != null ? targetName : name);
			long size = ((Long) sizes.elementAt(index)).longValue();
			if (size < 0) {
				local.mkdirs();
				return;
			}
			status.next(name, size);
			connection.setTransferType("I");
			TransferTask task = runTask(new TransferTask(name, size, 0, connection.retrieveStream(name),
					new BufferedOutputStream(new FileOutputStream(local))));
			for (int tries = 0; retry(task, tries); tries++) {
				long done = local.length();
				RandomAccessFile file = new RandomAccessFile(local, "rw");
				file.seek(done);
				task = runTask(new TransferTask(name, size, done, connection.retrieveStreamAt(name, done), file));
			}
			status.finish(task);
		}
	}

	/**
	 * The progress of one batch: observes each file's TransferTask and passes every change on to
	 * its own observers.
	 */
	public static class TransferStatus extends Observable implements Observer, CancelHandler {
		Properties texts;
		int operation;
		int fileCount;
		long totalSize;
		int fileIndex = 0;
		String fileName = "";
		long fileSize = 0;
		long doneBytes = 0;
		long startTime = new Date().getTime();
		boolean cancelled = false;
		boolean done = false;
		TransferTask current = null;
		StringBuffer log = new StringBuffer();
		StringBuffer errors = new StringBuffer();

		public TransferStatus(Properties texts, int operation, int fileCount, long totalSize) {
			this.texts = texts;
			this.operation = operation;
			this.fileCount = fileCount;
			this.totalSize = totalSize;
		}

		void next(String name, long size) {
			doneBytes += getBytes();
			current = null;
			fileIndex++;
			fileName = name;
			fileSize = size;
			changed();
		}

		/**
		 * Logs the file now moving: name, bytes, ok or the error.
		 */
		void finish(TransferTask task) {
			String line = fileName + " " + task.getTransferred() + " ";
			if (task.isFailed()) {
				log(line + "failed: " + task.getErrorMessage(), true);
			} else {
				log(line + "ok", false);
			}
		}

		void log(String line, boolean error) {
			log.append(line + "\n");
			if (error) {
				errors.append(line + "\n");
			}
		}

		void setDone() {
			done = true;
			changed();
		}

		void changed() {
			setChanged();
			notifyObservers();
		}

		public void update(Observable observable, Object arg) {
			changed();
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
			if (current != null) {
				current.setCancelled(cancelled);
			}
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public boolean isDone() {
			return done;
		}

		public String getStatusText() {
			String text = texts.getProperty(operation == 2 ? "STATUS.DOWNLOADING" : "STATUS.UPLOADING");
			return text + " " + fileName;
		}

		/**
		 * This file's bytes over its size, 0 to 1.
		 */
		public double getFraction() {
			if (fileSize <= 0) {
				return done ? 1 : 0;
			}
			return Math.min(1, (double) getBytes() / (double) fileSize);
		}

		/**
		 * This file's size.
		 */
		public long getFileSize() {
			return fileSize;
		}

		public int getPercent() {
			return (int) Math.round(getFraction() * 100);
		}

		public long getBytes() {
			TransferTask task = current;
			return task == null ? 0 : task.getTransferred();
		}

		/**
		 * This file's speed in KB/s.
		 */
		public double getSpeed() {
			TransferTask task = current;
			return task == null ? 0 : task.getSpeedKbps();
		}

		public int getFileIndex() {
			return fileIndex;
		}

		public int getFileCount() {
			return fileCount;
		}

		/**
		 * The size of all files of the batch.
		 */
		public long getTotalSize() {
			return totalSize;
		}

		public long getCountBytes() {
			return doneBytes + getBytes();
		}

		public int getCountPercent() {
			if (totalSize <= 0) {
				return done ? 100 : 0;
			}
			return (int) Math.round((double) getCountBytes() / (double) totalSize * 100);
		}

		/**
		 * The batch's speed in KB/s since it began.
		 */
		public double getCountSpeed() {
			double seconds = (double) (new Date().getTime() - startTime) / 1000;
			return (double) getCountBytes() / 1024 / seconds;
		}

		/**
		 * One line per file: name, bytes, ok or the error.
		 */
		public String getLog() {
			return log.toString();
		}

		public String getErrors() {
			return errors.toString();
		}
	}
}
