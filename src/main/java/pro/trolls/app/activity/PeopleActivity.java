/*
 * Shows a searchable list of people from get_all_people, where each row offers a profile view or a
 * chat. fetchUsers empties the list, posts a keyword and refills the list from the reply, and
 * requestSeq makes sure only the latest request's reply is used. It is called with an empty
 * keyword on create, with the inline field's text from the search button, and with the action-bar
 * query on non-empty edits or submits. On a fresh start the content scales open from the
 * launcher's start location before the bottom search bar slides in, and back slides the whole
 * screen down before finishing.
 */
package pro.trolls.app.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import social.feed.data.model.Author;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.adapter.PeopleAdapter;
import pro.trolls.app.utils.DisplayUtils;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.PeopleClickListener;

public class PeopleActivity extends BaseDrawerSearchActivity implements SearchView.OnQueryTextListener {
    private PeopleAdapter adapter;
    @BindView(R.id.contentRoot)
    LinearLayout contentRoot;
    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.btnSearch)
    ImageView btnSearch;
    @BindView(R.id.llAddComment)
    LinearLayout llAddComment;
    @BindView(R.id.rvComments)
    RecyclerView rvComments;
    SearchView searchView;
    /**
     * Y pivot for the opening scale, read from the launching intent's arg_drawing_start_location
     * extra; it is 0 when the extra is absent.
     */
    private int startLocation;
    private ArrayList<Author> users;
    /**
     * Incremented by every fetchUsers call. A reply is used only if its captured number still
     * equals this, so the last search issued wins regardless of arrival order.
     */
    private int requestSeq;

    /**
     * Runs when the opening scale finishes. It refreshes the adapter and, over 200 ms, slides the
     * search bar up from the offset postShareList gave it to its resting place.
     */
    private void styleUpdateMenuItem() {
        this.adapter.refresh();
        this.llAddComment.animate().translationY(0.0f).setInterpolator(new DecelerateInterpolator()).setDuration(200).start();
    }

    /**
     * Sets up the people list. It must run after users exists and before any fetchUsers call,
     * because fetchUsers notifies this adapter.
     */
    private void loadUserProfile() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.rvComments.setLayoutManager(layoutManager);
        this.rvComments.setHasFixedSize(true);
        this.adapter = new PeopleAdapter(this, this.users, new PeopleClickListener() {
            @Override
            public void onProfileClick(String recipientId, String name) {
                // Viewing a profile needs a logged-in session; otherwise a toast with the custom
                // layout explains why nothing opened. Opening a chat below has no such check.
                if (PeopleActivity.this.session.isLoggedIn()) {
                    Intent intent = new Intent(PeopleActivity.this.getApplicationContext(), UserProfileSmallActivity.class);
                    intent.putExtra("user_id", recipientId);
                    intent.putExtra("name", name);
                    PeopleActivity.this.overridePendingTransition(0, 0);
                    PeopleActivity.this.startActivity(intent);
                    return;
                }
                PeopleActivity.this.toast = Toast.makeText(PeopleActivity.this.getApplicationContext(), "Login to view profile", 1);
                View toastLayout = PeopleActivity.this.getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) PeopleActivity.this.findViewById(R.id.rootlayout));
                TextView toastTv = (TextView) toastLayout.findViewById(R.id.toastText);
                toastTv.setText("Login to view profile");
                PeopleActivity.this.toast.setView(toastLayout);
                PeopleActivity.this.toast.show();
            }

            @Override
            public void onChatClick(String recipientId, String name) {
                Intent intent = new Intent(PeopleActivity.this.getApplicationContext(), FriendsChatActivity.class);
                intent.putExtra("sender_id", recipientId);
                intent.putExtra("name", name);
                PeopleActivity.this.overridePendingTransition(0, 0);
                PeopleActivity.this.startActivity(intent);
            }
        });
        this.rvComments.setAdapter(this.adapter);
        this.rvComments.setOverScrollMode(2);
        // Once the list's scroll state changes to 1, the adapter's animation is marked finished;
        // nothing here sets it back.
        this.rvComments.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == 1) {
                    PeopleActivity.this.adapter.setAnimationFinished(true);
                }
            }
        });
    }

    private void postSeenList() {
        // The search button fetches with the inline field's text only when setupNavigationMenu
        // accepts it; an empty field shakes the button instead.
        this.btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PeopleActivity.this.setupNavigationMenu()) {
                    Log.e("PeopleActivity", "search");
                    PeopleActivity.this.fetchUsers(String.valueOf(PeopleActivity.this.etSearch.getText()));
                }
            }
        });
    }

    /**
     * Opening animation: the content starts at 10% height, pivoted on startLocation, with the
     * search bar pushed 200 px down, and grows to full height in 200 ms. The toolbar's elevation
     * is zeroed meanwhile and restored to 8 dp at the end, when styleUpdateMenuItem brings the bar
     * in.
     */
    private void postShareList() {
        ViewCompat.setElevation(getToolbar(), 0.0f);
        this.contentRoot.setScaleY(0.1f);
        this.contentRoot.setPivotY(this.startLocation);
        this.llAddComment.setTranslationY(200.0f);
        this.contentRoot.animate().scaleY(1.0f).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewCompat.setElevation(PeopleActivity.this.getToolbar(), DisplayUtils.dpToPx(8));
                PeopleActivity.this.styleUpdateMenuItem();
            }
        }).start();
    }

    private boolean setupNavigationMenu() {
        // Checks the inline etSearch field, not the action-bar SearchView.
        if (!TextUtils.isEmpty(this.etSearch.getText())) {
            return true;
        }
        this.btnSearch.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_error));
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is deferred: the content slides down by the full screen height in 200 ms. Only when
        // that ends does the normal back handling run, with the exit transition suppressed.
        ViewCompat.setElevation(getToolbar(), 0.0f);
        this.contentRoot.animate().translationY(DisplayUtils.getScreenHeight(this)).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                PeopleActivity.super.onBackPressed();
                PeopleActivity.this.overridePendingTransition(0, 0);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people);
        this.users = new ArrayList();
        loadUserProfile();
        postSeenList();
        // Read before the pre-draw listener can fire, since postShareList uses it as the pivot.
        this.startLocation = getIntent().getIntExtra("arg_drawing_start_location", 0);
        // The opening animation plays only on a fresh start, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            this.contentRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so the animation starts just once, at the first
                    // draw after layout, when contentRoot has its size.
                    PeopleActivity.this.contentRoot.getViewTreeObserver().removeOnPreDrawListener(this);
                    PeopleActivity.this.postShareList();
                    return true;
                }
            });
        }
        fetchUsers("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Base menu items are cleared so only the search menu remains.
        menu.clear();
        getMenuInflater().inflate(R.menu.drawable_menu_search, menu);
        MenuItem item = menu.findItem(R.id.action_inbox);
        this.searchView = new SearchView(getSupportActionBar().getThemedContext());
        androidx.core.view.MenuItemCompat.setShowAsAction(item, 9);
        androidx.core.view.MenuItemCompat.setActionView(item, this.searchView);
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both callbacks ignore empty text, so clearing the query keeps the current list.
                // Each non-empty keystroke starts a new fetch.
                if (!query.equals("")) {
                    PeopleActivity.this.fetchUsers(PeopleActivity.this.searchView.getQuery().toString());
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (!TextUtils.isEmpty(query)) {
                    PeopleActivity.this.fetchUsers(PeopleActivity.this.searchView.getQuery().toString());
                }
                return false;
            }
        });
        this.searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return true;
    }

    private void fetchUsers(final String s) {
        // The list is emptied and the adapter notified before the request is sent. The screen
        // therefore shows no rows while a search is pending, and it stays empty if the search
        // fails.
        this.users.clear();
        this.adapter.notifyDataSetChanged();
        // Example: after the initial load takes 1, searching "jo" then "joe" captures 2 and 3. If
        // the "jo" reply arrives last, 2 != 3 and it is dropped, so its rows never mix with the
        // "joe" results.
        final int seq = ++this.requestSeq;
        StringRequest request = new StringRequest(Request.Method.POST, this.session.getServerIp() + "/get_all_people", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG", "response: " + response);
                if (seq != PeopleActivity.this.requestSeq) {
                    return;
                }
                // Any exception, such as a missing key or a non-object array element, stops
                // parsing. Entries added before it remain, and the adapter is still refreshed.
                try {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean("error")) {
                        JSONArray feedArray = obj.getJSONArray("users");
                        for (int i = 0; i < feedArray.length(); i++) {
                            JSONObject object = (JSONObject) feedArray.get(i);
                            Author u = new Author();
                            u.setId(object.getString("user_id"));
                            u.setName(object.getString("name"));
                            u.setImage(object.getString("image"));
                            PeopleActivity.this.users.add(u);
                        }
                    }
                } catch (Exception e) {
                    Log.e("", "json parsing error: " + e.getMessage());
                }
                PeopleActivity.this.adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, leaving the list as fetchUsers cleared it.
                Log.e("", "Volley error: " + error.getMessage() + ", code: " + error.networkResponse);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This request carries no extra headers.
                return new HashMap();
            }

            @Override
            protected Map<String, String> getParams() {
                // Only the keyword is posted, with no page number, so each search is one request.
                Map<String, String> params = new HashMap();
                try {
                    params.put("keyword", s);
                } catch (Exception e) {
                    params.put("keyword", "");
                }
                Log.e("params", params.toString());
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        fetchUsers(this.searchView.getQuery().toString());
        return false;
    }
}
