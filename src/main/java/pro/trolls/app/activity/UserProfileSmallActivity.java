/*
 * Shows one user's profile in a header plus two tabbed pages. onCreate reads the user_id extra and
 * sends a Volley POST for that profile, then fills the name, counts, tick, details and avatar from
 * the JSON reply. If the request fails, the error listener uses the last cached reply for the same
 * endpoint, but only when it belongs to this user. onActivityResult handles two kinds of picked
 * media. Request 1111 forwards the first item to PublishActivity. Request 732 shows the picked
 * image, uploads it to S3 under the timestamp key, and posts the matching address to the server.
 * The S3 client and TransferUtility are built at the end of onCreate, and uploadToS3 and
 * setFileToDownload depend on that.
 */
package pro.trolls.app.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.adapter.UserProfileAdapter;
import pro.trolls.app.fragment.GridLayoutFragment;
import pro.trolls.app.fragment.UserFeedFragment;
import pro.trolls.app.utils.CircleTransform2;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;

public class UserProfileSmallActivity extends BaseActivity {
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    @BindView(R.id.ivUserProfilePhoto)
    CircleImageView ivUserProfilePhoto;
    /**
     * Created in onCreate and used for the server address, the current user id and the API key.
     */
    SessionManager session;
    AmazonS3 s3Client;
    TransferUtility transferUtility;
    private UserProfileAdapter adapter;
    private ViewPager viewPager;
    /**
     * Whose profile this is, taken from the launching intent; it is sent to the server and passed
     * to both tab fragments.
     */
    String userId;
    @BindView(R.id.rvUserProfile)
    RecyclerView rvUserProfile;
    @BindView(R.id.tlUserProfileTabs)
    TabLayout tlUserProfileTabs;
    @BindView(R.id.profileName)
    TextView profileName;
    @BindView(R.id.vUserDetails)
    View vUserDetails;
    @BindView(R.id.vUserStats)
    View vUserStats;
    @BindView(R.id.vUserProfileRoot)
    View vUserProfileRoot;
    @BindView(R.id.btnClose)
    ImageButton btnClose;
    @BindView(R.id.inbox)
    ImageButton inbox;
    @BindView(R.id.inbox_text)
    TextView inbox_text;
    @BindView(R.id.inbox_layout)
    LinearLayout inbox_layout;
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
    @BindView(R.id.tick)
    ImageView tick;
    private String photoUrl;
    /**
     * Local file paths from the latest 732 pick; uploadToS3 reads only index 0.
     */
    private ArrayList<String> selectedImages = new ArrayList<>();
    ImageView backButton;
    /**
     * Destination file used by setFileToDownload.
     */
    File picturesDir = new File("/storage/sdcard0/Pictures/MY");
    /**
     * Computed once when the instance is built. It is both the S3 object key and the last part of
     * the address posted by uploadProfileImage, so the two name the same object. It is null if
     * getTimestamp fails.
     */
    final String timestamp = getTimestamp();

