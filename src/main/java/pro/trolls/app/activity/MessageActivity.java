/*
 * Builds a two-page ViewPager linked to a TabLayout: position 0 creates a ChatFragment and any
 * other position an ActiveFragment, each tab titled from getPageTitle.
 */
package pro.trolls.app.activity;

import android.content.BroadcastReceiver;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import pro.trolls.app.R;
import pro.trolls.app.fragment.ActiveFragment;
import pro.trolls.app.fragment.ChatFragment;

/**
 * The inbox: recent chats (ChatFragment) and active friends (ActiveFragment), one tab each.
 * ChatFragment keeps its push receiver in the static receiver field.
 */
public class MessageActivity extends BaseActivity {

    /**
     * Static, so it is shared across instances; this class neither sets nor reads it.
     */
    public static BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // The toolbar keeps the chats title whichever tab is selected.
        getToolbar().setTitle(R.string.chat_tab_chats);
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // Called only when the pager has no fragment for the position yet; restored
                // fragments are reused, not rebuilt.
                return position == 0 ? new ChatFragment() : new ActiveFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.chat_tab_chats : R.string.chat_tab_active);
            }
        });
        TabLayout tabs = findViewById(R.id.tabs);
        // The tabs are built from the adapter's count and page titles.
        tabs.setupWithViewPager(viewPager);
    }
}
