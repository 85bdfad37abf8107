/*
 * Screen for writing a new job: its text, a class picked from JobClassMenu, and pictures and files
 * handled by PicAndFileUploadManager. CreateJobListener receives clicks, the upload manager's
 * completion callback and the class menu's choice, and passes them to CreateJobLogic. Pressing
 * complete first checks the text and class, then uploads the attachments. Only when the upload
 * reports completion is the job sent. The logic handles the reply and closes the screen on
 * success. Leaving by the back button saves everything as a draft, which is restored the next time
 * the screen opens.
 */
package com.quadalix.cn.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.apply.pic.PicAndFileUploadManager;
import com.daxian.riguankong.R;

import org.team.system.AndroidSystem;

public class CreateJobActivity extends MyActivity {

    private CreateJobLogic mLogic;
    private PicAndFileUploadManager uploadManager;
    private JobClassMenu mJobClassMenu;

    private EditText content_edit;
    private TextView job_class_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_create);
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from pickers started by the upload manager are handed back to it.
        uploadManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        mLogic.onUnRegisterReceiver();
        super.onDestroy();
    }

    private void init(){
        job_class_text = (TextView) findViewById(R.id.job_class_text);
        content_edit = (EditText) findViewById(R.id.content_edit);

        CreateJobListener listener = new CreateJobListener();

        findViewById(R.id.back_image).setOnClickListener(listener);
        findViewById(R.id.complete_text).setOnClickListener(listener);
        findViewById(R.id.job_class_layout).setOnClickListener(listener);

        // The logic must exist before the upload manager, which takes the logic's picture and file
        // lists.
        mLogic = new CreateJobLogic(this);

        uploadManager = new PicAndFileUploadManager(this, findViewById(R.id.include_pic_file), 4, 9,
                mLogic.getImageUrls(), 20, mLogic.getFilePaths(),listener, true, true, true);

        mJobClassMenu = new JobClassMenu(this , listener);

        // Runs last because restoring the draft updates the class text, the content box and the
        // upload manager's picture and file views. It also registers the receiver that onDestroy
        // unregisters.
        mLogic.onInitData();

    }

    protected void onShowClass(String class_name){
        job_class_text.setText(class_name);
    }

    protected void onShowClontent(String content){
        content_edit.setText(content);
    }

    private void hideKeyBoard(){
        AndroidSystem.getIntent().onHideInputKeyboard(this,content_edit);
    }

    protected void onCancelDialog(){
        uploadManager.cancelDialog();
    }

    protected void onUpdatePicShow(){
        uploadManager.updatePicShow();
    }
    protected void onUpdateFileShow(){
        uploadManager.updateFileShow();
    }

    class CreateJobListener implements View.OnClickListener, PicAndFileUploadManager.UploadInterface, JobClassMenu.OnJobClassListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_image:
                    hideKeyBoard();
                    // Only this button saves the draft; this class does not override the back key.
                    mLogic.saveJob(content_edit.getText().toString());
                    finish();
                    break;
                case R.id.complete_text:
                    hideKeyBoard();
                    if(mLogic.isComplete(content_edit.getText().toString())){
                        uploadManager.onUploadFile();
                    }
                    break;
                case R.id.job_class_layout:
                    hideKeyBoard();
                    mJobClassMenu.onShowMenu("");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onUploadComplete() {
            mLogic.onSendJob(content_edit.getText().toString());
        }

        @Override
        public void onJobClass(String tag, int class_id, String class_name) {
            job_class_text.setText(class_name);
            mLogic.onJobClass(class_id);
        }
    }
}
