/*
 * Shows the end-of-match result screen for a PK run, styled as a win or a loss for the signed-in
 * user. When attached, it takes the result list from the hosting PKRunningActivity, reads the
 * user's ID from shared preferences and ranks the user with sortUser. sortUser also stores the
 * user's list position and step count in fields. onActivityCreated then reads those fields to fill
 * the header, set the artwork and build the list adapter. The two buttons hand control back to the
 * activity to finish or restart.
 */
package com.melrolia.smartsports.pkrun;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.shoes.MyShoesInfoScrollView;
import com.melrolia.smartsports.shoes.NoScrollListView;
import com.melrolia.smartsports.utils.MarqueeText;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.RoundImageView;

public class AfterFinishFragment extends Fragment{
    MyShoesInfoScrollView ScrollView1;
    public PKRunningActivity mPKRunningActivity;
    NoScrollListView fragment1_listView;
    TextView title;
    TextView frequency;
    TextView steps;
    ImageView pkResult;
    Button backToHome;
    Button restart;
    String[] showtime = { "111", "222", "333", "444", "555", "666", "7777" };
    long[] startMillis = { 1, 2, 3, 4, 5, 6, 7 };
    ImageView afterfinish_Logo;
    RelativeLayout rootview;
    MarqueeText afterfinish_relativeLayout2_text1;
    TextView afterfinish_relativeLayout2_text2_data;
    TextView afterfinish_relativeLayout2_text3_data;
    RoundImageView afterfinish_relativeLayout1_userlogo;
    ImageView userPhoto;
    FinishListAdapter adapter;
    
    int sortDistanceNum = 2;
    int sortSpeedNum = 2;
    /**
     * Result list supplied by the activity in onAttach; if it is null or the result list is empty,
     * the screen is left unbuilt.
     */
    UploadPKResultResponce uploadPKResultResponce =null;
    String userID = "";
    /**
     * Position of the user in the result list, written by sortUser; it stays 0 when the user's ID
     * is not found.
     */
    private int  userIDIndex = 0;
    /**
     * Step count of the user's entry, written by sortUser alongside userIDIndex.
     */
    private int userSetps = 0;
    /**
     * Index returned by sortUser: the first entry ranked above the user whose steps the user
     * matches or beats, or -1 when there is none.
     */
    private int mResultUserIndex = -1;
    
