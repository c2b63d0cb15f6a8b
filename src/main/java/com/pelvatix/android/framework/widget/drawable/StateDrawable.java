/*
 * Wraps one drawable as a single-layer LayerDrawable and tints it from the view state. On each
 * state change it scans the state set and picks the pressed filter, the disabled filter or no
 * filter. It then applies that choice after mutate(). Filters replaced through the setters take
 * effect only on the next state change.
 */
package com.pelvatix.android.framework.widget.drawable;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class StateDrawable extends LayerDrawable {

    /**
     * SRC_ATOP blends the filter colour only over the drawable's non-transparent pixels, so its
     * shape is kept.
     */
    public static final ColorFilter STATE_PRESSED = new PorterDuffColorFilter(0x4C000000, PorterDuff.Mode.SRC_ATOP);
    public static final ColorFilter STATE_DISABLED = new PorterDuffColorFilter(0xB3FFFFFF, PorterDuff.Mode.SRC_ATOP);

    private ColorFilter pressedState;
    private ColorFilter disabledState;

    public StateDrawable(Drawable drawable) {
        this(drawable, STATE_PRESSED, STATE_DISABLED);
    }

    public StateDrawable(Drawable drawable, ColorFilter pressedState, ColorFilter disabledState) {
        super(new Drawable[] {
            drawable
        });

        this.pressedState = pressedState;
        this.disabledState = disabledState;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean enabled = false;
        boolean pressed = false;

        // Focused counts as pressed. A set with state_pressed but without state_enabled still gets
        // the disabled filter, because the disabled filter is used whenever state_enabled is
        // absent.
        for (int state : states) {
            if (state == android.R.attr.state_enabled)
                enabled = true;
            else if (state == android.R.attr.state_pressed || state == android.R.attr.state_focused)
                pressed = true;
        }

        // Mutating first keeps the colour filter from spreading to other drawables that share this
        // drawable's constant state.
        mutate();

        if (enabled && pressed) {
            setColorFilter(pressedState);
        } else if (!enabled) {
            setColorFilter(disabledState);
        } else {
            setColorFilter(null);
        }
        invalidateSelf();
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the framework send state changes even when the wrapped drawable
        // itself is stateless.
        return true;
    }

    public ColorFilter getPressedState() {
        return pressedState;
    }

    /**
     * This only stores the filter; it appears after the next onStateChange.
     */
    public void setPressedState(ColorFilter pressedState) {
        this.pressedState = pressedState;
    }

    public ColorFilter getDisabledState() {
        return disabledState;
    }

    public void setDisabledState(ColorFilter disabledState) {
        this.disabledState = disabledState;
    }

}
