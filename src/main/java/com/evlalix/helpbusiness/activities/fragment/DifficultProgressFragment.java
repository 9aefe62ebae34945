/*
 * Shows the user's list of reported difficulties and lets them follow, add to and close each one.
 * After the view is created, initView looks up the views, routes their clicks to onClick and calls
 * getData, which fetches the list on a background thread and swaps in an all, a waiting and a done
 * list on the UI thread. Each row expands into a progress timeline whose detail JSON is fetched
 * once and cached on the row's data object; the timeline's first row lists attachments to download
 * and supplement tips. Row clicks store difficult_id, data_id, tipSup and tipRec, which report_tip
 * and alert_ensure later read.
 */
package com.evlalix.helpbusiness.activities.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlalix.helpbusiness.HelpBusiness;
import com.evlalix.helpbusiness.R;
import com.evlalix.helpbusiness.activities.login.LoginActivity;
import com.evlalix.helpbusiness.activities.login.widget.LoadingDialog;
import com.evlalix.helpbusiness.http.HttpCallServer;
import com.evlalix.helpbusiness.http.HttpDownloader;
import com.evlalix.helpbusiness.utils.SharedPreferencesUtils;
import com.evlalix.helpbusiness.utils.ToastUtils;
import com.evlalix.helpbusiness.view.PhoneInfo;
import com.evlalix.helpbusiness.view.PopMenu;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DifficultProgressFragment extends Fragment implements View.OnClickListener {
    RelativeLayout back;
    TextView all;
    TextView waiting;
    TextView done;
    /**
     * Hex colours for the three tab labels; onClick parses them with Color.parseColor each time a
     * tab is picked, giving the chosen tab the green value and the other two the grey one.
     */
    String unselected = "#666666";
    String selected = "#389173";

    /**
     * The single list view that shows the all, waiting or done list; each load or tab switch gives
     * it a new layout manager and adapter instead of changing data in place.
     */
    RecyclerView difficult_list;

    /**
     * Stars chosen in the close panel; alert_ensure sends twice the rating as an int, so 3.5 stars
     * becomes 7 and 5 stars becomes 10. It is put back to 5 after a cancel and after each close
     * request.
     */
    RatingBar ratingBar;

    /**
     * Host activity, set in onViewCreated before initView; background threads use it to post
     * results back to the UI thread.
     */
    Activity mContext;

    /**
     * Created on first use by showLoading and then reused, so repeated downloads share one dialog.
     */
    private LoadingDialog mLoadingDialog;

    PopMenu popMenu;

    TextView tip_ensure;
    EditText new_tip;
    ImageView close;

    /**
     * Points at a tip list view inside the first row of some progress timeline, not at a view of
     * the fragment's own layout.
     */
    RecyclerView tipRec;

    TextView ensure_close;
    TextView cancel_close;

    /**
     * Close panel with the rating bar; a row's close button makes it visible, and cancel, or a
     * successful close, hides it.
     */
    RelativeLayout rating_layout;

    /**
     * Tip editor panel; the add-tip link in a timeline opens it, and the close icon or a
     * successful report hides it.
     */
    RelativeLayout edit_layout;

    /**
     * Id of the difficulty a new tip belongs to; add_tip sets it, report_tip sends it and sets it
     * back to "-1" after a successful add.
     */
    String difficult_id;

    /**
     * Id of the row whose close button was pressed last; the ensure_close click hands it to
     * alert_ensure.
     */
    String data_id;

    /**
     * Supplement list of the timeline that report_tip adds to; report_tip appends the new tip and
     * rebuilds tipRec's adapter over this list.
     */
    ArrayList<TipListData> tipSup=new ArrayList<>();

    /**
     * allDifficult keeps every item in server order, while waitingDifficult and doneDifficult
     * split the same objects by type. getData replaces all three lists together, so each is a
     * whole list from one response.
     */
    ArrayList<DifficultData> allDifficult=new ArrayList<>();
    ArrayList<DifficultData> doneDifficult=new ArrayList<>();
    ArrayList<DifficultData> waitingDifficult=new ArrayList<>();

    /**
     * Inflates without attaching to the container; the fragment manager adds the returned view
     * itself.
     */
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_difficult_progress,container,false);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PhoneInfo.setStatusBarColor(getActivity(),getResources().getColor(R.color.register_bar_bg));

        mContext=getActivity();

        initView();
    }

    /**
     * Timeline step titles, indexed by a log entry's "type"; type 2, for example, gives "解决进展". A
     * log type must lie between 0 and 4 to have a title here.
     */
    String[] nodes={"接收","分配","解决进展","解决完成","困难关闭"};

    /**
     * Must be called on the UI thread; the file list's click listener calls it just before
     * starting a download thread.
     */
    public void showLoading() {
        if(mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(mContext, getString(R.string.downloading), false);
        }
        mLoadingDialog.show();
    }

    /**
     * Called from the download thread, so the hide is posted to the UI thread; if no dialog has
     * been created yet, nothing happens.
     */
    public void hideLoading() {
        if(mLoadingDialog != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingDialog.hide();
                }
            });
        }
    }

    /**
     * Views are found through the activity rather than the fragment's own view, so each id is
     * matched against the whole activity hierarchy. Every listener is this fragment, and onClick
     * tells the views apart by id; the first load starts only after all views are wired.
     */
    void initView(){
        back=mContext.findViewById(R.id.back_layout);
        all=mContext.findViewById(R.id.all);
        waiting=mContext.findViewById(R.id.waiting);
        done=mContext.findViewById(R.id.done);
        difficult_list=mContext.findViewById(R.id.difficult_list1);

        edit_layout=mContext.findViewById(R.id.edit_layout);
        new_tip=mContext.findViewById(R.id.new_tip);
        tip_ensure=mContext.findViewById(R.id.report_tip);
        close=mContext.findViewById(R.id.close);
        tip_ensure.setOnClickListener(this);
        close.setOnClickListener(this);

        back.setOnClickListener(this);
        all.setOnClickListener(this);
        waiting.setOnClickListener(this);
        done.setOnClickListener(this);

        rating_layout=mContext.findViewById(R.id.rating_layout);
        ratingBar=mContext.findViewById(R.id.ratingbar);
        ensure_close=mContext.findViewById(R.id.ensure_close);
        cancel_close=mContext.findViewById(R.id.cancel_close);
        ensure_close.setOnClickListener(this);
        cancel_close.setOnClickListener(this);

        getData();
    }

    /**
     * Runs the request and the parsing on a new thread and touches views only inside
     * runOnUiThread. A 200 code fills and swaps in the lists, 401 sends the user to log in again,
     * and any other code shows the server's message. A JSONException, such as a missing field, is
     * only printed, and the lists already shown stay as they were.
     */
    void getData(){
        new Thread(){
            @Override
            public void run() {
                String res= HttpCallServer.getDifficultList("-1");
                HelpBusiness.LOGE_DEBUG(mContext,"get difficult types res is "+res);

                try {
                    JSONObject jsonObject=new JSONObject(res);
                    if(jsonObject.getInt("code")==200){
                        jsonObject=jsonObject.getJSONObject("data");
                        JSONArray objects=jsonObject.getJSONArray("list");
                        // Fresh lists are filled here and swapped in on the UI thread, so a
                        // repeated load, as after closing a difficulty, neither duplicates entries
                        // nor changes a list that the shown adapter reads.
                        ArrayList<DifficultData> allList=new ArrayList<>(),waitingList=new ArrayList<>(),doneList=new ArrayList<>();
                        for(int i=0;i<objects.length();i++){
                            // Each field is read with getString, which throws when a key is
                            // missing, so one incomplete item stops the whole load and nothing is
                            // swapped in.
                            JSONObject object=objects.getJSONObject(i);
                            DifficultData difficultData=new DifficultData();
                            difficultData.code=object.getString("code");
                            difficultData.addTime=object.getString("addTime");
                            difficultData.id=object.getString("id");
                            difficultData.type=object.getString("type");
                            difficultData.content=object.getString("content");
                            difficultData.status=object.getString("status");
                            allList.add(difficultData);
                            // Only type "0" counts as waiting; every other type, including a
                            // missing value compared here, goes to the done list. allList
                            // keeps every item.
                            if("0".equals(difficultData.type))
                                waitingList.add(difficultData);
                            else doneList.add(difficultData);
                        }
                        // The swap and the adapter change run together on the UI thread; after
                        // every load the list shows allDifficult, whichever tab label is
                        // highlighted.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                allDifficult=allList;
                                waitingDifficult=waitingList;
                                doneDifficult=doneList;
                                LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
                                difficult_list.setLayoutManager(linearLayoutManager);
                                difficult_list.setAdapter(new DifficultListAdapter(allDifficult));
                            }
                        });

                    }else if(jsonObject.getInt("code")==401){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.l(getActivity(),"用户认证已经过期，请重新登录");
                                // Writes an empty token into the "setting" preferences, then opens
                                // LoginActivity and finishes the host so that back does not come
                                // back to this screen.
                                SharedPreferencesUtils sharedPreferencesUtils=new SharedPreferencesUtils(getActivity(),"setting");
                                sharedPreferencesUtils.putValues(new SharedPreferencesUtils.ContentValue("token",""));
                                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                                getActivity().finish();
                            }
                        });
                    }
                    else {
                        // The message is read on the worker thread and copied into a final local
                        // so the UI runnable can use it.
                        final String msg=jsonObject.getString("message");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.l(getActivity(),msg);
                            }
                        });

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_layout:
                mContext.finish();
                break;
            case R.id.all:
                all.setTextColor(Color.parseColor(selected));
                waiting.setTextColor(Color.parseColor(unselected));
                done.setTextColor(Color.parseColor(unselected));
                LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
                difficult_list.setLayoutManager(linearLayoutManager);
                difficult_list.setAdapter(new DifficultListAdapter(allDifficult));
                break;
            case R.id.done:
                all.setTextColor(Color.parseColor(unselected));
                waiting.setTextColor(Color.parseColor(unselected));
                done.setTextColor(Color.parseColor(selected));
                LinearLayoutManager linearLayoutManager3=new LinearLayoutManager(mContext);
                difficult_list.setLayoutManager(linearLayoutManager3);
                difficult_list.setAdapter(new DifficultListAdapter(doneDifficult));
                break;
            case R.id.waiting:
                all.setTextColor(Color.parseColor(unselected));
                waiting.setTextColor(Color.parseColor(selected));
                done.setTextColor(Color.parseColor(unselected));
                LinearLayoutManager linearLayoutManager2=new LinearLayoutManager(mContext);
                difficult_list.setLayoutManager(linearLayoutManager2);
                difficult_list.setAdapter(new DifficultListAdapter(waitingDifficult));
                break;
            case R.id.report_tip:
                report_tip();
                break;
            // Clears and hides the editor without a request; difficult_id keeps its value until a
            // later add_tip click or successful report changes it.
            case R.id.close:
                new_tip.setText("");
                edit_layout.setVisibility(View.GONE);
                break;
            case R.id.ensure_close:
                // data_id is whatever the last pressed close button stored; alert_ensure only asks
                // for confirmation before it is sent.
                alert_ensure(data_id);
                break;
            case R.id.cancel_close:
                // Hides the close panel and returns the rating to 5 stars, so the next close
                // starts from the top score.
                rating_layout.setVisibility(View.GONE);
                ratingBar.setRating(5);
                break;
        }
    }

    /**
     * An empty editor just closes the panel with no request. Otherwise the text and difficult_id
     * go to the server on a new thread; only a 200 reply changes the tip list, while any other
     * reply shows the server's message and leaves the editor open with its text.
     */
    void report_tip(){
        if(new_tip.length()==0){
            edit_layout.setVisibility(View.GONE);
            return;
        }
        new Thread(){
            @Override
            public void run() {
                String res=HttpCallServer.addTip(difficult_id,new_tip.getText().toString());
                HelpBusiness.LOGE_DEBUG(mContext,"add tip res is "+res);

                try {
                    JSONObject jsonObject=new JSONObject(res);
                    if(jsonObject.getInt("code")==200){
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.l(mContext,"添加说明成功");
                                edit_layout.setVisibility(View.GONE);
                                TipListData tipListData=new TipListData();
                                // Reads the text again on the UI thread before the next steps
                                // clear it; only content is set, so addTime stays null for a tip
                                // added here.
                                tipListData.content=new_tip.getText().toString();
                                tipSup.add(tipListData);
                                new_tip.setText("");
                                difficult_id="-1";
                                LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
                                tipRec.setLayoutManager(linearLayoutManager);
                                // A new adapter over tipSup shows the appended tip in whichever
                                // timeline tipRec points at, without another detail request.
                                tipRec.setAdapter(new TipListAdapter(tipSup));
                            }
                        });
                    }else {
                        final String msg=jsonObject.getString("message");
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.l(mContext,msg);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }
    /**
     * Asks for confirmation first; only the positive button sends the close request, and the
     * negative button just dismisses. The request runs on a new thread with the given id and twice
     * the rating truncated to an int, so 4.5 stars sends 9.
     */
    public void alert_ensure(String id){
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(getContext(),android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        normalDialog.setTitle("请确认");
//设置图标，我这里用的软件默认的一个图标
        normalDialog.setIcon(android.R.drawable.sym_def_app_icon);
//设置原因内容
        normalDialog.setMessage( "确认是否评价并关闭困难?");
//确定按钮
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(){
                            @Override
                            public void run() {
                                String res=HttpCallServer.closeDifficult(id, (int) (ratingBar.getRating()*2));
                                HelpBusiness.LOGE_DEBUG(mContext,"close difficult res is "+res);

                                try {
                                    JSONObject jsonObject=new JSONObject(res);
                                    if(jsonObject.getInt("code")==200){
                                        mContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.l(mContext,"困难已经关闭");
                                                rating_layout.setVisibility(View.GONE);
                                                // Reloads the whole list so the closed difficulty is
                                                // shown in the state the server now reports; getData
                                                // builds new data objects, so any cached timelines
                                                // are fetched again on the next expansion.
                                                getData();
                                            }
                                        });
                                    }else {
                                        final String msg=jsonObject.getString("message");
                                        mContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.l(mContext,msg);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs after the try block, so the rating returns to 5 whether the
                                // close succeeded, failed or threw.
                                ratingBar.setRating(5);
                            }
                        }.start();
                    }
                });