    /**
     * onAttach runs before onActivityCreated, so sortUser has filled userIDIndex, userSetps and
     * mResultUserIndex before the view code reads them. The cast requires the host to be a
     * PKRunningActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mPKRunningActivity=(PKRunningActivity) activity;
        uploadPKResultResponce = mPKRunningActivity.getResultData();
        userID = Utils.getSharedPreferenceStringValue(getActivity(), "ID", "");
        mResultUserIndex = sortUser(uploadPKResultResponce,userID);
    }
    
    /**
     * Root of the inflated layout, kept so onActivityCreated can look up the child views.
     */
    private View mListView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflateAndSetupView(inflater, container, savedInstanceState,
                R.layout.fragment_pkfinishresult);
    }

    private View inflateAndSetupView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, int layoutResourceId) {
        // The view is not attached to the container here; the fragment manager adds the returned
        // view itself.
        View layout = inflater.inflate(layoutResourceId, container, false);
        mListView = layout;
        return layout;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Without result data, no views are looked up, no button listeners are set and rootview is
        // never made visible.
        if (uploadPKResultResponce == null ||  uploadPKResultResponce.getResult().size() <= 0) {
            return;
        }
        ScrollView1 = (MyShoesInfoScrollView) mListView.findViewById(R.id.shoesinfo_f1_ScrollView1);
        fragment1_listView = (NoScrollListView) mListView.findViewById(R.id.fragment1_listView);
        title=(TextView)mListView.findViewById(R.id.afterfinish_text);
        frequency=(TextView)mListView.findViewById(R.id.afterfinish_relativeLayout2_text2);
        steps=(TextView)mListView.findViewById(R.id.afterfinish_relativeLayout2_text3);
        pkResult=(ImageView)mListView.findViewById(R.id.afterfinish_relativeLayout1_resultlogo);
        backToHome=(Button)mListView.findViewById(R.id.cancle);
        restart=(Button)mListView.findViewById(R.id.next);
        afterfinish_Logo=(ImageView)mListView.findViewById(R.id.afterfinish_Logo);
        rootview=(RelativeLayout)mListView.findViewById(R.id.rootview);
        afterfinish_relativeLayout2_text1=(MarqueeText)mListView.findViewById(R.id.afterfinish_relativeLayout2_text1);
        afterfinish_relativeLayout2_text2_data=(TextView)mListView.findViewById(R.id.afterfinish_relativeLayout2_text2_data);
        afterfinish_relativeLayout2_text3_data=(TextView)mListView.findViewById(R.id.afterfinish_relativeLayout2_text3_data);
        afterfinish_relativeLayout1_userlogo=(RoundImageView)mListView.findViewById(R.id.afterfinish_relativeLayout1_userlogo);

        // Both suffix strings take the PK time as their format argument.
        String fequnce=getResources().getString(R.string.pk_frequnce, uploadPKResultResponce.getPKTime());
        String step = getResources().getString(R.string.steps_suffix, uploadPKResultResponce.getPKTime());
        // Any index other than 0, including -1, shows the top entry of the list. Index 0 means the
        // user tied or beat the first entry from a later position, so the user is styled as a
        // winner and their own entry is shown. Example: steps 500 and 500 with the user second
        // gives index 0.
        if(mResultUserIndex != 0){
            // The user is the winner when the top entry is their own; otherwise loser styling with
            // violet buttons is used.
            if(userID.equals(uploadPKResultResponce.getResult().get(0).get_id())){//用户是winer
                title.setText(getResources().getString(R.string.pk_resulttitle_winer, uploadPKResultResponce.getPKTime()));
                afterfinish_Logo.setBackgroundResource(R.drawable.pk_win_icon);
                rootview.setBackgroundResource(R.drawable.pk_result_bg_win);
                backToHome.setBackgroundResource(R.drawable.pkfinish_backtohome_button_style);
                restart.setBackgroundResource(R.drawable.pkfinish_backtohome_button_style);
        }else{//用户不是winner
            title.setText(getResources().getString(R.string.pk_resulttitle_loser, uploadPKResultResponce.getPKTime()));
            afterfinish_Logo.setBackgroundResource(R.drawable.pk_lose_icon);
            rootview.setBackgroundResource(R.drawable.pk_result_bg_lose);
            backToHome.setBackgroundResource(R.drawable.pkfinish_backtohome_button_violetstyle);
            restart.setBackgroundResource(R.drawable.pkfinish_backtohome_button_violetstyle);
        }
        
        // In this branch the header always describes the first entry, even when the user lost.
        afterfinish_relativeLayout2_text1.setText(uploadPKResultResponce.getResult().get(0).getName());
        afterfinish_relativeLayout2_text2_data.setText(uploadPKResultResponce.getResult().get(0).getStepsFreq()+fequnce);
        afterfinish_relativeLayout2_text3_data.setText(uploadPKResultResponce.getResult().get(0).getSteps()+step);
        // Photo holds a file name in the app cache directory; a file that can't be decoded leaves
        // the default avatar in place.
        if(uploadPKResultResponce.getResult().get(0).getPhoto() != null && !uploadPKResultResponce.getResult().get(0).getPhoto().equals("")){

            Bitmap bitmap = BitmapFactory.decodeFile(getActivity().getCacheDir() + "/" + uploadPKResultResponce.getResult().get(0).getPhoto());
            if (bitmap != null) {
                afterfinish_relativeLayout1_userlogo.setImageBitmap(bitmap);
            }
        }
        }else{
            title.setText(getResources().getString(R.string.pk_resulttitle_winer, uploadPKResultResponce.getPKTime()));
            afterfinish_Logo.setBackgroundResource(R.drawable.pk_win_icon);
            rootview.setBackgroundResource(R.drawable.pk_result_bg_win);
            backToHome.setBackgroundResource(R.drawable.pkfinish_backtohome_button_style);
            restart.setBackgroundResource(R.drawable.pkfinish_backtohome_button_style);
            
            // userIDIndex points at the user's own entry, found by sortUser.
            afterfinish_relativeLayout2_text1.setText(uploadPKResultResponce.getResult().get(userIDIndex).getName());
            afterfinish_relativeLayout2_text2_data.setText(uploadPKResultResponce.getResult().get(userIDIndex).getStepsFreq()+fequnce);
            afterfinish_relativeLayout2_text3_data.setText(uploadPKResultResponce.getResult().get(userIDIndex).getSteps()+step);
            if(uploadPKResultResponce.getResult().get(userIDIndex).getPhoto() != null && !uploadPKResultResponce.getResult().get(userIDIndex).getPhoto().equals("")){

                Bitmap bitmap = BitmapFactory.decodeFile(getActivity().getCacheDir() + "/" + uploadPKResultResponce.getResult().get(userIDIndex).getPhoto());
                if (bitmap != null) {
                    afterfinish_relativeLayout1_userlogo.setImageBitmap(bitmap);
                }
            }
        }
        backToHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPKRunningActivity.toFinish();
            }
        });
        restart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPKRunningActivity.toRestart();
            }
        });
        // The adapter receives the full result list together with the ranking state computed in
        // sortUser.
        adapter=new FinishListAdapter(uploadPKResultResponce,mPKRunningActivity,userIDIndex,userSetps,mResultUserIndex);
        
        fragment1_listView.setAdapter(adapter);
        // Scrolls to a fixed 20-pixel offset once the list is filled; rootview is shown only after
        // all content is set.
        ScrollView1.smoothScrollTo(0, 20);
        rootview.setVisibility(View.VISIBLE);
    }
    
    /**
     * Finds the user's entry by ID, then scans the entries before it from the top for the first
     * whose steps are no more than the user's. Example: steps 500, 400, 400 with the user third;
     * 400 >= 500 fails, 400 >= 400 holds, so it returns 1. It returns -1 for null or empty
     * results, a null ID, a user in first place or not found, or when every earlier entry has more
     * steps. As side effects it sets userIDIndex and userSetps.
     */
    private int sortUser(UploadPKResultResponce uploadPKResultResponce,String userID){
        int resultUserIDIndex = -1;
        if(uploadPKResultResponce == null || uploadPKResultResponce.getResult().size() <= 0 || userID == null){
            return resultUserIDIndex;
        }
        
        int index = 0;
        boolean isRun = true;
        //找到用户ID在结果集中的序号
        while(index < uploadPKResultResponce.getResult().size()  && isRun){
            if(userID.equals(uploadPKResultResponce.getResult().get(index).get_id())){
                userIDIndex = index;
                userSetps = uploadPKResultResponce.getResult().get(index).getSteps();
                // The search stops at the first match, so a duplicated ID resolves to its earliest
                // position.
                isRun = false;
            }
            index++;
        }
        //比较用户ID下的步数和用户名次在第一名的上一个名次的用户的步数
        if(userIDIndex > 0){
            // Reached only when the user sits below first place; a user at index 0, or one not
            // found, keeps the result at -1.
            int i = 0;
            isRun = true;
            while(i < userIDIndex && isRun){
                if(userSetps >= uploadPKResultResponce.getResult().get(i).getSteps()){
                    resultUserIDIndex = i;
                    isRun = false;
                }
                i++;
            }
        }
        return resultUserIDIndex;
    }

}
