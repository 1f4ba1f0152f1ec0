/*
 * Explore screen with a tab strip over a view pager that holds one people-explore fragment, plus a
 * button that switches the signed-in account between private and public. onCreate builds the pager
 * and tab, then asks get_user_profile_others for the session user's private flag to set isPrivate
 * and the button label. A press posts the opposite value to post_private and flips both only when
 * the reply reports no error. Both requests carry the session API key in the Authorization header.
 */
package pro.trolls.app.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.fragment.CategVideoSearchFragment;
import pro.trolls.app.fragment.GridLayoutExploreFragment;
import pro.trolls.app.fragment.PeopleExploreFragment;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;

public class PeopleExploreActivityNew extends BaseDrawerSearchActivity implements SearchView.OnQueryTextListener {
    @BindView(R.id.btnPrivate)
    Button btnPrivate;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.ivUserProfilePhoto)
    CircleImageView ivUserProfilePhoto;
    SessionManager sessionManager;
    @BindView(R.id.like_count)
    TextView like_count;
    @BindView(R.id.plugs_count)
    TextView plugs_count;
    @BindView(R.id.profileName)
    TextView profileName;
    @BindView(R.id.rvUserProfile)
    RecyclerView rvUserProfile;
    @BindView(R.id.tabFrameLayout)
    FrameLayout tabFrameLayout;
    @BindView(R.id.tlUserProfileTabs)
    TabLayout tlUserProfileTabs;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.vUserDetails)
    View vUserDetails;
    @BindView(R.id.vUserProfileRoot)
    View vUserProfileRoot;
    @BindView(R.id.vUserStats)
    View vUserStats;
    private ViewPager viewPager;
    @BindView(R.id.views_count)
    TextView views_count;
    /**
     * Starts as true until onCreate has read the account's own flag.
     */
    Boolean isPrivate = Boolean.valueOf(true);

    static {
        new DecelerateInterpolator();
    }

    public PeopleExploreActivityNew() {
        new File("/storage/sdcard0/Pictures/MY");
    }

    /**
     * Pager adapter kept as two parallel lists. addFragment appends to both so a fragment and its
     * tab title share an index, which getItem and getPageTitle rely on.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList();
        private final List<String> titles = new ArrayList();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) this.fragments.get(position);
        }

        public void addFragment(Fragment fragment, String s) {
            this.fragments.add(fragment);
            this.titles.add(s);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) this.titles.get(position);
        }
    }

    // Toggles the private flag on the server and flips the button label on success
    private void styleUpdateMenuItem() {
        String endpoint = this.sessionManager.getServerIp() + "/post_private";
        Log.e("", "endpoint: " + endpoint);
        // The flag is captured once so the request body and the success branch both use the value
        // seen at press time. Example: wasPrivate true posts private "0" and, on success, shows
        // "public" and sets isPrivate false. Two presses before the first reply read the same flag
        // and post the same value.
        final boolean wasPrivate = this.isPrivate.booleanValue();
        Request<String> request = new StringRequest(Request.Method.POST, endpoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("demo", "response: " + response.toString());
                try {
                    JSONObject obj = new JSONObject(response);
                    // A reply with error true, or JSON that fails to parse, leaves the flag and
                    // label unchanged.
                    if (!obj.getBoolean("error")) {
                        if (wasPrivate) {
                            PeopleExploreActivityNew.this.btnPrivate.setText("public");
                            PeopleExploreActivityNew.this.isPrivate = Boolean.valueOf(false);
                        } else {
                            PeopleExploreActivityNew.this.btnPrivate.setText("private");
                            PeopleExploreActivityNew.this.isPrivate = Boolean.valueOf(true);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("demo", "json parsing error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("demo", "Volley error: " + error.getMessage() + ", code: " + error.networkResponse);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap();
                headers.put("Authorization", PeopleExploreActivityNew.this.sessionManager.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                if (wasPrivate) {
                    params.put("private", "0");
                } else {
                    params.put("private", "1");
                }
                Log.e("", "Params: " + params.toString());
                return params;
            }
        };
        // The toggle uses its own retry policy instead of the queue's default; the read in
        // loadPrivateFlag keeps the default.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        MyApplication.getInstance().addToRequestQueue(request);
    }

    // Reads the account's private flag, so the label shows it and a press switches it
    private void loadPrivateFlag() {
        String endpoint = this.sessionManager.getServerIp() + "/get_user_profile_others";
        Request<String> request = new StringRequest(Request.Method.POST, endpoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Only an integer 1 counts as private; any other number means public. A
                    // missing user object or private key throws, is logged, and leaves isPrivate
                    // and the label as they were.
                    boolean accountPrivate = new JSONObject(response).getJSONObject("user").getInt("private") == 1;
                    PeopleExploreActivityNew.this.isPrivate = Boolean.valueOf(accountPrivate);
                    PeopleExploreActivityNew.this.btnPrivate.setText(accountPrivate ? "private" : "public");
                } catch (JSONException e) {
                    Log.e("demo", "json parsing error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("demo", "Volley error: " + error.getMessage() + ", code: " + error.networkResponse);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap();
                headers.put("Authorization", PeopleExploreActivityNew.this.sessionManager.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                // The session's own user id is sent, so the profile that is read is the signed-in
                // account's.
                params.put("user_id", String.valueOf(PeopleExploreActivityNew.this.sessionManager.getUserId()));
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Gives the first tab the grid icon, tinted with a fixed colour. It needs the tabs that
     * setupWithViewPager creates, so onCreate calls it after that.
     */
    private void loadUserProfile() {
        this.tlUserProfileTabs.getTabAt(0).setIcon(R.drawable.ic_grid_on_white);
        this.tlUserProfileTabs.getTabAt(0).getIcon().setColorFilter(Color.parseColor("#039BE5"), PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore);
        this.sessionManager = new SessionManager(getApplicationContext());
        ArrayList arrayList = new ArrayList();
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(this.viewPager);
        this.tlUserProfileTabs.setupWithViewPager(this.viewPager);
        loadUserProfile();
        // Runs asynchronously. Until its reply arrives, isPrivate is true, so a press would post
        // private "0".
        loadPrivateFlag();
        // ViewPager treats limits below 1 as 1.
        this.viewPager.setOffscreenPageLimit(0);
        this.btnPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PeopleExploreActivityNew.this.styleUpdateMenuItem();
            }
        });
    }

    /**
     * Only the people-explore fragment is added, with an empty title, so the single tab shows just
     * the icon set in loadUserProfile.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        GridLayoutExploreFragment.newInstance(this.sessionManager.getUserId(), false);
        PeopleExploreFragment peopleExploreFragment = PeopleExploreFragment.newInstance(this.sessionManager.getUserId(), false);
        CategVideoSearchFragment.newInstance(this.sessionManager.getUserId());
        adapter.addFragment(peopleExploreFragment, "");
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }
}
