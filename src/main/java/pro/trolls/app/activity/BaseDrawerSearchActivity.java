/*
 * Wraps a subclass's layout inside a navigation drawer and runs the drawer's behaviour. Each menu
 * item starts a destination activity, or shows a login dialog when the session lacks a login or
 * verification. The header shows the user's name and avatar, and pending seen and share lists are
 * posted to the server. setContentView drives setup: it loads the drawer shell, inflates the child
 * layout, binds views, then runs setupNavigationMenu, which creates the session field read by the
 * request methods, so it must run before onResume calls loadUserProfile. The push receiver built
 * during setup is registered in onResume, unregistered in onPause, and reloads the profile on each
 * "pushNotification" broadcast.
 */
package pro.trolls.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ReplacementSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.fragment.LoginDialogFragment;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;

import ru.nikartm.support.ImageBadgeView;

/**
 * Subclasses pass their own layout to setContentView and get the drawer, the toolbar toggle, the
 * profile header and the upload of pending lists.
 */
public class BaseDrawerSearchActivity extends BaseSearchActivity {

    /**
     * Opened from the toolbar's navigation icon and closed before the header click navigates.
     */
    @BindView(R.id.drawerLayout)
    DrawerLayout drawerLayout;
    @BindView(R.id.vNavigation)
    NavigationView vNavigation;
    /**
     * Pixel size used to resize the avatar square on both the network and the cache path.
     */
    @BindDimen(R.dimen.global_menu_avatar_size)
    int avatarSize;
    @BindString(R.string.user_profile_photo)
    String profilePhoto;
    /**
     * Static, so it is shared by every instance; only the Everyone item sets it to true, and
     * nothing here sets it back.
     */
    public static boolean  publicActivityOpened = false;
    private CircleImageView avatarView;
    private TextView profileNameView;
    /**
     * Assigned only in the update item's fallback path.
     */
    Toast toast;
    /**
     * Created in setupNavigationMenu; the menu listeners and the request methods read it, so it is
     * null until setup has run.
     */
    SessionManager session;
    /**
     * Built in setupNavigationMenu, then registered and unregistered in step with onResume and
     * onPause.
     */
    private BroadcastReceiver pushReceiver;
    /**
     * Shows the update item only when the session reports an update, colouring its title with a
     * red text style and tinting its icon red; otherwise the item is hidden.
     */
    private void styleUpdateMenuItem() {
        MenuItem updateMenuItem = vNavigation.getMenu().findItem(R.id.menu_update);
        if (session.isUpdateAvailable()) {
            updateMenuItem.setVisible(true);
            SpannableString spanString = new SpannableString(updateMenuItem.getTitle());
            spanString.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.TextStyleRed), 0, spanString.length(), 0);
            updateMenuItem.setTitle(spanString);
            Drawable icon = updateMenuItem.getIcon();
            if (icon != null) {
                // mutate gives this icon its own drawable state, so the red filter does not spread
                // to other users of the same icon resource.
                icon.mutate();
                icon.setColorFilter(Color.RED , PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            updateMenuItem.setVisible(false);
        }
    }