//取消按钮
        normalDialog.setNegativeButton("取消", null);
//显示
        normalDialog.show();

    }

    /**
     * Binds one of the three difficulty lists. Each row has a toggle that expands a progress
     * timeline: the first expansion fetches the detail JSON and stores it in the row's
     * DifficultData, and later expansions, even after a tab switch that builds a new adapter over
     * the same objects, reuse the stored JSON.
     */
    class DifficultListAdapter extends RecyclerView.Adapter<DifficultListAdapter.Holder>{

        ArrayList<DifficultData> showData;

        public DifficultListAdapter( ArrayList data){
            this.showData=data;
        }

        @Override
        public Holder onCreateViewHolder( ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(mContext).inflate(R.layout.difficult_list_layout,parent,false));
        }

        @Override
        public void onBindViewHolder( Holder holder, int position) {
            HelpBusiness.LOGE_DEBUG(mContext,"in difficult list adapter");
            DifficultData data = showData.get(position);
            // Holders are reused, so a bound row starts collapsed and without the timeline of the
            // item it showed last.
            holder.progress_list.setVisibility(View.GONE);
            holder.progress_list.setAdapter(null);
            holder.show_or_invisible_pic.setImageResource(R.mipmap.down);
            holder.show_or_invisible_tip.setText("查看进展");
            holder.show_or_invisible_progress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isShown is true only when the timeline and all its parents are visible, so a
                    // collapsed timeline always takes the expand branch.
                    if (holder.progress_list.isShown()) {
                        holder.progress_list.setVisibility(View.GONE);
                        holder.difficult_done.setVisibility(View.GONE);
                        holder.show_or_invisible_pic.setImageResource(R.mipmap.down);
                        holder.show_or_invisible_tip.setText("查看进展");
                    } else {
                        holder.progress_list.setVisibility(View.VISIBLE);
                        holder.show_or_invisible_pic.setImageResource(R.mipmap.up);
                        holder.show_or_invisible_tip.setText("收起");
                        // The close button appears only for a waiting item (type "0") that is
                        // expanded; collapsing hides it again.
                        if("0".equals(data.type)) holder.difficult_done.setVisibility(View.VISIBLE);
                        else holder.difficult_done.setVisibility(View.GONE);
                        // A cached detail is bound at once; otherwise it is fetched on a new
                        // thread, stored on the data object and bound on the UI thread.
                        if(data.info!=null){
                            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
                            holder.progress_list.setLayoutManager(linearLayoutManager);
                            ProgressListAdapter adapter=new ProgressListAdapter(data.info);
                            holder.progress_list.setAdapter(adapter);
                        }else {
                            new Thread() {
                                @Override
                                public void run() {
                                    String res = HttpCallServer.getDifficultInfo(data.id);
                                    HelpBusiness.LOGE_DEBUG(mContext, "get difficult info res info is " + res);

                                    try {
                                        JSONObject jsonObject = new JSONObject(res);
                                        if (jsonObject.getInt("code") == 200) {
                                            jsonObject = jsonObject.getJSONObject("data");
                                            JSONObject info = jsonObject.getJSONObject("info");
                                            // Stored before posting, so the cache is filled even
                                            // if the user collapses the row before the adapter is
                                            // set.
                                            data.info = info;
                                            mContext.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
                                                    holder.progress_list.setLayoutManager(linearLayoutManager);
                                                    ProgressListAdapter adapter=new ProgressListAdapter(data.info);
                                                    holder.progress_list.setAdapter(adapter);

                                                }
                                            });
                                        } else {
                                            final String msg = jsonObject.getString("message");
                                            mContext.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.l(mContext, msg);
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }
                    }
                    // Scrolls the list so the toggled row is visible, since expanding it can push
                    // its content out of view.
                    difficult_list.scrollToPosition(position);
                }
            });
            holder.number.setText("编号："+data.code);
            holder.content.setText(data.content);
            holder.time.setText(data.addTime);
            // Because the label was set to "查看进展" above, the check below is false at bind time, so
            // a freshly bound waiting row keeps its close button hidden until it is expanded.
            if("0".equals(data.type)){
                holder.status.setText("待解决");
                holder.status.setTextColor(Color.parseColor("#ff9933"));
                if(!"查看进展".equals(holder.show_or_invisible_tip.getText().toString()))
                    holder.difficult_done.setVisibility(View.VISIBLE);
                else holder.difficult_done.setVisibility(View.GONE);
            } else {
                holder.status.setText("已解决");
                holder.status.setTextColor(Color.parseColor("#666666"));
                HelpBusiness.LOGE_DEBUG(mContext,"difficult done gone");
                holder.difficult_done.setVisibility(View.GONE);
            }

            // Opens the close panel and stores this row's id; the panel's ensure_close button
            // passes it on to alert_ensure.
            holder.difficult_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rating_layout.setVisibility(View.VISIBLE);
                    data_id=data.id;
                }
            });
        }

        @Override
        public int getItemCount() {
            return showData.size();
        }

        /**
         * Looks up the row views once per holder so binding reuses them.
         */
        class Holder extends RecyclerView.ViewHolder{

            private TextView number;
            private TextView content;
            private TextView time;
            private TextView status;
            private RecyclerView progress_list;
            private LinearLayout show_or_invisible_progress;
            private TextView show_or_invisible_tip;
            private ImageView show_or_invisible_pic;
            private Button difficult_done;

            public Holder( View itemView) {
                super(itemView);
                number=itemView.findViewById(R.id.number);
                content=itemView.findViewById(R.id.content);
                time=itemView.findViewById(R.id.time);
                status=itemView.findViewById(R.id.status);
                progress_list=itemView.findViewById(R.id.progress_list);
                show_or_invisible_progress=itemView.findViewById(R.id.show_or_invisible_progress);
                show_or_invisible_tip=itemView.findViewById(R.id.show_or_invisible_tip);
                show_or_invisible_pic=itemView.findViewById(R.id.show_or_invisible_pic);
                difficult_done=itemView.findViewById(R.id.difficult_done);
            }
        }
    }

    /**
     * Builds the timeline for one difficulty from its detail JSON: row 0 is the submission from
     * the object's own fields, and rows 1 onward come from its "logs" array in order. getItemCount
     * reads "logs" and sets logs and count, and binding relies on those values; with 3 logs there
     * are 4 rows and row 3 is the last one.
     */
    class ProgressListAdapter extends RecyclerView.Adapter<ProgressListAdapter.Holder>{

        JSONObject info;
        JSONArray logs;
        int count;

        public ProgressListAdapter(JSONObject jsonObject){
            this.info=jsonObject;
        }

        @Override
        public Holder onCreateViewHolder( ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(mContext).inflate(R.layout.progress_list_layout,parent,false));
        }

        @Override
        public void onBindViewHolder( Holder holder, int position) {
            HelpBusiness.LOGE_DEBUG(mContext,"in progress info is "+info);

            // Row 0 also fills the attachment list from "annex" and the supplement list from
            // "supplement". A missing key stops the rest of this setup, but the visibility
            // settings after the try block still run.
            if(position==0){
                holder.title.setText("提交");
                try {
                    holder.time.setText(info.getString("addTime"));
                    holder.content.setText(info.getString("content"));
                    JSONArray files=info.getJSONArray("annex");
                    ArrayList<FileListData> fileListData=new ArrayList<>();
                    for(int i=0;i<files.length();i++){
                        FileListData data=new FileListData();
                        data.title=files.getJSONObject(i).getString("title");
                        data.http_url=files.getJSONObject(i).getString("url");
                        fileListData.add(data);
                    }
                    LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
                    holder.file_list.setLayoutManager(linearLayoutManager);
                    holder.file_list.setAdapter(new FileListAdapter(fileListData));


                    files=info.getJSONArray("supplement");
                    ArrayList<TipListData> supplements=new ArrayList<>();
                    for(int i=0;i<files.length();i++){
                        TipListData tipListData=new TipListData();
                        tipListData.addTime=files.getJSONObject(i).getString("addTime");
                        tipListData.content=files.getJSONObject(i).getString("content");
                        supplements.add(tipListData);
                    }
                    // tipSup becomes this row's supplement list, the same list the tip adapter
                    // shows. report_tip appends to it after a successful add. add_tip points
                    // tipSup and tipRec at its own row again, whichever row was bound last.
                    tipSup=supplements;
                    // report_tip refreshes the tip list through this field; it stays null until a
                    // first row has been bound.
                    tipRec=holder.tip_list;
                    LinearLayoutManager linearLayoutManager2=new LinearLayoutManager(mContext);
                    holder.tip_list.setLayoutManager(linearLayoutManager2);
                    holder.tip_list.setAdapter(new TipListAdapter(supplements));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the first row shows the extra area with files, tips and the add-tip link;
                // its lower connector stays and its upper one is hidden, since no step comes
                // before it.
                holder.line_first.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.GONE);
                holder.first_contain.setVisibility(View.VISIBLE);
                holder.add_tip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Stores which difficulty and tip list the new tip belongs to before
                            // opening the editor; report_tip sends this id and adds to that list.
                            difficult_id=info.getString("id");
                            tipRec=holder.tip_list;
                            tipSup=((TipListAdapter)holder.tip_list.getAdapter()).tipListData;
                            edit_layout.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            else {
                try {
                    // Timeline row n reads log n-1, because row 0 is the submission.
                    JSONObject object = logs.getJSONObject(position - 1);
                    int status = object.getInt("type");
                    holder.title.setText(nodes[status]);//type
                    String content = object.getString("content");
                    // Each occurrence of the literal marker becomes a line break in the shown
                    // text; the pattern holds no regex metacharacters, so replaceAll matches it as
                    // plain text.
                    content=content.replaceAll("&￥￥","\n");
                    holder.content.setText(content);
                    holder.time.setText(object.getString("addTime"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                holder.line_first.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
                holder.first_contain.setVisibility(View.GONE);
            }
            // Every row first gets the unchecked node, because holders are reused. The last row,
            // position count-1, gets the checked node and loses its lower connector; when the
            // submission is the only row, count is 1 and its upper connector is hidden as well.
            holder.node.setImageResource(R.mipmap.uncheck);
            if(position==count-1) {
                if(position==0)
                    holder.line.setVisibility(View.GONE);
                else holder.line.setVisibility(View.VISIBLE);
                holder.line_first.setVisibility(View.GONE);
                holder.node.setImageResource(R.mipmap.check);
            }
        }

        @Override
        public int getItemCount() {
            // A missing or unreadable "logs" key is only printed, and count keeps its previous
            // value, which starts at 0, giving an empty timeline.
            try {
                logs = info.getJSONArray("logs");
                count=logs.length()+1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;
        }

        /**
         * Holds the timeline row views; first_contain, file_list, tip_list and add_tip are only
         * used in row 0.
         */
        class Holder extends RecyclerView.ViewHolder{

            private View line;
            private View line_first;
            private ImageView node;
            private TextView title;
            private TextView time;
            private TextView content;
            private LinearLayout first_contain;
            private RecyclerView file_list;
            private RecyclerView tip_list;
            private TextView add_tip;

            public Holder( View itemView) {
                super(itemView);
                line=itemView.findViewById(R.id.line);
                line_first=itemView.findViewById(R.id.line_first);
                node=itemView.findViewById(R.id.node_pic);
                title=itemView.findViewById(R.id.title);
                time=itemView.findViewById(R.id.time);
                content=itemView.findViewById(R.id.content);
                first_contain=itemView.findViewById(R.id.first_contain);
                file_list=itemView.findViewById(R.id.file_list);
                tip_list=itemView.findViewById(R.id.tip_list);
                add_tip=itemView.findViewById(R.id.add_tip);
            }
        }
    }

    /**
     * Lists a difficulty's attachments by title; tapping one shows the loading dialog and
     * downloads it on a new thread, then hides the dialog and reports the result in a toast.
     */
    class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.Holder>{

        ArrayList<FileListData> fileListData;

        public FileListAdapter(ArrayList data){
            this.fileListData=data;
        }

        @Override
        public Holder onCreateViewHolder( ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(mContext).inflate(R.layout.difficult_info_list_layout,parent,false));
        }

        @Override
        public void onBindViewHolder( Holder holder,  int position) {
            holder.title.setText(fileListData.get(position).title);
            holder.title.setTextColor(Color.parseColor("#336699"));
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLoading();
                    new Thread(){
                        @Override
                        public void run() {
                            // Only the last path part of the title is used as the file name, so
                            // "docs/plan.pdf" becomes "plan.pdf"; an empty name, "." or ".." gives
                            // -1 with no download.
                            final String fileName=new File(fileListData.get(position).title).getName();
                            int res;
                            if(fileName.isEmpty()||".".equals(fileName)||"..".equals(fileName))
                                res=-1;
                            else
                                res=new HttpDownloader().downloadFile1(fileListData.get(position).http_url,fileName);
                            // The toasts below treat 0 as saved, 1 as a name that already exists
                            // and any other value as a failure.
                            HelpBusiness.LOGE_DEBUG(mContext,"下载文件结果："+res);
                            // The dialog is hidden before the result branch, so it closes whatever
                            // the outcome, and hideLoading posts that to the UI thread itself.
                            hideLoading();
                            if(res==0){
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The shown path is the external storage root followed by
                                        // the file name.
                                        ToastUtils.l(mContext,"下载成功，文件\n"+ Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+fileName);
                                    }
                                });
                            }else if(res==1){
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.l(mContext,"下载失败，文件名重复，文件\n"+ Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+fileName);
                                    }
                                });
                            }else {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.s(mContext,"文件下载失败");
                                    }
                                });
                            }
                        }
                    }.start();
                }
            });
        }

        @Override
        public int getItemCount() {
            HelpBusiness.LOGE_DEBUG(mContext,"file list adatper size is "+fileListData.size());
            // Rows match the annex entries one to one, and position indexes them directly.
            return fileListData.size();
        }

        class Holder extends RecyclerView.ViewHolder{

           private TextView title;

            public Holder( View itemView) {
                super(itemView);
                title=itemView.findViewById(R.id.title);
            }
        }

    }

    /**
     * Shows the supplement tips of one timeline, reusing the one-line layout of the file list;
     * only content is shown, never addTime. add_tip reads tipListData back from this adapter to
     * learn which list a new tip joins.
     */
    class TipListAdapter extends RecyclerView.Adapter<TipListAdapter.Holder>{
        ArrayList<TipListData> tipListData;
        public TipListAdapter(ArrayList data){
            this.tipListData=data;
        }
        @Override
        public Holder onCreateViewHolder( ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(mContext).inflate(R.layout.difficult_info_list_layout,parent,false));
        }

        @Override
        public void onBindViewHolder( Holder holder,  int position) {
            holder.title.setText(tipListData.get(position).content);
        }

        @Override
        public int getItemCount() {
            HelpBusiness.LOGE_DEBUG(mContext,"file list adatper size is "+tipListData.size());
            return tipListData.size();
        }

        class Holder extends RecyclerView.ViewHolder{

            private TextView title;

            public Holder( View itemView) {
                super(itemView);
                title=itemView.findViewById(R.id.title);
            }
        }
    }

    /**
     * One attachment from the "annex" array: its shown title, which also gives the download file
     * name, and its download address.
     */
    class FileListData{
        String title;
        String http_url;
    }

    /**
     * One supplement tip; addTime is filled from the server but stays null for tips added through
     * report_tip.
     */
    class TipListData{
        String addTime;
        String content;
    }

    /**
     * One difficulty from the list response, every field kept as a string; type "0" marks it as
     * waiting. info holds the detail JSON, null until the row is first expanded and its fetch
     * succeeds.
     */
    class DifficultData {
        String code;
        String addTime;
        String id;
        String type;
        String content;
        String status;
        JSONObject info;
    }
}
