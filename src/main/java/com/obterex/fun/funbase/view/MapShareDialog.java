/*
 * Lists the map apps installed on the device and, when one is tapped, opens it with the location
 * held in the given model and then dismisses. The list is built once in the constructor by package
 * checks, so apps installed later do not appear until a new dialog is created. show() refuses to
 * display an empty list and shows a toast instead. Every click routed to onClick dismisses the
 * dialog.
 */
package com.obterex.fun.funbase.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.obterex.fun.funbase.R;
import com.obterex.fun.funbase.model.WebMapModel;
import com.zhuge.CommonUtils;
import com.zhuge.LogUtils;
import com.zhuge.MapNavigator;
import com.zhuge.MapShareAdapter;
import com.zhuge.ToastUtils;

import java.util.ArrayList;

public class MapShareDialog extends Dialog implements View.OnClickListener {

    private ListView listView;
    private TextView cancelButton;

    private Context context;

    /**
     * Display labels of the installed map apps, in the fixed order that loadMapApps checks them.
     * openMap matches against these same labels.
     */
    private ArrayList<String> mapApps = new ArrayList<>();

    private WebMapModel shareData;

    public MapShareDialog(Activity activity, WebMapModel data) {
        super(activity, R.style.DialogStyle);
        this.context = activity;
        this.shareData = data;

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.x = 0;
        int screenHeight = CommonUtils.getScreenHeight(context);
        lp.y = screenHeight;
        window.setAttributes(lp);

        setCanceledOnTouchOutside(true);
        setContentView(R.layout.layout_map_share);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        initViews();
        setListeners();
    }

    private void initViews() {
        listView = findViewById(R.id.lv_map_category);
        cancelButton = findViewById(R.id.tv_base_map_share_cancel);

        loadMapApps();

    }

    private void setListeners() {
        cancelButton.setOnClickListener(this);
    }

    /**
     * Each installed package adds one label, so the list holds zero to four entries. The adapter
     * reports taps back through openMap.
     */
    private void loadMapApps() {
        if (CommonUtils.isPackageInstalled(context, "com.baidu.BaiduMap")) {
            mapApps.add("\u767e\u5ea6\u5730\u56fe");//百度地图
        }

        if (CommonUtils.isPackageInstalled(context, "com.autonavi.minimap")) {
            mapApps.add("\u9ad8\u5fb7\u5730\u56fe");//高德地图
        }

        if (CommonUtils.isPackageInstalled(context, "com.tencent.map")) {
            mapApps.add("\u817e\u8baf\u5730\u56fe");//腾讯地图
        }

        if (CommonUtils.isPackageInstalled(context, "com.google.android.apps.maps")) {
            mapApps.add("\u8c37\u6b4c\u5730\u56fe");//谷歌地图
        }
        MapShareAdapter mapShareAdapter = new MapShareAdapter(context, mapApps);
        listView.setAdapter(mapShareAdapter);

        mapShareAdapter.setOnMapItemClickListener(this::openMap);
    }

    /**
     * The label selects the target package. Only the first branch changes the coordinates: it
     * converts the longitude and latitude with MapNavigator and writes the results back into
     * shareData, which changes the model passed to the constructor.
     */
    private void openMap(String map) {
        try {
            if ("百度地图".equals(map)) {
                // Non-numeric coordinates make Double.valueOf throw. The catch below logs the
                // exception, and the dialog stays open because dismiss is skipped.
                double longitude = Double.valueOf(shareData.getData().getLongitude());
                double latitude = Double.valueOf(shareData.getData().getLatitude());

                shareData.getData().setLongitude(String.valueOf(MapNavigator.convertCoordinate(longitude, latitude)[0]));
                shareData.getData().setLatitude(String.valueOf(MapNavigator.convertCoordinate(longitude, latitude)[1]));

                MapNavigator.openMapApp(context, "com.baidu.BaiduMap", shareData);
            } else if ("高德地图".equals(map)) {
                MapNavigator.openMapApp(context, "com.autonavi.minimap", shareData);
            } else if ("腾讯地图".equals(map)) {
                MapNavigator.openMapApp(context, "com.tencent.map", shareData);
            } else if ("谷歌地图".equals(map)) {
                MapNavigator.openMapApp(context, "com.google.android.apps.maps", shareData);
            }
            // Reached only when no exception occurred. An unmatched label opens nothing but still
            // dismisses the dialog.
            dismiss();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override public void show() {
        // When no apps are listed and the dialog is already visible, it is also dismissed.
        if (!hasMapApps()) {
            ToastUtils.showToast("\u8bf7\u5b89\u88c5\u76f8\u5173\u5730\u56fe\u8f6f\u4ef6");//请安装相关地图软件
            if (isShowing()) {
                dismiss();
            }
        } else {
            super.show();
        }
    }

    /**
     * 是否至少有一个地图软件
     *
     * @return 是否包含地图软件
     */
    private boolean hasMapApps() {
        return mapApps.size() != 0;
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_base_map_share_cancel) {
            dismiss();
        }
        dismiss();
    }
}
