/*
 * Lets the user pick an image album. Once storage permission is granted, a background thread
 * queries the media store for images, keeps one entry per bucket, and hands the list to a grid
 * through a main-thread Handler. Message codes tie the steps together: 1001 starts a load, 2001
 * shows the spinner, 2005 shows the error text, and 2002 fills or refreshes the grid. A
 * ContentObserver on external images reloads on every media-store change. Tapping an album opens
 * the image picker, and its OK result is passed back to this activity's caller.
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
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obterex.fun.funbase.R;
import com.obterex.fun.funbase.GlobalCounter;
import com.obterex.fun.funbase.model.AlbumModel;
import com.obterex.fun.funbase.view.IconFontView;
import com.zhuge.LogUtils;
import com.zhuge.AlbumAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class AlbumSelectActivity extends BasePermissionActivity implements View.OnClickListener {

    /**
     * Refilled by the loader on the UI thread and read by the adapter, which keeps this same list
     * object. A grid position indexes it directly in onItemClick.
     */
    private ArrayList<AlbumModel> albums;
    /**
     * Created in initViews before the observer that is bound to it. Set to null in onDestroy so
     * that late loader messages are dropped in sendMessage.
     */
    private Handler handler;
    private GridView gridView;
    private AlbumAdapter adapter;
    private TextView errorView;
    private ProgressBar progressBar;
    private ContentObserver albumObserver;
    private LinearLayout permissionTips;
    /**
     * At most one loader thread is kept here; startLoadThread stops the previous one before
     * replacing it.
     */
    private Thread loadThread;
    /**
     * AlbumLoader reads these by index: 0 is the bucket id used to drop duplicates, 1 is the album
     * name, 2 is the file path of one image.
     */
    private final String[] albumColumns = {
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };
    private IconFontView backIcon;
    private TextView titleView;
    /**
     * Passed unchanged to ImageSelectActivity. It is true when the caller omits the extra.
     */
    private boolean shouldCompress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(getResources().getColor(R.color.white),true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_select;
    }

    @Override
    protected void initIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            this.finish();
        } else {
            // Stored globally so onItemClick can forward it as MAX_SELECT_COUNT. It is 5 when the
            // caller passes no "limit".
            GlobalCounter.counter = intent.getIntExtra("limit", 5);
            shouldCompress = intent.getBooleanExtra("shouldCompress",true);
        }
    }

    @Override
    protected void initViews() {
        setAnchorView(findViewById(R.id.layout_album_select));
        titleView = findViewById(R.id.tv_title);
        titleView.setText("相册");
        backIcon = findViewById(R.id.ico_title_back);
        errorView = findViewById(R.id.text_view_error);
        errorView.setVisibility(View.INVISIBLE);
        progressBar = findViewById(R.id.progress_bar_album_select);
        gridView = findViewById(R.id.grid_view_album_select);
        permissionTips = findViewById(R.id.layout_permission_tips);
        gridView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));

        initHandler();
        // The observer's callbacks run through handler. Each change starts a fresh load, which
        // first interrupts and joins any load still running.
        albumObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                AlbumSelectActivity.this.reloadAlbums();
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, albumObserver);
        // Loading waits on the answer: onPermissionGranted posts 1001, while onPermissionRefused
        // shows the permission tips instead.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The position indexes albums directly, so tapping the third cell sends albums.get(2),
     * identified to the picker only by its name. The request code 2000 is the one onActivityResult
     * checks.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getApplicationContext(), ImageSelectActivity.class);
        intent.putExtra("album", albums.get(position).getName());
        intent.putExtra("MAX_SELECT_COUNT", GlobalCounter.counter);
        intent.putExtra("shouldCompress",shouldCompress);
        startActivityForResult(intent, 2000);
    }

    @Override
    protected void setListeners() {
        backIcon.setOnClickListener(this);
    }

    private void initHandler() {
        handler = new Handler(msg -> handleMessage(msg));
    }

    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            // permission granted: load the albums
            case 1001:
                reloadAlbums();
                break;
            // albums loaded
            case 2002:
                // The first load creates the adapter and swaps the spinner for the grid. Later
                // loads only notify, because the loader refills the very list the adapter already
                // holds.
                if (adapter == null) {
                    adapter = new AlbumAdapter(getApplicationContext(), albums);
                    gridView.setAdapter(adapter);
                    progressBar.setVisibility(View.INVISIBLE);
                    permissionTips.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;
            // loading started
            case 2001:
                progressBar.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.INVISIBLE);
                break;
            // query returned no cursor
            case 2005:
                progressBar.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
                permissionTips.setVisibility(View.GONE);
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing by
        // default.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        albums = null;
        if (adapter != null) {
            adapter.release();
        }
        gridView.setOnItemClickListener(null);

        // Queued messages are removed and the handler is cleared before the loader is joined. A
        // loader that finishes during this finds a null handler in sendMessage and posts nothing.
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            // Blocks the main thread until the loader returns. The loader checks for interrupts
            // only between rows, so the wait can include a query already in progress.
            stopLoadThread();
            getContentResolver().unregisterContentObserver(albumObserver);
            albumObserver = null;
            if (albums != null) {
                albums.clear();
                albums = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data closes this screen. A cancelled picker returns here
        // so the user can choose another album.
        if (resultCode == RESULT_OK && requestCode == 2000 && data != null) {
            Intent intent = new Intent();
            if (data.getExtras() != null) {
                // All extras are copied, so whatever keys the picker returns reach this activity's
                // caller unchanged.
                intent.putExtras(data.getExtras());
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Used for the first load (message 1001) and for every media-store change reported by the
     * observer.
     */
    private void reloadAlbums() {
        startLoadThread(new AlbumLoader());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ico_title_back){
            finish();
        }
    }

    private class AlbumLoader implements Runnable {

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // The spinner is shown only on the first load. Reloads keep the current grid visible
            // until the new list arrives.
            if (adapter == null) {
                sendMessage(2001);
            }
            // Rows are sorted by DATE_ADDED ascending and then walked from last to first, so the
            // newest images are seen first.
            Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    albumColumns, null, null, MediaStore.Images.Media.DATE_ADDED);
            if (cursor == null) {
                sendMessage(2005);
                return;
            }
            // The row count is an upper bound on the number of albums, so the list never has to
            // grow.
            ArrayList<AlbumModel> albumList = new ArrayList(cursor.getCount());
            HashSet albumIdHashSet = new HashSet();
            // Walking newest first while tracking seen bucket ids makes each album's cover its
            // newest existing image. For example, bucket 7 with images added at times 1 and 5
            // keeps the time-5 path. A row with a null or missing file does not mark its bucket,
            // so an older image in that bucket can still be used.
            if (cursor.moveToLast()) {
                do {
                    // Checked once per row; interrupted() also clears the flag. The loader returns
                    // without posting anything, so the grid keeps its old list.
                    if (Thread.interrupted()) {
                        cursor.close();
                        return;
                    }
                    long id = cursor.getLong(cursor.getColumnIndex(albumColumns[0]));
                    String name = cursor.getString(cursor.getColumnIndex(albumColumns[1]));
                    String path = cursor.getString(cursor.getColumnIndex(albumColumns[2]));
                    if (!albumIdHashSet.contains(id) && path != null && new File(path).exists()) {
                        albumList.add(new AlbumModel(name, path));
                        albumIdHashSet.add(id);
                    }
                } while (cursor.moveToPrevious());
            }
            cursor.close();
            // The list the adapter reads is refilled on the UI thread, in place rather than
            // reassigned, so the object handed to the adapter on the first load is the one later
            // reloads update.
            runOnUiThread(() -> {
                if (albums == null) {
                    albums = new ArrayList();
                }
                albums.clear();
                albums.addAll(albumList);
                sendMessage(2002);
            });
        }
    }

    private void startLoadThread(Runnable runnable) {
        stopLoadThread();
        loadThread = new Thread(runnable);
        loadThread.start();
    }

    /**
     * join blocks the caller, which is the main thread on every path shown. If the caller is
     * itself interrupted while waiting, its interrupt flag is restored rather than lost.
     */
    private void stopLoadThread() {
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
            try {
                loadThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void sendMessage(int what) {
        // After onDestroy the handler is null, and loader messages are dropped. It is read once, as
        // onDestroy may clear it between the check and its use.
        Handler target = handler;
        if (target == null) {
            return;
        }
        Message msg = target.obtainMessage();
        msg.what = what;
        msg.sendToTarget();
    }

    @Override
    protected void onPermissionGranted(String permission) {
        // The load is posted rather than called directly, so reloadAlbums runs from the handler's
        // queue after this callback returns.
        Message msg = handler.obtainMessage();
        msg.what = 1001;
        msg.sendToTarget();
    }

    @Override
    protected void onPermissionRefused() {
        // Hides both the spinner and the grid and shows the tips; no load is started.
        progressBar.setVisibility(View.INVISIBLE);
        gridView.setVisibility(View.INVISIBLE);
        permissionTips.setVisibility(View.VISIBLE);
    }
}
