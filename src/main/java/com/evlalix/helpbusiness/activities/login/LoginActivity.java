/*
 * Signs a company in with a phone number and a code requested from the server, then opens
 * MainActivity. A token saved in the "setting" store is copied into HelpBusiness's static fields
 * on start and skips the form entirely. Both buttons share one click handler: the get_code button
 * only asks the server to send a code, while login stores the returned token, id and name both in
 * HelpBusiness and in the store. Requests run on a worker thread and post their results back to
 * the main thread.
 */
package com.evlalix.helpbusiness.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.evlalix.helpbusiness.HelpBusiness;
import com.evlalix.helpbusiness.R;
import com.evlalix.helpbusiness.activities.MainActivity;
import com.evlalix.helpbusiness.http.HttpCallServer;
import com.evlalix.helpbusiness.utils.SharedPreferencesUtils;
import com.evlalix.helpbusiness.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a company in by phone and verification code. A stored token skips the form.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    EditText phone;
    EditText verify_code;

    SharedPreferencesUtils sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "setting" store is shared with other screens, which read the token and the phone
        // saved here.
        sp = new SharedPreferencesUtils(this, "setting");
        // A missing key reads as "", so any non-empty token counts as signed in; the layout is
        // then never inflated and the fields stay unset.
        if (!sp.getString("token").isEmpty()) {
            HelpBusiness.token = sp.getString("token");
            HelpBusiness.user_id = sp.getString("user_id");
            HelpBusiness.user_name = sp.getString("user_name");
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        phone = findViewById(R.id.phone);
        verify_code = findViewById(R.id.verify_code);
        findViewById(R.id.get_code).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any click that is not on login is treated as the get_code button.
        final boolean login = view.getId() == R.id.login;
        final String phoneText = phone.getText().toString();
        final String code = verify_code.getText().toString();
        if (phoneText.isEmpty()) {
            ToastUtils.s(this, "请输入手机号");
            return;
        }
        // The code is required only for logging in; requesting a code needs just the phone number.
        if (login && code.isEmpty()) {
            ToastUtils.s(this, "请输入验证码");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // The phone and code are captured as final locals because the worker thread cannot
                // read the views safely.
                String res = login ? HttpCallServer.login(phoneText, code) : HttpCallServer.getCode(phoneText);
                HelpBusiness.LOGE_DEBUG(LoginActivity.this, "login res is " + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.getInt("code") == 200) {
                        if (login) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // These static fields are what other screens use for later requests in
                            // this process.
                            HelpBusiness.token = data.getString("token");
                            HelpBusiness.user_id = data.getString("id");
                            HelpBusiness.user_name = data.getString("name");
                            // The phone number is stored under "name", which is the key
                            // ReportDifficultActivity reads back as the phone.
                            sp.putValues(new SharedPreferencesUtils.ContentValue("token", HelpBusiness.token),
                                    new SharedPreferencesUtils.ContentValue("name", phoneText),
                                    new SharedPreferencesUtils.ContentValue("user_id", HelpBusiness.user_id),
                                    new SharedPreferencesUtils.ContentValue("user_name", HelpBusiness.user_name));
                        }
                        // Opening MainActivity and finishing here happen on the main thread, after
                        // the token is saved.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (login) {
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                    finish();
                                } else {
                                    ToastUtils.s(LoginActivity.this, "验证码已发送");
                                }
                            }
                        });
                    } else {
                        final String msg = jsonObject.getString("message");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.l(LoginActivity.this, msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // An answer that is not the expected JSON only prints a trace, with no toast
                    // shown.
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
