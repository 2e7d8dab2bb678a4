/*
 * Shows a title bar with a text and an optional clickable image on each side, set from XML
 * attributes and changed at runtime through setters. Click handlers arrive as method names, from
 * XML or as strings. Reflection resolves each name to a public method on the context's class that
 * takes one View. onClick plays an animation on the tapped image and then calls the matching
 * resolved method. The image resource fields use -1 for no image. The set and remove methods keep
 * the two sides in step: the side opposite a shown image keeps its space as INVISIBLE, and both
 * collapse to GONE only when neither has an image.
 */
package hac.mobile.gui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hac.mobile.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TitleBarView extends LinearLayout implements View.OnClickListener {
    private String titleText;
    private int leftImageResource;
    private int rightImageResource;

    private String onLeftImageClickHandlerName = null;
    private String onRightImageClickHandlerName = null;

    /**
     * A null value means a tap only animates, because no name was given, the lookup failed, or the
     * image was removed.
     */
    private Method onLeftImageClickHandler = null;
    private Method onRightImageClickHandler = null;

    private TextView tvTitleText;
    private ImageView leftImage;
    private ImageView rightImage;

    public TitleBarView(Context context)
    {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs)
            throws IllegalStateException
    {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView, 0, 0);

        try
        {
            this.titleText = a.getString(R.styleable.TitleBarView_titleText);
            // getResourceId returns -1 when the attribute is unset, and every later check for a
            // missing image relies on that value.
            this.leftImageResource = a.getResourceId(R.styleable.TitleBarView_leftImage, -1);
            this.rightImageResource = a.getResourceId(R.styleable.TitleBarView_rightImage, -1);
            this.onLeftImageClickHandlerName = a.getString(R.styleable.TitleBarView_onLeftImageClick);
            this.onRightImageClickHandlerName = a.getString(R.styleable.TitleBarView_onRightImageClick);
        }
        finally
        {
            a.recycle();
        }

        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_title_bar, this, true);

        this.tvTitleText = (TextView)this.findViewById(R.id.title_bar_title);
        this.tvTitleText.setText(this.titleText);
        this.leftImage = (ImageView)this.findViewById(R.id.title_bar_image_left);
        // Listeners are attached to both images even when no resource is set, so a tap always
        // animates. The handler fields decide whether anything else runs.
        this.setOnClickListener(R.id.title_bar_image_left);
        if(this.leftImageResource != -1)
        {
            this.leftImage.setBackgroundResource(this.leftImageResource);
            // Click handlers are looked up by name on the context, taking a View argument
            if(this.onLeftImageClickHandlerName != null && !this.isInEditMode())
            {
                // The lookup is skipped in the layout editor. getMethod finds only public methods,
                // so any exception, such as a missing method or a different parameter list, leaves
                // the handler null without an error.
                try
                {
                    this.onLeftImageClickHandler = this.getContext().getClass().getMethod(this.onLeftImageClickHandlerName,
                            new Class[] { View.class });
                }
                catch(Exception e)
                {
                    this.onLeftImageClickHandler = null;
                }
            }
            else
            {
                this.onLeftImageClickHandler = null;
            }
        }
        this.rightImage = (ImageView)this.findViewById(R.id.title_bar_image_right);
        this.setOnClickListener(R.id.title_bar_image_right);
        if(this.rightImageResource != -1)
        {
            this.rightImage.setBackgroundResource(this.rightImageResource);
            if(this.onRightImageClickHandlerName != null && !this.isInEditMode())
            {
                try
                {
                    this.onRightImageClickHandler = this.getContext().getClass().getMethod(this.onRightImageClickHandlerName,
                            new Class[] { View.class });
                }
                catch(Exception e)
                {
                    this.onRightImageClickHandler = null;
                }
            }
            else
            {
                this.onRightImageClickHandler = null;
            }
        }

        // When neither attribute supplies an image, both sides become GONE. With only one image,
        // the other side keeps its inflated visibility.
        if(this.leftImageResource == -1 && this.rightImageResource == -1)
        {
            this.removeLeftImage();
            this.removeRightImage();
        }
    }

    private void setOnClickListener(int viewID)
    {
        View v = this.findViewById(viewID);
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The animation runs on every tap, before the handler check.
        v.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.button_animation));

        Method handler =  null;

        switch(v.getId())
        {
            case R.id.title_bar_image_left:
                handler = this.onLeftImageClickHandler;
                break;
            case R.id.title_bar_image_right:
                handler = this.onRightImageClickHandler;
                break;
        }

        if(handler != null)
        {
            try
            {
                // The handler is called on the context object with this title bar, not the tapped
                // ImageView, as its View argument. An exception thrown inside the handler is
                // rethrown as an IllegalStateException with no cause attached.
                handler.invoke(this.getContext(), this);
            }
            catch (IllegalAccessException e)
            {
                throw new IllegalStateException();
            }
            catch (InvocationTargetException e)
            {
                throw new IllegalStateException();
            }
        }
    }

    public void setTitleText(CharSequence t)
    {
        // t must be non-null, because toString is called on it.
        this.titleText = t.toString();
        this.tvTitleText.setText(t);
    }
    public void removeLeftImage()
    {
        // The image becomes INVISIBLE first, so it still reserves space opposite a visible right
        // image. Only once both resources are -1 do both sides switch to GONE.
        this.leftImage.setVisibility(View.INVISIBLE);
        this.onLeftImageClickHandler = null;
        this.leftImageResource = -1;
        if(this.leftImageResource == -1 && this.rightImageResource == -1)
        {
            this.leftImage.setVisibility(View.GONE);
            this.rightImage.setVisibility(View.GONE);
        }
    }
    public void setLeftImage(int imageResID, String onClickHandlerName)
    {
        this.leftImage.setVisibility(View.VISIBLE);
        this.leftImage.setBackgroundResource(imageResID);
        this.leftImageResource = imageResID;
        // A GONE right image is raised to INVISIBLE so that its empty space balances the new left
        // image. For example, after both images were removed, setLeftImage leaves left VISIBLE and
        // right INVISIBLE.
        if(this.rightImage.getVisibility() == View.GONE)
        {
            this.rightImage.setVisibility(View.INVISIBLE);
        }
        this.onLeftImageClickHandlerName = onClickHandlerName;
        // Unlike the constructor, this lookup also runs in edit mode. A null name or a failed
        // lookup leaves taps animating only.
        if(this.onLeftImageClickHandlerName != null)
        {
            try
            {
                this.onLeftImageClickHandler = this.getContext().getClass().getMethod(this.onLeftImageClickHandlerName,
                        new Class[] { View.class });
            }
            catch(Exception e)
            {
                this.onLeftImageClickHandler = null;
            }
        }
        else
        {
            this.onLeftImageClickHandler = null;
        }
    }
    public void removeRightImage()
    {
        this.rightImage.setVisibility(View.INVISIBLE);
        this.onRightImageClickHandler = null;
        this.rightImageResource = -1;
        if(this.leftImageResource == -1 && this.rightImageResource == -1)
        {
            this.leftImage.setVisibility(View.GONE);
            this.rightImage.setVisibility(View.GONE);
        }
    }
    /**
     * Mirrors setLeftImage for the right side, raising a GONE left image to INVISIBLE.
     */
    public void setRightImage(int imageResID, String onClickHandlerName)
    {
        this.rightImage.setVisibility(View.VISIBLE);
        this.rightImage.setBackgroundResource(imageResID);
        this.rightImageResource = imageResID;
        if(this.leftImage.getVisibility() == View.GONE)
        {
            this.leftImage.setVisibility(View.INVISIBLE);
        }
        this.onRightImageClickHandlerName = onClickHandlerName;
        if(this.onRightImageClickHandlerName != null)
        {
            try
            {
                this.onRightImageClickHandler = this.getContext().getClass().getMethod(this.onRightImageClickHandlerName,
                        new Class[] { View.class });
            }
            catch(Exception e)
            {
                this.onRightImageClickHandler = null;
            }
        }
        else
        {
            this.onRightImageClickHandler = null;
        }
    }
}
