/*
 * Second step of group creation: shows the members chosen on the previous screen, takes a group
 * name and an optional image, and asks the server to create the group. A picked image is uploaded
 * to S3 under imageKey, a name made once in onCreate, through the TransferUtility built by
 * initTransferUtility. createGroup then POSTs the name, the member ids and the URL where that
 * object is expected to /create_group_chat. When the error flag is false, the returned group_id
 * and the typed name open GroupChatActivity. Transfer state, progress and errors are only logged,
 * by observeTransfer.
 */
package pro.trolls.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vanniktech.emoji.EmojiPopup;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import social.feed.data.model.Author;

import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.adapter.SelectedUsersAdapter;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;

public class CreateGroupNameActivity extends AppCompatActivity {
    ImageView backButton;
    EditText groupName;
    /**
     * Local path of the picked image. It stays null until onActivityResult receives a picture, and
     * createGroup checks it to decide whether to send an image URL.
     */
    String imagePath;
    private static String TAG = CreateGroupNameActivity.class.getSimpleName();
    FloatingActionButton createButton;
    /**
     * Target file for setFileToDownload.
     */
    File picturesDir = new File("/storage/sdcard0/Pictures/MY");
    ImageView groupImage;
    TextView membersText;
    LinearLayout emptyView;
    TransferUtility transferUtility;
    RecyclerView membersGrid;
    private SelectedUsersAdapter membersAdapter;
    ImageView emojiButton;
    EmojiPopup emojiPopup;
    private ArrayList<Author> selectedUsers;
    /**
     * S3 object key for the group image, made once in onCreate, so a second pick uploads to the
     * same key.
     */
    String imageKey;
    SessionManager session;

