/*
 * Stand-in for the browser's applet plug-in: arguments name=value are the applet's parameters,
 * with code= (default com.briviro.ftpUtil.MyFTP) and codebase= (default this folder) for the
 * host itself. It gives the applet a stub and a context (showDocument prints the URL), puts it
 * in a Frame, calls init() and start(); closing the window stops, destroys and exits.
 */

package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class AppletHost implements AppletStub, AppletContext {
	Hashtable parameters = new Hashtable();
	Hashtable streams = new Hashtable();
	URL codeBase;
	public Applet applet;
	public Frame frame;

	public static void main(String[] args) throws Exception {
		final AppletHost host = start(args);
		host.frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				host.applet.stop();
				host.applet.destroy();
				System.exit(0);
			}
		});
	}

	/**
	 * Loads the applet, shows it in an 800x500 frame and calls init() and start().
	 */
	public static AppletHost start(String[] args) throws Exception {
		AppletHost host = new AppletHost();
		for (int i = 0; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			host.parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		String codeBase = (String) host.parameters.get("codebase");
		host.codeBase = codeBase != null ? new URL(codeBase) : new File(".").getAbsoluteFile().getParentFile().toURI().toURL();
		String code = (String) host.parameters.get("code");
		host.applet = (Applet) Class.forName(code != null ? code : "com.briviro.ftpUtil.MyFTP").newInstance();
		host.applet.setStub(host);
		host.frame = new Frame(host.applet.getClass().getName());
		host.frame.add(host.applet);
		host.frame.setSize(800, 500);
		host.frame.setVisible(true);
		host.applet.init();
		host.frame.validate();
		host.applet.start();
		return host;
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return (String) parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		frame.setSize(width, height);
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration getApplets() {
		Vector applets = new Vector();
		applets.addElement(applet);
		return applets.elements();
	}

	public void showDocument(URL url) {
		System.out.println("showDocument: " + url);
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument: " + url + " in " + target);
	}

	public void showStatus(String status) {
		System.out.println("status: " + status);
	}

	public void setStream(String key, InputStream stream) {
		streams.put(key, stream);
	}

	public InputStream getStream(String key) {
		return (InputStream) streams.get(key);
	}

	public Iterator getStreamKeys() {
		return streams.keySet().iterator();
	}
}
