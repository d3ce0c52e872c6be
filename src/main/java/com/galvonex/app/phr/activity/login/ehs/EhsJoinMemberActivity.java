/*
 * Shows a fixed page with a title taken from a string resource and a back area that finishes the
 * activity. onCreate sets the layout before initViews looks up the title and back views, so that
 * order must be kept.
 */
package com.galvonex.app.phr.activity.login.ehs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.galvonex.app.phr.R;

import com.galvonex.phr.activity.BaseActivity;

public class EhsJoinMemberActivity extends BaseActivity {

    private void initViews() {
        TextView title = findViewById(R.id.title);
        title.setText(getString(2131886865));

        // The whole back layout is clickable, not only an icon, and a tap simply finishes the
        // activity.
        ConstraintLayout back = findViewById(2131297121);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EhsJoinMemberActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492896);
        initViews();
    }
}
