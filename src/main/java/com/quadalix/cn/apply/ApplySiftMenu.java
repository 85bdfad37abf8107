/*
 * Shows a two-level popup picker: a left list of model classes and a right list of the models in
 * the class being viewed, both read from the ApplyModel singleton. Tapping rows only changes
 * pending indices. OK commits them, Cancel clears the model choice, and either one then dismisses
 * the popup and reports through ModelSelectedListener with type 1. showMenu resets the pending
 * state from the committed state before each opening, so picks that were never confirmed are
 * dropped. Dismissal hides dataView and turns the arrow back.
 */
package com.quadalix.cn.apply;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadalix.cn.apply.data.ApplyModel;
import com.quadalix.cn.apply.data.ModelData;
import com.daxian.riguankong.R;

class ApplySiftMenu {

	private ImageView dataView, arrowImg;

	private ListView class_list, item_list;

	private Context context;

	private PopupWindow window;

	private ModelSelectedListener callBack;
	
	private ClassAdapter classAdapter;
	
	private ItemAdapter itemAdapter;
	
	private View parent;

	/**
	 * classIdx is the class shown in the right list; tempClassIdx and tempModelIdx hold the
	 * pending pick; classSelectedIdx and modelIdx hold the committed one; -1 in a model field
	 * means no model.
	 */
	private int tempClassIdx = 0, classSelectedIdx = 0, tempModelIdx = -1,classIdx, modelIdx = -1;
	
	private String className;

	public ApplySiftMenu(Context context, View parent, ImageView dataView,
			ImageView arrowImg,ModelSelectedListener callBack) {

		this.context = context;
		this.parent = parent;
		this.dataView = dataView;
		this.arrowImg = arrowImg;
		this.callBack = callBack;
		initMenu();
	}

	private void initMenu() {

		View view = View.inflate(context,  R.layout.menu_apply_sift, null);

		class_list = (ListView) view.findViewById(R.id.class_list);
		item_list = (ListView) view.findViewById(R.id.item_list);

		// A transparent selector leaves the backgrounds and check icons set in getView as the only
		// selection marks.
		ColorDrawable cd = new ColorDrawable(0x00000000);
		class_list.setSelector(cd);
		item_list.setSelector(cd);

		MyListener listener = new MyListener();
		class_list.setOnItemClickListener(listener);
		item_list.setOnItemClickListener(listener);
		view.findViewById(R.id.cancel_text).setOnClickListener(listener);
		view.findViewById(R.id.ok_text).setOnClickListener(listener);
		
		// Must run before the adapters are created, because ItemAdapter's count and rows depend on
		// className.
		initClassName(0);
		
		classAdapter = new ClassAdapter();
		class_list.setAdapter(classAdapter);

		itemAdapter = new ItemAdapter();
		item_list.setAdapter(itemAdapter);
		

		// Being focusable and outside-touchable with a background drawable lets a tap outside
		// close the popup, which reaches onDismiss.
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setBackgroundDrawable(new ColorDrawable(0));

		window.setContentView(view);
		view.setFocusableInTouchMode(true);
		window.setOnDismissListener(listener);
	}
	
	/**
	 * Changing className alters what ItemAdapter reports, so callers notify both adapters
	 * afterwards.
	 */
	private void initClassName(int position){
		classIdx = position;
		className = ApplyModel.getIntence().getModelClass(classIdx);
	}
	
	class ViewHolder{
		TextView nameTv;
	}
	
