/*
 * Shows the credits screen from one list shared with CreditAdapter. onCreate binds the views and
 * gives the adapter that list. Each onResume calls loadCredits, which sends get_credits and, in
 * the answer callback, refills the list in place, notifies the adapter, and updates the balance
 * and empty views.
 */
package pro.trolls.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.model.app.entity.CreditItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.adapter.CreditAdapter;
import pro.trolls.app.utils.ApiRequest;

/**
 * The user's credits: the balance and each entry, newest first. An entry not yet scratched shows
 * a cover that opens ScratchActivity; the list is read again each time the screen comes back.
 */
public class CreditListActivity extends BaseDrawerActivity {

    /**
     * The adapter gets this same list object, so the list is refilled in place and never replaced;
     * a new list would leave the adapter on the old one.
     */
    private ArrayList<CreditItem> credits = new ArrayList<>();
    private CreditAdapter adapter;
    TextView balanceView;
    TextView emptyView;

    private void loadCredits() {
        // Uses the inherited session and sends no request parameters.
        ApiRequest.send(session, "get_credits", new HashMap<String, String>(), answer -> {
            // getJSONArray runs before clear(), so an answer without "credits" throws before the
            // shown list is touched.
            JSONArray jsonArray = answer.getJSONArray("credits");
            // Clearing first makes each resume replace the entries instead of appending
            // duplicates.
            credits.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                CreditItem credit = new CreditItem();
                credit.setId(item.getString("id"));
                credit.setType(item.getString("type"));
                credit.setAmount(item.getString("amount"));
                credit.setStatus(item.getString("status"));
                credit.setScratched(item.getString("scratched"));
                credit.setCreatedAt(item.getString("created_at"));
                credits.add(credit);
            }
            // A full refresh, because the whole list was rebuilt.
            adapter.notifyDataSetChanged();
            // The balance is shown as sent, after a rupee sign.
            balanceView.setText("Balance: \u20B9" + answer.getString("balance"));
            // The empty view shows only after a load that returned no entries.
            emptyView.setVisibility(credits.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_list);
        setTitle(R.string.credits);
        balanceView = findViewById(R.id.balance);
        emptyView = findViewById(R.id.empty);
        RecyclerView recyclerView = findViewById(R.id.rvCredits);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Attached in onCreate, which runs before the first onResume, so the adapter exists when
        // the first answer arrives.
        adapter = new CreditAdapter(this, credits);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made while another screen, such as
        // ScratchActivity, was open.
        loadCredits();
    }
}
