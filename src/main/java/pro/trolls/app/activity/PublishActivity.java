/*
 * The path runs onCreate, publish tap, UploadTask, the S3 TransferUtility, UploadListener and
 * publishPost. onCreate reads the extras, previews the uri and builds transferUtility from the
 * session's stored keys and endpoint. A tap disables the button and runs UploadTask, which picks
 * the shared key field and queues the upload. UploadListener calls publishPost on COMPLETED, which
 * sends that key and the object's url to the backend. A failed copy or transfer, a refused post
 * and a network error each hide the progress and enable the button again.
 */
package pro.trolls.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import pro.trolls.app.R;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;

/**
 * Publishes a picked video or photo: the feed's and the profiles' gallery pick (request 1111) start
 * it with "path_video" (or "path"), "uri" and "type" ("video" or "image"). It shows the media,
 * takes a description, uploads the file to the stored bucket at the stored aws_endpoint, and then
 * publishes the post with publish_post; the feed opens again with the new post first. A failed
 * upload is reported and nothing is published.
 */
public class PublishActivity extends AppCompatActivity {
    private static final String TAG = PublishActivity.class.getSimpleName();
    SessionManager session;
    EditText description;
    FloatingActionButton publishButton;
    ProgressBar progress;
    TransferUtility transferUtility;
    String path;
    String uri;
    String type;
    /**
     * Set by UploadTask on its worker thread and read later by publishPost, so the post names the
     * uploaded object; each tap makes a new one.
     */
    String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        session = new SessionManager(getApplicationContext());
        // "path_video" wins when both extras are present; the path may be a file path or a content
        // uri.
        path = getIntent().hasExtra("path_video") ? getIntent().getStringExtra("path_video") : getIntent().getStringExtra("path");
        uri = getIntent().getStringExtra("uri");
        type = getIntent().getStringExtra("type");

        description = (EditText) findViewById(R.id.description);
        publishButton = (FloatingActionButton) findViewById(R.id.btnPublish);
        progress = (ProgressBar) findViewById(R.id.progress);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Any type other than "video", including a missing one, is previewed as an image.
        if ("video".equals(type)) {
            VideoView video = (VideoView) findViewById(R.id.video);
            video.setVisibility(View.VISIBLE);
            video.setVideoURI(Uri.parse(uri));
            video.start();
        } else {
            ImageView image = (ImageView) findViewById(R.id.image);
            image.setVisibility(View.VISIBLE);
            image.setImageURI(Uri.parse(uri));
        }
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until a failure path enables it, so a second tap can't
                // start a second upload under a new key.
                publishButton.setEnabled(false);
                progress.setVisibility(View.VISIBLE);
                new UploadTask().execute();
            }
        });
        // Runs after the tap listener is set but still inside onCreate, so no tap can reach
        // UploadTask before transferUtility exists.
        initTransferUtility();
    }

    /** The S3 client signs with the stored keys and talks to the stored endpoint, bucket in the path. */
    public void initTransferUtility() {
        AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(session.getAccessKey(), session.getSecretKey()));
        s3Client.setEndpoint(session.getAwsEndpoint());
        // Path-style access puts the bucket in the path, endpoint/bucket/key, the same form
        // publishPost uses for the post's url.
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        transferUtility = new TransferUtility(s3Client, getApplicationContext());
    }

    /**
     * Starts the upload off the main thread under a key like "20240101123000_42" (time, user id).
     * A picker that hands a content uri in place of a path has it copied to the cache first.
     */
    private class UploadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // The time to the second, then "_" and the user id; Locale.US keeps the digits
                // ASCII whatever the device language.
                key = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + "_" + session.getUserId();
                File file = new File(path);
                // A content uri can't be opened as a File, so its bytes are copied to a cache file
                // named by the key, and that file is uploaded.
                if (path.startsWith("content:")) {
                    file = new File(getCacheDir(), key);
                    try (InputStream in = getContentResolver().openInputStream(Uri.parse(path));
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // read blocks until at least one byte is available or returns -1 at the
                        // end, so the loop copies the whole stream.
                        for (int read; (read = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
                // PublicRead lets the object be fetched at its plain url; upload only queues the
                // transfer, and its outcome reaches UploadListener.
                transferUtility.upload(session.getBucketName(), key, file, CannedAccessControlList.PublicRead)
                        .setTransferListener(new UploadListener());
            } catch (Exception e) {
                Log.e(TAG, "upload: " + e);
                // A non-null result marks failure; null means the transfer was queued, not that it
                // finished.
                return e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if (errorMessage != null) {
                uploadFailed();
            }
        }
    }

    private class UploadListener implements TransferListener {
        @Override
        public void onStateChanged(int id, TransferState state) {
            Log.e("statechange", state + "");
            // Only COMPLETED and FAILED act; the other states are only logged.
            if (state == TransferState.COMPLETED) {
                publishPost();
            } else if (state == TransferState.FAILED) {
                uploadFailed();
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onError(int id, Exception ex) {
            // Only logged; recovery happens through the FAILED state in onStateChanged.
            Log.e(TAG, "upload error: " + ex);
        }
    }

    /**
     * Undoes the tap's changes so the user can try again with the same description.
     */
    private void uploadFailed() {
        progress.setVisibility(View.GONE);
        publishButton.setEnabled(true);
        Toast.makeText(getApplicationContext(), R.string.publish_upload_failed, Toast.LENGTH_LONG).show();
    }

    /** Stores the post at the backend; on success the feed opens again, the new post first. */
    private void publishPost() {
        // With endpoint E, bucket "media" and key "k" the url is "E/media/k", the path-style
        // address the upload used.
        final String url = session.getAwsEndpoint() + "/" + session.getBucketName() + "/" + key;
        StringRequest request = new StringRequest(Request.Method.POST, session.getServerIp() + "/publish_post",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before the answer is parsed, whatever it says.
                        progress.setVisibility(View.GONE);
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                Toast.makeText(getApplicationContext(), R.string.publish_done, Toast.LENGTH_SHORT).show();
                                Intent feed = new Intent(PublishActivity.this, PublicActivity.class);
                                // If the feed is already in the task, CLEAR_TOP finishes
                                // everything above it, this screen included; finish() closes this
                                // screen when it is not.
                                feed.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(feed);
                                finish();
                            } else {
                                publishButton.setEnabled(true);
                                // A refusal keeps this screen open with the description, so
                                // publishing can be retried; that retry uploads the file again
                                // under a new key.
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A malformed answer is only logged.
                            Log.e(TAG, "json parsing error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Volley error: " + error.getMessage());
                progress.setVisibility(View.GONE);
                publishButton.setEnabled(true);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The session's api key is sent as the whole Authorization value, with no scheme
                // prefix.
                headers.put("Authorization", session.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", type);
                params.put("key", key);
                params.put("url", url);
                params.put("description", description.getText().toString());
                // The location fields come from what the session has stored, not from a fresh fix.
                params.put("city", session.getLocationCity());
                params.put("state", session.getLocationState());
                params.put("country", session.getLocationCountry());
                return params;
            }
        };
        // one try: a second publish of the same upload would make a second post
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        MyApplication.getInstance().addToRequestQueue(request);
    }
}
