/*
 * Lets the user pick a primary and a secondary color for a car from two rows of ten swatches,
 * showing a matching car preview and sending the chosen pair to the server. onCreate reads the
 * starting colors from the launching intent and marks their swatches. It wires every swatch to
 * selectColor, which updates the shared primaryColor/secondaryColor fields and redraws the
 * preview. The confirm button posts those fields, and a broadcast receiver shows a success toast.
 * The receiver is registered in onCreate, dropped in onPause and registered again in onResume,
 * with the paused flag keeping those two paths apart.
 */
package com.selvinex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.api2.PostCarColorsTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TRMImage;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;
import com.selvinex.util.ResultHandler.ResultCallback;

public class ChangeCarColors extends Activity {

	/**
	 * Holds this activity so the anonymous listeners and the receiver can pass it as a Context.
	 */
	private Activity activity;
	private TRMImage primaryRos;
	private TRMImage primaryAra;
	private TRMImage primaryVer;
	private TRMImage primaryAzz;
	private TRMImage primaryBlu;
	private TRMImage primaryVio;
	private TRMImage primaryBro;
	private TRMImage primaryArg;
	private TRMImage primaryOro;
	private TRMImage primaryNer;
	private TRMImage secondaryRos;
	private TRMImage secondaryAra;
	private TRMImage secondaryVer;
	private TRMImage secondaryAzz;
	private TRMImage secondaryBlu;
	private TRMImage secondaryVio;
	private TRMImage secondaryBro;
	private TRMImage secondaryArg;
	private TRMImage secondaryOro;
	private TRMImage secondaryNer;
	private ImageView carImage;
	/**
	 * The current three-letter color codes. They start from the intent extras, are replaced by
	 * selectColor, are sent by the confirm button, and together name the preview drawable.
	 */
	private String primaryColor;
	private String secondaryColor;
	private String authToken;
	/**
	 * Stays false until the first onPause, so onResume knows whether the receiver must be
	 * registered again.
	 */
	private boolean paused;
	/**
	 * Listens for the CHANGE_CAR_COLORS action registered below; it only reacts while registered,
	 * that is between onCreate or onResume and the next onPause.
	 */
	private final BroadcastReceiver colorChangeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The 201 here differs from the 200 used by the standings screen; only the success
			// callback is given, which shows a short toast.
			ResultHandler.handleResult(activity, intent, 201, new ResultCallback() {
				
				@Override
				public void onSuccess(Context context, Intent intent) {
					Toast.makeText(activity, getString(R.string.changecar_successfull), Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Core.applyLanguage();
		setContentView(R.layout.activity_change_car_colors);
		
		Core.getTracker();
		
		activity = this;
		
		TopActionbar topbar = (TopActionbar) findViewById(R.id.changecarTopBar);
		topbar.setViewVisibility(7, View.VISIBLE);
		topbar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		topbar.setTopLeftBtnOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        topbar.setViewVisibility(4, View.GONE);
        topbar.setViewVisibility(5, View.VISIBLE);
        topbar.setViewText(5, getString(R.string.changecar_title));
        topbar.setViewVisibility(8, View.VISIBLE);
        topbar.setViewVisibility(3, View.VISIBLE);
        topbar.setTopInfoOnClickListener(new View.OnClickListener() {
			
            @Override
			public void onClick(View v) {
            	LoadingDialog.showInfoDialog(activity, getString(R.string.info_stable));
            }
		});
        // With no saved team name the bar shows "DUMMY", because the fallback is upper-cased like
        // any other value.
        topbar.setViewText(3, AppHelper.getPreferences(activity).getString("teamName", "dummy").toUpperCase());

        Intent i = getIntent();
        // Both extras are read as codes such as "ros" or "ner", and the switches below and the
        // drawable name depend on them.
        primaryColor = i.getStringExtra("colorPrimary");
        secondaryColor = i.getStringExtra("colorSecondary");
        
        // Falls back to "dummy" when no token is saved; the value goes unchanged into
        // PostCarColorsTask.
        authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");
        
        // Both containers use the same child ids color1 to color10, so each lookup is scoped to
        // its own container to get separate swatches.
        View primaryColorView = findViewById(R.id.changecar_primary_color);
        View secondaryColorView = findViewById(R.id.changecar_secondary_color);
        
        primaryRos = (TRMImage) primaryColorView.findViewById(R.id.color1);
        primaryAra = (TRMImage) primaryColorView.findViewById(R.id.color2);
        primaryVer = (TRMImage) primaryColorView.findViewById(R.id.color3);
        primaryAzz = (TRMImage) primaryColorView.findViewById(R.id.color4);
        primaryBlu = (TRMImage) primaryColorView.findViewById(R.id.color5);
        primaryVio = (TRMImage) primaryColorView.findViewById(R.id.color6);
        primaryBro = (TRMImage) primaryColorView.findViewById(R.id.color7);
        // color8 maps to the Oro field and color9 to Arg, the reverse of the field declaration
        // order.
        primaryOro = (TRMImage) primaryColorView.findViewById(R.id.color8);
        primaryArg = (TRMImage) primaryColorView.findViewById(R.id.color9);
        primaryNer = (TRMImage) primaryColorView.findViewById(R.id.color10);
        
        secondaryRos = (TRMImage) secondaryColorView.findViewById(R.id.color1);
        secondaryAra = (TRMImage) secondaryColorView.findViewById(R.id.color2);
        secondaryVer = (TRMImage) secondaryColorView.findViewById(R.id.color3);
        secondaryAzz = (TRMImage) secondaryColorView.findViewById(R.id.color4);
        secondaryBlu = (TRMImage) secondaryColorView.findViewById(R.id.color5);
        secondaryVio = (TRMImage) secondaryColorView.findViewById(R.id.color6);
        secondaryBro = (TRMImage) secondaryColorView.findViewById(R.id.color7);
        secondaryOro = (TRMImage) secondaryColorView.findViewById(R.id.color8);
        secondaryArg = (TRMImage) secondaryColorView.findViewById(R.id.color9);
        secondaryNer = (TRMImage) secondaryColorView.findViewById(R.id.color10);
        
        carImage = (ImageView) findViewById(R.id.carcolorsImage);
        // Builds the drawable name from both codes, e.g. primary "ros" and secondary "ner" give
        // "car_ros_ner". getIdentifier returns 0 when no drawable has that name.
        carImage.setImageResource(getResources().getIdentifier("car_" + primaryColor + "_" + secondaryColor, "drawable", "com.selvinex"));
        
        // Puts the white stroke on the swatch for the incoming primary code. A code outside the
        // ten cases leaves no swatch marked.
        switch (primaryColor) {
		case "ros":
			primaryRos.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;
		case "ara":
			primaryAra.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;
		case "ver":
			primaryVer.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;
		case "azz":
			primaryAzz.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;
		case "blu":
			primaryBlu.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;
		case "vio":
			primaryVio.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;
		case "bro":
			primaryBro.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;
		case "oro":
			primaryOro.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;
		case "arg":
			primaryArg.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;
		case "ner":
			primaryNer.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;

		default:
			break;
		}
        
        // Same marking for the secondary row; it is independent of the primary row, so both rows
        // can mark the same code.
        switch (secondaryColor) {
		case "ros":
			secondaryRos.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;
		case "ara":
			secondaryAra.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;
		case "ver":
			secondaryVer.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;
		case "azz":
			secondaryAzz.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;
		case "blu":
			secondaryBlu.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;
		case "vio":
			secondaryVio.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;
		case "bro":
			secondaryBro.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;
		case "oro":
			secondaryOro.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;
		case "arg":
			secondaryArg.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;
		case "ner":
			secondaryNer.setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
			break;

		default:
			break;
		}
        
        final Button changeCarConfirmButton = (Button) findViewById(R.id.changecarConfirm);
        
        // The two listeners differ only in the componentType they pass, which decides which row
        // selectColor clears and which field it updates.
        OnClickListener primaryColorListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectColor(1, v);
			}
		};
        
        OnClickListener secondaryColorListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectColor(2, v);
			}
		};
	
