/*
 * Test screen that shows whether the account is anonymous and, on each resume, the full details of
 * the user's default address. It loads all addresses through EzAddrHelper, parses them like
 * AddrListActivity does, and displays the record whose nid matches the user's stored address.
 */
package com.ez08.module.addrmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.module.auth.EzAuthHelper;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddrTestActivity extends AppCompatActivity {
	TextView textView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_addr);
		textView = (TextView) findViewById(R.id.text);
		// The toast shows the raw boolean from isAnonymousAccount as "true" or "false".
		Toast.makeText(this,""+ EzAuthHelper.isAnonymousAccount(),Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a stored default address no request is made and the text keeps its previous
		// content.
		final String nid = EzAuthHelper.getEZDrupalUser().getAddress();
		if (!TextUtils.isEmpty(nid)) {
			// Failures are ignored, so a failed request leaves the text unchanged.
			EzAddrHelper.addrList(new Callback() {
				@Override
				public void failure(RetrofitError retrofitError) {

				}

				@Override
				public void success(Object o, Response response) {
					String s=(String) o;
					List<AddrRecordM1> records = new ArrayList<>();
					try {
						JSONArray ja = new JSONArray(s);
						for (int i = 0; i < ja.length(); i++) {
							AddrRecordM1 rec = new AddrRecordM1();
							JSONObject jo = ja.getJSONObject(i);
							rec.nid = jo.optString("nid");
							rec.field_ai_address = jo.optString("field_ai_address");
							rec.field_ai_mobile = jo.optString("field_ai_mobile");
							rec.title = jo.optString("title");
							rec.field_ai_area = jo.optString("field_ai_area");
							records.add(rec);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only the first record whose nid matches is shown; if none matches, for
					// example after that address was deleted, the text is left as it was.
					for (int i = 0; i < records.size(); i++) {
						if (records.get(i).nid.equals(nid)) {
							String text = "地区:" + records.get(i).field_ai_area + "\n" +
									"详细地址:" + records.get(i).field_ai_address + "\n" +
									"联系方式:" + records.get(i).field_ai_mobile + "\n" +
									"收件人:" + records.get(i).title;
							textView.setText(text);
							break;
						}
					}
				}
			});
		}

	}

	/**
	 * The (View) signature is what an android:onClick layout attribute needs, and it opens the
	 * address list without expecting a result.
	 */
	public void select(View v) {
		startActivity(new Intent(this, AddrListActivity.class));
	}
}
