/*
 * A RelativeLayout cell that shows one post in a group feed: the author, department and interest
 * tags, text that folds at six lines, a relative time label, like and comment counts, and a grid
 * of thumbnails. setContentData turns a MapItem's raw map into a FriendGroupItemModel1, and
 * setData binds that model to the views and keeps it, with its uid and nid, for later clicks.
 * Tapping the content or the comment area opens a detail screen, the "more" button opens a
 * report-or-delete dialog, and the like area sends a flag or unflag request through zan. The
 * MapItem given to setPlist may name activity classes that replace the default detail and report
 * screens, so it has to be set before those clicks to take effect.
 */
package com.ez08.module.zone.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.ArticleDetailActivity;
import com.ez08.module.zone.activity.ReportActivity;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.FriendGroupItemModel1;
import com.ez08.module.zone.model.PariseEvent;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzMyGroupZoneCell extends RelativeLayout implements View.OnClickListener, EzZone,EzCustomView {
    TextView shrink;
    TextView time;
    TextView timeline;
    TextView name, group, zanNum, content, interest, comment;
    GridLayout gridLayout;
    RelativeLayout circle;
    private String nid;
    private LayoutInflater inflater;
    Activity context;
    private String uid;
    private DiaLogProgressUtils utils;
    private AlertDialog dialog;
    /**
     * Width available for the image grid, set once in init; setData divides it into three square
     * thumbnails per row.
     */
    int viewWidth;
    int margin;
    private String username;
    /**
     * True while the post text is expanded; onClick toggles it and setData resets it to false when
     * the text is long enough to fold.
     */
    boolean flag = false;
    private MapItem plist;
    private ImageView imageZan;
	private String url;
    /**
     * Mirrors whether the current user has liked this post; it is set from isFlagged in setData
     * and flipped on each tap of the like area.
     */
    private boolean isPraise = false;

    public EzMyGroupZoneCell(Context context) {
        this(context, null);
    }

    public EzMyGroupZoneCell(Context context, AttributeSet attrs) {
    	
        super(context, attrs);
        // The cast means the cell must be built with an Activity context, or the constructor
        // throws ClassCastException.
        this.context = (Activity) context;
        init();
    }

    private void init() {
    	utils = DiaLogProgressUtils.getDialogProgressUtils();
        inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.item_friend_my_group, this);
        zanNum = (TextView) view.findViewById(R.id.zan);
        comment = (TextView) view.findViewById(R.id.comment_count);
        shrink = (TextView) view.findViewById(R.id.shrink);
        gridLayout = (GridLayout) view.findViewById(R.id.gridlayout);
        content = (TextView) view.findViewById(R.id.content);
        time = (TextView) view.findViewById(R.id.time);
        interest = (TextView) view.findViewById(R.id.interest);
        group = (TextView) view.findViewById(R.id.group);
        name = (TextView) view.findViewById(R.id.name);
        timeline = (TextView) view.findViewById(R.id.image);
        circle = (RelativeLayout) view.findViewById(R.id.circle);
        imageZan=(ImageView) view.findViewById(R.id.image_zan);
        view.findViewById(R.id.comment_count_group).setOnClickListener(this);
        view.findViewById(R.id.more).setOnClickListener(this);
        view.findViewById(R.id.zan_group).setOnClickListener(this);
        content.setOnClickListener(this);
        // Screen width minus 68dp of side space. For example, a 1080px screen at density 3 gives
        // 1080 - 204 = 876px, margin is 12px, and each thumbnail is (876 - 24) / 3 = 284px square.
        viewWidth = DeviceUtils.getScreenWidth(getContext()) - SystemUtils.convertDpToPixel(getContext(), 68);
        margin = SystemUtils.convertDpToPixel(getContext(), 4);
    }

	/**
	 * Opens the class named under "ezZoneCellContentAction" in plist if that key exists, otherwise
	 * ArticleDetailActivity, passing plist as "propreties" and the bound model as "data". If the
	 * named class cannot be found, only the stack trace is printed and nothing opens.
	 */
	public void detail() {
		if (plist != null && plist.getMap().containsKey("ezZoneCellContentAction")) {
			try {
				Class classz = Class.forName((String)plist.getMap().get("ezZoneCellContentAction"));
				Intent intent = new Intent(context, classz);
				intent.putExtra("propreties", plist);
				intent.putExtra("data", data);
				context.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(context, ArticleDetailActivity.class);
			intent.putExtra("propreties", plist);
			intent.putExtra("data", data);
			context.startActivity(intent);
		}
	}

    private FriendGroupItemModel1 data;


    // Splits a bracketed list of quoted items, dropping the quotes and backslashes.
    public List<String> imageString2List(String str) {
        List<String> list = new ArrayList<>();
        // Input starting with "[]" gives an empty list. Otherwise the outer brackets are cut off,
        // the rest is split on commas, and each item loses its first and last characters and then
        // every backslash, so ["a\/b.jpg","c.jpg"] gives a/b.jpg and c.jpg; items are assumed to
        // hold no commas.
        if (!str.startsWith("[]")) {
            String[] arr = str.substring(1, str.length() - 1).split(",");
            for (int i = 0; i < arr.length; i++) {
                String item = arr[i];
                list.add(item.substring(1, item.length() - 1).replace("\\", ""));
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        // Toggles the text between 100 and 6 visible lines and swaps the toggle label to match.
        if (v.getId() == R.id.shrink) {
            if (!flag) {
                content.setMaxLines(100);
                shrink.setText("收起");
                flag = true;
            } else {
                content.setMaxLines(6);
                shrink.setText("全文");
                flag = false;
            }
        } else if (v.getId() == R.id.report) {
            if (plist != null && plist.getMap().containsKey("ezZoneCellReportAction")) {
                try {
                    Class classz = Class.forName((String)plist.getMap().get("ezZoneCellReportAction"));
                    Intent intent = new Intent(context, classz);
                    intent.putExtra("uid", uid);
                    intent.putExtra("propreties", plist);
                    intent.putExtra("nid", nid);
                    context.startActivity(intent);
                    dialog.dismiss();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(context, ReportActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("propreties", plist);
                intent.putExtra("nid", nid);
                context.startActivity(intent);
                dialog.dismiss();
            }
        } else if (v.getId() == R.id.delete) {
        	// The busy dialog is closed in both callbacks. On success, a DeleteNodeEvent is posted
        	// for subscribers to react to. The "more" dialog is dismissed at once without waiting
        	// for the server.
        	utils.showBusyDialog(context);
			new EZDrupalEntity("node", nid).deleteNode(new Callback() {

				@Override
				public void failure(RetrofitError error) {
					SystemUtils.show_msg(context, "删除失败" + error.toString());
					Log.e("ee", error.toString());
					utils.dismissBusyDialog();
				}

				@Override
				public void success(Object o, Response response) {
					SystemUtils.show_msg(context, "删除成功!");
					EventBus.getDefault().post(new DeleteNodeEvent());
					utils.dismissBusyDialog();
				}
			});
            dialog.dismiss();
        } else if (v.getId() == R.id.comment_count_group) {
            detail();
        } else if (v.getId() == R.id.content) {
            detail();
        } else if (v.getId() == R.id.more) {
            // Only one action is offered: delete when the post's uid equals the logged-in user's
            // uid, report otherwise.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View moreView = inflater.inflate(R.layout.layout_more, null);
            Button report = (Button) moreView.findViewById(R.id.report);
            Button delete = (Button) moreView.findViewById(R.id.delete);
            if(!TextUtils.equals(uid,EzAuthHelper.getUid())){
                delete.setVisibility(View.GONE);
            }else{
            	report.setVisibility(View.GONE);
            }
            report.setOnClickListener(this);
            delete.setOnClickListener(this);
            dialog = builder.setView(moreView).show();
        }else if(v.getId()==R.id.zan_group){
        	// isPraise flips before the request is sent; the icon and the count change only in
        	// zan's success callback.
        	if(isPraise){
        		isPraise=false;
        		zan("unflag");
        	}else{
        		isPraise=true;
        		zan("flag");
        	}
        }
    }

	@Override
	public void setContentData(Object data) {
		MapItem item = (MapItem) data;
		Map<String, Object> map = item.getMap();
		FriendGroupItemModel1 itemModel = new FriendGroupItemModel1();
		if (map.containsKey("usercompany")) {
			Object usercompany = map.get("usercompany");
			itemModel.usercompany = usercompany.toString().equals("[]") ? "" : map.get("usercompany").toString();
		}
		if (map.containsKey("useremail")) {
			Object useremail = map.get("useremail");
			itemModel.useremail = useremail.toString().equals("[]") ? "" : map.get("useremail").toString();
		}
		if (map.containsKey("contentText")) {
			Object contentText = map.get("contentText");
			itemModel.contentText = contentText.toString().equals("[]") ? "" : map.get("contentText").toString();
		}
		if (map.containsKey("userIdText")) {
			Object userIdText = map.get("userIdText");
			itemModel.userIdText = userIdText.toString().equals("[]") ? "" : map.get("userIdText").toString();
		}
		if (map.containsKey("userNameText")) {
			Object userNameText = map.get("userNameText");
			itemModel.userNameText = userNameText.toString().equals("[]") ? "" : map.get("userNameText").toString();
		}
		if (map.containsKey("userHeaderImageName")) {
			Object userHeaderImageName = map.get("userHeaderImageName");
			itemModel.userHeaderImageName = userHeaderImageName.toString().equals("[]") ? "" : map.get("userHeaderImageName").toString();
		}
		if (map.containsKey("CommentCnt")) {
			Object CommentCnt = map.get("CommentCnt");
			itemModel.CommentCnt = CommentCnt.toString().equals("[]") ? "" : map.get("CommentCnt").toString();
		}
		if (map.containsKey("title")) {
			Object title = map.get("title");
			itemModel.title = title.toString().equals("[]") ? "" : map.get("title").toString();
		}
		if (map.containsKey("time")) {
			Object time = map.get("time");
			itemModel.time = time.toString().equals("[]") ? "" : map.get("time").toString();
		}
		if (map.containsKey("nid")) {
			Object nid = map.get("nid");
			itemModel.nid = nid.toString();
		}
		if (map.containsKey("FlagCounter")) {
			Object FlagCounter = map.get("FlagCounter");
			itemModel.FlagCounter = FlagCounter.toString();
		}else{
			itemModel.FlagCounter = "0";
		}
		if (map.containsKey("isFlagged")) {
			Object isFlagged = map.get("isFlagged");
			itemModel.isFlagged = Integer.parseInt(isFlagged.toString());
		}

		if (map.containsKey("userdepart")) {
			Object userdepart = map.get("userdepart");
			itemModel.userdepart = string2List(userdepart.toString());
		}

		if (map.containsKey("imageArray")) {
			Object imageArray = map.get("imageArray");
			itemModel.imageArray = imageString2List(imageArray.toString());
		}
		if (map.containsKey("imageArrayOriginal")) {
			Object imageArrayOriginal = map.get("imageArrayOriginal");
			itemModel.imageArrayOriginal = imageString2List(imageArrayOriginal.toString());
		}
		if (map.containsKey("departmentMarkText")) {
			Object departmentMarkText = map.get("departmentMarkText");
			itemModel.departmentMarkText = string2List(departmentMarkText.toString());
		}

		if (map.containsKey("interestMarkText")) {
			Object interestMarkText = map.get("interestMarkText");
			itemModel.interestMarkText = string2List(interestMarkText.toString());
		}
		setData(itemModel);
	}

    /**
     * Call setContentData or setData before any click handler that reads data, uid or nid.
     */
    public void setData(FriendGroupItemModel1 data1) {
		this.data = data1;
		uid = data1.userIdText;
		nid=data1.nid;
		// Only 0 and 1 change isPraise and the icon; any other value leaves both as the earlier
		// binding left them.
		if(data1.isFlagged==0){
			isPraise=false;
			imageZan.setImageResource(R.drawable.zhan_nor);
		}else if(data1.isFlagged==1){
			isPraise=true;
			imageZan.setImageResource(R.drawable.zan_pre);
		}
		Object  contentText=data1.contentText;
	
		// If contentText is neither a list nor a String, allcontent keeps the value from the
		// previous binding.
		if(contentText instanceof ArrayList<?>){
			allcontent="";
		}else if(contentText instanceof String){
			allcontent=(String) contentText;
		}
		if(TextUtils.isEmpty(allcontent)){
			content.setVisibility(View.GONE);
		}else{
			content.setVisibility(View.VISIBLE);
		}
		
		
		data1.contentText = allcontent;
		if (!TextUtils.isEmpty(data1.time))
			time.setText(EditTextUtils.formatDate(data1.time));
		// The time is parsed with month names in the default locale. If parsing fails, timeline
		// keeps its previous text.
		SimpleDateFormat format = new SimpleDateFormat("yyyy MMM dd HH:mm:ss");
		try {
			Date date = format.parse(data1.time);
			Long time = date.getTime();
			Long nowtime = new Date().getTime();
			Long ageMillis = nowtime - time;
			// Ages are measured in elapsed milliseconds, not calendar days: up to 24 hours shows
			// 今天 and up to 48 hours shows 昨天. The products, such as 172,800,000, fit in an int.
			if (ageMillis <= 24 * 3600 * 1000) {
				timeline.setText("今天");
			} else if (ageMillis <= 2 * 24 * 3600 * 1000) {
				timeline.setText("昨天");
			} else {
				// Older posts show a two-digit day followed by the month and 月, with characters 2
				// to 4 at half size. For 5 March the text is "053月" and the span covers "3月"; for
				// 12 November it is "1211月" and the span covers only "11".
				String datenumber = date.getDate() + "";
				String monthnumber =(date.getMonth()+1) + "";
				if (datenumber.length() == 1) {
					datenumber = "0" + datenumber;
					SpannableString styledText = new SpannableString(datenumber+monthnumber+"月");
					styledText.setSpan(new RelativeSizeSpan(0.5f), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					timeline.setText(styledText);
				}else{
					SpannableString styledText = new SpannableString(datenumber+monthnumber+"月");
					styledText.setSpan(new RelativeSizeSpan(0.5f), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					timeline.setText(styledText);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		comment.setText(data1.CommentCnt);
		if (data1.FlagCounter != null) {
			zanNum.setText(data1.FlagCounter);
		}else{
			zanNum.setText("0");
		}
		username = data1.userNameText;
		name.setText(username);
		// Departments are joined with " | ", so [A, B] gives "A | B". A null or empty list hides
		// the label.
		String departmentMark = "";
		if (data1.userdepart != null) {
			if (data1.userdepart.size() == 0) {
				group.setVisibility(View.GONE);
			} else {
				group.setVisibility(View.VISIBLE);
				for (int i = 0; i < data1.userdepart.size(); i++) {
					if (i == (data1.userdepart.size() - 1)) {
						departmentMark += data1.userdepart.get(i);
					} else {
						departmentMark += data1.userdepart.get(i) + " | ";
					}
				}
			}
			group.setText(departmentMark);
		} else
			group.setVisibility(View.GONE);
		// Interests are joined with a bare comma, so [x, y] gives "x,y"; an empty or null list
		// hides the label.
		String interestMark = "";
		if (data1.interestMarkText != null && data1.interestMarkText.size() != 0) {
			interest.setVisibility(View.VISIBLE);
			for (int i = 0; i < data1.interestMarkText.size(); i++) {
				if (i == (data1.interestMarkText.size() - 1)) {
					interestMark += data1.interestMarkText.get(i);
				} else {
					interestMark += data1.interestMarkText.get(i) + ",";
				}
			}
		} else {
			interest.setVisibility(View.GONE);
		}
		interest.setText(interestMark);

		// When the text needs more than six lines, it starts folded with the 全文 toggle shown; flag
		// is reset so a reused cell does not stay expanded.
		if (DeviceUtils.measureLineNum(context, content, allcontent) > 6) {
			shrink.setVisibility(View.VISIBLE);
			content.setMaxLines(6);
			shrink.setText("全文");
			flag = false;
			shrink.setOnClickListener(this);
		} else {
			shrink.setVisibility(View.GONE);
		}
		// Empty text or text equal to "[]" is not set here; the view was already hidden above.
		if (allcontent == null || allcontent.equals("") || "[]".equals(allcontent)) {

		} else {
			content.setText(EditTextUtils.getEmotion(context, allcontent));
		}
		// Clearing first stops thumbnails from a previous binding from building up when the cell
		// is rebound.
		gridLayout.removeAllViews();
		String[] images = new String[data1.imageArray.size()]; 
		for (int i = 0; i < data1.imageArray.size(); i++) {
			String str = data1.imageArray.get(i);
			// The viewer gets the full-size URLs while the grid shows imageArray, so
			// imageArrayOriginal needs at least as many entries as imageArray.
			images[i]= data1.imageArrayOriginal.get(i);
			View view = LayoutInflater.from(getContext()).inflate(R.layout.item_drawee, gridLayout, false);
			view.setTag(i);
			GridLayout.LayoutParams params = (GridLayout.LayoutParams) view.getLayoutParams();
			params.width = (viewWidth - margin * 2) / 3;
			params.height = (viewWidth - margin * 2) / 3;
			params.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
			gridLayout.addView(view);
			((SimpleDraweeView)view).setImageURI(Uri.parse(str));
			// A final copy of i is captured so each thumbnail opens the viewer at its own
			// position.
			final int index = i;
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = ImageScanActivity2.newIntent(EzMyGroupZoneCell.this.getContext(), images, index);
					EzMyGroupZoneCell.this.getContext().startActivity(intent);
				}
			});
		}

	}

	String allcontent;

	@Override
	public void setPlist(MapItem plist) {
		this.plist = plist;
	}

    /**
     * Empty or null text gives 0; non-numeric text throws NumberFormatException.
     */
    public int string2Int(String str) {
        return TextUtils.isEmpty(str) ? 0 : Integer.parseInt(str);
    }

    /**
     * Same parsing as imageString2List, except backslashes are kept: ["x","y"] gives x and y.
     */
    public List<String> string2List(String str) {
        List<String> list = new ArrayList<>();
        if (!str.startsWith("[]")) {
            String[] arr = str.substring(1, str.length() - 1).split(",");
            for (int i = 0; i < arr.length; i++) {
                String item = arr[i];
                list.add(item.substring(1, item.length() - 1));

            }
        }
        return list;
    }
	/**
	 * action is "flag" or "unflag". On failure, isPraise goes back to its value before the tap
	 * ("unflag" means it had been true). On success, the shown count is changed by one starting
	 * from the TextView's text, while the model's FlagCounter and isFlagged are updated separately
	 * so a later rebind shows the same values.
	 */
	public void zan(final String action) {
		EzZoneHelper.parise("dianzan", nid, action, new Callback<String>() {

			@Override
			public void failure(RetrofitError error) {
				Log.e("failureerror", error.toString());
				isPraise = action.equals("unflag");
			}

			@Override
			public void success(String s, Response response) {
				EventBus.getDefault().post(new PariseEvent());
				String numstr = zanNum.getText().toString().trim();
				int num = string2Int(numstr);
				int countnumber=0;
				if (action.equals("flag")) {
					zanNum.setText(num + 1 + "");
					imageZan.setImageResource(R.drawable.zan_pre);
					countnumber=string2Int(data.FlagCounter)+1;
					data.isFlagged = 1;
				} else if (action.equals("unflag")) {
					zanNum.setText(num - 1 + "");
					imageZan.setImageResource(R.drawable.zhan_nor);
					countnumber=string2Int(data.FlagCounter)-1;
					data.isFlagged=0;
				}
				data.FlagCounter=countnumber+"";
			}
		});
	}
}
