/*
 * Presents a single-choice list screen: it reads a title, an array of choices and the current
 * index from its Intent extras, shows the choices with the current one checked and highlighted,
 * and returns the tapped position to its caller. onCreate runs initActionBar, which finds the
 * title view, before initActivity, which reads the extras, sets the title and builds the list.
 * Tapping a row ends the screen with RESULT_OK and the position under KEY_VALUE_SELECTED_INDEX.
 * The back button ends it with no result set.
 */
package com.melrolia.smartsports.generalsettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovel.antarun.R;

public class SettingsItemListPrefrenceActivity extends AppCompatActivity {
    /**
     * These keys are shared with callers, which use them to fill the extras and to read back the
     * returned index.
     */
    public static final String KEY_VALUE_PREFERENCE_NAME = "KEY_VALUE_PREFERENCE_NAME";
    public static final String KEY_VALUE_STRING_LIST= "KEY_VALUE_STRING_LIST";
    public static final String KEY_VALUE_SELECTED_INDEX = "KEY_VALUE_SELECTED_INDEX";
    Context mContext;
    TextView mTitleView;
    TextView mBackView;
    ListView mListView;
    ListValueAdapter mListValueAdapter;

    String mPreferenceNameString;
    String [] mContentValueStringArray;
    int mSelectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_list_preference);
        mContext = this;
        initActionBar();
        initActivity();
    }
    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.general_list_preference_actionbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitleView = (TextView)findViewById(R.id.general_list_preference_title);
    }
    public void initActivity() {
        getParameters();
        initBackView();
        mTitleView.setText(mPreferenceNameString);
        initContentView();
    }
    public void getParameters() {
        // The screen must be started with extras, as startListPreference does, or the bundle is
        // null and the reads below throw. A missing title gives "", a missing index gives 0, and a
        // missing array gives null, which the adapter shows as an empty list.
        Bundle bundle = getIntent().getExtras();
        mPreferenceNameString = bundle.getString(KEY_VALUE_PREFERENCE_NAME, "");
        mContentValueStringArray = bundle.getStringArray(KEY_VALUE_STRING_LIST);
        mSelectedIndex = bundle.getInt(KEY_VALUE_SELECTED_INDEX);
    }
    public void initBackView() {
        mBackView = (TextView)findViewById(R.id.title_back_button);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public void initContentView() {
        mListView = (ListView)findViewById(R.id.content_list);
        mListView.setDivider(null);
        mListValueAdapter = new ListValueAdapter(mContentValueStringArray, this);
        mListView.setAdapter(mListValueAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                // Rows map one-to-one to the array, so the position is the array index the caller
                // stores.
                mBundle.putInt(KEY_VALUE_SELECTED_INDEX, position);
                mIntent.putExtras(mBundle);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
    }

    public class ListValueAdapter extends BaseAdapter {
        String[] mDataList;
        LayoutInflater mInflator;
        Context mContext;

        public ListValueAdapter(String[] dataList, Context context) {
            mInflator = LayoutInflater.from(context);
            mDataList = dataList;
            mContext = context;
        }
        public void setData(String[] dataList) {
            mDataList = dataList;
        }
        @Override
        public int getCount() {
            return (mDataList == null ? 0 : mDataList.length);
        }

        @Override
        public Object getItem(int position) {
            return (mDataList == null ? null : mDataList[position]);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler relies on position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row reuses the holder kept in its tag, so the child views are looked up
            // only when a row is first inflated.
            if(convertView == null) {
                convertView = mInflator.inflate(R.layout.view_list_preference_item, null);
                holder = new ViewHolder();
                holder.valueTextView = (TextView)convertView.findViewById(R.id.setting_item_text);
                holder.isSelectedView = (ImageView)convertView.findViewById(R.id.is_selected_view);
                holder.bgView = convertView.findViewById(R.id.background_view);
                convertView.setTag(holder);
            } else {
                //not need to create Viewholder again
                holder= (ViewHolder)convertView.getTag();
            }


            holder.valueTextView.setText(mDataList[position]);
            // Reads the enclosing activity's mSelectedIndex, which this inner class can reach
            // because it is not static. Both branches set visibility and background, so a recycled
            // row never keeps the previous row's selection mark.
            if(mSelectedIndex == position) {
                holder.isSelectedView.setVisibility(View.VISIBLE);
                holder.bgView.setBackgroundResource(R.color.list_preference_color_focused);
            } else {
                holder.isSelectedView.setVisibility(View.GONE);
                holder.bgView.setBackgroundResource(R.color.list_preference_color_normal);
            }

            return convertView;
        }
        class ViewHolder {
            TextView valueTextView;
            ImageView isSelectedView;
            View      bgView;
        }
    }
}
