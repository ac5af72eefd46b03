/*
 * Shows transfer progress in a dialog with size, speed and remaining-time labels, a percentage
 * bar, a status line and a cancel button. Callers store state with setStatus, setFileSize,
 * setTotalSize and setSpeed, then call an updateProgress overload. That overload copies the state
 * and its own arguments into the labels and title, and redraws the bar through paint. A negative
 * percent means unknown and shows as "Transferring" in the title.
 */
package com.briviro.dialog;

import com.briviro.ftpUtil.FtpAppletBase;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

public class ProgressDialog extends Dialog {

  /**
   * Negative means unknown. The bar fill is twice this value in pixels, so 100 fills 200 pixels.
   */
  int percent = 0;
  String statusText = "";
  long fileSize = 0;
  String speedText = "0";
  String pendingText = "";
  long totalSize = 0;
  int mode = 0;
  int precision = 0;
  Label sizeLabel;
  Label speedLabel;
  Label statusLabel;
  Canvas progressBar = new Canvas();
  FtpAppletBase ftpBase = null;
  Button cancelButton = null;
  Label timeLabel;

  /**
   * The button is created in the constructor, so this works on any constructed dialog. Its events
   * carry the action command "CANCEL".
   */
  public void addCancelListener(ActionListener al) {
    cancelButton.addActionListener(al);
  }

  public ProgressDialog(FtpAppletBase ftpBase, Frame owner) {
    super(owner);
    this.ftpBase = ftpBase;
    setLayout(new GridLayout(4, 1));
    setBackground(Color.lightGray);
    setResizable(false);
    setTitle("0%");

    cancelButton = new Button(ftpBase.getProperties().getProperty(
      "DIALOG.CANCEL"));
    cancelButton.setActionCommand("CANCEL");
    sizeLabel = new Label(fileSize + "", Label.CENTER);
    speedLabel = new Label(speedText + ".0 KB/s", Label.CENTER);
    statusLabel = new Label("", Label.CENTER);
    timeLabel = new Label("", Label.CENTER);
    Panel cp = new Panel(new GridLayout(2, 1));
    cp.add(statusLabel);
    Panel cancel = new Panel(new FlowLayout(FlowLayout.CENTER));
    cancel.add(cancelButton);
    cp.add(cancel);

    Panel labels = new Panel(new GridLayout(1, 3));
    labels.add(sizeLabel);
    labels.add(speedLabel);
    labels.add(timeLabel);

    progressBar.setSize(215, 25);
    Panel barPanel = new Panel(new FlowLayout(FlowLayout.CENTER, 10, 0));

    barPanel.add(progressBar);

    add(labels);
    add(barPanel);
    add(statusLabel);
    add(cancel);
    pack();
    // Keeps the packed height but fixes the width at 350; the three-argument updateProgress may
    // widen it later.
    setSize(350, getSize().height);
    // An owner at x 0 is treated as not yet placed, so the dialog is centred on the screen
    // instead. Otherwise it is centred vertically over the owner, with its left edge 150 pixels
    // left of the owner's centre.
    if (owner.getLocation().x != 0) {
      setLocation(owner.getLocation().x + ( (owner.getSize().width / 2) - 150),
                  owner.getLocation().y
                  + ( (owner.getSize().height / 2) - (getSize().height / 2)));
    }
    else {
      setLocation(owner.getToolkit().getScreenSize().width / 2 - 150,
                  ( (owner.getToolkit().getScreenSize().height / 2)) -
                  (getSize().height / 2));
    }
  }

  /**
   * Full refresh for when sizes are known: formats the sizes done and total, the speed and a
   * remaining-time estimate, then fits the width to the status text.
   */
  public void updateProgress(int percent, long fileSize, double speed) {
    this.percent = percent;
    // Only this overload caps percent at 100, which is the value isComplete checks for.
    if (this.percent > 100) {
      this.percent = 100;
    }
    paint(progressBar.getGraphics());
    statusLabel.setText(statusText);
    if (this.percent < 0) {
      setTitle("Transferring");
    }
    else {
      setTitle(this.percent + "%");
    }

    sizeLabel.setText(formatSize(fileSize) + " of " + formatSize(totalSize));
    speedText = speed + "";
    if (speedText.indexOf(".") > -1) {
      // Truncates rather than rounds to one decimal, so 12.345 gives "12.3 KB/s". The texts
      // "Infinity" and "NaN" have no point and fall through to the later checks.
      speedLabel.setText(speedText.substring(0, speedText.indexOf(".") + 2) +
                         " KB/s");
    }
    else if (speed != 0.0 && !speedText.equals("Infinity") &&
             !speedText.equals("NaN")) {
      speedLabel.setText(speedText + " KB/s");
    }
    else {
      speedLabel.setText("unknown");
    }
    // Remaining bytes become KB, and dividing by KB/s gives seconds. 5,242,880 bytes left at 64.0
    // KB/s is 5120 / 64 = 80 s, shown as "1 min 20 sec". 4000 s shows as "1 hour 6 min".
    double total = totalSize - fileSize;
    double kb = total / 1024;
    double time = kb / (double)speed;
    int t = (int)time;
    int minutes = t / 60;
    int seconds = t % 60;
    int hours = minutes / 60;
    minutes = minutes % 60;
    // A zero, infinite or NaN speed, or a total of zero or less, gives no usable estimate.
    if (!speedText.equals("Infinity") && !speedText.equals("0.0") &&
        totalSize > 0 && !speedText.equals("NaN")) {
      if (hours > 0) {
        timeLabel.setText(hours + " hour " + minutes + " min");
      }
      else if (hours == 0 && minutes == 0 && seconds < 1) {
        timeLabel.setText(" < 1 sec");
      }
      else {
        timeLabel.setText(minutes + " min " + seconds + " sec");
      }
    }
    else {
      timeLabel.setText("unknown");
    }
    validate();
    int statusLabelLength = statusLabel.getFontMetrics(statusLabel.getFont()).
        stringWidth(statusText);
    // Status text wider than 350 pixels widens the dialog to that width plus 20; shorter text sets
    // it back to 350.
    if (statusLabelLength > 350) {
      setSize(statusLabelLength + 20, getSize().height);
    }
    else {
      setSize(350, getSize().height);
    }
  }

