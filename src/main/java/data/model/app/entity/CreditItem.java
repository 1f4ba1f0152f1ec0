/*
 * A mutable holder for one credit entry. All fields are Strings, including the amount and the
 * scratched flag. CreditListActivity fills each one from the matching key in the API's JSON.
 */
package data.model.app.entity;

/**
 * One entry of the user's credit list: its type ("add", "sub", "wait" or "invalid"), amount,
 * status text, whether its card is scratched ("0" not yet) and when it was made.
 */
public class CreditItem {
    private String id;
    private String type;
    /**
     * Copied unparsed from the JSON "amount" field.
     */
    private String amount;
    private String status;
    /**
     * A String flag, not a boolean, so it is compared as text.
     */
    private String scratched;
    /**
     * Taken from the JSON "created_at" field as text.
     */
    private String createdAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getScratched() {
        return scratched;
    }

    public void setScratched(String scratched) {
        this.scratched = scratched;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
