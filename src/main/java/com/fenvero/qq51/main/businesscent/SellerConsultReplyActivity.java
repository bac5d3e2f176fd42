/*
 * Lets the seller answer a consultation by showing the service name, time and image from the JSON
 * extra data, with personMemberNickName as the screen title, and posting the typed text as a
 * record of type 2. On a response with state 0 it sets result code 200 and closes, which makes the
 * calling detail screen reload its history. initViewHead must run before initView because initView
 * writes to title, which initViewHead looks up. One click handler serves both the back arrow and
 * the confirm button, told apart by view id.
 */
package com.fenvero.qq51.main.businesscent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseApplication;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.utils.ConnectUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复
 */
public class SellerConsultReplyActivity extends Activity implements View.OnClickListener {

    private ImageView back;
    private TextView title;
    private ImageView serviceIco;
    private TextView serviceContent;
    private TextView serviceTime;
    private EditText replyContent;
    private TextView confirm;
    private JSONObject data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_seller_consult_reply);
        initViewHead();
        initView();
    }


    private void initView() {
        serviceIco = (ImageView) findViewById(R.id.reply_service_ico);
        serviceContent = (TextView) findViewById(R.id.reply_service_content);
        serviceTime = (TextView) findViewById(R.id.repley_service_time);

        replyContent = (EditText) findViewById(R.id.repley_entry);
        String dataJson = getIntent().getStringExtra("data");
        try {
            // If parsing or any key lookup throws, the rest of this block is skipped, but the
            // confirm button below is still wired.
            data = new JSONObject(dataJson);
            if (data != null) {

                serviceContent.setText(String.valueOf(data.get("serviceName")));
                String serverCreateTime = String.valueOf(data.get("serverCreateTime"));
                // Each space becomes a line break, so a time stored as day and clock separated by
                // a space shows on two lines.
                serviceTime.setText(serverCreateTime.replace(' ', '\n'));

                String icoUrl = String.valueOf(data.get("IMAGE_MAIN"));
                // Uses the general image options, not the head-icon options used for avatars.
                BaseApplication.imageLoader.displayImage(icoUrl, serviceIco, BaseApplication.options);

                String nick_name = String.valueOf(data.get("personMemberNickName"));

                // A JSON null arrives as the text "null" and gives a blank title.
                if (nick_name != null && !nick_name.equals("null")) {
                    title.setText(nick_name);
                } else {
                    title.setText("");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        confirm = (TextView) findViewById(R.id.reply_confirm_reply);
        confirm.setOnClickListener(this);
    }

    private void initViewHead() {
        back = (ImageView) findViewById(R.id.title_left_back);
        title = (TextView) findViewById(R.id.title_content_text);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String httpPath = "";
        switch (v.getId()) {
            case R.id.title_left_back:
                this.finish();
                break;
            case R.id.reply_confirm_reply:
                String content = replyContent.getText().toString().trim();

                // trim makes a whitespace-only entry count as empty, so the hint is shown and
                // nothing is sent.
                if (content.equals("")) {
                    Toast.makeText(this, getString(R.string.user_my_consultation_consult_hint), 3000).show();
                    break;
                }
                RequestParams params = new RequestParams();
                JSONObject object = new JSONObject();
                try {
                    httpPath = "common/1234/consultRecord/addConsultRecord";
                    // Values are copied from data as they are, not turned into strings as in the
                    // detail screen's request.
                    object.put("loginMid", data.get("mid"));
                    object.put("loginName", data.get("personMemberName"));
                    object.put("answerTextarea", content);
                    // Type 2 is the value the detail screen renders with the reply layout.
                    object.put("recordType", "2");
                    object.put("isEnlist", "0");
                    object.put("companyId", "1234");
                    object.put("relevanceId", data.get("relevanceId"));
                    object.put("channelId", "27");
                    params.put("param", object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The server's msg is shown for every response; only state 0 closes the screen, so
                // on any other state the typed text stays for another try.
                ConnectUtil.postRequest(this, httpPath, params, new AsyncCallBack(this) {
                    @Override
                    protected void resultCallBack(JSONObject result) {
                        super.resultCallBack(result);
                        try {
                            JSONObject jsonObject = result.getJSONObject("data");
                            int state = jsonObject.getInt("state");
                            String msg = jsonObject.getString("msg");
                            Toast.makeText(SellerConsultReplyActivity.this, msg, 3000).show();
                            if (state == 0) {
                                SellerConsultReplyActivity.this.setResult(200);
                                SellerConsultReplyActivity.this.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }
    }
}
