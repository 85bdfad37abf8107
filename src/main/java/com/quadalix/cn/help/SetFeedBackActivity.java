/*
 * Lets the user type feedback, keeps a draft of it, and sends it. One listener is attached to the
 * back button, the send button and the text box, and it passes each decision to SetFeedBackLogic.
 * The logic checks every edit and reports through onShowSubmit whether the text may be sent. The
 * activity sends only when that flag is set. The draft is saved when the user goes back and is
 * loaded when the logic is built. The logic's broadcast receiver is registered in init and
 * unregistered in onDestroy, so those two calls must stay paired.
 */
package com.quadalix.cn.help;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.daxian.riguankong.R;

public class SetFeedBackActivity extends MyActivity {

    private SetFeedBackLogic mLogic;
    private EditText feedback_edit;
    private TextView feedback_submit;

    /**
     * Whether the current text may be sent; set only through onShowSubmit, and false for empty or
     * whitespace-only text.
     */
    private boolean isSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Saves the draft before the default key handling closes the screen.
            mLogic.editorUIState(feedback_edit.getText().toString());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        mLogic.onUnRegisterReceiver();
        super.onDestroy();
    }

    private void init() {
        feedback_edit = (EditText) findViewById(R.id.content_edit);
        feedback_submit = (TextView) findViewById(R.id.send_text);

        SetHelpListener listener = new SetHelpListener();

        findViewById(R.id.back_image).setOnClickListener(listener);
        feedback_submit.setOnClickListener(listener);
        feedback_edit.addTextChangedListener(listener);

        // Building the logic loads the saved draft into the text box, so feedback_edit must
        // already be looked up by this point.
        mLogic = new SetFeedBackLogic(this);
        mLogic.onRegisterReceiver();

        // A restored draft can be sent as it is
        onShowSubmit(feedback_edit.getText().toString().trim().length() > 0);
    }

    protected void onShowSubmit(boolean isSubmit){
        this.isSubmit = isSubmit;
    }

    protected void onShowContentHint(){
        feedback_edit.setHint("请输入内容");
        feedback_edit.setHintTextColor(Color.RED);
    }

    protected void onShowContent(String content){
        feedback_edit.setText(content);
    }

    class SetHelpListener implements View.OnClickListener,TextWatcher{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_image:
                    mLogic.editorUIState(feedback_edit.getText().toString());
                    finish();
                    break;
                case R.id.send_text:
                    // When sending is not allowed, the hint turns red and nothing is sent.
                    if (isSubmit) {
                        mLogic.onProblemReport(feedback_edit.getText().toString());
                    } else {
                        onShowContentHint();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Only edits made while the box has focus are checked; text set while it lacks focus
            // skips the check.
            if (feedback_edit.hasFocus()) {
                mLogic.inputFeedback(feedback_edit, s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
