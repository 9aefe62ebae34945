/*
 * Hosts the five-tab main screen and, on creation, asks for storage permissions and starts a
 * background self-update. initView builds the view pager from a fragment list, and createTab adds
 * titles and icons in the same order, so tab position N maps to page N. checkUpdate fetches
 * version information on a worker thread. If the server version is higher than the installed
 * version code, downloadAndInstall saves the package to external storage. install opens the system
 * installer only after hasSameSignatureAsApp confirms a matching package name and signature set.
 */
package com.evlalix.helpbusiness.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evlalix.helpbusiness.HelpBusiness;
import com.evlalix.helpbusiness.R;
import com.evlalix.helpbusiness.activities.fragment.ActivityFragment;
import com.evlalix.helpbusiness.activities.fragment.HomeFragment;
import com.evlalix.helpbusiness.activities.fragment.MedalFragment;
import com.evlalix.helpbusiness.activities.fragment.ServiceFragment;
import com.evlalix.helpbusiness.activities.fragment.UserInfoFragment;
import com.evlalix.helpbusiness.http.HttpCallServer;
import com.evlalix.helpbusiness.http.HttpDownloader;
import com.evlalix.helpbusiness.utils.CommonUtils;
import com.evlalix.helpbusiness.view.BaseFragmentPagerAdapter;
import com.evlalix.helpbusiness.view.CustomMainTabItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private TabLayout tabLayout;

    boolean downloading=false;
    String TAG = "HelpBusiness";

    // Storage Permissions variables
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Makes two independent requests: runtime permissions on API 23 and above, and on API 30 and
     * above, the all-files-access settings screen if that access is not yet granted; request codes
     * 100 and REQUEST_EXTERNAL_STORAGE (1) tell their results apart.
     */
    private void requestPermissions() {
        //1.安卓6.0及以上才能授予运行时权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android 6.0
            // This resolves to the framework's two-argument requestPermissions, not this
            // no-argument helper; it returns at once without waiting for the user's answer.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100); // 自定义的code
        }
        // 2.安卓11以上需要另外授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            if (!Environment.isExternalStorageManager()){
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent,REQUEST_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView looks up the tab layout and view pager.
        setContentView(R.layout.activity_main);

        //申请运行时权限
        requestPermissions();

        initView();

        // Runs right after the permission prompts are shown and does not wait for their results.
        checkUpdate();

    }

    /**
     * Moves the pager with animation and selects the matching tab so both stay in sync; tabLayout
     * must already have been set by initView.
     */
    public void goFirst(){
        ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
        viewPager.setCurrentItem(0,true);
        // Selecting the tab also fires the listener from initView, which sets the page again
        // without animation and clears the light status bar flag.
        tabLayout.getTabAt(0).select();
    }
    public void goSecond(){
        ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
        viewPager.setCurrentItem(1,true);
        // Via the listener, choosing tab 1 switches the status bar to dark icons.
        tabLayout.getTabAt(1).select();
    }

    private void initView()
    {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Tabs are created before the adapter is attached, using the order of the fragment list
        // below.
        createTab();

        // Fragment order must match the title and icon order in createTab, because tab position is
        // used directly as the page index.
        ArrayList<Fragment> mFragmentList = new ArrayList<>() ;

        mFragmentList.add(new HomeFragment());
        mFragmentList.add(new ServiceFragment());
        mFragmentList.add(new MedalFragment());
        mFragmentList.add(new ActivityFragment());
        mFragmentList.add(new UserInfoFragment());

        BaseFragmentPagerAdapter adapter =new BaseFragmentPagerAdapter(getSupportFragmentManager(),null,mFragmentList);
        viewPager.setAdapter(adapter);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                int tabPosition = tab.getPosition();
                // Page 1 ORs in SYSTEM_UI_FLAG_LIGHT_STATUS_BAR to get dark status bar icons, and
                // every other page clears only that bit with AND-NOT, leaving other visibility
                // flags intact; the flag exists only from API 23, hence the version checks.
                if(tabPosition==1){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int option = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        getWindow().getDecorView().setSystemUiVisibility(option);
                    }
                }else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int option = getWindow().getDecorView().getSystemUiVisibility() & ~ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        getWindow().getDecorView().setSystemUiVisibility(option);
                    }
                }
                // false jumps straight to the page without a scroll animation.
                viewPager.setCurrentItem(tabPosition, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    private void createTab() {

        // The title and icon lists are parallel: index i gives the text and selector drawable for
        // tab i.
        List<Integer> mTitleList = new ArrayList();
        List<Integer> mIconList = new ArrayList();
        mTitleList.add(R.string.home_name);
        mTitleList.add(R.string.service_name);
        mTitleList.add(R.string.medal_name);
        mTitleList.add(R.string.activity_name);
        mTitleList.add(R.string.user_name);
        mIconList.add(R.drawable.d_tab_main_selector);
        mIconList.add(R.drawable.d_tab_service_selector);
        mIconList.add(R.drawable.d_tab_medal_selector);
        mIconList.add(R.drawable.d_tab_activity_selector);
        mIconList.add(R.drawable.d_tab_user_selector);

        CustomMainTabItem.create()
                .setContext(this)
                .setTabLayout(tabLayout)
                .setIconList(mIconList)
                .setTitleList(mTitleList)
                .build();
    }

    //checkUpdate && down and install
    void checkUpdate(){
        // The network request runs off the main thread, because Android rejects network access on
        // the UI thread.
        final Thread thread = new Thread(){
            @Override
            public void run(){
                //获取服务器app信息文件
                String ret = HttpCallServer.getAppVersionInfo();
                HelpBusiness.LOGE_DEBUG(MainActivity.this, "get version info res is " + ret);
                try {
                    // Expects code plus data.version and data.url; a malformed reply, a missing
                    // key or a non-numeric version throws into the catch below, and the update is
                    // skipped without telling the user.
                    JSONObject responseJson = new JSONObject(ret);
                    int code = responseJson.getInt("code");
                    // Any code other than 200 skips the update silently.
                    if(code==200){
                        //服务器版本
                        String version = responseJson.getJSONObject("data").getString("version");
                        //下载地址
                        String url = responseJson.getJSONObject("data").getString("url");
                        float server_version = Float.parseFloat(version);
                        HelpBusiness.LOGE_DEBUG(MainActivity.this, "server version is " + server_version);
                        //当前app版本
                        int ver_code = CommonUtils.getVerCode(MainActivity.this);
                        HelpBusiness.LOGE_DEBUG(MainActivity.this, "current version is " + ver_code);
                        // An int version code is compared with a float, so an installed code of 7
                        // and a server version of "8" (8.0) starts a download, while "7" or "1.7"
                        // does not.
                        if( ver_code < server_version) {
                            downloadAndInstall(url);
                        }else{
                            HelpBusiness.LOGE_DEBUG(MainActivity.this, "不需要升级");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    void downloadAndInstall(String url){
        downloading=true;
        HelpBusiness.LOGE_DEBUG(MainActivity.this, "down file url is "+url);
        final Thread t = new Thread() {
            @Override
            public void run() {
                HttpDownloader httpDownloader = new HttpDownloader();
                // The file name here must match the path rebuilt below for install.
                int result = httpDownloader.downloadFile1(url, "helpmanager.apk");

                HelpBusiness.LOGE_DEBUG(MainActivity.this, "下载文件结果："+result);
                //下载成功
                if (result == 0) {
                    // Only the log line is posted to the UI thread; install itself runs on this
                    // worker thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            HelpBusiness.LOGE_DEBUG(MainActivity.this, "下载成功，文件\n" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                                    + "helpmanager.apk");
                        }
                    });
                    try {
                        // The path is rebuilt from the external storage root rather than returned
                        // by the downloader, so it stays correct only while downloadFile1 writes
                        // there under the same name.
                        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                                + "helpmanager.apk";
                        install(fileName);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                //下载失败
                }else if(result != 1){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            HelpBusiness.LOGE_DEBUG(MainActivity.this,"文件下载失败");
                        }
                    });
                }
            }
        };
        t.start();
    }

    private void install(String fileName){
        Log.i(TAG, "开始执行安装: " + fileName);
        // A package that fails the name or signature check is never handed to the installer.
        if (!hasSameSignatureAsApp(fileName)) {
            Log.w(TAG, "安装包与当前应用的包名或签名不一致，取消安装: " + fileName);
            return;
        }
        File file = new File(fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){ //如果 SDK 版本 >= 24，即：Build.VERSION.SDK_INT >= 24
            Log.w(TAG, "版本大于 N ，开始使用 fileProvider 进行安装" );
            // Grants the receiving installer temporary read access to the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this,CommonUtils.getPackageName(this) + ".fileprovider",file );
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }else{
            Log.w(TAG, "正常进行安装" );
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * Reads the downloaded archive's package info without installing it. Returns false if it is
     * unreadable or unsigned, if its package name differs from this app's, or if this app reports
     * no signatures. Signatures are compared as sets, so order is ignored: [A,B] matches [B,A],
     * but [A] does not match [A,B].
     */
    private boolean hasSameSignatureAsApp(String fileName) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(fileName, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            // Signature equality compares the raw signature bytes.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
        } catch (Exception e) {
            // Any exception counts as a mismatch, so the install is skipped.
            e.printStackTrace();
            return false;
        }
    }

}
