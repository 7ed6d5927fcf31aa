package com.melderel.zalteno_dongle.util.cmake;

/**
 * Loads both native libraries when the class is first initialised, so every native method below
 * can link; a missing library fails class initialisation.
 */
public class CmakeUtils {

    static {
        System.loadLibrary("native-lib");
        System.loadLibrary("detect_lib");
    }
    public native double[] caculateDetect(byte[] data);
    public native boolean isQueit(double[] data);//这个是检验当前环境是否安静 true ：安静
    @Deprecated
    public native double[][][][] stringFromJNI(String data);
    public native String stringFromJNI2();

    public native double[][][][] stringFromJNI3(byte[] data);
    /**
     * volatile lets other threads see a fully built instance through the unlocked null check.
     */
    public volatile static CmakeUtils instance;
    public static CmakeUtils getInstance(){
        if (instance == null){
            synchronized (CmakeUtils.class){
                if (instance == null){
                    instance = new CmakeUtils();
                }
            }
        }
        return instance;
    }
}
