/*
 * A RecyclerView adapter base for video-call windows: it holds one UserStatusData per window in
 * mUsers, which subclasses fill through customizedInit and refresh through their notifyUiChanged.
 * Each entry is bound to an inflated container sized mItemWidth by mItemHeight. A null status
 * shows the user's SurfaceView and forwards double taps to the listener, while status 3 hides the
 * video and shows a mask with an avatar found in the contact cache supplied by setUserCache.
 * Per-user VideoInfoData lives in a lazily created map that cleanVideoInfo discards.
 */
package com.ez08.module.agore.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ez08.drupal.EzDrupalUser;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 视频窗口列表的适配器基类。
 * 列表数据保存在mUsers中，由子类在customizedInit(HashMap<Integer, SurfaceView> uids, boolean init)中填充。
 */
public abstract class VideoWindowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final Logger log = LoggerFactory.getLogger(VideoWindowsAdapter.class);

    protected final ArrayList<UserStatusData> mUsers;

    protected final ArrayList<EzDrupalUser> mCache;    //联系人缓存列表，用于显示头像

    protected final LayoutInflater mInflater;   //布局加载器

    protected final Context mContext;

    protected int mItemWidth;

    protected int mItemHeight;

    protected int mLocalUid;

    protected HashMap<Integer, VideoInfoData> mVideoInfo;

    protected final VideoViewEventListener mListener;

    public int bigUid = -1;

    /**
     * Overwritten with the inflated container's child count each time a holder is created; here it
     * is only logged.
     */
    private int mDefaultChildItem = 0;  //容器子节点数目

    public VideoWindowsAdapter(Context ctx, int localUid, HashMap<Integer, SurfaceView> uids, VideoViewEventListener listener) {
        mContext = ctx;
        // The context must be an Activity, or this cast throws ClassCastException.
        mInflater = ((Activity) ctx).getLayoutInflater();
        mLocalUid = localUid;
        mListener = listener;
        mUsers = new ArrayList<>();
        mCache = new ArrayList<>();
        // customizedInit runs here, before a subclass constructor body, so subclass fields set in
        // that body are not yet assigned when it runs.
        init(uids);
    }

    private void init(HashMap<Integer, SurfaceView> uids) {
        mUsers.clear();

        /**由子类填充参与者列表*/
        customizedInit(uids, true);
    }

    public void addVideoInfo(int uid, VideoInfoData v) {
        // After cleanVideoInfo the next add starts a fresh map; adding the same uid again replaces
        // its entry.
        if (mVideoInfo == null) mVideoInfo = new HashMap<>();

        mVideoInfo.put(uid, v);
    }

    public void cleanVideoInfo() {
        mVideoInfo = null;
    }

    protected abstract void customizedInit(HashMap<Integer, SurfaceView> uids, boolean force);

    public abstract void notifyUiChanged(HashMap<Integer, SurfaceView> uids, int uidExtra, int uidSpecial, HashMap<Integer, Integer> status, HashMap<Integer, Integer> volume);

    @Override
    public int getItemCount() {
        log.debug("getItemCount " + mUsers.size());
        return mUsers.size();
    }

    @Override
    public long getItemId(int position) {
        UserStatusData user = mUsers.get(position);

        SurfaceView surface = user.mView;

        // Every listed user must still hold a surface, because the item id depends on it.
        if (surface == null) {
            throw new NullPointerException("SurfaceView destroyed for user " + user.mUid + " " + user.mStatus + " " + user.mVolume);
        }

        // The id joins the uid text with the surface's identity hash, e.g. uid 12 and hash 345
        // give "12345".hashCode(), so the same user with a new SurfaceView gets a new id.
        return (String.valueOf(user.mUid) + System.identityHashCode(surface)).hashCode();
    }

    /**初始化视图容器*/
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        com.ez08.module.agore.Logger.e("onCreateViewHolder");
        ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.video_view_container, parent, false);
        // Sizes are read at creation time; onBindViewHolder applies them again because a recycled
        // holder may carry older sizes.
        layout.getLayoutParams().width = mItemWidth;
        layout.getLayoutParams().height = mItemHeight;

        mDefaultChildItem = layout.getChildCount();  //容器子节点数目

        return new VideoUserStatusHolder(layout);
    }

    private EzDrupalUser getUserById(int id) {
        // Linear scan returning the first cached user with a matching uid, or null when none
        // matches.
        for (int i = 0; i < mCache.size(); i++) {
            if (mCache.get(i).getIntegerUid() == id) {
                return mCache.get(i);
            }
        }
        return null;
    }

    /**状态为空时显示视频画面并监听双击；状态为3时隐藏视频画面，显示遮罩和头像*/
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.e("VideoViewAdapter","onBindViewHolder");
        VideoUserStatusHolder viewHolder = (VideoUserStatusHolder) holder;

        final UserStatusData user = mUsers.get(position);

        com.ez08.module.agore.Logger.e("onBindViewHolder uid" + user.mUid);

        View typedConvertView = viewHolder.rootView;
        typedConvertView.getLayoutParams().width = mItemWidth;
        typedConvertView.getLayoutParams().height = mItemHeight;

        log.debug("onBindViewHolder " + position + " " + user + " " + viewHolder + " " + viewHolder.itemView + " " + mDefaultChildItem);

        if (user.mStatus == null) {
            FrameLayout surfaceParentLayout = viewHolder.surfaceParentLayout;
            surfaceParentLayout.setVisibility(View.VISIBLE);

            surfaceParentLayout.setOnTouchListener(new OnDoubleTapListener(mContext) {
                @Override
                public void onSingleTapUp() {
                }

                @Override
                public void onDoubleTap(View v, MotionEvent e) {
                    if (mListener != null) {
                        mListener.onItemDoubleClick(v, user);
                    }
                }
            });

            SurfaceView target = user.mView;

            VideoViewAdapterUtil.stripView(target);

            // Index 0 puts the surface beneath the frame's other children, stretched to fill it.
            surfaceParentLayout.addView(target, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            viewHolder.mMaskView.setVisibility(View.GONE);
        } else if (user.mStatus.equals(new Integer(3))) {
            viewHolder.surfaceParentLayout.setVisibility(View.GONE);
            viewHolder.mMaskView.setVisibility(View.VISIBLE);
            viewHolder.mAvatar.setVisibility(View.VISIBLE);
            EzDrupalUser cachedUser = getUserById(user.mUid);
            // When the uid is not cached, the avatar keeps its previous image.
            if (cachedUser != null) {
                viewHolder.mAvatar.setImageURI(Uri.parse(cachedUser.getPicture()));
            }
        }

        // Runs for every status, including those that matched neither branch.
        VideoViewAdapterUtil.renderExtraData(mContext, user, viewHolder);
    }

    public void setLocalUid(int mUid) {
        this.mLocalUid = mUid;
    }

    public void setUserCache(List<EzDrupalUser> userCache) {
        // Appends without removing duplicates; getUserById returns the earliest match.
        mCache.addAll(userCache);
    }
}
