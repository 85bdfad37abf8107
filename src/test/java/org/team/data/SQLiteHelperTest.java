/*
 * Robolectric tests of SQLiteHelper through the application's instance. Saved logins are kept one
 * per account, newest first. The daily job tables keep a job's details when a later id list for
 * the same team and user moves it. Jobs are built with ids, which fills JobData the way a received
 * packet would.
 */
package org.team.data;

import static org.junit.Assert.assertEquals;

import com.quadalix.cn.job.JobData;
import com.quadalix.cn.job.JobItem;
import com.quadalix.cn.login.LoginData;
import com.quadalix.cn.login.LoginItem;
import com.quadalix.file.FileItemData;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

	private static LoginItem account(String account, String password, long time) {
		LoginItem item = new LoginItem();
		item.setAccount(account);
		item.setPassword(password);
		item.setTime(time);
		return item;
	}

	/** A 518 packet: rows of {job_id, class_id, ctime}. */
	private static JobData ids(int[]... rows) {
		JobData data = new JobData();
		for (int[] r : rows) {
			// getJobMap yields the item for this id, which the loop then fills and lists.
			JobItem item = data.getJobMap(r[0]);
			item.setClass_id(r[1]);
			item.setCtime(r[2]);
			data.addJobList(r[0]);
		}
		return data;
	}

	@Test
	public void loginInfoLatestFirstReplacedByAccount() {
		TeamApplication app = (TeamApplication) RuntimeEnvironment.getApplication();
		SQLiteHelper db = app.getSQLiteHelper();
		db.insertLoginInfo(app, account("admin", "1", 100));
		db.insertLoginInfo(app, account("lisi", "2", 200));
		// A second insert for admin replaces its first row, leaving two accounts with admin's
		// newest password and time.
		db.insertLoginInfo(app, account("admin", "3", 300));
		LoginData data = new LoginData();
		db.queryLoginInfo(app, data);
		assertEquals(2, data.getEmailListSize());
		// Index 1 holds the older account because the list runs newest first.
		assertEquals("lisi", data.getEmailListItem(1));
		LoginItem item = data.getEmailMap(data.getEmailListItem(0));
		assertEquals("admin", item.getAccount());
		assertEquals("3", item.getPassword());
		assertEquals(300, item.getTime());
	}

	@Test
	public void dailyJobsKeepDetailsAcrossIdLists() {
		TeamApplication app = (TeamApplication) RuntimeEnvironment.getApplication();
		SQLiteHelper db = app.getSQLiteHelper();
		// Before any id list has been stored, the time for this team and user is 0.
		assertEquals(0, db.queryDailyJobControlTime(app, 2001, 10001));
		db.insertJobList(app, 2001, 10001, ids(new int[] { 7, 1, 100 }, new int[] { 9, 2, 300 }), "7,9");
		// 519 details; job 8 is not kept and gets no row
		JobData info = ids(new int[] { 7, 0, 0 }, new int[] { 8, 0, 0 });
		JobItem item = info.getJobMap(7);
		item.setCname("张三");
		item.setContent("日报 a+b%");
		FileItemData file = new FileItemData();
		file.setFileName("计划.pdf");
		file.setFileSize(2048);
		item.addFileData(file);
		item.setIs_get(1);
		db.insertJobInfoList(app, 2001, 10001, info, "7,8");
		// a later id list moves job 7 and keeps its details
		db.insertJobList(app, 2001, 10001, ids(new int[] { 7, 3, 400 }), "7");
		JobData data = new JobData();
		// A stale id 5 already in data must not survive the query, which leaves only the stored
		// order 7, 9.
		data.addJobList(5);
		db.queryDailyJobControl(app, 2001, 10001, data);
		assertEquals(Arrays.asList(7, 9), data.getJobList());
		JobItem got = data.getJobMap(7);
		assertEquals(3, got.getClass_id());
		assertEquals("张三", got.getCname());
		assertEquals("日报 a+b%", got.getContent());
		assertEquals(1, got.getIs_get());
		assertEquals("计划.pdf", got.getFileList().get(0).getFileName());
		assertEquals(2048, got.getFileList().get(0).getFileSize());
		// Job 9 never got details, so its is_get stays 0.
		assertEquals(0, data.getJobMap(9).getIs_get());
		assertEquals(400, db.queryDailyJobControlTime(app, 2001, 10001));
		// Times are kept per team and user, so another user id reads 0.
		assertEquals(0, db.queryDailyJobControlTime(app, 2001, 10002));
	}
}
