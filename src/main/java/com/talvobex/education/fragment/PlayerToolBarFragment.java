/*
 * Inflates the player tool bar and gives its play button a listener whose clicks only write log
 * messages. The button is found through the activity's view tree in onActivityCreated, so the
 * layout must be attached by then.
 */
package com.talvobex.education.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talvobex.education.R;

public class PlayerToolBarFragment extends Fragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("zc", "onActivityCreated!!!");

		Button btn_play = (Button) this.getActivity().findViewById(R.id.fp_player_btn_play);
		btn_play.setOnClickListener(new OnClickListener());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_activity_player_tool_bar, container, false);
	}

	class OnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.i("zc", "onClick!!!");
			// Dispatches on view id. Only the play button has a case, and any other id falls to
			// default.
			switch (v.getId()) {
			case R.id.fp_player_btn_play:
				Log.i("zc", "press btn PLAY!!!");
				break;

			default:
				break;
			}

		}

		public void pauseClick(View v) {
			Log.i("zc", "onClickonClick!!!");
		}
	}

}
