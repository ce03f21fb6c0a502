/*
 * Lets the user choose between starting a PK run and joining an existing room by its ID.
 * onViewCreated wires both image buttons to onClick. The create branch swaps the button highlights
 * and adds PrepareFragment into the host's R.id.fragment container. The join branch swaps the
 * highlights the other way and opens a room-ID dialog. Confirming that dialog builds a
 * JoinRoomRequestBody from shared preferences plus the typed ID, and hands it with the stored
 * server address and port to PKRunningActivity.joinRoomSocketConn, so the host activity must be a
 * PKRunningActivity.
 */
package com.melrolia.smartsports.pkrun;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.utils.Utils;

/**
 * Acts as its own click listener for both mode buttons, with onClick dispatching on the clicked
 * view's ID.
 */
public class SelectPKModeFragment extends Fragment implements View.OnClickListener
{	
	private ImageButton mCreateRoomImageButton;
	private ImageButton mInputIDImageButton;
	private TextView    mTextView;
	
	/**
	 * Rebuilt on each tap of the join button; the OK listener dismisses through this field, so it
	 * must refer to the dialog currently showing.
	 */
	private AlertDialog mInputRoomIdDailog;
	/**
	 * Built by showPKRoomIdOverdueDailog with the same centring and sizing as the input dialog.
	 */
	private AlertDialog mPKRoomIdTimeoutDailog;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_pkrunning_select_mode,container,false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
	    mTextView = (TextView) view.findViewById(R.id.fragment_pkrunning_select_mode_textview);
		mCreateRoomImageButton = (ImageButton) view.findViewById(R.id.fragment_pkruning_select_mode_start_pk);
		mInputIDImageButton = (ImageButton) view.findViewById(R.id.fragment_pkruning_select_mode_input_room_id);
		mCreateRoomImageButton.setOnClickListener(this);
		mInputIDImageButton.setOnClickListener(this);
		// Starts with the create-room hint, the same text the create branch of onClick shows.
		mTextView.setText(getResources().getString(R.string.pk_select_mode_create_room_text));
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.fragment_pkruning_select_mode_start_pk:
			mTextView.setText(getResources().getString(R.string.pk_select_mode_create_room_text));
			mCreateRoomImageButton.setBackground(getResources().getDrawable(R.drawable.run_pk_on));
			mInputIDImageButton.setBackground(getResources().getDrawable(R.drawable.run_pkid_off));
			// getActivity is null once the fragment is detached; the cast also requires the host
			// to be a PKRunningActivity.
			if (getActivity() != null) {
				((PKRunningActivity)getActivity()).setTitle(getResources().getString(R.string.pk_select_time_title));
			}
			// add, rather than replace, puts PrepareFragment on top of this fragment in the same
			// container; commitAllowingStateLoss lets the commit go through even after the
			// activity has saved its state, at the cost of the change not being restored.
			getFragmentManager().beginTransaction().add(R.id.fragment, new PrepareFragment()).commitAllowingStateLoss();
			break;
			
		case R.id.fragment_pkruning_select_mode_input_room_id:
		    mTextView.setText(getResources().getString(R.string.pk_select_mode_join_room_text));
		    mCreateRoomImageButton.setBackground(getResources().getDrawable(R.drawable.run_pk_off));
		    mInputIDImageButton.setBackground(getResources().getDrawable(R.drawable.run_pkid_on));
			// A new dialog is built on every tap, so repeated taps each create and show their own
			// instance.
			showInputRoomIdDailog();
			break;

