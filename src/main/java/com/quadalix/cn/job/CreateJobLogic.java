/*
 * Keeps the state of a job being written and turns it into a draft, a request and a stored record.
 * A JobItem holds the pictures, files, class and content. The class chosen in the menu is kept in
 * class_id and copied into the item only when restoring or sending. The draft is a JSON object
 * with URL-encoded strings, saved per team and user through UserConfig and cleared after a
 * successful send. Sending builds a request through JobJsonManager and queues it on the TCP
 * manager. The reply, delivered by CreateJobReceiver, stores the job in SQLite and returns it to
 * the caller.
 */
package com.quadalix.cn.job;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.team.data.TeamApplication;
import org.team.log.TeamToast;
import org.team.logic.FileLogic;
import org.team.logic.TextLogic;
import org.team.system.UserConfig;

public class CreateJobLogic {

    private JobJsonManager mJsonManager;
    private TeamToast mToast;
    private TeamApplication mApp;

    private JobItem mJobItem;

    private TextLogic mText;
    private CreateJobReceiver mReceiver;
    private CreateJobActivity mActivity;

    /**
     * Chosen job class; 0 means none has been chosen, and isComplete then blocks sending.
     */
    private int class_id;

    public CreateJobLogic(CreateJobActivity mActivity) {
        this.mActivity = mActivity;
        mApp = (TeamApplication) mActivity.getApplication();
        mJsonManager = JobJsonManager.getInstance(mApp);
        mToast = TeamToast.getToast(mActivity);
        mJobItem = new JobItem();
        mText = new TextLogic();
    }

    protected  ArrayList<ImageUrlItem> getImageUrls(){
        return mJobItem.getImageUrls();
    }

    protected ArrayList<FileItemData> getFilePaths(){
        return mJobItem.getFileList();
    }

    protected void onRegisterReceiver(){
        mReceiver = new CreateJobReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.team.data.JsonClient.Action");
        mActivity.registerReceiver(mReceiver, filter);
    }

    protected void onUnRegisterReceiver(){
        mActivity.unregisterReceiver(mReceiver);
    }

    /**
     * Restores the draft before registering for replies; the activity calls this once, after its
     * upload manager exists.
     */
    protected void onInitData(){
        parseJob();
        onRegisterReceiver();
    }

    // Saves the unfinished job as a draft JSON in the user config
    protected void saveJob(String content){
        try {
            JSONObject person = new JSONObject();

            // Every string is passed through enCodeUrl, and parseJob decodes each one with
            // deCodeUrl, so the two methods must change together.
            person.put("content", mText.enCodeUrl(content));
            person.put("class_id", class_id);

            // Lists are written only when non-empty; parseJob treats a missing list as empty.
            if(mJobItem.getImageUrls().size() > 0){
                JSONArray pic_info_list = new JSONArray();
                for (int i = 0; i < mJobItem.getImageUrls().size(); i++) {
                    JSONObject piclist = new JSONObject();
                    ImageUrlItem item = mJobItem.getImageUrls().get(i);
                    piclist.put("small_pic", mText.enCodeUrl(item.getSmall_pic_url()));
                    piclist.put("big_pic", mText.enCodeUrl(item.getBig_pic_url()));
                    pic_info_list.put(piclist);
                }
                person.put("pic_info_list", pic_info_list);
            }
            if(mJobItem.getFileList().size() > 0){
                JSONArray fileArray = new JSONArray();
                for (int i = 0; i < mJobItem.getFileList().size(); i++) {
                    JSONObject fileObject = new JSONObject();
                    FileItemData item = mJobItem.getFileList().get(i);
                    fileObject.put("file_name", mText.enCodeUrl(item.getFileName()));
                    fileObject.put("file_url", mText.enCodeUrl(item.getFilePath()));
                    // The size is stored as an encoded string and parsed back to a long on
                    // restore.
                    fileObject.put("file_size", mText.enCodeUrl(item.getFileSize() + ""));
                    fileArray.put(fileObject);
                }
                person.put("added_file_list", fileArray);
            }

            int team_id = mApp.getUserInfo().getTeamId();
            int user_id = mApp.getUserInfo().getUserId();
            // The draft is saved under the current team and user ids. If any put above throws,
            // this line is not reached and the earlier stored draft stays as it was.
            UserConfig.getIntence(mApp,team_id,user_id).saveJobJson(person.toString());
        }catch (Exception e){

        }

    }

