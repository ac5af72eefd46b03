/*
 * Shows a clickable banner image fetched from a URL, and opens a link URL through the hosting
 * applet's context when it is clicked. Each constructor parses both URLs, registers the image with
 * a MediaTracker and blocks until loading ends, then sets a hand cursor, a fixed 400 by 75 size
 * and itself as mouse listener. paint fills the background colour, writes a two-line notice in the
 * foreground colour only when the tracker reports a load error, and then draws the image stretched
 * over the whole component.
 */
package com.briviro.dialog;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;

public class DemoBanner extends Canvas implements MouseListener
{
	private Image		image		= null;
	private URL			imageUrl	= null;
	private URL			linkUrl		= null;
	private Applet applet = null;
	private MediaTracker	tracker = null;

	private Color background = Color.white;
	private Color foreground = Color.black;


	/**
	 * Starts true; only the five-argument constructor clears it, when its wait for the image is
	 * interrupted.
	 */
	boolean loaded = true;


	public DemoBanner(Applet applet, String imageName, String linkName) {
		// A malformed name only prints a stack trace, leaving the matching URL field null for the
		// later image load or click.
		try	{
			imageUrl = new URL(imageName);
			linkUrl = new URL(linkName);
		}

		catch (MalformedURLException e) {
			e.printStackTrace();
		}

		tracker = new MediaTracker(this);
		image = getToolkit().getImage(imageUrl);
		tracker.addImage(image, 0);

		try	{
			// Blocks the caller until the image has loaded or failed, so paint sees a settled
			// tracker state.
			tracker.waitForAll();
		}

		catch (InterruptedException e) {
		}

		setCursor(new Cursor(Cursor.HAND_CURSOR));
		this.applet = applet;
		setSize(400, 75);
		addMouseListener(this);
	}



	public DemoBanner(Applet applet, String imageName, String linkName, Color _bg, Color _fg)
	{
		background = _bg;
		foreground = _fg;

		try
		{
			imageUrl = new URL(imageName);
			linkUrl = new URL(linkName);
		}

		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}

		tracker = new MediaTracker(this);
		image = getToolkit().getImage(imageUrl);
		tracker.addImage(image, 0);
		try
		{
			tracker.waitForAll();
		}

		catch (InterruptedException e)
		{
			loaded = false;
		}

		setCursor(new Cursor(Cursor.HAND_CURSOR));
		this.applet = applet;
		setSize(400, 75);
		addMouseListener(this);
	}

	public void paint(Graphics g)
	{
		g.clearRect(0, 0, getSize().width, getSize().height);
		g.setColor(background);
		g.fillRect(0, 0, getSize().width, getSize().height);
		if (tracker.isErrorAny())
		{
			g.setColor(foreground);
			g.setFont(new Font("Times New Roman", Font.BOLD, 14));
			// With the default 75-pixel height the two lines sit at baselines 17 and 37, starting
			// 70 pixels from the left.
			g.drawString("This DEMO is for Personal or developmental use only.", 70, ((getSize().height) / 2) - 20);
			g.drawString("For more information on licensing, click here to visit www.vendor.example", 70, ((getSize().height) / 2) );
		}

		// Scaled to the full current size; it is drawn after the notice, so any loaded pixels
		// cover the text.
		g.drawImage(image, 0, 0, getSize().width, getSize().height, this);
	}


	public void mouseClicked(MouseEvent e)
	{
		applet.getAppletContext().showDocument(linkUrl);
	}


	public void mouseEntered(MouseEvent e)
	{
	}


	public void mouseExited(MouseEvent e)
	{
	}


	public void mousePressed(MouseEvent e)
	{
	}


	public void mouseReleased(MouseEvent e)
	{
	}
}
