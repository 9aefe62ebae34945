/*
 * Shows the signed-in account: a header with the name read from the "setting" preferences, the app
 * version and a fixed three-row settings list. Row 0 repeats the header text, row 1 shows the
 * company label joined to HelpBusiness.user_name, and tapping row 2 opens a confirmation dialog.
 * Confirming clears the "setting" preferences, opens LoginActivity and finishes the host activity.
 */
package com.evlalix.helpbusiness.activities.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlalix.helpbusiness.HelpBusiness;
import com.evlalix.helpbusiness.R;
import com.evlalix.helpbusiness.activities.login.LoginActivity;
import com.evlalix.helpbusiness.utils.CommonUtils;
import com.evlalix.helpbusiness.utils.SharedPreferencesUtils;

public class UserInfoFragment extends Fragment {

    RecyclerView user_settings_list;
    TextView user_info;

    TextView version;

    /**
     * Parallel arrays indexed by row position; getItemCount uses settings_pics.length, so
     * settings_names needs at least as many entries.
     */
    int[] settings_pics = new int[]{R.mipmap.account, R.mipmap.qiyexinxi, R.mipmap.tuichu};
    String[] settings_names = new String[]{"用户账号", "企业名称", "退出登录"};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d_fragment_userinfo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        user_info = view.findViewById(R.id.user_info);

        user_settings_list = view.findViewById(R.id.user_settings_list);

        SharedPreferencesUtils sp = new SharedPreferencesUtils(getContext(), "setting");

        String name = sp.getString("name");

        // Must be set before the adapter binds, because row 0 copies this text.
        user_info.setText("用户账号：" + name);

        user_settings_list.setLayoutManager(new LinearLayoutManager(getContext()));

        SettingsListAdapter settingsListAdapter = new SettingsListAdapter();

        user_settings_list.setAdapter(settingsListAdapter);

        // The adapter holds no data of its own and reads the fixed arrays, so this only asks for a
        // redraw.
        settingsListAdapter.notifyDataSetChanged();

        version = view.findViewById(R.id.version);

        version.setText("版本：V " + CommonUtils.getVerName(getActivity()));

    }

    class SettingsListAdapter extends RecyclerView.Adapter {

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView user_pic;

            TextView settings_name;

            public MyViewHolder(View itemView) {
                super(itemView);
                user_pic = itemView.findViewById(R.id.user_pic);

                settings_name = itemView.findViewById(R.id.settings_name);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.user_settings_list_layout, parent, false);
            RecyclerView.ViewHolder viewHolder = new MyViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.user_pic.setImageResource(settings_pics[position]);
            viewHolder.settings_name.setText(settings_names[position]);


            // Rows 0 and 1 overwrite the plain label set above: row 0 with the header text, row 1
            // with the label, a colon and the company name.
            if(position == 0){
                viewHolder.settings_name.setText(user_info.getText().toString());
            }else if(position == 1){
                viewHolder.settings_name.setText(settings_names[position] + "：" + HelpBusiness.user_name);
            }

            // position is final and captured by the listener; the list never changes, so a row's
            // position stays the same.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 2){
                        alert_ensure();
                    }
                }
            });

        }


        @Override
        public int getItemCount() {
            return settings_pics.length;
        }
    }

    public void alert_ensure(){
        // The negative button has no listener, so cancelling only dismisses the dialog.
        new AlertDialog.Builder(getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setTitle("请确认")
                .setIcon(android.R.drawable.sym_def_app_icon)
                .setMessage("确认是否退出登录")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Clears the whole "setting" file, including the stored name, before returning to
                // login; finish then removes the host activity from the back stack.
                new SharedPreferencesUtils(getActivity(), "setting").clear();
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        }).setNegativeButton("取消", null).show();
    }

}
