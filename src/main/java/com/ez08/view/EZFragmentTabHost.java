/*
 * Builds a tab bar from XML attributes when the view is inflated. The constructor passes the
 * attribute set to initEZFragmentTabHost, which reads a comma-separated list of labels and a
 * matching comma-separated list of fragment class names. It builds one indicator view per label
 * through getIndicatoreView and adds a tab bound to each fragment class. Between one and five tabs
 * are created, and labels past the fifth are ignored. The context must be a FragmentActivity,
 * because its support FragmentManager drives the tab content.
 */
package com.ez08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.app.R;

public class EZFragmentTabHost extends FragmentTabHost {

    /**
     * Tab host that receives the tabs. It is looked up by android.R.id.tabhost during
     * initialization and then set up with the content container R.id.realtabcontent.
     */
    private FragmentTabHost mTabHost;
    private FragmentManager mFragmentManager;
    /**
     * Kept so getIndicatoreView can inflate indicator layouts after construction.
     */
    private Context context;
    /**
     * Only assigned an empty string when the eztext attribute is absent; the label array inside
     * initEZFragmentTabHost is a local that shadows this field.
     */
    private CharSequence text;

    public EZFragmentTabHost(Context context) {
        // With null attributes the styled-attribute lookup finds no eztext, so no tabs are added.
        this(context, null);
    }

    public EZFragmentTabHost(Context context, final AttributeSet attrs) {
        super(context,attrs);
        this.context=context;
        // Runs after super, so the host's own view state exists before tabs are added.
        initEZFragmentTabHost(context,attrs);
    }

    /**
     * Inflates layoutId with no parent and fills its R.id.tabText and R.id.tabImg children, so the
     * layout must contain both ids. Each call returns a new view, so every tab gets its own
     * indicator.
     */
    private View getIndicatoreView(String tabText, int layoutId,Drawable iconDrawable){
        LayoutInflater inflater = LayoutInflater.from(context);
        View indicator = inflater.inflate(layoutId, null);
        TextView title = (TextView) indicator.findViewById(R.id.tabText);
        title.setText(tabText);
        ImageView icon=(ImageView)indicator.findViewById(R.id.tabImg);
        icon.setImageDrawable(iconDrawable);
        return indicator;
    }

