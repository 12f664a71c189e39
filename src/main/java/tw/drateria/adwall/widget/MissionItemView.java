/*
 * Builds in code a single row for a mission: a vertical wrapper holding one horizontal row. The
 * row has an icon, a text column of title, subtitle and detail, a centered label, and a narrow
 * button column. Every view is created once in the constructor and exposed through getters so
 * callers can fill it. The class itself sets no text, image or listener.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.drateria.adwall.images.ColorUtil;
import tw.drateria.adwall.util.DimenUtil;

/**
 * Layout for a single mission list item: icon + title + subtitle + detail text
 * + label + button.
 */
public class MissionItemView extends LinearLayout {
    private ImageView icon;
    private TextView title;
    private TextView subtitle;
    private TextView detail;

    // Label shown to the right of the text column
    private TextView label;

    /**
     * Sits in a fixed 45dp-wide column at the right end of the row, centered vertically.
     */
    private SkinnedButton button;

    public MissionItemView(Context context) {
        super(context);
        buildLayout();
    }

    /**
     * Runs once from the constructor. Calling it again would append a second row, because addView
     * never removes earlier children.
     */
    private void buildLayout() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams rowParams = new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins and paddings of 10 are raw pixels, unlike the icon and button sizes, which go
        // through DimenUtil.dpToPx.
        rowParams.setMargins(10, 10, 10, 10);

        // Row background state list
        StateListDrawable bgDrawable = new StateListDrawable();
        Drawable normalBg = ColorUtil.createDrawable("#FFFFFF");
        Drawable pressedBg = ColorUtil.createDrawable("#f0b700");
        // A state list uses the first entry that matches, so the pressed and focused entries come
        // before the plain enabled one and the empty array comes last as the catch-all. An enabled
        // row that is neither pressed nor focused shows white; pressed or focused shows the amber
        // color.
        bgDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedBg);
        bgDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, pressedBg);
        bgDrawable.addState(new int[]{android.R.attr.state_enabled}, normalBg);
        bgDrawable.addState(new int[]{android.R.attr.state_focused}, pressedBg);
        bgDrawable.addState(new int[0], normalBg);

        // Root row layout
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        root.setBackgroundDrawable(bgDrawable);
        root.setPadding(10, 10, 10, 10);
        root.setLayoutParams(rowParams);

        // Icon ImageView
        icon = new ImageView(getContext());
        icon.setLayoutParams(new ViewGroup.LayoutParams(
                DimenUtil.dpToPx(getContext(), 55.0f),
                DimenUtil.dpToPx(getContext(), 55.0f)));

        // Title TextView
        title = new TextView(getContext());
        title.setTextSize(16.0f);
        // The title is cut to one line with an ellipsis at the end. Subtitle and detail are also
        // limited to one line but set no ellipsis.
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setMaxLines(1);
        title.setTextColor(Color.parseColor("#444444"));

        // Subtitle TextView
        subtitle = new TextView(getContext());
        subtitle.setTextSize(12.0f);
        subtitle.setMaxLines(1);
        subtitle.setTextColor(Color.RED);

        // Detail TextView
        detail = new TextView(getContext());
        detail.setTextSize(12.0f);
        detail.setMaxLines(1);
        detail.setTextColor(Color.parseColor("#666666"));

        // Icon container
        LinearLayout iconContainer = new LinearLayout(getContext());
        iconContainer.setLayoutParams(new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        iconContainer.setOrientation(LinearLayout.VERTICAL);
        iconContainer.addView(icon);

        // Title/subtitle/detail column
        LinearLayout textColumn = new LinearLayout(getContext());
        // With weight 1 the text column takes the width that the wrap-content and fixed-width
        // columns leave over.
        textColumn.setLayoutParams(new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        textColumn.setOrientation(LinearLayout.VERTICAL);
        textColumn.setPadding(10, 0, 0, 0);
        textColumn.addView(title);
        textColumn.addView(subtitle);
        textColumn.addView(detail);

        // Label container
        LinearLayout labelContainer = new LinearLayout(getContext());
        // Matching the row height with centered gravity keeps the label vertically centered
        // against the tallest column.
        labelContainer.setLayoutParams(new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        labelContainer.setOrientation(LinearLayout.VERTICAL);
        labelContainer.setGravity(Gravity.CENTER);
        label = new TextView(getContext());
        label.setTextColor(Color.parseColor("#333333"));
        labelContainer.addView(label);

        // Button container
        LinearLayout buttonContainer = new LinearLayout(getContext());
        buttonContainer.setLayoutParams(new LayoutParams(
                DimenUtil.dpToPx(getContext(), 45.0f),
                LinearLayout.LayoutParams.MATCH_PARENT));
        buttonContainer.setOrientation(LinearLayout.VERTICAL);
        buttonContainer.setPadding(10, 0, 0, 0);
        buttonContainer.setGravity(Gravity.CENTER);
        button = new SkinnedButton(getContext());
        buttonContainer.addView(button);

        // Assemble
        root.addView(iconContainer);
        root.addView(textColumn);
        root.addView(labelContainer);
        root.addView(buttonContainer);
        addView(root);
    }

    /**
     * Each getter returns the live view, so callers set text, images and button content directly
     * on it.
     */
    public ImageView getIcon() { return icon; }
    public TextView getTitle() { return title; }
    public TextView getSubtitle() { return subtitle; }

    public TextView getLabel() { return label; }

    public TextView getDetail() { return detail; }

    public SkinnedButton getButton() { return button; }
}