  /**
   * Unlike the three-argument overload, this shows the raw fileSize field, does not cap percent
   * and prints the speed even when it is Infinity. It redraws the bar with the dialog's own
   * graphics.
   */
  public void updateProgress(int percent, double speed) {
    this.percent = percent;
    statusLabel.setText(statusText);
    if (this.percent < 0) {
      setTitle("Transferring");
    }
    else {
      setTitle(this.percent + "%");
    }
    sizeLabel.setText(fileSize + "");
    speedText = speed + "";
    if (speedText.indexOf(".") > -1) {
      speedLabel.setText(speedText.substring(0, speedText.indexOf(".") + 2) +
                         " KB/s");
    }
    else {
      speedLabel.setText(speedText + " KB/s");
    }
    paint(getGraphics());
  }

  public void updateProgress(int percent) {
    this.percent = percent;
    statusLabel.setText(statusText);
    if (this.percent < 0) {
      setTitle("Transferring");
    }
    else {
      setTitle(this.percent + "%");
    }
    sizeLabel.setText(fileSize + "");
    if (speedText.indexOf(".") > -1) {
      speedLabel.setText(speedText.substring(0, speedText.indexOf(".") + 2) +
                         " KB/s");
    }
    else {
      speedLabel.setText(speedText + " KB/s");
    }
    paint(progressBar.getGraphics());
  }

  public void setFileSize(long fileSize) {
    this.fileSize = fileSize;
  }

  public void setSpeed(double speed) {
    speedText = speed + "";
  }

  public void setTotalSize(long size) {
    totalSize = size;
  }

  public boolean isComplete() {
    return percent == 100;
  }

  /**
   * totalSize and the statusText field are kept, so the next updateProgress shows the old status
   * again unless setStatus is called.
   */
  public void reset() {
    percent = 0;
    if (percent < 0) {
      setTitle("Transferring");
    }
    else {
      setTitle(percent + "%");
    }
    setFileSize(0);
    setSpeed(0.0);
    statusLabel.setText("");
    paint(progressBar.getGraphics());
  }

  public void setStatus(String text) {
    statusText = text;
    statusLabel.setText(text);
  }

  public void paint(Graphics g) {
    Image offscreen = createImage(203, 16);
    Graphics og = offscreen.getGraphics();
    og.setColor(Color.white);
    og.fill3DRect(0, 0, 204, 16, false);
    og.setColor(Color.black);
    og.setFont(new Font(og.getFont().getName(), Font.PLAIN, 14));
    if (percent < 0) {
      og.drawString("unknown", 96, 12);
    }
    else {
      og.drawString(percent + "%", 96, 12);
    }
    // In XOR mode the blue fill changes the colour of the percentage text where the two overlap,
    // so the text stays visible over the bar.
    og.setXORMode(Color.white);
    og.setColor(Color.blue);
    og.fillRect(2, 1, percent * 2, 14);
    g.drawImage(offscreen, 5, 5, this);
    og.dispose();
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getPrecision() {
    return precision;
  }

  public void setPrecision(int precision) {
    this.precision = precision;
  }

  /**
   * Works in whole KB, truncated and never below 1, so 500 bytes gives "1KB". Below 1024 KB the
   * result is in KB; otherwise it is in MB with at most one decimal. 1,572,864 bytes gives "1.5MB"
   * and 5,242,880 gives "5MB".
   */
  public String formatSize(long size) {
    String string = "";
    long k = size / 1024;
    if (k == 0) {
      k = 1;
    }
    double m = (double) k / 1024;

    if (m < 1) {
      string = (new DecimalFormat()).format(k) + "KB";
    }
    else {
      string = (new DecimalFormat("#.#")).format(m) + "MB";
    }
    return string;
  }

}
