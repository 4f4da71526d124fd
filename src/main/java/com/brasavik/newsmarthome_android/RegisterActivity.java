/*
 * Registers a new account from a phone number, an email address and a password. onClick validates
 * the fields and stores the trimmed values in phone, pwd and Email. It then closes the shared
 * socket and calls initServerConnect to open a new connection. When that connection reaches
 * receive01_setLoginParam, a CMD0A_Register built from the stored values is sent. The success,
 * server-exception and connection-failure paths all cancel dialogs, but only the first two close
 * the socket. TextWatchers mark each field's box as an error while it is empty.
 */
package com.brasavik.newsmarthome_android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.global.GlobalData;
import com.brasavik.network.PublicCmdHelper;
import com.brasavik.smart.R;
import com.brasavik.util.EditTextUtil;
import com.brasavik.util.Util;
import com.brasavik.util.VerEmail;
import com.brasavik.util.VerPhone;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.protocol.cmd.client.CMD0A_Register;
import com.prirolia.protocol.cmd.server.CMDFF_ServerException;

public class RegisterActivity extends ParActivity implements OnClickListener {

    private Button submit_btn;
    private TextView toLogin;
    private ImageView backTologin;
    private EditText et_my_edittext, email, user_name;
    private ImageView iv_display_pwd;
    /**
     * Toggle state for the eye icon. It starts true, so the first tap drops TYPE_CLASS_TEXT from
     * the input type and each later tap flips back.
     */
    private boolean isPlayPwd = true;
    /**
     * Snapshots taken at submit and read later, asynchronously, by receive01_setLoginParam, so
     * they must be set before initServerConnect is called.
     */
    private String phone, pwd, Email;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("注册");
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("注册");
        MobclickAgent.onPause(context);
    }

    private void findView() {
        submit_btn = (Button) findViewById(R.id.submit);
        toLogin = (TextView) findViewById(R.id.toLogin);
        backTologin = (ImageView) findViewById(R.id.backTologin);
        iv_display_pwd = (ImageView) findViewById(R.id.iv_display_pwd);
        et_my_edittext = (EditText) findViewById(R.id.et_my_edittext);
        user_name = (EditText) findViewById(R.id.user_name);
        email = (EditText) findViewById(R.id.email);
        // The watchers are field initializers, so they already exist when attached here; they
        // touch the EditTexts only after text changes, by which time those fields are bound.
        user_name.addTextChangedListener(userNameWatcher);
        email.addTextChangedListener(emailWatcher);
        et_my_edittext.addTextChangedListener(etPasswordWatcher);
    }

    private void setListener() {
        submit_btn.setOnClickListener(this);
        toLogin.setOnClickListener(this);
        backTologin.setOnClickListener(this);
        iv_display_pwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPlayPwd) {
                    et_my_edittext.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iv_display_pwd.setBackgroundResource(R.drawable.display_pwd_selected);
                    Editable etable = et_my_edittext.getText();
                    // Changing the input type can move the caret, so the selection is put back at
                    // the end of the text after each switch.
                    Selection.setSelection(etable, etable.length());
                    isPlayPwd = false;
                } else {
                    et_my_edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iv_display_pwd.setBackgroundResource(R.drawable.display_pwd);
                    Editable etable = et_my_edittext.getText();
                    Selection.setSelection(etable, etable.length());
                    isPlayPwd = true;
                }
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // context is assigned before the callbacks below use it for toasts and intents.
        context = this;
        int MIN_FRAME_WIDTH = Util.Px2Dp(context, 240.0F);
        int MIN_FRAME_HEIGHT = Util.Px2Dp(context, 480.0F);
        System.out.println("MIN_FRAME_WIDTH" + MIN_FRAME_WIDTH);
        System.out.println("MIN_FRAME_WIDTH" + MIN_FRAME_HEIGHT);
        findView();
        setListener();
        // Replies to the register command are routed to viewListerner through this registration.
        setCallbackListerner(viewListerner);
    }

    ParActivity.OnHandlerCallbackListerner viewListerner = new ParActivity.OnHandlerCallbackListerner() {

        @Override
        public void viewOperator(Message msg) {
            // Every reply handled here first closes the socket with tag 0 and removes all dialogs,
            // so even an ignored arg1 ends the registration connection.
            PublicCmdHelper.getInstance().setCloseSocketTag(0);
            PublicCmdHelper.getInstance().closeSocket();
            Util.cancelAllDialog();
            switch (msg.arg1) {
                // arg1 0x0b is handled as registration success: the login screen is started with
                // FLAG_ACTIVITY_CLEAR_TOP and onBackPressed closes this screen.
                case 0x0b:
                    Util.showToast(context,
                            context.getResources().getString(R.string.register_success));
                    startActivity(new Intent(context, LoginBrasaVikActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    RegisterActivity.this.onBackPressed();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                InputMethodManager imm = (InputMethodManager) RegisterActivity.this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
         
                imm.hideSoftInputFromWindow(user_name.getWindowToken(),0);
                imm.hideSoftInputFromWindow(email.getWindowToken(),0);
                // Trimmed values are captured before validation; the checks below read the
                // EditTexts directly, and the phone format check uses the untrimmed text.
                phone = user_name.getText().toString().trim();
                Email = email.getText().toString().trim();
                pwd = et_my_edittext.getText().toString().trim();
                // Each failed check shows a toast, paints that field with the error drawable and
                // breaks out of the switch, so only the first problem is reported, in the order
                // phone, email, password, phone format, email format.
                if (EditTextUtil.isEditEmpt(user_name)) {
                    Util.showToast(context, getRes(R.string.phonenotnull));
                    user_name.setBackgroundResource(R.drawable.edit_box_error);
                    break;
                }else if (EditTextUtil.isEditEmpt(email)) {
                    Util.showToast(context, getRes(R.string.inputemail));
                    email.setBackgroundResource(R.drawable.edit_box_error);
                    break;
                }else if (EditTextUtil.isEditEmpt(et_my_edittext)) {
                    Util.showToast(context, getRes(R.string.passnotnull));
                    et_my_edittext.setBackgroundResource(R.drawable.edit_box_error);
                    break;
                }
                if (!VerPhone.verPhone(user_name.getText().toString())) {
                    Util.showToast(context, getRes(R.string.inputcorrectphone));
                    user_name.setBackgroundResource(R.drawable.edit_box_error);
                    break;
                }
                if (!VerEmail.verEmail(email.getText().toString().trim())) {
                    Util.showToast(context, getRes(R.string.inputcorrectemail));
                    email.setBackgroundResource(R.drawable.edit_box_error);
                    break;
                }
                InputMethodManager imm1 = (InputMethodManager) RegisterActivity.this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
         
                imm1.hideSoftInputFromWindow(user_name.getWindowToken(),0);
                imm1.hideSoftInputFromWindow(email.getWindowToken(),0);
                imm1.hideSoftInputFromWindow(et_my_edittext.getWindowToken(),0);

                // The progress dialog stays up until a reply, a server exception or a connection
                // failure dismisses it.
                Util.showProgressDialog(context,
                        context.getResources().getString(R.string.registering));
                // The current socket is closed with tag 1 before initServerConnect, so
                // registration runs on a new connection; the request itself is sent from
                // receive01_setLoginParam.
                PublicCmdHelper.getInstance().setCloseSocketTag(1);
                PublicCmdHelper.getInstance().closeSocket();
                initServerConnect();
                break;
            case R.id.backTologin:
                startActivity(new Intent(this, LoginBrasaVikActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
            // Unlike backTologin, this starts the login screen without finishing this activity.
            case R.id.toLogin:
                startActivity(new Intent(this, LoginBrasaVikActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also closes the socket with tag 0 and removes dialogs; the success path in
        // viewListerner reuses this method to leave the screen.
        PublicCmdHelper.getInstance().setCloseSocketTag(0);
        PublicCmdHelper.getInstance().closeSocket();
        Util.cancelAllDialog();
        finish();
    }

    @Override
    public void receiveCMDFF(Message msg) {
        PublicCmdHelper.getInstance().setCloseSocketTag(0);
        PublicCmdHelper.getInstance().closeSocket();
        Util.cancelAllDialog();
        CMDFF_ServerException ff2 = (CMDFF_ServerException) msg.obj;
        // A null msg.obj skips the base handling entirely. Code 613 also marks the phone field as
        // an error before the base class handles the exception.
        if (ff2 != null) {
            if (ff2 instanceof CMDFF_ServerException) {
                if (((CMDFF_ServerException) ff2).code == 613) {
                    user_name.setBackgroundResource(R.drawable.edit_box_error);
                }
                super.receiveCMDFF(msg);
            }
        }
    }

    @Override
    public void receiveE1_connectFail() {
        // Only the close tag is reset here; the socket is not closed before the base class handles
        // the failure.
        PublicCmdHelper.getInstance().setCloseSocketTag(0);
        super.receiveE1_connectFail();
        Util.cancelAllDialog();
    }

    @Override
    public void receive01_setLoginParam() {
        // The account name is the phone number with a fixed suffix appended, e.g. phone "12345"
        // gives "12345%20000". The phone is also sent on its own, along with the password, email
        // and GlobalData.appEnv.
        CMD0A_Register cmd0a = new CMD0A_Register(phone + "%20" + "000", pwd, phone, Email, GlobalData.appEnv);
        PublicCmdHelper.getInstance().sendCmd(cmd0a);
    }

    TextWatcher userNameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit. An empty field gets the error box and any content restores the
            // normal selector drawable, which also clears an error set by onClick.
            if (EditTextUtil.isEditEmpt(user_name)) {
                user_name.setBackgroundResource(R.drawable.edit_box_error);
            } else {
                user_name.setBackgroundResource(R.drawable.selector_edit_box);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    TextWatcher etPasswordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same rule for the password field: empty shows the error box, any text restores the
            // normal box.
            if (EditTextUtil.isEditEmpt(et_my_edittext)) {
                et_my_edittext.setBackgroundResource(R.drawable.edit_box_error);
            } else {
                et_my_edittext.setBackgroundResource(R.drawable.selector_edit_box);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same rule for the email field, so a failed email check in onClick is cleared as soon
            // as the text changes.
            if (EditTextUtil.isEditEmpt(email)) {
                email.setBackgroundResource(R.drawable.edit_box_error);
            } else {
                email.setBackgroundResource(R.drawable.selector_edit_box);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
