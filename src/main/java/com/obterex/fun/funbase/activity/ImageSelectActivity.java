/*
 * Lets the user pick up to a set number of images from one named media album and hands them back
 * to the caller. After storage permission is granted, a background thread queries MediaStore for
 * the album and posts message codes to a main-thread handler, which builds the grid adapter on the
 * first result and only refreshes it later; a ContentObserver reruns the query when external
 * images change. Each new query first stops and joins the previous loader. On next, the chosen
 * paths go back in the result intent or, with compression on, become base64 data URIs written to
 * an internal file.
 */
package com.obterex.fun.funbase.activity;

import android.Manifest;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obterex.fun.funbase.GlobalCounter;
import com.obterex.fun.funbase.R;
import com.obterex.fun.funbase.model.BaseImageModel;
import com.obterex.fun.funbase.view.LoadingDialog;
import com.zhuge.CommonUtils;
import com.zhuge.ImageSelectAdapter;
import com.zhuge.ImageUtils;
import com.zhuge.JsonUtils;
import com.zhuge.LogUtils;
import com.zhuge.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ImageSelectActivity extends BasePermissionActivity implements View.OnClickListener {

    private TextView cancelButton;
    private TextView nextButton;

    private ProgressBar progressBar;
    private TextView errorView;
    private GridView imageGrid;

    private ImageSelectAdapter imageAdapter;
    /**
     * Shared by the loader thread, the grid adapter and the click handler; it is created and
     * refilled only inside runOnUiThread and is nulled in onDestroy.
     */
    private ArrayList<BaseImageModel> images;
    private Handler handler;
    /**
     * The one loader started by runTask; a new run stops this one before replacing it.
     */
    private Thread loadThread;
    /**
     * Filled from the adapter on each next click and then read by convertToBase64 on its worker
     * thread.
     */
    private ArrayList<String> selectedUrls = new ArrayList();
    private ContentObserver observer;
    private LoadingDialog loadingDialog;

    private String albumName;
    private int maxSelectCount;
    private boolean shouldCompress;
    /**
     * Collects one data-URI string per selected image; the whole list is serialized once the
     * conversion loop ends.
     */
    private List<String> base64Images = new ArrayList();

    /**
     * Column order matters: queryImages reads ID, name and path by indices 0, 1 and 2.
     */
    private final String[] imageProjection = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };

    private final String[] bucketProjection = {
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏样式
        setStatusBar(getResources().getColor(R.color.white), true);
        createLoadingDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_select;
    }

    @Override
    protected void initIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        albumName = intent.getStringExtra("album");
        // Defaults apply when the caller sets no extra: at most 5 images, and compression on.
        maxSelectCount = getIntent().getIntExtra("MAX_SELECT_COUNT", 5);
        shouldCompress = getIntent().getBooleanExtra("shouldCompress", true);
    }

    @Override
    protected void initViews() {
        //锚定view
        setAnchorView(findViewById(R.id.rl_base_image_select));
        cancelButton = findViewById(R.id.tv_base_cancel);
        nextButton = findViewById(R.id.tv_base_next);

        progressBar = findViewById(R.id.progress_bar_image_select);
        errorView = findViewById(R.id.tv_error);
        imageGrid = findViewById(R.id.gv_base_all_image);
        // A tap on an unselected image is ignored once the count equals the maximum, while a
        // selected image can still be toggled off. Example with a maximum of 5 and four picked:
        // the fifth tap selects, the count reaches 5, a toast appears and the adapter is put in
        // full mode; a sixth unselected tap then returns early.
        imageGrid.setOnItemClickListener((parent, view, position, id) -> {
            try {
                BaseImageModel imageItem = images.get(position);
                if (imageAdapter == null) return;
                if ((imageAdapter.countSelected() == maxSelectCount) && !imageItem.isSelect()) return;

                imageAdapter.toggleSelection(imageItem);
                if (imageItem.isSelect() && imageAdapter.countSelected() >= maxSelectCount) {
                    ToastUtils.showToast("最多只能选择" + maxSelectCount + "张图片");
                    imageAdapter.setSelectMode(GlobalCounter.MODE_SELECT_FULL);
                }
            } catch (Exception e) {
                // Any exception from the tap, such as images being null after onDestroy, is logged
                // and the tap is dropped.
                LogUtils.logException(e);
            }
        });

        // The handler must exist first, since the observer below is built on it and delivers
        // onChange through it.
        handleMessageSetup();
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                loadImages();
            }
        };
        // With notifyForDescendants false, only notifications for this exact URI trigger a reload.
        getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer);
        // Loading waits for the grant: onPermissionGranted posts 1001, which starts the first
        // query.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void handleMessageSetup() {
        // Runs on the thread that created the handler, so every view change the loader asks for
        // goes through these codes; returning false also lets the Handler's own handleMessage run,
        // which a plain Handler leaves empty.
        handler = new Handler(message -> {
            switch (message.what) {
                case 1001: // 权限已授予
                    loadImages();
                    break;
                case 2001: // 开始加载图片
                    progressBar.setVisibility(View.VISIBLE);
                    imageGrid.setVisibility(View.INVISIBLE);
                    break;
                case 2002: // 图片加载完成
                    // First result: build the adapter over the images list and swap the spinner
                    // for the grid. Later results only need a notify because the list object stays
                    // the same.
                    if (imageAdapter == null) {
                        imageAdapter = new ImageSelectAdapter(getApplicationContext(), images, 0);
                        imageGrid.setAdapter(imageAdapter);
                        progressBar.setVisibility(View.INVISIBLE);
                        imageGrid.setVisibility(View.VISIBLE);
                    } else {
                        imageAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2005: // 图片加载失败
                    progressBar.setVisibility(View.INVISIBLE);
                    errorView.setVisibility(View.VISIBLE);
                    break;
                // The result intent carries no data here; the images are in the internal file that
                // convertToBase64 wrote before posting this code.
                case 1010: // base64转换完成
                    hideLoadingDialog();
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 1009:
                    hideLoadingDialog();
                    break;
            }
            return false;
        });
    }

    /**
     * 构建加载对话框
     */
    private void createLoadingDialog() {
        loadingDialog = new LoadingDialog(this);
        Window alertWindow = loadingDialog.getWindow();
        // A dim amount of 0 keeps the screen behind the loading dialog undarkened.
        alertWindow.setDimAmount(0.0f);
    }

    private void showLoadingDialog() {
        if (null != loadingDialog && !loadingDialog.isShowing()) {
            loadingDialog.showDialog(loadingDialog);
        }
    }

    private void hideLoadingDialog() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismissDialog(loadingDialog);
        }
    }

    private void loadImages() {
        runTask(new ImageLoadTask());
    }

    /**
     * Stopping first means at most one loader started here is alive at a time.
     */
    private void runTask(Runnable task) {
        stopTask();
        loadThread = new Thread(task);
        loadThread.start();
    }

    /**
     * The interrupt is only noticed at the per-row check in queryImages, and join blocks the
     * caller until the loader returns, which can be the main thread when the observer or onDestroy
     * calls this. If the wait itself is interrupted, the flag is set again so the caller can still
     * see it.
     */
    private void stopTask() {
        // 中断并等待加载线程结束
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
            try {
                loadThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void queryImages() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // The spinner is shown only while no adapter exists, so reloads keep the current grid on
        // screen.
        if (imageAdapter == null) {
            sendMessage(2001);
        }
        // Remembers the selection by media ID so it survives a reload; a selected image whose file
        // is gone is dropped. Example: A (id 7) and B (id 9) both selected and B's file deleted
        // gives {7}, so only A comes back selected.
        HashSet<Long> selected = new HashSet<>();
        if (images != null) {
            final int count = images.size();
            for (int i = 0; i < count; ++i) {
                BaseImageModel image = images.get(i);
                File file = new File(image.getPath());
                if (file.exists() && image.isSelect()) {
                    selected.add(image.getId());
                }
            }
        }
        int selectCount = 0;
        // Only rows whose bucket display name equals albumName, sorted by DATE_ADDED ascending.
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageProjection, "bucket_display_name =?",
                new String[] { albumName }, MediaStore.Images.Media.DATE_ADDED);
        // A null cursor counts as a load failure: the spinner hides and the error text shows.
        if (cursor == null) {
            sendMessage(2005);
            return;
        }
        ArrayList<BaseImageModel> tmpImages = new ArrayList<>(cursor.getCount());
        // Walking from the last row back to the first lists the newest images first.
        if (cursor.moveToLast()) {
            do {
                // Thread.interrupted() also clears the flag; returning here posts nothing, so
                // images keeps what the last finished run put there.
                if (Thread.interrupted()) {
                    return;
                }
                long id = cursor.getLong(cursor.getColumnIndex(imageProjection[0]));
                String name = cursor.getString(cursor.getColumnIndex(imageProjection[1]));
                String path =  cursor.getString(cursor.getColumnIndex(imageProjection[2]));
                boolean isSelected = selected.contains(id);
                if (isSelected) {
                    ++selectCount;
                }
                // Rows with an empty path or any ".gif" in the path are skipped; the check is
                // case-sensitive, so a path ending in ".GIF" still passes.
                if(!TextUtils.isEmpty(path) && !path.contains(".gif")){
                    File file = new File(path);
                    // In a do-while, continue jumps to moveToPrevious, so the loop goes on with
                    // the next older row.
                    if (!file.exists()) {
                        continue;
                    }
                    BaseImageModel image = new BaseImageModel();
                    image.setId(id);
                    image.setName(name);
                    image.setPath(path);
                    image.setSelect(isSelected);
                    tmpImages.add(image);
                }
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        // The list is refilled on the UI thread, which the adapter and the click handler read it on,
        // in place rather than reassigned, so the adapter built from it sees the new content.
        final int selectedCount = selectCount;
        runOnUiThread(() -> {
            if (images == null) {
                images = new ArrayList<>();
            }
            images.clear();
            images.addAll(tmpImages);
            sendMessageWithArg(2002, selectedCount);
        });
    }

    private void sendMessage(int what) {
        // Codes with no payload carry 0 in arg1.
        sendMessageWithArg(what, 0);
    }

    private void sendMessageWithArg(int what, int arg1) {
        // Read once, as onDestroy may clear it between the check and its use.
        Handler target = handler;
        if (target == null) return;
        Message msg = target.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.sendToTarget();
    }

    @Override
    protected void setListeners() {
        cancelButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Pending messages are dropped and the handler nulled first, so queued messages do not
            // run after destroy and later sends return early.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            // The loader is joined before the list it feeds is cleared below.
            stopTask();
            getContentResolver().unregisterContentObserver(observer);
            observer = null;
            if (images != null) {
                images.clear();
                images = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected void onPermissionGranted(String permission) {
        // Loading is posted through the handler rather than started directly from this callback.
        sendMessage(1001);
    }

    @Override
    protected void onPermissionRefused() {
        // On refusal both the spinner and the grid are hidden; the error text is not shown.
        progressBar.setVisibility(View.INVISIBLE);
        imageGrid.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v){
        int viewId = v.getId();
        if (viewId == R.id.tv_base_cancel) {
            finish();
        } else if (viewId == R.id.tv_base_next) {
            // Before the first load finishes there is no adapter and the button does nothing.
            if (null != imageAdapter) {
                selectedUrls.clear();
                selectedUrls.addAll(imageAdapter.getSelectedPaths());
                if (selectedUrls.size() >= 1) {
                    if (shouldCompress) {
                        showLoadingDialog();
                        // The dialog is shown first and hidden when conversion posts 1010, which
                        // also finishes the activity.
                        new Thread(() -> {convertToBase64();}).start();
                    } else {
                        Intent intent = new Intent();
                        // Without compression the raw paths go back under the "selectImageUrls"
                        // extra.
                        intent.putStringArrayListExtra("selectImageUrls", selectedUrls);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    ToastUtils.showToast("请选择图片");
                }
            }
        }
    }

    /**
     * Runs on the worker thread started from onClick. Each selected path is compressed against the
     * screen's width and height, prefixed with a JPEG data-URI header and appended; the whole list
     * is then written as JSON to the internal file "base64Image" before 1010 is posted. Example:
     * two selected paths give a two-element JSON array.
     */
    private void convertToBase64() {
        for(int i = 0; i < selectedUrls.size(); i++) {
            String base64String = String.valueOf(Uri.parse(selectedUrls.get(i)));
            int width = CommonUtils.getScreenWidth(this);
            int height = CommonUtils.getScreenHeight(this);
            base64String = ImageUtils.compressToBase64(base64String, width, height);
            base64String = "data:image/jpeg;base64," + base64String;
            base64Images.add(base64String);
        }
        CommonUtils.writeInternalFile("base64Image", JsonUtils.toJsonOrNull(base64Images));
        sendMessage(1010);
    }

    /**
     * Catches and logs any exception from queryImages so it does not escape the loader thread.
     */
    private class ImageLoadTask implements Runnable {
        @Override
        public void run() {
            try {
                queryImages();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }
}
