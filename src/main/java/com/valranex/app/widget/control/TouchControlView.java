/*
 * Draws the on-screen game controls and turns multi-touch input into control presses, or into
 * layout edits while the overlay is visible. The stick, the coin/start pair and a row of numbered
 * button slots are each placed by the shared ControlLocation: the A–F main buttons come first,
 * then config key bindings, then custom keys. onDraw and hitTestButton walk these slots in the
 * same order with the same indexes, so each touch area matches a drawn button. Each pointer id
 * maps to the control it holds in pointerTargets. The visibleButtons list is the same instance the
 * TouchDragger reads, so it is refilled in place rather than replaced.
 */
package com.valranex.app.widget.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cc.emu.app.res.IconResources;
import com.valranex.app.EmuApplication;
import com.valranex.app.config.KeyBinding;
import com.valranex.app.control.ButtonDrawable;
import com.valranex.app.control2.ControlKeyStore;
import com.valranex.app.control2.ControlLocation;
import com.valranex.app.k.InputDirection;
import com.valranex.app.k.Logger;
import com.valranex.app.k.ShapeUtil;

import java.util.ArrayList;
import java.util.List;

public class TouchControlView extends View {

    /**
     * Edit-mode layer, drawn and fed touches only while the application reports the overlay as
     * visible; its bounds follow the view in onLayout.
     */
    private AdjustControlDrawable overlay;
    /**
     * Target given to a pointer that lands on the right half of the view without hitting any
     * button, so that pointer is still tracked by move and up events.
     */
    protected final TouchButton rightPad = new TouchButton();
    protected DirectionControl stick;

    protected List<TouchButton> mainButtons = new ArrayList<TouchButton>();
    protected List<TouchButton> systemButtons = new ArrayList<TouchButton>();
    protected List<TouchButton> keyButtons = new ArrayList<TouchButton>();
    protected List<TouchButton> customButtons = new ArrayList<TouchButton>();

    /**
     * Main, key and custom buttons in slot order, without the BUTTON_COUNT cap that onDraw
     * applies; the dragger holds this exact list, so it must only be cleared and refilled, never
     * reassigned.
     */
    protected List<TouchButton> visibleButtons = new ArrayList<TouchButton>();

    private TouchDragger dragger;

    /**
     * Indexed directly by pointer id, so it covers ids 0 to 9; a null entry means that pointer
     * holds nothing.
     */
    protected TouchButton[] pointerTargets = new TouchButton[10];

    public TouchControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.overlay = new AdjustControlDrawable(context);
        this.overlay.setCallback(this);
        this.stick = new DirectionControl();

        // List position is the slot index passed to getKeyRect, so this A–F order fixes where each
        // button is laid out.
        mainButtons.add(new TouchButton(new ButtonDrawable(getResources().getDrawable(IconResources.icon_btn_show_a)), "A", InputDirection.INPUT_A));
        mainButtons.add(new TouchButton(new ButtonDrawable(getResources().getDrawable(IconResources.icon_btn_show_b)), "B", InputDirection.INPUT_B));
        mainButtons.add(new TouchButton(new ButtonDrawable(getResources().getDrawable(IconResources.icon_btn_show_c)), "C", InputDirection.INPUT_C));
        mainButtons.add(new TouchButton(new ButtonDrawable(getResources().getDrawable(IconResources.icon_btn_show_d)), "D", InputDirection.INPUT_D));
        mainButtons.add(new TouchButton(new ButtonDrawable(getResources().getDrawable(IconResources.icon_btn_show_e)), "E", InputDirection.INPUT_E));
        mainButtons.add(new TouchButton(new ButtonDrawable(getResources().getDrawable(IconResources.icon_btn_show_f)), "F", InputDirection.INPUT_F));

        // onLayout reads entries 0 and 1 as coin and start, so both must stay here in this order.
        systemButtons.add(new TouchButton(getResources().getDrawable(IconResources.icon_coin), "COIN", InputDirection.INPUT_COIN));
        systemButtons.add(new TouchButton(getResources().getDrawable(IconResources.icon_start), "START", InputDirection.INPUT_START));

        //自定义按键
        for (KeyBinding keyBiding : EmuApplication.instance.config.keyBindings) {
			// A binding only gets a button when its key has an icon with a positive resource id;
			// others are skipped.
			Integer iconResId = ControlKeyStore.iconIdByName.get(keyBiding.key);
			if (iconResId != null && iconResId > 0) {
	        	keyButtons.add(new TouchButton(new ButtonDrawable(getResources().getDrawable(iconResId)), keyBiding.key, keyBiding.input));
			}
		}

        // Fills customButtons and visibleButtons before the dragger is built, so the dragger sees
        // a populated list from the start.
        rebuildCustomButtons();

