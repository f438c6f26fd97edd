/*
 * Shows a contact list sorted by pinyin, with an alphabet side bar for jumping, a search box that
 * filters rows, and optional selection up to a set count with a strip of chosen contacts. Callers
 * pass a HashMap to setContentData, which sorts the data, builds the side-bar letters and then
 * calls initData to create the adapter and wire the listeners. Views are looked up once in init
 * during construction. Selection state lives in the adapter's Integer-to-Boolean map, keyed by
 * index in the sorted source list; getSelectedDataList rebuilds selectedDataList from it, and each
 * selection change redraws the chosen-contacts strip.
 */
package com.ez08.module.chat.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.module.chat.EZContactsInterface;
import com.ez08.module.chat.adapter.EZContactsListViewAdapter;
import com.ez08.module.chat.tools.CharacterParser;
import com.ez08.module.chat.tools.EzContactsPinyinComparator;
import com.ez08.tools.PinyinTool;
import com.ez08.view.EzCustomView;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EzContactsListView extends LinearLayout implements EzCustomView {
    protected EZContactsListViewAdapter adapter;
    protected CharacterParser characterParser;
    private TextView dialog;
    private EzContactsPinyinComparator pinyinComparator;
    private ClearEditText mClearEditText;
    /**
     * Sorted in place by setContentData; positions in this list are the keys of hashMap.
     */
    private List<EZContactsInterface> sourceDataList;
    /**
     * Handed to the adapter when it is created and may be replaced by the caller's "selectedList";
     * getSelectedDataList clears and refills this same instance.
     */
    private List<EZContactsInterface> selectedDataList;
    /**
     * First pinyin letter of each contact, parallel to sourceDataList, used only to derive the
     * side-bar letters.
     */
    private List<String> list;
    private SideBar sideBar;
    private String ezLayout;
    private String ezSelectedLayout;
    /**
     * The adapter's selection map: key is the index in sourceDataList, not the row position in a
     * filtered list.
     */
    private HashMap<Integer, Boolean> hashMap;
    private ListView sortListView;
    private RelativeLayout empty_layout;
    private TextView txt_empty;
    private LinearLayout ll_search;
    /**
     * Maximum number of selectable contacts; 0 or less turns off selection on tap, and 1 makes a
     * tap on another contact replace the current choice.
     */
    private int num;
    private AutoLinefeedLayout ll_checked_contacts;
    private boolean ifShowCheckedContacts;
    private boolean ifShowBack;
    private LinearLayout ll_checked_contacts_parent;
    private ImageView iv_back;
    private OnItemClickListener itemClickListener;

    public EzContactsListView(Context context) {
        this(context, null);
    }

    public EzContactsListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EzContactsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(
                R.layout.layout_ezcontacts_view, this, true);
        this.init();
    }
    
    /**
     * Adds 0.5 before truncating so the result rounds to nearest, e.g. 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28 px.
     */
    private int calculateDpToPx(int padding_in_dp) {  
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (padding_in_dp * scale + 0.5f);
    }  

    /**
     * A contact matches when its words contain the filter text or when characterParser.getSelling
     * of its words starts with it; both checks are case-sensitive. An empty filter shows the whole
     * source list.
     */
    private void filterData(String filterStr) {
        List filterList = new ArrayList();
        if (TextUtils.isEmpty(filterStr)) {
            filterList = this.sourceDataList;
        } else {
            filterList.clear();

            String words;
            for (Iterator iterator = this.sourceDataList.iterator(); iterator.hasNext();) {
                EZContactsInterface contact = (EZContactsInterface) iterator.next();
                words = contact.getWords();
                if (words.contains(filterStr)
                        || this.characterParser.getSelling(words).startsWith(filterStr)) {
                    filterList.add(contact);
                }
            }
        }

        // Keeps the filtered rows in the same pinyin order as the full list before handing them to
        // the adapter.
        Collections.sort(filterList, this.pinyinComparator);
        this.adapter.updateListView(filterList);
    }

    /**
     * Takes the first character after trimming and upper-cases it; anything outside A-Z maps to
     * "#", e.g. "zhang" gives "Z" and "3li" gives "#". The trimmed string must not be empty, or
     * substring throws.
     */
    private String getAlpha(String str) {
        String firstLetter = str.trim().substring(0, 1).toUpperCase();
        return firstLetter.matches("[A-Z]") ? firstLetter : "#";
    }

    /**
     * Runs from the constructor right after inflating layout_ezcontacts_view, so every id looked
     * up here comes from that layout.
     */
    private void init() {
        this.characterParser = CharacterParser.getInstance();
        this.pinyinComparator = new EzContactsPinyinComparator();
        this.sideBar = (SideBar) this.findViewById(R.id.sidrbar);
        this.dialog = (TextView) this.findViewById(R.id.dialog);
        this.txt_empty = (TextView) this.findViewById(R.id.txt_empty);
        this.empty_layout =
                (RelativeLayout) this.findViewById(R.id.empty_layout);
        this.ll_search = (LinearLayout) this.findViewById(R.id.ll_search);
        this.sideBar.setTextView(this.dialog);
        this.sortListView = (ListView) this.findViewById(R.id.lv);
        this.selectedDataList = new ArrayList();
        this.ll_checked_contacts =
                (AutoLinefeedLayout) this
                        .findViewById(R.id.ll_checked_contacts);
        this.ll_checked_contacts_parent =
                (LinearLayout) this
                        .findViewById(R.id.ll_checked_contacts_parent);
        this.iv_back = (ImageView) this.findViewById(R.id.iv_back);
        this.iv_back.setOnClickListener(new View.OnClickListener() {

            // Casts the context to Activity, so the view must be created with an Activity context
            // for the back button to work.
            @Override
            public void onClick(View v) {
                ((Activity) (EzContactsListView.this.getContext())).finish();
            }
        });
    }

    /**
     * Only with a non-empty source list does this build the adapter and attach the side bar, row
     * click and search listeners; otherwise the empty layout is shown and adapter stays null.
     */
    private void initData() {
        if (this.sourceDataList != null && this.sourceDataList.size() > 0) {
            this.sortListView.setVisibility(View.VISIBLE);
            this.empty_layout.setVisibility(GONE);
            this.adapter =
                    new EZContactsListViewAdapter(this.getContext(), this.sourceDataList,
                            this.selectedDataList, ezLayout, num);
            // The same map object is mutated in the click handler and passed back through
            // setIsSelected.
            this.hashMap = this.adapter.getIsSelected();
            // Draws the strip for contacts already selected on entry.
            initSelcetedContacts();
            this.sideBar
                    .setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                        public void onTouchingLetterChanged(String letter) {
                            // Looks up the first row for the touched letter; -1 means no contact
                            // under that letter, so the list does not move.
                            int position =
                                    EzContactsListView.this.adapter
                                            .getPositionForSection(letter.charAt(0));
                            if (position != -1) {
                                EzContactsListView.this.sortListView.setSelection(position);
                            }

                        }
                    });
            this.sortListView.setAdapter(this.adapter);
            this.sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Selection only changes when num is positive; the outside listener below is
                    // called in every case.
                    if (EzContactsListView.this.num > 0) {
                        // Maps the tapped row back to its source index with indexOf, because
                        // hashMap is keyed by source position and the row may come from a filtered
                        // list.
                        int index = sourceDataList.indexOf(EzContactsListView.this.adapter.getItem(position));
                        int selectedCount = 0;
                        for (int i = 0; i < hashMap.size(); i++) {
                            if (hashMap.get(i)) {
                                selectedCount++;
                            }
                        }
                        // Example with num 3: two selected and an unselected row tapped gives 2 <
                        // 3, so it is selected; with three selected, a fourth tap shows the toast.
                        // With num 1 and one selected, tapping another clears all entries and
                        // selects the new one.
                        if (hashMap.get(index)) {
                            hashMap.put(index, false);
                            EzContactsListView.this.adapter.setIsSelected(hashMap);
                        } else if (selectedCount < num) {
                            hashMap.put(index, true);
                            EzContactsListView.this.adapter.setIsSelected(hashMap);
                        } else if (EzContactsListView.this.num == 1) {
                            for (int i = 0; i < hashMap.size(); i++) {
                                hashMap.put(i, false);
                            }
                            hashMap.put(index, true);
                            EzContactsListView.this.adapter.setIsSelected(hashMap);
                        } else {
                            // The message says at most num contacts can be chosen.
                            Toast.makeText(getContext(), "最多只能选" + num + "个",
                                    Toast.LENGTH_SHORT).show();
                        }
                        EzContactsListView.this.adapter.notifyDataSetChanged();
                        // Re-reads the map from the adapter so later taps work on its current
                        // state.
                        hashMap = EzContactsListView.this.adapter.getIsSelected();
                        initSelcetedContacts();
                    }
                    
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(parent, view, position, id);
                    }
                }
            });
            this.mClearEditText =
                    (ClearEditText) this.findViewById(R.id.filter_edit);
            this.mClearEditText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Filters again on every text change, including when the text is cleared.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    EzContactsListView.this.filterData(s.toString());
                }
            });
        } else {
            this.sortListView.setVisibility(View.GONE);
            this.empty_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The position is a row in the adapter's current, possibly filtered, list and not an index
     * into the source list.
     */
    public Object getItemData(int position) {
        return this.adapter.getItem(position);
    }

    public int getNum() {
        return this.num;
    }

    public int getSearchVisibility() {
        return this.ll_search.getVisibility();
    }

    /**
     * Walks sourceDataList by index and copies each entry whose hashMap flag is true, so the
     * result follows pinyin order rather than tap order. It depends on initData having set
     * hashMap.
     */
    public List<EZContactsInterface> getSelectedDataList() {
        if (this.selectedDataList != null) {
            this.selectedDataList.clear();

            for (int i = 0; i < this.sourceDataList.size(); i++) {
                if (hashMap.get(i)) {
                    this.selectedDataList.add(sourceDataList.get(i));
                }
            }
        }

        return this.selectedDataList;
    }

    /**
     * Clears the strip and inflates one chip per selected contact from the layout named by
     * ezSelectedLayout. If that name does not resolve to a layout id, no chips are added but the
     * visibility rules still run.
     */
    public void initSelcetedContacts() {
        ll_checked_contacts.removeAllViews();
        List<EZContactsInterface> contactsInterfaces = getSelectedDataList();
        if (contactsInterfaces != null && contactsInterfaces.size() > 0) {
            for (int i = 0; i < contactsInterfaces.size(); i++) {
                final EZContactsInterface entity = contactsInterfaces.get(i);
                LayoutInflater inflter = LayoutInflater.from(getContext());
                int srcId = getContext().getResources().getIdentifier(ezSelectedLayout, "layout", getContext().getPackageName());
                if (srcId == 0) {
                    continue;
                }
                ViewGroup viewSub = (ViewGroup) inflter.inflate(srcId, null);
                if (viewSub instanceof EzCustomView) {
                    ((EzCustomView) viewSub).setContentData(entity);
                }
                viewSub.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < adapter.getCount(); i++) {
                            // Scrolls to the first row whose words equal the chip's; only rows in
                            // the adapter's current list are searched, so a contact hidden by the
                            // filter is not reached.
                            if (((EZContactsInterface) adapter.getItem(i)).getWords().equals(entity.getWords())) {
                                sortListView.setSelection(i);
                                break;
                            }
                        }
                    }
                });
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                viewSub.setLayoutParams(lp);
                // The left padding is converted from dp, while the top and bottom values of 10 are
                // raw pixels.
                viewSub.setPadding(calculateDpToPx(10), 10, 0, 10);
                this.ll_checked_contacts.addView(viewSub);

            }
            // The strip stays hidden when num is 1 or less, even with a selection; otherwise
            // ifShowCheckedContacts decides.
            if (num <= 1) {
                this.ll_checked_contacts_parent.setVisibility(View.GONE);
            }else{
                if (ifShowCheckedContacts) {
                    this.ll_checked_contacts_parent.setVisibility(View.VISIBLE);
                }else{
                    this.ll_checked_contacts_parent.setVisibility(View.GONE);
                }
            }
        } else {
            this.ll_checked_contacts_parent.setVisibility(View.GONE);
        }
    }

    /**
     * Expects keys "ezLayout", optional "ezSelectedLayout", Boolean "ifShowCheckedContacts" and
     * "ifShowBack" (unboxed, so both must be present), "number" as a String, "data" as the contact
     * list and optional "selectedList". Data that is not a HashMap skips all of this, but initData
     * still runs.
     */
    public void setContentData(Object data) {
        if (data instanceof HashMap) {
            HashMap map = (HashMap) data;
            this.ezLayout = (String) map.get("ezLayout");
            if(map.containsKey("ezSelectedLayout")){
                this.ezSelectedLayout = (String) map.get("ezSelectedLayout");
            }
            ifShowCheckedContacts = (Boolean) map.get("ifShowCheckedContacts");
            ifShowBack = (Boolean) map.get("ifShowBack");
            if (ifShowBack) {
                iv_back.setVisibility(View.VISIBLE);
            }else{
                iv_back.setVisibility(View.GONE);
            }
            // "number" must be a decimal string, or parseInt throws NumberFormatException.
            this.num = Integer.parseInt((String) map.get("number"));
            this.sourceDataList = (List) map.get("data");
            if (map.containsKey("selectedList")) {
                this.selectedDataList = (List) map.get("selectedList");
            }

            // Sorting before collecting letters makes the side-bar letters come out in list order.
            Collections.sort(this.sourceDataList, this.pinyinComparator);
            this.list = new ArrayList();

            for (int i = 0; i < this.sourceDataList.size(); ++i) {
                String alpha =
                        this.getAlpha(PinyinTool.getPinyin(this.sourceDataList
                                .get(i).getWords()));
                this.list.add(alpha);
            }

            // Removes repeats while keeping first-seen order, e.g. [A, A, B, D, D] becomes [A, B,
            // D].
            ArrayList letters = new ArrayList();
            Iterator iterator = this.list.iterator();

            while (iterator.hasNext()) {
                String letter = (String) iterator.next();
                if (!letters.contains(letter)) {
                    letters.add(letter);
                }
            }

            this.sideBar.setData(letters);
        }

        this.initData();
    }

    public void setEmptyLayot(String text) {
        this.txt_empty.setText(text);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setPosition(int position) {
        this.sortListView.setSelection(position);
    }

    /**
     * GONE also clears the search text, which through the TextWatcher restores the full list once
     * initData has run. Values other than the three visibility constants are ignored.
     */
    public void setSearchVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            this.ll_search.setVisibility(View.VISIBLE);
        } else if (visibility == View.INVISIBLE) {
            this.ll_search.setVisibility(View.INVISIBLE);
        } else if (visibility == View.GONE) {
            if (this.mClearEditText != null) {
                this.mClearEditText.setText("");
            }
            this.ll_search.setVisibility(View.GONE);
        }

    }
    
    public interface OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id);
    }
}
