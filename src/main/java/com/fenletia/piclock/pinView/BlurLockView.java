/*
 * Builds the whole pad in code, and every TextView made by newKey is kept in texts so the color
 * and typeface setters can restyle the title, keys and buttons together. Each digit tap goes
 * through press, which appends to typed, redraws the dots, reports the partial entry and, on a
 * full entry, clears the pad and decides between correct and incorrect from correctPassword,
 * firstEntry, isFake and mainPassword. Setting the password or its length resets the typed entry,
 * and setting the password also resets creation. setBlurredView paints a scaled-down copy of
 * another view as this pad's background, using blurRadius as it is when the posted drawing runs.
 */
package com.fenletia.piclock.pinView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The PIN pad: a title, a row of dots that fills as digits are tapped, digit keys and a left and
 * a right button (the right one clears the entry). With a correct password set, a full entry is
 * reported through correct() or incorrect(). With an empty one it creates a code: the first full
 * entry is reported through incorrect() (the caller asks for confirmation) and a matching second
 * entry through correct().
 */
public class BlurLockView extends FrameLayout {

    public interface OnPasswordInputListener {
        void correct(String inputPassword);

        void incorrect(String inputPassword);

        void input(String inputPassword);
    }

    public interface OnLeftButtonClickListener {
        void onClick();
    }

    private final TextView title;
    private final LinearLayout dots;
    private final TextView leftButton;
    private final TextView rightButton;
    /**
     * Holds every view made by newKey, including the title and both side buttons, not only the
     * digit keys.
     */
    private final List<TextView> texts = new ArrayList<>();
    private final StringBuilder typed = new StringBuilder();
    private OnPasswordInputListener onPasswordInputListener;
    private OnLeftButtonClickListener onLeftButtonClickListener;
    /**
     * An empty string selects creation mode; null is turned into empty by setCorrectPassword.
     */
    private String correctPassword = "";
    private String mainPassword;
    /**
     * The first full entry in creation mode, waiting for its confirmation; null while none is
     * held.
     */
    private String firstEntry;
    private boolean isFake;
    private int passwordLength = 4;
    private int textColor = Color.WHITE;
    /**
     * Divides the background's size; setBlurRadius keeps it at least 1.
     */
    private int blurRadius = 1;

    public BlurLockView(Context context) {
        this(context, null);
    }