        // The stick is the dragger's default target, checked before any button on touch down.
        this.dragger = new TouchDragger().setDefaultButton(stick).setButtons(visibleButtons);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        //overlay
        if (EmuApplication.instance.isOverlayVisible()) {
            // Semi-transparent black dims the game area behind the edit overlay.
            canvas.drawColor(0xa0000000);
            this.overlay.draw(canvas);
        }
        //stick
        Rect dirRect = ControlLocation.instance.getLocatedRect(this.stick.input.name());
        // The stick is drawn at its located rect, looked up by its input name rather than a slot
        // index.
        this.stick.drawable.setBounds(dirRect);
        this.stick.drawable.draw(canvas);

        //coin/start
        for (int i = 0; i < systemButtons.size(); i++) {
            TouchButton button = systemButtons.get(i);
            // Coin and start use their own index 0 and 1 with getButtonRect, separate from the key
            // slot numbering.
            Rect btnRect = ControlLocation.instance.getButtonRect(button.input, i);
            button.drawable.setBounds(btnRect);
            button.drawable.draw(canvas);
        }

        // Visible main-button count; the first up to six of A–F are shown.
        int buttonCount = EmuApplication.instance.getVisibleButtonCount();
        int btnCount = ControlLocation.BUTTON_COUNT;

        // At a count of 8 with no keyboard shown, all slot buttons are skipped for this frame and
        // another draw is queued.
        if(buttonCount == 8 && !EmuApplication.instance.isKeyboardShown()){
            postInvalidate();
        } else {
            ControlLocation.instance.onDraw(canvas);
            // buttons

            // main group
            int mainCount = Math.min(buttonCount, 6);
            // Slots 0 to mainCount-1 hold the main buttons.
            for (int i = 0; i < mainCount; i++) {
                TouchButton button = mainButtons.get(i);
                Rect rect = ControlLocation.instance.getKeyRect(button.input, i);
                button.drawable.setBounds(rect);
                button.drawable.draw(canvas);
            }

            // key group
            int keyCount = Math.min(btnCount, mainCount + keyButtons.size());
            // Key buttons continue from slot mainCount, capped at BUTTON_COUNT; for example with 4
            // main and 3 key buttons they take slots 4, 5 and 6 when the cap is at least 7.
            for (int i = mainCount; i < keyCount; i++) {
                TouchButton mybutton = keyButtons.get(i - mainCount);
                Rect targetRect = ControlLocation.instance.getKeyRect(mybutton.input, i);
                mybutton.drawable.setBounds(targetRect);
                mybutton.drawable.draw(canvas);

            }

            // Custom buttons take whatever slots remain after the key group, up to the same cap.
            int customCount = Math.min(btnCount, keyCount + customButtons.size());
            for (int i = keyCount; i < customCount; i++) {
                TouchButton customButton = customButtons.get(i - keyCount);
                Rect targetRect = ControlLocation.instance.getKeyRect(customButton.input, i);
                customButton.drawable.setBounds(targetRect);
                customButton.drawable.draw(canvas);
            }
        }

        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The dragger needs the view size to keep dragged rects on screen.
        dragger.setWidth(getWidth());
        dragger.setHeight(getHeight());
        // Intrinsic sizes of coin, start and stick let ControlLocation size those fixed controls
        // for this view size.
        Drawable coin = systemButtons.get(0).drawable;
        Drawable start = systemButtons.get(1).drawable;
        ControlLocation.instance.layout(getWidth(), getHeight()
                , coin.getIntrinsicWidth(), coin.getIntrinsicHeight()
                , start.getIntrinsicWidth(), start.getIntrinsicHeight()
                , this.stick.drawable.getIntrinsicWidth()
                , this.stick.drawable.getIntrinsicHeight()
        );

