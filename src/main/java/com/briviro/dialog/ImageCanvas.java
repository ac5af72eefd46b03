/*
 * Draws one Image stretched to fill the canvas, which is first sized to the image's own
 * dimensions. When the mouse enters, a TooltipWindow is created and a separate thread waits one
 * second before asking it to show for three seconds. When the mouse leaves, the tooltip is hidden
 * and discarded. The hovering flag is shared between the event thread and that delay thread: the
 * thread checks it after sleeping, so leaving within the second stops the show. The hand cursor is
 * set on entry and reset on exit only when handCursor is true.
 */
package com.briviro.dialog;

import com.briviro.popup.TooltipWindow;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.ImageObserver;

//======================================
public class ImageCanvas extends Canvas  implements MouseListener{
    
    /**
     * 要显示的图像
     */
    private Image image;
    
    /**
     * 图像背景颜色
     */
    private Color imageBackground = null;    
    
    /**
     * 观察对象
     */
    ImageObserver observer = null;
    
    /**
     * tooltip文字
     */
    String tooltipText = null;    
    
    /**
     * 标志鼠标的焦点
     */
    boolean hovering = false;
        
    /**
     * tooltip 窗口
     */
    TooltipWindow tooltip = null;    

    //##########################################################
    //       ImageCanvas(Image theImage): 构建对象
    //##########################################################
    public ImageCanvas(Image theImage){
        // If the image has not loaded yet, getWidth and getHeight return -1, and that is the size
        // passed to setSize.
        image = theImage;
        // 初始化观察对象判断处理接收;
        observer = this;
        //设置Image的大小
        this.setSize(image.getWidth(observer),image.getHeight(observer));
        
        //增加鼠标功能监听事件
        this.addMouseListener(this);
    }
    
    //##########################################################
    //       ImageCanvas(Image theImage,ImageObserver o): 构建对象
    //##########################################################
    public ImageCanvas(Image theImage, ImageObserver o){
        // The given observer, not this canvas, receives image-loading updates, both here and in
        // paint's drawImage.
        image = theImage;
        //初始化观察对象判断处理接收
        observer = o;
        //设置Image的大小
        this.setSize(image.getWidth(o),image.getHeight(o));
        //增加鼠标功能监听事件
        this.addMouseListener(this);
    }
    
    //##########################################################
    //       paint(Graphics graph): 实现Image绘制的功能
    //##########################################################
    public void paint(Graphics graph){
        //如果调用了带参数的setBackground函数
        if(imageBackground != null){
            //设置背景色
            setBackground(imageBackground);
            // Setting the component colours inside paint keeps them equal to imageBackground. The
            // fill then covers the whole canvas before the image is drawn; otherwise clearRect
            // uses the component background.
            setForeground(imageBackground);            
            graph.setColor(imageBackground);
            //根据控件的大小绘制矩形，然后填充颜色
            graph.fillRect(0,0,this.getSize().width,this.getSize().height);
        }
        else{
            //清除原先Image控件中的图片
            graph.clearRect(0,0,this.getSize().width,this.getSize().height);
        }
        //图片的绘制，根据控件的大小在（0，0）位置开始绘制
        graph.drawImage(image,0,0,this.getSize().width,this.getSize().height,observer);
    }
    
    //##########################################################
    //       setImageBackground(Color theColor): 设置背景图片的背景色
    //##########################################################
    public void setImageBackground(Color theColor){
        // The stored colour is applied on the next paint, so a repaint is requested.
        imageBackground = theColor;
        //重新绘制图片
        this.repaint();
    }
    
    //##########################################################
    //       setImage(Image theImage): 设置图片
    //##########################################################
    public void setImage(Image theImage){
        // The canvas size is not changed; the new image is stretched into the current bounds.
        this.image = theImage;
        this.repaint();
    }    
    
    //##########################################################
    //       update(Graphics g): 重载从父类继承的update(Graphics g)函数
    //##########################################################
    public void update(Graphics g){
        // paint clears or fills the area itself, so update skips the default clear.
        this.paint(g);
    }
    
    //##########################################################
    //       setTooltipText(String text): 设置tooltip文字
    //##########################################################
    public void setTooltipText(String text){
        this.tooltipText = text;
    }
    
    //Get the parent frame, for the TooltipWindow constructor.
    
    //##########################################################
    //       getParentFrame(): 取得父框架
    //##########################################################
    public Frame getParentFrame(){
        // The parent chain is walked up to the nearest Frame. If none is found, the loop ends at
        // null and null is returned.
        Container parent = this.getParent();
        while((parent != null) && (!(parent instanceof Frame))){
            parent = parent.getParent();
        }
        return (Frame)parent;
    }    
    
    //##########################################################
    //       mouseEntered(MouseEvent e): 鼠标进入事件处理
    //##########################################################
    public void mouseEntered(MouseEvent e){
        // handCursor defaults to false, so the cursor only changes after setHandCursor(true).
        if(isHandCursor()){
            this.setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
        
        showTooltip(e);
    }
    
    //##########################################################
    //       showTooltip(final MouseEvent e): 显示tooltip
    //##########################################################
    synchronized void showTooltip(final MouseEvent e){
        // The tooltip is built once per hover and placed from the mouse point of this entering
        // event. It is reused until hideTooltip sets it to null.
        hovering = true;
        if(hovering && tooltipText != null &&!(tooltipText.equals(""))){
            if(tooltip == null){
                tooltip = new TooltipWindow(this.getParentFrame(),e,tooltipText);
            }
            // A delay thread is started only while the tooltip is not already shown, so repeated
            // enters do not stack displays.
            if((!tooltip.isVisible() && !tooltip.isShowing())){
                
                //Let user rest for ms mouseover and then show
                Thread show = new Thread(){
                    public void run(){
                        // 1秒后显示
                        try{
                            // The one-second sleep runs on its own thread, so the event thread is
                            // not blocked.
                            this.sleep(1000);
                        }
                        catch(Exception ignore){}                        
                        // hovering is read after the delay. If mouseExited called hideTooltip in
                        // the meantime, it is false and the tooltip is not shown.
                        if(hovering){
                            //显示三秒
                            tooltip.showBriefly();
                        }
                    }                    
                };
                show.start();
            }
        }
    }

    //##########################################################
    //       hideTooltip: 隐藏tooltip
    //##########################################################
    synchronized void hideTooltip(){
        // hovering is cleared first so that a delay thread still sleeping will skip showing.
        hovering = false;
        if(tooltip != null){
            //隐藏
            tooltip.setVisible(false);
            tooltip.hide();
            // Dropping the window means the next enter builds a new one at the new mouse position.
            tooltip = null;
        }
    }
    
    //##########################################################
    //       mouseExited(MouseEvent e): 鼠标离开事件处理
    //##########################################################
    public void mouseExited(MouseEvent e){
        // Only a cursor that mouseEntered changed is reset, using the same handCursor test.
        if(isHandCursor())
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        hideTooltip();
    }
    
    //--------------------------------------------------------------
    public void mousePressed(MouseEvent e){
    }
    
    //--------------------------------------------------------------
    public void mouseReleased(MouseEvent e){
    }
    
    //--------------------------------------------------------------
    public void mouseClicked(MouseEvent e){
    }
    
    //--------------------------------------------------------------
    public void setHandCursor(boolean handCursor){
        this.handCursor = handCursor;
    }
    
    //--------------------------------------------------------------
    public boolean isHandCursor(){
        return handCursor;
    }    
    
    /**
     * The field defaults to false.
     */
    private boolean handCursor;    
}