    public BlurLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Made by newKey, so the title is styled and recolored like the keys.
        title = addText(column, "");
        dots = new LinearLayout(context);
        dots.setGravity(Gravity.CENTER);
        column.addView(dots);
        leftButton = newKey("");
        rightButton = newKey("");
        leftButton.setOnClickListener(v -> {
            if (onLeftButtonClickListener != null) onLeftButtonClickListener.onClick();
        });
        rightButton.setOnClickListener(v -> clearTyped());
        // Gives rows 1 2 3, 4 5 6, 7 8 9, then left button, 0, right button.
        String[] rows = {"123", "456", "789"};
        for (String row : rows) {
            LinearLayout line = newRow(column);
            for (char c : row.toCharArray()) line.addView(digitKey(String.valueOf(c)), keyParams());
        }
        LinearLayout last = newRow(column);
        last.addView(leftButton, keyParams());
        last.addView(digitKey("0"), keyParams());
        last.addView(rightButton, keyParams());
        // Draws the initial empty dots so the pad shows the code length before any tap.
        showDots();
    }

    private TextView addText(LinearLayout parent, String text) {
        TextView view = newKey(text);
        parent.addView(view);
        return view;
    }

    private TextView newKey(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(textColor);
        view.setTextSize(22);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        texts.add(view);
        return view;
    }

    private LinearLayout newRow(LinearLayout parent) {
        LinearLayout row = new LinearLayout(getContext());
        parent.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private LinearLayout.LayoutParams keyParams() {
        // Zero width with weight 1 splits each row's width equally among its three keys.
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    }

    private TextView digitKey(String digit) {
        TextView key = newKey(digit);
        key.setOnClickListener(v -> press(digit));
        return key;
    }

    private void press(String digit) {
        if (typed.length() >= passwordLength) return;
        typed.append(digit);
        showDots();
        // Reported on every tap, including the last one, before correct or incorrect.
        if (onPasswordInputListener != null) onPasswordInputListener.input(typed.toString());
        if (typed.length() < passwordLength) return;
        String entry = typed.toString();
        // Cleared before any callback, so the listener sees an empty pad and may change the
        // password or length without meeting a leftover entry.
        clearTyped();
        if (onPasswordInputListener == null) return;
        if (!correctPassword.isEmpty()) {
            if (entry.equals(correctPassword)) onPasswordInputListener.correct(entry);
            else onPasswordInputListener.incorrect(entry);
        } else if (firstEntry == null) {
            // For example, in creation mode the first "1234" is stored and reported as incorrect;
            // a following "1234" clears firstEntry and reports correct, while "5678" reports
            // incorrect and keeps "1234" waiting. With isFake set and mainPassword "1111", a first
            // "1111" is not stored, so creation keeps waiting for a different first entry.
            if (!(isFake && entry.equals(mainPassword))) firstEntry = entry;
            onPasswordInputListener.incorrect(entry);
        } else if (entry.equals(firstEntry)) {
            firstEntry = null;
            onPasswordInputListener.correct(entry);
        } else {
            onPasswordInputListener.incorrect(entry);
        }
    }

    private void clearTyped() {
        typed.setLength(0);
        showDots();
    }

    private void showDots() {
        dots.removeAllViews();
        // 14 dp in pixels: at density 2 each dot is 28 px, with 14 px side margins and 28 px above
        // and below.
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < passwordLength; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setStroke(2, textColor);
            // Dots up to the typed length are filled; the rest show only their outline.
            shape.setColor(i < typed.length() ? textColor : Color.TRANSPARENT);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            dots.addView(dot, params);
        }
    }

    public void setCorrectPassword(String correctPassword) {
        this.correctPassword = correctPassword == null ? "" : correctPassword;
        // Drops any half-finished creation so a new password starts from a fresh first entry.
        firstEntry = null;
    }

    public void setPasswordLength(int passwordLength) {
        this.passwordLength = passwordLength;
        // The redraw shows the new number of dots.
        clearTyped();
    }

    public void setType(Password type, boolean smoothly) {
        // Only clears the current entry and redraws the dots.
        clearTyped();
    }

    public void setIsFake(boolean isFake) {
        this.isFake = isFake;
    }

    public void setMainPassword(String mainPassword) {
        this.mainPassword = mainPassword;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftButton(String text) {
        leftButton.setText(text);
    }

    public void setRightButton(String text) {
        rightButton.setText(text);
    }

    public TextView getLeftButton() {
        return leftButton;
    }

    public void setTextColor(int color) {
        textColor = color;
        for (TextView text : texts) text.setTextColor(color);
        // The dot drawables carry the color in their stroke and fill, so they must be rebuilt.
        showDots();
    }

    public void setTypeface(Typeface typeface) {
        for (TextView text : texts) text.setTypeface(typeface);
    }

    public void setOnPasswordInputListener(OnPasswordInputListener listener) {
        onPasswordInputListener = listener;
    }

    public void setOnLeftButtonClickListener(OnLeftButtonClickListener listener) {
        onLeftButtonClickListener = listener;
    }

    public void setBlurRadius(int blurRadius) {
        // The floor of 1 keeps the later division of width and height from dividing by zero.
        this.blurRadius = Math.max(1, blurRadius);
    }

    /** Shows the given view behind the pad, blurred by drawing it small and stretching it back. */
    public void setBlurredView(View blurredView) {
        // Posted so the view has been laid out and reports its real width and height.
        blurredView.post(() -> {
            // For example, a 1080 by 1920 view with radius 4 gives a 270 by 480 bitmap.
            int w = blurredView.getWidth() / blurRadius, h = blurredView.getHeight() / blurRadius;
            // Skips a view that is not laid out yet or is smaller than the radius in either
            // direction.
            if (w == 0 || h == 0) return;
            Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(small);
            // Shrinks the drawing to match the small bitmap, so the whole view fits into it.
            canvas.scale(1f / blurRadius, 1f / blurRadius);
            blurredView.draw(canvas);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), small);
            // Filtering smooths the pixels when the small bitmap is stretched over the pad, which
            // gives the blur.
            drawable.setFilterBitmap(true);
            setBackground(drawable);
        });
    }
}
