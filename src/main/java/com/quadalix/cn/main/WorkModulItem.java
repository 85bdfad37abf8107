/*
 * Builds one titled grid section of the work screen for a single module name and keeps it in step
 * with WorkItemManger. The constructor inflates the section layout, sets the title and attaches an
 * adapter. The adapter asks the manager for the module's visible item count, for the ItemId at
 * each position and for that item's display data. A click on a cell hands its ItemId back to the
 * manager. Call notifyDataChanged after the manager's lists change: it hides the whole section
 * when no items are visible, and otherwise shows it and redraws the grid.
 */
package com.quadalix.cn.main;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.main.WorkItemManger.ItemId;
import com.quadalix.cn.main.WorkModulDataManger.ItemData;
import com.quadalix.view.MyGridView;
import com.daxian.riguankong.R;

class WorkModulItem {

	private Context context;
	private WorkItemManger itemManger;
	private View view;
	private ItemAdapter adapter;

	public WorkModulItem(Context context, String modulName, WorkItemManger itemManger){

		this.context = context;
		this.itemManger = itemManger;
		// Inflated with no parent, so the caller must add getView() to a container itself.
		view = View.inflate(context, R.layout.fragment_work_include_3, null);
		TextView titleView = (TextView) view.findViewById(R.id.title_text);
		MyGridView gridView = (MyGridView) view.findViewById(R.id.grid_layout);
		titleView.setText(modulName); 

		// A fully transparent selector removes the grid's default press highlight.
		gridView.setSelector(new ColorDrawable(0));

		adapter = new ItemAdapter(modulName);
		gridView.setAdapter(adapter);
	}

	public View getView(){
		return view;
	}

	public void notifyDataChanged(){
		// GONE removes the empty section from layout entirely; the adapter is notified only when
		// the section is visible.
		if(adapter.getCount() > 0){
			view.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}else{
			view.setVisibility(View.GONE);
		}
	}

	private class ItemAdapter extends BaseAdapter {

		private String modulName;

		private ItemAdapter(String modulName){
			this.modulName = modulName;
		}

		@Override
		public int getCount() {

			// Asked fresh on every call, so the count follows the manager's current show list for
			// this module.
			return itemManger.getItemShowSize(modulName);
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Reuses recycled cells and keeps their child views in a ViewHolder tag, so
			// findViewById runs only when a cell is first inflated.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.fragment_work_griditem, null); 
				holder.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				holder.item_text = (TextView) convertView.findViewById(R.id.item_text);
				holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			// position is below getCount(), and the returned id must be in the catalogue;
			// otherwise data is null and getText throws.
			ItemId itemId = itemManger.getItemId(modulName, position);
			ItemData data = itemManger.getItemData(itemId);

			holder.item_text.setText(data.getText());
			holder.item_img.setImageResource(data.getDrawable());
			// A new listener is set on each bind because a recycled cell may now show a different
			// item.
			holder.item_layout.setOnClickListener(new WorkListener(itemId));

			return convertView;
		}

		class ViewHolder{
			LinearLayout item_layout;
			TextView item_text;
			ImageView item_img;
		}

		/**
		 * Captures the ItemId shown in the cell when it was bound and asks the manager to open its
		 * screen on click.
		 */
		class WorkListener implements OnClickListener {

			private ItemId itemId;

			public WorkListener(ItemId itemId) {

				this.itemId = itemId;
			}

			@Override
			public void onClick(View v) {

				itemManger.onGotoActivity(itemId);
			}
		}
	}
}
