/*
 * Draws multi-line text on a canvas, breaking it at newlines and spaces so each line fits the
 * current width. paint splits the text with wrapLines and places the block by the vertical
 * alignment. It then draws each line through drawLine, which shifts the line for the horizontal
 * alignment. Only the exact values 0.5 and 1.0 change placement; any other value aligns the text
 * to the top or left.
 */
package com.briviro.dialog;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class WrappedLabel extends Canvas {

  protected String text;
  protected float horizontalAlignment;
  protected float verticalAlignment;

  protected int ascent;
  /**
   * Set at the start of getPreferredSize and paint, and cleared at the end of paint; wrapLines and
   * drawLine read it and need it non-null.
   */
  protected FontMetrics metrics;

  public WrappedLabel() {
    this("");
  }

  public WrappedLabel(String text) {
    this(text, 0.0f, 0.5f);
  }

  public WrappedLabel(String text, float align, float valign) {
    setText(text);
    setHorizontalAlignment(align);
    setVerticalAlignment(valign);
  }

  public float getHorizontalAlignment() {
    return horizontalAlignment;
  }

  public float getVerticalAlignment() {
    return verticalAlignment;
  }

  public String getText() {
    return text;
  }

  public void setHorizontalAlignment(float align) {
    horizontalAlignment = align;
    invalidate();
  }

  public void setVerticalAlignment(float valign) {
    verticalAlignment = valign;
    invalidate();
  }

  public void setText(String text) {
    this.text = text;
    repaint();
  }

  public String paramString() {
    return "";
  }

  public Dimension getPreferredSize() {
    if (text == null) {
      return super.getPreferredSize();
    }

    metrics = getFontMetrics(getFont());
    Dimension req = getSize();
    String long_line = "";
    // Starts from the newline-separated pieces; StringTokenizer skips empty pieces, so blank lines
    // are not counted.
    StringTokenizer st = new StringTokenizer(text, "\n");
    int lines = st.countTokens();
    while (st.hasMoreTokens()) {
      String s = st.nextToken();
      if (s.length() > long_line.length()) {
        long_line = s;
      }
      // A piece wider than the current width adds the quotient of the two, so a 450-pixel piece in
      // a 200-pixel label adds 2 lines. At width 0, before layout, nothing is added.
      if (metrics.stringWidth(s) > req.width && req.width != 0) {
        int broken_lines = metrics.stringWidth(s) / req.width;
        lines += broken_lines;
      }
    }
    int height = lines * metrics.getHeight();
    int width = metrics.stringWidth(long_line);

    // Width comes from the piece with the most characters, which need not be the widest, plus 10;
    // the height gets 20 pixels of padding.
    return new Dimension(width + 10, height + 20);
  }

  public void paint(Graphics g) {
    if (text != null) {
      int y = 0;
      metrics = getFontMetrics(getFont());
      ascent = metrics.getMaxAscent();
      Dimension d = getSize();
      Vector lines = wrapLines(text, d.width);
      // Moves up by half the line count, halved as an integer, times the line height. 5 lines of
      // 16 px in a 100-px label start at 50 - 2*16 = 18.
      if (verticalAlignment == 0.5f) {
        int center = d.height / 2;
        y = center - ( (lines.size() / 2) * metrics.getHeight());
      }
      else if (verticalAlignment == 1.0f) {
        // The last line ends at the bottom edge; a block taller than the label starts above 0.
        y = d.height - (lines.size() * metrics.getHeight());
      }
      Enumeration e = lines.elements();
      while (e.hasMoreElements()) {
        String s = (String) e.nextElement();
        if (s != null) {
          drawLine(g, s, 0, y, d.width);
          y += metrics.getHeight();
        }
      }
      metrics = null;
    }
  }

  /**
   * Wraps the text field and ignores its first argument. Each pass skips leading spaces, then
   * grows the line one break at a time while it stays narrower than width. With "one two three"
   * where only "one two" fits, the lines are "one two" and "three". start becomes -1 when the end
   * of the text is reached.
   */
  protected Vector wrapLines(String unused, int width) {
    int start = 0;
    boolean bail = false;
    Vector new_lines = new Vector();
    while (start != -1) {
      while (start < text.length() && text.charAt(start) == ' ') {
        if (++start >= text.length()) {
          break;
        }
      }

      int end_sent = start;
      int new_end = -1;
      String substr = null;
      String substr_last = null;
      while (end_sent >= start) {
        // Break at the next newline or space, whichever comes first
        boolean is_returns = false;
        int cr_pos = text.indexOf('\n', end_sent);
        int space_pos = text.indexOf(' ', end_sent);
        if (cr_pos != -1
            && (space_pos == -1
                || (space_pos != -1 && cr_pos < space_pos))) {
          end_sent = cr_pos; // Return is in string
          is_returns = true;
        }
        else {
          end_sent = space_pos; // Break at space
          is_returns = false;
        }

        if (end_sent == -1) {
          substr = text.substring(start);
        }
        else {
          substr = text.substring(start, end_sent);
        }

        // Keep the longest prefix that still fits in the width
        if (metrics.stringWidth(substr) < width) {
          substr_last = substr;
          new_end = end_sent;
          // After a newline break the next line starts past the newline; after a space break it
          // starts at the space, which the next pass skips.
          if (is_returns) {
            new_end++;
          }
          if (end_sent == -1 || is_returns) {
            break;
          }
        }
        else if (width != -1) {
          break;
        }
        end_sent++;
      }

      if (substr_last == null) {
        // No word fits: cut the text at the character that overflows the width
        int x = 0;
        boolean found = false;
        // At width 50 with 12-px characters, 12, 24, 36 and 48 stay under 50 and the fifth would
        // reach 60, so four characters are taken.
        for (end_sent = start; text.length() > end_sent; end_sent++) {
          int char_size = metrics.charWidth(
              text.charAt(end_sent));
          if (x + char_size < width) {
            x += char_size;
          }
          else {
            break;
          }
        }
        if (end_sent == start) {
          // Not even one character fits the width: the rest goes on this last line
          substr_last = text.substring(start);
          start = -1;
        }
        else {
          substr_last = text.substring(start, end_sent);
          start = end_sent;
        }
      }
      else {
        // Found a string that fits in the display area
        start = new_end;
      }

      new_lines.addElement(substr_last);
    }
    return new_lines;
  }

  // Must have non-null FontMetrics

  protected void drawLine(Graphics g, String str, int x, int y, int width) {
    // y is the top of the line; adding the maximum ascent gives the baseline that drawString
    // expects.
    int start_x = x;
    int h = ascent;
    int baseline_y = y + h;

    // Offset the line for center or right alignment
    if (horizontalAlignment != 0.0f) {
      int offset;
      int msg_width = metrics.stringWidth(str);
      if (horizontalAlignment == 0.5f) { // center
        // Half the spare width, for example (200 - 120) / 2 = 40; text wider than the label gets a
        // negative offset.
        offset = (width - msg_width) / 2;
        start_x += offset;
      }
      else if (horizontalAlignment == 1.0f) { // right
        offset = width - msg_width;
        start_x += offset;
      }
    }
    g.drawString(str, start_x, baseline_y);
  }

}
