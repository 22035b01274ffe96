/*
 * Shows the ways to earn tickets and opens a dialog for the one tapped. On each resume the
 * fragment registers its receiver for com.selvinex.GET_DATA through the hosting activity, which
 * must implement EventBus. It then starts a CreditModesTask with the saved auth token. The result
 * arrives as a broadcast, and the receiver fills the list. The receiver is unregistered on pause,
 * so results arriving while paused are not shown.
 */
package com.selvinex.finances;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvinex.R;
import com.selvinex.adapters.CreditModesAdapter;
import com.selvinex.api.EventBus;
import com.selvinex.api2.CreditModesTask;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class EarnTicketsFragment extends Fragment {
	private ListView listView;

	private Activity activity;
	private EventBus listener;

	/**
	 * Passes each broadcast to ResultHandler with code 200. On success the list gets a new
	 * adapter, replacing the one from any earlier resume. onError does nothing, so on failure the
	 * list keeps its previous contents.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
				@Override
				public void onSuccess(Context context, Intent intent) {
					final ArrayList<HashMap<String, Object>> creditModes = (ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("creditModes");
					CreditModesAdapter adapter = new CreditModesAdapter(activity, creditModes);

					listView.setAdapter(adapter);

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The position indexes the same list the adapter was built from, so
							// the tapped row and the dialog data match.
							HashMap<String, Object> creditModeData = creditModes.get(position);
							AppHelper.showCreditDialog(activity, creditModeData);
							AppHelper.trackEvent("Finanze", "User Input", "click", String.format("Guadagna Tickets, %s", (String) creditModeData.get("title")));
						}
					});
				}

				@Override
				public void onError(Context context, int errorCode, AlertDialog.Builder errorDialog) {

				}
			});
		}
	};

	/**
	 * Use this factory method to create a new instance of
	 * this fragment.
	 *
	 * @return A new instance of fragment EarnTicketsFragment.
	 */
	public static EarnTicketsFragment newInstance() {
		EarnTicketsFragment fragment = new EarnTicketsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	public EarnTicketsFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_finances_earn_tickets, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		activity = getActivity();

		// UI elements
		listView = (ListView) view.findViewById(R.id.finances_earn_more_list_view);
	}

	/**
	 * The host must implement EventBus or attaching fails with a ClassCastException. onPause and
	 * onResume call the listener, so they rely on running between attach and detach.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (EventBus) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		listener.dispatch(EventBus.Event.Unregister_receiver, receiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter("com.selvinex.GET_DATA");
		listener.dispatch(EventBus.Event.Register_receiver, intentFilter, receiver);

		// Read auth token
		SharedPreferences preferences = AppHelper.getPreferences(activity);
		// With no saved token, the task is started with an empty token.
		String token = preferences.getString("authToken", "");

		// Fetch credit modes
		new CreditModesTask(activity, token).execute();
	}
}
