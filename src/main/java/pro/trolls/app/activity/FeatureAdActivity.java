/*
 * Shows a paged, scrolling feed of featured ads fetched from the server. onCreate creates the
 * session and the ads list, then wires the list view, adapter and scroll listeners over that list
 * and requests page 1. Each reply is parsed into that list, appended and shown through the
 * adapter; on a network failure while the list is empty, a cached reply is parsed the same way.
 * Scrolling near the end asks for the next page, so pages are appended in the order their replies
 * arrive.
 */
package pro.trolls.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import common.data.model.ads.FeatureAd;

import im.ene.toro.widget.Container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.adapter.FeatureAdAdapter;
import pro.trolls.app.adapter.FeedItemAnimator;
import pro.trolls.app.utils.EndlessScrollListener;
import pro.trolls.app.utils.LikeListener;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;
import pro.trolls.app.view.FeedScrollHelper;

public class FeatureAdActivity extends BaseDrawerActivity {

    @BindView(R.id.content)
    CoordinatorLayout clContent;

    /**
     * Found by id in onCreate; layout manager, adapter and scroll listeners are set on it in
     * isNetworkConnected.
     */
    Container recyclerView;
    private FeatureAdAdapter adapter;
    SessionManager sessionManager;
    LinearLayout emptyView;
    /**
     * The list handed to the adapter; parseFeatureAds appends to it and then calls
     * notifyDataSetChanged.
     */
    ArrayList<FeatureAd> ads;

    Boolean initialized = false;

    private void parseFeatureAds(String response) {
        try {
            Log.e("getFeatureAdsResponse", response);

            JSONObject jObj = new JSONObject(response);
            // A missing feature_ads key throws here, before anything is added, and the catch below
            // only logs it.
            JSONArray jsonArray = jObj.getJSONArray("feature_ads");
            for (int i = 0; i < jsonArray.length(); i++) {

                FeatureAd model = new FeatureAd();
                model.setId((jsonArray.getJSONObject(i).getString("id")));
                model.setCompanyName((jsonArray.getJSONObject(i).getString("company_name")));
                model.setDescription((jsonArray.getJSONObject(i).getString("description")));
                model.setImage((jsonArray.getJSONObject(i).getString("image")));
                model.setBudget((jsonArray.getJSONObject(i).getString("budget")));
                model.setAppliedCount((jsonArray.getJSONObject(i).getString("applied_count")));

                // Entries are appended, never replaced, so each page adds to the earlier ones. If
                // entry i throws, entries 0 to i-1 stay in the list but the adapter is not
                // notified until a later successful parse.
                ads.add(model);


            }
            adapter.notifyDataSetChanged();
            // Shown when the list is still empty after a parse, for example when page 1 returns an
            // empty array; nothing in this class hides it again.
            if (ads.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }

    private void isNetworkConnected() {

        // Create our layoutmanager with some custom desired values
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Extra pixels laid out beyond the visible area
                return 300;
            }
        };
        // This manager replaces the one set in onCreate and is the one the endless-scroll listener
        // below measures against.
        recyclerView.setLayoutManager(layoutManager);
        // Initialize adapter with no data
        adapter = new FeatureAdAdapter(this, ads, new LikeListener() {
            @Override
            public void onLike(String productId, String productname, int count, boolean isLiked) {

            }
        });
        recyclerView.setAdapter(adapter);
        // setOnScrollListener fills a single listener slot while addOnScrollListener below adds
        // another, so both receive every scroll event.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                FeedScrollHelper.getInstance().onScrolled(recyclerView, dx, dy);
            }
        });

        recyclerView.setItemAnimator(new FeedItemAnimator());
        // Add the scroll listener
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                Log.e("UserFeedFragment", "page: " + page);
                // Asks for page n + 1 when the listener reports page n; for example a report of
                // page 1 leads to a request for page 2.
                loadAds(page + 1);
            }
        });


    }

    private void loadAds(int next_page) {
        Log.e("getFeatureAds", "start");

        // The cache key is the URL only, while the body (page, user) differs. A fallback can
        // therefore replay any page stored under that URL, so it is used only while ads is empty.
        final Cache.Entry cache = MyApplication.getInstance().getRequestQueue().getCache().get(sessionManager.getServerIp() + "/get_feature_ads");

        // Each call builds a new request; next_page is captured by the anonymous class and read
        // only when Volley asks for the body.
        Request<String> strReq = new StringRequest(Request.Method.POST, sessionManager.getServerIp() + "/get_feature_ads", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                parseFeatureAds(response);


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                Log.e("getFeatureAds", "Volley error: " + error.getMessage() + ", code: " + response);
                String responseAds = null;

                // On a network error while the list is still empty, the cached body is parsed as if
                // it were a fresh reply. Only when there is no cache entry is the empty view shown.
                if (cache != null) {
                    try {
                        if (ads.isEmpty()) {
                            responseAds = new String(cache.data, "UTF-8");
                            parseFeatureAds(responseAds);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    emptyView.setVisibility(View.VISIBLE);

                }
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // A fresh SessionManager on the application context supplies the key, separate
                // from the activity's own field.
                SessionManager sessionManager = new SessionManager(getApplicationContext());
                headers.put("Authorization", sessionManager.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Category is fixed at 1; with page 3 and user 42 the body is cat_id=1, page=3,
                // user_id=42.
                params.put("cat_id", "1");
                params.put("page", String.valueOf(next_page));

                // Without a stored user id the request is sent as user 1.
                if (sessionManager.getUserId() == null) {
                    params.put("user_id", "1");
                } else

                    params.put("user_id", sessionManager.getUserId());

                Log.e("params", params.toString());
                return params;
            }


        };

        // Adding request to volley request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        // Replies and errors come back on the main thread, where the list, adapter and empty view
        // are touched.
        MyApplication.getInstance().addToRequestQueue(strReq);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feature_ad);

        // Session and list are created before isNetworkConnected, which hands the list to the
        // adapter, and before loadAds, whose request reads the session.
        sessionManager = new SessionManager(this);
        ads = new ArrayList<>();
        recyclerView = findViewById(R.id.rvFeed);
        // Create our layoutmanager with some custom desired values
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Extra pixels laid out beyond the visible area
                return 300;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        emptyView = findViewById(R.id.empty);

        // Runs while initialized is false; this class never sets it, so each onCreate wires the
        // list anew.
        if (!initialized) {
            isNetworkConnected();
        }
        // Page 1 is requested only after the adapter exists, since parseFeatureAds notifies it.
        loadAds(1);


    }
}
