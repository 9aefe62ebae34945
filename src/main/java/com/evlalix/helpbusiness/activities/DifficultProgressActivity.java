/*
 * Shows the difficulty progress screen by placing a DifficultProgressFragment into
 * fragment_container when the activity is first created.
 */
package com.evlalix.helpbusiness.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evlalix.helpbusiness.R;
import com.evlalix.helpbusiness.activities.fragment.DifficultProgressFragment;

/**
 * Hosts DifficultProgressFragment, which finds its views through this activity and finishes it
 * from back_layout.
 */
public class DifficultProgressActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_difficult_progress);
        // On re-creation the fragment manager restores the fragment it already holds, so adding
        // one here again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new DifficultProgressFragment())
                    .commit();
        }
    }
}
