/*
 * Screen for adding a tag: the user types a name, and it is posted as a new term under the
 * vocabulary and optional parent passed in the launching intent. onCreate binds the send and back
 * views to one click handler and reads the "vid" and "tid" extras. onClick checks the text, shows
 * a busy dialog, sends a JSON body through EzZoneHelper.createTerms, and closes with result 264 on
 * success.
 */
package com.ez08.module.qz17.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SystemUtils;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class AddTagActivity extends AppCompatActivity implements View.OnClickListener{
	private RelativeLayout back;
	private TextView toolbar_title;
	private EditText edit;
	private DiaLogProgressUtils dialogUtils;
	/**
	 * Filled from intent extras in onCreate; either is null when the launcher did not supply it.
	 */
	String vid;
	String tid;
	
	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.feed_back_btn) {
			// Only zero-length text is rejected here, so whitespace-only input still reaches the
			// server.
			if(TextUtils.isEmpty(edit.getText().toString())) {
				SystemUtils.show_msg(this, "标签内容不能为空!");
				return;
			}
			dialogUtils.showBusyDialog(this);
			Map termMap = new HashMap();
			termMap.put("name", edit.getText().toString());
			termMap.put("vid",vid);
			termMap.put("description", edit.getText().toString());
			List p = new ArrayList();
			// Parent is always a one-element list; with no tid it becomes ["0"], otherwise [tid].
			if(tid == null) {
				p.add("0");
			}else {
				p.add(tid);	
			}
			termMap.put("parent",p);
			JSONObject jObj = new JSONObject(termMap);
			TypedByteArray type = new TypedByteArray("application/json;charset=UTF-8", jObj.toString().getBytes());
			EzZoneHelper.createTerms(type, new Callback<String>(){
				@Override
				public void failure(RetrofitError error) {
					dialogUtils.dismissBusyDialog();
				}
				@Override
				public void success(String result, Response response) {
					dialogUtils.dismissBusyDialog();
					// The caller gets result code 264 only after a successful create.
					setResult(264);
					finish();
				}
			});
		}else if(view.getId()==R.id.btn_go_back){
			finish();
		}
	}
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_tag);
		Button feed_back_button = (Button)findViewById(R.id.feed_back_btn);
		edit = (EditText)findViewById(R.id.feed_back_editetext);
		feed_back_button.setOnClickListener(this);
		back = (RelativeLayout)findViewById(R.id.btn_go_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		toolbar_title = (TextView)findViewById(R.id.toolbar_title);
		toolbar_title.setText("添加标签");
		toolbar_title.setVisibility(View.VISIBLE);
		// Must be set before any click, because both callbacks dismiss through it.
		dialogUtils = DiaLogProgressUtils.getDialogProgressUtils();
		vid = getIntent().getStringExtra("vid");
		tid = getIntent().getStringExtra("tid");
	}
	
}
