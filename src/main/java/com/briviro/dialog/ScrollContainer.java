/*
 * Scroll pane whose public addComponent passes a child straight to addImpl, which in ScrollPane
 * replaces any existing child.
 */
package com.briviro.dialog;

import java.awt.Component;
import java.awt.ScrollPane;

public class ScrollContainer extends ScrollPane {

  public ScrollContainer() {
    super();
  }

  public ScrollContainer(int scrollbarDisplayPolicy) {
    super(scrollbarDisplayPolicy);
  }

  public void addComponent(Component component) {
    // Add at index 0 with no constraints
    addImpl(component, null, 0);
  }
}
