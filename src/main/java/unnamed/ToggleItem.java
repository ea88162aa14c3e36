/*
 * Focusable form row with a checkbox and a text label inside a rounded box. When focused text is
 * wider than its box, tick scrolls two copies of the text one gap apart to form a marquee.
 * paintToggle draws the box, the clipped text, then the checkbox.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ToggleItem extends FormItem {
    protected int textWidth;
    protected int toggleWidth;
    protected int toggleHeight=30;
    protected int textOffset=20;
    protected int toggleX=Layout.margin;

    public ToggleItem(String defaultText, String text){
        super(defaultText, text);
        setFocusable(true);
        toggleWidth=itemWidth-2* Layout.margin;
        toggleHeight=itemHeight-4;
        // Measured once at construction, so later text changes do not update the marquee width.
        textWidth=font.textWidth(getText(),'ĉ',(byte)7);
    }

    public final void layoutChildren(){
        textX=toggleX+textOffset;
        // The second copy trails the first by one gap, so it slides into place as the first
        // scrolls away.
        textX2=textX+textWidth+FormItem.marqueeGap;
    }

    /**
     * Focus starts the marquee when the text is wider than its box; either way the text goes back
     * to the start.
     */
    public final void setFocused(boolean focused){
        this.focused=focused;
        layoutChildren();
        // The marquee runs only when focused and when the text exceeds the text area, which is
        // toggleWidth - textOffset - 2.
        scrolling=focused&&textWidth>toggleWidth-textOffset-2;
    }

    /**
     * Moves both copies one pixel left; once the second reaches the start they wrap.
     */
    public final void tick(){
        if(scrolling){
            textX--;
            textX2--;
            if(textX2<=toggleX+textOffset){
                layoutChildren();
            }
        }
    }

    public final void setToggleWidth(int width){
        this.toggleWidth=width;
        // Subtraction binds tighter than the shift, so this centres the box; for example,
        // itemWidth 200 with width 160 gives toggleX 20.
        this.toggleX=itemWidth-this.toggleWidth>>1;
    }

    public void paintToggle(Graphics g){
        paintBackground(g);
        int clipY;
        // The item's clip keeps the caller's vertical clip but is limited to the item's height.
        if(g.getClipY()>0){
            clipY=g.getClipY();
        } else{
            clipY=0;
        }
        int clipHeight;
        if(g.getClipHeight()>=itemHeight){
            clipHeight=itemHeight;
        } else{
            clipHeight=g.getClipHeight();
        }
        g.setClip(0,clipY,itemWidth,clipHeight);
        if(isFocused()){
            g.setColor(0xFF9900);
            g.fillRoundRect(this.toggleX,(itemHeight-this.toggleHeight)>>1,this.toggleWidth+1,this.toggleHeight+1,5,5);

            g.setColor(getFocusedTextColor());
        } else{
            g.setColor(0xB4B4B4);

            g.drawRoundRect(this.toggleX,(itemHeight-this.toggleHeight)>>1,this.toggleWidth,this.toggleHeight,5,5);
            g.setColor(0);

        }
        // Narrows the clip to the text area so the scrolling copies are cut off at its edges.
        g.setClip(this.toggleX+this.textOffset,clipY,(this.toggleWidth-this.textOffset)-2,clipHeight);
        if(scrolling){
            font.drawString(g,getText(),textX,((itemHeight-font.getHeight())>>1)-1);
            font.drawString(g,getText(),textX2,((itemHeight-font.getHeight())>>1)-1);
        } else{
            font.drawString(g,getText(),this.toggleX+this.textOffset,((itemHeight-font.getHeight())>>1)-1);
        }
        paintDecorations(g);
        g.setColor(0xBCBCBC);
        // A 10-by-10 box centred at half of textOffset inside the toggle; anchor 3 is HCENTER |
        // VCENTER, so the check image is centred on the same point.
        g.drawRect((this.toggleX+(this.textOffset>>1))-5,(this.itemHeight>>1)-5,10,10);
        if(isChecked()&&checkImage!=null){
            g.drawImage(checkImage,this.toggleX+(this.textOffset>>1),this.itemHeight>>1,3);
        }
    }
}
