/*
 * Error screen that opens when runtime permissions are refused. It hides the toolbar back arrow
 * and titles the toolbar with the error string. Its Allow label opens SplashActivity again, which
 * re-checks the permissions, and closes this screen.
 */
package net.gallebex.mobip.thecoverageproject.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.ui.customviews.MobipTextView;

public class PermissionErrorActivity extends Activity {


    private ImageView iv_back_arrow;
    private LinearLayout toolbarView;
    private MobipTextView toolbar_title;
    private MobipTextView allow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission_deny);

        allow=(MobipTextView)findViewById(R.id.tv_allow);

        toolbarView = (LinearLayout)findViewById(R.id.toolbarView);
        iv_back_arrow = (ImageView)toolbarView.findViewById(R.id.iv_back_arrow);
        // GONE rather than INVISIBLE, so the arrow takes no space and cannot be tapped.
        iv_back_arrow.setVisibility(View.GONE);

        toolbar_title = (MobipTextView) toolbarView.findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.error));

        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(PermissionErrorActivity.this,  SplashActivity.class);
                startActivity(i);
                // Finishing here keeps this error screen off the back stack behind the new splash.
                finish();
            }
        });
    }

}