    /**
     * Formats the current time as yyyyMMddHHmmss in the default time zone: 14 digits with no
     * separators. Returns null if formatting throws.
     */
    public static String getTimestamp() {
        try {

            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            return dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts user_id to get_user_profile_others and writes the reply into the header views. The
     * cache entry for that URL is read before the request is queued, so the error listener sees an
     * earlier stored reply, not this one.
     */
    private void loadUserProfile() {
        Cache cache = MyApplication.getInstance().getRequestQueue().getCache();
        final Cache.Entry entry = cache.get(session.getServerIp() + "/get_user_profile_others");
        StringRequest request = new StringRequest(Request.Method.POST, session.getServerIp() + "/get_user_profile_others",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        try {
                            Log.e("UserProfile: ", response.toString());

                            JSONObject obj = new JSONObject(response);
                            // Final so the two inbox click listeners below can pass the name to
                            // the chat screen.
                            final String string = obj.getJSONObject("user").getString("name");

                            profileName.setText(string);
                            views_count.setText(obj.getJSONObject("user").getString("views"));
                            like_count.setText(obj.getJSONObject("user").getString("likes"));
                            plugs_count.setText(obj.getJSONObject("user").getString("plugs_count"));

                            // The tick is only ever made visible here; any other value leaves the
                            // view as the layout set it.
                            if(obj.getJSONObject("user").getString("tick").equals("1")){
                                tick.setVisibility(View.VISIBLE);
                            }

                            // Description, username and the chat buttons appear when the private
                            // flag is not 1, or when the profile's user_id equals the session
                            // user. For example, private=1 on someone else's profile takes the
                            // else branch, so the inbox buttons get no listeners.
                            if((!(obj.getJSONObject("user").getInt("private") == 1)) || obj.getJSONObject("user").getString("user_id").equals(session.getUserId())) {
                                inbox.setColorFilter(Color.WHITE);
                                inbox_text.setTextColor(Color.WHITE);
                                description.setText(obj.getJSONObject("user").getString("description"));
                                username.setText(obj.getJSONObject("user").getString("username"));

                                // The layout and the icon button open FriendsChatActivity with the
                                // same extras, so either tap starts a chat with this user.
                                inbox_layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent inbox = new Intent(getApplicationContext(), FriendsChatActivity.class);
                                        inbox.putExtra("sender_id", userId);
                                        inbox.putExtra("name", string);
                                        overridePendingTransition(0, 0);
                                        startActivity(inbox);
                                    }
                                });
                                inbox.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent inbox = new Intent(getApplicationContext(), FriendsChatActivity.class);
                                        inbox.putExtra("sender_id", userId);
                                        inbox.putExtra("name", string);
                                        overridePendingTransition(0, 0);
                                        startActivity(inbox);
                                    }
                                });
                            }else{
                                username.setText("This Profile is Private");
                            }

                            // An empty image string loads the launcher icon instead. It still goes
                            // through the same 120x120 resize, center crop and CircleTransform2 as
                            // a real avatar.
                            if (!obj.getJSONObject("user").getString("image").equals("")) {
                                RequestCreator createUserImage = Picasso.with(getApplicationContext())
                                        .load(obj.getJSONObject("user").getString("image"));
                                createUserImage.placeholder(R.drawable.ic_launcher);
                                createUserImage.resize(120, 120);
                                createUserImage.centerCrop();
                                createUserImage.transform(new CircleTransform2());
                                createUserImage.into(ivUserProfilePhoto);
                            } else {
                                RequestCreator createEmptyImage = Picasso.with(getApplicationContext())
                                        .load(R.drawable.ic_launcher);
                                createEmptyImage.placeholder(R.drawable.ic_launcher);
                                createEmptyImage.resize(120, 120);
                                createEmptyImage.centerCrop();
                                createEmptyImage.transform(new CircleTransform2());
                                createEmptyImage.into(ivUserProfilePhoto);
                            }

                            Log.e("UserProfile: ", obj.getJSONObject("user").getString("image"));
                        } catch (Exception e) {
                            Log.e("Exception", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                Log.e("PlaceActi", "Volley error: " + error.getMessage() + ", code: " + networkResponse);

                // Fall back to the cached response, if there is one
                if (entry != null) {
                    try {
                        // Volley stores raw bytes, so the body is decoded as UTF-8 before parsing.
                        String data = new String(entry.data, "UTF-8");
                        Log.e("UserProfile: ", data.toString());
                        JSONObject obj = new JSONObject(data);
                        // The entry was looked up by endpoint alone, so a cached reply for another
                        // profile is dropped here.
                        if (!obj.getJSONObject("user").getString("user_id").equals(userId)) {
                            return;
                        }
                        profileName.setText(obj.getJSONObject("user").getString("name"));
                        views_count.setText(obj.getJSONObject("user").getString("views"));
                        like_count.setText(obj.getJSONObject("user").getString("likes"));
                        // This path adds "@" before the username and sets the description
                        // directly. It does not touch plugs_count, the tick or the inbox buttons.
                        username.setText("@" + obj.getJSONObject("user").getString("username"));
                        description.setText(obj.getJSONObject("user").getString("description"));

                        if (!obj.getJSONObject("user").getString("image").equals("")) {
                            RequestCreator createUserImage = Picasso.with(getApplicationContext())
                                    .load(obj.getJSONObject("user").getString("image"));
                            createUserImage.placeholder(R.drawable.ic_launcher);
                            createUserImage.resize(120, 120);
                            createUserImage.centerCrop();
                            createUserImage.transform(new CircleTransform2());
                            createUserImage.into(ivUserProfilePhoto);
                        } else {
                            RequestCreator createEmptyImage = Picasso.with(getApplicationContext())
                                    .load(R.drawable.ic_launcher);
                            createEmptyImage.placeholder(R.drawable.ic_launcher);
                            createEmptyImage.resize(120, 120);
                            createEmptyImage.centerCrop();
                            createEmptyImage.transform(new CircleTransform2());
                            createEmptyImage.into(ivUserProfilePhoto);
                        }

                        Log.e("UserProfile: ", obj.getJSONObject("user").getString("image"));

                    } catch (Exception e) {
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The Authorization header carries the API key from a new SessionManager, with no
                // prefix added.
                SessionManager keyvalue = new SessionManager(getApplicationContext());
                headers.put("Authorization", keyvalue.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId);

                Log.e("params", params.toString());
                return params;
            }
        };
        // Initial timeout of 0 ms, one retry, backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // adding request to request queue
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * The grid tab and the list tab, in the order setupViewPager adds them.
     */
    private void setupTabIcons() {
        tlUserProfileTabs.getTabAt(0).setIcon(R.drawable.ic_grid_on_white);
        tlUserProfileTabs.getTabAt(1).setIcon(R.drawable.ic_list_white);
    }

    private void  setupRecyclerView() {
        // Three staggered columns that scroll vertically.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        rvUserProfile.setLayoutManager(gridLayoutManager);
        rvUserProfile.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // This runs on every scroll-state change and is skipped while adapter is null. That
                // field is not assigned in this class.
                if (adapter != null) {
                    adapter.setLoading(true);
                }
            }

        });
    }

    /**
     * Sends the new avatar address to the server. If the JSON reply has error false, the same
     * address is saved in the session as the profile image; otherwise the server's message is
     * logged.
     */
    private void uploadProfileImage(){
        // Ends with timestamp, the same key uploadToS3 uses, so this points at the object uploaded
        // from the same pick.
        final String imageUrl = "https://s3.ap-south-1.amazonaws.com/app-media/" + timestamp;

        String url = session.getServerIp() + "/upload_profile_image";
        Log.e("", "endpoint: " + url);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("demo", "response: " + response.toString());
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // getBoolean throws JSONException if "error" is absent; the catch
                            // below only logs it.
                            boolean error = jObj.getBoolean("error");
                            if (!error) {
                                session.setProfileImage(imageUrl);
                            } else {
                                // Get the error message
                                String errorMsg = jObj.getString("message");
                                Log.e("", "" + errorMsg);
                            }
                        } catch (JSONException e) {
                            // JSON error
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

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", session.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("image", imageUrl);

                Log.e("", "Params: " + params.toString());
                return params;
            }
        };
        // Same retry settings as loadUserProfile.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1,
                1.0f));
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Uploads the first path in selectedImages under the given key; the view argument is not read.
     * initTransferUtility must have run, and selectedImages must be non-empty or get(0) throws.
     */
    public void uploadToS3(View view, String timestamp) {
        TransferObserver observer = transferUtility.upload(
                "app-media",                     // The bucket to upload to
                timestamp,    // The key for the uploaded object
                new java.io.File(selectedImages.get(0))  // The file where the data to upload exists
        );
        attachTransferListener(observer);
    }

    /**
     * Builds a Cognito caching credentials provider for AP_SOUTH_1 and passes it to initS3Client.
     * initTransferUtility must come after this because it needs s3Client.
     */
    public void initCredentialsProvider() {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                "IDENTITY_POOL_ID",
                Regions.AP_SOUTH_1
        );
        initS3Client(credentialsProvider);
    }

    public void initS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        s3Client = new AmazonS3Client(credentialsProvider);
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
    }

    /**
     * Binds TransferUtility to the current s3Client, so it must run after initCredentialsProvider.
     */
    public void initTransferUtility() {
        transferUtility = new TransferUtility(s3Client, getApplicationContext());
    }



    /**
     * Calls uploadToS3 off the main thread with the activity's timestamp as key. An exception is
     * caught and its message returned; the result is null when uploadToS3 returns normally. The
     * other three hooks do nothing.
     */
    private class UploadImageTask extends AsyncTask<String, String, String> {
        private String errorMessage;

        @Override
        protected String doInBackground(String... params) {
            publishProgress("Sleeping...");

            try {
                String fileName = timestamp;
                uploadToS3(null, fileName);
            } catch (Exception ex) {
                ex.printStackTrace();
                errorMessage = ex.getMessage();
            }

            return errorMessage;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String errorMessage) {

        }

        @Override
        protected void onProgressUpdate(String... text) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1111 forwards the first picked item to PublishActivity with its path, its URI
        // and the first five characters of its MIME type.
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                // Get a list of picked images
                ContentResolver cr = getContentResolver();
                String mime = cr.getType((Uri) com.zhihu.matisse.Matisse.obtainResult(data).get(0));
                // Takes the media class: "image/jpeg" gives "image" and "video/mp4" gives "video".
                // A MIME string shorter than five characters throws here.
                String type = mime.substring(0, 5);
                Log.e("SampleActivity", "type: " + type.substring(0, 5));
                Intent publish = new Intent(this, PublishActivity.class);
                publish.putExtra("path", ((String) com.zhihu.matisse.Matisse.obtainPathResult(data).get(0)).toString());
                publish.putExtra("uri", ((Uri) com.zhihu.matisse.Matisse.obtainResult(data).get(0)).toString());
                publish.putExtra("type", type);
                startActivity(publish);
            }
        } else if (requestCode == 732 && resultCode == RESULT_OK) {
            // The picked images' paths, read as for request 1111.
            selectedImages = new ArrayList<>(com.zhihu.matisse.Matisse.obtainPathResult(data));
            // The avatar shows the local file at once, before the upload or server update
            // finishes.
            ivUserProfilePhoto.setImageURI(Uri.parse(selectedImages.get(0)));
            // The S3 upload and the server post start independently; uploadProfileImage does not
            // wait for the upload to end.
            new UploadImageTask().execute();
            uploadProfileImage();

            StringBuilder sb = new StringBuilder();
            sb.append(String.format("Totally %d images selected:", selectedImages.size()))
                    .append("\n");

        }
        // Runs for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_user_profile_small);

        session = new SessionManager(getApplicationContext());

        // Portrait is locked only below API 26.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Read before loadUserProfile and setupViewPager, which both use it.
        userId = getIntent().getStringExtra("user_id");
        backButton = (ImageView) findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        // Queued before the placeholder name and photo below are set. Volley delivers the reply
        // later on the main thread, so a successful reply overwrites them.
        loadUserProfile();
        int avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size);
        photoUrl = getString(R.string.user_profile_photo);
        profileName.setText("PostArt");
        RequestCreator createImage = Picasso.with(getApplicationContext())
                .load(photoUrl);
        createImage.placeholder(R.drawable.ic_launcher);
        createImage.resize(120, 120);
        createImage.centerCrop();
        createImage.transform(new CircleTransform2());
        createImage.into(ivUserProfilePhoto);
        ivUserProfilePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupRecyclerView();
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        setupViewPager(viewPager);
        tlUserProfileTabs.setupWithViewPager(viewPager);
        setupTabIcons();
        // Order matters: the credentials step creates s3Client, which initTransferUtility needs.
        initCredentialsProvider();
        initTransferUtility();

    }

    /**
     * Downloads key MY from the test-downloads bucket into picturesDir and logs progress through
     * attachTransferListener.
     */
    public void setFileToDownload(View view) {
        TransferObserver observer = transferUtility.download("test-downloads", "MY", picturesDir);
        attachTransferListener(observer);
    }

    /**
     * The add order fixes the tab order: the grid fragment first, then UserFeedFragment, matching
     * the icons in setupTabIcons. Both fragments get userId and true. Titles are empty, so the
     * tabs show only their icons.
     */
    private void setupViewPager(ViewPager viewPager) {
        ProfilePagerAdapter adapter = new ProfilePagerAdapter(getSupportFragmentManager());
        GridLayoutFragment gridFragment = GridLayoutFragment.newInstance(userId, true);
        adapter.addFragment(gridFragment, "");
        adapter.addFragment(UserFeedFragment.newInstance(userId, true), "");
        viewPager.setAdapter(adapter);
    }

    /**
     * Only logs state changes, progress percentages and errors; it never touches the UI.
     */
    public void attachTransferListener(TransferObserver observer) {
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.e("statechange", state + "");
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Integer division on longs. For example, 512000 of 2048000 bytes gives 51200000 /
                // 2048000 = 25.
                int percentage = (int) (bytesCurrent * 100 / bytesTotal);
                Log.e("percentage", percentage + "");
            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e("error", "error");
            }

        });
    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i in each belongs to the same
     * page. addFragment is the only way to add, and it grows both lists together.
     */
    class ProfilePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ProfilePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * Uses the same index as getItem.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
