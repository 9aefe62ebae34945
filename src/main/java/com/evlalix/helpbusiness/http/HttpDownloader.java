/*
 * Fetches remote content in three ways: download reads a text resource into a string,
 * downloadFile1 copies a URL to a file under the external storage root and reports the outcome as
 * a code, and downloadFile does the same copy through OkHttp in a callback and returns nothing.
 * getInputStreamFromUrl only opens the connection and hands the stream to the caller. The url
 * field is rewritten by download and getInputStreamFromUrl on each call.
 */
package com.evlalix.helpbusiness.http;

import android.os.Environment;
import android.util.Log;

import com.evlalix.helpbusiness.utils.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpDownloader {

    /**
     * Holds the last URL parsed by download or getInputStreamFromUrl; downloadFile1 and
     * downloadFile build their own local URL instead.
     */
    private URL url = null;

    /**
     * 根据URL下载文本文件
     */
    public String download(String urlStr) {
        // Lines are appended without separators, so a body of the lines a and b comes back as ab;
        // after an error the text read so far is returned, which may be empty.
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader bufferedReader = null;
        try {
            url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            bufferedReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return sb.toString();

    }

    /**
     * 下载文件到外部存储根目录
     *
     * @return 1 == 存在, 0 == 成功, -1 == 失败
     */
    public int downloadFile1(String url, String fileName) {
        // Starts at 0 and is changed only on the paths below; every exception ends at -1 through
        // the outer catch.
        int state = 0;
        try {
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();

            //开始时间
            long startTime = System.currentTimeMillis();
            Log.i("DOWNLOAD", "startTime=" + startTime);
            FileUtil fileUtils = new FileUtil();
            // An existing file of that name is reported as 1 without any network access, whatever
            // its size or content.
            if (fileUtils.isFileExist(filePath + "/" + fileName)) {
                state = 1;
                return state;
            } else {
                URL urls = new URL(url);
                URLConnection conn = urls.openConnection();
                conn.connect();
                //获取输入流
                InputStream is = conn.getInputStream();
                //设置总下载大小
                int size = conn.getContentLength();
                // getContentLength gives -1 when the server sends no length, so such a reply is
                // treated as failure even if it has a body; a length of 0 fails too.
                if (size > 0) {
                    if (is == null) {
                        state = -1;
                        return state;
                    }
                    //创建一个String 大小的字节流用于存储
                    byte[] buf = new byte[1024];
                    File file = new File(filePath);
                    if (!file.exists()) {
                        // The result of mkdirs is not checked; if the folder cannot be made,
                        // opening the output stream fails and leads to -1.
                        file.mkdirs();
                    }
                    //创建一个以文件路径为参数的文件输出流对象
                    FileOutputStream foos = new FileOutputStream(filePath + "/" + fileName);
                    try {
                        //循环读取
                        while (true) {
                            //把数据读到Buf中，并判断读取的长度
                            int numread = is.read(buf);
                            if (numread == -1) {
                                break;
                            }
                            //把Buf中的数据写到本地的输出流中
                            foos.write(buf, 0, numread);

                        }
                    } catch (IOException e) {
                        // A broken copy leaves no part file behind, which a later try would take
                        // for the whole one and report as existing.
                        new File(filePath + "/" + fileName).delete();
                        // Rethrown so the outer catch sets -1 after the finally block has closed
                        // both streams.
                        throw e;
                    } finally {
                        //关闭文件输出流
                        foos.close();
                        //关闭输入流
                        is.close();
                    }
                    Log.i("DOWNLOAD", "download success");
                    Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime));
                    // Reached only after the copy loop hit end of stream.
                    state = 0;
                } else {
                    is.close();
                    state = -1;
                }
            }
        } catch (Exception e) {
            state = -1;
            Log.e("DOWNLOAD", "error: " + e.getMessage(), e);
        }
        return state;
    }


    /**
     * Returns at once; the copy runs in OkHttp's callback, and the caller learns of success or
     * failure only through the log.
     */
    public void downloadFile(String url, final String fileName) {
        //开始时间
        final long startTime = System.currentTimeMillis();
        Log.i("DOWNLOAD", "startTime=" + startTime);


        Request request = new Request.Builder().url(url).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i("DOWNLOAD", "download failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                String savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    // Writes straight to the final name and overwrites any existing file, unlike
                    // downloadFile1, which skips files that already exist.
                    File file = new File(savePath, fileName);
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // 下载完成
                    Log.i("DOWNLOAD", "download success");
                    Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime));

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("DOWNLOAD", "download failed");
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }


    /**
     * The caller owns the returned stream and must close it; the connection is not disconnected
     * here.
     */
    public InputStream getInputStreamFromUrl(String urlStr)
            throws MalformedURLException, IOException {
        url = new URL(urlStr);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        InputStream inputStream = urlConn.getInputStream();
        return inputStream;
    }
}
