/*
 * Lets a logged-in company report a difficulty: it loads the selectable types from the server on a
 * background thread, then sends the chosen type's id with the typed title and content. Both
 * network calls run off the main thread and return to it through runOnUiThread before touching
 * views or showing toasts. The spinner's positions index both typeNames and typeIds, so a
 * selection can only be sent after getTypes has filled the lists. Any server code other than 200
 * is shown as the server's message.
 */
package com.evlalix.helpbusiness.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.evlalix.helpbusiness.HelpBusiness;
import com.evlalix.helpbusiness.R;
import com.evlalix.helpbusiness.http.HttpCallServer;
import com.evlalix.helpbusiness.utils.SharedPreferencesUtils;
import com.evlalix.helpbusiness.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a business difficulty: a type from the server's list, a title and a content.
 */
public class ReportDifficultActivity extends AppCompatActivity implements View.OnClickListener {

    Spinner difficult_type;
    EditText report_title;
    EditText report_content;

    /**
     * typeIds and typeNames are parallel; the chooser shows typeNames.
     */
    ArrayList<String> typeIds = new ArrayList<>();
    ArrayList<String> typeNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_difficult);
        difficult_type = findViewById(R.id.difficult_type);
        report_title = findViewById(R.id.report_title);
        report_content = findViewById(R.id.report_content);
        findViewById(R.id.report_back).setOnClickListener(this);
        findViewById(R.id.report_submit).setOnClickListener(this);
        // Types are requested once per creation; until the answer arrives the spinner has no
        // adapter.
        getTypes();
    }

    /**
     * Fills typeIds and typeNames from the server and then gives the spinner its adapter.
     */
    void getTypes() {
        new Thread() {
            @Override
            public void run() {
                // The request blocks, which is why it runs on this worker thread rather than the
                // main thread.
                String res = HttpCallServer.getDifficultType();
                HelpBusiness.LOGE_DEBUG(ReportDifficultActivity.this, "get difficult type res is " + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.getInt("code") == 200) {
                        // Each entry appends its id and name at the same index, so entry i of
                        // data.list becomes spinner position i.
                        JSONArray list = jsonObject.getJSONObject("data").getJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            typeIds.add(list.getJSONObject(i).getString("id"));
                            typeNames.add(list.getJSONObject(i).getString("name"));
                        }
                        // The adapter is built on the main thread because Android views may only
                        // be changed there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                difficult_type.setAdapter(new ArrayAdapter<>(ReportDifficultActivity.this,
                                        android.R.layout.simple_spinner_dropdown_item, typeNames));
                            }
                        });
                    } else {
                        showMessage(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    // A response that is not the expected JSON only prints a trace, leaving the
                    // spinner without choices.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        // Every other registered view, here only report_submit, falls through to the submit path.
        if (view.getId() == R.id.report_back) {
            finish();
            return;
        }
        final String title = report_title.getText().toString();
        final String content = report_content.getText().toString();
        // The spinner reports -1 when nothing is selected, such as before the types have loaded,
        // which the check below rejects.
        final int position = difficult_type.getSelectedItemPosition();
        if (title.isEmpty() || content.isEmpty() || position < 0) {
            ToastUtils.s(this, "请选择类型并填写标题和内容");
            return;
        }
        // The phone number comes from the "name" key of the "setting" store, which LoginActivity
        // writes at login.
        final String phone = new SharedPreferencesUtils(this, "setting").getString("name");
        new Thread() {
            @Override
            public void run() {
                // The selected position picks the id at the same index, so position 1 sends the
                // second id from data.list.
                String res = HttpCallServer.reportDifficult(phone, typeIds.get(position), content, title, "", HelpBusiness.token);
                HelpBusiness.LOGE_DEBUG(ReportDifficultActivity.this, "report difficult res is " + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.getInt("code") == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.s(ReportDifficultActivity.this, "上报成功");
                                // The screen closes only after a 200 answer; a failure leaves the
                                // form filled so it can be sent again.
                                finish();
                            }
                        });
                    } else {
                        showMessage(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Lets worker threads show a long toast by posting it to the main thread.
     */
    void showMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.l(ReportDifficultActivity.this, msg);
            }
        });
    }
}
