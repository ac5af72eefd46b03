/*
 * Draws a clickable item with an optional icon scaled into a WIDTH by HEIGHT area, a label showing
 * only the text after its last backslash or slash, and an optional subtitle line. Each mouse press
 * is counted against a time window: a first press sends an ItemEvent to the item listeners, and a
 * second press within doubleClickSeconds sends an ActionEvent and restarts the count.
 * getPreferredSize and paint both use computeScaledIconSize and the indent offset (indentLevel
 * times indentWidth), so a change to one sizing rule has to be matched in the other. setSelected
 * only swaps the colours that paint later reads.
 */
package com.briviro.dialog;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

//######################################################
//    ImageButton: 对焦点按钮的模拟类
//######################################################
/**
 * 可带图标和说明文字的按钮: 单击触发 ItemEvent, 双击触发 ActionEvent.
 */
public class ImageButton extends BufferedPanel implements MouseListener, ItemSelectable{    
    
    /**
     * 缩放后的按钮位图
     */    
    Image scaledImage = null;
    
    /**
     * 按钮文字
     */    
    String text = "";

    /**
     * 图片按钮Icon images ----------------------
     */    
    Image icon = null;
    
    /**
     * 图片按钮状态
     */    
    int state = 0;
    
    /**
     * 动作事件监听器
     */    
    transient ActionListener actionListener;
    
    
    /**
     * 选择状态监听器
     */    
    transient ItemListener itemListener;
    
    
    /**
     * 已加入监听器时为 true
     */    
    boolean newEventsOnly = false;

    
    
    /**
     * True 当前图片被选中
     */    
    boolean selected = false;

    
    /**
     * 连续点击次数
     */    
    int clickCount = 0;
    
    /**
     * 上次按下鼠标的时间(毫秒), 用于判断双击
     */    
    long lastClickTime = 0;    
    
    /**
     * 双击判定的时间间隔(秒)
     */    
    double doubleClickSeconds = 0.5;    
    
    /**
     * 图标区域的高度
     */    
    int HEIGHT = 16;
    
    /**
     * 图标区域的宽度
     */    
    int WIDTH = 19;
    
    /**
     * 缩放后图标的宽度
     */    
    int width = -1;
    
    /**
     * 缩放后图标的高度
     */    
    int height = -1;
    
    /**
     * 向左对齐变量定义
     */    
    static final int ALIGN_LEFT = 0;
    
    /**
     * 向右对齐变量定义
     */    
    static final int ALIGN_RIGHT = 1;
    
    /**
     * 按钮对齐变量
     */    
    int alignment = ALIGN_LEFT;
    
    /**
     * 按钮说明文字
     */    
    String subtitle = "";
    
    /**
     * It's bordered?
     */    
    private boolean bordered = false;
    
    /**
     * 缩进层数, 乘以 indentWidth 得到绘制时的水平偏移
     */    
    int indentLevel = 0;
    
    /**
     * 每步缩进的像素点
     */    
    int indentWidth = 10;

    //######################################################
    //    构造函数
    //######################################################
    /**
     * Creates a button with the given text, icon and icon area size.
     */
    public ImageButton(String text,Image icon,int WIDTH,int HEIGHT){
        new java.lang.Exception().printStackTrace();
        // The icon area sets where the label starts (WIDTH + 2) and the bounds the icon is scaled
        // into.
        this.WIDTH = WIDTH;
        this.HEIGHT = HEIGHT;
        this.text = text;
        this.icon = icon;
        // Registering itself as a mouse listener routes its own presses to mousePressed; without
        // it no item or action event is ever sent. Each constructor repeats this.
        this.addMouseListener(this);
    }

    //######################################################
    //    构造函数
    //######################################################
    /**
     * Create a image 按钮
     */
    public ImageButton(String text,Image icon,int WIDTH,int HEIGHT,String subtitle){
        // A non-empty subtitle switches getPreferredSize and paint to the two-line layout.
        this.WIDTH = WIDTH;
        this.HEIGHT = HEIGHT;
        this.text = text;
        this.icon = icon;
        this.subtitle = subtitle;
        this.addMouseListener(this);
    }
    
