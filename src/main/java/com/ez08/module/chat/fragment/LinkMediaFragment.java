/*
 * Lists the link messages of one chat, those whose getContain_pic() is 2, and lets the user open a
 * link in another app or select and delete entries. Message text comes from IMDao's chat history
 * and is wrapped in Media objects. LinkGridAdapter keeps its own list of the same objects for the
 * ListView. MediaActivity.LinkStateEvent switches between browse mode (state true), where a row
 * tap fires ACTION_VIEW, and selection mode, where the delete bar appears and row taps flip marks.
 * Pressing delete removes the marked messages, reloads the history and notifies other screens.
 */
package com.ez08.module.chat.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.MediaActivity;
import com.ez08.module.chat.bean.DeleteSucEvent;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.database.IMDao;
import com.ez08.tools.SystemUtils;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

public class LinkMediaFragment extends Fragment implements View.OnClickListener{
    /**
     * getInstance sets it, and onCreate always overwrites it from the arguments, so a recreated
     * fragment still knows its conversation.
     */
    String chatId;
    ListView listView;
    LinkGridAdapter adapter;
    ImageView delete;//删除
    RelativeLayout stateBar;//状态栏
    /**
     * Shares its Media objects with the adapter's list, so marks set in rows are what
     * getSelectedId reads.
     */
    List<Media> dataList = new ArrayList<>();
    /**
     * true is browse mode and false is selection mode. getView and the row listeners read it each
     * time they run.
     */
    boolean state = true;
    /**
     * chatId is only set here (and kept in the arguments), and onCreateView reads it to load the
     * history, so instances should come from this factory.
     */
    public static LinkMediaFragment getInstance(String chatId){
        LinkMediaFragment fragment = new LinkMediaFragment();
        fragment.chatId = chatId;
        Bundle args = new Bundle();
        args.putString("chatId", chatId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * msgIds of the marked entries in list order; the list is empty when none are marked.
     */
    private List<String> getSelectedId() {
        List<String> selectedId = new ArrayList<String>();
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isSelected()) {
                selectedId.add(dataList.get(i).getMsgId());
            }
        }
        return selectedId;

    }

    @Override
    public void onClick(View v) {
        // Order: delete each marked message, re-read the history filtered to value 2, notify, show
        // a toast, then hand the new list to the adapter. The new Media objects mean every mark is
        // cleared, while state stays false.
        if (v == delete) {
            IMDao dao = IMDao.getInstance(getContext());
            List<String> msgIds = getSelectedId();
            for (int i = 0; i < msgIds.size(); i++) {
                dao.deleteMsg(msgIds.get(i));
            }
            List<EzChatMessage> messages = IMDao.getInstance(getContext()).getChatHistory(EzAuthHelper.getUid(), chatId);
            dataList.clear();
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getContain_pic() == 2) {
                    Media media = new Media();
                    media.setText(messages.get(i).getTextIfExist());
                    media.setMsgId(messages.get(i).getMsg_id());
                    dataList.add(media);
                }
            }
            // Other screens learn of the change from this local broadcast and the DeleteSucEvent
            // posted next.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("im.action.message.received"));
            EventBus.getDefault().post(new DeleteSucEvent());
            SystemUtils.show_msg(getContext(), "删除成功");
            adapter.updateItems(dataList);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments on every create restores chatId when the system recreates the
        // fragment without calling getInstance.
        if (getArguments() != null) {
            chatId = getArguments().getString("chatId");
        }
        // Paired with unregister in onDestroy. While registered, EventBus calls onEventMainThread
        // on the main thread.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_link_media,null);
        listView = ((ListView) view.findViewById(R.id.listView));
        stateBar = ((RelativeLayout) view.findViewById(R.id.state_bar));
        delete = ((ImageView) view.findViewById(R.id.delete));

        delete.setOnClickListener(this);

        // The fragment starts in browse mode, so the delete bar stays hidden until a
        // LinkStateEvent with state false arrives.
        stateBar.setVisibility(View.GONE);