    // Restores the saved draft job, if any
    protected void parseJob(){

        int team_id = mApp.getUserInfo().getTeamId();
        int user_id = mApp.getUserInfo().getUserId();
        String json = UserConfig.getIntence(mApp,team_id,user_id).getJobJson();

        if(TextUtils.isEmpty(json)){
            return;
        }
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();

            // A saved class is used only if the application's class data still contains it.
            // Otherwise class_id goes back to 0, so the user must pick a class again before
            // sending.
            if (!jsonObject.isNull("class_id")) {
                class_id = jsonObject.getInt("class_id");
                if(mApp.getJobClassData().containsJobClassList(class_id)){
                    mJobItem.setClass_id(class_id);
                    JobClassItem item = mApp.getJobClassData().getJobClassMap(class_id);
                    mActivity.onShowClass(item.getClass_name());
                }else {
                    class_id = 0;
                }
            }
            if (!jsonObject.isNull("content")) {
                String content = mText.deCodeUrl(jsonObject.getString("content"));
                mJobItem.setContent(content);
                mActivity.onShowClontent(content);
            }

            JSONArray jsonArray;
            JSONObject itemObject;

            // The lists are cleared first, so restoring never appends to items already in the job.
            mJobItem.clearImageUrls();
            if (!jsonObject.isNull("pic_info_list")) {
                jsonArray = jsonObject.getJSONArray("pic_info_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    itemObject = jsonArray.getJSONObject(i);
                    ImageUrlItem item = new ImageUrlItem();

                    if (!itemObject.isNull("small_pic")) {
                        String samllPic = mText.deCodeUrl(itemObject.getString("small_pic"));
                        item.setSmall_pic_url(samllPic);
                    }

                    if (!itemObject.isNull("big_pic")) {
                        String bigPic = mText.deCodeUrl(itemObject.getString("big_pic"));
                        item.setBig_pic_url(bigPic);
                    }

                    mJobItem.addImageUrls(item);
                }
            }

            // Refreshing here shows the restored pictures even if reading the file section below
            // throws.
            mActivity.onUpdatePicShow();

            mJobItem.clearFileList();

            if (!jsonObject.isNull("added_file_list")) {
                jsonArray = jsonObject.getJSONArray("added_file_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    itemObject = jsonArray.getJSONObject(i);
                    FileItemData item = new FileItemData();

                    if (!itemObject.isNull("file_name")) {
                        String file_name = mText.deCodeUrl(itemObject.getString("file_name"));
                        item.setFileName(file_name);
                        // The file type comes from the name, so a file saved without a name keeps
                        // whatever type FileItemData starts with.
                        item.setFileType(new FileLogic().getFileType(file_name));
                    }

                    if (!itemObject.isNull("file_url")) {
                        String file_url = mText.deCodeUrl(itemObject.getString("file_url"));
                        item.setFilePath(file_url);
                    }

                    if (!itemObject.isNull("file_size")) {
                        String file_size = mText.deCodeUrl(itemObject.getString("file_size"));
                        // A size that is not a number is skipped; the file is still added, with no
                        // size set.
                        try {
                            item.setFileSize(Long.valueOf(file_size));
                        }catch (NumberFormatException e){

                        }
                    }

                    mJobItem.addFileData(item);
                }
            }

            mActivity.onUpdateFileShow();

        }catch (Exception e){

        }
    }

    protected void onSendJob(String content){
        // Class and content are copied into the item here because the reply handler stores this
        // item as the created job.
        mJobItem.setClass_id(class_id);
        mJobItem.setContent(content);

        byte[] data = mJsonManager.onCreateDailyJobControl(class_id ,content,
                mJobItem.getImageUrls() ,mJobItem.getFileList());
        mApp.getTcpManager().onAddSendData(true, data);
    }

    protected boolean isComplete(String content){
        boolean complete = false;
        // Only an empty string is rejected; text made only of spaces passes, since
        // TextUtils.isEmpty checks only the length.
        if(TextUtils.isEmpty(content)){
            mToast.showToast("请输入日管控内容");
        }else if(class_id == 0){
            mToast.showToast("请选择类型");
        }else {
            complete = true;
        }
        return complete;
    }

    protected void onJobClass(int class_id){
        this.class_id = class_id;
    }

    protected void onRevDaXianCreateDailyJobControl(String json){
        int result = mJsonManager.getJsonResult(json);
        // The upload dialog is closed whether the reply reports success or failure.
        mActivity.onCancelDialog();
        // Results below 20000 count as success.
        if(result < 20000){
            mToast.showToast("发布成功");

            int job_id = mJsonManager.getJobId(json);

            mJobItem.setJob_id(job_id);
            mJobItem.setIs_get(0);
            mJobItem.setCtime(mApp.getSystermTime());

            int team_id = mApp.getUserInfo().getTeamId();
            int user_id = mApp.getUserInfo().getUserId();
            mJobItem.setCreator(user_id);
            mJobItem.setCname(mApp.getUserInfo().getNick_name());

            mApp.getSQLiteHelper().insertJobItem(mApp , team_id , user_id , mJobItem);

            Intent data = new Intent();
            data.putExtra("job_item",mJobItem);
            // The created job goes back to the caller under result code 12018 in the extra
            // job_item.
            mActivity.setResult(12018, data);

            // Saving an empty string clears the draft, so parseJob returns early on the next
            // visit.
            UserConfig.getIntence(mApp,team_id,user_id).saveJobJson("");

            mActivity.finish();
        }else {
            // On failure the screen stays open and the stored draft is not cleared.
            mToast.showToast("发布失败");
        }
    }


}
