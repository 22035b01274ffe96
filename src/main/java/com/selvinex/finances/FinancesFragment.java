/*
 * Main finances screen: shows the money and ticket balances, the current TV contract and sponsor,
 * and buttons leading to investments, ticket purchase, museum editing, contract lists and a
 * Facebook invite. The hosting activity must implement EventBus. On resume the fragment registers
 * two receivers through it, for com.selvinex.GET_FINANCES and com.selvinex.FB_INVITE, and starts a
 * FinancesTask whose broadcast result fills the screen. A non-cancelable progress dialog opened
 * when the view is created stays up until that result arrives, success or error. Each resume
 * fetches the data again.
 */
package com.selvinex.finances;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvinex.Autodrome;
import com.selvinex.BuyTickets;
import com.selvinex.Investments;
import com.selvinex.R;
import com.selvinex.ViewContracts;
import com.selvinex.api.EventBus;
import com.selvinex.api2.FinancesTask;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.util.HashMap;

public class FinancesFragment extends Fragment {
	private LinearLayout moneyContainer, ticketsContainer;
	private TextView moneyCountView, ticketsCountView;
	private Button museumButton, fbInviteButton, contractSignButton, sponsorSignButton, convertButton, buyTicketsButton;
	private TextView contractName, contractGain, sponsorName, sponsorGain;
	private ImageView contractImage, sponsorImage;

	private ProgressDialog progressDialog;

	private Activity activity;
	private EventBus listener;

	/**
	 * Passes each broadcast to ResultHandler with code 200. On success it reads the financesInfo
	 * map, where each numeric value is cast to int and so must be an Integer; a missing numeric
	 * key fails with NullPointerException on unboxing. The convert and buy buttons get their click
	 * listeners only here, so they do nothing before the first successful result.
	 */
	private BroadcastReceiver financesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
				@Override
				public void onSuccess(Context context, Intent intent) {
					HashMap<String, Object> financesInfo = (HashMap<String, Object>) intent.getSerializableExtra("financesInfo");
					int money = (int) financesInfo.get("financeAmount");
					int tickets = (int) financesInfo.get("financeTickets");
					int museumLevel = (int) financesInfo.get("museumLevel");
					String museumDescription = (String) financesInfo.get("museumBonusDescription");
					int tvId = (int) financesInfo.get("tvId");
					String tvName = (String) financesInfo.get("tvName");
					String tvDescription = (String) financesInfo.get("tvDescription");
					int sponsorId = (int) financesInfo.get("sponsorId");
					String sponsorName = (String) financesInfo.get("sponsorName");
					String sponsorDescription = (String) financesInfo.get("sponsorDescription");
					String tvCode = (String) financesInfo.get("tvCode");
					String sponsorCode = (String) financesInfo.get("sponsorCode");

					// Money goes through AppHelper.formatMillionsValue, while tickets are shown as
					// the plain integer.
					moneyCountView.setText(AppHelper.formatMillionsValue(money));
					ticketsCountView.setText(Integer.toString(tickets));

					convertButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, Investments.class);
							startActivity(intent);