    //######################################################
    //    构造函数
    //######################################################
    /**
     * Create a image 按钮
     */
    public ImageButton(String text, String subtitle){
        // With no icon, getPreferredSize takes its text-only branch, and WIDTH and HEIGHT keep
        // their defaults of 19 and 16.
        this.text = text;
        this.subtitle = subtitle;
        this.icon = null;
        this.addMouseListener(this);
    }    
    
    //######################################################
    //    构造函数
    //######################################################
    /**
     * Creates a button with a null icon and the text set to the empty string "".
     */
    public ImageButton(){
        this.text = "";
        this.icon = null;
        this.addMouseListener(this);
    }

    //######################################################
    //    构造函数
    //######################################################
    public ImageButton(String text){
        this.text = text;
        this.icon = null;
        this.addMouseListener(this);
    }


    
    //######################################################
    //    构造函数
    //######################################################
    public ImageButton(String text, boolean bordered){
		// When bordered is true, paint draws a one-pixel black frame; TooltipWindow builds its
		// label through this constructor.
		this.bordered = bordered;
        this.text = text;
        this.icon = null;
        this.addMouseListener(this);
    }    

    //######################################################
    //    构造函数
    //######################################################
    public ImageButton(String text,Image icon){
        this.text = text;
        this.icon = icon;
        this.addMouseListener(this);
    }

    //######################################################
    //    getText
    //######################################################  
    public String getText(){
        System.out.println("[c] = " + text);
        return text;
    }
    
    //######################################################
    //    addActionListener
    //######################################################
    public synchronized void addActionListener(ActionListener listener){
        // AWTEventMulticaster chains listeners, so every added listener is called in turn, and
        // adding null leaves the chain as it was.
        actionListener = AWTEventMulticaster.add(actionListener,listener);
        newEventsOnly = true;
        // 注册对事件的监听;
        
    }
    
    //######################################################
    //    fireActionEvent
    //######################################################
    protected void fireActionEvent(ActionEvent event){
        // The field stays null until a listener is added, and then the event is simply not
        // delivered.
        if(actionListener != null)
            actionListener.actionPerformed(event);
        // 将事件触发;
        
    }
    
    //######################################################
    //    addItemListener
    //######################################################
    public synchronized void addItemListener(ItemListener listener){
        itemListener = AWTEventMulticaster.add(itemListener,listener);
        newEventsOnly = true;
        // ItemSelectable 接口要求的方法;
    }
    
    //######################################################
    //    removeItemListener
    //######################################################
    public synchronized void removeItemListener(ItemListener listener){
        // When the last listener is removed, the multicaster returns null and fireItemEvent goes
        // back to doing nothing.
        itemListener = AWTEventMulticaster.remove(itemListener,listener);
    }
    
