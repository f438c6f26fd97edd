/*
 * Shows a user's profile card. The name and avatar come from the caller, while the company and
 * departments are fetched by uid after the view is created and filled in from the first model in
 * the JSON reply. getInstance sets the fields directly and also stores the same values in the
 * argument bundle. onCreateView reads the bundle only while uid is still null, which restores the
 * values when the framework recreates the fragment from its arguments. A click on the avatar opens
 * an image viewer, the zone button opens either a configured activity class or MyMainActivity1,
 * and the message and voice buttons finish the host activity.
 */
package com.ez08.module.qz17.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.qz17.activity.MyMainActivity1;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.GroupUserInfoModel;
import com.ez08.tools.MapItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.zs.app.R;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PersonDetailFragment extends Fragment implements View.OnClickListener{

    TextView txtName;
    TextView company;
    TextView department;
    /**
     * The avatar image, which is also the click target that opens the viewer.
     */
    SimpleDraweeView userInfo;

    String name;
    String url;
    String uid;

    private MapItem plist;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, and it then
     * relies on the arguments bundle.
     */
    public PersonDetailFragment() {

    }


    public static  PersonDetailFragment getInstance(String name, String url,String uid, MapItem plist){

        PersonDetailFragment detailFragment = new PersonDetailFragment();
        detailFragment.name = name;
        detailFragment.uid = uid;
        detailFragment.url = url;
        detailFragment.plist = plist;
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("url", url);
        args.putString("uid", uid);
        // plist travels in the bundle as a Serializable, so it survives recreation along with the
        // three strings.
        args.putSerializable("plist", plist);
        detailFragment.setArguments(args);

        return detailFragment;
    }

    public void zone() {

    }


    /**
     * Ignores a null or empty list and uses only the first model.
     */
    private void initData(List<GroupUserInfoModel> models) {
        if (models == null || models.isEmpty()) {
            return;
        }
        GroupUserInfoModel model = models.get(0);
        if (company != null) {
            company.setText(model.company);
        }

        if (model.Userdepart != null) {
            String department1 = "";
            // The separator goes only between entries. For example, ["Sales", "East"] gives "Sales
            // | East", and an empty list gives "".
            for (int i = 0; i < model.Userdepart.size(); i++) {
                Log.e("Userdepart", model.Userdepart.get(i));
                if (i == model.Userdepart.size() - 1){
                    department1 =department1+model.Userdepart.get(i);
                }else{
                    department1 =department1+model.Userdepart.get(i) + " | ";
                }
            }
            department.setText(department1);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.person_zone){
            // The value under "ezPersonAction" must be a fully qualified activity class name,
            // which is loaded by reflection. If that class is missing, the stack trace is printed
            // and nothing opens.
            if (plist != null && plist.getMap().containsKey("ezPersonAction")) {
                try {
                    Class cls = Class.forName((String) plist.getMap().get("ezPersonAction"));
                    Intent intent = new Intent(getActivity(),cls);
                    // The receiving activity must read the extra under the same key spelling,
                    // "propreties".
                    intent.putExtra("propreties", plist);
                    intent.putExtra("name",name);
                    intent.putExtra("headimage",url);
                    intent.putExtra("uid",uid);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // The default target when no custom action is configured.
                startActivity(MyMainActivity1.newIntent(getActivity(),uid,url,name));

            }

        } else if (id == R.id.send_message){
            // Message and voice both just close the host activity.
            getActivity().finish();

        } else if (id == R.id.send_voice){
            getActivity().finish();
            
        } else if (id == R.id.userinfo_photo){
            // The viewer receives a one-element array and starts at index 0.
            String[] imageUrls = new String[1];
            imageUrls[0] = url;
            startActivity(ImageScanActivity2.newIntent(getActivity(), imageUrls, 0));

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_detail, container, false);
        // Restores values from the arguments only when the direct fields were lost, since
        // getInstance sets both.
        if (uid == null && getArguments() != null) {
            name = getArguments().getString("name");
            url = getArguments().getString("url");
            uid = getArguments().getString("uid");
            plist = (MapItem) getArguments().getSerializable("plist");
        }

        userInfo = (SimpleDraweeView) view.findViewById(R.id.userinfo_photo);
        company = (TextView) view.findViewById(R.id.company);
        department = (TextView) view.findViewById(R.id.department);
        txtName = (TextView) view.findViewById(R.id.txt_name);

        userInfo.setOnClickListener(this);

        // Viewing one's own profile hides the message and voice buttons. This requires
        // EzAuthHelper.getUid() to be non-null.
        if (EzAuthHelper.getUid().equals(uid)) {
            View send_message = view.findViewById(R.id.send_message);
            send_message.setVisibility(View.GONE);
            View send_voice = view.findViewById(R.id.send_voice);
            send_voice.setVisibility(View.GONE);
        }

        // Listeners are attached even when the buttons are hidden; GONE views receive no clicks.
        view.findViewById(R.id.send_message).setOnClickListener(this);
        view.findViewById(R.id.send_voice).setOnClickListener(this);
        view.findViewById(R.id.person_zone).setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The avatar is loaded only when a URL is present.
        if (!TextUtils.isEmpty(url)){
            userInfo.setImageURI(Uri.parse(url));
        }
        txtName.setText(name);

        EzZoneHelper.showUserProFile(uid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {

                Gson gson = new Gson();
                // The reply must be a JSON array of profile objects.
                List<GroupUserInfoModel> models = gson.fromJson(s,
                        new TypeToken<List<GroupUserInfoModel>>() {
                        }.getType());
                initData(models);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure, both text fields show a failure message instead of staying blank.
                Log.e("error", error.toString());
                if (company != null) {
                    company.setText("获取失败");
                }
                if (department != null) {
                    department.setText("获取失败");
                }
            }
        });

    }
}
