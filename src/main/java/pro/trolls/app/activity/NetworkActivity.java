/*
 * onCreate sets up the list and calls loadNetwork, which sends the get_network action with no
 * parameters through ApiRequest. The answer's "network" array rebuilds networkItems, one Author
 * per entry with its plug, like and view counts. The adapter holds the same list, so it is cleared
 * and refilled in place and then notified. A tap opens UserProfileSmallActivity with the tapped
 * user's id and name.
 */
package pro.trolls.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.adapter.NetworkAdapter;
import pro.trolls.app.utils.ApiRequest;
import social.feed.data.model.Author;

/**
 * The user's referral network: everyone who joined through the user (their "plugs"), and those
 * who joined through them, with their plugs, likes and views. A tap opens that user's profile.
 */
public class NetworkActivity extends BaseDrawerActivity {

    private ArrayList<Author> networkItems = new ArrayList<>();
    private NetworkAdapter adapter;
    TextView emptyView;

    private void loadNetwork() {
        ApiRequest.send(session, "get_network", new HashMap<String, String>(), answer -> {
            JSONArray jsonArray = answer.getJSONArray("network");
            networkItems.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // Every field of an entry is read with getString, so a missing one throws a
                // JSONException and the loop stops at that entry.
                Author author = new Author(item.getString("user_id"), item.getString("name"), item.getString("image"));
                author.setPlugsCount(item.getString("plugs_count"));
                author.setLikesCount(item.getString("likes_count"));
                author.setViewsCount(item.getString("views_count"));
                networkItems.add(author);
            }
            adapter.notifyDataSetChanged();
            // The empty view shows when the answer's array is empty.
            emptyView.setVisibility(networkItems.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network);
        setTitle(R.string.my_network);
        emptyView = findViewById(R.id.empty);
        RecyclerView recyclerView = findViewById(R.id.rvNetwork);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NetworkAdapter(this, networkItems, new NetworkAdapter.OnCellClickListener() {
            @Override
            public void onCellClick(View v, String data, String name) {
                Intent intent = new Intent(getApplicationContext(), UserProfileSmallActivity.class);
                intent.putExtra("user_id", data);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        loadNetwork();
    }
}