    /**
     * Tabs are added in order: tab N uses label N, class name N and drawable attribute ezimageidN.
     */
    public void initEZFragmentTabHost(final Context context,final AttributeSet attrs){


        //获得FragmentManager
        mFragmentManager=((FragmentActivity)context).getSupportFragmentManager();
        //获得Tabhost
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call so the host knows its fragment manager and content
        // container.
        mTabHost.setup(context, mFragmentManager, R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        //获得控件信息
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EZFragmentTabHost);
        String text_str= ta.getString(R.styleable.EZFragmentTabHost_eztext);
        String cls_str=ta.getString(R.styleable.EZFragmentTabHost_fragmentname);
        // Without labels no tabs are made.
        if(text_str==null){
            text="";

        }else{
            // Example: eztext "Home,Quotes" with fragmentname "a.HomeFrag,a.QuoteFrag" gives
            // two-element arrays, so the length 2 branch adds two tabs using ezimageid1 and
            // ezimageid2. The class-name list needs at least as many entries as the labels used.
            String [] text=text_str.split(",");
            String [] cls=cls_str.split(",");
            // split drops trailing empty strings, so a value made only of commas such as ",,"
            // yields length 0. An empty string yields one empty label instead.
            if(text.length==0){
                // Recycled here because returning early skips the recycle at the end.
                ta.recycle();
                return;
            }else if (text.length==1){
                // The drawable attribute must resolve to a state-list (selector) drawable because
                // of this cast.
                StateListDrawable imageid1=(StateListDrawable)ta.getDrawable(R.styleable.EZFragmentTabHost_ezimageid1);
                View indicator=getIndicatoreView(text[0],R.layout.home_indicator,imageid1);
                try {
                    // The label doubles as the tab tag, and Class.forName needs a fully qualified
                    // class name.
                    mTabHost.addTab(mTabHost.newTabSpec(text[0]).setIndicator(indicator),Class.forName(cls[0]), null);
                } catch (Exception e) {
                    // A class that cannot be loaded only prints a stack trace; no tab is added for
                    // it and construction continues.
                    e.printStackTrace();
                }

            }else if (text.length==2){
                StateListDrawable imageid1=(StateListDrawable)ta.getDrawable(R.styleable.EZFragmentTabHost_ezimageid1);
                StateListDrawable imageid2=(StateListDrawable)ta.getDrawable(R.styleable.EZFragmentTabHost_ezimageid2);
                View indicator1=getIndicatoreView(text[0],R.layout.home_indicator,imageid1);
                View indicator2=getIndicatoreView(text[1],R.layout.home_indicator,imageid2);
                // If the second class fails to load, the first tab is already added and stays.
                try {
                    mTabHost.addTab(mTabHost.newTabSpec(text[0]).setIndicator(indicator1),Class.forName(cls[0]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(text[1]).setIndicator(indicator2),Class.forName(cls[1]), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if (text.length==3){
                StateListDrawable imageid1=(StateListDrawable)ta.getDrawable(R.styleable.EZFragmentTabHost_ezimageid1);
                StateListDrawable imageid2=(StateListDrawable)ta.getDrawable(R.styleable.EZFragmentTabHost_ezimageid2);
                StateListDrawable imageid3=(StateListDrawable)ta.getDrawable(R.styleable.EZFragmentTabHost_ezimageid3);
                View indicator1=getIndicatoreView(text[0],R.layout.home_indicator,imageid1);
                View indicator2=getIndicatoreView(text[1],R.layout.home_indicator,imageid2);
                View indicator3=getIndicatoreView(text[2],R.layout.home_indicator,imageid3);
                try {
                    mTabHost.addTab(mTabHost.newTabSpec(text[0]).setIndicator(indicator1),Class.forName(cls[0]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(text[1]).setIndicator(indicator2),Class.forName(cls[1]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(text[2]).setIndicator(indicator3),Class.forName(cls[2]), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if (text.length==4){
                StateListDrawable imageid1=(StateListDrawable)ta.getDrawable(R.styleable.EZFragmentTabHost_ezimageid1);
                StateListDrawable imageid2=(StateListDrawable)ta.getDrawable(R.styleable.EZFragmentTabHost_ezimageid2);
                StateListDrawable imageid3=(StateListDrawable)ta.getDrawable(R.styleable.EZFragmentTabHost_ezimageid3);
                StateListDrawable imageid4=(StateListDrawable)ta.getDrawable(R.styleable.EZFragmentTabHost_ezimageid4);
                View indicator1=getIndicatoreView(text[0],R.layout.home_indicator,imageid1);
                View indicator2=getIndicatoreView(text[1],R.layout.home_indicator,imageid2);
                View indicator3=getIndicatoreView(text[2],R.layout.home_indicator,imageid3);
                View indicator4=getIndicatoreView(text[3],R.layout.home_indicator,imageid4);
                try {
                    mTabHost.addTab(mTabHost.newTabSpec(text[0]).setIndicator(indicator1),Class.forName(cls[0]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(text[1]).setIndicator(indicator2),Class.forName(cls[1]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(text[2]).setIndicator(indicator3),Class.forName(cls[2]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(text[3]).setIndicator(indicator4),Class.forName(cls[3]), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if (text.length>=5){
                StateListDrawable imageid1=(StateListDrawable)ta.getDrawable(R.styleable.EZFragmentTabHost_ezimageid1);
                StateListDrawable imageid2=(StateListDrawable)ta.getDrawable(R.styleable.EZFragmentTabHost_ezimageid2);
                StateListDrawable imageid3=(StateListDrawable)ta.getDrawable(R.styleable.EZFragmentTabHost_ezimageid3);
                StateListDrawable imageid4=(StateListDrawable)ta.getDrawable(R.styleable.EZFragmentTabHost_ezimageid4);
                StateListDrawable imageid5=(StateListDrawable)ta.getDrawable(R.styleable.EZFragmentTabHost_ezimageid5);
                View indicator1=getIndicatoreView(text[0],R.layout.home_indicator,imageid1);
                View indicator2=getIndicatoreView(text[1],R.layout.home_indicator,imageid2);
                View indicator3=getIndicatoreView(text[2],R.layout.home_indicator,imageid3);
                View indicator4=getIndicatoreView(text[3],R.layout.home_indicator,imageid4);
                View indicator5=getIndicatoreView(text[4],R.layout.home_indicator,imageid5);
                try {
                    mTabHost.addTab(mTabHost.newTabSpec(text[0]).setIndicator(indicator1),Class.forName(cls[0]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(text[1]).setIndicator(indicator2),Class.forName(cls[1]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(text[2]).setIndicator(indicator3),Class.forName(cls[2]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(text[3]).setIndicator(indicator4),Class.forName(cls[3]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(text[4]).setIndicator(indicator5),Class.forName(cls[4]), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
        // Returns the TypedArray to the framework, so it must not be read after this point.
        ta.recycle();
    }
}
