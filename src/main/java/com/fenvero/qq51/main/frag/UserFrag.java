/*
 * Drives the user-centre screen: it shows a head image, order counters and menu rows, fills them
 * from the shared BaseMainApp state, and opens a matching activity for each tapped item. Each time
 * the fragment resumes or is shown again while logged in, it posts a member-info request.
 * UserCenterTask parses the reply into a User with its UserOrderMap, stores it on BaseMainApp and
 * redraws through textSetData. Tapping the head image offers the gallery or the camera.
 * onActivityResult halves the chosen bitmap, keeps it in currentBitmap and posts it as an upload,
 * and a successful reply shows it. While logged out, every tap opens LoginActivity instead.
 */
package com.fenvero.qq51.main.frag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseApplication;
import com.fenvero.qq51.base.BaseData;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.bean.User;
import com.fenvero.qq51.bean.UserOrderMap;
import com.fenvero.qq51.common.cusview.CircularImageView;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.main.login.LoginActivity;
import com.fenvero.qq51.main.usercent.CancelOrderActivity;
import com.fenvero.qq51.main.usercent.MyCollectionsActivity;
import com.fenvero.qq51.main.usercent.MyConsultationActivity;
import com.fenvero.qq51.main.usercent.MyCouponActivity;
import com.fenvero.qq51.main.usercent.MyNeedManagerActivity;
import com.fenvero.qq51.main.usercent.MyOrderListActivity;
import com.fenvero.qq51.main.usercent.MyPointsActivity;
import com.fenvero.qq51.main.usercent.OrderCommentActivity;
import com.fenvero.qq51.main.usercent.SecurityActivity;
import com.fenvero.qq51.main.usercent.ToAcceptOrderListActivity;
import com.fenvero.qq51.main.usercent.ToCommentOrderListActivity;
import com.fenvero.qq51.main.usercent.ToPayOrderListActivity;
import com.fenvero.qq51.main.usercent.UserInfoActivity;
import com.fenvero.qq51.main.usercent.UserSettingActivity;
import com.fenvero.qq51.utils.BasicTool;
import com.fenvero.qq51.utils.ConnectUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class UserFrag extends Fragment implements View.OnClickListener {

	public static final String TAG = UserFrag.class.getSimpleName();
	private ImageView imgUserInfo;
	private ImageView imgUserSetting;
	private CircularImageView imgHead;
	private View view;
	private LinearLayout linOrderToPay;
	private LinearLayout linOrderToAccept;
	private LinearLayout linOrderToComment;
	private LinearLayout linPoints;
	private RelativeLayout layoutMyOrder;
	private RelativeLayout layoutCanceledOrder;
	private RelativeLayout layoutRequireOrder;
	private RelativeLayout layoutOrderComment;
	private RelativeLayout layoutMyConsult;
	private RelativeLayout layoutMycollect;
	private RelativeLayout layoutMyScore;
	private RelativeLayout layoutMycoupons;
	private RelativeLayout layoutAccountSafty;

	private TextView tvNickName;
	private TextView tvEmail;
	private TextView tvOrderToPay;
	private TextView tvOrderToAccept;
	private TextView tvOrderToComment;
	private TextView tvScore;
	/**
	 * Set in onAttach and used as the Context for toasts, intents and strings, so it is null
	 * before the fragment is attached.
	 */
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view must be assigned before initView runs, because initView looks up every child widget
		// through it.
		view = inflater.inflate(R.layout.frag_user, container, false);
		initView();
		return view;
	}

	/**
	 * Binds each widget by id and registers this fragment as the one click listener for all the
	 * clickable ones, so onClick dispatches on the view id. The text views get no listener; only
	 * textSetData writes them.
	 */
	private void initView() {

		imgUserInfo = (ImageView) view.findViewById(R.id.user_center_info);
		imgUserSetting = (ImageView) view.findViewById(R.id.user_center_set);
		imgHead = (CircularImageView) view.findViewById(R.id.head_portrait);

		linOrderToPay = (LinearLayout) view
				.findViewById(R.id.user_center_btn_payment_order);
		linOrderToAccept = (LinearLayout) view
				.findViewById(R.id.user_center_btn_to_accepted);
		linOrderToComment = (LinearLayout) view
				.findViewById(R.id.user_center_btn_be_evaluated);
		linPoints = (LinearLayout) view
				.findViewById(R.id.user_center_btn_account_integral);

		layoutMyOrder = (RelativeLayout) view
				.findViewById(R.id.member_my_order);
		layoutCanceledOrder = (RelativeLayout) view
				.findViewById(R.id.member_order_record_cancel);
		layoutRequireOrder = (RelativeLayout) view
				.findViewById(R.id.member_order_manage);
		layoutOrderComment = (RelativeLayout) view
				.findViewById(R.id.member_order_comment);
		layoutMyConsult = (RelativeLayout) view
				.findViewById(R.id.member_user_consult);
		layoutMycollect = (RelativeLayout) view
				.findViewById(R.id.member_user_collection);
		layoutMyScore = (RelativeLayout) view
				.findViewById(R.id.member_user_integral);
		layoutMycoupons = (RelativeLayout) view
				.findViewById(R.id.member_user_cash);
		layoutAccountSafty = (RelativeLayout) view
				.findViewById(R.id.member_user_account_security);

		tvNickName = (TextView) view.findViewById(R.id.user_center_username);
		tvEmail = (TextView) view.findViewById(R.id.user_center_email);
		tvOrderToPay = (TextView) view
				.findViewById(R.id.user_center_payment_order);
		tvOrderToComment = (TextView) view
				.findViewById(R.id.user_center_be_evaluated);
		tvOrderToAccept = (TextView) view
				.findViewById(R.id.user_center_to_accepted);
		tvScore = (TextView) view
				.findViewById(R.id.user_center_account_integral);

		imgUserInfo.setOnClickListener(this);
		imgUserSetting.setOnClickListener(this);

		imgHead.setOnClickListener(this);
		linOrderToPay.setOnClickListener(this);
		linOrderToAccept.setOnClickListener(this);
		linOrderToComment.setOnClickListener(this);
		linPoints.setOnClickListener(this);

		layoutMyOrder.setOnClickListener(this);
		layoutCanceledOrder.setOnClickListener(this);
		layoutRequireOrder.setOnClickListener(this);
		layoutOrderComment.setOnClickListener(this);
		layoutMyConsult.setOnClickListener(this);
		layoutMycollect.setOnClickListener(this);
		layoutMyScore.setOnClickListener(this);
		layoutMycoupons.setOnClickListener(this);
		layoutAccountSafty.setOnClickListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When logged in, textSetData runs later from the network callback. When logged out, the
		// widgets are cleared at once.
		if (BaseMainApp.getInstance().isLogin) {
			httpPost(HTTP_STATE_INIT_USERINFO, "");
		} else {
			textSetData();
		}
	}

	/**
	 * 该方法用于当user界面再次被使用的时候可以重新刷新界面
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing or hiding through a fragment transaction does not call onResume, so the same
		// refresh is repeated here, but only when the fragment becomes visible.
		if (!hidden) {
			if (BaseMainApp.getInstance().isLogin) {
				httpPost(HTTP_STATE_INIT_USERINFO, "");
			} else {
				textSetData();
			}
		}
	}

	/**
	 * Request kinds shared by httpPost and UserCenterTask. The task keeps the flag so that it
	 * knows how to read the reply.
	 */
	private static final int HTTP_STATE_INIT_USERINFO = 1;
	private static final int HTTP_STATE_UPLOAD_IMG = 2;

	/**
	 * msg becomes the loading text through getLoadingMsg: the info refresh passes an empty string
	 * and the upload passes the upload tip. For the info request params stays null and the member
	 * id goes in the path. For the upload, the whole JSON object is sent under the single key
	 * "param".
	 */
	private void httpPost(int flag, String msg) {
		try {
			RequestParams params = null;
			String relativeUrl = "";
			if (flag == HTTP_STATE_INIT_USERINFO) {
				relativeUrl = "member/1234/getMemberInfo/"
						+ BaseMainApp.getInstance().mid;
			} else if (flag == HTTP_STATE_UPLOAD_IMG) {
				params = new RequestParams();
				JSONObject object = new JSONObject();
				object.put("mid", BaseMainApp.getInstance().mid);
				object.put("type", "memLogo");
				// The file name is the current time in milliseconds, e.g. 1234567 ms gives
				// "1234567.jpg".
				object.put("imgName", System.currentTimeMillis() + ".jpg");
				// currentBitmap must already hold the scaled image; onActivityResult sets it just
				// before this call.
				object.put("imgData", BasicTool.bitmaptoString(currentBitmap));
				params.put("param", object);
				relativeUrl = "upload/1234/img/uploadImg";
			}
			ConnectUtil.postRequest(getActivity(), relativeUrl, params,
					new UserCenterTask(getActivity(), flag, msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Callback for both request kinds. As an inner class it reads and writes the fragment's
	 * activity, imgHead, currentBitmap and hasInitUserInfo.
	 */
	private class UserCenterTask extends AsyncCallBack {
		int flag;
		String msg;

		public UserCenterTask(Context context, int flag, String msg) {
			super(context);
			this.flag = flag;
			this.msg = msg;
		}

		@Override
		public String getLoadingMsg() {
			return msg;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			try {
				// Both replies carry their payload under "data" with a string "state", and "0" is
				// the only value that takes the success path.
				JSONObject object = result.getJSONObject("data");
				if (flag == HTTP_STATE_UPLOAD_IMG) {
					String state = object.getString("state");
					Toast.makeText(activity, object.getString("msg"),
							2000).show();
					if (state.equals("0")) {
						// Handler() binds to the looper of the calling thread, and the head image
						// is swapped 1500 ms later using whatever currentBitmap holds at that
						// moment.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								imgHead.setImageBitmap(currentBitmap);
							}
						}, 1500);
					}
				} else if (flag == HTTP_STATE_INIT_USERINFO) {
					String state = object.getString("state");
					if (state.equals("0")) {
						JSONObject memberInfo = object
								.getJSONObject("baseMemberInfo");
						String jsonStr = memberInfo.toString();
						// mid and isLogin are overwritten from the reply, and the User is built
						// with Gson from the same member JSON.
						BaseMainApp.getInstance().mid = memberInfo
								.getString("mid");
						BaseMainApp.getInstance().isLogin = true;
						BaseMainApp.getInstance().user = new Gson().fromJson(
								jsonStr, User.class);

						UserOrderMap orderMap = new Gson().fromJson(
								object.getJSONObject("orderMap").toString(),
								UserOrderMap.class);
						// The order map must be attached before textSetData, because the logged-in
						// branch reads its counts.
						BaseMainApp.getInstance().user.setOrderMap(orderMap);

						textSetData();
						// This is the only place that sets hasInitUserInfo, and it gates the
						// personal-info button in onClick.
						hasInitUserInfo = true;
					} else if (state.equals("1")) {
						Toast.makeText(activity, object.getString("msg"),
								2000).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Redraws the widgets from BaseMainApp. The logged-out branch restores the default head image
	 * and blanks every text. The logged-in branch expects user and its order map to be non-null.
	 */
	public void textSetData() {
		if (BaseMainApp.getInstance().isLogin == false) {
			imgHead.setImageResource(R.drawable.head_img);
			tvNickName.setText("");
			tvOrderToPay.setText("");
			tvOrderToAccept.setText("");
			tvOrderToComment.setText("");
			tvScore.setText("");
			tvEmail.setText("");

		} else {

			String nickName = BaseMainApp.getInstance().user.getNickName();
			// When BasicTool.isNotEmpty rejects the nickname, the account name is shown instead.
			if (BasicTool.isNotEmpty(nickName)) {
				tvNickName.setText(nickName);
			} else {
				tvNickName.setText(BaseMainApp.getInstance().user.getAccount());
			}
			// The email is prefixed with the localized label from user_center_email_front.
			tvEmail.setText(activity.getString(R.string.user_center_email_front)
					+ BaseMainApp.getInstance().user.getEmail());
			UserOrderMap orderMap = BaseMainApp.getInstance().user.getOrderMap();
			tvOrderToPay.setText(orderMap.getDaiPayCount());
			tvOrderToAccept.setText(orderMap.getDaiShouCount());
			tvOrderToComment.setText(orderMap.getDaiPingCount());
			tvScore.setText(orderMap.getScore());
			// The head image is loaded by the shared imageLoader using the shared display options.
			BaseApplication.imageLoader.displayImage(
					BaseMainApp.getInstance().user.getHeadImg(), imgHead,
					BaseApplication.options);

		}

	}

	/**
	 * Scaled image waiting for upload. It is written in onActivityResult and read by httpPost and
	 * by the delayed Runnable.
	 */
	private Bitmap currentBitmap;
	/**
	 * Each side is divided by SCALE, so 2 keeps a quarter of the pixels, e.g. 640x480 becomes
	 * 320x240.
	 */
	private int SCALE = 2;
	private boolean hasInitUserInfo = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A LOGIN_SUCCEED result for the LOGIN request only redraws the texts. Since LOGIN_SUCCEED
		// is not RESULT_OK, that result never enters the image branch below.
		if (requestCode == BaseData.LOGIN && resultCode == BaseData.LOGIN_SUCCEED) {
			textSetData();
		}

		// Request 1 comes from the camera and 2 from the gallery, as started in showHeadImgDialog.
		// Any other request code with RESULT_OK and data also takes the gallery path.
		if (resultCode == Activity.RESULT_OK && data != null) {
			Bitmap bitmap = null;
			if (requestCode == 1) { // 拍照
				Bundle extras = data.getExtras();
				// ACTION_IMAGE_CAPTURE with no output URI returns a small thumbnail in the "data"
				// extra.
				bitmap = (Bitmap) extras.get("data");
			} else { // 从相冊选择
				try {
					// Decodes the full image from the content URI. On an exception bitmap stays
					// null, so nothing is uploaded.
					bitmap = MediaStore.Images.Media.getBitmap(getActivity()
							.getContentResolver(), data.getData());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bitmap != null) {
				// Integer division drops odd pixels, e.g. 641x481 becomes 320x240.
				Bitmap smallBitmap = BasicTool.zoomBitmap(bitmap,
						bitmap.getWidth() / SCALE, bitmap.getHeight() / SCALE);

				currentBitmap = smallBitmap;
				// The source is recycled once zoomBitmap has returned, and only smallBitmap is
				// kept for the upload and display.
				bitmap.recycle();
				httpPost(HTTP_STATE_UPLOAD_IMG,
						getString(R.string.upload_tip));
			}
		}
	}

	/**
	 * -1 leaves no item preselected. Index 0 starts the gallery with request 2 and index 1 starts
	 * the camera with request 1, the codes onActivityResult branches on. The dialog closes after
	 * either choice.
	 */
	private void showHeadImgDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.user_center_head_img))
				.setSingleChoiceItems(
						new String[] {
								getString(R.string.user_center_img_local_upload),
								getString(R.string.user_center_img_photo_upload) },
						-1, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									// 图库
									Intent picture = new Intent(
											Intent.ACTION_PICK,
											android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(picture, 2);

								} else if (which == 1) {
									// 拍照
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									startActivityForResult(intent, 1);
								}

								dialog.dismiss();
							}
						}).show();
	}

	@Override
	public void onClick(View v) {
		// While logged out, any registered view leads to login, whatever its id.
		if (BaseMainApp.getInstance().isLogin == false) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		} else {

			Intent intent;
			switch (v.getId()) {
			case R.id.user_center_info:// 个人信息
				// The info screen opens only after this fragment has had a successful member-info
				// reply and user is non-null. Otherwise a toast asks the user to wait.
				if (hasInitUserInfo == false
						|| BaseMainApp.getInstance().user == null) {
					Toast.makeText(activity,
							getString(R.string.user_getting_detail),
							2000).show();
				} else {
					intent = new Intent(activity, UserInfoActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.user_center_set:// 设置
				intent = new Intent(activity, UserSettingActivity.class);
				startActivity(intent);
				break;
			case R.id.head_portrait:// 头像
				showHeadImgDialog();
				break;
			case R.id.user_center_btn_payment_order:
				intent = new Intent(activity, ToPayOrderListActivity.class);
				startActivity(intent);
				break;
			case R.id.user_center_btn_to_accepted:
				intent = new Intent(activity, ToAcceptOrderListActivity.class);
				startActivity(intent);
				break;
			case R.id.user_center_btn_be_evaluated:
				intent = new Intent(activity, ToCommentOrderListActivity.class);
				startActivity(intent);
				break;
			// The points counter and the points row further down open the same activity.
			case R.id.user_center_btn_account_integral:
				intent = new Intent(activity, MyPointsActivity.class);
				startActivity(intent);
				break;

			case R.id.member_my_order:
				intent = new Intent(getActivity(), MyOrderListActivity.class);
				startActivity(intent);
				break;
			case R.id.member_order_record_cancel:
				intent = new Intent(getActivity(), CancelOrderActivity.class);
				startActivity(intent);
				break;
			case R.id.member_order_manage:
				intent = new Intent(getActivity(), MyNeedManagerActivity.class);
				startActivity(intent);
				break;
			case R.id.member_order_comment:
				intent = new Intent(getActivity(), OrderCommentActivity.class);
				startActivity(intent);
				break;
			case R.id.member_user_consult:
				intent = new Intent(activity, MyConsultationActivity.class);
				startActivity(intent);
				break;
			case R.id.member_user_collection:
				intent = new Intent(activity, MyCollectionsActivity.class);
				startActivity(intent);
				break;
			case R.id.member_user_integral:
				intent = new Intent(activity, MyPointsActivity.class);
				startActivity(intent);
				break;
			case R.id.member_user_cash:
				intent = new Intent(activity, MyCouponActivity.class);
				startActivity(intent);
				break;
			case R.id.member_user_account_security:
				intent = new Intent(getActivity(), SecurityActivity.class);
				startActivity(intent);
				break;
			// Each of the sixteen views registered in initView has its own case, so only an
			// unregistered view would reach this branch.
			default:
				break;
			}
		}
	}
}
