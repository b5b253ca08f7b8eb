/*
 * Starts the hotel app process, sets up the third-party SDKs and keeps app-wide handles in static
 * fields. onCreate starts the map SDK and then calls initBase. That must come before the later
 * steps, because initDeviceDensity reads sMetrics and the image loader and Umeng setup read
 * sAppContext. The static getters return null until onCreate has run.
 */
package com.wellarel.hotel;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.chat.EMChat;
import com.easemob.helpdeskdemo.DemoHelper;
import com.easemob.helpdeskdemo.utils.HelpDeskPreferenceUtils;
import com.wellarel.hotel.base.Config;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.exception.UncaughtException;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.seldenia.logger.Logg;

public class BootApp extends Application {
    private static final String TAG = "BootApp";

    /**
     * These statics are set only in initBase; every getter below returns them as they are.
     */
    private static BootApp sInstance;
    private static Context sAppContext;
    private static Resources sResources;
    private static DisplayMetrics sMetrics;

    @Override
    public void onCreate() {
        super.onCreate();
        SDKInitializer.initialize(this.getApplicationContext());

        initBase();
        // Clears the user id and city code on every process start, so no login state from a
        // previous session is kept here.
        initGlobalVariable();

        //全局异常
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtException());

        initDeviceDensity();
        initLogg();
        initImageLoader(sAppContext);
        initVersion();
        initUmeng();//Umeng
        initHuanXin();//环信
        initJPush();//极光推送
    }

    /**
     * 初始化全局变量
     */
    private void initGlobalVariable() {
        Constant.resetUserid();
        Constant.setCitycode(null);
    }

    private void initBase() {
        sInstance = this;
        sAppContext = this.getApplicationContext();
        sResources = this.getResources();
        sMetrics = sResources.getDisplayMetrics();
    }

    /**
     * 设置设备屏幕参数
     */
    private void initDeviceDensity() {
        Config.DENSITY = sMetrics.density;
        Config.EXACT_SCREEN_HEIGHT = sMetrics.heightPixels;
        Config.EXACT_SCREEN_WIDTH = sMetrics.widthPixels;
    }

    /**
     * 设置logg
     */
    private void initLogg(){
        Logg.setDebug(true);
        Logg.setPrint(true);
        Logg.setPrintFile(true);
        Logg.setMaxLogFileLength(10 * 1024 * 1024); //10M
        // Logs go to a log directory under the cache root from Constant.
        Logg.setLogFilePath(Constant.getCacheRootPath() + "/log");
        Logg.i(TAG, "log init success");
    }


    /**
     * 初始化图片加载器
     */
    private void initImageLoader(Context context) {
        // Uses ten loader threads at priority 1 and gives the memory cache 20% of the limit. LIFO
        // loads the most recent requests first. The disk cache uses MD5 file names and is capped
        // at 20*1024*1024 = 20,971,520 bytes in the app's own cache directory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(1)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCacheSizePercentage(20)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCache(new TotalSizeLimitedDiscCache(StorageUtils.getOwnCacheDirectory(context, "sampleapp/img-cache"), 20 * 1024 * 1024))
                .threadPoolSize(10)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    private void initVersion() {
        //客户端版本信息
        Constant.versionInfo = null;

        //当前客户端版本
        Logg.i(TAG, "当前客户端版本号:" + Constant.VERSION);
    }

    private void initUmeng() {
        PlatformConfig.setWeixin("", "");
        PlatformConfig.setSinaWeibo("", "");
        PlatformConfig.setQQZone("", "");

        //禁用默认页面统计方式，这样将不会再自动统计Activity;
        MobclickAgent.openActivityDurationTrack(false);

        //设置统计场景为普通统计
        MobclickAgent.setScenarioType(sAppContext, MobclickAgent.EScenarioType.E_UM_NORMAL);

    }

    /**
     * 环信初始化
     */
    private void initHuanXin() {
        //获取客服的appKey
        String appKey = HelpDeskPreferenceUtils.getInstance(this).getSettingCustomerAppkey();
        // The help-desk app key comes from stored preferences and is set before DemoHelper starts
        // the chat client.
        EMChat.getInstance().setAppkey(appKey);

        DemoHelper.getInstance().init(sAppContext);
    }

    /**
     * 初始化极光推送
     */
    private void initJPush() {
        JPushInterface.setDebugMode(true);    // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);            // 初始化 JPush
    }

    public void onFC() {
        Logg.e(TAG, "");
        // Kills the app's own process at once, so no code after this call runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Frees only the image memory cache; unlike onFC it leaves the process running.
     */
    public void onExit(){
        //销毁图片缓存
        ImageLoader.getInstance().clearMemoryCache(); //clear memory cache
    }

    /**
     * BootApp单例
     */
    public static BootApp getInstance() {
        return sInstance;
    }

    /**
     * 全局Context上下文
     */
    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * 全局应用资源资料
     */
    public static Resources getAppResources() {
        return sResources;
    }

    /***
     * 屏幕尺寸
     */
    public static DisplayMetrics getMetrics() {
        return sMetrics;
    }
}
