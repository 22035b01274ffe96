/*
 * Handles email and password login, plus two dialogs: one to request a password reset code and one
 * to set a new password with that code. The login button runs the Saripaar validator over the
 * annotated fields, and a LoginTask starts with the typed credentials only when every rule passes.
 * Outcomes are read from com.selvinex.LOGIN broadcasts. Errors become dialogs, while success
 * stores authToken and opens Home in a fresh task. loginReceiver is registered once in initViews
 * and again only on resumes that follow a pause, tracked by paused. postDataReceiver simply
 * follows onResume and onPause.
 */
package com.selvinex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.api2.ForgotPasswordTask;
import com.selvinex.api2.LoginTask;
import com.selvinex.api2.ResetPasswordTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

public class LoginClassic extends Activity {
	
	/**
	 * Saripaar reads these annotations, and order sets which rule is checked first, so an empty
	 * email is reported before any password problem.
	 */
	@Required(order = 1, messageResId = R.string.signup_no_email)
	private EditText emailField;
	
	@Password(order = 2, messageResId = R.string.signup_no_password)
	private EditText passwordField;
	
	private TopActionbar actionBar;
	private ProgressDialog progressDialog;
	
	private Validator validator;
	
	/**
	 * Both dialogs are rebuilt each time they open, so their fields are refilled from the current
	 * email on the form.
	 */
	private AlertDialog forgotPasswordDialog;
	private AlertDialog resetPasswordDialog;
	
	/**
	 * Assigned by a field initializer, so it is already usable when the receivers and listeners
	 * are created.
	 */
	private Activity activity = this;
	/**
	 * Set by onPause and never reset to false.
	 */
	private boolean paused;
	
	/**
	 * Only a resultCode of exactly 200 logs in, and a missing code reads as 0. Errors use the same
	 * code-to-message mapping as Login: timeout for -2, unauthorized for 401, and the generic
	 * error for everything else.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			int resultCode = intent.getIntExtra("resultCode", 0);
			
			if (resultCode != 200) {

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    		builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	    		
				switch (resultCode) {
					case -2:
						builder.setMessage(getString(R.string.connection_timeout));	
						builder.create().show();
						break;
					case -1:
						builder.setMessage(getString(R.string.unknown_error));	
						builder.create().show();
						break;
					case 0:
						builder.setMessage(getString(R.string.unknown_error));	
						builder.create().show();
						break;
					case 400:
						builder.setMessage(getString(R.string.unknown_error));	
						builder.create().show();
						break;
					case 401:
						builder.setMessage(getString(R.string.login_unauthorized));	
						builder.create().show();
						break;
					default:
						builder.setMessage(getString(R.string.unknown_error));
						builder.create().show();
						break;
				}
			}
			else {
				String authToken 		= intent.getStringExtra("authToken");
				
				// Login OK, saviamo il token e andiamo alla Home
				AppHelper.getPreferences(activity)
					.edit()
					.putString("authToken", authToken)
					.commit();

				// NEW_TASK together with CLEAR_TASK ends every activity in the task, including the
				// Login screen behind this one, so Back from Home cannot reach either screen.
				Intent homeIntent = new Intent(activity, Home.class);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(homeIntent);
				finish();
			}
		}
	};
	
	/**
	 * Hands com.selvinex.POST_DATA broadcasts to ResultHandler with 200 as the expected code. The
	 * callbacks do nothing, so only ResultHandler's own handling applies.
	 */
	private BroadcastReceiver postDataReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
				
				@Override
				public void onSuccess(Context context, Intent intent) {}
				
