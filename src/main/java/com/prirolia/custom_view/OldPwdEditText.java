/*
 * An input row for the old password, built the same way as the other password rows but using its
 * own layout and ids. onFinishInflate inflates and resolves the children into static fields,
 * attach refreshes them, and detach clears them only if this view set them last.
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

public class OldPwdEditText extends LinearLayout {

	
	/**
	 * Static fields are shared across all OldPwdEditText instances; the most recent inflation
	 * or attach wins, and they are cleared when that view is detached.
	 */
	static EditText et_my_edittext;
    static ImageView iv_display_pwd;
    static View view;
    public OldPwdEditText(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        view = this;
        // The shared fields may have been taken over by another instance since inflation, so the
        // references are re-resolved from this view.
        et_my_edittext = (EditText) findViewById(R.id.et_oldpwd_edittext);
        iv_display_pwd = (ImageView) findViewById(R.id.iv_oldpwd);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (view == this) {
            view = null;
            et_my_edittext = null;
            iv_display_pwd = null;
        }
    }

  

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

         // Because a root is passed, the returned view is this instance, with the layout's
         // children added to it.
         view = LayoutInflater.from(getContext()).inflate(R.layout.oldpwd_edittext, this);

        init_widget();
        
    }



	public void init_widget() {
		
	      // Depends on view being assigned first; view is also static, so it is read right after
	      // onFinishInflate sets it.
	      et_my_edittext = (EditText) view.findViewById(R.id.et_oldpwd_edittext);
	      
	      // Compares the context's class string, including its "class " prefix, with two fully
	      // qualified names; any other context, or a wrapped one, skips the restyling.
	      if (getContext().getClass().toString().equals("class com.prirolia.newsmarthome_android.Forgetpw1Activity")||
	    		 (getContext().getClass().toString().equals("class com.prirolia.newsmarthome_android.RegisterActivity"))) 
	      {
	    	  et_my_edittext.setHint("密码");
	    	  et_my_edittext.setBackgroundResource(R.drawable.selector_edit_box);
	      }
	    
	      iv_display_pwd = (ImageView) view.findViewById(R.id.iv_oldpwd);


	}
}
