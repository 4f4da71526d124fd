/*
 * An input row for a new password that inflates its layout into itself and exposes its field and
 * icon through static fields. The flow is inflate, then init_widget, then a refresh on attach,
 * then a guarded clear on detach. The last instance to inflate or attach decides what the fields
 * point to.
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

public class NewPwdEditText extends LinearLayout {

	
	/**
	 * Static fields are shared by all instances; a second NewPwdEditText replaces the references
	 * the first one stored here, and they are cleared when the view that set them is detached.
	 */
	static EditText et_my_edittext;
    static ImageView iv_display_pwd;
    static View view;
    public NewPwdEditText(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        view = this;
        // Repeats the lookup on attach, since a later instance may have replaced the fields after
        // this one inflated.
        et_my_edittext = (EditText) findViewById(R.id.et_newpwd_edittext);
        iv_display_pwd = (ImageView) findViewById(R.id.iv_newpwd);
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

         // Inflating into this with a root returns the root, so view is this container, and the
         // lookups below search its children.
         view = LayoutInflater.from(getContext()).inflate(R.layout.newpwd_edittext, this);

        init_widget();
        
    }



	public void init_widget() {
		
	      // Must run after view is assigned; calling init_widget before onFinishInflate would
	      // search from a null or foreign view.
	      et_my_edittext = (EditText) view.findViewById(R.id.et_newpwd_edittext);
	      
	      // The match uses the "class " prefix that Class.toString() adds, so only a context that
	      // is exactly one of these two classes gets the hint and background.
	      if (getContext().getClass().toString().equals("class com.prirolia.newsmarthome_android.Forgetpw1Activity")||
	    		 (getContext().getClass().toString().equals("class com.prirolia.newsmarthome_android.RegisterActivity"))) 
	      {
	    	  et_my_edittext.setHint("密码");
	    	  et_my_edittext.setBackgroundResource(R.drawable.selector_edit_box);
	      }
	    
	      iv_display_pwd = (ImageView) view.findViewById(R.id.iv_newpwd);


	}
}
