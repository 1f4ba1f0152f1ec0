/*
 * Shows a user's credit entries in a RecyclerView, one row per CreditItem, with sign, amount, date
 * and status colored by entry type. onBindViewHolder picks the wording and color from getType()
 * and formats the creation time with formatTimestamp. It also covers unscratched entries with a
 * view that opens ScratchActivity. formatTimestamp is static and parses a fixed "yyyy-MM-dd
 * HH:mm:ss" string, so it can be called without an adapter.
 */
package pro.trolls.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import data.model.app.entity.CreditItem;

import pro.trolls.app.R;
import pro.trolls.app.activity.ScratchActivity;

public class CreditAdapter
        extends RecyclerView.Adapter<CreditAdapter.CreditViewHolder>{

    private ArrayList<CreditItem> credits;
    private Context context;

    public CreditAdapter(Context context,ArrayList<CreditItem> credits){
        this.context = context;
        this.credits = credits;
    }


    @Override
    public void onBindViewHolder(CreditViewHolder holder, int position) {
        CreditItem credit = credits.get(position);
        // Rows are not recycled, so a type outside the four branches below leaves its sign text
        // and colors at the layout's defaults rather than those of an earlier row.
        holder.setIsRecyclable(false);
        // The type decides wording and color: "add" is accent-colored with "+", "sub" is red with
        // "-", and "wait" and "invalid" are grey with no sign.
        if (credit.getType().equals("add")){
            holder.signView.setText("+ ");
            holder.amountTextView.setText(" added to your credit");

            holder.signView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            holder.amountView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            holder.amountTextView.setTextColor(context.getResources().getColor(R.color.colorAccent));

        }else if (credit.getType().equals("sub")){
            holder.signView.setText("- ");
            holder.amountTextView.setText(" deducted from your credit");

            holder.signView.setTextColor(context.getResources().getColor(R.color.red));
            holder.amountView.setTextColor(context.getResources().getColor(R.color.red));
            holder.amountTextView.setTextColor(context.getResources().getColor(R.color.red));

        }else if (credit.getType().equals("wait")){
            holder.amountTextView.setText(" waiting to add to your credit");
            holder.signView.setText(" ");
            holder.signView.setTextColor(context.getResources().getColor(R.color.emoji_grey_900));
            holder.amountView.setTextColor(context.getResources().getColor(R.color.emoji_grey_900));
            holder.amountTextView.setTextColor(context.getResources().getColor(R.color.emoji_grey_900));

        }else if (credit.getType().equals("invalid")){
            holder.amountTextView.setText(" Invalidated");
            holder.signView.setText("");
            holder.signView.setTextColor(context.getResources().getColor(R.color.emoji_grey_900));
            holder.amountView.setTextColor(context.getResources().getColor(R.color.emoji_grey_900));
            holder.amountTextView.setTextColor(context.getResources().getColor(R.color.emoji_grey_900));

        }
        // The amount follows the rupee sign, e.g. an amount of 50 reads as ₹50.
        holder.amountView.setText("\u20B9"+credit.getAmount());
        holder.dateView.setText(formatTimestamp(credit.getCreatedAt()));
        holder.statusView.setText("Status: "+credit.getStatus());
        // A scratched value of "0" shows the cover and wires its click; any other value hides the
        // cover, so the click only matters while the cover is visible.
        if (credit.getScratched().equals("0")){
            holder.scratchCover.setVisibility(View.VISIBLE);
            holder.scratchCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,ScratchActivity.class);
                    // ScratchActivity receives the entry's amount and id as extras under the keys
                    // "amount" and "id".
                    intent.putExtra("amount",credit.getAmount());
                    intent.putExtra("id",credit.getId());
                    // NEW_TASK lets startActivity work when the stored context is not an Activity,
                    // such as an application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }
            });

        }else {
            holder.scratchCover.setVisibility(View.GONE);
        }
    }

    @Override
    public CreditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView  = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.credit_list_item,parent,false);
        return new CreditViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return credits.size();
    }
    /**
     * The time only for entries dated today (same year, month and day), e.g. "03:15 PM",
     * otherwise e.g. "05 Mar, 03:15 PM". Parse errors give an empty string.
     */
    public static String formatTimestamp(String timestamp){
        // A new SimpleDateFormat is built on each call, so no formatter is shared between threads;
        // parsing and formatting use the default locale and time zone.
        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String dateToDisplay = "";
        try {
            Date date =  sfd.parse(timestamp);
            String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
            // Today is detected by comparing both dates as yyyy-MM-dd strings, so any time on the
            // current calendar day matches, whatever the hour.
            if (day.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))){
                dateToDisplay = new SimpleDateFormat("hh:mm a").format(date).toString();
            }else {
                dateToDisplay = new SimpleDateFormat("dd LLL, hh:mm a").format(date).toString();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateToDisplay;
    }


    /**
     * Caches the row's views by id once per inflated row; scratchCover is the overlay that stays
     * visible until an entry is scratched.
     */
    public class CreditViewHolder extends RecyclerView.ViewHolder {
        public TextView amountView;
        public TextView dateView;
        public TextView statusView;
        public TextView signView;
        public TextView amountTextView;
        RelativeLayout scratchCover;

        public CreditViewHolder(View itemView) {
            super(itemView);
            amountView = (TextView) itemView.findViewById(R.id.amount);
            dateView = (TextView) itemView.findViewById(R.id.created_at);
            statusView = (TextView) itemView.findViewById(R.id.status);
            signView = (TextView) itemView.findViewById(R.id.sign);
            amountTextView = (TextView) itemView.findViewById(R.id.amount_text);
            scratchCover = (RelativeLayout) itemView.findViewById(R.id.scratch_cover);
        }
    }
}
