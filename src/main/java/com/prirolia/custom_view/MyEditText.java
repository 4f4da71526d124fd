/*
 * A compound input row that inflates its own layout into itself and publishes its edit field and
 * icon through static fields, so other code can reach them without a reference to the view.
 * onFinishInflate fills the fields first. onAttachedToWindow refills them from this instance.
 * onDetachedFromWindow clears them only while this instance still owns them.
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

public class MyEditText extends LinearLayout {

	
	/**
	 * These fields are static, so every instance shares them and the last view inflated overwrites
	 * the references held by earlier ones; they are cleared when the view that set them is
	 * detached.
	 */
	static EditText et_my_edittext;
    static ImageView iv_display_pwd;
    static View view;
    public MyEditText(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        view = this;
        // Looked up again on attach, because another instance may have replaced the shared fields
        // after this one was inflated.
        et_my_edittext = (EditText) findViewById(R.id.et_my_edittext);
        iv_display_pwd = (ImageView) findViewById(R.id.iv_display_pwd);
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

         // With a non-null root, inflate attaches the layout to this and returns this, so view
         // ends up equal to the container itself.
         view = LayoutInflater.from(getContext()).inflate(R.layout.myedittext, this);

        init_widget();
        
    }



	public void init_widget() {
		
	      // Needs view set beforehand, which onFinishInflate does just above the call.
	      et_my_edittext = (EditText) view.findViewById(R.id.et_my_edittext);
	      
	      // Class.toString() gives "class " plus the full name, so the hint and background change
	      // only when the context is one of the two named activity classes; otherwise the layout's
	      // own values stay.
	      if (getContext().getClass().toString().equals("class com.prirolia.newsmarthome_android.Forgetpw1Activity")||
	    		 (getContext().getClass().toString().equals("class com.prirolia.newsmarthome_android.RegisterActivity"))) 
	      {
	    	  et_my_edittext.setHint("密码");
	    	  et_my_edittext.setBackgroundResource(R.drawable.selector_edit_box);
	      }
	    
	      iv_display_pwd = (ImageView) view.findViewById(R.id.iv_display_pwd);


	}
}
