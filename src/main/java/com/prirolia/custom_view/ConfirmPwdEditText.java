/*
 * A compound widget that inflates the confirm-password layout into itself and publishes its edit
 * box and its show-password icon through static fields. onFinishInflate inflates the layout and
 * looks up the children. onAttachedToWindow points the statics at this instance.
 * onDetachedFromWindow clears them only if this instance still owns them.
 */
package com.prirolia.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brasavik.smart.R;

public class ConfirmPwdEditText extends LinearLayout {
    /**
     * Static fields are shared by every instance, so the last inflated view overwrites the
     * references held for earlier ones; they are cleared when the view that set them is detached.
     */
    static ImageView iv_display_pwd;  //密码（明文）
    static EditText et_my_edittext;   //编辑框
    static View view;               //获取view

    public ConfirmPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching makes this instance the owner, so the statics follow the view that was
        // attached most recently, whichever was inflated last.
        view = this;
        et_my_edittext = (EditText) findViewById(R.id.et_confirmpwd_edittext);
        iv_display_pwd = (ImageView) findViewById(R.id.iv_confirmpwd);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the owner clears the statics, so when an older instance detaches it does not null
        // references that a newer one set.
        if (view == this) {
            view = null;
            et_my_edittext = null;
            iv_display_pwd = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // When inflate is given this as root, it attaches the layout and returns this, so view is
        // the container and its lookups find the inflated children.
        view = LayoutInflater.from(getContext()).inflate(R.layout.confirmpwd_edittext, this);
        init_widget();
    }

    public void init_widget() {
        et_my_edittext = (EditText) view.findViewById(R.id.et_confirmpwd_edittext);
        // The hint and background change only when the Context's Class.toString(), which includes
        // the "class " prefix, exactly matches one of the two names. Any other context keeps the
        // layout defaults.
        if (getContext().getClass().toString().equals("class com.prirolia.newsmarthome_android.Forgetpw1Activity")||getContext().getClass().toString().equals("class com.prirolia.newsmarthome_android.RegisterActivity")) {
            et_my_edittext.setHint("密码");
            et_my_edittext.setBackgroundResource(R.drawable.selector_edit_box);
        }
        iv_display_pwd = (ImageView)view.findViewById(R.id.iv_confirmpwd);
    }
}