	class ClassAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return ApplyModel.getIntence().getModelClassListSize();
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
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.menu_customer_sift_list_item, null);
				holder.nameTv = (TextView) convertView.findViewById(R.id.sift_item_text);
				// Class rows clear the compound drawables and centre the text, while item rows
				// instead get a check icon on the right.
				holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.nameTv.setGravity(Gravity.CENTER);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.nameTv.setText(ApplyModel.getIntence().getModelClass(position));
			// Highlights the class being viewed, which can differ from the committed class while
			// the user browses.
			if (classIdx == position) {
				holder.nameTv.setBackgroundColor(context.getResources().getColor(R.color.activity_bg));
			}else {
				holder.nameTv.setBackgroundColor(0x00000000);
			}
			
			return convertView;
		}
	}
	
	class ItemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return ApplyModel.getIntence().getModelIdList(className).size();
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
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.menu_customer_sift_list_item, null);
				holder.nameTv = (TextView) convertView.findViewById(R.id.sift_item_text);
				holder.nameTv.setGravity(Gravity.CENTER_VERTICAL);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			int modelId = ApplyModel.getIntence().getModelId(className, position);
			ModelData data = ApplyModel.getIntence().getModelData(modelId);
			holder.nameTv.setText(data.getModelName());
			// A row is checked only if it is the pending model and the viewed class is the one it
			// was picked in; e.g. with model 2 picked in class 1, browsing class 0 shows no check.
			if (tempModelIdx == position && tempClassIdx == classIdx) {
				holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selected_logo_3, 0);
			}else {
				holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.not_selected_logo_3, 0);
			}
			return convertView;
		}
	}

	public void showMenu() {
		
		// Throws away any pending pick left from a dismissed, unconfirmed opening and starts from
		// the committed class and model.
		tempClassIdx = classSelectedIdx;
		
		initClassName(tempClassIdx);
		classAdapter.notifyDataSetChanged();
		if (classIdx != -1) {
			class_list.setSelection(classIdx);
		}
		
		itemAdapter.notifyDataSetChanged();
		
		tempModelIdx = modelIdx;
		if(tempModelIdx != -1){
			item_list.setSelection(tempModelIdx);
		}
		
		window.setAnimationStyle(R.style.AnimationPreview2);
		window.setFocusable(true);
		window.update();
		window.showAsDropDown(parent, 0, 1);
		dataView.setVisibility(View.VISIBLE);

		if (arrowImg != null) {
			// Turns the arrow half a turn about its centre; fillAfter holds it there until
			// onDismiss plays the reverse rotation.
			RotateAnimation ra = new RotateAnimation(0, -180,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			ra.setDuration(300);
			ra.setFillAfter(true);
			arrowImg.startAnimation(ra);
		}
	}

	private class MyListener implements AdapterView.OnItemClickListener, View.OnClickListener,
			PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			dataView.setVisibility(View.GONE);
			if (arrowImg != null) {
				RotateAnimation ra = new RotateAnimation(-180, 0,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				ra.setDuration(300);
				arrowImg.startAnimation(ra);
			}
		}

		// ---------------------ITEM CLICK && OK -----------------------------

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.class_list:
				// Switching class changes only the view; the pending model keeps its class, so its
				// check reappears only when that class is shown again.
				initClassName(position);
				classAdapter.notifyDataSetChanged();
				itemAdapter.notifyDataSetChanged();
				// Scrolls the model list back to the top for the newly shown class.
				item_list.setSelection(0);
				break;
			case R.id.item_list:
				tempModelIdx = position;
				tempClassIdx = classIdx;
				itemAdapter.notifyDataSetChanged();
				break;
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Cancel clears the pending model, and any other click keeps it; both then fall
			// through to commit and report.
			case R.id.cancel_text:
				tempModelIdx = -1;
				break;
			}
			classSelectedIdx = tempClassIdx;
			modelIdx = tempModelIdx;
			window.dismiss();
			
			if(callBack != null) {
				// With no model chosen, sends a model with id -1 and a fixed default name, the
				// same -1 the activity treats as no filter.
				if(modelIdx == -1){
					ModelData data = new ModelData();
					data.setModelId(-1);
					data.setModelName("申请审批");
					callBack.onModelSelected(1, data);
				}else {
					// the chosen item belongs to the class it was picked in, not the one currently shown
					String selectedClass = ApplyModel.getIntence().getModelClass(classSelectedIdx);
					int modelId = ApplyModel.getIntence().getModelId(selectedClass, modelIdx);
					callBack.onModelSelected(1, ApplyModel.getIntence().getModelData(modelId));
				}
			}
		}
	}
}
