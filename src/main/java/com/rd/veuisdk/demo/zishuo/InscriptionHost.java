/*
 * Hosts the text list and detail fragments in one container built in code. The list is placed
 * without a back-stack entry, so Back from it leaves the activity. Opening a detail replaces the
 * list and adds a back-stack entry, which cancel pops. Using a text from either fragment ends the
 * activity with RESULT_OK.
 */
package com.rd.veuisdk.demo.zishuo;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.rd.veuisdk.R;

import java.util.ArrayList;

/**
 * 选用预设的文字：一类文字的列表(intent的"type")，点开看全文；"使用"后文字已交给
 * InscriptionManager，以RESULT_OK返回
 */
public class InscriptionHost extends AppCompatActivity implements InscriptionFragment.InscriptionListener {
    public static final String EXTRA_TYPE = "type";

    /**
     * 详情页的操作
     */
    public interface InscriptionCallback {
        void cancel();

        void onUse();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs this id so that fragment transactions can target it.
        container.setId(R.id.fl_fragment_container);
        setContentView(container);
        // The intent's type string is passed on as given; a missing extra gives null.
        InscriptionFragment list = InscriptionFragment.newInstance(getIntent().getStringExtra(EXTRA_TYPE));
        list.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, list).commit();
    }

    @Override
    public void onUse() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onShowDetail(String title, ArrayList<String> content) {
        InscriptionDetailFragment detail = InscriptionDetailFragment.newInstance(title, content);
        detail.setCallback(new InscriptionCallback() {
            @Override
            public void cancel() {
                getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onUse() {
                // Routed through the activity so that both fragments finish the same way.
                InscriptionHost.this.onUse();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, detail)
                .addToBackStack(null).commit();
    }
}
