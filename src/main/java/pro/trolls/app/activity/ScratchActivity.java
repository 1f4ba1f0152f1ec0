/*
 * Shows the credit's amount under the cover as soon as the screen opens. A tap posts the credit id
 * to scratch_credit through ApiRequest. The lambda runs only for an answer whose "error" is false,
 * so an error answer leaves the cover in place and shows its message as a toast.
 */
package pro.trolls.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import pro.trolls.app.R;
import pro.trolls.app.utils.ApiRequest;
import pro.trolls.app.utils.SessionManager;

/**
 * Scratch card of one credit (extras "amount" and "id" from CreditAdapter): tapping the cover
 * scratches the credit on the server, which adds it to the balance, and reveals the amount.
 */
public class ScratchActivity extends BaseActivity {

    SessionManager session;
    View scratchCover;
    TextView amountView;
    TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch);
        setTitle(R.string.scratch);
        session = new SessionManager(getApplicationContext());
        scratchCover = findViewById(R.id.scratch_cover);
        amountView = findViewById(R.id.amount);
        messageView = findViewById(R.id.message);
        amountView.setText("\u20B9" + getIntent().getStringExtra("amount"));
        // Built once from the Intent and captured by the listener, so every tap posts the same id.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("id", getIntent().getStringExtra("id"));
        scratchCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiRequest.send(session, "scratch_credit", params, answer -> {
                    // The cover is hidden before "balance" is read. An answer without that key
                    // still reveals the amount, its JSONException is logged by ApiRequest, and the
                    // message text stays as it was.
                    scratchCover.setVisibility(View.GONE);
                    messageView.setText("Balance: \u20B9" + answer.getString("balance"));
                });
            }
        });
    }
}
