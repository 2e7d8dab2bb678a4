/*
 * Builds a horizontal label view by inflating view_page_indicator into itself and setting its
 * single TextView from the mb_text attribute at construction. It shares MenuButton's attribute set
 * and child id but has no icon, and it offers no way to change the text later.
 */
package hac.mobile.gui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import hac.mobile.R;

public class PageIndicator extends LinearLayout {
    private TextView indicatorText;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs)
            throws IllegalStateException {
        super(context, attrs);
        // Reads the MenuButton styleable, and only its text is taken as the label text.
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.MenuButton, 0, 0);
        String textString;
        try {
            textString = a.getString(R.styleable.MenuButton_mb_text);
        } finally {
            a.recycle();
        }
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater li = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_page_indicator, this, true);
        // The inflated layout must contain a view with the id menu_button_text, because
        // findViewById searches only this view's subtree.
        indicatorText = (TextView)findViewById(R.id.menu_button_text);
        indicatorText.setText(textString);
    }
}