							AppHelper.trackEvent("Finanze", "User Input", "click", "Apri Investimenti");
						}
					});
					buyTicketsButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, BuyTickets.class);
							startActivity(intent);

							AppHelper.trackEvent("Finanze", "User Input", "click", "Compra Tickets");
						}
					});
					contractName.setText(tvName);
					contractGain.setText(tvDescription);
					// tvCode and sponsorCode are lowercased and looked up as drawable names in the
					// com.selvinex package. A name with no matching drawable yields
					// identifier 0.
					contractImage.setImageResource(
							getResources().getIdentifier(tvCode.toLowerCase(), "drawable", "com.selvinex")
					);
					sponsorImage.setImageResource(
							getResources().getIdentifier(sponsorCode.toLowerCase(), "drawable", "com.selvinex")
					);
					// Qualified with FinancesFragment.this because the local String sponsorName
					// declared above hides the TextView field of the same name. sponsorGain is
					// qualified the same way, although no local hides it.
					FinancesFragment.this.sponsorName.setText(sponsorName);
					FinancesFragment.this.sponsorGain.setText(sponsorDescription);

					// A tvId of 0 is treated as no contract: the button is wired and shown in
					// place of the image and gain views, also after an earlier result with a
					// contract. Any other id is saved as tvContractId, and the image and gain
					// views replace the button.
					if (tvId == 0) {
						contractSignButton.setVisibility(View.VISIBLE);
						contractImage.setVisibility(View.GONE);
						contractGain.setVisibility(View.GONE);
						contractSignButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(activity, ViewContracts.class);
								intent.putExtra("contractType", "tv");
								startActivity(intent);

								AppHelper.trackEvent("Finanze", "User Input", "click", "Apri Contratti TV");
							}
						});
					} else {
						// Saved under tvContractId in the shared preferences. apply writes it in
						// the background without blocking this callback.
						AppHelper.getPreferences(getActivity()).edit().putInt("tvContractId", tvId).apply();
						contractSignButton.setVisibility(View.GONE);
						contractImage.setVisibility(View.VISIBLE);
						contractGain.setVisibility(View.VISIBLE);
					}

					// Same rule as for the TV contract: a sponsorId of 0 shows the sign button
					// leading to the sponsor contract list. Any other id is saved as
					// sponsorContractId and shows the image and gain views.
					if (sponsorId == 0) {
						sponsorSignButton.setVisibility(View.VISIBLE);
						sponsorImage.setVisibility(View.GONE);
						sponsorGain.setVisibility(View.GONE);
						sponsorSignButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(activity, ViewContracts.class);
								intent.putExtra("contractType", "sponsor");
								startActivity(intent);

								AppHelper.trackEvent("Finanze", "User Input", "click", "Apri Contratti Sponsor");
							}
						});
					} else {
						AppHelper.getPreferences(getActivity()).edit().putInt("sponsorContractId", sponsorId).apply();
						sponsorSignButton.setVisibility(View.GONE);
						sponsorImage.setVisibility(View.VISIBLE);
						sponsorGain.setVisibility(View.VISIBLE);
					}

					// The dialog opened in onViewCreated is closed only after every view is
					// filled. onError below closes it too, so a failed fetch does not leave the
					// screen blocked.
					progressDialog.dismiss();
				}

				@Override
				public void onError(Context context, int errorCode, AlertDialog.Builder errorDialog) {
					progressDialog.dismiss();
				}
			});
		}
	};

	/**
	 * Handles the invite result with code 201. Both outcomes dismiss the progress dialog and
	 * report the result in a short toast.
	 */
	private BroadcastReceiver inviteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ResultHandler.handleResult(activity, intent, 201, new ResultHandler.ResultCallback() {
				@Override
				public void onSuccess(Context context, Intent intent) {
					progressDialog.dismiss();
					Toast.makeText(activity, getString(R.string.fb_invite_success), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onError(Context context, int errorCode, AlertDialog.Builder errorDialog) {
					progressDialog.dismiss();
					Toast.makeText(activity, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	/**
	 * Use this factory method to create a new instance of
	 * this fragment.
	 *
	 * @return A new instance of fragment FinancesFragment.
	 */
	public static FinancesFragment newInstance() {
		FinancesFragment fragment = new FinancesFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	public FinancesFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_finances_main, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		activity = getActivity();
		// Shown before onResume requests any data, and made non-cancelable so the user waits for
		// the finances result.
		progressDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
		progressDialog.setCancelable(false);

		// UI elements
		moneyContainer = (LinearLayout) view.findViewById(R.id.finances_money_container);
		moneyCountView = (TextView) view.findViewById(R.id.finances_money_count_view);
		convertButton = (Button) view.findViewById(R.id.finances_convert_btn);
		ticketsContainer = (LinearLayout) view.findViewById(R.id.finances_tickets_container);
		ticketsCountView = (TextView) view.findViewById(R.id.finances_tickets_count_view);
		buyTicketsButton = (Button) view.findViewById(R.id.finances_buy_tickets);
		museumButton = (Button) view.findViewById(R.id.finances_museum_btn);
		museumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, Autodrome.class);
				startActivity(intent);

				AppHelper.trackEvent("Finanze", "User Input", "click", "Modifica Museo");
			}
		});
		fbInviteButton = (Button) view.findViewById(R.id.finances_fb_invite_btn);
		fbInviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host activity runs the invite itself. Its outcome comes back as a
				// com.selvinex.FB_INVITE broadcast to inviteReceiver.
				listener.dispatch(EventBus.Event.Finances_main_invite);

				AppHelper.trackEvent("Finanze", "User Input", "click", "Invita Amici");
			}
		});

		contractName = (TextView) view.findViewById(R.id.finances_contract_name);
		contractGain = (TextView) view.findViewById(R.id.finances_contract_gain);
		contractSignButton = (Button) view.findViewById(R.id.finances_contract_sign_btn);
		contractImage = (ImageView) view.findViewById(R.id.finances_contract_image);
		// A TextView using marquee ellipsizing scrolls only while selected, so the gain text is
		// selected up front.
		contractGain.setSelected(true);

		sponsorName = (TextView) view.findViewById(R.id.finances_sponsor_name);
		sponsorGain = (TextView) view.findViewById(R.id.finances_sponsor_gain);
		sponsorSignButton = (Button) view.findViewById(R.id.finances_sponsor_sign_btn);
		sponsorImage = (ImageView) view.findViewById(R.id.finances_sponsor_image);
		sponsorGain.setSelected(true);
	}

	/**
	 * Casting fails with ClassCastException unless the host implements EventBus, which onPause,
	 * onResume and the invite button all rely on.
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
		// Both receivers are removed so no results reach the paused fragment; onResume registers
		// them again.
		listener.dispatch(EventBus.Event.Unregister_receiver, financesReceiver);
		listener.dispatch(EventBus.Event.Unregister_receiver, inviteReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Intent filters
		IntentFilter financesFilter = new IntentFilter("com.selvinex.GET_FINANCES");
		IntentFilter inviteFilter = new IntentFilter("com.selvinex.FB_INVITE");
		listener.dispatch(EventBus.Event.Register_receiver, financesFilter, financesReceiver);
		listener.dispatch(EventBus.Event.Register_receiver, inviteFilter, inviteReceiver);

		// Get authToken
		String token = AppHelper.getPreferences(activity).getString("authToken", "dummy");

		// Fetch finances
		new FinancesTask(activity, token).execute();
	}
}
