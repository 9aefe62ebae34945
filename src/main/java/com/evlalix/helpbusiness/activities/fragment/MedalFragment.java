/*
 * Shows the medal tab by inflating d_fragment_medal in onCreateView. onViewCreated only calls the
 * base Fragment behaviour, so everything on the screen comes from that layout.
 */
package com.evlalix.helpbusiness.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evlalix.helpbusiness.R;

public class MedalFragment extends Fragment {

    TextView user_info;
    RecyclerView user_settings_list;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.d_fragment_medal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
