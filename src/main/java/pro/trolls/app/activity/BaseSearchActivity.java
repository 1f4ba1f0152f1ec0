/*
 * Binds a subclass's annotated views with ButterKnife each time a layout is set through
 * setContentView, then installs the toolbar as the support action bar with a menu navigation icon.
 * setContentViewLayout sets a layout without binding, so on that path toolbar and ivLogo stay
 * unassigned and setupToolbar is not run.
 */
package pro.trolls.app.activity;

import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import pro.trolls.app.R;

public class BaseSearchActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.ivLogo)
    ImageView ivLogo;

    private MenuItem menuItem;

    public MenuItem getMenuItem() {
        return menuItem;
    }

    protected void bindViews() {
        ButterKnife.bind(this);
        setupToolbar();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    protected void setupToolbar() {
        // The toolbar lookup is optional, so a layout without R.id.toolbar leaves it null and the
        // whole toolbar setup is skipped.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_menu_white);

        }
    }

    public void setContentViewLayout(int resID) {
        super.setContentView(resID);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding has to follow super.setContentView, because the views only exist once the layout
        // is inflated.
        bindViews();
    }
}
