/*
 * Builds a horizontal, vertically centred compound view by inflating view_menu_button into itself
 * and filling its text and icon children from the mb_text and mb_icon XML attributes. All setup
 * happens in the constructor, and nothing changes the label or icon afterwards.
 */
package hac.mobile.gui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hac.mobile.R;

public class MenuButton extends LinearLayout {
    private ImageView menuButtonIcon;
    private TextView menuButtonText;

    public MenuButton(Context context) {
        this(context, null);
    }
    public MenuButton(Context context, AttributeSet attrs)
            throws IllegalStateException {
        super(context, attrs);
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.MenuButton, 0, 0);
        String textString;
        int iconResID;
        // Attributes are copied into locals so the TypedArray can be recycled before the children
        // are inflated. A missing mb_icon falls back to the launcher drawable, while a missing
        // mb_text gives null, which setText shows as empty.
        try {
            textString = a.getString(R.styleable.MenuButton_mb_text);
            iconResID = a.getResourceId(R.styleable.MenuButton_mb_icon, R.drawable.ic_launcher);
        } finally {
            a.recycle();
        }
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater li = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's views become children of this LinearLayout, so the
        // findViewById calls below search this view's own subtree.
        li.inflate(R.layout.view_menu_button, this, true);
        menuButtonText = (TextView)findViewById(R.id.menu_button_text);
        menuButtonText.setText(textString);
        menuButtonIcon = (ImageView)findViewById(R.id.menu_button_icon);
        Drawable menuButtonIconDrawable =
                getResources().getDrawable(iconResID);
        menuButtonIcon.setImageDrawable(menuButtonIconDrawable);
    }
}
