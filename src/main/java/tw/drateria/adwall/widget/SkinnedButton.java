/*
 * A FrameLayout button made of a centered label with a translucent overlay stacked above it; the
 * overlay holds a LoadingView. show makes the overlay visible and hide makes it invisible again.
 * setContent sets text, skin and click listener together. setSkinType swaps the background among
 * four colored state lists, each built on first use and cached for this instance.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.drateria.adwall.images.ColorUtil;

/**
 * Multi-state skin button with loading overlay.
 */
public class SkinnedButton extends FrameLayout {
    private LinearLayout overlay;
    private TextView label;
    private LoadingView spinner;
    /**
     * The last skin applied. An unknown type in setSkinType leaves it as it was.
     */
    private StateListDrawable current;

    // Cached state list drawables for each button type
    private StateListDrawable greenDrawable;
    private StateListDrawable blueDrawable;
    private StateListDrawable grayDrawable;
    private StateListDrawable redDrawable;

    public SkinnedButton(Context context) {
        super(context);

        ViewGroup.LayoutParams match = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Button label
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        // The label is added first so the overlay, added after it, draws on top and covers it when
        // visible.
        addView(label, match);
        // Padding goes on the label rather than the frame, so the overlay still spans the whole
        // button.
        setButtonPadding(10, 10, 10, 10);

        // Loading overlay
        overlay = new LinearLayout(context);
        overlay.setLayoutParams(match);
        overlay.setGravity(Gravity.CENTER);
        // The alpha of 0x55 is about one third opacity, which dims the label behind the spinner.
        overlay.setBackgroundColor(Color.parseColor("#55000000"));
        overlay.setOnTouchListener(new SkinnedButtonTouchListener(this));

        spinner = new LoadingView(context);
        overlay.addView(spinner);
        addView(overlay);

        // Starts with the overlay hidden, so a new button shows only its label until show is
        // called.
        hide();
    }

    public void show() { overlay.setVisibility(View.VISIBLE); }

    /** Set label text + skin type + click listener */
    public void setContent(CharSequence text, int skinType, View.OnClickListener listener) {
        label.setText(text);
        setSkinType(skinType);
        setOnClickListener(listener);
        // setOnClickListener makes a view clickable even when given null, so a null listener needs
        // this explicit setClickable(false).
        if (listener == null) {
            setClickable(false);
        } else {
            setClickable(true);
        }
        invalidate();
    }

    public void hide() { overlay.setVisibility(View.INVISIBLE); }

    public void setButtonPadding(int left, int top, int right, int bottom) {
        label.setPadding(left, top, right, bottom);
    }

    /**
     * Sets the visual skin:
     * 0 = green, 1 = blue, 2 = gray, 3 = red
     */
    public void setSkinType(int type) {
        if (type == 0) {
            if (greenDrawable == null) {
                StateListDrawable sd = new StateListDrawable();
                Drawable normal = ColorUtil.createDrawable("#12ba00");
                Drawable pressed = ColorUtil.createDrawable("#13a104");
                // Only the pressed-and-enabled state gets the darker shade; every other state
                // falls through to the empty-array entry.
                sd.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
                sd.addState(new int[0], normal);
                greenDrawable = sd;
            }
            current = greenDrawable;
            label.setTextColor(Color.WHITE);
        } else if (type == 1) {
            if (blueDrawable == null) {
                StateListDrawable sd = new StateListDrawable();
                Drawable normal = ColorUtil.createDrawable("#53b4d8");
                Drawable pressed = ColorUtil.createDrawable("#21a3d3");
                sd.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
                sd.addState(new int[0], normal);
                blueDrawable = sd;
            }
            current = blueDrawable;
            label.setTextColor(Color.WHITE);
        } else if (type == 2) {
            if (grayDrawable == null) {
                StateListDrawable sd = new StateListDrawable();
                // Gray has a single state, so it gives no press feedback, and it uses gray text
                // instead of white.
                Drawable gray = ColorUtil.createDrawable("#D5D6D7");
                sd.addState(new int[0], gray);
                grayDrawable = sd;
            }
            current = grayDrawable;
            label.setTextColor(Color.parseColor("#777777"));
        } else if (type == 3) {
            if (redDrawable == null) {
                StateListDrawable sd = new StateListDrawable();
                Drawable red = ColorUtil.createDrawable("#FFD60606");
                Drawable darkRed = ColorUtil.createDrawable("#FFAF0505");
                sd.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, darkRed);
                sd.addState(new int[0], red);
                redDrawable = sd;
            }
            current = redDrawable;
            label.setTextColor(Color.WHITE);
        }

        // An unknown type re-applies the previous skin. Before any valid type has been set, no
        // background is applied.
        if (current != null) {
            setBackgroundDrawable(current);
        }
    }
}
