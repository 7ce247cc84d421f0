/*
 * Application subclass that, when the process starts, publishes the application context through a
 * static getter, initializes ActiveAndroid and chooses a storage directory that other classes read
 * through getStorageDir. Both static fields stay null until onCreate has run.
 */
package zenrivan.live.moving.motion.photo;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.activeandroid.ActiveAndroid;

import java.io.File;

public class App extends Application{

    private static Context context;
    private static File storageDir = null;
    public static Context getContext(){
        return context;
    }
    public static File getStorageDir(){
        return storageDir;
    }
    /**
     * Uses a folder named after the app_name string on external storage when that storage is
     * mounted, and otherwise the app's cache directory. Either way, the directory is created if it
     * does not exist.
     */
    public void initStorageDir(){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            storageDir = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        }else storageDir = getCacheDir();
        if(!storageDir.exists())
            storageDir.mkdirs();
    }

    @Override
    public void onCreate(){
        super.onCreate();
        context = getApplicationContext();
        ActiveAndroid.initialize(this);
        initStorageDir();
    }

    @Override
    public void onTerminate(){
        super.onTerminate();
        ActiveAndroid.dispose();
    }
}
