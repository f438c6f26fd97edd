/*
 * Shows a contact's name in a list row.
 */
package com.ez08.module.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.module.chat.EZContactsInterface;
import com.ez08.module.chat.bean.ContactsEntity;
import com.ez08.view.EzCustomView;

import com.zs.app.R;

public class EzContactsItemView extends LinearLayout implements EzCustomView {
	private TextView tv_name;

	public EzContactsItemView(Context context) {
		this(context, null);
	}

	public EzContactsItemView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EzContactsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setContentData(Object json) {
		// Only ContactsEntity instances work here; another EZContactsInterface implementation
		// throws ClassCastException at the cast, and any other object is ignored.
		if (json instanceof EZContactsInterface) {
			tv_name = (TextView) findViewById(R.id.tv_name);
			ContactsEntity contacts = (ContactsEntity) json;
			tv_name.setText(contacts.getName());
		}
	}

}
