/*
 * Hosts an explore screen with a two-page tab pager and a button that shows and switches the
 * account's private setting. onCreate creates the session, builds the pager from the session's
 * user id, links the tab strip to it and only then sets the tab icons, since those lookups need
 * the pager's tabs. It then asks the server for the current flag. The flag field and the button
 * label are shared by two Volley replies: the load reply sets both from the server value, and each
 * tap sends the opposite value and flips both only when the server reports success.
 */
package pro.trolls.app.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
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
import com.android.volley.NetworkResponse;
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

public class ExploreActivityNew extends BaseDrawerSearchActivity implements SearchView.OnQueryTextListener {

    /**
     * Bound views: ExploreActivityNew_ViewBinding fills these fields from the layout's ids, so
     * they are null until that binding has run.
     */
    @BindView(R.id.tabFrameLayout)
    FrameLayout tabFrameLayout;

    @BindView(R.id.ivUserProfilePhoto)
    CircleImageView ivUserProfilePhoto;

    @BindView(R.id.profileName)
    TextView profileName;

    @BindView(R.id.btnPrivate)
    Button btnPrivate;
    @BindView(R.id.rvUserProfile)
    RecyclerView rvUserProfile;
    @BindView(R.id.vUserDetails)
    View vUserDetails;
    @BindView(R.id.vUserStats)
    View vUserStats;
    @BindView(R.id.views_count)
    TextView views_count;

    @BindView(R.id.plugs_count)
    TextView plugs_count;
    @BindView(R.id.like_count)
    TextView like_count;

    @BindView(R.id.username)
    TextView username;

    @BindView(R.id.description)
    TextView description;

    /**
     * Looked up by hand in onCreate rather than bound, and handed to setupViewPager before the tab
     * strip is linked to it.
     */
    private ViewPager viewPager;
    @BindView(R.id.tlUserProfileTabs)
    TabLayout tlUserProfileTabs;

    @BindView(R.id.vUserProfileRoot)
    View vUserProfileRoot;
    SessionManager sessionManager;
    /**
     * Starts true to match a button that reads "private", until onCreate has read the account's
     * own flag. It flips only after a successful server reply, so the label and this flag stay in
     * step.
     */
    Boolean isPrivate = true;