        this.overlay.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Edit mode: touches move controls instead of producing input.
        if (EmuApplication.instance.isOverlayVisible()) {
            // Unmasked action, so secondary pointer events carry index bits and won't equal the
            // plain DOWN/MOVE/UP values the overlay and dragger compare against.
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            // The overlay gets first chance; dragging only happens when it declined the touch and
            // its adjust panel is hidden.
            if (!overlay.onTouch(action, x, y)) {
                if (!overlay.isAdjustVisible()) {
                    dragger.onTouch(action, x, y);
                }
            }
        } else {
            // Masked action so POINTER_DOWN/UP are told apart regardless of which pointer index
            // they refer to.
            int act = event.getActionMasked();
            // The application sees the raw event before the per-pointer bookkeeping below.
            EmuApplication.instance.onTouchEvent(event);
            // Any exception from pointer handling is printed and swallowed, so dispatchMotionEvent
            // below still runs for this event.
            try {
                switch (act) {
                    case MotionEvent.ACTION_DOWN:
                        Logger.debug("ACTION_DOWN==============================");
                        onPointerDown(event, event.getPointerId(event.getActionIndex()), false);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        Logger.debug("ACTION_POINTER_DOWN==============================");
                        onSecondaryPointerDown(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Logger.debug("ACTION_MOVE==============================");
                        onPointerMove(event);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        Logger.debug("ACTION_CANCEL==============================");
                        releaseAllPointers(event, true);
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.debug("ACTION_UP==============================");
                        releaseAllPointers(event, false);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        Logger.debug("ACTION_POINTER_UP==============================");
                        onSecondaryPointerUp(event);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Forwarded after pointerTargets has been updated for this event.
            EmuApplication.instance.dispatchMotionEvent(event);
        }

        // Every event redraws and is consumed, in both modes.
        invalidate();
        return true;
    }

    protected void onPointerDown(MotionEvent event, int pointerId, boolean clearColor) {
        // The event is indexed by pointer index, while pointerTargets is indexed by pointer id,
        // hence the lookup.
        int pointerIndex = event.findPointerIndex(pointerId);
        int x = (int) event.getX(pointerIndex);
        int y = (int) event.getY(pointerIndex);

        // Buttons win over the stick and right pad; hitTestButton already records the target when
        // it hits.
        if (!hitTestButton(x, y, pointerId, clearColor, true)) {
            // for direction
            if (x < getWidth() / 2) {
                // On the left half a pointer is tracked only if it lands on the stick; otherwise
                // it stays unassigned.
                if (this.stick.hitTest(x, y)) {
                    this.pointerTargets[pointerId] = this.stick;
                }
            } else {
                // Any right-half touch that missed the buttons still claims the pointer, so
                // sliding onto a button later can press it.
                this.pointerTargets[pointerId] = this.rightPad;
            }
        }
    }

    protected void onPointerMove(MotionEvent event) {
        // Every tracked pointer is re-evaluated, because one MOVE event carries positions for all
        // pointers.
        for (int i = 0; i < this.pointerTargets.length; i++) {
            TouchButton button = this.pointerTargets[i];
            if (button != null) {
                int pointerIndex = event.findPointerIndex(i);
                int x = (int) event.getX(pointerIndex);
                int y = (int) event.getY(pointerIndex);
                if (button.drawable != null) {
                    button.drawable.clearColorFilter();
                }
                // Highlight is cleared first; updatePointer then re-presses whichever button is
                // under the finger now.
                updatePointer(i, x, y, false);
            }
        }
    }

    protected void releaseAllPointers(MotionEvent event, boolean cancel) {
        for (int i = 0; i < this.pointerTargets.length; i++) {
            TouchButton button = this.pointerTargets[i];
            if (button != null && button.drawable != null) {
                button.drawable.clearColorFilter();
            }
            // UP or CANCEL of the last pointer ends all tracking at once, including any stale
            // entries.
            this.pointerTargets[i] = null;
        }
        // Resetting the stick returns it to neutral even if no pointer held it.
        this.stick.reset();
    }

    protected void onSecondaryPointerDown(MotionEvent event) {
        final int index = event.getActionIndex();
        final int pointerId = event.getPointerId(index);
        // Each already-tracked pointer is hit-tested again at its current position along with the
        // new one, so an existing finger can rebind to the button it now covers.
        for (int i = 0; i < this.pointerTargets.length; i++) {
            if (this.pointerTargets[i] != null) {
                onPointerDown(event, i, false);
            } else if (i == pointerId) {
                onPointerDown(event, pointerId, false);
            }
        }
    }

    protected void onSecondaryPointerUp(MotionEvent event) {
        final int index = event.getActionIndex();
        final int pointerId = event.getPointerId(index);
        // During POINTER_UP the lifting pointer is still in the event, so the remaining ones can
        // still be looked up below.
        TouchButton target = this.pointerTargets[pointerId];
        if (this.stick.equals(target)) {
            this.stick.reset();
        }
        if (target != null && target.drawable != null) {
            target.drawable.clearColorFilter();
        }
        this.pointerTargets[pointerId] = null;
        for (int i = 0; i < this.pointerTargets.length; i++) {
            if (this.pointerTargets[i] != null) {
                int pointerIndex = event.findPointerIndex(i);
                int x = (int) event.getX(pointerIndex);
                int y = (int) event.getY(pointerIndex);
                // Remaining pointers are re-run so the stick and button presses reflect the
                // pointers still down.
                updatePointer(i, x, y, false);// to find dir
            }
        }
    }

    protected void updatePointer(int pointerId, int x, int y, boolean buttonDown) {
        // Pointers that never claimed a target are ignored.
        if (this.pointerTargets[pointerId] == null) {
            return;
        }
        if (this.stick.equals(this.pointerTargets[pointerId])) {
            this.stick.moveTo(x, y);
        } else {
            // A finger that slides off one button onto another rebinds to the new one; sliding
            // onto empty space keeps the old target.
            hitTestButton(x, y, pointerId, false, buttonDown);
        }
    }

    /**
     * Returns true and records the pointer on the first button whose rect contains the point,
     * checking main, key, custom, then coin/start.
     */
    protected boolean hitTestButton(int x, int y, int pointerId, boolean clearColor, boolean buttonDown) {
        // main group buttons
        int buttonCount = EmuApplication.instance.getVisibleButtonCount();
        int mainCount = Math.min(buttonCount, 6);
        for (int i = 0; i < mainCount; i++) {
            TouchButton button = mainButtons.get(i);
            InputDirection input = button.input;
            Rect btnRect = ControlLocation.instance.getKeyRect(input, i);
            // Slot index i matches onDraw, so this rect is the one the button was drawn in.
            if (btnRect.contains(x, y)) {
                this.pointerTargets[pointerId] = button;
                // Both the drawable's pressed look and the input event get the same clearColor
                // flag.
                ShapeUtil.setPressed(button.drawable, clearColor);
                EmuApplication.instance.onInputDirection(input, clearColor);
                return true;
            }
        }

        // key group buttons
        int btnCount = ControlLocation.BUTTON_COUNT;
        int keyCount = Math.min(btnCount, mainCount + keyButtons.size());
        for (int i = mainCount; i < keyCount; i++) {
            TouchButton button = keyButtons.get(i - mainCount);
            InputDirection input = button.input;
            Rect btnRect = ControlLocation.instance.getKeyRect(input, i);
            if (btnRect.contains(x, y)) {
                this.pointerTargets[pointerId] = button;
                ShapeUtil.setPressed(button.drawable, clearColor);
                EmuApplication.instance.onInputDirection(input, clearColor);
                return true;
            }
        }

        int customCount = Math.min(btnCount, keyCount + customButtons.size());
        for (int i = keyCount; i < customCount; i++) {
            TouchButton button = customButtons.get(i - keyCount);
            InputDirection input = button.input;
            Rect btnRect = ControlLocation.instance.getKeyRect(input, i);
            if (btnRect.contains(x, y)) {
                this.pointerTargets[pointerId] = button;
                ShapeUtil.setPressed(button.drawable, clearColor);
                EmuApplication.instance.onInputDirection(input, clearColor);
                return true;
            }
        }

        // coin/start button
        for (int i = 0; i < systemButtons.size(); i++) {
            TouchButton button = systemButtons.get(i);
            InputDirection input = button.input;
            // Same per-group index as in onDraw, so hit areas match the drawn coin/start.
            Rect btnRect = ControlLocation.instance.getButtonRect(input, i);
            if (btnRect.contains(x, y)) {
                this.pointerTargets[pointerId] = button;
                ShapeUtil.setPressed(button.drawable, clearColor);
                EmuApplication.instance.onInputDirection(input, clearColor);
                return true;
            }
        }
        // No change to pointerTargets on a miss.
        return false;
    }

    public void updateVisibleButtons() {
        // Cleared in place so the dragger's shared reference stays valid.
        visibleButtons.clear();
        // main group
        int buttonCount = EmuApplication.instance.getVisibleButtonCount();
        int mainCount = Math.min(buttonCount, 6);
        for (int i = 0; i < mainCount; i++) {
            TouchButton button = mainButtons.get(i);
            visibleButtons.add(button);
        }
        // key group
        visibleButtons.addAll(keyButtons);
        // Order main, key, custom matches the slot numbering, so list index i is slot i for the
        // dragger.
        visibleButtons.addAll(customButtons);
    }

    public void rebuildCustomButtons() {
        // Both lists are emptied before the store is re-read, so repeated calls don't duplicate
        // buttons.
        customButtons.clear();
        visibleButtons.clear();
        // Function-key slots in ControlLocation are reset to match the rebuilt custom list.
        ControlLocation.instance.resetFunctionKeys();

        // custom keys
        for (String controlKey : ControlKeyStore.instance.getKeys()) {
            // Keys without a non-empty display name are skipped.
            String name = ControlKeyStore.nameByKey.get(controlKey);
            if (!TextUtils.isEmpty(name)) {
                // The stored key must be an exact InputDirection constant name, otherwise valueOf
                // throws IllegalArgumentException.
                InputDirection input = InputDirection.valueOf(controlKey);
                Integer iconResId = ControlKeyStore.iconIdByName.get(name);
                // Icon is looked up by display name, not by key; only positive ids get a button.
                if (iconResId != null && iconResId > 0) {
                    customButtons.add(new TouchButton(new ButtonDrawable(getResources().getDrawable(iconResId)), name, input));
                }
            }
        }
        // Rebuilds visibleButtons from the new groups, then redraws.
        updateVisibleButtons();
        invalidate();
    }

}
