/*
 * Supplies help entries, each with a title and content, to a list view from the help info held by
 * the application. The entries are parsed from the asset file txt/help.xml only when that help
 * info is empty, so later screens reuse what an earlier one loaded. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.quadalix.cn.help;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadalix.xml.XmlPerser;
import com.daxian.riguankong.R;

import org.team.data.TeamApplication;

public class SetHelpAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private TeamApplication mApplication;

	public SetHelpAdapter(SetHelpActivity mSetHelp) {
		inflater = LayoutInflater.from(mSetHelp);
		mApplication = (TeamApplication) mSetHelp.getApplication();
		// Parsing happens only while the shared help list is empty, because the parsed entries are
		// stored in the application object, not in this adapter.
		if (mApplication.getHelpInfo().getHelpListSize() == 0) {
			XmlPerser mXmlPerser = new XmlPerser();
			mXmlPerser.pullHelpXml(mSetHelp , mApplication.getHelpInfo() , "txt/help.xml");
		}

	}

	@Override
	public int getCount() {
		return mApplication.getHelpInfo().getHelpListSize();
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
		ViewHolder mViewHolder = null;
		// A new row is inflated and its two text views are cached in the tag; a recycled row
		// reuses them and skips the lookups.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_help_item, null);
			mViewHolder.help_item_title_text = (TextView) convertView
					.findViewById(R.id.help_item_title_text);
			mViewHolder.help_item_data_text = (TextView) convertView
					.findViewById(R.id.help_item_data_text);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		HelpItem item = mApplication .getHelpInfo() .getHelpListItem(position);
		mViewHolder.help_item_title_text.setText(item.getTitle());
		mViewHolder.help_item_data_text.setText(item.getContent());
		return convertView;
	}

	class ViewHolder {
		TextView help_item_title_text;
		TextView help_item_data_text;
	}
}
