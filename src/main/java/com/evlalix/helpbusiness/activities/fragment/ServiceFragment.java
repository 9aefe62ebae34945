/*
 * Shows a service screen with a header holding the current user name, an auto-playing banner of
 * four bundled asset images and a two-column grid of four fixed service cards, plus shortcuts that
 * open the report and progress activities. onViewCreated stores the host activity in mContext,
 * then runs initViews, initBanner and getData in that order. Every view is found through the host
 * activity rather than the inflated fragment view, so mContext must be set first. The grid adapter
 * reads the shared serviceLists field each time it binds, and getData fills that list.
 */
package com.evlalix.helpbusiness.activities.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evlalix.helpbusiness.HelpBusiness;
import com.evlalix.helpbusiness.R;
import com.evlalix.helpbusiness.activities.DifficultProgressActivity;
import com.evlalix.helpbusiness.activities.MainActivity;
import com.evlalix.helpbusiness.activities.ReportDifficultActivity;
import com.evlalix.helpbusiness.view.PhoneInfo;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

public class ServiceFragment extends Fragment {
    Banner banner;
    ImageView back;

    RecyclerView service_list;

    /**
     * Host activity, assigned in onViewCreated; used for view lookups, inflation and logging, so
     * it is null before that callback runs.
     */
    Activity mContext;

    String pathAsset = "file:///android_asset/";

    String[] banners = new String[]{"app_banner01.jpg", "app_banner02.jpg", "app_banner03.jpg", "app_banner04.jpg"};

    RelativeLayout difficult_report_layout, difficult_progress_layout;

    ArrayList<String> imageList = new ArrayList<>();

    /**
     * titles, contents and pic_res_ids are parallel arrays read by the same index i in getData, so
     * they must stay in step and hold at least titles.length entries; each holds four now.
     */
    String[] titles = new String[]{"解决职工住房问题", "解决企业场地困难", "解决人才短缺困难", "小微企业优惠政策"};
    String[] contents = new String[]{"住房保障是一项民生工程，市房产局转变坐、等、",
            "住房保障是一项民生工程，市房产局转变坐、等、",
            "住房保障是一项民生工程，市房产局转变坐、等、",
            "住房保障是一项民生工程，市房产局转变坐、等、"};

    int[] pic_res_ids = new int[]{R.mipmap.difficult1, R.mipmap.difficult2, R.mipmap.difficult3, R.mipmap.difficult4};

    ArrayList<ServiceList> serviceLists = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d_fragment_service, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PhoneInfo.setStatusBarColor(getActivity(), getResources().getColor(R.color.home_bar_bg));

        // Must come before initViews, which dereferences mContext for every lookup.
        mContext = getActivity();

        initViews();
        initBanner();
        getData();

    }

    void getData() {
        // Clearing first keeps a second call, such as after the view is recreated, from doubling
        // the cards: four entries, not eight.
        serviceLists.clear();
        for (int i = 0; i < titles.length; i++) {
            ServiceList serviceList = new ServiceList();
            serviceList.title = titles[i];
            serviceList.content = contents[i];
            serviceList.picId = pic_res_ids[i];
            serviceLists.add(serviceList);
        }
    }

    void initViews() {

        difficult_report_layout = mContext.findViewById(R.id.difficult_report_layout);
        difficult_progress_layout = mContext.findViewById(R.id.difficult_progress_layout);

        TextView company_name = mContext.findViewById(R.id.company_name);

        company_name.setText(HelpBusiness.user_name);

        banner = mContext.findViewById(R.id.banner_service);

        service_list = mContext.findViewById(R.id.service_list);
        // Two columns, so the four cards lay out as two rows of two.
        service_list.setLayoutManager(new GridLayoutManager(mContext, 2));

        ServiceListAdapter serviceListAdapter = new ServiceListAdapter();
        service_list.setAdapter(serviceListAdapter);

        back = mContext.findViewById(R.id.back);

        back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).goFirst();
                    }
                }
        );

        difficult_report_layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        startActivity(new Intent(getActivity(), ReportDifficultActivity.class));

                    }
                }
        );

        difficult_progress_layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        startActivity(new Intent(getActivity(), DifficultProgressActivity.class));

                    }
                }
        );

    }

    void initBanner() {
        // Cleared so that rebuilding the view does not append the four paths a second time.
        imageList.clear();
        // Inside this loop the String variable hides the field of the same name; after the loop,
        // banner again means the Banner view.
        for(String banner : banners){
            imageList.add(pathAsset + banner);
        }
        // Any exception while setting up the banner is printed and swallowed, leaving the banner
        // unconfigured instead of crashing the fragment.
        try {
            banner.setBannerStyle(1);
            banner.setIndicatorGravity(6);
            banner.isAutoPlay(true);
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {

                }
            });
            banner.setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    HelpBusiness.LOGE_DEBUG(mContext, "in service fragment path is "+path);
                    try {
                        // Casts the loader's context to Activity, so it assumes the banner passes
                        // an Activity; loading is skipped once that activity is finishing or
                        // destroyed.
                        if(!isDestroy((Activity) context)){
                        Glide.with(context)
                                .load(path)
                                .into(imageView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            banner.setImages(imageList)
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for a null activity, for one that is finishing, or for one that is destroyed;
     * the destroyed check runs only on API 17 and above, where isDestroyed exists, so older
     * devices rely on isFinishing alone.
     */
    public static boolean isDestroy(Activity activity) {
        if (activity == null
                || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && activity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }

    class ServiceListAdapter extends RecyclerView.Adapter<ServiceListAdapter.Holder> {
        class Holder extends RecyclerView.ViewHolder {
            private TextView title;

            private ImageView pic;
            private TextView content;

            public Holder(@NonNull View itemView) {
                super(itemView);

                title = itemView.findViewById(R.id.difficult_title);
                pic = itemView.findViewById(R.id.difficult_pic);
                content = itemView.findViewById(R.id.difficult_content);

            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.service_list_layout, parent, false);
            Holder holder = new Holder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {

            // Indexes the shared list directly, so position must be below serviceLists.size(),
            // which getItemCount reports.
            ServiceList serviceList = serviceLists.get(position);

            holder.title.setText(serviceList.title);
            holder.content.setText(serviceList.content);

            holder.pic.setImageResource(serviceList.picId);

        }

        @Override
        public int getItemCount() {
            return serviceLists.size();
        }
    }

    /**
     * Plain holder for one card: its title, body text and drawable resource id.
     */
    class ServiceList {
        String title;
        String content;
        int picId;
    }

}
