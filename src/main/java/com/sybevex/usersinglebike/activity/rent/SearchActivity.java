/*
 * Every change of non-blank input starts a geocode query. onGeocodeSearched refills places and the
 * adapter's strings together, so row positions match. Every way out goes through choose(), which
 * posts one SearchTypeEvent and finishes. The map screen therefore always gets an answer, even on
 * back.
 */
package com.sybevex.usersinglebike.activity.rent;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.BaseActivity;
import com.sybevex.usersinglebike.event.SearchTypeEvent;
import com.sybevex.usersinglebike.utils.map.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地点：输入的文字经地理编码得到地点列表；选中地点、当前位置或返回都以 SearchTypeEvent 告诉地图
 */
public class SearchActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener {

    /**
     * Sent as the address to mean "return to the current location"; both coordinates are 0 then.
     */
    private static final String CURRENT_PLACE = "1";
    /**
     * Sent when the user leaves without picking a place.
     */
    private static final String NO_CHANGE = "2";

    private ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter's rows, so a clicked position indexes the matching
     * place.
     */
    private final List<GeocodeAddress> places = new ArrayList<>();
    private GeocodeSearch geocodeSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.search_title);
        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        findViewById(R.id.tv_search_current).setOnClickListener(this);
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView lvSearch = (ListView) findViewById(R.id.lv_search);
        lvSearch.setAdapter(adapter);
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the list, which mirrors places after every successful
                // search.
                GeocodeAddress place = places.get(position);
                choose(place.getFormatAddress(), place.getLatLonPoint().getLatitude(), place.getLatLonPoint().getLongitude());
            }
        });
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so input of only spaces never queries; clearing the box leaves the old
                // results on screen.
                String keyword = s.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    // Each change fires a new query; the list shows whichever answer arrives last.
                    geocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(keyword, ""));
                }
            }
        });
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // On an error the previous results stay, and ToastUtil.showerror shows the code.
        if (rCode != 1000) {
            ToastUtil.showerror(this, rCode);
            return;
        }
        // Both lists are cleared and refilled together to keep positions in step.
        places.clear();
        adapter.clear();
        if (result != null && result.getGeocodeAddressList() != null) {
            places.addAll(result.getGeocodeAddressList());
            for (GeocodeAddress place : places) {
                adapter.add(place.getFormatAddress());
            }
        }
        // A successful search with no addresses shows no_result over an empty list.
        if (places.isEmpty()) {
            ToastUtil.show(this, R.string.no_result);
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_current:
                // No place is chosen here, so both coordinates are 0.
                choose(CURRENT_PLACE, 0d, 0d);
                break;
            case R.id.btn_back:
                choose(NO_CHANGE, 0d, 0d);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key does what the back button does: it reports "no change" first, and
        // returning true skips the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            choose(NO_CHANGE, 0d, 0d);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void choose(String address, double lat, double lon) {
        // Single exit point: every path posts exactly one event and then closes the screen.
        EventBus.getDefault().post(new SearchTypeEvent(address, lat, lon));
        finish();
    }
}
