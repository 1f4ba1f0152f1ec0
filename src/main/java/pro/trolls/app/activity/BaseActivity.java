/*
 * Base activity that binds views and sets up the toolbar whenever a layout is set through
 * setContentView; setContentViewWithoutInit sets a layout without that step. Its options menu adds
 * an inbox action whose click either shows the login dialog or opens MessageActivity. Creating the
 * menu also shows a No Connection snackbar when the device has no connected network.
 */
package pro.trolls.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;

import pro.trolls.app.R;
import pro.trolls.app.fragment.LoginDialogFragment;
import pro.trolls.app.utils.SessionManager;

public class BaseActivity extends AppCompatActivity {
    /**
     * Both views are bound optionally, so either may be null in layouts that lack them.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ivLogo)
    ImageView ivLogo;

    private MenuItem inboxMenuItem;

    /**
     * Does nothing when connected; otherwise shows a long snackbar with centered white text.
     */
    private void showNoConnectionSnackbar(boolean isConnected) {
        if (!isConnected) {
            Snackbar snackbar = null;
            Log.e("BaseActivity", "No Connection");
            // The snackbar is anchored to the toolbar, falling back to the content view when the
            // layout has no R.id.toolbar.
            View anchor = findViewById(R.id.toolbar);
            if (anchor == null) {
                anchor = findViewById(android.R.id.content);
            }
            snackbar = Snackbar.make(anchor,
                    "No Connection", Snackbar.LENGTH_LONG);

            // Changing message text color
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    // Method to check Network connection is on or off
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null
                && networkInfo.isConnected();
    }


    /**
     * Must run after a layout is set, since binding looks up views in it; setContentView calls it
     * for that reason.
     */
    protected void initViews() {
        ButterKnife.bind(this);
        setupToolbar();
    }

    /**
     * Checked on the application context, so the result reflects the app's own grant of
     * READ_EXTERNAL_STORAGE.
     */
    public boolean hasStoragePermission() {
        return ((getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED);
    }

    public MenuItem getInboxMenuItem() {
        return inboxMenuItem;
    }

    public ImageView getIvLogo() {
        return ivLogo;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Skipped when the layout has no toolbar; the navigation icon is set after
     * setSupportActionBar.
     */
    protected void setupToolbar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_menu_white);
        }
    }

    /**
     * Skips initViews, so bound fields and the toolbar stay unset until initViews is called.
     */
    public void setContentViewWithoutInit(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The custom action view takes the item's clicks, which go to the listener set below.
        inboxMenuItem = menu.findItem(R.id.action_inbox);
        inboxMenuItem.setActionView(R.layout.menu_item_view);

        // Runs each time the options menu is created, so the connection check repeats whenever the
        // menu is rebuilt.
        showNoConnectionSnackbar(isNetworkConnected());
        if (inboxMenuItem != null) {
            inboxMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login state is checked at click time, not when the menu was built.
                    SessionManager session = new SessionManager(getApplicationContext());
                    if (!session.isLoggedIn()) {
                        LoginDialogFragment.newInstance().show(getSupportFragmentManager(), LoginDialogFragment.class.getSimpleName());
                    } else {
                        Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                        // CLEAR_TOP returns to an existing MessageActivity on the back stack and
                        // finishes the activities above it, rather than stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            });
        }

        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }
}
