/*
 * Runs one on-screen message window made of a frame, body text, a name box, a face and an optional
 * side panel, placed from the project's layout data and from each message command's string fields.
 * showMessage reads a command, positions and shows the sprites, and passes the text to loadText.
 * loadText expands variable and text references and turns escape codes into single control
 * characters, codes 200 to 212. updateTyping then uses up that buffer on each update call: it
 * types characters in batches set by the text speed, follows wait, colour, line and page codes,
 * and stops for advances, auto-play countdowns and the pause counter, which only tickPause lowers.
 * The buffer, cursor, delays and finished-page flag persist between calls, and isBusy, isPlaying
 * and isWaitingClick report them to the caller.
 */
package com.fenmedex.opalyer.engine.message;

import android.text.TextUtils;
import android.util.Log;

import app.animation.TextLabel;
import app.engine.core.BitmapUtils;
import app.engine.core.Color2;
import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.Sprite;
import app.engine.core.TextLayer;

import com.fenmedex.opalyer.engine.data.EventCondition;
import com.fenmedex.opalyer.engine.data.ShopEntry;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * windowIndex also decides how a split layout (messageParams.hasItem) places this window, and
 * whether side mode can apply, which needs a non-zero index.
 */
public class MessageWindow2 {

    public int windowIndex;
    public Sprite frameSprite;
    public TextLayer bodyText;
    public Sprite nameFrameSprite;
    public TextLayer nameText;
    public Sprite faceSprite;
    public Sprite sideSprite;

    /**
     * Parsed from field 16 when the command has at least 17 fields, otherwise null, so every read
     * of it checks for null first.
     */
    public EventCondition messageParams;
    /**
     * 1 marks a positioned message and is set by showMessage. 2 makes showMessage type into a
     * hidden layer and pass the result on. Both force the fastest text speed while typing.
     */
    public int messageType = 0;
    public boolean persistent;
    /**
     * Raised by wait codes and by pauseDelay, and lowered only in tickPause. While it is positive,
     * updateTyping returns at once without doing anything.
     */
    public int pauseCounter;
    /**
     * Set from the resolved speaker name only when messageParams.itemId equals this window's
     * index.
     */
    public String displayedText = "";
    public Color2 baseFont;
    private Color2 font;
    public int baseRect;
    private int cursorX;
    private int cursorY;
    /**
     * Counts line breaks on the current load, not characters. Word wrap compares it with
     * maxCharsPerLine to choose between a line break and a page break.
     */
    private int charCount;
    /**
     * Despite its name, this holds the number of rows that fit in the text area, as computed in
     * loadText.
     */
    private int maxCharsPerLine;
    /**
     * Frames to idle before the next batch is typed. Each typed batch sets it to 1, plus any
     * pauseDelay.
     */
    private int charDelay;
    /**
     * Extra delay set by code 203 and added to both charDelay and pauseCounter after every batch.
     */
    private int pauseDelay;
    /**
     * Values 1 to 10 type that many characters per batch, values above 100 type without stopping,
     * and any other value types one character per batch.
     */
    public int textSpeedMode = 0;
    private boolean faceOnLeft;
    /**
     * Text still to be typed, already converted to control characters. An empty buffer means the
     * page is fully typed.
     */
    private String pendingText;
    /**
     * Raw text waiting for loadText, which empties it again, so a non-empty value at the end of
     * updateTyping means another message gets loaded.
     */
    public String currentMessage;
    private boolean hasPendingText;
    /**
     * Set by page-break code 211. The next page only starts scrolling after an advance or
     * auto-play.
     */
    private boolean scrollPending;
    private int scrollCount = 0;
    private boolean shakeOnNext;
    private int shakeStrength;
    final int padding = 5;
    private ShopEntry layout;
    private String frameImageName;
    private String nameFrameImageName;
    private int lineHeight;
    private boolean waitingForInput;
    /**
     * Auto-play countdown that starts at 60 when a page finishes. The finished page is held until
     * it reaches zero.
     */
    private int idleFrames;
    /**
     * True once the whole buffer has been typed and the page waits to be dismissed.
     */
    private boolean savedPauseState;
    /**
     * Frames left in the five-step scroll that moves the body text up by one lineHeight.
     */
    private int scrollFrames;
    private int speedCounter = 0;
    private boolean savedFrameVisible;
    private boolean savedBodyVisible;
    private boolean savedNameFrameVisible;
    private boolean savedNameVisible;
    private boolean savedFaceVisible;
    private boolean savedSideVisible;
    /**
     * Horizontal offset for every new label, equal to the face width when a face sits on the left
     * in layout type 0.
     */
    private int textBaseX;

    /**
     * A copy of the last command's fields, cleared by clear, reset and an empty clearing call.
     */
    public String[] rawFields;