    /**
     * Posts with the Authorization header and no form fields. On success it fills the name, avatar
     * and inbox badge from the "user" object. On failure it rebuilds the name and avatar from the
     * cached response body, without updating the badge.
     */
    private void loadUserProfile() {
         // The cache entry is read once, before the request is queued, so the error path uses
         // whatever was cached at that moment.
         Cache cache = MyApplication.getInstance().getRequestQueue().getCache();
         Cache.Entry entry = cache.get( session.getServerIp() +"/get_user_profile");

        Request<String> req = new StringRequest(Request.Method.POST,session.getServerIp()+"/get_user_profile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("UserProfile: ", response.toString());
                    JSONObject resObj = new JSONObject(response);
                    profileNameView.setText(resObj.getJSONObject("user").getString("name"));
                    // A non-empty image URL is loaded from the network; an empty string loads the
                    // launcher drawable. Both are resized to avatarSize on each side and
                    // center-cropped.
                    if (!resObj.getJSONObject("user").getString("image").equals("")) {
                        RequestCreator iRequest2 = Picasso.with(getApplicationContext()).load(resObj.getJSONObject("user").getString("image"));
                        iRequest2.placeholder(R.drawable.ic_launcher);
                        iRequest2.resize(avatarSize, avatarSize);
                        iRequest2.centerCrop();
                        iRequest2.into(avatarView);
                    } else {

                        RequestCreator iRequest2 = Picasso.with(getApplicationContext()).load(R.drawable.ic_launcher);
                        iRequest2.placeholder(R.drawable.ic_launcher);
                        iRequest2.resize(avatarSize, avatarSize);
                        iRequest2.centerCrop();
                        iRequest2.into(avatarView);

                    }




                    // unread_count arrives as a string and is parsed; a non-numeric value throws
                    // here and is caught and logged below, after the name and avatar are already
                    // set.
                    if (Integer.valueOf(resObj.getJSONObject("user").getString("unread_count")) != 0) {
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        String unSeenCount = resObj.getJSONObject("user").getString("unread_count");
                        ssb.append("");
                        String text = "  "+ unSeenCount + "  ";
                        ssb.append(text);
                        // With unread_count "5", text is "  5  ", five characters, so the span
                        // covers 0 to 5 and pads the badge with two spaces on each side.
                        ssb.setSpan(new RoundedBadgeSpan(getApplicationContext()), ssb.length() - text.length(), (ssb.length() - text.length()) + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableStringBuilder spanRoomMute = new SpannableStringBuilder();
                        spanRoomMute.append("Chats   ");
                        spanRoomMute.append(ssb);
                    }

                    Log.e("UserProfile: ", resObj.getJSONObject("user").getString("image"));
                    // The badge lives in the action view of the menu item returned by getMenuItem;
                    // it is set even when the count is zero.
                    ImageBadgeView iv = getMenuItem().getActionView().findViewById(R.id.inbox_button);
                    iv.setBadgeValue(Integer.valueOf(resObj.getJSONObject("user").getString("unread_count")));
                } catch (Exception e) {
                    Log.e("Exception",e.toString());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP response arrived, and then the log shows
                // "null" as the code.
                NetworkResponse networkResponse = error.networkResponse;
                Log.e("PlaceActi", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                // The fallback runs only when the cache held an entry at call time; its bytes are
                // decoded as UTF-8 and parsed like a live response.
                if(entry != null) {


                    try {
                        String data = new String(entry.data, "UTF-8");
                        Log.e("UserProfile: ", entry.toString());
                        JSONObject resObj = new JSONObject(data);
                        profileNameView.setText(resObj.getJSONObject("user").getString("name"));
                        getString(R.string.user_profile_photo);
                        if (!resObj.getJSONObject("user").getString("image").equals("")) {
                            RequestCreator iRequest2 = Picasso.with(getApplicationContext()).load(resObj.getJSONObject("user").getString("image"));
                            iRequest2.placeholder(R.drawable.ic_launcher);
                            iRequest2.resize(avatarSize, avatarSize);
                            iRequest2.centerCrop();
                            iRequest2.into(avatarView);
                        } else {

                            RequestCreator iRequest2 = Picasso.with(getApplicationContext()).load(R.drawable.ic_launcher);
                            iRequest2.placeholder(R.drawable.ic_launcher);
                            iRequest2.resize(avatarSize, avatarSize);
                            iRequest2.centerCrop();
                            iRequest2.into(avatarView);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header reads the API key from a fresh SessionManager and sends it as the
                // whole Authorization value.
                HashMap<String, String> headers = new HashMap<String, String>();
                SessionManager session = new SessionManager(getApplicationContext());
                headers.put("Authorization", session.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.e("params",params.toString());

                return params;
            }

        };

        // Uses an initial timeout of 0 with Volley's default retry count and backoff multiplier;
        // the two upload methods use the same policy.
        req.setRetryPolicy (new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(req);

    }

    /**
     * Uploads the locally stored seen list. Only a response with "error" false clears the stored
     * list, so a flagged or failed request leaves it in place to be sent again on the next setup.
     */
    private void postSeenList() {
        String url = session.getServerIp()+"/post_seen_list";
        Request<String> req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("PostSeenList", "response: " + response.toString());
                        try {
                            JSONObject resObj = new JSONObject(response);
                            boolean error = resObj.getBoolean("error");
                            if (!error) {
                                ArrayList<String> arrayList = new ArrayList<>();
                                session.setSeenList(arrayList);
                            } else {
                                Log.e("CommentActivity", resObj.getString("message"));
                            }
                        } catch (JSONException e) {
                            Log.e("demo", "json parsing error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                Log.e("demo", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", session.getApiKey());

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The list is sent as its toString text, so items a and b arrive as "[a, b]"
                // rather than as a JSON array.
                params.put("seen_list", session.getSeenList().toString());
                Log.e("PostSeenList", "Params: " + params.toString());
                return params;
            }
        };


        req.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Uploads the stored share lists. A response with "error" false clears both the list and the
     * name list together, so they stay paired for the next upload.
     */
    private void postShareList() {
        Log.e("BaseDrawerActivity","PostSeenList");
        String url = session.getServerIp()+"/post_share_list";
        Request<String> req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("PostSeenList", "response: " + response.toString());
                        try {
                            JSONObject resObj = new JSONObject(response);
                            boolean error = resObj.getBoolean("error");
                            if (!error) {
                                ArrayList<String> arrayList = new ArrayList<>();
                                session.setShareAppListUpload(arrayList);
                                session.setShareAppListNameUpload(new ArrayList<String>());
                            } else {
                                Log.e("CommentActivity", resObj.getString("message"));
                            }
                        } catch (JSONException e) {
                            Log.e("demo", "json parsing error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                Log.e("demo", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", session.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                ArrayList<String> shareList = session.getShareAppListUpload();

                ArrayList <String> shareListName = session.getShareAppListNameUpload();

                // Each list goes as its toString text, e.g. "[x, y]"; the server gets the two
                // lists as separate fields.
                params.put("share_list", shareList.toString());
                params.put("share_list_name", shareListName.toString());
                Log.e("PostShareList", "Params: " + params.toString());
                return params;
            }
        };


        req.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Creates the session first, because the upload checks, the listeners and the header setup all
     * read it.
     */
    private void setupNavigationMenu() {
        session = new SessionManager(getApplicationContext());
        // The share upload runs only when there is something pending; an empty list sends nothing.
        if (session.getShareAppListUpload().size() > 0) {
            Log.e("BaseDrawerActivity", session.getShareAppListUpload().toString());
            postShareList();
        }

        // Each navigation listener adds CLEAR_TOP and finishes this activity, so Back does not
        // return to it. Returning false leaves the click unconsumed for default handling.
        vNavigation.getMenu().findItem(R.id.menu_everyone).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(getApplicationContext(), PublicActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                publicActivityOpened = true;
                startActivity(i);
                finish();
                return false;
            }
        });
        // The first header view of the NavigationView holds the avatar, the name and the clickable
        // header area.
        final View globalMenuHeader = vNavigation.getHeaderView(0);
        vNavigation.getMenu().findItem(R.id.menu_chats).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                                // Chats needs only a login, while Credit, People and Network need
                                // both a login and a verified account.
                                if (!session.isLoggedIn()) {
                    LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance();
                    loginDialogFragment.show(getSupportFragmentManager(),LoginDialogFragment.class.getSimpleName());

                } else {
                    Intent i = new Intent(getApplicationContext(), MessageActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
                return false;
            }
        });
        vNavigation.getMenu().findItem(R.id.menu_groups).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(getApplicationContext(), ExploreActivityNew.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                return false;
            }
        });
        vNavigation.getMenu().findItem(R.id.menu_about).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(getApplicationContext(), AboutActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                return false;
            }
        });
        // A listener is attached, but the item is hidden right after, so it cannot be tapped
        // unless something shows it again.
        MenuItem tripsUpdateMenuItem = vNavigation.getMenu().findItem(R.id.menu_credit);
        tripsUpdateMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (session.isLoggedIn() && session.isVerified()) {
                    Intent i = new Intent(getApplicationContext(), CreditListActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance();
                    loginDialogFragment.show(getSupportFragmentManager(),LoginDialogFragment.class.getSimpleName());
                }
                return false;
            }
        });
        tripsUpdateMenuItem.setVisible(false);
        vNavigation.getMenu().findItem(R.id.menu_people).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (session.isLoggedIn() && session.isVerified()) {
                    Intent i = new Intent(getApplicationContext(), NewChatActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance();
                    loginDialogFragment.show(getSupportFragmentManager(),LoginDialogFragment.class.getSimpleName());
                }
                return false;
            }
        });
        vNavigation.getMenu().findItem(R.id.menu_privacy_policy).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Opens the policy page in an external viewer and, unlike the other items, does
                // not finish this activity.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.10/privacy_policy.html"));
                startActivity(browserIntent);
                return false;
            }
        });
        vNavigation.getMenu().findItem(R.id.menu_settings).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (!session.isLoggedIn()) {
                    LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance();
                    loginDialogFragment.show(getSupportFragmentManager(),LoginDialogFragment.class.getSimpleName());
                } else {
                    Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
                return false;
            }
        });
        vNavigation.getMenu().findItem(R.id.menu_network).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (session.isLoggedIn() && session.isVerified()) {
                    Intent i = new Intent(getApplicationContext(), NetworkActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance();
                    loginDialogFragment.show(getSupportFragmentManager(),LoginDialogFragment.class.getSimpleName());
                }
                return false;
            }
        });
        vNavigation.getMenu().findItem(R.id.menu_posts_nearby).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(getApplicationContext(), NearbyActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                return false;
            }
        });
        // Sets the update item's visibility and colours from the session state before its click
        // listener is attached.
        styleUpdateMenuItem();
        vNavigation.getMenu().findItem(R.id.menu_update).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // startActivity throws when no app can handle the view intent; the catch then
                // shows a custom toast instead of crashing.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
                    startActivity(browserIntent);
                }
                catch (Exception e) {
                    toast = Toast.makeText(getApplicationContext()
                            , "Already Selected", Toast.LENGTH_LONG);
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.custom_toast,
                            (ViewGroup) findViewById(R.id.rootlayout));
                    TextView text = (TextView) layout.findViewById(R.id.toastText);
                    text.setText("Already Selected");
                    toast.setView(layout);
                    toast.show();
                    e.printStackTrace();
                }
                return false;
            }
        });

        // Header views are looked up on the header, not on the activity, because they are inflated
        // inside the NavigationView.
        avatarView = (CircleImageView) globalMenuHeader.findViewById(R.id.ivMenuUserProfilePhoto);
        globalMenuHeader.findViewById(R.id.vGlobalMenuHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGlobalMenuHeaderClick(view);
            }
        });

        profileNameView = (TextView) globalMenuHeader.findViewById(R.id.profileName);

        // Shows the name stored in the session at once; loadUserProfile replaces it when the
        // server responds.
        if (!session.isLoggedIn()) {
            profileNameView.setText("Easy Log In");
        } else {
            profileNameView.setText(session.getName());
        }

        // Here the profile is requested only for a logged-in session.
        if(session.isLoggedIn()) {
            loadUserProfile();
        }
        // The seen list is posted only when it is non-empty.
        if (session.getSeenList().size()>0) {
            postSeenList();
        }
        // Created here but not registered; onResume registers it for the "pushNotification"
        // action.
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("pushNotification")) {
                    loadUserProfile();
                }
            }
        };
    }

    /**
     * Makes the toolbar's navigation icon open the drawer from the left edge.
     */
    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        if (getToolbar() != null) {
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            });
        }

    }

    /**
     * Closes the drawer, then after 200 ms either shows the login dialog or opens the profile
     * screen. It passes the screen point at the horizontal centre of the clicked view's top edge:
     * a view at x=40 with width 200 gives x=140.
     */
    public void onGlobalMenuHeaderClick(final View v) {
        drawerLayout.closeDrawer(Gravity.LEFT);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] startingLocation = new int[2];
                v.getLocationOnScreen(startingLocation);
                startingLocation[0] += v.getWidth() / 2;
                SessionManager session = new SessionManager(getApplicationContext());
                if (!session.isLoggedIn()) {
                    LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance();
                    loginDialogFragment.show(getSupportFragmentManager(),LoginDialogFragment.class.getSimpleName());

                } else {
                    Intent intent = new Intent(getApplicationContext(), UserProfileActivity.class);
                    intent.putExtra("reveal_start_location", startingLocation);
                    startActivity(intent);
                    finish();
                }
                // Turns off the default transition for both branches, including the login-dialog
                // branch, where no activity starts.
                overridePendingTransition(0, 0);
            }
        },200);
    }

    /**
     * Unregistering here pairs with the registration in onResume, so broadcasts are not handled
     * while the activity is paused.
     */
    @Override
    protected void onPause() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the profile on every resume, without checking the login state, so the header and
        // badge pick up changes made elsewhere.
        loadUserProfile();
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
    }




    /**
     * Loads the drawer shell in place of the requested layout and inflates the requested layout
     * into its content root. Binding must follow both inflations so the shell's and the child's
     * views exist. setupNavigationMenu must follow binding because it needs vNavigation.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentViewLayout(R.layout.activity_drawable_search);
        ViewGroup drawerContentContainer = ((ViewGroup) findViewById(R.id.flContentRoot));
        LayoutInflater.from(this).inflate(layoutResID, drawerContentContainer, true);
        bindViews();
        setupNavigationMenu();
    }

    /**
     * Draws its text over a rounded rectangle whose width is the measured width of the spanned
     * text.
     */
    public class RoundedBadgeSpan extends ReplacementSpan {

        /**
         * Pixel radius used for both corner axes.
         */
        private int cornerRadius = 8;
        private int backgroundColor = 0;
        private int textColor = 0;

        public RoundedBadgeSpan(Context context) {
            backgroundColor = context.getResources().getColor(R.color.btn_context_menu_text_red);
            textColor = context.getResources().getColor(R.color.white);
        }

        private float measureSequence(Paint paint, CharSequence text, int start, int end) {
            float d = paint.measureText(text, start, end);
            return d;
        }

        /**
         * The rectangle runs from x across the measured width and from top to bottom of the line.
         * The background is drawn first and the text over it at baseline y, both with the shared
         * paint's colour changed.
         */
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            float sequenceWidth = measureSequence(paint, text, start, end);
            RectF rect = new RectF(x, top, x + sequenceWidth, bottom);

            paint.setColor(backgroundColor);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

            paint.setColor(textColor);
            canvas.drawText(text, start, end, x, y, paint);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return Math.round(paint.measureText(text, start, end));
        }
    }
}