    //######################################################
    //    getPreferredSize
    //######################################################
    public Dimension getPreferredSize(){
        // getFont can be null before the component has a font from itself or a parent; the last
        // branch then returns the fixed minimum size.
        Font font = getFont();
        Dimension d = null;
        if(icon != null && font != null){
            // Besides returning the scaled size, the helper stores it in the width and height
            // fields. The check after it permanently lowers the HEIGHT field to the icon height
            // plus 10 when the icon is more than 10 px shorter. For example, HEIGHT 40 with a 16
            // px icon becomes 26, and later scaling and painting use that new value.
            d = computeScaledIconSize();
            
            // Make the base height 10 pixels bigger than the icon, so that it looks nicer
            if(d.height < HEIGHT - 10) HEIGHT = d.height + 10;
            
            FontMetrics fm = getFontMetrics(getFont());            
            
            int height = 0;
            
            // With a subtitle, two text lines plus 6 px are reserved; for a 15 px font that is 36,
            // otherwise 15 + 2 = 17. The result is then raised to at least HEIGHT.
            if(!subtitle.equals(""))
                height = (fm.getHeight() * 2) + 6;
            else
                height = fm.getHeight() + 2;
            
            // 计算行高度, 此控件里以字体高度+2为一行的标准高度                        
            height = Math.max(HEIGHT,height);
                                    
            // Temporarily remove the trailing slash for those filenames ending in slashes (URLs, directories)
            String trailingSlash = "";
            // A trailing separator is taken off so that the name before it is found. For
            // "/usr/lib/", the slash is removed, the search runs on "/usr/lib", and the slash is
            // put back afterwards.
            if(text.endsWith("/") || text.endsWith("\\")){
                trailingSlash = text.substring(text.length() - 1,text.length());
                text = text.substring(0,text.length() - 1);
            }
            
            // A backslash wins. Only when the text has none (lastIndexOf + 1 == 0) is the last
            // forward slash used, so for "/usr/lib/" lastSlash becomes 5.
            int lastSlash = text.lastIndexOf("\\") + 1;
            if(lastSlash == 0) lastSlash = text.lastIndexOf("/") + 1;
            if(lastSlash == -1) lastSlash = 0;
            
            // Put the trailing slash back on; it is counted when computing the width of the text
            text = text + trailingSlash;
            // Only the segment from lastSlash onward is measured, trailing slash included. If
            // "lib/" is 22 px wide and WIDTH is 19, the result is 19 + 22 + 4 = 45.
            int width = WIDTH + fm.stringWidth(text.substring(lastSlash,text.length())) + 4;
            
            // The indent offset is added so that an indented item asks for enough room to shift
            // its contents right.
            return(new Dimension(width + getIndentOffset(),height));
        }
        else if(icon == null && font != null){
            // Without an icon, the whole text is measured rather than only the part after the last
            // slash, with 6 px of padding.
            FontMetrics fm = getFontMetrics(getFont());            
            
            int height = 0;
            
            if(!subtitle.equals(""))
                height = (fm.getHeight() * 2) + 6;
            else
                height = fm.getHeight() + 2;
            
            // 计算行高度, 此控件里以字体高度+2为一行的标准高度                        
            height = Math.max(HEIGHT,height);
            
            int width = fm.stringWidth(text) + 6;

            return(new Dimension(width + getIndentOffset(),height));            
        }
        else{
            // With no font there is nothing to measure, so the fixed 18 x 15 minimum is used.
            return(getMinimumSize());
        }
    }
    
    //######################################################
    //    getMinimumSize
    //######################################################
    public Dimension getMinimumSize(){
        return(new Dimension(18,15));
    }
    
    //######################################################
    //    getSelectedObjects
    //######################################################
    public Object[] getSelectedObjects(){
        // A new empty array is returned on every call, whatever the selected flag holds.
        return(new Object[0]);
    }
    
    //######################################################
    //    fireItemEvent
    //######################################################
    protected void fireItemEvent(ItemEvent event){
        // This uses the same null check as fireActionEvent, so with no item listener a single
        // click has no effect.
        if(itemListener != null) itemListener.itemStateChanged(event);
        // 激活选择状态改变的事件.
        
    }
    
    //######################################################
    //    setState
    //######################################################
    public void setState(int state){
        // mousePressed passes this value as the id of the ItemEvent it sends.
        this.state = state;
    }
    
    //######################################################
    //    getState
    //######################################################
    public int getState(){
        return(state);
    }    
    
    //######################################################
    //    setText
    //######################################################
    public void setText(String text){
        // Only a repaint is requested. The preferred size changes with the text but is not relaid
        // out here.
        this.text = text;
        
        // 重画
        repaint();
        
    }
    
    //######################################################
    //    getIcon
    //######################################################
    public Image getIcon(){
        return(icon);
    }

    //######################################################
    //    setIcon
    //######################################################
    public void setIcon(Image icon){
        // No repaint is requested; the new icon appears on the next paint.
        this.icon = icon;
    }

    //######################################################
    //    setAlignment
    //######################################################
    public void setAlignment(int alignment){
        this.alignment = alignment;
    }    
    
    //######################################################
    //    mouseClicked
    //######################################################
    public void mouseClicked(MouseEvent event){
        
    }
    
