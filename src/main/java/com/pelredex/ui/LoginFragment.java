/*
 * In-menu login form: it checks the entered id and password with LoginService and, when they are
 * accepted, stores them through LoginRepository. Instead of finishing, it reports LOGIN_OK and the
 * id to the host through OnMenuViewBackListener. Other controls open the forgotten-password
 * screen, registration, or the menu. The host is bound in onAttach, before any click listener can
 * run.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.repository.LoginRepository;
import com.pelredex.service.LoginService;

public class LoginFragment extends Fragment {

	private OnMenuViewBackListener mListener;

	private TextView btn_regisit;
	private String userid;
	private String password;
	private EditText et_userid;
	private EditText et_password;
	private TextView btn_login;
	private ImageView ivItem;
	private TextView tv_forget;

	/**
	 * Code passed to onLoginResult; HelpFragment sends it too when a login comes back from a help
	 * detail screen.
	 */
	public final static int LOGIN_OK = 101;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, null);
		btn_login = (TextView) view.findViewById(R.id.Login_btn_login);
		btn_regisit = (TextView) view.findViewById(R.id.myCount_titleRight);
		et_userid = (EditText) view.findViewById(R.id.Login_et_userid);
		et_password = (EditText) view.findViewById(R.id.Login_et_regist);
		ivItem = (ImageView) view.findViewById(R.id.myCount_Item);
		tv_forget = (TextView) view.findViewById(R.id.tvMyCount_forget);
		tv_forget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ForgetActivity.class);
				startActivity(intent);
			}
		});

		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed, so whitespace-only entries count as empty and no request is sent.
				userid = et_userid.getText().toString().trim();
				password = et_password.getText().toString().trim();
				((InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				if (userid == null || password == null || userid.equals("")
						|| password.equals(""))
					Toast.makeText(getActivity(), "\u8bf7\u8f93\u5165\u8d26\u53f7\u5bc6\u7801",
							Toast.LENGTH_SHORT).show();
				else {
					new LoginService(userid, password,
							new LoginService.SuccessCallback() {
								@Override
								public void onSuccess(int count) {
									// Only a count above zero is taken as success; otherwise an
									// error toast is shown and the form stays.
									if (count > 0) {
										// remember the credentials, then report the login
										LoginRepository.catchUser(
												getActivity(), userid, password);
										mListener.onLoginResult(LOGIN_OK,
												userid);
									} else {
										Toast.makeText(getActivity(),
												"\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef",
												Toast.LENGTH_SHORT).show();

									}
								}
							}, new LoginService.FailCallback() {
								@Override
								public void onFail(String msg) {
									// The service's failure message is shown as it is, with the
									// fields kept.
									Toast.makeText(getActivity(), msg,
											Toast.LENGTH_SHORT).show();
								}
							});
				}

			}
		});
		btn_regisit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("error", "btn_regisit");
				Intent intent = new Intent(getActivity(), RegistActivity.class);
				startActivity(intent);
			}
		});
		// The menu icon hands control to the host, the same way HelpFragment's left button does.
		ivItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onMenuItemClick();
			}
		});
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must implement OnMenuViewBackListener, or this cast throws ClassCastException
		// when the fragment attaches.
		mListener = (OnMenuViewBackListener) activity;
		super.onAttach(activity);
	}
}
