/*
 * Shows a user's profile, passed in as the serializable "user" extra, and lets the user edit the
 * nickname and signature or replace the avatar. Nickname and signature edits go to
 * DetailEditActivity and come back through onActivityResult, which updates both the text view and
 * userInfo. A gallery or camera picture goes through saveMyBitmap, which saves it as a PNG under
 * external storage, and is then posted to the server from a worker thread. On a successful upload
 * the worker sends message 1 to photoHandler, which shows the new avatar and sets isPhotoChanged.
 * Leaving by the back key or the back item returns userInfo and that flag to the caller through
 * onSetResult.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.component.PhotoDialog;
import com.pelredex.entity.User;
import com.pelredex.net.HttpUtils;
import com.pelredex.service.MyImageLoader;
import com.pelredex.utils.Config;
import com.pelredex.utils.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends Activity implements OnClickListener {
	public static final String EXTRA_CHANGE = "change";
	public static final String EXTRA_PHOTO = "photo";

	/**
	 * Request codes are told apart in onActivityResult. RESULT_OK and RESULT_CANCEL are this
	 * class's own values, and onSetResult sends its RESULT_OK, 1, to the caller.
	 */
	public static final int REQUEST_CODE_EDIT = 1;
	public static final int REQUEST_CODE_PHOTO = 2;
	public static final int REQUEST_CODE_PICTURE = 3;
	public static final int REQUEST_CODE_CAMERA = 4;
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 2;
	private String filePath;
	private User userInfo = null;
	private TextView tv_nickName = null;
	private TextView tv_signtxt = null;
	private ImageView iv_photo = null;
	private PhotoDialog photoDialog = null;
	/**
	 * Holds the picture being uploaded. saveMyBitmap replaces it with its zoomed copy, and
	 * photoHandler later replaces that with a rounded one.
	 */
	private Bitmap photoBitmap = null;
	private MyImageLoader loader = null;
	/**
	 * Set only by photoHandler after a successful upload, and returned to the caller as the
	 * "change" extra.
	 */
	private boolean isPhotoChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		// If the "user" extra is missing, the block below is skipped and the views keep their
		// layout defaults.
		userInfo = (User) getIntent().getSerializableExtra("user");
		tv_nickName = (TextView) findViewById(R.id.personal_Info_tv_nickname);
		tv_signtxt = (TextView) findViewById(R.id.personal_Info_tv_signtxt);
		iv_photo = (ImageView) findViewById(R.id.personalInfo_photo);
		loader = new MyImageLoader(this);
		if (userInfo != null) {
			// A null nickname and the literal string "null" both count as no nickname, so the
			// mobile number is shown instead.
			if (userInfo.getNickname() != null
					&& !userInfo.getNickname().equals("null"))
				tv_nickName.setText(userInfo.getNickname());
			else
				tv_nickName.setText(userInfo.getMobile());
			// The signature falls back to a fixed text when it is null, the string "null", or only
			// whitespace.
			if (userInfo.getSigntxt() != null
					&& !userInfo.getSigntxt().equals("null")
					&& !userInfo.getSigntxt().trim().isEmpty())
				tv_signtxt.setText(userInfo.getSigntxt());
			else
				tv_signtxt.setText("用户较懒，暂无签名");
			// The avatar URL is Config.url with the stored picture path appended.
			loader.disPlayRoundImage(Config.url + userInfo.getPicture(),
					iv_photo);
		}

		// All five rows are handled by onClick below. personalInfo_item has no case there, so it
		// falls to the default branch and does nothing.
		findViewById(R.id.personalInto_iv_Item).setOnClickListener(this);
		findViewById(R.id.personal_Info_photo).setOnClickListener(this);
		findViewById(R.id.personal_Info_nickname).setOnClickListener(this);
		findViewById(R.id.personal_Info_signtxt).setOnClickListener(this);
		findViewById(R.id.personalInfo_item).setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.personal_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		// The intent and bundle are built on every click but are used only by the nickname and
		// signature cases. Their type value, 1 or 9, is matched against the result code in
		// onActivityResult.
		Intent intent = new Intent();
		intent.setClass(PersonalInfoActivity.this, DetailEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", userInfo);

		switch (v.getId()) {
		case R.id.personalInto_iv_Item:
			// The result is set before finish, the same way onBackPressed does it.
			onSetResult();
			finish();
			break;
		case R.id.personal_Info_nickname:
			bundle.putInt("type", 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_EDIT);
			break;
		case R.id.personal_Info_signtxt:
			bundle.putInt("type", 9);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_EDIT);
			break;
		case R.id.personal_Info_photo:
			Log.i("iep", "personal_Info_photo");
			photoDialog = new PhotoDialog(PersonalInfoActivity.this,
					R.style.dialog);
			photoDialog.show();
			Window window = photoDialog.getWindow();
			// The dialog is drawn at 80% opacity, full width, and anchored to the bottom left.
			window.getAttributes().alpha = 0.8f;
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			photoDialog.setCanceledOnTouchOutside(true);
			TextView tvCamera = (TextView) window
					.findViewById(R.id.dialog_photo_camera);
			TextView tvPicture = (TextView) window
					.findViewById(R.id.dialog_photo_picture);
			TextView tvCancel = (TextView) window
					.findViewById(R.id.dialog_photo_cancel);
			tvCamera.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The camera opens only when external storage is mounted, because saveMyBitmap
					// writes there. Otherwise the tap does nothing and the dialog stays open.
					if (android.os.Environment.getExternalStorageState().equals(
							android.os.Environment.MEDIA_MOUNTED)) {
						// With no EXTRA_OUTPUT, the camera app returns a small bitmap in the
						// "data" extra, which the REQUEST_CODE_CAMERA branch reads.
						Intent iCamera = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(iCamera, REQUEST_CODE_CAMERA);
					}
				}
			});
			tvPicture.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The gallery path closes the dialog before leaving. The camera path closes it
					// on return instead.
					photoDialog.cancel();
					Intent intent = new Intent();
					/* 开启Pictures画面Type设定为image */
					intent.setType("image/*");
					/* 使用Intent.ACTION_GET_CONTENT这个Action */
					intent.setAction(Intent.ACTION_GET_CONTENT);
					/* 取得相片后返回本画面 */
					startActivityForResult(intent, REQUEST_CODE_PICTURE);
				}
			});
			tvCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					photoDialog.cancel();
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		Log.i("iep", "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i("iep", "onstop");
		super.onStop();
	}

	/**
	 * Hands back userInfo, possibly edited, along with the photo flag.
	 */
	private void onSetResult() {
		Intent i = new Intent();
		i.putExtra("user", userInfo);
		i.putExtra("change", isPhotoChanged);
		setResult(RESULT_OK, i);
	}

	@Override
	public void onBackPressed() {
		onSetResult();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_EDIT:
			// Content is empty when no intent comes back. Result codes other than 1 and 9, such as
			// a cancel, change nothing.
			String content = "";
			if (data != null) {
				content = data.getStringExtra("content");
			}
			switch (resultCode) {
			case 1:
				tv_nickName.setText(content);
				userInfo.setNickname(content);
				break;
			case 9:
				tv_signtxt.setText(content);
				userInfo.setSigntxt(content);
				break;
			}
			break;
		case REQUEST_CODE_PICTURE:
			if (data != null) {
				Uri uri = data.getData();
				// Any exception while reading the chosen picture shows the invalid-picture
				// dialog.
				try {
					// The picked URI is resolved to a file path through the DATA column only to
					// check its extension. The bitmap itself is decoded from the URI's stream.
					String[] projection = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri, projection, null,
							null, null);
					if (cursor != null) {
						int colunm_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String imgpath = cursor.getString(colunm_index);
						cursor.close();
						// Only paths ending in jpg, jpeg or png, in any case, are accepted. Any other
						// path, or a query returning no cursor, shows the invalid-picture dialog.
						String ext = imgpath.toLowerCase();
						if (ext.endsWith("jpg") || ext.endsWith("jpeg") || ext.endsWith("png")) {
							Log.i("iep", "get uri " + uri.toString());
							ContentResolver cr = this.getContentResolver();
							photoBitmap = BitmapFactory.decodeStream(cr
									.openInputStream(uri));
							// The returned path is the file that gets uploaded, and the user id is
							// the only form field sent with it.
							final String path = saveMyBitmap(photoBitmap);
							final Map<String, String> params = new HashMap<String, String>();
							params.put("userid", userInfo.getUserid());
							Thread uploadThread = new Thread(new Runnable() {
								public Looper looper;

								@Override
								public void run() {
									// A Looper is prepared on this worker so Toast can be shown
									// from it; quitAfterToast lets the thread end.
									Looper.prepare();
									looper = Looper.myLooper();
									Log.i("iep", "run");
									String json = HttpUtils.sendPostFile(
											Config.url + "/user/uploadFile",
											path, params);
									try {
										JSONObject jsonObject = new JSONObject(
												json);
										if (jsonObject.getString("result")
												.equals("1")) {
											// Message 1 goes to photoHandler so that the views are
											// changed on the main thread and not on this worker.
											Message msg = new Message();
											msg.what = 1;
											photoHandler.sendMessage(msg);
											Toast.makeText(
													PersonalInfoActivity.this,
													"头像上传成功",
													Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(
													PersonalInfoActivity.this,
													"头像上传失败，请重试",
													Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										// A reply that is not JSON, or has no "result" key, also
										// throws JSONException and lands here with the failure
										// toast.
										Toast.makeText(
												PersonalInfoActivity.this,
												"头像上传失败，请重试",
												Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}
									quitAfterToast(looper);
									Looper.loop();
								}
							});
							uploadThread.start();
						} else {
							alert();
						}
					} else {
						alert();
					}
				} catch (Exception e) {
					alert();
				}
			}
			break;
		case REQUEST_CODE_CAMERA:
			// A screen the system made anew while the camera was open has no dialog.
			if (photoDialog != null)
				photoDialog.cancel();
			// A cancelled capture returns no data, so nothing is saved or uploaded.
			photoBitmap = data != null ? (Bitmap) data.getParcelableExtra("data") : null;
			if (photoBitmap != null) {
				final String path = saveMyBitmap(photoBitmap);
				final Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userInfo.getUserid());
				// The upload runs the same way as in the gallery branch: post the file, update
				// through photoHandler on result "1", then quit the looper after the toast.
				Thread uploadThread = new Thread(new Runnable() {
					public Looper looper;

					@Override
					public void run() {
						Looper.prepare();
						looper = Looper.myLooper();
						Log.i("iep", "run");
						String json = HttpUtils.sendPostFile(Config.url
								+ "/user/uploadFile", path, params);
						try {
							JSONObject jsonObject = new JSONObject(json);
							if (jsonObject.getString("result").equals("1")) {
								Message msg = new Message();
								msg.what = 1;
								photoHandler.sendMessage(msg);
								Toast.makeText(PersonalInfoActivity.this,
										"头像上传成功", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(PersonalInfoActivity.this,
										"头像上传失败，请重试", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Toast.makeText(PersonalInfoActivity.this,
									"头像上传失败，请重试", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
						quitAfterToast(looper);
						Looper.loop();
					}
				});
				uploadThread.start();

			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The OK button's listener is empty, so pressing it only closes the dialog.
	 */
	private void alert() {
		Dialog dialog = new AlertDialog.Builder(PersonalInfoActivity.this)
				.setTitle("提示").setMessage("您选择的不是有效的图片")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.show();
	}

	/**
	 * Works on the photoBitmap field, which both callers set just before the call. The field is
	 * replaced by ImageUtil.zoomImage(photoBitmap, 100, 100), the folder <external storage>/iep is
	 * created if absent, and the result is written there as a PNG named after the current time in
	 * milliseconds; a call at 1234567 ms writes .../iep/1234567.png.
	 */
	public String saveMyBitmap(Bitmap mBitmap) {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/iep";
		File myfile = new File(path);
		photoBitmap = ImageUtil.zoomImage(photoBitmap, 100, 100);
		Log.i("iep", "file=" + myfile.exists());
		Log.i("iep", "file=" + myfile.isDirectory());
		if (!myfile.exists() && !myfile.isDirectory()) {
			Log.i("iep", "i am coming");
			myfile.mkdir();
		}
		String filename = path + "/" + System.currentTimeMillis() + ".png";
		Log.i("iep", filename);
		File f = new File(filename);
		try {
			// A failed createNewFile is only logged. Opening the FileOutputStream below creates
			// the file on its own, or fails there.
			f.createNewFile();
		} catch (IOException e) {
			Log.i("iep", e.getMessage());

		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			Log.i("iep", e.getMessage());
			// Nothing is written; the upload of the missing file then reports its failure.
			return filename;
		}
		// The quality value 100 has no effect for PNG, which is lossless.
		photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			Log.i("iep", e.getMessage());
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			Log.i("iep", e.getMessage());
			e.printStackTrace();
		}
		return filename;
	}

	/**
	 * Quits an upload thread's looper once its long toast (3.5 s) is gone, so that its
	 * Looper.loop() returns and the thread ends. Called on that thread, after Looper.prepare().
	 */
	private static void quitAfterToast(final Looper looper) {
		// The Handler binds to the calling worker's looper, so looper.quit() runs inside that
		// thread's Looper.loop() 4000 ms later.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				looper.quit();
			}
		}, 4000);
	}

	/**
	 * Created with the activity, on the main thread, so handleMessage runs there. Message 1 marks
	 * a finished upload: the zoomed photoBitmap is rounded, shown as the avatar, and
	 * isPhotoChanged is set for the result.
	 */
	Handler photoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				photoBitmap = MyImageLoader.getRoundedCornerBitmap(photoBitmap);
				iv_photo.setImageBitmap(photoBitmap);
				isPhotoChanged = true;
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
}