    //######################################################
    //    mousePressed
    //######################################################
    public void mousePressed(MouseEvent event){
        // 将此图片按钮加入为系统的焦点;
        requestFocus();
        
        // 计算图片按钮单击次数;
        if(clickCount > 0){
            // The previous press time is compared only while a click is pending. A gap longer than
            // doubleClickSeconds (0.5) restarts the count. Presses at 1000 ms and 1300 ms (0.3 s
            // apart) make a double click; presses at 1000 ms and 1700 ms (0.7 s apart) reset the
            // count, so the second press counts as a new single click.
            long newClickTime = (new java.util.Date()).getTime();
            if((((double)newClickTime - (double)lastClickTime) / 1000) > doubleClickSeconds) clickCount = 0;
        }
        // The time is stored on every press, so the next gap is always measured from the most
        // recent press.
        lastClickTime = (new java.util.Date()).getTime();
        
        // The count goes up on every press, right-button ones included. A right-button press sends
        // nothing, but it can leave the count at 2 or more, which is why the double-click test
        // uses >= 2.
        clickCount++;
        // 按钮点击数加1;
        
        // 单击触发选择事件, 双击触发动作事件(右键除外);
        if(clickCount == 1 && event.getModifiers() != event.BUTTON3_MASK)
            fireItemEvent(new ItemEvent(this,this.getState(),this,ItemEvent.SELECTED));
        else if(clickCount >= 2 && event.getModifiers() != event.BUTTON3_MASK){
            // The count is reset before the action fires, so a third quick press starts a new
            // cycle and sends an ItemEvent again.
            clickCount = 0;
            fireActionEvent(new ActionEvent(this,0,""));
        }        
    }
    
    //######################################################
    //    mouseReleased
    //######################################################
    public void mouseReleased(MouseEvent event){
        
    }
    
    //######################################################
    //    mouseEntered
    //######################################################
    public void mouseEntered(MouseEvent event){
        
    }
    
    //######################################################
    //    mouseExited
    //######################################################
    public void mouseExited(MouseEvent event){
        
    }

    //######################################################
    //    isSelected
    //######################################################
    public boolean isSelected(){
        return(selected);
    }

    //######################################################
    //    setSelected
    //######################################################
    public void setSelected(boolean selected){
        // The selection colours are background (0,0,100) with white text, or white with black
        // text. paint reads these through getBackground and getForeground.
        this.selected = selected;
        
        if(selected){
            // 选中时为深蓝底白字
            this.setBackground(new Color(0,0,100));
            this.setForeground(Color.white);
        }
        else{
            // 未选中时为白底黑字
            this.setBackground(Color.white);
            this.setForeground(Color.black);
        }
        repaint();
    }

    //######################################################
    //    invalidate
    //######################################################
    public void invalidate(){
        // The superclass invalidate runs first, then the cached scaledImage reference is cleared
        // on every invalidation.
        super.invalidate();
        scaledImage = null;
    }

    //######################################################
    //    getIndentOffset
    //######################################################
    int getIndentOffset(){
        // The offset is indentLevel times indentWidth; level 2 at 10 px gives 20 px. It is applied
        // to the icon x position, the label x position and the preferred width.
        return(indentLevel * indentWidth);
    }

