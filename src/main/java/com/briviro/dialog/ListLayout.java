package com.briviro.dialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the children out top to bottom at their preferred heights, each as wide as the container
 * less its insets, vgap pixels apart.
 */
public class ListLayout implements LayoutManager
{
	int	vgap	= 0;

	public ListLayout()
	{
	}

	public ListLayout(int vgap)
	{
		this.vgap = vgap;
	}

	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}

	/**
	 * The widest child by the sum of the heights and the gaps between them.
	 */
	public Dimension preferredLayoutSize(Container parent)
	{
		Insets insets = parent.getInsets();
		int width = 0;
		int height = 0;
		for (int i = 0; i < parent.getComponentCount(); i++)
		{
			Dimension d = parent.getComponent(i).getPreferredSize();
			width = Math.max(width, d.width);
			height += d.height;
			if (i > 0)
			{
				height += vgap;
			}
		}
		return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent)
	{
		Insets insets = parent.getInsets();
		int width = parent.getSize().width - insets.left - insets.right;
		int y = insets.top;
		for (int i = 0; i < parent.getComponentCount(); i++)
		{
			Component c = parent.getComponent(i);
			int height = c.getPreferredSize().height;
			c.setBounds(insets.left, y, width, height);
			y += height + vgap;
		}
	}
}
