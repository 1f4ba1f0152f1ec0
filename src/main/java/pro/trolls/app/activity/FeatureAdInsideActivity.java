/*
 * Shows one featured ad in full, chosen by the id extra of the launching intent. onCreate sets the
 * layout and posts that id to the ad-detail endpoint; the reply's feature_ad object is read into a
 * FeatureAd model and copied into the bound text and image views. Back navigation returns to the
 * ad list instead of whatever screen came before.
 */
package pro.trolls.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import common.data.model.ads.FeatureAd;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.utils.MyApplication;

public class FeatureAdInsideActivity extends BaseDrawerActivity {
    @BindView(R.id.profilePic)
    ImageView profilePic;

    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.name2)
    TextView name2;
    @BindView(R.id.budget)
    TextView budget;
    @BindView(R.id.left_days)
    TextView left_days;
    @BindView(R.id.ad_length)
    TextView ad_length;
    @BindView(R.id.rate)
    TextView rate;

    @BindView(R.id.description)
    TextView description;

    private String tag = FeatureAdInsideActivity.class.getSimpleName();

    private void isNetworkConnected() {

        // Read before the request is queued and keyed by the URL alone, so it holds whatever
        // detail reply was last cached, for any ad id.
        final Cache.Entry cache = MyApplication.getInstance().getRequestQueue().getCache().get(session.getServerIp() + "/get_feature_ad_inside");

        StringRequest strReq = new StringRequest(Request.Method.POST, session.getServerIp() + "/get_feature_ad_inside", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(tag, "response: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    // All nine keys are read before any view is set, so one missing key throws and
                    // leaves every view as the layout had it.
                    JSONObject jsonObject = jObj.getJSONObject("feature_ad");

                    FeatureAd model = new FeatureAd();
                    model.setId((jsonObject.getString("id")));
                    model.setCompanyName((jsonObject.getString("company_name")));
                    model.setDescription((jsonObject.getString("description")));
                    model.setImage((jsonObject.getString("image")));
                    model.setBudget((jsonObject.getString("budget")));
                    model.setAppliedCount((jsonObject.getString("applied_count")));
                    model.setRate((jsonObject.getString("rate")));
                    model.setLeftDays((jsonObject.getString("left_days")));
                    model.setAdLength((jsonObject.getString("ad_length")));

                    description.setText(model.getDescription());
                    // name carries a leading space, while name2 shows the bare company name.
                    name.setText(" " + model.getCompanyName());
                    name2.setText(model.getCompanyName());
                    // An empty image string loads the launcher icon from resources instead of a
                    // URL; the OFFLINE policy bars network use for that load.
                    if (!model.getImage().equals("")) {
                        RequestCreator creator_image = Picasso.with(getApplicationContext()).load(model.getImage());
                        creator_image.placeholder(R.drawable.ic_launcher);
                        // centerCrop needs a target size, so resize comes first; onlyScaleDown
                        // leaves images already smaller than 120 by 120 at their own size.
                        creator_image.resize(120, 120);
                        creator_image.onlyScaleDown();
                        creator_image.centerCrop();
                        creator_image.into(profilePic);
                    } else {
                        RequestCreator creator_image = Picasso.with(getApplicationContext()).load(R.drawable.ic_launcher);
                        creator_image.networkPolicy(NetworkPolicy.OFFLINE, new NetworkPolicy[0]);
                        creator_image.placeholder(R.drawable.ic_launcher);
                        creator_image.resize(120, 120);
                        creator_image.onlyScaleDown();
                        creator_image.centerCrop();
                        creator_image.into(profilePic);
                    }
                    // Example: left_days 5 gives "5 Days Left", and budget 500 gives the rupee
                    // sign, a space and 500.
                    left_days.setText(model.getLeftDays() + " Days Left");
                    budget.setText("₹ " + model.getBudget());
                    rate.setText("₹ " + model.getRate());
                    // ad_length is shown as received, with no unit added.
                    ad_length.setText(model.getAdLength());


                } catch (JSONException e) {
                    // JSON error
                    Log.e(tag, "json parsing error: " + e.getMessage());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                Log.e(tag, "Volley error: " + error.getMessage() + ", code: " + response);
                String responseNews = null;
                if (cache != null) {
                    try {
                        responseNews = new String(cache.data, "UTF-8");
                        Log.e(tag, "response cache newsfd: " + responseNews);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return;
                    }
                    JSONObject jObj = null;
                    try {
                        jObj = new JSONObject(responseNews);
                        String about_text = jObj.getString("about_text");

                    } catch (Exception e) {
                    }

                }
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // getStringExtra returns null when the launching intent has no id extra, and that
                // null goes into the map. No getHeaders override exists here, so no Authorization
                // header is sent, unlike the list screen's request.
                params.put("id", getIntent().getStringExtra("id"));
                Log.e("params", params.toString());
                return params;
            }
        };
        // Adding request to volley request queue

        MyApplication.getInstance().addToRequestQueue(strReq);


    }

    /**
     * Goes back to the list of ads, closing this screen and any above the list.
     */
    @Override
    public void onBackPressed() {

        Intent i = new Intent(FeatureAdInsideActivity.this, FeatureAdActivity.class);
        // With the standard launch mode, CLEAR_TOP finishes every activity above an existing list
        // screen and recreates that screen, so the list reloads from page 1; with no list screen
        // in the task a new one starts.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        // finish also closes this screen when no list screen was in the stack for CLEAR_TOP to
        // clear above.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout is set first so the views the reply fills are in place before the request is
        // sent.
        setContentView(R.layout.activity_feature_ad_inside);


        isNetworkConnected();


    }
}