    //######################################################
    //    paint
    //######################################################
    public void paint(Graphics g){
        // The whole component is filled with the background because update calls paint without
        // clearing first.
        g.setColor(getBackground());
        // The metrics here come from the Graphics font, while getPreferredSize measures with
        // getFont().
        FontMetrics fm = this.getFontMetrics(g.getFont());
        
        int maxLength = getPreferredSize().height;
        g.fillRect(0,0,getSize().width,getSize().height);
        
        if(this.icon != null){
            Dimension d = computeScaledIconSize();
            // The icon is centred in the WIDTH-wide area and aligned to the bottom edge. With
            // WIDTH 19 and a 16 px wide icon, x = 9 - 8 = 1 plus the indent.
            g.drawImage(icon,WIDTH / 2 - (d.width / 2) + getIndentOffset(),getSize().height - d.height,d.width,d.height,this);
        }
        
        g.setColor(getForeground());
        
        String trailingSlash = "";
        // len is taken before the trailing separator is removed and is then reduced by one. After
        // the separator is put back, substring(lastSlash, len) leaves it out: "/usr/lib/" gives
        // len 8 and lastSlash 5, so "lib" is drawn.
        int len = text.length();
        if(text.endsWith("/") || text.endsWith("\\")){
            trailingSlash = text.substring(text.length() - 1,text.length());
            text = text.substring(0,text.length() - 1);
            len--;
        }
        
        // As in getPreferredSize, a backslash takes priority over a forward slash. With neither,
        // the label starts at index 0.
        int lastSlash = -1;
        if(text.lastIndexOf("\\") != -1)
            lastSlash = text.lastIndexOf("\\") + 1;
        else if(text.lastIndexOf("/") != -1)
            lastSlash = text.lastIndexOf("/") + 1;
        else
            lastSlash = 0;
        
        text = text + trailingSlash;
        
        //----------------------------------
        if(!subtitle.equals("")){
            // With a subtitle, the title baseline sits above the vertical centre and the subtitle
            // baseline one font height below it. ALIGN_RIGHT places the title at the indent plus
            // the component width minus the preferred width.
            if(alignment == ALIGN_LEFT)
                g.drawString(text.substring(lastSlash,len),WIDTH + 2 + getIndentOffset(),(getSize().height / 2) - (fm.getHeight() / 2) - 1);
            else if(alignment == ALIGN_RIGHT)
                g.drawString(text.substring(lastSlash,len),(getIndentOffset() + getSize().width) - (getPreferredSize().width),(getSize().height / 2) - (fm.getHeight() / 2) - 1);
            
            // The subtitle x position is WIDTH + 2 with no indent offset added.
            g.drawString(subtitle,WIDTH + 2,(getSize().height / 2) + fm.getHeight());
        }
        else if(icon != null)
            g.drawString(text.substring(lastSlash,len),getIndentOffset() + WIDTH + 2,(getSize().height / 2) + fm.getHeight() / 2 - 2);
        else{
            // In the text-only case the label starts 3 px in. The baseline is h/2 + fontHeight/2 -
            // 2; for h = 17 and a 15 px font that is 8 + 7 - 2 = 13.
            if(alignment == ALIGN_LEFT)
                g.drawString(text.substring(lastSlash,len),getIndentOffset() + 3,(getSize().height / 2) + fm.getHeight() / 2 - 2);
            else if(alignment == ALIGN_RIGHT)
                g.drawString(text.substring(lastSlash,len),(getIndentOffset() + getSize().width) - (getPreferredSize().width),(getSize().height / 2) + fm.getHeight() / 2 - 2);
        }
        //----------------------------------
        if(bordered){
			// The border is drawn last so it lies over the icon and text. One pixel is subtracted
			// because drawRect covers width + 1 pixels.
			g.setColor(Color.black);
			g.drawRect(0,0,getSize().width - 1,getSize().height - 1);
        }
    }

    //######################################################
    //    update
    //######################################################
    public void update(Graphics g){
        // paint itself fills the background, so skipping update's default clear avoids painting
        // the background twice.
        paint(g);
    }

    //######################################################
    //    computeScaledIconSize
    //######################################################
    private Dimension computeScaledIconSize(){
        // An icon that fits is kept at its natural size. Otherwise the longer side is set to its
        // limit and the other side keeps the ratio. With a 19 x 16 area, a 38 x 20 icon becomes 19
        // x 10 and a 20 x 40 icon becomes 8 x 16. An image that is not loaded yet reports -1 and
        // takes the first branch.
        if(icon.getWidth(this) <= WIDTH && icon.getHeight(this) <= HEIGHT){
            width = icon.getWidth(this);
            height = icon.getHeight(this);
        }
        else if(Math.max(icon.getWidth(this),icon.getHeight(this)) == icon.getWidth(this)){
            width = WIDTH;
            height = (int)(((double)WIDTH/(double)icon.getWidth(this)) * (double)icon.getHeight(this));
        }
        else{
            height = HEIGHT;
            width = (int)(((double)HEIGHT/(double)icon.getHeight(this)) * (double)icon.getWidth(this));
        }        
        // The fields width and height hold the same values after this returns.
        return(new Dimension(width,height));
    }
    
    //######################################################
    //    setBordered
    //######################################################
    public void setBordered(boolean bordered){
        // No repaint is requested; the border appears or disappears on the next paint.
        this.bordered = bordered;
    }
    
    //######################################################
    //    isBordered
    //######################################################
    public boolean isBordered(){
        return(this.bordered);
    }
    
    //######################################################
    //    getIndentLevel
    //######################################################
    public int getIndentLevel(){
        return(indentLevel);
    }
    
    //######################################################
    //    setIndentLevel
    //######################################################
    public void setIndentLevel(int indentLevel){
        // Neither a repaint nor a relayout is triggered, so the new indent takes effect the next
        // time the item is sized and painted.
        this.indentLevel = indentLevel;
    }    
}
