package com.briviro.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * A vertical list of ImageButton rows with single, Shift-range and Ctrl-toggle selection. It holds
 * one listener of each kind, and adding a new one replaces the old one.
 */
public class SelectionList extends BufferedPanel implements ItemListener, ActionListener,
  ItemSelectable, KeyListener, MouseListener, MouseMotionListener
{

  Vector items = new Vector();
  private int selectedIndex = -1;
  transient ItemListener itemListener;
  transient ActionListener actionListener;
  boolean newEventsOnly = false;
  boolean selectable = true;

  private boolean shiftDown;
  private boolean ctrlDown;
  boolean enabled = true;

  private boolean dragging;
  private Point dropPoint;
  private boolean dropEnabled = true;

  transient MouseListener mouseListener = null;
  transient MouseMotionListener mouseMotionListener = null;

  public SelectionList() {
    addKeyListener(this);
    setBackground(Color.white);
    setLayout(new ListLayout());
  }

  public void reset() {
    removeAll();
    items = new Vector();
    selectedIndex = -1;
  }

  /**
   * This only records the flag. Component.setEnabled is not called, so the AWT state is unchanged,
   * and the event handlers check the flag to ignore input.
   */
  public void setEnabled(boolean b) {
    enabled = b;
  }

  public void addItem(String name, Image pic, int width, int height, String subtitle) {
    ImageButton i = new ImageButton(name, pic, width, height, subtitle);
    // The state holds the item's position and must match its index in items, because
    // itemStateChanged uses the event id as that index.
    i.setState(items.size());
    i.addItemListener(this);
    i.addKeyListener(this);
    i.addActionListener(this);
    items.addElement(i);
    add(i);
  }

  public void addItem(String name, Image pic) {
    ImageButton i = new ImageButton(name, pic);
    i.setState(items.size());
    i.addItemListener(this);
    i.addKeyListener(this);
    i.addActionListener(this);
    items.addElement(i);
    add(i);
  }

  public void addItem(String name, String subtitle) {
    ImageButton i = new ImageButton(name, subtitle);
    i.setState(items.size());
    i.addItemListener(this);
    i.addKeyListener(this);
    i.addActionListener(this);
    items.addElement(i);
    add(i);
  }

  public void actionPerformed(ActionEvent e) {
    if (!enabled) {
      return;
    }
    fireActionEvent(new ActionEvent(this, 0, ""));
  }
  /**
   * Gets the number of items in the list.
   */

  public int getItemCount() {
    return items.size();
  }
  /**
   * Sets the single action listener that receives action
   * events from this list, replacing any previous one.
   * @param     l   the action listener.
   * @see         java.awt.event.ActionListener
   */
  public synchronized void addActionListener(ActionListener l) {
    actionListener = l;
    newEventsOnly = true;
  }

  public boolean containsItem(String s) {
    for (int i = 0; i < items.size(); i++) {
      ImageButton im = (ImageButton) items.elementAt(i);
      if (im.getText().equals(s)) {
        return true;
      }
    }
    return false;
  }

  public void itemStateChanged(ItemEvent event) {
    if (!enabled) {
      return;
    }
    // Selects the inclusive range between the previous selectedIndex and the clicked item, in
    // either direction. From 2, clicking 5 selects 2 to 5 and leaves selectedIndex at 5. Clicking
    // 0 selects 0 to 2 and leaves it at 2. With nothing selected before, the range is the item.
    if (shiftDown && selectable) {
      int i = selectedIndex < 0 ? event.getID() : selectedIndex;
      int id = event.getID();
      clearSelection();
      if (id >= selectedIndex) {
        for (int s = i; s <= id; s++) {
          selectIndex(s);
        }
      }
      else {
        for (int s = id; s <= i; s++) {
          selectIndex(s);
        }
      }
    }
    else if (ctrlDown && selectable) {
      // Ctrl toggles the clicked item and makes it the current index, even when the item is being
      // deselected.
      selectedIndex = event.getID();
      ImageButton im = (ImageButton) items.elementAt(selectedIndex);
      if (!im.isSelected()) {
        selectIndex(selectedIndex);
      }
      else {
        deselectIndex(selectedIndex);
      }
    }
    else {
      selectedIndex = event.getID();
      clearSelection();
      selectIndex(selectedIndex);
    }

    // Always reports SELECTED with the current index, even after a Ctrl toggle removed the
    // selection.
    fireItemEvent(new ItemEvent(this, selectedIndex, this, ItemEvent.SELECTED));
  }
  /**
   * Removes the current item listener, whatever listener is passed.
   * @param l the item listener (ignored).
   * @see java.awt.event.ItemEvent
   * @see java.awt.event.ItemListener
   */
  public synchronized void removeItemListener(ItemListener l) {
    itemListener = null;
  }

  /**
   * Removes the current action listener, whatever listener is passed.
   * @param     l   the action listener (ignored).
   * @see         java.awt.event.ActionListener
   */
  public synchronized void removeActionListener(ActionListener l) {
    actionListener = null;
  }
  /**
   * Sets the single item listener that receives item events from
   * this list, replacing any previous one.
   * @param l the item listener.
   * @see java.awt.event.ItemEvent
   * @see java.awt.event.ItemListener
   */
  public synchronized void addItemListener(ItemListener l) {
    itemListener = l;
    newEventsOnly = true;
  }

  /**
   * Always returns an empty array.
   * @see java.awt.ItemSelectable
   */
  public Object[] getSelectedObjects() {
    return new Object[0];
  }

  protected void fireItemEvent(ItemEvent event) {
    if (itemListener != null) {
      itemListener.itemStateChanged(event);
    }
  }

  protected void fireActionEvent(ActionEvent event) {
    if (actionListener != null) {
      actionListener.actionPerformed(event);
    }
  }

  public void clearSelection() {
    for (int i = 0; i < items.size(); i++) {
      ImageButton im = (ImageButton) items.elementAt(i);
      if (im.isSelected()) {
        im.setSelected(false);
      }
    }
  }

  public Vector getItemNames() {
    Vector v = new Vector();
    for (int i = 0; i < items.size(); i++) {
      v.addElement( ( (ImageButton) items.elementAt(i)).getText());
    }
    return v;
  }

  /**
   * Swaps only the vector. Components already added to the panel, and the current index, stay as
   * they are.
   */
  public void setItems(Vector v) {
    items = v;
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }
  public void selectIndex(int index) {
    // Indexes at or past the end are ignored. selectedIndex follows the last item selected, so
    // selectAll leaves it on the final row.
    if (index < items.size()) {
      ( (ImageButton) items.elementAt(index)).setSelected(true);
      selectedIndex = index;
    }
  }
  public void deselectIndex(int index) {
    ( (ImageButton) items.elementAt(index)).setSelected(false);
  }
  public void selectAll() {
    for (int i = 0; i < items.size(); i++) {
      selectIndex(i);
    }
  }
  public void clear() {
    this.removeAll();
    items = new Vector();
  }

  public Vector removeSelectedItems() {
    Vector v = new Vector();
    int sel = getSelectedIndex();
    // Each visited item is renumbered to its current position, so the items that remain keep
    // states that match their new indexes. After a removal, i steps back because the next item has
    // shifted into slot i.
    for (int i = 0; i < items.size(); i++) {
      ImageButton im = (ImageButton) items.elementAt(i);
      im.setState(i);
      if (im.isSelected()) {
        v.addElement(im.getText());
        items.removeElementAt(i);
        remove(im);
        im = null;
        i--;
      }
    }
    // Reselects the old position if it is still in range, though that slot may now hold a
    // different item.
    if (sel != -1) {
      selectIndex(sel);
    }
    return v;
  }

  public void keyPressed(KeyEvent event) {
    // Ctrl+V is reported as a PASTE action before the enabled check, so it fires even when the
    // list is disabled.
    if(ctrlDown && event.getKeyCode() == KeyEvent.VK_V){
      fireActionEvent(new ActionEvent(this, event.getID(), "PASTE"));
    }
    if (!enabled) {
      return;
    }
    if (event.getKeyCode() == KeyEvent.VK_SHIFT) {
      shiftDown = true;
    }
    else if (event.getKeyCode() == KeyEvent.VK_CONTROL) {
      ctrlDown = true;
    }
    else if (event.getKeyCode() == KeyEvent.VK_ENTER) {
      fireActionEvent(new ActionEvent(this, 0, ""));
    }
    else if (event.getKeyCode() == KeyEvent.VK_DOWN) {
      // clearSelection runs first, so only the neighbouring item stays selected. The index stops
      // at the last item, and exceptions from an empty list are swallowed.
      try {
        clearSelection();
        if (selectedIndex < items.size() - 1) {
          selectedIndex++;
        }
        selectIndex(selectedIndex);
      }
      catch (Exception e) {}
    }
    else if (event.getKeyCode() == KeyEvent.VK_UP) {
      // The index stops at the first item.
      try {
        clearSelection();
        if (selectedIndex > 0) {
          selectedIndex--;
        }
        selectIndex(selectedIndex);
      }
      catch (Exception e) {}
    }
  }

  /**
   * This is the method used by the mouse handler to get the point of
   * the mouse on the screen.  The way you do this is by using the
   * {@link Component#getLocationOnScreen()} method and adding in the
   * point data from the mouse event.
   * @param e The mouse event.
   * @return The location of the mouse on the screen.
   */
  Point getScreenPoint(MouseEvent e) {
    Point p = e.getPoint();
    Point source = new Point(0, 0);
    // getLocationOnScreen throws when the source is not showing. In that case the point stays
    // relative to the component.
    try {
      source = ( (Component) e.getSource()).getLocationOnScreen();
    }
    catch (Exception ex) {}
    return new Point(p.x + source.x, p.y + source.y);
  }

  public void keyReleased(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.VK_SHIFT) {
      shiftDown = false;
    }
    if (event.getKeyCode() == KeyEvent.VK_CONTROL) {
      ctrlDown = false;
    }
  }

  public void keyTyped(KeyEvent event) {}
  public void mouseEntered(MouseEvent event) {}
  public void mouseExited(MouseEvent event) {}
  public void mousePressed(MouseEvent event) {}
  /**
   * Shift and Ctrl are cleared on every mouse release. A drop ends only a drag whose modifiers
   * were not exactly BUTTON3_MASK. The drop point is stored before the event fires, so listeners
   * can read it through getDropPoint.
   */
  public void mouseReleased(MouseEvent event) {
    shiftDown = false;
    ctrlDown = false;

    // Handle dropping
    if (dragging && isDropEnabled() && event.getModifiers() != InputEvent.BUTTON3_MASK) {
      // Store the drop point on the screen
      setDropPoint(getScreenPoint(event));
      // Not dragging anymore
      dragging = false;
      // Fire the drop action event
      fireActionEvent(new ActionEvent(this, event.getID(), "DROP"));
    }
    // Any other release ends the drag too
    dragging = false;
  }

  public void mouseMoved(MouseEvent event) {
    fireMouseMoved(new MouseEvent(this, event.getID(), event.getWhen(),
      event.getModifiers(), getScreenPoint(event).x, getScreenPoint(event).y,
      event.getClickCount(), event.isPopupTrigger()));
  }
  public void mouseDragged(MouseEvent event) {
    // Make sure it is not a right button drag
    if (event.getModifiers() != InputEvent.BUTTON3_MASK) {
      dragging = true;
      fireMouseDragged(new MouseEvent(this, event.getID(), event.getWhen(),
        event.getModifiers(), getScreenPoint(event).x, getScreenPoint(event).y,
        event.getClickCount(), event.isPopupTrigger()));
    }
  }
  public void mouseClicked(MouseEvent event) {
  }

  /**
   * Set the flag to determine if dropping is enabled for this class.
   * @param flag <code>true</code> (default) to enable drop support.
   */
  public void setDropEnabled(boolean flag) {
    dropEnabled = flag;
  }
  /**
   * Return a flag letting you know if dropping is enabled for this class.
   * @return <code>true</code> if dropping is enabled for this class, <code>false</code>
   * if it is not enabled.
   */
  public boolean isDropEnabled() {
    return dropEnabled;
  }
  /**
   * Set the drop point.
   * @param point The point to set the drop point to.
   */
  public void setDropPoint(Point point) {
    dropPoint = point;
  }
  /**
   * Get the point of the last drop, in screen coordinates, as computed
   * on the mouse release event.
   * @return The screen point of the mouse drop.
   */
  public Point getDropPoint() {
    return dropPoint;
  }

  protected void fireMouseDragged(MouseEvent event) {
    if (mouseMotionListener != null) {
      mouseMotionListener.mouseDragged(event);
    }
  }
  protected void fireMouseMoved(MouseEvent event) {
    if (mouseMotionListener != null) {
      mouseMotionListener.mouseMoved(event);
    }
  }

  /**
   * Overrides Component.addMouseListener, so the list itself is not registered. Only the items
   * present now receive l, and items added later do not.
   */
  public synchronized void addMouseListener(MouseListener l) {
    mouseListener = l;
    for (int i = 0; i < items.size(); i++) {
      ( (Component) items.elementAt(i)).addMouseListener(l);
    }
  }

  public synchronized void addMouseMotionListener(MouseMotionListener l) {
    mouseMotionListener = l;
    newEventsOnly = true;
  }

}