		primaryRos.setOnClickListener(primaryColorListener);
		primaryAra.setOnClickListener(primaryColorListener);
		primaryVer.setOnClickListener(primaryColorListener);
		primaryAzz.setOnClickListener(primaryColorListener);
		primaryBlu.setOnClickListener(primaryColorListener);
		primaryVio.setOnClickListener(primaryColorListener);
		primaryBro.setOnClickListener(primaryColorListener);
		primaryOro.setOnClickListener(primaryColorListener);
		primaryArg.setOnClickListener(primaryColorListener);
		primaryNer.setOnClickListener(primaryColorListener);
		secondaryRos.setOnClickListener(secondaryColorListener);
		secondaryAra.setOnClickListener(secondaryColorListener);
		secondaryVer.setOnClickListener(secondaryColorListener);
		secondaryAzz.setOnClickListener(secondaryColorListener);
		secondaryBlu.setOnClickListener(secondaryColorListener);
		secondaryVio.setOnClickListener(secondaryColorListener);
		secondaryBro.setOnClickListener(secondaryColorListener);
		secondaryOro.setOnClickListener(secondaryColorListener);
		secondaryArg.setOnClickListener(secondaryColorListener);
		secondaryNer.setOnClickListener(secondaryColorListener);
		
		// On Android 13 and above the receiver is registered as not exported, so only broadcasts
		// from within the app reach it. Older versions use the plain call, which has no such flag.
		IntentFilter intentFilter = new IntentFilter("com.selvinex.CHANGE_CAR_COLORS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(colorChangeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(colorChangeReceiver, intentFilter);
        }
        
		changeCarConfirmButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends whatever the fields hold now, which is the intent's colors if the user
				// tapped nothing. The only feedback in this class is the receiver's toast.
				new PostCarColorsTask(activity, authToken, primaryColor, secondaryColor).execute();
			}
		});
	}

	// componentType: 1 = primary color, 2 = secondary color
	private void selectColor(int componentType, View v) {
		// Clears every swatch in the tapped row before marking the tapped one, so each row keeps
		// exactly one stroked swatch. A componentType other than 1 or 2 changes no field but still
		// strokes v and redraws.
		switch (componentType) {
		case 1:
			primaryRos.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
			primaryAra.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
			primaryVer.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
			primaryAzz.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
			primaryBlu.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
			primaryVio.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
			primaryBro.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
			primaryOro.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
			primaryArg.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
			primaryNer.setImageDrawable(getResources().getDrawable(R.drawable.transparent));

			// The tapped view must be a TRMImage whose color name uses the same codes as the
			// drawable names, or the preview lookup below finds nothing.
			primaryColor = ((TRMImage)v).getColorName();
			break;
		case 2:
			secondaryRos.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
			secondaryAra.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
			secondaryVer.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
			secondaryAzz.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
			secondaryBlu.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
			secondaryVio.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
			secondaryBro.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
			secondaryOro.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
			secondaryArg.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
			secondaryNer.setImageDrawable(getResources().getDrawable(R.drawable.transparent));

			secondaryColor = ((TRMImage)v).getColorName();
			break;
		default:
			break;
		}
		
		((TRMImage)v).setImageDrawable(getResources().getDrawable(R.drawable.transparent_white_stroke_big));
		
		// Rebuilds the preview from both current fields, e.g. tapping "oro" in the secondary row
		// while primary is "blu" gives "car_blu_oro".
		carImage.setImageResource(getResources().getIdentifier("car_" + primaryColor + "_" + secondaryColor, "drawable", "com.selvinex"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics sees when this screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}  
	
	@Override
	protected void onPause() {
		super.onPause();
		// Every pause unregisters, matching either onCreate's registration or a later onResume's,
		// so each registration is undone exactly once.
		unregisterReceiver(colorChangeReceiver);
		paused = true;
    }
	
	@Override
	protected void onResume() {
        super.onResume();
        Core.applyLanguage();
        // The screen is tracked on every resume, not only on creation.
        AppHelper.trackScreen("Cambio Colore Telaio");
        IntentFilter intentFilter = new IntentFilter("com.selvinex.CHANGE_CAR_COLORS");
        // onCreate's registration stands until the first pause
        if (paused) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(colorChangeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(colorChangeReceiver, intentFilter);
            }
        }
    }
}
