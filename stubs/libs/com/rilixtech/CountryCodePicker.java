/*
 * Stand-in for CountryCodePicker (com.rilixtech), which is not served: shows the selected
 * country's dialling code; a tap opens a list to choose another. Starts on the device's country
 * when the list has it.
 */
package com.rilixtech;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

public class CountryCodePicker extends AppCompatTextView {

    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }

    /**
     * Only these twelve countries can be chosen, while the library's picker lists every country in
     * a searchable dialog with flags.
     */
    private static final Country[] COUNTRIES = {
            new Country("in", "91", "India"), new Country("us", "1", "United States"),
            new Country("gb", "44", "United Kingdom"), new Country("ae", "971", "United Arab Emirates"),
            new Country("au", "61", "Australia"), new Country("bd", "880", "Bangladesh"),
            new Country("ca", "1", "Canada"), new Country("de", "49", "Germany"),
            new Country("np", "977", "Nepal"), new Country("pk", "92", "Pakistan"),
            new Country("sg", "65", "Singapore"), new Country("lk", "94", "Sri Lanka"),
    };

    private Country selected = COUNTRIES[0];
    private OnCountryChangeListener listener;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String deviceCountry = Locale.getDefault().getCountry().toLowerCase(Locale.ROOT);
        for (Country country : COUNTRIES) {
            if (country.getIso().equals(deviceCountry)) {
                selected = country;
            }
        }
        setText(getSelectedCountryCodeWithPlus());
        setOnClickListener(v -> {
            String[] names = new String[COUNTRIES.length];
            for (int i = 0; i < COUNTRIES.length; i++) {
                names[i] = COUNTRIES[i].getName() + " (+" + COUNTRIES[i].getPhoneCode() + ")";
            }
            new AlertDialog.Builder(getContext()).setItems(names, (dialog, which) -> setSelectedCountry(COUNTRIES[which])).show();
        });
    }

    public void setSelectedCountry(Country country) {
        selected = country;
        setText(getSelectedCountryCodeWithPlus());
        if (listener != null) {
            listener.onCountrySelected(country);
        }
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        this.listener = listener;
    }

    public String getSelectedCountryCode() {
        return selected.getPhoneCode();
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + selected.getPhoneCode();
    }

    public int getSelectedCountryCodeAsInt() {
        return Integer.parseInt(selected.getPhoneCode());
    }

    public String getSelectedCountryNameCode() {
        return selected.getIso().toUpperCase(Locale.ROOT);
    }
}
