/*
 * Builds a lookup fragment that carries a URL argument and supplies the layout the base lookup
 * screen inflates.
 */
package com.rd.veuisdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.rd.veuisdk.R;

public class LookupFragment extends BaseLookupFragment  {

   public static LookupFragment newInstance(String url) {
   	
       LookupFragment fragment = new LookupFragment();
       Bundle bundle = new Bundle();
   	   // A null or empty URL is stored as an empty string; any other URL is trimmed first.
   	   bundle.putString("param_url", TextUtils.isEmpty(url)?"":url.trim());
       fragment.setArguments(bundle);
       return fragment;
   }

    @Override
    public int getLayoutId(){
    	//配置整体布局文件
        return R.layout.fragment_lookup_base_layout;
    }
}
