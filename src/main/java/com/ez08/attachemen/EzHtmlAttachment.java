package com.ez08.attachemen;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

import com.zs.app.R;

/**
 * The "htmlText" attachment (layout_html_attachment): shows the "html" of its data as rich text.
 */
public class EzHtmlAttachment extends LinearLayout implements EzCustomView {

	public EzHtmlAttachment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setContentData(Object data) {
		TextView text = (TextView) findViewById(R.id.html);
		MapItem item = EzParseJson2Map.parseJsonFromObject((String) data);
		Object html = item == null ? null : item.getMap().get("html");
		text.setText(html == null ? "" : Html.fromHtml(html.toString()));
		text.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
