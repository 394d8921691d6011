/*
 * Works out how a sync should run: a control setting and a saved IP address set the starting sync
 * type, and sync() then maps that type and the override state to the final one. Call
 * setControlSyncType before setInitIPAddress, because a non-empty saved address replaces whatever
 * the control value chose. override() and toggle() show the shared extra-information panel (an IP
 * address or user number prompt) through refreshView. sync() reads an edited IP back from the same
 * EditText when the override is on.
 */
package uk.co.zaltarex.launcher;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SetSyncType {

	String TAG = "SetSyncType";
	Context context;

	/**
	 * sync_initial, sync_3G, sync_wiFi and sync_ip are starting states; sync_new3G is only ever
	 * returned by sync(), never stored in sync_type.
	 */
	enum SyncTypeEnum {sync_initial, sync_wiFi, sync_3G, sync_ip, sync_new3G};
	enum ToggleCheckedEnum{chk_wifi, chk_3g};

	SyncTypeEnum	sync_type;
	ToggleCheckedEnum	toggleChecked;

	EditText    informationText;
	RelativeLayout  askExtraInformation;
	TextView    informationTitle;

	boolean showToggle = false;
	String saved_ip_address;
	/**
	 * Once override() sets this, it stays true for the life of the object; nothing in this class
	 * clears it.
	 */
	private boolean override = false;

	public SetSyncType(Context ctx, RelativeLayout m_askUserNo, EditText m_userNoText, TextView m_userNoTitle){
		this.context = ctx;
		this.askExtraInformation = m_askUserNo;
		this.informationText = m_userNoText;
		this.informationTitle = m_userNoTitle;
	}

	/**
	 * Null or empty input gives plain Wi-Fi with no toggle. "x" gives the initial state with the
	 * toggle on Wi-Fi. Any other value gives 3G with the toggle on 3G.
	 */
	public void setControlSyncType(String control_sync_type){
		if (TextUtils.isEmpty(control_sync_type)){
			sync_type	= SyncTypeEnum.sync_wiFi;
			showToggle	= false;
			toggleChecked = ToggleCheckedEnum.chk_wifi;
		} else
		if (control_sync_type.equals("x")){
			sync_type	= SyncTypeEnum.sync_initial;
			showToggle	= true;
			toggleChecked = ToggleCheckedEnum.chk_wifi;
		} else {
			sync_type = SyncTypeEnum.sync_3G;
			showToggle = true;
			toggleChecked = ToggleCheckedEnum.chk_3g;
		}
	}

	public void setInitIPAddress(String m_saved_ip_address){
		this.saved_ip_address = m_saved_ip_address;

		// A saved address wins over the control value: it forces IP sync and hides the toggle.
		if (!TextUtils.isEmpty(saved_ip_address)){
			Log.d(TAG, "ip_sync");
			sync_type	= SyncTypeEnum.sync_ip;
			showToggle	= false;
			toggleChecked = ToggleCheckedEnum.chk_wifi;
		}
	}

	public boolean showToggle(){return showToggle;}

	public ToggleCheckedEnum currentToggle(){return toggleChecked;}

	/**
	 * Redraws for the current toggleChecked; this method does not change toggleChecked.
	 */
	public void toggle(){refreshView();}

	public void override(){
		override = true;
		refreshView();
	}

	private void refreshView(){
		switch (this.sync_type){
			case sync_initial:
				switch (this.toggleChecked){
					// no override, use wifi
					case chk_wifi:
						if (override){
							showIpExtras();
						}else{
							// Only the initial Wi-Fi case without override hides the panel; other
							// cases without override leave its visibility as it was.
							askExtraInformation.setVisibility(View.GONE);
						}
						break;
					// always show 3g
					case chk_3g:
						showUserNoExtras();
						break;
				}
				break;
			case sync_3G:
				switch (this.toggleChecked) {
					case chk_wifi:
						if (override){
							showIpExtras();
						}
						break;
					case chk_3g:
						if (override) {
							showUserNoExtras();
						}
						break;
				}
				break;
			case sync_wiFi:
				if (override){
					showIpExtras();
				}
				break;
			case sync_ip:
				if (override){
					showIpExtras();
				}
				break;
		}
	}

	private void showIpExtras(){
		askExtraInformation.setVisibility(View.VISIBLE);
		informationTitle.setText(context.getResources().getString(R.string.prompt_ip_address));
		// Prefills the saved address so the user edits it rather than retyping it; the phone input
		// type brings up a numeric keypad.
		informationText.setText(saved_ip_address);
		informationText.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	private void showUserNoExtras(){
		askExtraInformation.setVisibility(View.VISIBLE);
		informationTitle.setText(context.getResources().getString(R.string.prompt_userNo));
	}

	/**
	 * Example: starting as sync_3G with the toggle on 3G returns sync_3G, but after override() it
	 * returns sync_new3G. Each time an override leads to sync_ip, the typed text replaces
	 * saved_ip_address, so getIpAddress() returns it afterwards.
	 */
	public SyncTypeEnum sync(){
		switch (this.sync_type){
			case sync_initial:
				switch (this.toggleChecked){
					// no override, use wifi
					case chk_wifi:
						if (override) {
							saved_ip_address = informationText.getText().toString();
							return SyncTypeEnum.sync_ip;
						}else{
							return SyncTypeEnum.sync_wiFi;
						}
					// always show 3g
					case chk_3g:
						return SyncTypeEnum.sync_new3G;
				}
				break;
			case sync_3G:
				switch (this.toggleChecked) {
					case chk_wifi:
						if (override){
							saved_ip_address = informationText.getText().toString();
							return SyncTypeEnum.sync_ip;
						}else{
							return SyncTypeEnum.sync_wiFi;
						}
					case chk_3g:
						if (!override) {
							return SyncTypeEnum.sync_3G;
						} else {
							return SyncTypeEnum.sync_new3G;
						}
				}
			case sync_wiFi:
				if (override){
					saved_ip_address = informationText.getText().toString();
					return SyncTypeEnum.sync_ip;
				}else{
					return SyncTypeEnum.sync_wiFi;
				}
			case sync_ip:
				if (override){
					saved_ip_address = informationText.getText().toString();
					return SyncTypeEnum.sync_ip;
				}else{
					return SyncTypeEnum.sync_ip;
				}
		}
		return sync_type;
	}

	public String getIpAddress(){return saved_ip_address;}
}
