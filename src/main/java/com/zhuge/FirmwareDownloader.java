/*
 * Downloads a file over HTTP with OkHttp and hands its whole content to an ApiErrorCallback as one
 * hex string. getInstance lazily creates the shared downloader. downloadFirmware enqueues a GET
 * request, and OkHttp's callback then reads the body chunk by chunk, hex-encodes each chunk and
 * appends it to a builder. It reports once through onResult after the stream ends. No state is
 * kept between downloads.
 */
package com.zhuge;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import link.here.btprotocol.utils.BitConverter;

public class FirmwareDownloader {

    public static FirmwareDownloader instance;

    public static FirmwareDownloader getInstance() {
        // The outer check skips locking once the instance exists; the inner check under the class
        // lock stops two threads that both saw null from each creating a downloader.
        if (instance == null) {
            synchronized (FirmwareDownloader.class) {
                if (instance == null) {
                    instance = new FirmwareDownloader();
                }
            }
        }
        return instance;
    }

    public void downloadFirmware(String firmUrl, final ApiErrorCallback callback) {
        okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient();
        okhttp3.Request firmRequest = new okhttp3.Request.Builder().get().url(firmUrl).build();
        // enqueue returns at once; onFailure or onResponse runs later on an OkHttp worker thread,
        // so callback.onResult runs there, not on the caller's thread.
        httpClient.newCall(firmRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException fail) {
                Log.e("moer", "onFailure: ");
                callback.onResult(-2000, "固件下载失败", null);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // Success also goes through onResult, with code 0 and the body as a hex string. A
                // network error, a non-2xx response or a body cut short gives -2000 with null data.
                if (response.isSuccessful()) {
                    InputStream inputStream = response.body().byteStream();
                    StringBuilder builder = new StringBuilder();
                    byte[] data = new byte[419200];
                    int readBytes;
                    try {
                        while (-1 != (readBytes = inputStream.read(data))) {
                            // Copies only the bytes this read filled: if one read returns 1000
                            // bytes and the next returns 3, only the first 3 bytes of data are
                            // encoded the second time, not bytes left over from the earlier read.
                            byte[] realData = new byte[readBytes];
                            System.arraycopy(data, 0, realData, 0, readBytes);
                            builder.append(BitConverter.toHexString(realData, ""));
                        }
                    } catch (IOException e) {
                        callback.onResult(-2000, "固件下载失败", null);
                        return;
                    } finally {
                        // Runs on both paths, including after the error callback and before its
                        // return completes, so the body stream is closed whether reading finished
                        // or failed.
                        inputStream.close();
                    }
                    callback.onResult(0, "固件下载成功", builder.toString());
                } else {
                    // The body is not read on this path, so the response is closed here to release
                    // it.
                    response.close();
                    callback.onResult(-2000, "固件下载失败", null);
                }
            }
        });
    }
}
