/*
 * Single-line text input for a canvas screen, with its own typing, cursor, scrolling and drawing.
 * The caller feeds key codes to handleKey, calls tick with elapsed milliseconds and calls paint;
 * those three share the text buffer, cursor, scroll offset and a set of countdown timers. A
 * keystroke starts commitTimer, and while it runs a repeat of the same key cycles the last
 * character instead of adding a new one. Keypad digits cycle through per-key character groups, and
 * a QWERTY keyboard inserts characters directly. In mode 4 the Vietnamese tables and KeyTable
 * combine or split the character before the cursor. After each edit the field repaints through the
 * listener and reports the text length to the LengthListener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class InputField {
    // TextField.ANY multi-tap text, NUMERIC digits only, 4 Vietnamese with E/V switch, PASSWORD
    // masked.
    private int mode = TextField.ANY;
    // 1 editable; 0 and 2 ignore keys, 2 is also drawn greyed out.
    public int state = 1;
    /**
     * Refreshed on every visible change; when null, notifyChanged refreshes the app's current
     * screen instead.
     */
    private InputListener listener;
    public int width;
    public int height;
    /**
     * Set only by setFocused; switches the border style and, with state 1, lets paint draw the
     * cursor.
     */
    private boolean highlighted = false;
    /**
     * paint saves the caller's clip in these four fields, narrows it to the text area, and
     * restores it at the end.
     */
    private int savedClipX;
    private int savedClipY;
    private int savedClipWidth;
    private int savedClipHeight;
    /**
     * Left inset of the text area in pixels; also the x of the clip and the base for drawing text
     * and the cursor.
     */
    private int leftPad = 5;
    /**
     * Visible text width in pixels, recomputed by setMode from width; scrolling starts once the
     * cursor or the text passes it.
     */
    private int viewWidth = 158;
    /**
     * 2 when the app reports a QWERTY keyboard, so typed characters are inserted as they are; 1
     * makes only the digit keys type, by cycling.
     */
    private byte inputMode = 1;
    private StringBuffer text=new StringBuffer(100);
    /**
     * Insertion index into text, from 0 to text.length(); cursorX is the pixel width of the
     * characters before it, as measurePrefix computes it.
     */
    private int cursor=0;
    private int cursorX=0;
    private boolean cursorVisible=true;
    /**
     * Added to the x of the text and the cursor; it becomes more negative as typing runs past
     * viewWidth, and moving left or deleting adds widths back.
     */
    private int scrollOffset=0;
    /**
     * Milliseconds until the cursor next toggles visibility.
     */
    private int blinkTimer=500;
    /**
     * Position within the current key's character group while the same key is pressed again before
     * commitTimer runs out.
     */
    private int cycleIndex=0;
    private int lastKey=0;
    /**
     * Counts down after each keystroke. While it is positive, a repeat of lastKey replaces the
     * last character, the cursor is forced visible, and password mode shows the last character in
     * clear.
     */
    private int commitTimer=0;
    private int commitDelay=1000;
    /**
     * Counts down only while clearPending is set. If cancelPending is not called before it
     * expires, tick empties the whole text.
     */
    private int clearTimer=commitDelay;
    /**
     * Counts down while multiTapPending is set; the keypad paths reset it to 600 on each digit
     * press.
     */
    private int multiTapTimer=commitDelay;
    private boolean clearPending=false;
    private boolean multiTapPending=false;
    // 0 English, 1 Vietnamese: the E/V button, switched by #.
    private int languageMode=0;
    /**
     * Cached table lengths that bound the loops in lookupCombined and classifyPair.
     */
    private int combineCount=KeyTable.combineKey.length;
    private int splitCount=KeyTable.splitKey.length;
    /**
     * Code of the character just before the cursor, or 0 when the cursor is at the start; the
     * QWERTY Vietnamese path combines or splits it with the next letter.
     */
    private int previousChar=0;

    /**
     * Indexed by digit. The first press inserts the first character, and each repeat within
     * commitTimer moves one step along, wrapping; for example, key 2 three times gives a, b, then
     * c.
     */
    private static final String[] multiTapChars={
        " 0",
        ".,?!'\"1-()@/:_",
        "abc2",
        "def3",
        "ghi4",
        "jkl5",
        "mno6",
        "pqrs7",
        "tuv8",
        "wxyz9"
    };

    /**
     * Same layout as multiTapChars, with Vietnamese letters added to some keys, so those groups
     * are longer and take more presses to wrap.
     */
    private static final String[] vietnameseChars={
        " 0",
        ".,?!'\"1-()@/:_",
        "a\u0103\u00e2bc2",
        "d\u0111e\u00eaf3",
        "ghi4",
        "jkl5",
        "mno\u00f4\u01a16",
        "pqrs7",
        "tu\u01b0v8",
        "wxyz9"
    };

    /**
     * setMode(TextField.ANY) in the constructor depends on width being set first, because viewWidth
     * is derived from it.
     */
    private BitmapFont font=sms.app.loadFont("/Medium.fnt");
    /**
     * Receives the text length after edits; focus changes and the timed clear report 0 instead.
     */
    private LengthListener lengthListener;
    /**
     * Width kept free on the right; setMode raises it to 17 for the E/V button in mode 4.
     */
    private int buttonWidth=5;

    /**
     * Steps run in a fixed order: blink, then the timed clear, which returns early so the
     * multi-tap step is skipped on that tick, then the multi-tap commit.
     */
    public final void tick(int elapsedTime){
        blinkTimer=blinkTimer-elapsedTime;
        if(commitTimer>0){
            commitTimer-=elapsedTime;
        }
        if(blinkTimer<0){
            blinkTimer=500;
            cursorVisible=!cursorVisible;
            // A repaint happens on every blink toggle, about twice a second, even when nothing
            // else changed.
            notifyChanged();
        }
        if(clearPending){
            clearTimer-=elapsedTime;
            if(clearTimer<0){
                // Resets the timer for the next arming; clearPending itself stays set.
                clearTimer=commitDelay;
                cursorX=0;
                cursor=0;
                previousChar=0;
                scrollOffset=0;
                text.delete(0,text.length());
                // The cleared length is reported only while the field is editable.
                if(lengthListener!=null&&state==1){
                    lengthListener.updateLength(0);
                }
                notifyChanged();
                return;
            }
        }
        // When the multi-tap timer expires, the character before the cursor may be swapped for a
        // digit, depending on lastKey.
        if(multiTapPending){
            multiTapTimer-=elapsedTime;
            if(multiTapTimer<0){
                multiTapPending=false;
                // Only the codes listed in the switch below cause a replacement; any other
                // lastKey, including the keypad digit codes, leaves the text as it is.
                multiTapTimer=600;
                // Delete, left or the timed clear may have left nothing before the cursor.
                if(cursor==0){
                    return;
                }
                char currentChar=text.charAt(cursor-1);
                // Replaces the last letter with the digit that shares its key.
                int digit=0;
                switch(lastKey){
                    case 98:
                        digit=56;
                        break;
                    case 102:
                        digit=52;
                        break;
                    case 103:
                        digit=53;
                        break;
                    case 104:
                        digit=54;
                        break;
                    case 109:
                        digit=48;
                        break;
                    case 110:
                        digit=57;
                        break;
                    case 114:
                        digit=49;
                        break;
                    case 116:
                        digit=50;
                        break;
                    case 118:
                        digit=55;
                        break;
                    case 121:
                        digit=51;
                        break;
                    default:
                        return;
                }
                text.setCharAt(cursor-1,(char)digit);
                // When the cursor is past the visible area, the offset is shifted by the width
                // difference between the old and new character, so the right edge stays where it
                // was.
                if(cursorX>viewWidth){
                    scrollOffset+=font.charWidth(currentChar);
                    scrollOffset-=font.charWidth(text.charAt(cursor-1));
                }
                cursorX=measurePrefix(text,cursor);
            }
        }
    }

    /**
     * A NullPointerException from the screen lookup is swallowed, so a repaint request with no
     * screen has no effect.
     */
    private void notifyChanged(){
        if(this.listener!=null){
            this.listener.refresh();
        } else{
            try {
                sms.app.getCurrentScreen().refresh();
            } catch(NullPointerException e){
                // Ignore.
            }
        }
    }

    /**
     * cursorX and scrollOffset are not recomputed here; they catch up at the next edit or cursor
     * move.
     */
    public final void setFont(BitmapFont newFont){
        this.font=newFont;
    }

    /**
     * width must be set before setMode, because setMode derives viewWidth from it.
     */
    public InputField(InputListener listener, int width, int height, LengthListener lengthListener){
        this.listener=listener;
        this.lengthListener =lengthListener;
        if(sms.app.qwertyKeyboard){
            this.inputMode=2;
        } else{
            this.inputMode=1;
        }
        this.width =width;
        this.height =height;
        setMode(TextField.ANY);
    }

    /**
     * Returns a new String, so later edits do not change the returned value.
     */
    public final String getText(){
        return new String(this.text);
    }


    /**
     * Returns true when the key was consumed. False goes back to the caller for disabled fields,
     * up, down, fire, the soft key, deleting from an empty text, and characters missing from
     * supportedChars.
     */
    public final boolean handleKey(int keyCode){
        if(this.state==2||this.state==0){
            return false;
        }
        if(keyCode==sms.app.keyUp||keyCode==sms.app.keyDown||keyCode==sms.app.keyFire){
            return false;
        } else if(keyCode==sms.app.keyDelete){
            return deleteCharBackward();
        } else if(keyCode==sms.app.keySoft){
            return false;
        } else if(keyCode==431){
            keyCode=87;
        } else if(keyCode==432){
            keyCode=119;
        }

        // Moving left recomputes cursorX. If the cursor leaves the left edge, the view scrolls
        // back by the width of the character just passed.
        if(keyCode==sms.app.keyLeft){
            if(cursor>0){
                cursor--;
                cursorX=measurePrefix(text,cursor);
                if((cursorX+scrollOffset)<0){
                    scrollOffset+=font.charWidth(text.charAt(cursor));
                }
                if(cursor>0){
                    previousChar=text.charAt(cursor-1);
                } else{
                    previousChar=0;
                }
            }
            // While a keystroke is still pending, previousChar is cleared so the next Vietnamese
            // letter does not combine with the old one, and the commit window restarts.
            if(commitTimer>0){
                previousChar=0;
                commitTimer=commitDelay;
            }
            cursorVisible=true;
            notifyChanged();
            return true;
        } else if(keyCode==sms.app.keyRight){
            // At the end of the text the cursor stays put, but the blink is still reset and a
            // repaint is requested.
            if(cursor<text.length()){
                cursor++;
                cursorX=measurePrefix(text,cursor);
                if((cursorX+scrollOffset)>viewWidth){
                    scrollOffset-=font.charWidth(text.charAt(cursor-1));
                }
                previousChar=text.charAt(cursor-1);
            }
            cursorVisible=true;
            notifyChanged();
            return true;
        } else if(keyCode==sms.app.keyBackspace){
            return deleteCharBackward();
        } else if(keyCode==Canvas.KEY_POUND){
            if(languageMode==0){
                languageMode=1;
            } else{
                languageMode=0;
            }
            notifyChanged();
            return true;
        } else{
            // Whitelist of every character the field accepts; a key code whose char is absent is
            // rejected before any mode handling.
            String supportedChars = " #$%&'\"()*+,-./0123456789:;<=>?!@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^abcdefghijklmnopqrstuvwxyz{|}~\u00e0\u00e1\u1ea3\u00e3\u1ea1\u00e8\u00e9\u1ebb\u1ebd\u1eb9\u00ea\u1ec1\u1ebf\u1ec3\u1ec5\u1ec7\u00ec\u00ed\u1ec9\u0129\u1ecb\u00f2\u00f3\u1ecf\u00f5\u1ecd\u00f4\u1ed3\u1ed1\u1ed5\u1ed7\u1ed9\u01a1\u1edd\u1edb\u1edf\u1ee1\u1ee3\u00f9\u00fa\u1ee7\u0169\u1ee5\u01b0\u1eeb\u1ee9\u1eed\u1eef\u1ef1\u1ef3\u00fd\u1ef7\u1ef9\u1ef5\u00c0\u00c1\u1ea2\u00c3\u1ea0\u00c8\u00c9\u1eba\u1ebc\u1eb8\u00ca\u1ec0\u1ebe\u1ec2\u1ec4\u1ec6\u00cc\u00cd\u1ec8\u0128\u1eca\u00d2\u00d3\u1ece\u00d5\u1ecc\u00d4\u1ed2\u1ed0\u1ed4\u1ed6\u1ed8\u01a0\u1edc\u1eda\u1ede\u1ee0\u1ee2\u00d9\u00da\u1ee6\u0168\u1ee4\u01af\u1eea\u1ee8\u1eec\u1eee\u1ef0\u1ef2\u00dd\u1ef6\u1ef8\u1ef4_`\u0103\u1eb1\u1eaf\u1eb3\u1eb5\u1eb7\u00e2\u1ea7\u1ea5\u1ea9\u1eab\u1ead\u0111\u0102\u1eb0\u1eae\u1eb2\u1eb4\u1eb6\u00c2\u1ea6\u1ea4\u1ea8\u1eaa\u1eac\u0110\u00a9";
            if(supportedChars.indexOf((char)keyCode)==-1){
                return false;
            }
            switch (this.mode) {
                // Covers TextField.ANY, PASSWORD and any other mode apart from NUMERIC and 4.
                default:
                    insertMultiTapChar(keyCode);
                    this.notifyChanged();
                    if (this.lengthListener != null) {
                        this.lengthListener.updateLength(this.text.length());
                    }
                    break;
                case TextField.NUMERIC:
                    // Only '0' to '9' are inserted; other whitelisted keys are consumed without
                    // changing the text. Scrolling is checked against width - 25 rather than
                    // viewWidth.
                    if ((keyCode >= '0') & (keyCode <= '9')) {
                        text.insert(this.cursor, (char) keyCode);
                        this.cursor++;
                        this.cursorX = measurePrefix(text, this.cursor);
                        if (measureText(text) > this.width - 25) {
                            this.scrollOffset -= font.charWidth((char) keyCode);
                        }
                        this.notifyChanged();
                    }
                    // The length is reported even when the key was ignored.
                    if (this.lengthListener != null) {
                        this.lengthListener.updateLength(this.text.length());
                    }
                    break;
                case 4:
                    if (languageMode == 1) {
                        insertVietnameseChar(keyCode);
                        notifyChanged();
                    } else {
                        insertMultiTapChar(keyCode);
                        notifyChanged();
                    }
                    if (lengthListener != null) {
                        lengthListener.updateLength(text.length());
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Example: width 168 in mode ANY gives viewWidth 168-5-5-5 = 153; mode 4 gives 168-17-5-5 = 141.
     */
    public final void setMode(int mode){
        this.mode=mode;
        // Leaving mode 4 keeps buttonWidth at 17, because nothing here sets it back to 5.
        if(this.mode==4){
            this.buttonWidth=17;
        }
        viewWidth=(width-buttonWidth)-leftPad-5;
    }

    /**
     * Callers can tell only NUMERIC apart; every other mode reads as 0.
     */
    public final int getMode(){
        if (this.mode==TextField.NUMERIC){
            return this.mode;
        }
        return 0;
    }

    /**
     * Each call arms the timed clear, so cancelPending must follow within commitDelay or tick
     * wipes the text. It removes the character before the cursor, or at position 0 the one after
     * it, and returns false only when the text is empty.
     */
    private boolean deleteCharBackward(){
        clearPending=true;
        clearTimer=commitDelay;
        if(cursor>0){
            cursor--;
            // The offset is negative only after scrolling right; giving back the removed
            // character's width pulls the text right again.
            if(scrollOffset<0){
                scrollOffset+=font.charWidth(text.charAt(cursor));
            }
            text.deleteCharAt(cursor);
            cursorX=measurePrefix(text,cursor);
            if(cursor>0){
                previousChar=text.charAt(cursor-1);
            } else{
                previousChar=0;
            }
            // A deletion ends any multi-tap cycle, so the next press inserts a new character.
            commitTimer=0;
            notifyChanged();
            if(lengthListener!=null){
                lengthListener.updateLength(text.length());
            }
            return true;
        } else if(text.length()>0){
            text.deleteCharAt(cursor);
            cursorX=measurePrefix(text,cursor);
            commitTimer=0;
            notifyChanged();
            if(this.lengthListener!=null){
                this.lengthListener.updateLength(text.length());
            }
            return true;
        }
        return false;
    }

    /**
     * In inputMode 2, a key outside 'a'..'z' is inserted as typed; a letter is used as
     * letterVariants[keyCode-97].
     */
    private void insertVietnameseChar(int keyCode){
        if(inputMode==2){
            if((keyCode<97)|(keyCode>122)){
                text.insert(cursor,(char)keyCode);
                cursor++;
                cursorX=measurePrefix(text,cursor);
                lastKey=keyCode;
                cycleIndex=0;
                previousChar=keyCode;
                commitTimer=commitDelay;
            } else if((commitTimer>0)&(cursor>0)){
                char currentChar=text.charAt(cursor-1);
                if(keyCode==lastKey){
                    // classifyPair returns 0 to combine, which overwrites the last character with
                    // one code, or 1 to split, which overwrites it with the first code and inserts
                    // the second after it, moving the cursor by one.
                    if(classifyPair(previousChar,keyCode)!=-1){
                        if(classifyPair(previousChar,keyCode)==0){
                            text.setCharAt(cursor-1,(char)lookupCombined(previousChar,keyCode));
                            lastKey=keyCode;
                            previousChar=text.charAt(cursor-1);
                        } else{
                            int[] chars=lookupSplit(previousChar,keyCode);
                            text.setCharAt(cursor-1,(char)chars[0]);
                            text.insert(cursor,(char)chars[1]);
                            cursor++;
                            cursorX=measurePrefix(text,cursor);
                            previousChar=text.charAt(cursor-1);
                        }
                    } else{
                        // For a letter with several variants, the index wraps; for example, an
                        // entry of length 3 goes 1, 2, 0 on repeated presses. A single-variant
                        // letter is simply inserted again.
                        if(KeyTable.letterVariants[keyCode-97].length()>1){
                            cycleIndex++;
                            cycleIndex%=KeyTable.letterVariants[keyCode-97].length();
                            text.setCharAt(cursor-1,KeyTable.letterVariants[keyCode-97].charAt(cycleIndex));
                            previousChar=text.charAt(cursor-1);
                        } else{
                            text.insert(cursor,KeyTable.letterVariants[keyCode-97].charAt(0));
                            cursor++;
                            cursorX=measurePrefix(text,cursor);
                            previousChar=text.charAt(cursor-1);
                        }
                    }
                } else{
                    currentChar=text.charAt(cursor-1);
                    cycleIndex=0;
                    if(classifyPair(currentChar,keyCode)!=-1){
                        if(classifyPair(currentChar,keyCode)==0){
                            text.setCharAt(cursor-1,(char)lookupCombined(currentChar,keyCode));
                            lastKey=keyCode;
                            previousChar=text.charAt(cursor-1);
                        } else{
                            int [] split=lookupSplit(currentChar,keyCode);
                            text.setCharAt(cursor-1,(char)split[0]);
                            text.insert(cursor,(char)split[1]);
                            cursor++;
                            cursorX=measurePrefix(text,cursor);
                            lastKey=keyCode;
                            previousChar=text.charAt(cursor-1);
                        }
                    } else{
                        text.insert(cursor,KeyTable.letterVariants[keyCode-97].charAt(0));
                        cursor++;
                        cursorX=measurePrefix(text,cursor);
                        lastKey=keyCode;
                        previousChar=text.charAt(cursor-1);
                    }
                    cycleIndex=0;
                }
                commitTimer=commitDelay;
            } else{
                // This branch writes to cursor - 1 when a pair matches, so it relies on
                // previousChar being 0 when the cursor is at the start.
                if(classifyPair(previousChar,keyCode)!=-1){
                    if(classifyPair(previousChar,keyCode)==0){
                        text.setCharAt(cursor-1,(char)lookupCombined(previousChar,keyCode));
                        lastKey=keyCode;
                        previousChar=text.charAt(cursor-1);
                    } else{
                        int[] chars=lookupSplit(previousChar,keyCode);
                        text.setCharAt(cursor-1,(char)chars[0]);
                        text.insert(cursor,(char)chars[1]);
                        cursor++;
                        cursorX=measurePrefix(text,cursor);
                        lastKey=keyCode;
                        previousChar=text.charAt(cursor-1);
                    }
                } else{
                    text.insert(cursor,KeyTable.letterVariants[keyCode-97].charAt(0));
                    cursor++;
                    cursorX=measurePrefix(text,cursor);
                    lastKey=keyCode;
                    previousChar=text.charAt(cursor-1);
                }
                cycleIndex=0;
                commitTimer=commitDelay;
            }
            cursorX=measurePrefix(text,cursor);
            // The scroll step uses the typed key's width, not the width of the character actually
            // inserted.
            if(cursorX>viewWidth){
                scrollOffset-=font.charWidth((char)keyCode);
            }
        } else{
            if((keyCode>=Canvas.KEY_NUM0)&(keyCode<=Canvas.KEY_NUM9)){
                multiTapPending=true;
                multiTapTimer=600;
                if((keyCode==lastKey)&(commitTimer>0)&(cursor>0)){
                    char currentChar=text.charAt(cursor-1);
                    cycleIndex++;
                    // For example, key 2 maps to a group of six characters, so the sixth repeat
                    // after the first press wraps back to its first character.
                    cycleIndex%=vietnameseChars[keyCode-Canvas.KEY_NUM0].length();
                    text.setCharAt(cursor-1,vietnameseChars[keyCode-Canvas.KEY_NUM0].charAt(cycleIndex));
                    if(cursorX>viewWidth){
                        scrollOffset+=font.charWidth(currentChar);
                        scrollOffset-=font.charWidth(text.charAt(cursor-1));
                    }
                    commitTimer=commitDelay;
                } else{
                    text.insert(cursor,vietnameseChars[keyCode-Canvas.KEY_NUM0].charAt(0));
                    cursor++;
                    cursorX=measurePrefix(text,cursor);
                    if(cursorX>viewWidth){
                        scrollOffset-=font.charWidth(vietnameseChars[keyCode-Canvas.KEY_NUM0].charAt(0));
                    }
                    lastKey=keyCode;
                    cycleIndex=0;
                    commitTimer=commitDelay;
                }
            } else if((keyCode==Canvas.KEY_STAR)&(cursor>0)){
                // '*' moves the last character on to the next entry of its tone group.
                char currentChar=text.charAt(cursor-1);
                int[] result={-1,-1};
                // Each row is scanned up to toneGroups[0].length, so every row is treated as
                // having that many columns; the labelled break stops at the first match.
                search:
                for(int row=0;row<KeyTable.toneGroups.length;row++){
                    int col=0;
                    while(true){
                        if(col>=KeyTable.toneGroups[0].length){
                            break;
                        } else if(currentChar==KeyTable.toneGroups[row][col]){
                            result[0]=row;
                            result[1]=col;
                            break search;
                        } else{
                            col++;
                        }
                    }
                }
                // A match in the last column wraps to column 0; a character found in no group is
                // left unchanged.
                if(result[0]!=-1){
                    if(result[1]<KeyTable.toneGroups[0].length-1){
                        text.setCharAt(cursor-1,(char)KeyTable.toneGroups[result[0]][result[1]+1]);
                    } else{
                        text.setCharAt(cursor-1,(char)KeyTable.toneGroups[result[0]][0]);
                    }
                }
            }
            cursorX=measurePrefix(text,cursor);
        }
    }

    /**
     * In inputMode 1, only a digit key types: it indexes multiTapChars by keyCode - KEY_NUM0.
     */
    private void insertMultiTapChar(int keyCode){
        if(inputMode==2){
            multiTapTimer=commitDelay;
            lastKey=keyCode;
            text.insert(cursor,(char)keyCode);
            cursor++;
            commitTimer=commitDelay;
            cursorX=measurePrefix(text,cursor);
            if(measureText(text)>viewWidth){
                scrollOffset-=font.charWidth((char)keyCode);
            }
        } else if ((keyCode >= Canvas.KEY_NUM0) & (keyCode <= Canvas.KEY_NUM9)) {
            multiTapPending=true;
            multiTapTimer=600;
            // Cycling needs the same digit, a live commit window and a character before the
            // cursor; otherwise the group's first character is inserted and the cycle restarts at
            // 0.
            if ((keyCode == lastKey) & (commitTimer > 0) & (cursor > 0)) {
                char currentChar = text.charAt(cursor - 1);
                cycleIndex++;
                cycleIndex %= multiTapChars[keyCode - Canvas.KEY_NUM0].length();
                text.setCharAt(cursor - 1, multiTapChars[keyCode - Canvas.KEY_NUM0].charAt(cycleIndex));
                if (cursorX > viewWidth) {
                    scrollOffset += font.charWidth(currentChar);
                    scrollOffset -= font.charWidth(text.charAt(cursor - 1));
                }
                commitTimer = commitDelay;
            } else {
                text.insert(cursor, multiTapChars[keyCode - Canvas.KEY_NUM0].charAt(0));
                cursor++;
                commitTimer = commitDelay;
                cursorX = measurePrefix(text, cursor);
                if (cursorX > viewWidth) {
                    scrollOffset -= font.charWidth(multiTapChars[keyCode - Canvas.KEY_NUM0].charAt(0));
                }
                lastKey = keyCode;
                cycleIndex = 0;
            }
            cursorX = measurePrefix(text, cursor);
        }
    }

    /**
     * Returns -1 when no row matches; callers check classifyPair first, so -1 is not written into
     * the text.
     */
    private int lookupCombined(int char1,int char2){
        for(int i=0;i<combineCount;i++){
            if(KeyTable.combineBase[i]==char1)
                if(char2==KeyTable.combineKey[i]){
                    return KeyTable.combineResult[i];
                }
        }
        return -1;
    }

    /**
     * Returns null when no row matches; callers reach it only after classifyPair has returned 1.
     */
    private static int[] lookupSplit(int char1,int char2){
        int[] result=new int[2];
        for(int i = 0; i< KeyTable.splitBase.length; i++){
            if(KeyTable.splitBase[i]==char1){
                if(char2==KeyTable.splitKey[i]){
                    result[0]= KeyTable.splitFirst[i];
                    result[1]= KeyTable.splitSecond[i];
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * The combine table is checked first, so a pair listed in both tables is combined.
     */
    private int classifyPair(int char1, int char2){
        for(int i=0;i<combineCount;i++){
            if(KeyTable.combineBase[i]==char1)
                if(char2==KeyTable.combineKey[i]){
                    return 0;
                }
        }

        for(int j=0;j<splitCount;j++){
            if(KeyTable.splitBase[j]==char1)
                if(char2==KeyTable.splitKey[j])
                    return 1;
        }
        return -1;
    }

    /**
     * Stops the timed clear and the multi-tap commit; always returns true.
     */
    public final boolean cancelPending(){
        this.clearPending=false;
        this.multiTapPending=false;
        return true;
    }

    /**
     * Replaces the buffer and puts the cursor at the end with the offset at 0, so a text wider
     * than viewWidth starts with the cursor outside the visible area.
     */
    public final void setText(String str){
        this.text=new StringBuffer(str);
        this.cursor=this.text.length();
        this.scrollOffset=0;
        this.cursorX=measurePrefix(this.text,this.cursor);
        if(state==1){
            lengthListener.updateLength(this.text.length());

        }
        notifyChanged();
    }

    /**
     * Drawing order is background, E/V button in mode 4, border, then text and cursor inside the
     * clipped text area, and finally the caller's clip is restored. Coordinates are relative to
     * the field's top-left corner.
     */
    public final void paint(Graphics g){
        if(state==2){
            g.setColor(0xCCCCCC);
        } else{
            g.setColor(0xffffff);
        }

        // The fill is 0xCCCCCC when the state is 2 and 0xffffff otherwise.
        g.fillRoundRect(1, 1, width-2, height-2, 6, 6);

        if(mode==4){
            // A one-pixel shift left for the button only, undone after the label is drawn.
            g.translate(-1,0);
            g.setColor(0x6E6E6E);
            g.fillRoundRect(width-buttonWidth,1,buttonWidth,height-2,5,5);
            g.setColor(0xCCCCCC);
            if(languageMode==0){
                String btnText="E";
                // The label is centred in the button; for example, with buttonWidth 17 and a
                // 7-pixel glyph, x = width - 17 + 5 + 1.
                font.drawString(g,btnText,width-buttonWidth+((buttonWidth-font.stringWidth(btnText))>>1)+1,(height-font.getHeight())>>1);
            } else{
                String btnText="V";
                font.drawString(g,btnText,width-buttonWidth+((buttonWidth-font.stringWidth(btnText))>>1)+1,(height-font.getHeight())>>1);
            }
            g.translate(1,0);
        }
        if(highlighted){
            g.setColor(0xFF9900);
            g.drawRoundRect(0, 0, width, height, 6, 6);
            g.drawRoundRect(1, 1, width-2, height-2, 0, 0);
            g.setColor(0xCCCCCC);
            g.drawRect(2, 2, width-4, height-4);
        } else{
            g.setColor(0xCCCCCC);
            g.drawRoundRect(1, 1, width-2, height-2, 6, 6);
        }

        savedClipX=g.getClipX();
        savedClipY=g.getClipY();
        savedClipWidth=g.getClipWidth();
        savedClipHeight=g.getClipHeight();
        g.setClip(leftPad, 0, this.viewWidth, this.height);
        g.setColor(0);

        // While the commit window is open, every character except the last is masked; for example,
        // "abc" draws as "**c", and as "***" once the timer runs out.
        if(mode==TextField.PASSWORD){
            String masked="";
            if(commitTimer>0){
                for(int i=this.text.length()-1;i>0;i--){
                    masked += "*";
                }
                int len=this.text.length();
                if(len>0){
                    masked +=this.text.charAt(len-1);
                }
            } else{
                for(int i=this.text.length();i>0;i--){
                    masked += "*";
                }
            }
            font.drawString(g,masked,(leftPad+scrollOffset)+1,(height-font.getHeight())>>1);
        } else{
            font.drawString(g,text.toString(),(leftPad+scrollOffset)+1,(height-font.getHeight())>>1);
        }

        if(highlighted && this.state==1){
            // The cursor stays visible while typing is in progress instead of blinking.
            if(commitTimer>0){
                cursorVisible=true;
            }
            if(cursorVisible){
                g.drawLine((leftPad+cursorX)+scrollOffset,3,(leftPad+cursorX)+scrollOffset,(this.height-2)-1);
            }
        }

        g.setClip(savedClipX,savedClipY,savedClipWidth,savedClipHeight);
    }

    /**
     * Pixel width of the whole text, with the same password masking as measurePrefix.
     */
    private int measureText(StringBuffer buf){
        return measurePrefix(buf,buf.length());
    }

    public final void setListener(InputListener listener){
        this.listener=listener;
    }

    /**
     * Gaining focus ends any commit window and reports the current length, or 0 if the field is
     * disabled. Losing focus always reports 0, and in password mode it also hides the last
     * character at once.
     */
    public final void setFocused(boolean focused){
        this.highlighted=focused;
        if(focused){
            this.commitTimer=0;
            if(this.state==1){
                this.lengthListener.updateLength(this.text.length());
            } else if(this.state==0||this.state==2){
                this.lengthListener.updateLength(0);
            }
        } else{
            this.lengthListener.updateLength(0);
            if(this.mode==TextField.PASSWORD){
                this.commitTimer=0;
            }
        }
    }

    /**
     * Measures the first length characters as paint draws them. In password mode they count as
     * stars, except the last one during the commit window; for example, "abc" measures
     * charWidth('c') + 2 * stringWidth("*").
     */
    private int measurePrefix(StringBuffer buf,int length){
        char[] tmp=new char[length];
        buf.getChars(0,length,tmp,0);
        String s="";
        for(int i=0;i<length;i++){
            s +=tmp[i];
        }
        if(mode==TextField.PASSWORD){
            if(commitTimer>0){
                if(s.length()>0){
                    return font.charWidth(s.charAt(s.length()-1))+((s.length()-1)*font.stringWidth("*"));
                }
                return 0;
            }
            return s.length()*font.stringWidth("*");
        }
        return font.stringWidth(s);
    }
}