    public MessageWindow2(int index) {
        windowIndex = index;
        // The base font size doubles as the text layers' init size, and colorA is the default text
        // colour everywhere.
        baseRect = GameState.baseFontSize;
        baseFont = GameState.gameProject.systemData.colorA;
        applyTextSpeed();
        pauseDelay = 0;
        shakeOnNext = false;
        layout = GameState.gameProject.systemData.tagData;
        frameImageName = layout.productInfo.image.name;
        frameSprite = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + frameImageName));
        frameSprite.x = layout.productInfo.x;
        // The frame starts at the bottom: with screen height 720, marginY 10 and frame height 200,
        // y = 720 - 210 = 510.
        frameSprite.y = Game.screenHeight - (layout.productInfo.marginY + frameSprite.height);
        frameSprite.visible = false;
        bodyText = new TextLayer();
        bodyText.init(baseRect, baseFont);
        bodyText.x = frameSprite.x + layout.productInfo.textOffsetX;
        bodyText.y = frameSprite.y + layout.productInfo.textOffsetY;
        // Line spacing is one and a half metric lines, so a metric height of 20 gives 30.
        lineHeight = Game.textMetrics.lineHeight() * 3 / 2;
        nameFrameImageName = layout.priceInfo.image.name;
        nameFrameSprite = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + nameFrameImageName));
        nameFrameSprite.x = frameSprite.x + layout.priceInfo.offsetX;
        nameFrameSprite.y = frameSprite.y + layout.priceInfo.offsetY;
        nameFrameSprite.visible = false;
        // A name bitmap that reports no size is clamped to 1 pixel each way.
        if (nameFrameSprite.width <= 0) nameFrameSprite.width = 1;
        if (nameFrameSprite.height <= 0) nameFrameSprite.height = 1;
        nameText = new TextLayer();
        nameText.init(baseRect, baseFont);
        nameText.x = nameFrameSprite.x + layout.priceInfo.textOffsetX;
        nameText.y = nameFrameSprite.y + layout.priceInfo.textOffsetY;
        nameText.visible = false;
        // A side panel exists only when the layout is enabled. Face layout type 1 uses it without
        // a null check, so it needs this.
        if (layout.isEnabled()) {
            sideSprite = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + layout.productInfo.sideImage));
            sideSprite.visible = false;
        }
        // A 32x32 empty placeholder, whose image showMessage replaces for each message that has a
        // face.
        faceSprite = new Sprite(BitmapUtils.createEmpty(32, 32));
        faceSprite.visible = false;
        pendingText = "";
        currentMessage = "";
        charCount = 0;
        font = GameState.gameProject.systemData.colorA;
        scrollFrames = 0;
    }

    public void setVisible(boolean visible) {
        frameSprite.visible = visible;
        bodyText.visible = visible;
        nameFrameSprite.visible = visible;
        nameText.visible = visible;
        faceSprite.visible = visible;
        if (sideSprite != null) sideSprite.visible = visible;
    }

    /**
     * Restores the snapshot taken by the last saveAndHide. Before any saveAndHide call, the saved
     * fields are all false.
     */
    public void restoreVisibility() {
        frameSprite.visible = savedFrameVisible;
        bodyText.visible = savedBodyVisible;
        nameFrameSprite.visible = savedNameFrameVisible;
        nameText.visible = savedNameVisible;
        faceSprite.visible = savedFaceVisible;
        if (sideSprite != null) sideSprite.visible = savedSideVisible;
    }

    /**
     * Flushes the pending queue when the params enqueue there, then records every sprite's
     * visibility before hiding it, so restoreVisibility can undo the hide.
     */
    public void saveAndHide() {
        if (messageParams != null && messageParams.hasSelfSwitch) {
            GameState.engineCore.pendingQueue.flush();
        }
        savedFrameVisible = frameSprite.visible;
        savedBodyVisible = bodyText.visible;
        savedNameFrameVisible = nameFrameSprite.visible;
        savedNameVisible = nameText.visible;
        savedFaceVisible = faceSprite.visible;
        if (sideSprite != null) savedSideVisible = sideSprite.visible;
        frameSprite.visible = false;
        bodyText.visible = false;
        nameFrameSprite.visible = false;
        nameText.visible = false;
        faceSprite.visible = false;
        if (sideSprite != null) sideSprite.visible = false;
    }

    /**
     * Hides the window and drops its body text. The name text stays until reset or the next name
     * is drawn.
     */
    public void clear() {
        saveAndHide();
        bodyText.clear();
        rawFields = null;
    }

    /**
     * Empties both text layers without touching visibility.
     */
    public void reset() {
        nameText.clear();
        bodyText.clear();
        rawFields = null;
    }

    /**
     * A persistent window also counts as busy until its pause counter has run down.
     */
    public boolean isBusy() {
        if (persistent) {
            return waitingForInput || pendingText.length() > 0 || pauseCounter != 0;
        }
        return waitingForInput || pendingText.length() > 0;
    }

    public boolean hasBufferedText() {
        return pendingText.length() > 0;
    }

    // The message command's names: it waits while the window plays (types, or holds the finished
    // page until an advance), lets a pause run out, and hides side windows afterwards.
    public boolean isPlaying() {
        return isBusy() || savedPauseState;
    }

    public boolean isTextComplete() {
        return !hasBufferedText();
    }

    public boolean isWaitingClick() {
        return waitingForInput || savedPauseState;
    }

    /**
     * Each call lowers the pause counter by one step, so it must be called once per frame for
     * pauses to end.
     */
    public boolean canContinue() {
        return tickPause();
    }

    public boolean shouldHideAfter() {
        return isSideMode();
    }

    public void hide() {
        saveAndHide();
    }

    public boolean hasVisibleContent() {
        return frameSprite.visible || currentMessage.length() > 0;
    }

    public boolean isTextHidden() {
        return !bodyText.visible && !nameText.visible;
    }

    public int getFrameHeight() {
        return frameSprite.height;
    }

    /**
     * type 0 places the frame at the top margin, type 1 centres it vertically and type 2 puts it
     * at the bottom. With screen height 720 and frame height 200, centring gives (720 - 200) / 2 =
     * 260.
     */
    public void applyLayout(int type) {
        // A per-message frame image overrides the default. The default is reloaded only when the
        // current name differs, so repeated messages do not reload the same bitmap.
        if (messageParams != null && messageParams.hasSwitch) {
            frameImageName = messageParams.switchName;
            frameSprite.loadImage(ImageUtils.loadBitmap("Graphics/UI/" + frameImageName));
        } else if (!layout.productInfo.image.name.equals(frameImageName)) {
            frameImageName = layout.productInfo.image.name;
            frameSprite.loadImage(ImageUtils.loadBitmap("Graphics/UI/" + frameImageName));
        }
        frameSprite.x = layout.productInfo.x;
        switch (type) {
            case 0:
                frameSprite.y = layout.productInfo.marginY;
                // In a split layout, window 1 goes to the opposite edge and window 2 keeps the
                // requested one, so the two windows never share an edge.
                if (messageParams != null && messageParams.hasItem) {
                    if (windowIndex == 1) {
                        frameSprite.y = Game.screenHeight - (layout.productInfo.marginY + frameSprite.height);
                    } else if (windowIndex == 2) {
                        frameSprite.y = layout.productInfo.marginY;
                    }
                }
                break;
            case 1:
                frameSprite.y = (Game.screenHeight - frameSprite.height) / 2;
                break;
            case 2:
                frameSprite.y = Game.screenHeight - (layout.productInfo.marginY + frameSprite.height);
                if (messageParams != null && messageParams.hasItem) {
                    if (windowIndex == 1) {
                        frameSprite.y = layout.productInfo.marginY;
                    } else if (windowIndex == 2) {
                        frameSprite.y = Game.screenHeight - (layout.productInfo.marginY + frameSprite.height);
                    }
                }
                break;
        }
        // Explicit coordinates override the placement above. The body text is then recomputed from
        // the final frame position.
        if (messageParams != null && messageParams.hasVariable) {
            frameSprite.x = messageParams.variableId;
            frameSprite.y = messageParams.variableValue;
        }
        bodyText.x = frameSprite.x + layout.productInfo.textOffsetX;
        bodyText.y = frameSprite.y + layout.productInfo.textOffsetY;
        // Any scroll in progress is dropped, because the body text was just repositioned.
        scrollFrames = 0;
        if (messageParams != null && messageParams.hasTimer) {
            nameFrameSprite.x = messageParams.timerMinutes;
            nameFrameSprite.y = messageParams.timerSeconds;
        } else {
            nameFrameSprite.x = frameSprite.x + layout.priceInfo.offsetX;
            nameFrameSprite.y = frameSprite.y + layout.priceInfo.offsetY;
        }
        // With centred names, the text layer sits at the box origin, because showMessage bakes the
        // centring offsets into the label itself.
        if (layout.priceInfo.centerText) {
            nameText.x = nameFrameSprite.x;
            nameText.y = nameFrameSprite.y;
        } else {
            nameText.x = nameFrameSprite.x + layout.priceInfo.textOffsetX;
            nameText.y = nameFrameSprite.y + layout.priceInfo.textOffsetY;
        }
        if (sideSprite != null) {
            sideSprite.y = frameSprite.y + layout.productInfo.sideOffsetY;
        }
    }

    /**
     * Show a message with the given command fields.
     */
    public void showMessage(String[] cmdFields, boolean clearFirst) {
        // With clearFirst set and null fields, the final branch just clears rawFields and hides
        // the window.
        if (!clearFirst || cmdFields != null) {
            rawFields = cmdFields.clone();
            // Fields read here: 0 name, 1 name colour, 2 text, 3 face image, 4 face side, 5 layout
            // type, 7 frame shown flag, 16 params, 17 positioned-message settings.
            if (rawFields.length >= 17) {
                messageParams = new EventCondition(rawFields[16]);
            } else {
                messageParams = null;
            }
            // messageType 2 keeps the window hidden and types the text into bodyText at the
            // fastest speed. It binds the result to the engine's shared message window, then
            // empties bodyText.
            if (messageType == 2) {
                saveAndHide();
                currentMessage = cmdFields[2];
                if (!TextUtils.isEmpty(currentMessage)) {
                    hasPendingText = true;
                    waitingForInput = false;
                    loadText();
                    updateTyping(clearFirst);
                    bindTextToLayer(bodyText, cmdFields[2], messageParams);
                    bodyText.clear();
                }
            } else {
                // Every other type disposes the shared message window before this window shows its
                // own text.
                if (GameState.engineCore.messageWindow != null) {
                    GameState.engineCore.messageWindow.dispose();
                    GameState.engineCore.messageWindow = null;
                }
                // Zeroed here because applyLayout repositions the text for normal messages, and
                // showPositionedMessage sets it for positioned ones.
                bodyText.x = 0;
                bodyText.y = 0;
                playVoice();
                // Field 17 is split on "|". When its first part is "1", the message is drawn free
                // of the frame and messageType stays 1 until a later non-positioned call resets it
                // to 0.
                if (rawFields.length >= 18) {
                    String[] positionFields = rawFields[17].split("\\|");
                    if (positionFields[0].equals("1")) {
                        saveAndHide();
                        messageType = 1;
                        showPositionedMessage(positionFields, rawFields[2]);
                        return;
                    }
                }
                messageType = 0;
                if (TextUtils.isEmpty(rawFields[0]) && nameText != null) {
                    nameText.visible = false;
                }
                // An empty text, or one made only of the reset code "\>", hides the body. The
                // whole window is hidden unless a name is still showing.
                if (!rawFields[2].equals("") && !rawFields[2].equals("\\>")) {
                    applyLayout(Integer.valueOf(cmdFields[5]));
                    pauseDelay = 0;
                    // Field 7 equal to "1" shows the frame. The name box also needs a non-empty
                    // name.
                    frameSprite.visible = cmdFields[7].equals("1");
                    nameFrameSprite.visible = cmdFields[7].equals("1") && cmdFields[0].length() > 0;
                    if (nameFrameSprite.visible) {
                        if (messageParams != null && messageParams.hasActor) {
                            if (!messageParams.actorName.equals(nameFrameImageName)) {
                                nameFrameImageName = messageParams.actorName;
                                nameFrameSprite.loadImage(ImageUtils.loadBitmap("Graphics/UI/" + nameFrameImageName));
                            }
                        } else if (!layout.priceInfo.image.name.equals(nameFrameImageName)) {
                            nameFrameImageName = layout.priceInfo.image.name;
                            nameFrameSprite.loadImage(ImageUtils.loadBitmap("Graphics/UI/" + nameFrameImageName));
                        }
                    }
                    bodyText.visible = cmdFields[2].length() > 0;
                    nameText.visible = cmdFields[0].length() > 0;
                    if (nameText.visible) {
                        nameText.clear();
                        // The history stores the name fully parsed (mode 0). The label uses mode
                        // 215, which only expands references.
                        GameState.saveData.messageHistory.addMessage(parseEscapes(cmdFields[0], 0, 0));
                        String nameStr = parseEscapes(cmdFields[0], 0, 215);
                        // Resolve nested variable / text references left in the name
                        if (nameStr.contains("\\t[") || nameStr.contains("\\v[")) {
                            int searchStart = 0;
                            String subStr = nameStr.substring(searchStart, nameStr.length());
                            // Each found code is cut out with extractBracket, resolved, spliced
                            // over its first occurrence, and the scan restarts from the start. Any
                            // other position moves the scan one character on.
                            while (subStr.length() >= 3) {
                                if (subStr.substring(0, 3).equals("\\t[") || subStr.substring(0, 3).equals("\\v[") || subStr.substring(0, 3).equals("\\x[")) {
                                    String indexCode = extractBracket(subStr);
                                    // An empty bracket code ends the scan, leaving the rest of the
                                    // name as it is.
                                    if (TextUtils.isEmpty(indexCode)) {
                                        break;
                                    }
                                    String resolved = resolveIndex(indexCode, "\\t[", "\\v[", "\\x[");
                                    nameStr = nameStr.substring(0, nameStr.indexOf(indexCode))
                                            + resolved
                                            + nameStr.substring(nameStr.indexOf(indexCode) + indexCode.length(), nameStr.length());
                                    searchStart = 0;
                                } else {
                                    searchStart++;
                                }
                                subStr = nameStr.substring(searchStart, nameStr.length());
                            }
                        }
                        Color2 nameColor;
                        // An empty colour field uses the default colour. Otherwise the field is
                        // parsed by Color2.
                        if (TextUtils.isEmpty(cmdFields[1])) {
                            nameColor = GameState.gameProject.systemData.colorA;
                        } else {
                            nameColor = new Color2(cmdFields[1]);
                        }
                        int nameWidth = Game.textMetrics.measure(nameStr);
                        int nameHeight = Game.textMetrics.lineHeight();
                        // Centring example: box 160x40, name 100 wide and line height 20 give
                        // offsets 30 and 10.
                        if (layout.priceInfo.centerText) {
                            int offsetX = (nameFrameSprite.width - nameWidth) / 2;
                            int offsetY = (nameFrameSprite.height - nameHeight) / 2;
                            nameText.addLabel(new TextLabel(nameStr, offsetX, offsetY, nameColor));
                        } else {
                            nameText.addLabel(new TextLabel(nameStr, 0, 0, nameColor));
                        }
                        if (messageParams != null && messageParams.itemId == windowIndex) {
                            displayedText = nameStr;
                        }
                    }
                    textBaseX = 0;
                    // A face is drawn only when there is body text and field 3 names an image.
                    // Field 4 equal to "0" puts it on the left.
                    faceSprite.visible = bodyText.visible && cmdFields[3].length() > 0;
                    if (sideSprite != null) sideSprite.visible = faceSprite.visible;
                    if (faceSprite.visible) {
                        faceSprite.clear();
                        faceSprite.loadImage(ImageUtils.loadBitmap("Graphics/Face/" + cmdFields[3]));
                        faceOnLeft = rawFields[4].equals("0");
                        // Layout type 0 puts the face inside the frame's bottom corner, type 1
                        // fits it into the side panel, and type 2 puts it on top of the frame's
                        // upper edge.
                        if (faceOnLeft) {
                            switch (layout.type) {
                                case 0:
                                    // A left face in layout type 0 pushes the text right by the
                                    // face width.
                                    textBaseX = faceSprite.width;
                                    faceSprite.x = frameSprite.x;
                                    faceSprite.y = frameSprite.y + frameSprite.height - faceSprite.height;
                                    faceSprite.scaleX = 1.0F;
                                    faceSprite.scaleY = 1.0F;
                                    break;
                                case 1: {
                                    sideSprite.x = frameSprite.x + layout.productInfo.sideOffsetX;
                                    // The face is scaled by the smaller of the two ratios so it
                                    // fits the panel unstretched. For a 200x300 panel and a
                                    // 100x100 face, the ratios are 2 and 3, so the scale is 2 and
                                    // the face is set 50 pixels down.
                                    faceSprite.scaleX = (float) sideSprite.width * 1.0F / (float) faceSprite.width;
                                    faceSprite.scaleY = (float) sideSprite.height * 1.0F / (float) faceSprite.height;
                                    float scale;
                                    if (faceSprite.scaleX < faceSprite.scaleY) {
                                        scale = faceSprite.scaleX;
                                    } else {
                                        scale = faceSprite.scaleY;
                                    }
                                    faceSprite.scaleX = scale;
                                    faceSprite.scaleY = scale;
                                    faceSprite.x = sideSprite.x;
                                    faceSprite.y = sideSprite.y + (int) ((sideSprite.height - scale * faceSprite.height) / 2.0F);
                                    textBaseX = 0;
                                    break;
                                }
                                case 2:
                                    textBaseX = 0;
                                    faceSprite.x = frameSprite.x;
                                    faceSprite.y = frameSprite.y - faceSprite.height;
                                    faceSprite.scaleX = 1.0F;
                                    faceSprite.scaleY = 1.0F;
                                    break;
                            }
                        } else {
                            textBaseX = 0;
                            switch (layout.type) {
                                case 0:
                                    faceSprite.x = frameSprite.x + frameSprite.width - faceSprite.width;
                                    faceSprite.y = frameSprite.y + frameSprite.height - faceSprite.height;
                                    faceSprite.scaleX = 1.0F;
                                    faceSprite.scaleY = 1.0F;
                                    break;
                                case 1: {
                                    // A right-hand panel is mirrored, measured in from the frame's
                                    // right edge by the same side offset.
                                    sideSprite.x = frameSprite.x + frameSprite.width - sideSprite.width - layout.productInfo.sideOffsetX;
                                    faceSprite.scaleX = (float) sideSprite.width * 1.0F / (float) faceSprite.width;
                                    faceSprite.scaleY = (float) sideSprite.height * 1.0F / (float) faceSprite.height;
                                    float scale;
                                    if (faceSprite.scaleX < faceSprite.scaleY) {
                                        scale = faceSprite.scaleX;
                                    } else {
                                        scale = faceSprite.scaleY;
                                    }
                                    faceSprite.scaleX = scale;
                                    faceSprite.scaleY = scale;
                                    faceSprite.x = sideSprite.x;
                                    faceSprite.y = sideSprite.y + (int) ((sideSprite.height - scale * faceSprite.height) / 2.0F);
                                    break;
                                }
                                case 2:
                                    faceSprite.x = frameSprite.x + frameSprite.width - faceSprite.width;
                                    faceSprite.y = frameSprite.y - faceSprite.height;
                                    faceSprite.scaleX = 1.0F;
                                    faceSprite.scaleY = 1.0F;
                                    break;
                            }
                        }
                    }
                    // Sets the text for loadText, which the next typing step reaches through the
                    // currentMessage check at its end.
                    currentMessage = cmdFields[2];
                    hasPendingText = true;
                    updateTyping(clearFirst);
                } else {
                    if (bodyText != null) {
                        if (!nameText.visible) {
                            saveAndHide();
                        } else {
                            bodyText.visible = false;
                        }
                    }
                    hasPendingText = false;
                }
            }
        } else {
            rawFields = null;
            saveAndHide();
        }
    }

    /**
     * Depth values rise from frame to body text, face, side panel, name frame and name text. This
     * keeps the name box and name above the face, and both above the body text.
     */
    public void setDepth(int depth) {
        frameSprite.setDepth(depth);
        bodyText.setDepth(depth + 1);
        nameFrameSprite.setDepth(depth + 20);
        nameText.setDepth(depth + 21);
        faceSprite.setDepth(depth + 10);
        if (sideSprite != null) sideSprite.setDepth(depth + 11);
    }

    public void dispose() {
        faceSprite.recycle();
        if (sideSprite != null) sideSprite.recycle();
        frameSprite.recycle();
        bodyText.recycle();
        nameText.recycle();
        nameFrameSprite.recycle();
    }

    /**
     * Called each frame. The typing step is never instant here, so finished pages wait for
     * advances and auto-play.
     */
    public void update() {
        updateTyping(false);
    }

    /**
     * Drops any queued and unfinished text and clears the finished-page and scroll flags. Cursor
     * and labels are left alone.
     */
    public void resetState() {
        currentMessage = "";
        hasPendingText = false;
        pendingText = "";
        charDelay = 0;
        savedPauseState = false;
        scrollPending = false;
    }

    public boolean isSkipping() {
        return Input.skipping || GameState.saveData.flagB;
    }

    /**
     * Desktop mode accepts an input of type 3 and calls Input.cancel(). Mobile mode accepts a
     * confirm press and calls Input.confirm(). The result is true only when a press was found.
     */
    public boolean tryAdvance() {
        if (!Game.mobileMode) {
            if (Input.current().getType() == 3) {
                Input.cancel();
                return true;
            }
        } else if (Input.confirmPressed) {
            Input.confirm();
            return true;
        }
        return false;
    }

    public boolean isAutoPlay() {
        return GameState.saveData.flagA;
    }

    /**
     * True only for a non-zero window in a split layout whose item count is 1. The message command
     * hides such windows afterwards.
     */
    public boolean isSideMode() {
        if (windowIndex != 0 && messageParams != null && messageParams.hasItem) {
            return messageParams.itemCount == 1;
        }
        return false;
    }

    /**
     * Skipping clears any pause at once. Otherwise each call takes one frame off the counter and
     * reports true only when it was already zero.
     */
    public boolean tickPause() {
        if (isSkipping()) {
            pauseCounter = 0;
            return true;
        }
        if (pauseCounter > 0) {
            pauseCounter--;
            return false;
        }
        return true;
    }

    /**
     * Resets the cursor and the per-page counters, logs the raw message and a blank line to the
     * history, then builds the typing buffer.
     */
    private void loadText() {
        cursorX = 0;
        cursorY = 0;
        charDelay = 0;
        charCount = 0;
        savedPauseState = false;
        pendingText = "";
        scrollCount = 0;
        bodyText.clear();
        font = GameState.gameProject.systemData.colorA;
        GameState.saveData.messageHistory.addMessage(parseEscapes(currentMessage, 0, 0));
        GameState.saveData.messageHistory.addMessage(" ");
        pendingText = new String(currentMessage);
        // Without the font atlas, \N codes are handled by convertNewlines and the row limit is
        // computed. With textHeight 120, a metric line of 20 and lineHeight 30, that is (120 - 20)
        // / 30 + 1 = 4 rows.
        if (!GameState.useFontAtlas) {
            pendingText = convertNewlines(pendingText);
            maxCharsPerLine = (GameState.gameProject.systemData.tagData.productInfo.textHeight - Game.textMetrics.lineHeight()) / lineHeight + 1;
        }
        // References are expanded first so codes inside inserted strings are converted with the
        // rest. currentMessage is then emptied to show nothing is queued.
        pendingText = convertCommands(parseEscapes(pendingText, 0, 215));
        currentMessage = "";
    }

    private void startScroll() {
        scrollFrames = 5;
    }

    /**
     * With lineHeight 30, each of the five steps moves the text up 6 pixels, 30 in all. The last
     * step takes the remainder after the first four.
     */
    private void stepScroll() {
        if (scrollFrames > 0) {
            scrollFrames--;
            int offset = lineHeight / 5;
            if (scrollFrames == 0) {
                offset = lineHeight - (lineHeight * 4) / 5;
            }
            bodyText.y -= offset;
        }
    }

    private boolean isScrolling() {
        return scrollFrames > 0;
    }

    /**
     * Maps render quality to a speed mode: 0 gives 102, 1 gives 101, 2 gives 2, and any other
     * value gives 0.
     */
    private void applyTextSpeed() {
        if (GameState.quality == 0) {
            textSpeedMode = 102;
        } else if (GameState.quality == 1) {
            textSpeedMode = 101;
        } else if (GameState.quality == 2) {
            textSpeedMode = 2;
        } else {
            textSpeedMode = 0;
        }
    }

    /**
     * Params that use the pending queue are queued when a normal message starts. saveAndHide
     * flushes the queue later.
     */
    private void playVoice() {
        if (messageParams != null && messageParams.hasSelfSwitch) {
            GameState.engineCore.pendingQueue.enqueue(messageParams);
        }
    }

    /**
     * instant skips the finished-page handling, so a finished page is not dismissed by this call.
     */
    private void updateTyping(boolean instant) {
        if (pauseCounter <= 0) {
            // The scroll advances before anything else, even while waiting for an advance.
            stepScroll();
            // Skipping ignores the wait-for-click state and falls through to typing.
            if (waitingForInput && !isSkipping()) {
                if (tryAdvance()) {
                    waitingForInput = false;
                }
            } else if (!isScrolling()) {
                if (scrollPending && !isSkipping()) {
                    if (tryAdvance() || isAutoPlay()) {
                        startScroll();
                        scrollCount++;
                        scrollPending = false;
                    }
                } else {
                    // A finished page in auto-play waits for idleFrames to run out, then clears.
                    // An advance or skipping also clears it, but only when no text is left.
                    if (savedPauseState && !instant) {
                        if (idleFrames > 0) {
                            idleFrames--;
                            return;
                        }
                        if (isAutoPlay() && idleFrames == 0 && pendingText.length() <= 0) {
                            resetState();
                            cursorX = 0;
                            cursorY = 0;
                            savedPauseState = false;
                        }
                        if ((isSkipping() || tryAdvance()) && pendingText.length() <= 0) {
                            // A persistent window keeps currentMessage through the reset, so a
                            // message already placed there is loaded at the end of this call.
                            String save = persistent ? currentMessage : "";
                            resetState();
                            currentMessage = save;
                            cursorX = 0;
                            cursorY = 0;
                            savedPauseState = false;
                        }
                    }
                    boolean letterMode = true;
                    if (isSkipping()) {
                        pauseDelay = 0;
                        charDelay = 0;
                        letterMode = false;
                    }
                    if (pendingText.length() > 0) {
                        boolean skipPrefix = letterMode || isSkipping();
                        // An advance during typing drops all delays and stops the loop from
                        // pausing after characters. The rest of the page types at once, up to the
                        // next wait or page code.
                        if (tryAdvance()) {
                            pauseDelay = 0;
                            charDelay = 0;
                            skipPrefix = false;
                        }
                        // A pending delay uses up this call. With no pauseDelay, batches are
                        // therefore typed every second call.
                        if (charDelay > 0 && !isSkipping()) {
                            charDelay--;
                            return;
                        }
                        if (textSpeedMode > 0 && textSpeedMode <= 10) {
                            speedCounter = textSpeedMode;
                        }
                        // Control characters below are produced by convertCommands
                        while (true) {
                            // Speed is recomputed for each character, so skipping that starts
                            // mid-message takes effect at once.
                            if (isSkipping() || messageType == 1 || messageType == 2) {
                                textSpeedMode = 102;
                            } else {
                                applyTextSpeed();
                            }
                            if (pendingText.length() <= 0) break;
                            String ch = pendingText.substring(0, 1);
                            pendingText = pendingText.substring(1, pendingText.length());
                            char cc = ch.toCharArray()[0];
                            // Speed mode 101 with a pending shake moves the cursor and stops
                            // typing for 4 frames.
                            if (textSpeedMode == 101 && shakeOnNext) {
                                cursorX += shakeStrength;
                                charDelay = 4;
                                pauseCounter = 4;
                                shakeOnNext = false;
                            }
                            // Code 200 starts a new row. Without a frame, the step is the font
                            // size times 1.5, so 24 gives 36. The new empty label anchors the
                            // following characters. Speed mode 101 then stops for 4 frames.
                            if (cc == '\u00c8') {
                                cursorX = 0;
                                if (!frameSprite.visible) {
                                    cursorY = (int) ((double) cursorY + (double) GameState.baseFontSize * 1.5);
                                } else {
                                    cursorY += lineHeight;
                                }
                                bodyText.addLabel(new TextLabel("", textBaseX + cursorX, cursorY, font));
                                charCount++;
                                if (textSpeedMode != 101) {
                                    continue;
                                }
                                charDelay = 4;
                                pauseCounter = 4;
                                break;
                            } else if (cc == '\u00c9') {
                                // Code 201 reads the number in the following brackets. For "[12]"
                                // it adds 12 frames to both delays.
                                int delay = Integer.valueOf(extractSegment("[", "]", "\\[([0-9| ]+)]"));
                                charDelay += delay;
                                pauseCounter += delay;
                            } else if (cc == '\u00ca') {
                                // Code 202 reads "r,g,b" with ASCII or full-width commas. Later
                                // text starts in a new label past the current label's width, in
                                // the new colour.
                                font = new Color2(extractSegment("[", "]", "\\[([0-9| ]+[，,][0-9| ]+[，,][0-9| ]+)]"));
                                cursorX += bodyText.currentWidth();
                                bodyText.addLabel(new TextLabel("", textBaseX + cursorX, cursorY, font));
                            } else if (cc == '\u00cb') {
                                // Code 203 sets the delay added after every later batch on this
                                // load.
                                pauseDelay = Integer.valueOf(extractSegment("[", "]", "\\[([0-9| ]+)]"));
                            } else if (cc == '\u00cc') {
                                // Codes 204 and 205 add fixed waits of 10 and 5 frames.
                                charDelay += 10;
                                pauseCounter += 10;
                            } else if (cc == '\u00cd') {
                                charDelay += 5;
                                pauseCounter += 5;
                            } else if (cc == '\u00ce') {
                                // Code 206 drops the remaining text, so the page ends here without
                                // the finished-page state.
                                resetState();
                                break;
                            } else if (cc == '\u00cf') {
                                waitingForInput = true;
                                break;
                            } else if (cc == '\u00d0') {
                                // Codes 208 to 210 insert values at the front of the buffer so
                                // they are typed like normal text. Indices are 1-based, so "[3]"
                                // reads entry 2. Only code 210 parses its string again.
                                int index = Integer.valueOf(extractSegment("[", "]", "\\[([0-9| ]+)]")) - 1;
                                pendingText = GameState.saveData.variableTable.get(index) + pendingText;
                            } else if (cc == '\u00d1') {
                                int index = Integer.valueOf(extractSegment("[", "]", "\\[([0-9| ]+)]")) - 1;
                                pendingText = GameState.saveData.strings.getString(index) + pendingText;
                            } else if (cc == '\u00d2') {
                                int index = Integer.valueOf(extractSegment("[", "]", "\\[([0-9| ]+)]")) - 1;
                                String textCmd = GameState.saveData.strings.getString(index);
                                pendingText = parseEscapes(textCmd, 0, 210) + pendingText;
                            } else if (cc == '\u00d3') {
                                // Code 211 is a page break when the frame is shown and is ignored
                                // otherwise. It opens a new row, sets scrollPending and stops, so
                                // the next page waits for an advance or auto-play.
                                if (!frameSprite.visible) continue;
                                cursorX = 0;
                                cursorY += lineHeight;
                                charCount++;
                                bodyText.addLabel(new TextLabel("", textBaseX + cursorX, cursorY, font));
                                scrollPending = true;
                                charDelay = 1;
                                break;
                            } else if (cc == '\u00d4') {
                                // Code 212 starts a new row. When that row reaches the frame
                                // height, for example cursorY 150 in a 150-pixel frame, a page
                                // break is queued first.
                                cursorX = 0;
                                cursorY += lineHeight;
                                charCount++;
                                if (!GameState.useFontAtlas && frameSprite.visible && cursorY >= frameSprite.height) {
                                    pendingText = charFromCode(211) + pendingText;
                                }
                            } else {
                                // A full layer gets a fresh label at the cursor before the next
                                // character is added.
                                if (bodyText.isFull()) {
                                    bodyText.addLabel(new TextLabel("", textBaseX + cursorX, cursorY, font));
                                }
                                if (!GameState.useFontAtlas) {
                                    int charWidth = bodyText.currentWidth();
                                    int totalW = textBaseX + cursorX + charWidth;
                                    // When the text would pass the wrap width, the character goes
                                    // back in the buffer behind a line break. Once charCount
                                    // reaches the row limit in a visible frame, it goes behind a
                                    // page break instead.
                                    if (totalW <= frameSprite.x + frameSprite.width && needsLineBreak(ch, totalW)) {
                                        // Re-queue the character after a line break (or page break when the frame is full)
                                        if (frameSprite.visible && charCount >= maxCharsPerLine) {
                                            pendingText = charFromCode(211) + ch + pendingText;
                                        } else {
                                            pendingText = charFromCode(200) + ch + pendingText;
                                        }
                                    } else {
                                        bodyText.setText(ch);
                                    }
                                } else {
                                    bodyText.setText(ch);
                                }
                                charDelay = 1;
                                // After an advance, typing continues with no per-character stop.
                                // Speed 1 to 10 counts down a batch, above 100 never stops, and
                                // any other value stops after one character.
                                if (!skipPrefix) continue;
                                if (textSpeedMode > 0 && textSpeedMode <= 10) {
                                    speedCounter--;
                                    if (speedCounter > 0) continue;
                                    break;
                                }
                                if (textSpeedMode > 100) continue;
                                break;
                            }
                        }
                        // The delay from code 203 is applied once per batch, on top of the
                        // one-frame gap set after each character.
                        charDelay += pauseDelay;
                        pauseCounter += pauseDelay;
                        // When the buffer empties, the page is marked finished. Auto-play then
                        // holds it for 60 frames.
                        if (pendingText.length() <= 0) {
                            pendingText = "";
                            savedPauseState = true;
                            if (isAutoPlay()) {
                                idleFrames = 60;
                            }
                        }
                    }
                    if (currentMessage.length() > 0) {
                        hasPendingText = true;
                        loadText();
                    }
                }
            }
        }
    }

    /**
     * Positions more than 100 pixels short of the screen's right edge, measured from the frame,
     * always break. Otherwise, text past textWidth breaks, less a right-hand face's width. With
     * textWidth 600 and a 96-wide face, anything past 504 breaks.
     */
    private boolean needsLineBreak(String text, int x) {
        if (x <= Game.screenWidth - frameSprite.x - 100) {
            try {
                int maxWidth = GameState.gameProject.systemData.tagData.productInfo.textWidth;
                if (faceSprite != null && faceSprite.visible && !faceOnLeft) {
                    maxWidth -= faceSprite.width;
                }
                // Listed full-width punctuation and quotes never start a new row, so they stay at
                // the end of the current one.
                if (x > maxWidth && !Pattern.matches("，|。|！|、|…|（|）|《|》|？|“|”|\"|", text)) {
                    return true;
                }
            } catch (Exception ex) {
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * fields[1] is the slide duration. fields[2] and fields[3] hold "x,y" codes for the text start
     * and the slide target: 0 means left or top, 1 centre, 2 right or bottom, and 3 takes custom
     * values from fields[4] or fields[5].
     */
    private void showPositionedMessage(String[] fields, String text) {
        currentMessage = text;
        bodyText.visible = true;
        int duration = parseIntSafe(fields[1]);
        // Horizontal centring uses the widest line. With screen width 1280 and a text 400 wide,
        // code 1 gives x = 440. Vertical code 1 uses half the screen height without subtracting
        // the text height.
        int textWidth = measureMaxWidth(text);
        String[] location = fields[2].split(",");
        String[] frameLocation = fields[3].split(",");
        String[] customXY = fields[4].split(",");
        String[] frameCustomXY = fields[5].split(",");
        int textX = 0, textY = 0;
        switch (parseIntSafe(location[0])) {
            case 0: textX = 0; break;
            case 1: textX = (Game.screenWidth - textWidth) / 2; break;
            case 2: textX = Game.screenWidth - textWidth; break;
            case 3: textX = parseIntSafe(customXY[0]); break;
        }
        switch (parseIntSafe(location[1])) {
            case 0: textY = 0; break;
            case 1: textY = Game.screenHeight / 2; break;
            case 2: textY = Game.screenHeight; break;
            case 3: textY = parseIntSafe(customXY[1]); break;
        }
        int frameX = 0, frameY = 0;
        switch (parseIntSafe(frameLocation[0])) {
            case 0: frameX = 0; break;
            case 1: frameX = (Game.screenWidth - textWidth) / 2; break;
            case 2: frameX = Game.screenWidth - textWidth; break;
            case 3: frameX = parseIntSafe(frameCustomXY[0]); break;
        }
        switch (parseIntSafe(frameLocation[1])) {
            case 0: frameY = 0; break;
            case 1: frameY = Game.screenHeight / 2; break;
            case 2: frameY = Game.screenHeight; break;
            case 3: frameY = parseIntSafe(frameCustomXY[1]); break;
        }
        currentMessage = text;
        hasPendingText = true;
        bodyText.x = textX;
        bodyText.y = textY;
        // The text is loaded and typed at its start point before the slide begins, and messageType
        // 1 makes it type without stopping.
        loadText();
        updateTyping(false);
        bodyText.slideTo(frameX, frameY, duration);
    }

    /**
     * Does nothing when no shared message window exists.
     */
    private void bindTextToLayer(TextLayer layer, String text, EventCondition params) {
        if (GameState.engineCore.messageWindow != null) {
            GameState.engineCore.messageWindow.addMessage(layer, text, params);
        }
    }

    /**
     * Loads and types text at once. An empty string is ignored, and any pause created while typing
     * is cleared.
     */
    public void setText(String text) {
        currentMessage = text;
        if (!TextUtils.isEmpty(currentMessage)) {
            waitingForInput = false;
            loadText();
            updateTyping(true);
            pauseCounter = 0;
        }
    }

    /**
     * Only with a visible frame: "\N\N" becomes "\m", a line break, and single \N codes are
     * removed because wrapping is automatic. "ab\N\Ncd\Nef" becomes "ab\mcdef".
     */
    private String convertNewlines(String text) {
        if (frameSprite.visible) {
            text = text.replaceAll("\\\\[Nn]\\\\[Nn]", "\\\\m");
            String[] parts = text.split("\\\\[Nn]");
            // When the text is only \N codes, split returns no parts and the text is left as it
            // is.
            if (parts.length > 0) {
                text = "";
                for (int i = 0; i < parts.length; i++) {
                    text = text + parts[i];
                }
            }
        }
        return text;
    }

    /**
     * Expects the bracket right at the buffer's front. For "[12]abc", it returns "12" and leaves
     * "abc". Spaces are removed and full-width commas become ASCII.
     */
    public String extractSegment(String start, String end, String pattern) {
        int startIdx = pendingText.indexOf(start);
        String extracted = pendingText.substring(startIdx + 1, pendingText.indexOf(end));
        int afterEnd = extracted.length() + start.length() + end.length();
        pendingText = pendingText.substring(afterEnd, pendingText.length());
        String result = extracted.replaceAll(pattern, "$1");
        return result.replaceAll(" ", "").replaceAll("，", ",");
    }

    /**
     * Unwraps outer codes into a list, then resolves from the innermost outwards with 1-based
     * indices. "\v[\t[3]]" reads text entry 2 as a number, then returns that variable. Any failure
     * returns a fixed error string.
     */
    public String resolveIndex(String indexCode, String codeA, String codeB, String codeC) {
        List<Integer> types = new ArrayList<>();
        try {
            String remaining = indexCode;
            // The loop runs only while a \t[ or \v[ code remains, and each pass drops the code and
            // the last "]".
            while (remaining.contains(codeA) || remaining.contains(codeB)) {
                String prefix = remaining.substring(0, 3);
                if (prefix.equals(codeA)) {
                    remaining = remaining.substring(remaining.indexOf(codeA) + codeA.length(), remaining.length() - 1);
                    types.add(1);
                } else if (prefix.equals(codeB)) {
                    remaining = remaining.substring(remaining.indexOf(codeB) + codeB.length(), remaining.length() - 1);
                    types.add(0);
                } else if (prefix.equals(codeC)) {
                    remaining = remaining.substring(remaining.indexOf(codeC) + codeC.length(), remaining.length() - 1);
                    types.add(2);
                } else {
                    break;
                }
            }
            int value = Integer.valueOf(remaining);
            while (types.size() > 0) {
                if (types.get(types.size() - 1) == 0) {
                    if (types.size() == 1) {
                        return String.valueOf(GameState.saveData.variableTable.get(value - 1));
                    }
                    value = GameState.saveData.variableTable.get(value - 1);
                } else if (types.get(types.size() - 1) == 1) {
                    if (types.size() == 1) {
                        return GameState.saveData.strings.getString(value - 1);
                    }
                    value = Integer.valueOf(GameState.saveData.strings.getString(value - 1));
                } else if (types.get(types.size() - 1) == 2) {
                    if (types.size() == 1) {
                        return String.valueOf(GameState.saveData.variableTable.get(value - 1));
                    }
                    value = GameState.saveData.variableTable.get(value - 1);
                }
                types.remove(types.size() - 1);
            }
            return "";
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("WEB", ex.toString());
            return "索引值错误";
        }
    }

    /**
     * Converts only the \V, \X and \T reference codes into codes 208, 209 and 210, keeping the
     * "[n]" after each.
     */
    public static String convertEscapes(String text) {
        text = new String(text);
        text = text.replaceAll("\\\\[Vv]\\[([0-9| ]+)]", charFromCode(208) + "[$1]");
        text = text.replaceAll("\\\\[Xx]\\[([0-9| ]+)]", charFromCode(209) + "[$1]");
        text = text.replaceAll("\\\\[Tt]\\[([0-9| ]+)]", charFromCode(210) + "[$1]");
        return text;
    }

    /**
     * Maps every text code to one control character, keeping its bracketed argument. Both "\N" and
     * "|N" become code 200, so the "|n" written by parseEscapes turns back into a line break when
     * converted again.
     */
    public static String convertCommands(String text) {
        text = new String(text);
        text = text.replaceAll("\\\\[Nn]", charFromCode(200));
        text = text.replaceAll("\\|[Nn]", charFromCode(200));
        text = text.replaceAll("\\\\[Mm]", charFromCode(212));
        text = text.replaceAll("\\\\[Ww]\\[([0-9| ]+)]", charFromCode(201) + "[$1]");
        text = text.replaceAll("\\\\[Cc]\\[([0-9| ]+[，,][0-9| ]+[，,][0-9| ]+)]", charFromCode(202) + "[$1]");
        text = text.replaceAll("\\\\[Ss]\\[([0-9| ]+)]", charFromCode(203) + "[$1]");
        text = text.replaceAll("\\\\\\|", charFromCode(204));
        text = text.replaceAll("\\\\\\.", charFromCode(205));
        text = text.replaceAll("\\\\\\>", charFromCode(206));
        text = text.replaceAll("\\\\\\=", charFromCode(207));
        text = text.replaceAll("\\\\[Vv]\\[([0-9| ]+)]", charFromCode(208) + "[$1]");
        text = text.replaceAll("\\\\[Xx]\\[([0-9| ]+)]", charFromCode(209) + "[$1]");
        text = text.replaceAll("\\\\[Tt]\\[([0-9| ]+)]", charFromCode(210) + "[$1]");
        text = text.replaceAll("\\\\[Ll]", charFromCode(211));
        return text;
    }

    /**
     * Removes the codes, including references, instead of expanding them, so measurements leave
     * out inserted values.
     */
    public static String stripCodes(String text) {
        text = new String(text);
        text = text.replaceAll("\\\\[Nn]", "");
        text = text.replaceAll("\\\\[Ww]\\[([0-9| ]+)]", "");
        text = text.replaceAll("\\\\[Cc]\\[([0-9| ]+[，,][0-9| ]+[，,][0-9| ]+)]", "");
        text = text.replaceAll("\\\\[Ss]\\[([0-9| ]+)]", "");
        text = text.replaceAll("\\\\\\|", "");
        text = text.replaceAll("\\\\\\.", "");
        text = text.replaceAll("\\\\\\>", "");
        text = text.replaceAll("\\\\\\=", "");
        text = text.replaceAll("\\\\[Vv]\\[([0-9| ]+)]", "");
        text = text.replaceAll("\\\\[Xx]\\[([0-9| ]+)]", "");
        text = text.replaceAll("\\\\[Tt]\\[([0-9| ]+)]", "");
        return text;
    }

    /**
     * Expands variable and text references; mode 215 converts only reference codes,
     * other modes convert all commands first.
     */
    public static String parseEscapes(String text, int depth, int mode) {
        // Text references can contain further references. Nesting is capped at 20 levels, past
        // which the text becomes empty.
        if (depth + 1 >= 20) return "";
        String result = "";
        text = mode == 215 ? convertEscapes(text) : convertCommands(text);
        while (text.length() > 0) {
            String ch = text.substring(0, 1);
            text = text.substring(1, text.length());
            char cc = ch.toCharArray()[0];
            // Line breaks become "|n". A colour code is dropped, and its digits are kept only when
            // mode is not 0. References are replaced by their values, and text references are
            // parsed again at one more level of depth.
            if (cc == '\u00c8') {
                result = result + "|n";
            } else if (cc == '\u00ca') {
                String[] extracted = splitAround(text, "[", "]", "\\[([0-9| ]+[，,][0-9| ]+[，,][0-9| ]+)]");
                text = extracted[1];
                if (mode != 0) {
                    result = result + extracted[0];
                }
            } else if (cc == '\u00d0') {
                String[] extracted = splitAround(text, "[", "]", "\\[([0-9| ]+)]");
                text = extracted[1];
                int index = Integer.valueOf(extracted[0]) - 1;
                result = result + GameState.saveData.variableTable.get(index);
            } else if (cc == '\u00d1') {
                String[] extracted = splitAround(text, "[", "]", "\\[([0-9| ]+)]");
                text = extracted[1];
                int index = Integer.valueOf(extracted[0]) - 1;
                result = result + GameState.saveData.strings.getString(index);
            } else if (cc == '\u00d2') {
                String[] extracted = splitAround(text, "[", "]", "\\[([0-9| ]+)]");
                text = extracted[1];
                int index = Integer.valueOf(extracted[0]) - 1;
                String inner = GameState.saveData.strings.getString(index);
                result = result + parseEscapes(inner, depth + 1, mode);
            } else {
                result = result + ch;
            }
        }
        // Outside mode 215, any remaining backslashes become slashes, so stored text holds no
        // escape codes.
        if (mode != 215) {
            result = result.replace('\\', '/');
        }
        return result;
    }

    /**
     * Returns the text up to the bracket that closes its first "[". For "\v[\t[3]]xyz", it returns
     * "\v[\t[3]]". Without a match, only the first character is returned.
     */
    private String extractBracket(String text) {
        try {
            int depth = 0;
            int i = 0;
            while (true) {
                // No matching closing bracket: keep only the first character
                if (i >= text.length()) {
                    i = 0;
                    break;
                }
                String ch = text.substring(i, i + 1);
                if (ch.equals("[")) {
                    depth++;
                } else if (ch.equals("]")) {
                    depth--;
                    if (depth == 0) break;
                }
                i++;
            }
            i++;
            return text.substring(0, i > text.length() ? text.length() : i);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Like extractSegment, but on a given string: it returns the bracket contents and the text
     * after them, with "[5]rest" giving "5" and "rest".
     */
    public static String[] splitAround(String text, String start, String end, String pattern) {
        int startIdx = text.indexOf(start);
        String extracted = text.substring(startIdx + 1, text.indexOf(end));
        text = text.substring(extracted.length() + start.length() + end.length(), text.length());
        String[] result = new String[2];
        result[0] = extracted.replaceAll(pattern, "$1");
        result[1] = text;
        return result;
    }

    private static String charFromCode(int code) {
        return String.valueOf((char) code);
    }

    /**
     * Returns 0 for text that is empty or not a number, so a missing location code falls back to
     * case 0.
     */
    public static int parseIntSafe(String text) {
        int result = 0;
        try {
            result = Integer.valueOf(text);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    private int measureMaxWidth(String text) {
        String[] lines = text.split("\\\\[Nn]");
        int maxWidth = 0;
        for (String line : lines) {
            String stripped = stripCodes(line);
            int w = Game.textMetrics.measure(stripped);
            if (w > maxWidth) {
                maxWidth = w;
            }
        }
        return maxWidth;
    }
}
