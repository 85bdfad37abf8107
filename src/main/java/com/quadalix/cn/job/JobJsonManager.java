/*
 * Builds request packets for daily job data and parses the JSON replies into the application's job
 * models and its SQLite store. Each request builder turns its arguments into a JSON string and
 * passes it, with a fixed numeric code, to the shared ClientAPI. It returns the packet bytes, or
 * null if creation fails. The matching onRev parsers read reply JSON, skip incomplete entries, and
 * fill a JobData or the application's job class data. Collected jobs are written through the
 * SQLite helper under the current team and user id. The id-list and info-list parsers return the
 * reply's first-packet and finish-packet flags, so callers can follow a transfer split over
 * several packets.
 */
package com.quadalix.cn.job;

import android.content.Context;
import android.text.TextUtils;

import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;
import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.team.data.TeamApplication;
import org.team.logic.FileLogic;
import org.team.logic.TextLogic;

public class JobJsonManager {

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static JobJsonManager mJsonManager;

	private TeamApplication mApp;
	private ClientAPI mClientAPI;
	private TextLogic mLogic;

	private JobJsonManager(Context mContext){
		// The cast means the Context must belong to a TeamApplication, which supplies the
		// ClientAPI, user info, job class data and SQLite helper used below.
		mApp = (TeamApplication) mContext.getApplicationContext();
		mClientAPI = mApp.getClientAPI();
		mLogic = TextLogic.getIntent();
	}

	/**
	 * Creates the instance lazily. A Context passed on any later call is ignored, because the
	 * application taken from the first call is kept.
	 */
	public static JobJsonManager getInstance(Context mContext){
		if(mJsonManager == null){
			mJsonManager = new JobJsonManager(mContext);
		}
		return mJsonManager;
	}