		default:
			break;
		}
	}

	
	
	
	/**
	 * Builds and shows a centred dialog holding an EditText and an OK button; it does nothing when
	 * the fragment has no activity.
	 */
	private void showInputRoomIdDailog()
	{
		if (getActivity() != null) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.pk_running_input_room_id_dailog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
			builder.setView(view);
			mInputRoomIdDailog = builder.create();
			Window window = mInputRoomIdDailog.getWindow();
			window.setGravity(Gravity.CENTER);
			Display d = getActivity().getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = window.getAttributes();
			// Sizes the dialog from the default display, so a 1080x1920 screen gives a dialog 972
			// wide and 960 high.
			p.height = (int) (d.getHeight() * 0.5);
			p.width = (int) (d.getWidth() * 0.9);
			window.setAttributes(p);
			// Touches outside are ignored, so only the OK handler closes the dialog in code.
			mInputRoomIdDailog.setCanceledOnTouchOutside(false);
			Button okBtn = (Button) view.findViewById(R.id.pk_running_input_room_id_dailog_ok_btn);
			final EditText roomIdEditText = (EditText)view.findViewById(R.id.pk_running_input_room_id_dailog_edittext);
			okBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {		
					
					// A blank or whitespace-only ID does nothing and leaves the dialog open.
					if (!roomIdEditText.getText().toString().trim().equals("")) {
						
						mInputRoomIdDailog.dismiss();
						String address = Utils.getSharedPreferenceStringValue(getActivity(), "pk_server_ip_address", "pkserver.example");
						String port =  Utils.getSharedPreferenceStringValue(getActivity(), "pk_server_port", "8080");
						JoinRoomRequestBody joinRoomRequestBody = new JoinRoomRequestBody();
						joinRoomRequestBody.set_id(Utils.getSharedPreferenceStringValue(getActivity(), "ID", ""));
						joinRoomRequestBody.setName(Utils.getSharedPreferenceStringValue(getActivity(), "NICKNAME", ""));
						joinRoomRequestBody.setGender(Utils.getSharedPreferenceIntValue(getActivity(), "Gender", 0));
						String Photo = Utils.getSharedPreferenceStringValue(getActivity(), "USER_PHOTO_LOCAL", "");
						// Keeps only the last path segment of the stored photo path, so
						// /sdcard/a/me.jpg yields me.jpg; an empty stored path splits into one
						// empty element, giving an empty name.
						String[] photoArray = Photo.split("/");
						String photoName = null;
						if (photoArray != null && photoArray.length > 0) {
							photoName = photoArray[photoArray.length-1];
						}
						Log.v("PKTask", "KEY_PK_SERVER_IP_ADDRESS = "+address);
						Log.v("PKTask", "KEY_PK_SERVER_PORT = "+port);
						Log.v("PKTask", "NAME = "+Utils.getSharedPreferenceStringValue(getActivity(), "NAME", ""));
						Log.v("PKTask", "Photo = "+Utils.getSharedPreferenceStringValue(getActivity(), "USER_PHOTO_LOCAL", ""));
						Log.v("PKTask", "photoName = "+photoName);
						joinRoomRequestBody.setPhoto(photoName);
						joinRoomRequestBody.setRoomId(roomIdEditText.getText().toString().trim());
						Log.v("PKTask", "ROOM = "+roomIdEditText.getText().toString().trim());
						joinRoomRequestBody.setStatus("joinRoom");
						PKRunningActivity parent = (PKRunningActivity) getActivity();
						// Integer.valueOf throws NumberFormatException if the stored port is not a
						// decimal integer.
						parent.joinRoomSocketConn(address, Integer.valueOf(port), joinRoomRequestBody);
						
					}
				
				}
			});
			mInputRoomIdDailog.show();
			
		}
	}
	
	
	/**
	 * Shows a centred room-ID-expired dialog sized like the input dialog; its OK button only
	 * dismisses it.
	 */
	private void showPKRoomIdOverdueDailog()
	{
		if (getActivity() != null) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.pk_running_room_id_overdue_dailog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
			builder.setView(view);
			mPKRoomIdTimeoutDailog = builder.create();
			Window window = mPKRoomIdTimeoutDailog.getWindow();
			window.setGravity(Gravity.CENTER);
			Display d = getActivity().getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = window.getAttributes();
			p.height = (int) (d.getHeight() * 0.5);
			p.width = (int) (d.getWidth() * 0.9);
			window.setAttributes(p);
			mPKRoomIdTimeoutDailog.setCanceledOnTouchOutside(false);
			Button okBtn = (Button) view.findViewById(R.id.pk_running_room_id_overdue_dailog_ok_btn);
			okBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {				
					mPKRoomIdTimeoutDailog.dismiss();
				}
			});
			mPKRoomIdTimeoutDailog.show();
		}
	}
	
}