        List<EzChatMessage> messages = IMDao.getInstance(getContext()).getChatHistory(EzAuthHelper.getUid(), chatId);
        dataList.clear();
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getContain_pic() == 2) {
                Media mediaLink = new Media();
                mediaLink.setText(messages.get(i).getTextIfExist());
                mediaLink.setMsgId(messages.get(i).getMsg_id());
                dataList.add(mediaLink);
            }
        }

        // A transparent selector hides the default press highlight; the mark icon shows selection
        // instead.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        adapter = new LinkGridAdapter(dataList);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Leaving selection mode clears every mark. notifyDataSetChanged makes getView hide or redraw
     * the mark icons for the new mode.
     */
    public void onEventMainThread(MediaActivity.LinkStateEvent event) {
        state = event.isState();
        if (state) {
            for (Media item : dataList) {
                item.setSelected(false);
            }
            stateBar.setVisibility(View.GONE);
        } else {
            stateBar.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        System.out.println("当前选择数 ：" + getSelectedId().size());
    }
    public class LinkGridAdapter extends BaseAdapter{

        /**
         * The adapter's own list of the fragment's Media objects. Only the constructor and
         * updateItems change it.
         */
        List<Media> dataList = new ArrayList<>();
        private String[] texts;

        class Holder{
            private TextView tv;
            private  LinearLayout layout;
            private ImageView selected;
        }

        public LinkGridAdapter(List<Media> dataList) {
            this.dataList.addAll(dataList);
            texts = new String[this.dataList.size()];
            for (int i = 0; i < this.dataList.size(); i++) {
                texts[i] = this.dataList.get(i).getText();
            }
        }

        @Override
        public int getCount() {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Holder holder ;

            // Row views are recycled. Lookups run once per inflated row, and later calls reuse the
            // Holder stored as the tag.
            if (convertView == null){
                holder = new Holder();
                convertView = View.inflate(getContext(), R.layout.item_link_media, null);
                holder.tv = ((TextView) convertView.findViewById(R.id.text));
                holder.layout = ((LinearLayout) convertView.findViewById(R.id.parentLayout));
                holder.selected = ((ImageView) convertView.findViewById(R.id.isselected));
                convertView.setTag(holder);
            } else {
                holder = ((Holder) convertView.getTag());
            }
            final Media item = dataList.get(position);
            holder.tv.setTag(item);

            // The icon's visibility follows the mode and its image follows the item flag, so a
            // recycled row always shows the current item's state. For example, in selection mode
            // an unmarked item shows picture_unselected.
            if (state) {
                holder.selected.setVisibility(View.GONE);
            } else {
                holder.selected.setVisibility(View.VISIBLE);
                holder.selected.setImageResource(item.isSelected()
                        ? R.drawable.pictures_selected
                        : R.drawable.picture_unselected);
            }
            holder.tv.setText(dataList.get(position).getText());
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (state) {
                        // The text is parsed as a URI and handed to any app that handles
                        // ACTION_VIEW. If no app handles it, the ActivityNotFoundException is
                        // caught and printed, so the tap does nothing.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(item.getText());
                        intent.setData(content_url);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The flag and the icon are flipped together, keeping the row in step with
                        // what getSelectedId returns.
                        if (item.isSelected()) {
                            item.setSelected(false);
                            holder.selected.setImageResource(R.drawable.picture_unselected);
                            System.out.println("当前选择数 ：" + getSelectedId().size());
                        } else {
                            item.setSelected(true);
                            holder.selected.setImageResource(R.drawable.pictures_selected);
                            System.out.println("当前选择数 ：" + getSelectedId().size());
                        }
                    }
                }
            });

            return convertView;
        }
        /**
         * null is ignored. Otherwise the list and the text array are replaced together and the
         * list is redrawn.
         */
        public void updateItems(List<Media> updateItems) {
            if (updateItems != null) {
                dataList.clear();
                dataList.addAll(updateItems);
                texts = new String[updateItems.size()];
                for (int i = 0; i < updateItems.size(); i++) {
                    texts[i] = updateItems.get(i).getText();
                }

                notifyDataSetChanged();
            }

        }

    }

    /**
     * One row: text is the message text, also used as the link to open, and msgId is the message
     * to delete. isSelected is the mark used in selection mode.
     */
    public class Media{
        boolean isSelected = false;
        String text;
        String msgId;

        public String getMsgId() {
            return msgId;
        }

        public String getText() {
            return text;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