	/**
	 * Reads the integer "result" field of a reply. A missing or null field, unparsable text, or a
	 * top value that is not an object (the cast failure is caught) all yield 20000. For example,
	 * {"result":0} gives 0 and {} gives 20000.
	 */
	public int getJsonResult(String json){
		try {

			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();

			if(!person.isNull("result")){
				return person.getInt("result");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}

	/**
	 * Same pattern as getJsonResult for "job_id", with 0 as the fallback for a missing field or
	 * bad JSON.
	 */
	public int getJobId(String json){
		try {

			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();

			if(!person.isNull("job_id")){
				return person.getInt("job_id");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Class-list request: code 515 with an empty body; null when packet creation fails.
	 */
	public byte[] getJsonGetDailyJobControlClass(){

		OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();

		if(mClientAPI.onCreatePacket(outData, 515, "")){
			return outData.GetByteBufferBytes();
		}

		return null;
	}	

	public void onRevDaXianGetDailyJobControlClass(String json){
		try {

			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			// The list is cleared before parsing. A reply without "class_info_list" therefore
			// leaves it empty, and an exception partway through the array leaves only the entries
			// parsed so far.
			mApp.getJobClassData().clearJobClassList();
			if(!person.isNull("class_info_list")){
				JSONArray info_list = person.getJSONArray("class_info_list");
				for(int i = 0 ;i < info_list.length(); i ++){
					JSONObject mPerson = info_list.getJSONObject(i);
					// Entries lacking an id or a name are skipped entirely.
					if (mPerson.isNull("class_id") || mPerson.isNull("class_name")) {
						continue;
					}
					int class_id = mPerson.getInt("class_id");
					// Class names arrive URL-encoded and are decoded before they are stored.
					String class_name = TextLogic.getIntent().deCodeUrl(mPerson.getString("class_name"));

					JobClassItem item = mApp.getJobClassData().getJobClassMap(class_id);
					item.setClass_name(class_name);		

					// The name goes on the map item for this id, and the id is then appended to
					// the ordered list, so list order follows the reply's array order.
					mApp.getJobClassData().addJobClassList(class_id);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends {"start_time": start_time} with code 518. Any exception is swallowed and null is
	 * returned.
	 */
	public byte[] getJsonGetDailyJobControlIdList(long start_time){

		try {

			JSONObject person = new JSONObject();
			person.put("start_time", start_time);
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();

			if(mClientAPI.onCreatePacket(outData, 518, person.toString())){
				return outData.GetByteBufferBytes();
			}

		} catch (Exception e) {
		}

		return null;
	}	

	// results: is_first_pkt, is_finish_pkt, latest ctime in the packet
	protected long[] onRevDaXianGetDailyJobControlIdList(String json){

		// Slots are [first flag, finish flag, newest ctime]. All stay 0 when either flag is
		// missing. Slot 2 keeps the largest ctime among accepted entries; for example, ctimes 100,
		// 250 and 180 give 250.
		long[] results = new long[3];
		try {

			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();

			if(person.isNull("is_first_pkt") || person.isNull("is_finish_pkt")){
				return results;
			}
			results[0] = person.getInt("is_first_pkt");
			results[1] = person.getInt("is_finish_pkt");
			results[2] = 0;
			if(!person.isNull("job_id_list")){

				// A fresh JobData per reply, so only this packet's jobs are written.
				JobData mJobData =new JobData();
				String sql = "";

				JSONArray info_list = person.getJSONArray("job_id_list");
				for(int i = 0 ;i < info_list.length(); i ++){
					JSONObject mPerson = info_list.getJSONObject(i);
					// An entry needs all four fields, or it is skipped and counts toward neither
					// the ctime maximum nor the id string.
					if (mPerson.isNull("job_id") || mPerson.isNull("class_id")
							|| mPerson.isNull("creator") || mPerson.isNull("ctime")) {
						continue;
					}
					int job_id = mPerson.getInt("job_id");
					int class_id = mPerson.getInt("class_id");
					int creator = mPerson.getInt("creator");
					long ctime = mPerson.getLong("ctime");

					if(ctime > results[2]){
						results[2] = ctime;
					}

					JobItem item = mJobData.getJobMap(job_id);
					item.setClass_id(class_id);
					item.setCreator(creator);
					item.setCtime(ctime);

					mJobData.addJobList(job_id);

					// Builds a comma list of accepted ids in order, e.g. 5, 9, 12 becomes
					// "5,9,12", which is passed with the JobData to insertJobList.
					if(TextUtils.isEmpty(sql)){
						sql = job_id + "";
					}else{
						sql = sql + "," + job_id;
					}
				}

				// The database write happens only when at least one entry was accepted.
				if(mJobData.getJobListSize() > 0){
					int team_id = mApp.getUserInfo().getTeamId();
					int user_id = mApp.getUserInfo().getUserId();
					mApp.getSQLiteHelper().insertJobList(mApp, team_id, user_id, mJobData, sql);
				}
			}

		} catch (Exception e) {
			// If an exception occurs after the flags are read, the flags and any partial ctime
			// maximum are still returned, and the write is skipped.
			e.printStackTrace();
		}
		return results;
	}	

	public byte[] getJsonGetDailyJobControlInfoList(ArrayList<Integer> mJobList){

		try {

			// Null or empty input returns null. Otherwise the body looks like
			// {"job_id_list":[{"job_id":3},{"job_id":7}]} and is sent with code 519.
			if(mJobList == null || mJobList.size() <= 0){
				return null;
			}
			JSONObject person = new JSONObject();
			JSONArray array = new JSONArray();
			for(int i = 0 ; i < mJobList.size() ; i ++){
				JSONObject item = new JSONObject();
				item.put("job_id", mJobList.get(i));
				array.put(item);
			}
			person.put("job_id_list", array);
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();

			if(mClientAPI.onCreatePacket(outData, 519, person.toString())){
				return outData.GetByteBufferBytes();
			}

		} catch (Exception e) {
		}

		return null;
	}	

	protected int[] onRevDaXianGetDailyJobControlInfoList(String json){

		// Holds [first flag, finish flag]; both stay 0 when either flag is missing.
		int[] results = new int[2];
		try {

			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();

			if(person.isNull("is_first_pkt") || person.isNull("is_finish_pkt")){
				return results;
			}
			results[0] = person.getInt("is_first_pkt");
			results[1] = person.getInt("is_finish_pkt");
			if(!person.isNull("job_info_list")){

				JobData mJobData =new JobData();
				String sql = "";

				JSONArray info_list = person.getJSONArray("job_info_list");
				for(int i = 0 ;i < info_list.length(); i ++){
					JSONObject mPerson = info_list.getJSONObject(i);
					// Only job_id is required. Creator, name, content, images and files are each
					// applied only when present.
					if (mPerson.isNull("job_id")) {
						continue;
					}
					int job_id = mPerson.getInt("job_id");

					JobItem item = mJobData.getJobMap(job_id);
					if(!mPerson.isNull("creator")){
						item.setCreator(mPerson.getInt("creator"));
					}
					if(!mPerson.isNull("cname")){
						String cname = mLogic.deCodeUrl(mPerson.getString("cname"));
						item.setCname(cname);
					}
					if(!mPerson.isNull("content")){
						String content = mLogic.deCodeUrl(mPerson.getString("content"));
						item.setContent(content);
					}

					// The image list is emptied before pic_info_list is read, so the item ends up
					// holding only this reply's images.
					item.clearImageUrls();
					if(!mPerson.isNull("pic_info_list")){

						JSONArray mArray = mPerson.getJSONArray("pic_info_list");
						for(int j = 0 ; j < mArray.length(); j ++){
							JSONObject mObject = mArray.getJSONObject(j);

							ImageUrlItem mItem = new ImageUrlItem();

							if(!mObject.isNull("small_pic")){
								String small_pic = mObject.getString("small_pic");
								small_pic = mLogic.deCodeUrl(small_pic);
								mItem.setSmall_pic_url(small_pic);
							}
							if(!mObject.isNull("big_pic")){
								String big_pic = mObject.getString("big_pic");
								big_pic = mLogic.deCodeUrl(big_pic);
								mItem.setBig_pic_url(big_pic);
							}
							item.addImageUrls(mItem);
						}

					}

					if(!mPerson.isNull("added_file_list")){

						JSONArray mArray = mPerson.getJSONArray("added_file_list");
						for(int j = 0 ; j < mArray.length(); j ++){
							JSONObject mObject = mArray.getJSONObject(j);

							FileItemData mItem = new FileItemData();

							if(!mObject.isNull("file_name")){
								String file_name = mObject.getString("file_name");
								file_name = mLogic.deCodeUrl(file_name);
								mItem.setFileName(file_name);
								// The file type is derived from the decoded file name.
								mItem.setFileType(new FileLogic().getFileType(file_name));
							}
							if(!mObject.isNull("file_url")){
								String file_url = mObject.getString("file_url");
								file_url = mLogic.deCodeUrl(file_url);
								mItem.setFilePath(file_url);
							}
							// The size arrives as URL-encoded text, matching how
							// onCreateDailyJobControl sends it. A non-numeric value leaves the
							// size unset but still keeps the file entry.
							if(!mObject.isNull("file_size")){
								String file_size = mObject.getString("file_size");
								file_size = mLogic.deCodeUrl(file_size);
								try {
									mItem.setFileSize(Long.valueOf(file_size));
								} catch (NumberFormatException e) {
								}
							}
							item.addFileData(mItem);
						}						
					}

					// Marks the job's details as fetched before it is queued for
					// insertJobInfoList.
					item.setIs_get(1);
					mJobData.addJobList(job_id);

					if(TextUtils.isEmpty(sql)){
						sql = job_id + "";
					}else{
						sql = sql + "," + job_id;
					}
				}

				if(mJobData.getJobListSize() > 0){
					int team_id = mApp.getUserInfo().getTeamId();
					int user_id = mApp.getUserInfo().getUserId();
					mApp.getSQLiteHelper().insertJobInfoList(mApp, team_id, user_id, mJobData, sql);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}		

	/**
	 * Builds the create-job request with code 517. The content and every image URL, file name,
	 * path and size are URL-encoded, matching the decoding done by the parsers. Image and file
	 * arrays are left out when their lists are null or empty. Returns null if packet creation
	 * fails or any exception occurs.
	 */
	protected byte[] onCreateDailyJobControl(int class_id,String content,ArrayList<ImageUrlItem> imageUrls,ArrayList<FileItemData> fileList){		
		try {
			JSONObject person = new JSONObject();
			person.put("content", mLogic.enCodeUrl(content));
			person.put("class_id", class_id);

			if(imageUrls != null && imageUrls.size() > 0){
				JSONArray pic_info_list = new JSONArray();
				for(int i = 0 ; i < imageUrls.size() ; i ++){
					JSONObject piclist = new JSONObject();
					ImageUrlItem item = imageUrls.get(i);
					piclist.put("small_pic", mLogic.enCodeUrl(item.getSmall_pic_url()));
					piclist.put("big_pic", mLogic.enCodeUrl(item.getBig_pic_url()));
					pic_info_list.put(piclist);				
				}
				person.put("pic_info_list", pic_info_list);
			}

			if(fileList != null && fileList.size() > 0){
				JSONArray fileArray = new JSONArray();
				for(int i = 0 ; i < fileList.size() ; i ++){
					JSONObject fileObject = new JSONObject();
					FileItemData item = fileList.get(i);
					fileObject.put("file_name", mLogic.enCodeUrl(item.getFileName()));
					fileObject.put("file_url", mLogic.enCodeUrl(item.getFilePath()));
					// The size is sent as encoded decimal text; for example, 2048 becomes "2048".
					fileObject.put("file_size", mLogic.enCodeUrl(item.getFileSize()+""));
					fileArray.put(fileObject);				
				}
				person.put("added_file_list", fileArray);
			}

			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if(mClientAPI.onCreatePacket(outData, 517, person.toString())){
				return outData.GetByteBufferBytes();
			}
		} catch (Exception e) {
		}
		return null;
	}
}