    /**
     * POSTs the new group to /create_group_chat. When error is false, GroupChatActivity opens with
     * the returned group_id and the current text of the name field. Otherwise the server message
     * is logged, and network errors are only logged too, so the user stays on this screen.
     */
    private void createGroup(){
        String url= session.getServerIp()+"/create_group_chat";
        Request<String> request = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("PostSeenList", "response: " + response.toString());
                try {
                    JSONObject obj = new JSONObject(response);
                    // check for error flag
                    if (obj.getBoolean("error") == false) {
                        Intent intent = new Intent(CreateGroupNameActivity.this,GroupChatActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("group_id",obj.getString("group_id"));
                        intent.putExtra("name",groupName.getText().toString());
                        startActivity(intent);
                    }else{
                        Log.e("CommentActivity",obj.getString("message"));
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
                // With no picked image the group gets no image URL. Once one is picked, the URL is
                // sent even while its upload is still running, so it may point to an object that
                // does not exist yet.
                String path = imagePath == null ? "" : session.getAwsEndpoint() + "/" + session.getBucketName() + "/" + imageKey;
                params.put("group_name", groupName.getText().toString());
                // Sent in ArrayList.toString form, so ids 3 and 8 become "[3, 8]".
                params.put("selected_list", getSelectedUserIds().toString());
                params.put("group_image", path);
                Log.e("CreateGroupNameActivity", "Params: " + params.toString());
                return params;
            }

        };
        // Initial timeout of 0 ms, at most one retry, backoff multiplier 1.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Builds the image key from a yyyyMMddHHmmss timestamp of the current time, an underscore and
     * the session's user id. It returns null if building it throws.
     */
    public String generateFileName(){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String strDate= sdf.format(new Date());
            return strDate+"_"+new SessionManager(getApplicationContext()).getUserId();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects the ids in selection order, one entry per selected Author.
     */
    public ArrayList<String> getSelectedUserIds(){
        ArrayList<String> selectedIds=new ArrayList<>();
        for (int i=0; i<selectedUsers.size();i++){
            selectedIds.add(selectedUsers.get(i).getId());
        }
        return selectedIds;

    }

    /**
     * Runs uploadFile off the main thread with the current imageKey. doInBackground returns the
     * exception message, or null when uploadFile returned without throwing.
     */
    private class UploadImageTask extends AsyncTask<String, String, String>
            {

        private String errorMessage;

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... params) {
            publishProgress("Sleeping...");
            try {
                String key=imageKey;
                uploadFile(null,key);


            } catch (Exception e) {
                e.printStackTrace();

                errorMessage = e.getMessage();
            }
            return errorMessage;
        }

        @Override
        protected void onProgressUpdate(String... text) {
              }

        @Override
        protected void onPostExecute(String errorMessage) {
              }

            }

    /**
     * Starts an S3 upload of the file at imagePath into the session's bucket under key and
     * attaches the logging listener. imagePath must already be set, as onActivityResult does
     * before it starts the task.
     */
    public void uploadFile(View view,String key)
    {
        // The object is uploaded with public-read access, so the URL sent in createGroup can be
        // loaded without credentials.
        TransferObserver observer = transferUtility.upload(session.getBucketName(), key, new File(imagePath), CannedAccessControlList.PublicRead);
        observeTransfer(observer);
    }



    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // 2000 is the request code given to forResult in the image picker, and only a confirmed
        // pick is handled. The first result, the only one with maxSelectable 1, supplies both the
        // file path for the upload and the URI for the preview.
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK){
            imagePath = Matisse.obtainPathResult(data).get(0).toString();
            groupImage.setImageURI(Uri.parse(Matisse.obtainResult(data).get(0).toString()));
            // Each pick starts a new upload under the same imageKey.
            new UploadImageTask().execute();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_name);
        View contentView = View.inflate(this, R.layout.activity_create_group_name, null);
        session=new SessionManager(getApplicationContext());
        initTransferUtility();
        selectedUsers=new ArrayList<>();
        backButton=(ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        emptyView=(LinearLayout) findViewById(R.id.empty);

        membersText=(TextView)findViewById(R.id.members);
        membersGrid=(RecyclerView)findViewById(R.id.Rv);
        groupImage=(ImageView) findViewById(R.id.group_image);

        emojiButton=(ImageView) findViewById(R.id.emoji);

        groupName=(EditText) findViewById(R.id.group_name);

        createButton=(FloatingActionButton) findViewById(R.id.btnCreate);

        // three-column grid of the selected members
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        membersGrid.setLayoutManager(gridLayoutManager);
        ArrayList<Author> users=new ArrayList<>();
        // The member list comes from the "selectedArrayList" extra set by CreateGroupActivity. It
        // replaces the empty list made above and backs both the grid and getSelectedUserIds.
        selectedUsers= (ArrayList<Author>) getIntent().getSerializableExtra("selectedArrayList");
        membersAdapter=new SelectedUsersAdapter(getApplicationContext(),selectedUsers);
        membersGrid.setAdapter(membersAdapter);


        // The key stays fixed for the life of this screen, and createGroup builds the image URL
        // from it.
        imageKey=generateFileName();

        // The emoji popup is anchored on the name field's root view and types into groupName.
        emojiPopup = EmojiPopup.Builder.fromRootView(groupName).build(groupName);
        Log.e(TAG,"Sise: "+selectedUsers.size());
        membersText.setText("Members: "+String.valueOf(selectedUsers.size()));
        membersAdapter.notifyDataSetChanged();
        groupImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image picker limited to one image, without counters and with images only. Its
                // result comes back to onActivityResult with request code 2000.
                SelectionCreator failure = Matisse.from(CreateGroupNameActivity.this)
                        .choose(MimeType.ofImage());
                failure.countable(false);
                failure.maxSelectable(1);
                failure
                        .gridExpectedSize(getResources()
                                .getDimensionPixelSize(R.dimen.grid_expected_size));
                failure.thumbnailScale(0.85f);
                failure.imageEngine(new GlideEngine());
                failure.showSingleMediaType(true);
                failure.forResult(2000);
                    // Passing 0 for both animations turns off the transition when the picker
                    // opens.
                    overridePendingTransition(0, 0);


            }
        });
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiPopup.toggle();
            }
                });
        // The button works with any name text and with or without an image, and createGroup sends
        // whatever the fields hold at that moment.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroup();
            }
        });

    }



    /**
     * Uploads go to the S3 endpoint and bucket of the stored settings, addressed by path
     * (endpoint/bucket/key), with the stored keys.
     */
    private void initTransferUtility() {
        AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(session.getAccessKey(), session.getSecretKey()));
        s3Client.setEndpoint(session.getAwsEndpoint());
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        transferUtility = TransferUtility.builder().s3Client(s3Client).context(getApplicationContext()).build();
    }

    /**
     * Downloads a fixed bucket and key into picturesDir and logs the transfer through
     * observeTransfer.
     */
    public void setFileToDownload(View view)
    {
        TransferObserver observer = transferUtility.download("test.numetric", "MY", picturesDir);
        observeTransfer(observer);
    }

    // logs state changes and progress of an S3 transfer
    public void observeTransfer(TransferObserver u)
    {
        // The listener only logs, so the upload's outcome never reaches the UI or createGroup.
        u.setTransferListener(new TransferListener()
        {

            @Override
            public void onStateChanged(int id, TransferState state)
            {
                Log.e("statechange",state+"");
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal)
            {
                // Whole-number percent: 512 of 2048 bytes logs 25. The multiply by 100 happens in
                // long arithmetic before the division, so the value is truncated only once.
                Log.e("percentage",(int) (bytesCurrent * 100 / bytesTotal)+"");
            }

            @Override
            public void onError(int id, Exception ex)
            {
                Log.e("error","error");
            }

        });
    }


}
