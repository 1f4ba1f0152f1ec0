/*
 * Builds a base screen that places a subclass layout inside a navigation drawer. It wires each
 * drawer menu entry to another screen, and some entries first require the user to be logged in or
 * verified. It shows the user's name, avatar and unread-chat badge in the drawer header and menu,
 * and uploads any pending seen and share lists. setContentView is the entry point: it inflates the
 * drawer shell, puts the subclass layout into its content frame, binds views, then runs
 * setupNavigationMenu. That method creates the session and the push receiver that onResume
 * registers and onPause unregisters. The back button must be pressed twice within two seconds to
 * leave.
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
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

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

public class BaseDrawerActivity extends BaseActivity {

    /**
     * Draws its range of text as a badge: a rounded rectangle in the red menu colour with the same
     * characters painted over it in white. The badge is exactly as wide as the measured
     * characters, so any padding must come from spaces inside the spanned text.
     */
    public class BadgeSpan extends ReplacementSpan {
        /**
         * Radius in pixels, used for both the x and y corner radii of drawRoundRect.
         */
        private int cornerRadius = 8;
        private int backgroundColor = 0;
        private int textColor = 0;

        /**
         * Both colours are resolved once here, so a span keeps the colours of the context it was
         * built with.
         */
        public BadgeSpan(Context context) {
            this.backgroundColor = context.getResources().getColor(R.color.btn_context_menu_text_red);
            this.textColor = context.getResources().getColor(R.color.white);
        }

        private float measureText(Paint paint, CharSequence text, int start, int end) {
            return paint.measureText(text, start, end);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // The rectangle covers the full line height, top to bottom, and the exact measured
            // width of the spanned characters starting at x.
            RectF rect = new RectF(x, top, x + measureText(paint, text, start, end), bottom);
            // The caller's Paint is reused for background and text, and it is left holding
            // textColor afterwards.
            paint.setColor(backgroundColor);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            paint.setColor(textColor);
            canvas.drawText(text, start, end, x, y, paint);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Returns the measured width rounded to the nearest pixel, so a width of 23.6 px
            // reserves 24. fm is not changed, so the line keeps the font's normal height.
            return Math.round(paint.measureText(text, start, end));
        }
    }

    @BindView(R.id.drawerLayout)
    DrawerLayout drawerLayout;

    @BindView(R.id.vNavigation)
    NavigationView vNavigation;
    @BindDimen(R.dimen.global_menu_avatar_size)
    int avatarSize;
    @BindString(R.string.user_profile_photo)
    String profilePhoto;

    /**
     * Created in setupNavigationMenu; the menu listeners, the upload methods and the profile
     * request all read it, so setContentView must have run first.
     */
    SessionManager session;
    /**
     * Kept so that a later back press can cancel the toast still on screen before showing a new
     * one.
     */
    Toast exitToast;

    /**
     * True only during the two-second window after a first back press; onBackPressed sets it and a
     * delayed runnable clears it.
     */
    boolean backPressedOnce = false;
    /**
     * Static, so it is shared by every instance; the code here only ever sets it to true, when the
     * "everyone" menu item is tapped.
     */
    public static boolean openedFromPublic = false;

    /**
     * Looked up from the drawer header in setupNavigationMenu; the profile callbacks write the
     * avatar into it.
     */
    private CircleImageView avatarView;
    private TextView nameView;
    /**
     * Created in setupNavigationMenu, registered for the "pushNotification" action in onResume and
     * unregistered in onPause.
     */
    private BroadcastReceiver pushReceiver;

    /**
     * Shows the update entry only when the session reports an update, then colours its whole title
     * with TextAppearanceSpan and tints its icon red. Otherwise the entry is hidden.
     */
    private void setupUpdateMenuItem() {
        MenuItem item = vNavigation.getMenu().findItem(R.id.menu_update);
        if (session.isUpdateAvailable()) {
            item.setVisible(true);
            SpannableString s = new SpannableString(item.getTitle());
            s.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.TextStyleRed), 0, s.length(), 0);
            item.setTitle(s);
            Drawable icon = item.getIcon();
            if (icon != null) {
                // mutate() gives this item its own drawable state, so the red filter does not
                // spread to other drawables loaded from the same resource.
                icon.mutate();
                icon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
            }

        } else {
            item.setVisible(false);
        }
    }

    private void loadUserProfile() {
        // The cache entry is read before the request is sent, so the error listener can fall back
        // to the last stored response for the same URL.
        com.android.volley.Cache.Entry entry = MyApplication.getInstance().getRequestQueue().getCache().get(session.getServerIp() + "/get_user_profile");
        // Sends a POST with only an Authorization header. On success it fills in the header name
        // and avatar, the chats title badge and the inbox badge.
        Request<String> strReq = new com.android.volley.toolbox.StringRequest(Request.Method.POST,
                session.getServerIp() + "/get_user_profile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("BaseUserProfile: ", response.toString());
                    JSONObject obj = new JSONObject(response);

                    // Any missing key, bad JSON or non-numeric count throws into the catch below
                    // and skips every later step. For example, a bad plugs_count leaves the chats
                    // title and the inbox badge unchanged.
                    nameView.setText(obj.getJSONObject("user").getString("name"));
                    // An empty image string shows the launcher icon instead. Both branches load
                    // into a square of avatarSize pixels with centre-crop.
                    if (!obj.getJSONObject("user").getString("image").equals("")) {
                        RequestCreator rc;
                        rc = Picasso.with(getApplicationContext()).load(obj.getJSONObject("user").getString("image"));
                        rc.placeholder(R.drawable.ic_launcher);
                        rc.resize(avatarSize, avatarSize);
                        rc.centerCrop();
                        rc.into(avatarView);
                    } else {
                        RequestCreator rc = Picasso.with(getApplicationContext()).load(R.drawable.ic_launcher);
                        rc.placeholder(R.drawable.ic_launcher);
                        rc.resize(avatarSize, avatarSize);
                        rc.centerCrop();
                        rc.into(avatarView);
                    }

                    String com = obj.getJSONObject("user").getString("plugs_count");
                    // Integer.valueOf throws NumberFormatException on a non-numeric string; that
                    // exception is caught at the end of onResponse.
                    Integer val = Integer.valueOf(com);

                    if (val < 50) {
                        // the built title is not applied to any menu item
                        SpannableStringBuilder builderPlus1 = new SpannableStringBuilder();
                        String stringp = "";
                        builderPlus1.append(stringp);
                        stringp = "   " + "Get Scratch Card" + "  ";
                        builderPlus1.append(stringp);
                        builderPlus1.setSpan(
                                new BadgeSpan(getApplicationContext()), builderPlus1.length() - stringp.length(), builderPlus1.length()
                                        - stringp.length() + stringp.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableStringBuilder builderPlus = new SpannableStringBuilder();
                        String string = "Network" + "    ";
                        builderPlus.append(string);
                        builderPlus.append(builderPlus1);

                    }
                    String s = obj.getJSONObject("user").getString("unread_count");
                    Integer v = Integer.valueOf(s);
                    // A zero count leaves the chats title as it already is. A non-zero count
                    // replaces it with "Chats" followed by a badge.
                    if (v != 0) {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        String str = obj.getJSONObject("user").getString("unread_count");
                        String str1 = "";
                        builder.append(str1);
                        str1 = "  " + str + "  ";
                        builder.append(str1);
                        // The end index works out to builder.length(), so the span covers the
                        // whole padded count. For unread_count "3", the text is "  3  " and the
                        // span covers characters 0 to 5.
                        builder.setSpan(
                                new BadgeSpan(getApplicationContext()), builder.length() - str1.length(), builder.length()
                                        - str1.length() + str1.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableStringBuilder builderone = new SpannableStringBuilder();
                        String string = "Chats" + "   ";
                        builderone.append(string);
                        builderone.append(builder);
                        vNavigation.getMenu().findItem(R.id.menu_chats).setTitle(builderone);
                    }
                    Log.e("UserProfile: ", obj.getJSONObject("user").getString("image"));
                    // The action view of the inbox item must contain an ImageBadgeView with id
                    // inbox_button. A null view throws and ends up in the catch below.
                    View getMenuItemInbox = getInboxMenuItem().getActionView();
                    ImageBadgeView badge = (ImageBadgeView) getMenuItemInbox.findViewById(R.id.inbox_button);
                    badge.setBadgeValue(Integer.valueOf(obj.getJSONObject("user").getString("unread_count")));

                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // networkResponse is null when no HTTP response arrived, for example on a timeout
                // or with no connection; the log then shows "null" as the code.
                NetworkResponse networkResponse = error.networkResponse;
                Log.e("PlaceActi", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                // fall back to the cached profile response
                if (entry != null) {
                    try {
                        // The cached bytes are decoded as UTF-8. Only the name and avatar are
                        // restored from the cache; the chat and inbox badges are not touched on
                        // failure.
                        String data = new String(entry.data, "UTF-8");
                        Log.e("UserProfile: ", entry.toString());
                        JSONObject obj = new JSONObject(data);
                        nameView.setText(obj.getJSONObject("user").getString("name"));
                        getString(R.string.user_profile_photo);
                        if (!obj.getJSONObject("user").getString("image").equals("")) {
                            RequestCreator rc = Picasso.with(getApplicationContext()).load(obj.getJSONObject("user").getString("image"));
                            rc.placeholder(R.drawable.ic_launcher);
                            rc.resize(avatarSize, avatarSize);
                            rc.centerCrop();
                            rc.into(avatarView);
                        } else {
                            RequestCreator rc = Picasso.with(getApplicationContext()).load(R.drawable.ic_launcher);
                            rc.placeholder(R.drawable.ic_launcher);
                            rc.resize(avatarSize, avatarSize);
                            rc.centerCrop();
                            rc.into(avatarView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The API key from a freshly created SessionManager is sent as the raw
                // Authorization value.
                headers.put("Authorization", new SessionManager(getApplicationContext()).getApiKey());
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                // Returns an empty map, so the POST body carries no form fields.
                HashMap<String, String> params = new HashMap<String, String>();
                Log.e("params", params.toString());
                return params;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Uses a retry policy with a zero initial timeout, one retry and a backoff multiplier of
        // 1.0.
        MyApplication.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Uploads the session's seen list as its toString form, such as "[a, b]", in the form field
     * seen_list. The stored list is cleared only when the server's error flag is false, so after a
     * network failure the list stays and is sent again on the next setupNavigationMenu.
     */
    private void postSeenList() {
        Log.e("BaseDrawerActivity", "PostSeenList");

        String url = session.getServerIp() + "/post_seen_list";
        Request<String> postRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("PostSeenList", "response: " + response.toString());
                        try {
                            JSONObject obj = new JSONObject((String) response);
                            if (!obj.getBoolean("error")) {
                                // An empty list replaces the stored one; the caller's size check
                                // then skips this upload until new entries are added.
                                session.setSeenList(new ArrayList<String>());
                            } else {
                                Log.e("CommentActivity", obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            Log.e("demo", "json parsing error: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        Log.e("demo", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", session.getApiKey());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Read when Volley builds the body, not when the request is queued, so it sends
                // whatever the session holds at that moment.
                params.put("seen_list", session.getSeenList().toString());
                Log.e("PostSeenList", "Params: " + params.toString());
                return params;

            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        MyApplication.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Uploads the pending shared-app entries and their names as two separate list strings. Both
     * lists are cleared together only when the server's error flag is false.
     */
    private void postShareList() {
        Log.e("BaseDrawerActivity", "PostSeenList");

        String url = session.getServerIp() + "/post_share_list";
        Request<String> postRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("PostSeenList", "response: " + response.toString());
                        try {
                            JSONObject obj = new JSONObject((String) response);
                            if (!obj.getBoolean("error")) {
                                // Both lists are cleared at once, which keeps them the same length
                                // as each other.
                                session.setShareAppListUpload(new ArrayList<String>());
                                session.setShareAppListNameUpload(new ArrayList<String>());
                            } else {
                                Log.e("CommentActivity", obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            Log.e("demo", "json parsing error: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        Log.e("demo", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", session.getApiKey());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                ArrayList<String>  shlist = session.getShareAppListUpload();
                ArrayList<String>  nlist = session.getShareAppListNameUpload();
                // Each list is sent in its toString form, so an empty list goes as "[]".
                params.put("share_list", shlist.toString());
                params.put("share_list_name", nlist.toString());
                Log.e("PostShareList", "Params: " + params.toString());
                return params;

            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        MyApplication.getInstance().addToRequestQueue(postRequest);
    }

    private void setupNavigationMenu() {
        // Every listener below and the upload and profile methods use this field, so it must be
        // assigned before anything else here.
        session = new SessionManager(getApplicationContext());
        {

            // Each click listener returns false, so the menu still runs its default handling. Most
            // of them start the target screen with FLAG_ACTIVITY_CLEAR_TOP and call finish(), so
            // the current drawer screen is not left on the back stack.
            vNavigation.getMenu().findItem(R.id.menu_about).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    return false;
                }
            });

            MenuItem credit = vNavigation.getMenu().findItem(R.id.menu_credit);
            credit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The credit, people and network entries require the user to be both logged in
                    // and verified; otherwise the login dialog is shown instead.
                    if (!session.isLoggedIn() || !session.isVerified()){
                        LoginDialogFragment.newInstance().show(getSupportFragmentManager(), LoginDialogFragment.class.getSimpleName());
                    } else{
                        Intent intent = new Intent(getApplicationContext(), CreditListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    return false;
                }
            });
            // The credit entry is hidden but keeps its listener, so showing it again elsewhere
            // would make it work at once.
            credit.setVisible(false);

            vNavigation.getMenu().findItem(R.id.menu_people).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (!session.isLoggedIn() || !session.isVerified()){
                        LoginDialogFragment.newInstance().show(getSupportFragmentManager(), LoginDialogFragment.class.getSimpleName());
                    } else{
                        Intent intent = new Intent(getApplicationContext(), NewChatActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    return false;
                }
            });
            vNavigation.getMenu().findItem(R.id.menu_everyone).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(getApplicationContext(), PublicActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Set before the new screen starts, so PublicActivity can already read it when
                    // it is created.
                    openedFromPublic = true;
                    startActivity(intent);
                    finish();
                    return false;
                }
            });
            // The first header view holds the avatar, the name and the clickable header area
            // looked up further down.
            final View globalMenuHeader = vNavigation.getHeaderView(0);
            vNavigation.getMenu().findItem(R.id.menu_chats).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The chats and settings entries only require login, not verification.
                    if (!session.isLoggedIn()){
                        LoginDialogFragment.newInstance().show(getSupportFragmentManager(), LoginDialogFragment.class.getSimpleName());
                    } else {
                        Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    return false;
                }
            });

            vNavigation.getMenu().findItem(R.id.menu_feature).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(getApplicationContext(), FeatureAdActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    return false;
                }
            });

            vNavigation.getMenu().findItem(R.id.menu_groups).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(getApplicationContext(), ExploreActivityNew.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    return false;
                }
            });

            // Opens the policy page in an external viewer and does not finish this screen.
            vNavigation.getMenu().findItem(R.id.menu_privacy_policy).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.10/privacy_policy.html"));
                    startActivity(i);
                    return false;
                }
            });

            vNavigation.getMenu().findItem(R.id.menu_settings).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (!session.isLoggedIn()){
                        LoginDialogFragment.newInstance().show(getSupportFragmentManager(), LoginDialogFragment.class.getSimpleName());
                    } else {
                        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    return false;
                }
            });

            vNavigation.getMenu().findItem(R.id.menu_network).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (!session.isLoggedIn() || !session.isVerified()){
                        LoginDialogFragment.newInstance().show(getSupportFragmentManager(), LoginDialogFragment.class.getSimpleName());
                    } else {
                        Intent intent = new Intent(getApplicationContext(), NetworkActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    return false;
                }
            });

            vNavigation.getMenu().findItem(R.id.menu_posts_nearby).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(getApplicationContext(), NearbyActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    return false;
                }
            });

            // Runs before the listener is attached, so the item is already shown or hidden and
            // styled by then.
            setupUpdateMenuItem();

            vNavigation.getMenu().findItem(R.id.menu_update).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // If no app can handle the view intent, startActivity throws; this catch turns
                    // that into a toast.
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
                        startActivity(browserIntent);

                    } catch (Exception error) {
                        Toast.makeText(getApplicationContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                        error.printStackTrace();
                    }
                    return false;
                }
            });

            // The avatar view must exist before loadUserProfile runs, because its callbacks load
            // images into it.
            avatarView = (CircleImageView) globalMenuHeader.findViewById(R.id.ivMenuUserProfilePhoto);
            globalMenuHeader.findViewById(R.id.vGlobalMenuHeader).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    onGlobalMenuHeaderClick(v);
                }
            });

            nameView = (TextView) globalMenuHeader.findViewById(R.id.profileName);
            // Shows a login prompt or the name stored in the session until the profile response
            // replaces it.
            if (!session.isLoggedIn()){
                nameView.setText("Easy Log In");
            }
            else {
                nameView.setText(session.getName());
            }
            // Only logged-in users fetch the profile here, but onResume calls loadUserProfile
            // again on every resume without this check.
            if(session.isLoggedIn()) {
                loadUserProfile();
            }

            // Each upload is sent only when its pending list is non-empty.
            if (session.getSeenList().size() > 0) {
                postSeenList();
            }

            if (session.getShareAppListUpload().size() > 0) {
                Log.e("BaseDrawerActivity", session.getShareAppListUpload().toString());
                postShareList();
            }

            // Reloads the profile whenever a "pushNotification" broadcast arrives. It only
            // receives while registered, between onResume and onPause.
            pushReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent.getAction().equals("pushNotification")) {
                        loadUserProfile();

                    }
                }
            };
        }
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        if (getToolbar() != null) {
            getToolbar().setNavigationOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            if (exitToast != null) {
                exitToast.cancel();
            }
            // A custom layout replaces the toast's default view before it is shown.
            exitToast = Toast.makeText(getApplicationContext(), "Tap again to Exit", Toast.LENGTH_SHORT);
            exitToast.setGravity(Gravity.CENTER, 0, 0);
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_toast,
                    (ViewGroup) findViewById(R.id.rootlayout));
            exitToast.setView(layout);
            exitToast.show();
            // The Handler is bound to the main thread's looper, so the flag is cleared on the same
            // thread that reads it.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    backPressedOnce = false;

                }
            }, 2000);
        }
    }

    /**
     * Closes the drawer and waits 200 ms before acting, so the close animation can start. A
     * logged-out user gets the login dialog; otherwise the profile screen opens with the reveal
     * start point and this screen finishes.
     */
    public void onGlobalMenuHeaderClick(final android.view.View v) {
        drawerLayout.closeDrawer(Gravity.LEFT);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] startingLocation = new int[2];
                v.getLocationOnScreen(startingLocation);
                // The point is the horizontal centre of the clicked view, with y at its top edge.
                // A view at screen x 40 with width 300 gives x = 40 + 150 = 190.
                startingLocation[0] += v.getWidth() / 2;
                // A new SessionManager reads the login state as it is at click time.
                final SessionManager session = new SessionManager(getApplicationContext());
                if (!session.isLoggedIn()){
                    LoginDialogFragment.newInstance().show(getSupportFragmentManager(), LoginDialogFragment.class.getSimpleName());
                } else {
                    Intent intent = new Intent(getApplicationContext(), UserProfileActivity.class);
                    // put the reveal coordinates in the started activity
                    intent.putExtra("reveal_start_location", startingLocation);
                    startActivity(intent);
                    finish();
                }

                // Runs in both branches and turns off the default window animation.
                overridePendingTransition(0, 0);
            }
        }, 200);
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so broadcasts are not
        // delivered while the screen is paused.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Refreshes the profile and its badges every time the screen returns to the foreground,
        // then starts listening for push broadcasts.
        super.onResume();
        loadUserProfile();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("pushNotification"));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentViewWithoutInit(R.layout.activity_drawer);
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.flContentRoot);
        LayoutInflater.from(this).inflate(layoutResID, contentFrame, true);
        initViews();
        setupNavigationMenu();
    }
}
