/*
 * Answers the grid's questions by module name through a WorkModulDataManger it owns, so counts and
 * ids come from that module's show list. A tap turns an ItemId into a WorkItem that carries only
 * its work id, and passes it to WorkInfoLogic with the fragment given at construction.
 */
package com.quadalix.cn.main;

import com.quadalix.cn.main.WorkModulDataManger.ItemData;

/**
 * Serves the module grids (WorkModulItem): the shown items of each module and their icon and text.
 * An item opens the screen of its work id; items without one open nothing.
 */
public class WorkItemManger {

	/**
	 * The WorkId given to each constant is read only by onGotoActivity; null keeps the tap a
	 * no-op.
	 */
	public enum ItemId {
		MobileSignClock(null), MobileWorkReport(WorkId.Work_Report), DataReport(null),
		MobileWorkApply(WorkId.Work_Apply), MicroCollaboration(null), MobileWorkTask(WorkId.Work_Task),
		MobileWorkNotice(WorkId.Work_Notice), SceneRecord(null), LocLocation(WorkId.Work_Location),
		MobileWorkMemorandum(null), MobileSignManager(WorkId.Work_Sign_Manager), CrmManager(null), CrmClue(null),
		CrmSaleChance(null), CrmContract(null), CrmContacts(null), CrmCheck(null), CrmSeasClient(null),
		CrmSaleChanceDynamic(null), CrmPaymentsReceived(null), CrmRanking(null), CrmSaleDashboard(null),
		KnowledgeBase(WorkId.Work_Knowledge), MobileWorkNews(null), MobileWorkRule(WorkId.Work_Rule),
		MobileWorkStar(WorkId.Work_Star), MobileWorkCommunity(null);

		private final WorkId mWorkId;

		ItemId(WorkId mWorkId) {
			this.mWorkId = mWorkId;
		}
	}

	private WorkFragment mFragment;
	private WorkModulDataManger mDataManger = new WorkModulDataManger();

	public WorkItemManger(WorkFragment mFragment) {
		this.mFragment = mFragment;
	}

	/**
	 * The module name must resolve to module data, since the show list is read straight off it.
	 */
	public int getItemShowSize(String modulName) {
		return mDataManger.getModulData(modulName).getShowList().size();
	}

	/**
	 * position must be below getItemShowSize for the same module, or get throws.
	 */
	public ItemId getItemId(String modulName, int position) {
		return mDataManger.getModulData(modulName).getShowList().get(position);
	}

	public ItemData getItemData(ItemId itemId) {
		return mDataManger.getItemData(itemId);
	}

	public void onGotoActivity(ItemId itemId) {
		if (itemId.mWorkId != null) {
			WorkItem item = new WorkItem();
			// Only the work id is filled; drawable and text stay 0.
			item.setWorkInfo(itemId.mWorkId, 0, 0);
			WorkInfoLogic.getInstance().onGotActivity(mFragment, item);
		}
	}
}
