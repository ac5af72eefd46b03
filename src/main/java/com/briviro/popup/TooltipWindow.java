/*
 * Shows a message in a small owned Window placed 10 px right of and 5 px below the mouse point on
 * screen. The window holds a bordered ImageButton with a pale yellow background. showBriefly shows
 * it on a new thread and hides it three seconds later.
 */
package com.briviro.popup;

import com.briviro.dialog.ImageButton;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;

//==========================================================================
// TooltipWindow 类: 实现一个简单的 Tooltip 窗口类
//==========================================================================
public class TooltipWindow extends Window{    
    
    /**
     * X轴偏移量
     */    
    int xOffset = 10;
    
    /**
     * Y轴偏移量
     */    
    int yOffset = 5;

    
    /**
     * 构造函数 
     */    
    public TooltipWindow(Frame parentFrame, MouseEvent event,String message){
        super(parentFrame);
        
        // 构建 Tooltip 显示出来的布局
        Component source = (Component)event.getSource();
        // The event point is relative to its source component, so the source's screen position is
        // added. For a source at (100,200) and a point (5,6), the window goes to (115,211).
        // getLocationOnScreen needs the source to be showing.
        Point sourceOnScreen = source.getLocationOnScreen();
        
        // 求源事件的有关数据
        Point layoutLoc = new Point(event.getPoint().x +sourceOnScreen.x +xOffset,
                                   event.getPoint().y +sourceOnScreen.y +yOffset);
        
        // tooltip 的窗口具体内容设置
        ImageButton label = new ImageButton(message,true);
        // pack sizes the window to this label's preferred size, which is the text width plus 6 in
        // ImageButton's text-only branch.
        label.setBackground(new java.awt.Color(255, 255, 220));
        add(label);
        
        pack();
        
        // 设置窗口的显示位置
        setLocation(layoutLoc);
    }
    
    /**
     * 显示窗口
     */    
    public void showBriefly(){
        //------------------------------
        // 在新线程中显示窗口, 三秒后隐藏
        Thread runner = new Thread(){
            public void run(){
                // Showing and hiding run on this thread so the three-second wait does not block
                // the caller.
                setVisible(true);
                show();
                // 请在三秒钟后隐藏
                try {
                    sleep(3000);
                }
                catch (Exception exc){
                }
                hide();
                setVisible(false);
            }
        };
        runner.start();
    }
}
