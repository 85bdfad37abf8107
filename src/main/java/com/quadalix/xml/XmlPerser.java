/*
 * Pull-parses an asset and adds one HelpItem per item element to the given HelpInfo, in document
 * order.
 */
package com.quadalix.xml;

import android.content.Context;
import android.util.Xml;

import com.quadalix.cn.help.HelpInfo;
import com.quadalix.cn.help.HelpItem;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/** Reads assets of the form &lt;help&gt;&lt;item title="..."&gt;answer&lt;/item&gt;...&lt;/help&gt;. */
public class XmlPerser {

	public void pullHelpXml(Context mContext, HelpInfo mHelpInfo, String path) {
		try (InputStream in = mContext.getAssets().open(path)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					String title = parser.getAttributeValue(null, "title");
					// nextText reads the element's text and moves to its end tag. A missing title
					// attribute gives null.
					mHelpInfo.add(new HelpItem(title, parser.nextText().trim()));
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing asset, is printed and keeps the items added up to
			// that point.
			e.printStackTrace();
		}
	}
}