				@Override
				public void onError(Context context, int resultCode, AlertDialog.Builder dialog) {}
			});
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_classic);
		
		// Shared by both reset dialogs: it is shown before each task starts and handed to that
		// task. It cannot be canceled by the user.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(getString(R.string.loading_progress));
		progressDialog.setCancelable(false);

		initViews();
	}
	
	/**
	 * Must run after setContentView, because every view is looked up in that layout. It also
	 * performs the first registration of loginReceiver, which the first onPause removes.
	 */
	private void initViews() {
		// Inizializziamo la forst Action Bar
		actionBar = (TopActionbar) findViewById(R.id.classic_top_bar);
		actionBar.setViewVisibility(7, View.VISIBLE);
		actionBar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		actionBar.setTopLeftBtnOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		actionBar.setViewVisibility(9, View.INVISIBLE);
		
		emailField = (EditText) findViewById(R.id.loginMailView);
		passwordField = (EditText) findViewById(R.id.loginPasswordView);
		
		emailField.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Roman.otf"));
		passwordField.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Roman.otf"));
		
		TextView descLabel = (TextView) findViewById(R.id.classic_login_desc_label);
		descLabel.setSelected(true);
		
		// Registra un broadcast receiver per il risultato di una richiesta di login
		IntentFilter filter = new IntentFilter("com.selvinex.LOGIN");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginReceiver, filter);
		}
		
		Button loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// validator is assigned further down in this method, but a click can only happen
				// after initViews has returned, so it is set by then.
				validator.validate();
			}
		});
		
		Button forgotPasswordBtn = (Button) findViewById(R.id.forgot_psw_label);
		forgotPasswordBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showForgotPasswordDialog();
				forgotPasswordDialog.show();
			}
		});
		
		// The listener receives a single failing view and rule, so the user sees one problem at a
		// time.
		validator = new Validator(activity);
		validator.setValidationListener(new Validator.ValidationListener() {
			
			@Override
			public void onValidationSucceeded() {
				// Email and password are sent exactly as typed, without trimming.
				new LoginTask(activity, emailField.getText().toString(), passwordField.getText().toString()).execute();
			}
			
			@Override
			public void onValidationFailed(View failedView, Rule<?> failedRule) {
				String message = failedRule.getFailureMessage();

				// Se è una EditText, c'è un supporto migliore e possiamo mostrare l'errore
				// direttamente nella EditText
				if (failedView instanceof EditText) {
					failedView.requestFocus();
					((EditText) failedView).setError(message);
				} else {
					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Builds the request-code dialog but does not show it; the caller shows forgotPasswordDialog
	 * right afterwards. The box named codeBox is prefilled with the email from the login form, and
	 * its text is what Send submits as the email.
	 */
	private void showForgotPasswordDialog() {
		View dialogContainer = getLayoutInflater().inflate(R.layout.dialog_forgot_psw, null);
		final EditText codeBox = (EditText) dialogContainer.findViewById(R.id.forgot_psw_code_box);
		final String email = emailField.getText().toString();
		
		if (!email.equals("")) {
			codeBox.setText(email);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(dialogContainer);
		builder.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String email = codeBox.getText().toString();
				// An empty box shows a toast, and because AlertDialog buttons always dismiss the
				// dialog, the user has to reopen it.
				if (!email.equals("")) {
					progressDialog.show();
					new ForgotPasswordTask(activity, email, progressDialog).execute();
				} else {
					Toast.makeText(activity, getString(R.string.signup_no_email), Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The reset dialog must be built before show is called, because show reads the
		// resetPasswordDialog field that showResetPasswordDialog assigns.
		builder.setNeutralButton(getString(R.string.forgot_psw_insert_code), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showResetPasswordDialog();
				resetPasswordDialog.show();
				forgotPasswordDialog.dismiss();
			}
		});
		forgotPasswordDialog = builder.create();
	}
	
	/**
	 * Builds the dialog for email, received code and new password, prefilling the email from the
	 * login form as the forgot-password dialog does.
	 */
	private void showResetPasswordDialog() {
		View dialogContainer = getLayoutInflater().inflate(R.layout.dialog_reset_psw, null);
		final EditText emailBox = (EditText) dialogContainer.findViewById(R.id.dialog_reset_psw_email);
		final EditText codeBox = (EditText) dialogContainer.findViewById(R.id.dialog_reset_psw_code);
		final EditText passwordBox = (EditText) dialogContainer.findViewById(R.id.dialog_reset_psw_psw);
		final String email = emailField.getText().toString();
		
		if (!email.equals("")) {
			emailBox.setText(email);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(dialogContainer);
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(getString(R.string.reset), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String email = emailBox.getText().toString();
				String code = codeBox.getText().toString();
				String password = passwordBox.getText().toString();
				// Fields are checked in the order email, code, password, and only the first empty
				// one is reported. For example, a filled email with an empty code and password
				// shows reset_no_token. Whitespace counts as filled.
				if (!email.equals("")) {
					// Controlla che sia stato inserito il token di reset
					if (!code.equals("")) {
						if (!password.equals("")) {
							progressDialog.show();
							new ResetPasswordTask(activity, email, code, password, progressDialog).execute();
						} else {
							Toast.makeText(activity, getString(R.string.signup_no_password), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(activity, getString(R.string.reset_no_token), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, getString(R.string.signup_no_email), Toast.LENGTH_SHORT).show();
				}
			}
		});
		resetPasswordDialog = builder.create();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Both receivers are removed on every pause, and paused then makes the next onResume add
		// loginReceiver back.
		unregisterReceiver(loginReceiver);
		unregisterReceiver(postDataReceiver);
		paused = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Core.applyLanguage();
		
		AppHelper.trackScreen("Login con email");
		
		IntentFilter filter = new IntentFilter("com.selvinex.LOGIN");
		// initViews registered loginReceiver at create: only a resume after a pause registers it again
		if (paused) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(loginReceiver, filter);
			}
		}
		
		// Registered on every resume, including the first, so each onPause has a matching
		// registration to remove.
		IntentFilter postFilter = new IntentFilter("com.selvinex.POST_DATA");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(postDataReceiver, postFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(postDataReceiver, postFilter);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
