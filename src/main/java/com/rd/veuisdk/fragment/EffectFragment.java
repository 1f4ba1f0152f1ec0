/*
 * Video-effect screen that reuses EffectEditFragment with its own layout. newInstance stores the
 * type URL and effect URL under "param_type_url" and "param_url".
 */
package com.rd.veuisdk.fragment;

import android.os.Bundle;

import com.rd.veuisdk.R;

/**
 * 视频特效
 */
public class EffectFragment extends EffectEditFragment {

    public static EffectFragment newInstance(String typeUrl, String effectUrl) {
        Bundle args = new Bundle();
        args.putString("param_type_url", typeUrl);
        args.putString("param_url", effectUrl);
        EffectFragment fragment = new EffectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_effect;
    }

}
