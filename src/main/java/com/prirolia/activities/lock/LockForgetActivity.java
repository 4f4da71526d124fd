/*
 * Lets the user type a lock password twice and stores it locally for the lock named by the
 * devicesn intent extra. Each of the two eye icons switches its field between masked and plain
 * text, and the save button checks the pair before writing it through dbHelper and leaving the
 * screen.
 */
package com.prirolia.activities.lock;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.util.EditTextUtil;
import com.prirolia.util.Util;

public class LockForgetActivity extends ParActivity implements View.OnClickListener {
    private ImageView backIM,
            confirmIM, pasIM;
    private EditText
            confirmTV, pasTV;
    private TextView saveT;
    private String devicesn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_lock_forget);
        devicesn = getIntent().getStringExtra("devicesn");
        findViews();
        initEventListener();
    }

    private void findViews() {
        backIM = (ImageView) this.findViewById(R.id.img_backIM);
        saveT = (TextView) this.findViewById(R.id.tv_save);
        pasTV = (EditText) this.findViewById(R.id.lock_pasTV);
        confirmTV = (EditText) this.findViewById(R.id.lock_ConfirmpasTV);
        pasIM = (ImageView) this.findViewById(R.id.lock_pas_display);
        confirmIM = (ImageView) this.findViewById(R.id.lock_Confirm_display);

    }

    private void initEventListener() {
        backIM.setOnClickListener(this);
        confirmIM.setOnClickListener(this);
        pasIM.setOnClickListener(this);
        saveT.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                save();
                break;
            case R.id.img_backIM:
                this.onBackPressed();
                break;
            case R.id.lock_pas_display:
                setEditText(pasIM, pasTV);
                break;
            case R.id.lock_Confirm_display:
                setEditText(confirmIM, confirmTV);
                break;
        }
    }

    /**
     * Toggles im, then makes the field plain text when im is now selected and masked otherwise.
     * Changing the transformation method resets the cursor, so both branches move it back to the
     * end of the text.
     */
    private void setEditText(ImageView im, EditText editText) {
        im.setSelected(!im.isSelected());
        if (!im.isSelected()) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            Editable etable = editText.getText();
            Selection.setSelection(etable, etable.length());
        } else {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            Editable etable = editText.getText();
            Selection.setSelection(etable, etable.length());
        }

    }

    /**
     * Checks run in this order, and the first failure shows a toast and stops: password empty,
     * confirmation empty, the two texts differ, trimmed length not 6.
     */
    private void save() {
        if (EditTextUtil.isEditEmpt(pasTV)) {
            Util.showToast(context,
                    context.getResources().getString(R.string.passnotnull));
        } else if (EditTextUtil.isEditEmpt(confirmTV)) {
            Util.showToast(context,
                    context.getResources().getString(R.string.passnotnull));
        } else if (!pasTV.getText().toString()
                .equals(confirmTV.getText().toString())) {
            Util.showToast(context,
                    context.getResources().getString(R.string.twoinputerror));
        } else if (confirmTV.getText().toString().trim().length() != 6) {
            Util.showToast(context, context.getResources()
                    .getString(R.string.passwordlenght6));
        } else {
            // Stored under devicesn, which is null if the screen was opened without that extra.
            dbHelper.saveLockDevicePas(devicesn, confirmTV.getText()
                    .toString());
            this.onBackPressed();
        }
    }

}
