/*
 * Paints the children into an offscreen image the size of the panel, then copies that image to the
 * screen in one draw.
 */
package com.briviro.dialog;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

public class BufferedPanel extends Panel {

  Image buffer;

  public BufferedPanel() {
  }

  public void invalidate() {
    super.invalidate();
    // Dropping the buffer makes the next paint create one that matches the new size.
    buffer = null;
  }



  public  void update(Graphics g) {
    // Paint directly without clearing the background
    paint(g);
  }

  public void paint(Graphics g) {
    if(buffer == null){
     buffer = createImage(getSize().width, getSize().height);
    }
    Graphics bg = buffer.getGraphics();
    bg.setClip(0,0,getSize().width, getSize().height);
    super.paint(bg);
    g.drawImage(buffer, 0, 0, null);
    bg.dispose();
  }
}