    private final File PHOTOS_CACHE_DIR = new File("/storage/sdcard0/Pictures/MY");

    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Toggles the post privacy on the server. The flag is read when the button is tapped and
     * flipped only when the reply has "error" set to false.
     */
    private void styleUpdateMenuItem() {
        String endpoint = sessionManager.getServerIp() + "/post_private";
        // Captured once per tap, so the request body and the reply handler both use this value
        // rather than the live field. Example: with isPrivate true, makePrivate is false, the body
        // carries private=0, and a reply with error false sets the label to public and isPrivate
        // to false.
        final boolean makePrivate = !isPrivate;
        Log.e("", "endpoint: " + endpoint);
        Request<String> strReq = new StringRequest(Request.Method.POST, endpoint, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("demo", "response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException when the key is missing or not
                    // boolean-valued; the catch below then only logs, leaving label and flag
                    // unchanged.
                    boolean error = jObj.getBoolean("error");

                    // When error is true nothing changes, so the button keeps showing the last
                    // confirmed state.
                    if (!error) {

                        if (!makePrivate) {
                            btnPrivate.setText("public");
                            isPrivate = false;
                        } else {
                            btnPrivate.setText("private");
                            isPrivate = true;
                        }
                    }
                } catch (JSONException e) {
                    // JSON error
                    Log.e("demo", "json parsing error: " + e.getMessage());

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP reply arrived, for example on a timeout or
                // with no connection, and the concatenation then prints null. Label and flag are
                // not touched on failure.
                NetworkResponse response = error.networkResponse;
                Log.e("demo", "Volley error: " + error.getMessage() + ", code: " + response);
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The session's API key is sent as the whole Authorization value, with no scheme
                // prefix.
                headers.put("Authorization", sessionManager.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();


                if (!makePrivate) {
                    params.put("private", "0");
                } else {
                    params.put("private", "1");
                }


                Log.e("", "Params: " + params.toString());
                return params;
            }
        };

        // Adding request to volley request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Volley delivers the reply later on the main thread, so two taps before the first reply
        // both read the same unflipped isPrivate and send the same value twice.
        MyApplication.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Reads the account's private flag, so the label shows it and a press switches it.
     */
    private void loadPrivateFlag() {
        // Asks for the profile of the session's own user id and keeps only the user.private field
        // from the reply.
        String endpoint = sessionManager.getServerIp() + "/get_user_profile_others";
        Request<String> strReq = new StringRequest(Request.Method.POST, endpoint, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Only the integer 1 counts as private; any other number, such as 0, reads as
                    // public. A missing user object or private key throws and keeps the previous
                    // flag and label.
                    isPrivate = new JSONObject(response).getJSONObject("user").getInt("private") == 1;
                    btnPrivate.setText(isPrivate ? "private" : "public");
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
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", sessionManager.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // getUserId returns a String, so String.valueOf turns a null id into the text null
                // rather than failing.
                params.put("user_id", String.valueOf(sessionManager.getUserId()));
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set first so the findViewById lookup for the pager below can succeed.
        setContentView(R.layout.activity_explore);

        // Must be set before setupViewPager, because the fragments are created from
        // sessionManager.getUserId().
        sessionManager = new SessionManager(getApplicationContext());


        List<String> imageResults = new ArrayList<>();


        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);


        // Creates one tab per adapter page, two here, using the adapter's empty titles;
        // loadUserProfile then fills in icons, so it has to run after this line.
        tlUserProfileTabs.setupWithViewPager(viewPager);
        loadUserProfile();
        // Until this reply arrives isPrivate stays true, so a tap in that window sends private=0.
        loadPrivateFlag();


        viewPager.setOffscreenPageLimit(0);
        btnPrivate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap sends one toggle request; the label changes only once the server
                // confirms it.
                styleUpdateMenuItem();

            }
        });


    }


    private void setupViewPager(ViewPager viewPager) {

        // Pages are added in tab order: index 0 is the category video search page and index 1 the
        // grid page, matching the icon indexes in loadUserProfile. Both titles are empty, so the
        // tabs show only icons.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        final GridLayoutExploreFragment gridLayoutExploreFragment = GridLayoutExploreFragment.newInstance(sessionManager.getUserId(), false);
        final PeopleExploreFragment peopleExploreFragment = PeopleExploreFragment.newInstance(sessionManager.getUserId(), false);
        adapter.addFragment(CategVideoSearchFragment.newInstance(sessionManager.getUserId()), "");

        adapter.addFragment(gridLayoutExploreFragment, "");


        // Attached after every addFragment call, because the pager reads the count when the
        // adapter is set; pages added later would need notifyDataSetChanged.
        viewPager.setAdapter(adapter);
    }

    private void loadUserProfile() {

        // getTabAt returns null for an index past the tab count, so these calls need both pages
        // from setupViewPager and the setupWithViewPager link already in place.
        tlUserProfileTabs.getTabAt(1).setIcon(R.drawable.ic_grid_on_white);
        tlUserProfileTabs.getTabAt(0).setIcon(R.drawable.ic_list_white);
        // Both icons get the same fixed tint; SRC_IN keeps each icon's shape and replaces its
        // colour.
        tlUserProfileTabs.getTabAt(0).getIcon().setColorFilter(Color.parseColor("#039BE5"), PorterDuff.Mode.SRC_IN);
        tlUserProfileTabs.getTabAt(1).getIcon().setColorFilter(Color.parseColor("#039BE5"), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false leaves the submit to SearchView's default handling; this screen runs no
        // search of its own.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        return false;
    }


    /**
     * Keeps fragments and titles in two lists that addFragment appends to together, so index i in
     * one always matches index i in the other.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager; FragmentPagerAdapter calls this only
            // when its fragment manager holds no fragment for the position yet, so after a restore
            // an existing fragment can be shown instead.
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


}
