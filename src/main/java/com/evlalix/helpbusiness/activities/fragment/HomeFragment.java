/*
 * Builds the home screen from five parts: a banner cycling asset images, a five-tile shortcut
 * grid, two fixed title lists, server-filled stats and a horizontally scrolling news list.
 * onViewCreated stores the host activity in mContext. It then calls initViews, which finds views
 * through it and fills the fixed lists, then initBanner, then getData. getData starts two
 * background threads that each fetch and parse a JSON response and post view updates back through
 * runOnUiThread. The news thread also refills newsInfos and restarts the handler loop that
 * advances news_list every five seconds until onDestroyView clears it.
 */
package com.evlalix.helpbusiness.activities.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evlalix.helpbusiness.HelpBusiness;
import com.evlalix.helpbusiness.R;
import com.evlalix.helpbusiness.activities.MainActivity;
import com.evlalix.helpbusiness.http.HttpCallServer;
import com.evlalix.helpbusiness.utils.ToastUtils;
import com.evlalix.helpbusiness.view.PhoneInfo;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    String pathAsset = "file:///android_asset/";
    String[] banners = {"app_banner01.jpg",
            "app_banner02.jpg",
            "app_banner03.jpg",
            "app_banner04.jpg"};
    /**
     * Host activity, set in onViewCreated before any other method here runs; view lookups,
     * inflaters and runOnUiThread posts from the worker threads all go through it.
     */
    Activity mContext;
    ArrayList<String> imageList = new ArrayList<>();
    Banner banner;
    RecyclerView news_list;
    RecyclerView pic_list;

    /**
     * Titles and icons are paired by index, and the grid's item count comes from pic_title, so
     * pic_id must have at least as many entries.
     */
    String[] pic_title = {"包您满意", "揭榜挂帅", "项目活动", "招财引智", "咨询交流"};
    int[] pic_id = {R.mipmap.home, R.mipmap.cup, R.mipmap.puzzle, R.mipmap.paper, R.mipmap.chat};

    RecyclerView policy_list;
    RecyclerView fangzhen_list;

    /**
     * Index of the news item last scrolled to; it is never reset when the list is refilled, and
     * the wrap check in the handler keeps it in range.
     */
    int showPosition = 0;
    // 每5秒滚动一次新闻列表
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // showPosition wraps back to 0 after the last item.
            if (showPosition >= newsInfos.size() - 1) {
                showPosition = 0;
            } else {
                showPosition++;
            }
            news_list.scrollToPosition(showPosition);
            // Rescheduling from inside the callback keeps a single message in flight, so the loop
            // repeats until its messages are removed.
            handler.sendEmptyMessageDelayed(0, 5000);
            return false;
        }
    });

    /**
     * Fills the shortcut grid from the parallel pic_title and pic_id arrays, one icon and title
     * per tile.
     */
    class PicListAdapter extends RecyclerView.Adapter<PicListAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(mContext).inflate(R.layout.pic_list_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.picView.setImageResource(pic_id[position]);
            holder.textView.setText(pic_title[position]);
            // Only the first tile gets a click listener. It casts the host to MainActivity and
            // calls goSecond, so this fragment must be hosted by MainActivity.
            if (position == 0) {
                holder.tab_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity)getActivity()).goSecond();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return pic_title.length;
        }

        class Holder extends RecyclerView.ViewHolder {
            private TextView textView;
            private ImageView picView;
            private LinearLayout tab_layout;

            public Holder(@NonNull View view) {
                super(view);
                textView = view.findViewById(R.id.tv);
                picView = view.findViewById(R.id.iv);
                tab_layout = view.findViewById(R.id.tab_layout);
            }
        }

    }

    TextView solve_tv;
    TextView medal_tv;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.d_fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Colours the status bar through PhoneInfo using the home_bar_bg colour resource.
        PhoneInfo.setStatusBarColor(getActivity(), getResources().getColor(R.color.home_bar_bg));
        // mContext must be set before the next three calls, since each of them finds views,
        // inflates or posts through it.
        mContext = getActivity();
        initViews();
        // initBanner uses the banner field that initViews assigns, so this order is required.
        initBanner();
        getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The news scroll stops with its view; onViewCreated starts it again.
        handler.removeCallbacksAndMessages(null);
    }

    void getData() {
        // Fetches the two counters. There is no ordering between this thread and the news thread,
        // and either may finish first.
        new Thread() {
            @Override
            public void run() {
                String res = HttpCallServer.getStatsInfo();

                HelpBusiness.LOGE_DEBUG(mContext, "get stats info res is " + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // Only a code of 200 counts as success. Any other code shows the response's
                    // message as a toast, and the counters keep their previous text.
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Values are read into locals before posting, because the views may only
                        // be touched on the UI thread.
                        String solve = data.getString("solve");
                        String command = data.getString("command");
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                solve_tv.setText(solve);
                                medal_tv.setText(command);
                            }
                        });
                    } else {
                        String msg = jsonObject.getString("message");
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.s(mContext, msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A malformed or incomplete response ends here, and the screen keeps whatever
                    // it already showed.
                    e.printStackTrace();
                }
            }
        }.start();

        // Fetches the recommended news list; on success its data.list array supplies an addTime
        // and a content for each item.
        new Thread() {
            @Override
            public void run() {
                String res = HttpCallServer.getTuijian();

                HelpBusiness.LOGE_DEBUG(mContext, "get tuijian res is " + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray datas = data.getJSONArray("list");
                        // The list is cleared before refilling, so a repeated load replaces the
                        // old items in response order instead of appending to them.
                        newsInfos.clear();
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject m_data = datas.getJSONObject(i);
                            NewsInfo newsInfo = new NewsInfo();
                            newsInfo.addTime = m_data.getString("addTime");
                            newsInfo.content = m_data.getString("content");
                            newsInfos.add(newsInfo);
                        }

                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each successful response installs a fresh horizontal layout
                                // manager and adapter, then starts the scroll cycle in place of a
                                // running one.
                                LinearLayoutManager l = new LinearLayoutManager(mContext);
                                l.setOrientation(RecyclerView.HORIZONTAL);
                                news_list.setLayoutManager(l);
                                news_list.setAdapter(new NewsListAdapter());
                                handler.removeMessages(0);
                                handler.sendEmptyMessage(0);
                            }
                        });

                    } else {
                        String msg = jsonObject.getString("message");
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.s(mContext, msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Backing list for NewsListAdapter and the source of the handler's wrap-around bound.
     */
    ArrayList<NewsInfo> newsInfos = new ArrayList<>();

    class NewsInfo {
        String addTime;
        String content;
    }

    /**
     * Binds newsInfos at bind time: content goes to the title view and addTime to the time view,
     * so items show whatever the list currently holds.
     */
    class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(mContext).inflate(R.layout.news_list_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            NewsInfo newsInfo = newsInfos.get(position);
            holder.title.setText(newsInfo.content);
            holder.time.setText(newsInfo.addTime);
        }

        @Override
        public int getItemCount() {
            return newsInfos.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            private TextView title, time;

            public Holder(@NonNull View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.title);
                time = (TextView) view.findViewById(R.id.time);
            }
        }
    }

    /**
     * Looks views up through the host activity rather than the fragment's own view. It then fills
     * the company name from HelpBusiness.user_name and attaches adapters to the grid and both
     * title lists.
     */
    void initViews() {
        solve_tv = mContext.findViewById(R.id.solve_tv);
        medal_tv = mContext.findViewById(R.id.medal_tv);
        banner = mContext.findViewById(R.id.banner);
        pic_list = mContext.findViewById(R.id.pic_list);
        ((TextView) mContext.findViewById(R.id.home_company_name)).setText(HelpBusiness.user_name);
        // Five columns fit the five shortcut tiles in a single row.
        GridLayoutManager g = new GridLayoutManager(mContext, 5);
        pic_list.setLayoutManager(g);
        pic_list.setAdapter(new PicListAdapter());
        news_list = mContext.findViewById(R.id.news_list);

        // Clearing first means a recreated view still shows eight policy titles, not sixteen.
        policies.clear();
        policies.add("2022年内蒙古林草有害生物发生趋势预测");
        policies.add("郝影局长督导保护区防灭火工作");
        policies.add("风雨同舟共抗疫 送上锦旗表敬意");
        policies.add("主动超前服务，助力优化营商环境");
        policies.add("同心抗疫暖心捐赠------ 自治区林草局助力基层疫情防控");
        policies.add("自治区林草局慰问战斗在抗疫一线的物业安保人员");
        policies.add("疫情不退防控不止--林草人始战到底");
        policies.add("内蒙古自治区林业和草原局2022年“世界野生动植物日");

        policy_list = mContext.findViewById(R.id.policy_list);
        policy_list.setLayoutManager(new LinearLayoutManager(getContext()));
        policy_list.setAdapter(new PolicyListAdapter());

        // Same eight fixed titles as policies, cleared for the same reason.
        fangzhens.clear();
        fangzhens.add("2022年内蒙古林草有害生物发生趋势预测");
        fangzhens.add("郝影局长督导保护区防灭火工作");
        fangzhens.add("风雨同舟共抗疫 送上锦旗表敬意");
        fangzhens.add("主动超前服务，助力优化营商环境");
        fangzhens.add("同心抗疫暖心捐赠------ 自治区林草局助力基层疫情防控");
        fangzhens.add("自治区林草局慰问战斗在抗疫一线的物业安保人员");
        fangzhens.add("疫情不退防控不止--林草人始战到底");
        fangzhens.add("内蒙古自治区林业和草原局2022年“世界野生动植物日");

        fangzhen_list = mContext.findViewById(R.id.fangzhen_list);
        fangzhen_list.setLayoutManager(new LinearLayoutManager(getContext()));
        fangzhen_list.setAdapter(new FangzhenListAdapter());

    }

    ArrayList<String> policies = new ArrayList<>();
    ArrayList<String> fangzhens = new ArrayList<>();

    /**
     * Binds titles from policies.
     */
    class PolicyListAdapter extends RecyclerView.Adapter<PolicyListAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(mContext).inflate(R.layout.policys_list_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.title.setText(policies.get(position));
        }

        @Override
        public int getItemCount() {
            return policies.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            private TextView title, time;

            public Holder(@NonNull View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.title);
            }
        }
    }

    /**
     * Binds fangzhens the same way PolicyListAdapter binds policies, reusing the
     * policys_list_layout row layout.
     */
    class FangzhenListAdapter extends RecyclerView.Adapter<FangzhenListAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(mContext).inflate(R.layout.policys_list_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.title.setText(fangzhens.get(position));
        }

        @Override
        public int getItemCount() {
            return fangzhens.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            private TextView title, time;

            public Holder(@NonNull View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.title);
            }
        }
    }

    void initBanner() {
        // Rebuilds the URL list from scratch, so with four banner names imageList always ends with
        // four entries.
        imageList.clear();
        for (String s : banners) {
            imageList.add(pathAsset + s);
        }
        // Any exception during setup is printed and skipped, which leaves the banner unstarted.
        try {
            //设置Banner样式
            banner.setBannerStyle(1);
            //设置指示器的位置
            banner.setIndicatorGravity(6);
            banner.isAutoPlay(true);
            //设置监听事件
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                }
            });
            //设置Banner加载图片的方式
            banner.setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    HelpBusiness.LOGE_DEBUG(mContext, "path is " + path);
                    try {
                        // The cast to Activity sits inside the try; if the context cannot be cast,
                        // or the activity is finishing or destroyed, no Glide load starts and the
                        // image stays empty.
                        if (!isDestroy((Activity) context)) {
                            Glide.with(context).load(path).into(imageView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            //设置图片集合并开始轮播
            banner.setImages(imageList).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the activity is null, finishing or, from API 17 on, destroyed. On older
     * versions only null and finishing are checked, because isDestroyed was added in API 17.
     */
    public static boolean isDestroy(Activity mActivity) {
        if (mActivity == null || mActivity.isFinishing() ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }
}
