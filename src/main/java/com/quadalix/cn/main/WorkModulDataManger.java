/*
 * Holds two lookup tables for the modular work grid. The first is a fixed catalogue mapping each
 * ItemId to its icon resource, label resource and an unread counter. The second holds show, hide
 * and remove lists for each module, keyed by module name. The catalogue is filled once in the
 * constructor. getModulData creates an empty ModulData the first time a name is asked for and
 * returns the same object after that, so callers fill and read its lists in place. Both maps are
 * LinkedHashMaps and keep insertion order.
 */
package com.quadalix.cn.main;

import com.quadalix.cn.main.WorkItemManger.ItemId;
import com.daxian.riguankong.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class WorkModulDataManger {

	/**
	 * Keyed by module name. Entries are added by getModulData and never removed in this class.
	 */
	private LinkedHashMap<String, ModulData> modulDataMap = new LinkedHashMap<String, ModulData>();

	/**
	 * Catalogue of display data for each item, filled once in addItemData.
	 */
	private LinkedHashMap<ItemId, ItemData> itemDataMap = new LinkedHashMap<ItemId, ItemData>();

	public WorkModulDataManger(){
		addItemData();
	}

	/**
	 * Returns null for an ItemId that addItemData never put.
	 */
	public ItemData getItemData(ItemId itemId){
		return itemDataMap.get(itemId);
	}

	/**
	 * Each ItemId is put once; a second put for the same id would replace the first entry while
	 * keeping its original position in iteration order.
	 */
	private void addItemData(){
		itemDataMap.put(ItemId.MobileSignClock, new ItemData(R.drawable.work_signin, R.string.sign_clock_text));
		itemDataMap.put(ItemId.MobileWorkReport, new ItemData(R.drawable.work_report, R.string.work_daily_text)); 
		itemDataMap.put(ItemId.DataReport, new ItemData(R.drawable.nb_data_report, R.string.data_report));
		itemDataMap.put(ItemId.MobileWorkApply, new ItemData(R.drawable.work_apply, R.string.work_apply_text));
		itemDataMap.put(ItemId.MicroCollaboration, new ItemData(R.drawable.micro_collaboration, R.string.micro_collaboration));
		itemDataMap.put(ItemId.MobileWorkTask, new ItemData(R.drawable.work_task, R.string.task_manager_text));  
		itemDataMap.put(ItemId.MobileWorkNotice, new ItemData(R.drawable.work_pubnotice, R.string.administrator_notice_text));
		itemDataMap.put(ItemId.SceneRecord, new ItemData(R.drawable.location_sign_logo, R.string.location_sign));
		itemDataMap.put(ItemId.LocLocation, new ItemData(R.drawable.work_location, R.string.location_check));
		itemDataMap.put(ItemId.MobileWorkMemorandum, new ItemData(R.drawable.work_memorandum, R.string.memorandum_text));
		itemDataMap.put(ItemId.MobileSignManager, new ItemData(R.drawable.work_signin_manager, R.string.sign_manager_text));
		itemDataMap.put(ItemId.CrmManager, new ItemData(R.drawable.crm_customer_manager, R.string.crm_customer));
		itemDataMap.put(ItemId.CrmClue, new ItemData(R.drawable.crm_clue, R.string.crm_clue));
		itemDataMap.put(ItemId.CrmSaleChance, new ItemData(R.drawable.crm_sale_chance, R.string.crm_sale_chance));
		itemDataMap.put(ItemId.CrmContract, new ItemData(R.drawable.crm_contract, R.string.crm_contract));
		itemDataMap.put(ItemId.CrmContacts, new ItemData(R.drawable.crm_contacts, R.string.crm_contacts));
		itemDataMap.put(ItemId.CrmCheck, new ItemData(R.drawable.crm_check, R.string.crm_check));
		itemDataMap.put(ItemId.CrmSeasClient, new ItemData(R.drawable.crm_seas_client, R.string.crm_seas_client));
		itemDataMap.put(ItemId.CrmSaleChanceDynamic, new ItemData(R.drawable.crm_follow_record, R.string.crm_sale_chance_dynamic));
		itemDataMap.put(ItemId.CrmPaymentsReceived, new ItemData(R.drawable.crm_repay_manager, R.string.contract_payment_title));
		itemDataMap.put(ItemId.CrmRanking, new ItemData(R.drawable.crm_ranking, R.string.crm_target_ranking));
		itemDataMap.put(ItemId.CrmSaleDashboard, new ItemData(R.drawable.crm_sale_dashboard, R.string.crm_sale_dashboard));
		itemDataMap.put(ItemId.KnowledgeBase, new ItemData(R.drawable.knowledge_base, R.string.knowledge_base));
		itemDataMap.put(ItemId.MobileWorkNews, new ItemData(R.drawable.work_pubnew, R.string.company_news_text));
		itemDataMap.put(ItemId.MobileWorkRule, new ItemData(R.drawable.work_rule, R.string.institution_text));
		itemDataMap.put(ItemId.MobileWorkStar, new ItemData(R.drawable.work_staffstar, R.string.star_text));
		itemDataMap.put(ItemId.MobileWorkCommunity, new ItemData(R.drawable.work_community, R.string.community_text));
	}

	/**
	 * The first call for a name such as "X" stores a new, empty ModulData; later calls for "X"
	 * return that same object.
	 */
	public ModulData getModulData(String modulName){
		if(!modulDataMap.containsKey(modulName)){
			ModulData data = new ModulData();
			modulDataMap.put(modulName, data);
		}
		return modulDataMap.get(modulName);
	}

	/**
	 * A non-static inner class, so instances exist only through a WorkModulDataManger. The getters
	 * return the live lists, so changes made by one caller are seen by every holder of this
	 * ModulData.
	 */
	public class ModulData {

		private ArrayList<ItemId> showList = new ArrayList<WorkItemManger.ItemId>();
		private ArrayList<ItemId> hideList = new ArrayList<WorkItemManger.ItemId>();
		private ArrayList<ItemId> removeList = new ArrayList<WorkItemManger.ItemId>();

		public ArrayList<ItemId> getShowList() {
			return showList;
		}

		public ArrayList<ItemId> getHideList() {
			return hideList;
		}

		public ArrayList<ItemId> getRemoveList() {
			return removeList;
		}

		/**
		 * Empties all three lists so the module can be refilled from scratch.
		 */
		public void clearList(){
			showList.clear();
			hideList.clear();
			removeList.clear();
		}
	}

	/**
	 * drawable and text are resource ids fixed at construction; only the unread count can change
	 * afterwards.
	 */
	public class ItemData {
		private int drawable;
		private int text;
		private int unread;

		/**
		 * The unread count starts at 0.
		 */
		public ItemData(int drawable, int text){
			this.drawable = drawable;
			this.text = text;
			this.unread = 0;
		}

		public ItemData(int drawable, int text, int unread){
			this.drawable = drawable;
			this.text = text;
			this.unread = unread;
		}

		public int getDrawable() {
			return drawable;
		}

		public int getText() {
			return text;
		}

		public final int getUnread() {
			return unread;
		}

		/**
		 * The catalogue hands out shared ItemData objects, so a count set here is seen by every
		 * later getItemData call for the same ItemId.
		 */
		public final void setUnread(int unread) {
			this.unread = unread;
		}
	}
}
