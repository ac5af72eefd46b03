package com.briviro.dialog;

import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Properties;
import java.util.Vector;

//######################################################
//    ItemControl 由不同的构建按钮来实现此接口的实例
//######################################################
public interface ItemControl{
    
    //######################################################
    //    addMouseListener
    //######################################################
    /**
     * @see Component#addMouseListener
     */
    public abstract void addMouseListener(MouseListener l);
    
    
    //######################################################
    //    addMouseMotionListener
    //######################################################
    /**
     * @see Component#addMouseMotionListener
     */
    public abstract void addMouseMotionListener(MouseMotionListener l);
    
    //######################################################
    //    addActionListener
    //######################################################
    /**
     * Add action listener.
     */
    public abstract void addActionListener(ActionListener l);
    
    //######################################################
    //    addItemListener
    //######################################################
    /**
     * Add 项目 listener.
     * @see ItemSelectable#addItemListener
     */
    public abstract void addItemListener(ItemListener l);
    
    //######################################################
    //    addKeyListener
    //######################################################
    public abstract void addKeyListener(KeyListener l);
    
    //######################################################
    //    setCaption
    //######################################################
    /**
     * 设置示题
     */
    public abstract void setCaption(String label);
    
    //######################################################
    //    getCount
    //######################################################
    /**
     * 取项目数
     */
    public abstract int getCount();
    
    //######################################################
    //    refresh
    //######################################################
    /**
     * 刷新
     */
    public abstract void refresh();
    
    //######################################################
    //    getItemAt
    //######################################################
    /**
     * Get the item at the given index.
     */
    public abstract String getItemAt(int index);
    
    //######################################################
    //    setItems
    //######################################################
    /**
     * Set the items from the given Vector.
     */
    public abstract void setItems(Vector items);
    
    //######################################################
    //    removeAll
    //######################################################
    /**
     * Remove all of the items.
     */
    public abstract void removeAll();
    
    //######################################################
    //    relayout
    //######################################################
    /**
     * Force the control to relayout itself.
     */
    public abstract void relayout();
    
    //######################################################
    //    getSelectedIndex
    //######################################################
    /**
     * 取选择索引
     */
    public abstract int getSelectedIndex();
    
    //######################################################
    //    setSelectedIndex
    //######################################################
    /**
     * 设置选择索引
     */
    public abstract void setSelectedIndex(int which);
    
    //######################################################
    //    setSelectedItem
    //######################################################
    /**
     * 设置选择项目
     */
    public abstract void setSelectedItem(String item);
    
    //######################################################
    //    getItems
    //######################################################
    public abstract Vector getItems();
    
    //######################################################
    //    setShowHeader
    //######################################################
    public abstract void setShowHeader(boolean showHeader);
    
    //######################################################
    //    setSorted
    //######################################################
    public abstract void setSorted(boolean sorted);
    
    //######################################################
    //    setSelectedState
    //######################################################
    public abstract void setSelectedState(boolean selected);
    
    //######################################################
    //    setEditable
    //######################################################
    public abstract void setEditable(boolean editable);
    
    //######################################################
    //    setAutoSize
    //######################################################
    public abstract void setAutoSize(boolean autosize);
    
    //######################################################
    //    getPosition
    //######################################################
    public abstract Point getPosition();
    
    //######################################################
    //    setPosition
    //######################################################
    public abstract void setPosition(Point position);
    
    //######################################################
    //    clearSelection
    //######################################################
    public abstract void clearSelection();
    
    //######################################################
    //    setTitle
    //######################################################
    public abstract void setTitle(String text);
    
    //######################################################
    //    setActive
    //######################################################
    public abstract void setActive(boolean current);
    
    //######################################################
    //    getCaption
    //######################################################
    public abstract String getCaption();
    
    //######################################################
    //    setNormalImage
    //######################################################
    public abstract void setNormalImage(Image image);
    
    //######################################################
    //    setHoverImage
    //######################################################
    public abstract void setHoverImage(Image image);
    
    //######################################################
    //    setIconImage
    //######################################################
    public abstract void setIconImage(Image image);
    
    //######################################################
    //    setFolderImage
    //######################################################
    public abstract void setFolderImage(Image image);
    
    //######################################################
    //    setPressedImage
    //######################################################
    public abstract void setPressedImage(Image image);
    
    //######################################################
    //    setSelectedImage
    //######################################################
    public abstract void setSelectedImage(Image image);
    
    //######################################################
    //    setFrameImage
    //######################################################
    public abstract void setFrameImage(Image image);
    
    //######################################################
    //    setBackgroundImage
    //######################################################
    public abstract void setBackgroundImage(Image image);
    
    //######################################################
    //    setLabelImage
    //######################################################
    public abstract void setLabelImage(Image image);

    //######################################################
    //    setItemsEnabled
    //######################################################
    public abstract void setItemsEnabled(boolean enabled);

   //######################################################
   //    loadProperties
   //######################################################
    public abstract void loadProperties(Properties properties);    
}
