/*
 * A TextInputEditText that remembers every TextWatcher added through it so clearTextWatchers can
 * detach them all at once. It also works around device-specific framework behavior: on Meizu
 * devices below Android P the hint is read straight from TextView's private field, and on Android
 * M and later, exceptions thrown while handling touch-up are caught.
 */
package com.fenletia.utilities;

import android.content.Context;
import android.os.Build;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ExtendedEditText extends TextInputEditText {

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses reflection on the private mHint field and throws if the field is absent or
     * inaccessible, which getHint catches.
     */
    private CharSequence getSuperHintHack() throws NoSuchFieldException, IllegalAccessException {
        Field field = TextView.class.getDeclaredField("mHint");
        field.setAccessible(true);
        return (CharSequence)field.get(this);
    }

    private ArrayList<TextWatcher> textWatchers = null;

    public void clearTextWatchers() {
        if (this.textWatchers != null) {
            for (TextWatcher textWatcher: this.textWatchers) {
                // Calls super so that this class's override does not remove entries from the list
                // being iterated, which would throw ConcurrentModificationException.
                super.removeTextChangedListener(textWatcher);
            }
            this.textWatchers.clear();
            this.textWatchers = null;
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (this.textWatchers == null) {
            this.textWatchers = new ArrayList<>();
        }
        // Adding the same watcher twice stores two entries, and each removeTextChangedListener
        // call takes out one of them.
        this.textWatchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public CharSequence getHint() {
        if (Build.MANUFACTURER.toUpperCase().contains("MEIZU") && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            try {
                return getSuperHintHack();
            } catch (Exception ignore) {
                // Any reflection failure falls back to the normal hint.
                return super.getHint();
            }
        } else {
            return super.getHint();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                try {
                    return super.onTouchEvent(event);
                } catch (IllegalArgumentException | IndexOutOfBoundsException | NullPointerException exception) {
                    // Framework errors on touch up are swallowed by dropping focus
                    clearFocus();
                    // Returning true reports the event as consumed.
                    return true;
                }
            } else {
                return super.onTouchEvent(event);
            }
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (this.textWatchers != null) {
            int index = this.textWatchers.indexOf(watcher);
            if (index >= 0) {
                this.textWatchers.remove(index);
            }
        }
        // The framework removal runs even for watchers that are not tracked here.
        super.removeTextChangedListener(watcher);
    }

}
