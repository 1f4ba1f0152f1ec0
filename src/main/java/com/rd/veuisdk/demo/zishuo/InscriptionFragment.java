/*
 * Lists the inscriptions of one type read from the bundled asset inscription.json and hands the
 * user's choice to an InscriptionListener. The type comes in through the arguments; onCreateView
 * inflates the layout and calls setupList, which builds the adapter, wires the click and refresh
 * listeners and then loads the data. loadInscriptions reads the whole asset as text, and
 * parseInscriptions turns the matching entries into InscriptionItem objects in items before
 * notifying the adapter. The adapter's click callback uses negative positions as action codes,
 * either to apply an item's content or to open its detail view.
 */
package com.rd.veuisdk.demo.zishuo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rd.veuisdk.R;
import com.rd.veuisdk.callback.OnItemClickListener;
import com.rd.veuisdk.demo.zishuo.adapter.InscriptionAdapter;
import com.rd.veuisdk.fragment.BaseFragment;
import com.rd.veuisdk.hb.views.MyRefreshLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑铭文
 *
 */
public class InscriptionFragment extends BaseFragment {
    /**
     * The same list object goes to the adapter in setupList; parseInscriptions refills it in place
     * and then calls notifyDataSetChanged.
     */
    private ArrayList<InscriptionItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Stays null if no arguments were given, and then loadInscriptions returns without touching
     * the list.
     */
    private String type = null;
    private InscriptionAdapter adapter;
    private MyRefreshLayout refreshLayout;
    private InscriptionListener listener;

    private void bindViews() {
        refreshLayout = (MyRefreshLayout) findView(R.id.swipe_inscription);
        recyclerView = (RecyclerView) findView(R.id.rv_inscription);
    }

    /**
     * 创建fragment实例
     */
    public static InscriptionFragment newInstance(String type) {
        InscriptionFragment fragment = new InscriptionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_inscription, container, false);
        bindViews();
        setupList();
        return rootView;
    }

    private void setupList() {
        adapter = new InscriptionAdapter(getContext(),items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, Object obj) {
                // pos carries an action code here, not a row index: -1 applies the item, -2 shows
                // its detail, and any other value is ignored. obj must be an InscriptionItem.
                if(pos==-1){
                    // The content is stored in InscriptionManager even when no listener is set.
                    InscriptionManager.getInstance().setContent(((InscriptionItem) obj).getContent());
                    if(listener!=null){
                        listener.onUse();
                    }
                }else if(pos==-2){
                    if(listener!=null){
                        listener.onShowDetail(((InscriptionItem) obj).getTitle(),
                                ((InscriptionItem) obj).getContent());
                    }
                }
            }
        });

        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // All entries come from one asset read, so load-more has nothing to fetch and only
                // ends the loading state; pull-to-refresh below likewise stops at once without
                // reloading.
                refreshLayout.setLoading(false);

            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });
        refreshLayout.showNoMore();
        loadInscriptions();
    }

    private void loadInscriptions(){
        if(TextUtils.isEmpty(type)){
            return;
        }
        // Cleared first so that a repeat call does not append duplicates.
        items.clear();
        StringBuilder inscriptionBuilder = new StringBuilder();
        try {
            InputStream inputStream = getContext().getAssets().open("inscription.json");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            // Lines are joined without separators, which is harmless for JSON because line breaks
            // can only appear as whitespace between tokens.
            while ((line = bufferedReader.readLine()) != null) {
                inscriptionBuilder.append(line);
            }

            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // If reading failed, json holds only what was read, possibly nothing; an empty or cut-off
        // string fails to parse below, and the caught JSONException leaves items empty.
        String json = inscriptionBuilder.toString();
        parseInscriptions(json,type);
    }

    private void parseInscriptions(String json,String type){
        try {
            // Expected shape is an array of kinds, each with a type and a data array whose entries
            // hold title, num and a content array of strings. For example, type "a" against
            // [{"type":"a","data":[{"title":"T","num":"1","content":["x","y"]}]}] yields one item
            // titled T with lines x and y.
            JSONArray inscriptionKindsArr = new JSONArray(json);
            for(int i=0;i<inscriptionKindsArr.length();i++){
                JSONObject object = inscriptionKindsArr.getJSONObject(i);
                // A kind without a type key makes getString throw, which ends the whole parse; a
                // kind with a different type is skipped.
                if(!object.getString("type").equals(type)){
                    continue;
                }
                JSONArray dataArr = object.getJSONArray("data");
                if(dataArr==null){
                    break;
                }
                for(int j=0;j<dataArr.length();j++){
                    InscriptionItem inscription = new InscriptionItem();
                    JSONObject childObject = dataArr.getJSONObject(j);
                    inscription.setTitle(childObject.getString("title"));
                    inscription.setNum(childObject.getString("num"));
                    JSONArray subArr = childObject.getJSONArray("content");
                    ArrayList<String> strArr = new ArrayList<>(subArr.length());
                    for(int k=0;k<subArr.length();k++){
                        strArr.add(subArr.getString(k));
                    }
                    inscription.setContent(strArr);
                    items.add(inscription);
                }
                // Only the first kind with this type is used; later kinds with the same type are
                // ignored.
                break;
            }
            // Reached only when every entry parsed; an exception midway leaves the items added so
            // far in the list without notifying the adapter.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setListener(InscriptionListener listener) {
        this.listener = listener;
    }

    /**
     * Holds one parsed entry; num keeps the raw string from the JSON and is not read anywhere in
     * this class.
     */
    public static class InscriptionItem {
        private String title;
        private ArrayList<String> content;
        private String num;

        public ArrayList<String> getContent() {
            return content;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(ArrayList<String> content) {
            this.content = content;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }
    }

    /**
     * onUse follows storing the item's content in InscriptionManager; onShowDetail receives the
     * title and lines to display.
     */
    public interface InscriptionListener{
        void onUse();

        void onShowDetail(String title,ArrayList<String> content);
    }
}
