/*
 * Holds process-wide setup and shared state. onCreate publishes the instance through the static
 * application field, deletes the contents of a per-package folder on external storage, and
 * configures the Universal Image Loader singleton. The remaining members hold values that other
 * screens set and read: the board tab list, a module id, the main event id, theme colors and the
 * app title.
 */
package com.calledor.ksmcb.atv;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.calledor.ksmcb.atv.module.talk.TabDTO;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;

public class MainApplication extends Application{

     public static MainApplication application;
     public ArrayList<TabDTO> boardList =  new ArrayList<TabDTO>();
    public int contact_module_id = 0;


     @Override
     public void onCreate() {
        // Assigned before super.onCreate, so the static reference exists from the very start of
        // application setup.
        application = this;
        super.onCreate();

         // Each direct child of this folder is deleted, then the folder itself. list() is checked
         // for null because it returns null when the path cannot be listed.
         final String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + "/";
         File file = new File(CACHE_DIR);
         if(file.exists() && file.list() != null){
             for( String s : file.list() ){
                 File childFile = new File( CACHE_DIR + s );
                 childFile.delete();
             }
             file.delete();
         }
         Log.i( "MainApp application path", CACHE_DIR ) ;
         initImageLoader(getApplicationContext());

     }



     // Universal Image Loader 캐시 설정을 위한 초기화 함수
     private static File cacheDir;

     /**
      * Thread priority NORM_PRIORITY - 2 is 5 - 2 = 3, below normal work. LIFO processing loads
      * the most recently requested images first. The memory cache is capped at 2 * 1000 * 1000 =
      * 2,000,000 bytes and evicts by use frequency. The disk cache under cacheDir has no size
      * limit and names its files by the MD5 of the URL.
      */
     public static void initImageLoader(Context context) {
         cacheDir = new File(Environment.getExternalStorageDirectory(), "UniversalImageLoader/Cache");

         // 캐쉬이미지를 저장하기 위한 설정을 변경합니다.
         ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                 .threadPriority(Thread.NORM_PRIORITY - 2)
                 .denyCacheImageMultipleSizesInMemory()
                 .discCacheFileNameGenerator(new Md5FileNameGenerator())
                 .tasksProcessingOrder(QueueProcessingType.LIFO)
                 .writeDebugLogs()
                 .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1000 * 1000)) // 2Mb 정도를 memory cache로 잡아놓고..
                 .discCache(new UnlimitedDiscCache(cacheDir)) // disc cache 는 unlimit
                 .build();

         // Initialize ImageLoader with configuration.
         ImageLoader.getInstance().init(config);
     }

     public static class Config {
         public static final boolean DEVELOPER_MODE = false;
     }

     public static class Extra {
         public static final String IMAGES = "com.calledor.ksmcb.IMAGES";
         public static final String IMAGE_POSITION = "com.calledor.ksmcb.IMAGE_POSITION";
     }

     //--------------------------------------------------------------------------------------------
     private int mainEventId;
     public int getMainEventId() {
         return mainEventId;
     }
     public void setMainEventId(int mainEventId) {
         this.mainEventId = mainEventId;
     }

     /**
      * Colors and title are static but reached through instance methods, so every holder of a
      * MainApplication reference sees the same values until the process ends.
      */
     private static String design_maincolor = "";
     private static String design_subcolor = "";

     public void setMainColor(String main_color){
         MainApplication.design_maincolor = main_color;
     }
    public void setSubColor(String sub_color){
        MainApplication.design_subcolor= sub_color;
    }
    public String getMainColor(){
         return design_maincolor;
    }
    public String getSubColor() {return design_subcolor; }

    private static String app_title = "";
    public void setAppTitle(String app_title){
        MainApplication.app_title = app_title;
    }
    public String getAppTitle(){
        return app_title;
    }
}
