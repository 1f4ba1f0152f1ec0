/*
 * A plain data holder with getters and setters and no logic. Every value, including budget,
 * counts, rate and days left, is kept as a String, so callers parse or format them themselves. All
 * fields stay null until set.
 */
package common.data.model.ads;

/**
 * A sponsored campaign: company, description, logo, budget and rate, how many applied, days left and ad length.
 */
public class FeatureAd {
    private String id;
    private String companyName;
    private String description;
    private String image;
    /**
     * Text only; no currency or number format is applied here.
     */
    private String budget;
    /**
     * A count held as a String; parse it before comparing or adding.
     */
    private String appliedCount;
    private String rate;
    /**
     * Days left as text; nothing here counts them down.
     */
    private String leftDays;
    /**
     * Held as text with no unit attached in this class.
     */
    private String adLength;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBudget() {
        return budget;
    }

    public void setBudget(String budget) {
        this.budget = budget;
    }

    public String getAppliedCount() {
        return appliedCount;
    }

    public void setAppliedCount(String appliedCount) {
        this.appliedCount = appliedCount;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getLeftDays() {
        return leftDays;
    }

    public void setLeftDays(String leftDays) {
        this.leftDays = leftDays;
    }

    public String getAdLength() {
        return adLength;
    }

    public void setAdLength(String adLength) {
        this.adLength = adLength;
    }
}
