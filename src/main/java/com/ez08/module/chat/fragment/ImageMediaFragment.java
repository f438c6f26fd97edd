/*
 * Shows the image messages of one chat as a four-column grid and lets the user open them in a
 * viewer or select and delete them. The fragment loads the chat history from IMDao and keeps one
 * Media entry per message whose getContain_pic() is 1. It hands that list to ImageGridAdapter,
 * which copies it. MediaActivity.ImageStateEvent switches between browse mode (state true) and
 * selection mode (state false), and the delete bar shows only in selection mode. The grid and the
 * fragment share the same Media objects, so a mark set by tapping a cell is what getSelectedId
 * finds when delete is pressed.
 */
package com.ez08.module.chat.fragment;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.MediaActivity;
import com.ez08.module.chat.bean.DeleteSucEvent;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.database.IMDao;
import com.ez08.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageMediaFragment extends Fragment implements View.OnClickListener{
    /**
     * Conversation whose history is listed. getInstance sets it, and onCreate restores it from the
     * arguments when it is null. It must be set before onCreateView queries IMDao.
     */
    String chatId;
    GridView gridView;
    ImageGridAdapter adapter;
    RelativeLayout stateBar;//状态栏
    ImageView delete;//删除
    /**
     * The fragment's own list. The adapter holds a separate list of the same Media objects, so
     * selection flags set by grid taps are visible here.
     */
    List<Media> dataList = new ArrayList<>();
    /**
     * true is browse mode, where taps open the viewer; false is selection mode, where taps toggle
     * the mark. Only ImageStateEvent changes it, and the adapter's click listeners read it at tap
     * time.
     */
    boolean state = true;

    /**
     * chatId is set here and kept in the arguments for recreation, and onCreateView reads it to
     * load the history, so instances should come from this factory.
     */
    public static ImageMediaFragment getInstance(String chatId) {
        ImageMediaFragment fragment = new ImageMediaFragment();
        fragment.chatId = chatId;
        Bundle args = new Bundle();
        args.putString("chatId", chatId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Collects the msgId of each marked Media in dataList order. When nothing is marked it returns
     * an empty list, and a delete press then removes nothing but still reloads and notifies.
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
        // Delete runs in a fixed order: remove each selected message from the database, then
        // re-read the history so the list shows what remains, then notify other screens and
        // refresh the grid. Rebuilding creates new Media objects, so every mark is cleared, while
        // state stays in selection mode.
        if (v == delete) {
            IMDao dao = IMDao.getInstance(getContext());
            List<String> msgIds = getSelectedId();
            for (int i = 0; i < msgIds.size(); i++) {
                dao.deleteMsg(msgIds.get(i));
            }
            List<EzChatMessage> messages = IMDao.getInstance(getContext()).getChatHistory(EzAuthHelper.getUid(), chatId);
            dataList.clear();
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getContain_pic() == 1) {
                    Media media = new Media();
                    media.setPath(messages.get(i).getImageIfExist());
                    media.setMsgId(messages.get(i).getMsg_id());
                    dataList.add(media);
                }
            }
            // A local broadcast and an EventBus DeleteSucEvent tell other parts of the app that
            // the stored messages changed.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("im.action.message.received"));
            EventBus.getDefault().post(new DeleteSucEvent());
            SystemUtils.show_msg(getContext(), "删除成功");
            // updateItems copies the rebuilt list into the adapter and rebuilds the path array the
            // viewer uses, so viewer positions keep matching grid positions.
            adapter.updateItems(dataList);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (chatId == null && getArguments() != null) {
            chatId = getArguments().getString("chatId");
        }
        // Paired with unregister in onDestroy. While registered, onEventMainThread receives
        // ImageStateEvent on the main thread.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_media, null);
        gridView = ((GridView) view.findViewById(R.id.gridview));
        stateBar = ((RelativeLayout) view.findViewById(R.id.state_bar));
        delete = ((ImageView) view.findViewById(R.id.delete));

        delete.setOnClickListener(this);

        // The fragment starts in browse mode, so the delete bar stays hidden until an
        // ImageStateEvent with state false arrives.
        stateBar.setVisibility(View.GONE);

        List<EzChatMessage> messages = IMDao.getInstance(getContext()).getChatHistory(EzAuthHelper.getUid(), chatId);
        dataList.clear();
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getContain_pic() == 1) {
                Media media = new Media();
                media.setPath(messages.get(i).getImageIfExist());
                media.setMsgId(messages.get(i).getMsg_id());
                dataList.add(media);
            }
        }

        // A transparent selector hides the default press highlight; the per-cell mark shows
        // selection instead.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        adapter = new ImageGridAdapter(dataList);
        gridView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Switching back to browse mode clears every mark, so a later selection starts empty.
     * notifyDataSetChanged then redraws the cells so their marks match the flags.
     */
    public void onEventMainThread(MediaActivity.ImageStateEvent event) {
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

    public class ImageGridAdapter extends BaseAdapter {

        /**
         * Image paths indexed like dataList. The tapped position is passed with them to
         * ImageScanActivity2, so the viewer can page through all images.
         */
        private String[] images;
        List<Media> dataList = new ArrayList<>();

        // 计算图片宽高
        int sw = SystemUtils.getScreenWidth(getContext()) - SystemUtils.convertDpToPixel(getContext(), 10);

        class Holder {
            private SimpleDraweeView iv;
            private ImageView selected;
        }

        /**
         * The adapter keeps its own list, so the fragment clearing and refilling its list leaves
         * the grid unchanged until updateItems is called.
         */
        public ImageGridAdapter(List<Media> dataList) {
            this.dataList.addAll(dataList);
            images = new String[this.dataList.size()];
            for (int i = 0; i < this.dataList.size(); i++) {
                images[i] = this.dataList.get(i).getPath();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;

            // Views are recycled. Sizing and view lookups run only on first inflation, and later
            // calls reuse the Holder stored as the tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(getContext(), R.layout.item_image_media, null);
                holder.iv = ((SimpleDraweeView) convertView.findViewById(R.id.image));

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iv.getLayoutParams();
                params.width = sw / 4;
                params.height = sw / 4;
                holder.iv.setLayoutParams(params);
                holder.selected = ((ImageView) convertView.findViewById(R.id.isselected));
                convertView.setTag(holder);
            } else {
                holder = ((Holder) convertView.getTag());
            }
            final Media item = dataList.get(position);
            holder.iv.setTag(item);

            // The mark's visibility follows the item's flag, so a recycled view never keeps
            // another item's mark.
            if (item.isSelected) {
                holder.selected.setVisibility(View.VISIBLE);
            } else {
                holder.selected.setVisibility(View.GONE);
            }
            // Paths containing "http" load as remote URIs; any other path loads as a local file.
            if (dataList.get(position).getPath().contains("http")) {
                holder.iv.setImageURI(Uri.parse(dataList.get(position).getPath()));
            } else {
                holder.iv.setImageURI(Uri.fromFile(new File(dataList.get(position).getPath())));
            }

            holder.iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // state is read at tap time, so a mode change applies to existing cells
                    // without rebinding listeners.
                    if (state) {
                        Intent intent = ImageScanActivity2.newIntent(getActivity(), images, position);
                        startActivity(intent);
                    } else {
                        // The mark's current visibility stands for the selected state. The mark
                        // and the item flag are flipped together.
                        if (holder.selected.isShown()) {
                            holder.selected.setVisibility(View.GONE);
                            item.setSelected(false);
                            System.out.println("当前选择数 ：" + getSelectedId().size());
                        } else {
                            holder.selected.setVisibility(View.VISIBLE);
                            item.setSelected(true);
                            System.out.println("当前选择数 ：" + getSelectedId().size());
                        }
                    }

                }
            });

            return convertView;
        }

        /**
         * null input is ignored. Otherwise the list and the path array are replaced together and
         * the grid is redrawn.
         */
        public void updateItems(List<Media> updateItems) {
            if (updateItems != null) {
                dataList.clear();
                dataList.addAll(updateItems);
                images = new String[updateItems.size()];
                for (int i = 0; i < updateItems.size(); i++) {
                    images[i] = updateItems.get(i).getPath();
                }

                notifyDataSetChanged();
            }

        }

    }

    /**
     * One grid entry: path is a URL or a file path, msgId is the message to delete, and isSelected
     * is the mark used in selection mode.
     */
    public class Media {
        boolean isSelected = false;
        String path;
        String msgId;

        public String getMsgId() {
            return msgId;
        }

        public String getPath() {
            return path;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }

}
