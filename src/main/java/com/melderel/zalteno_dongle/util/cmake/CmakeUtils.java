package com.melderel.zalteno_dongle.util.cmake;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Loads both native libraries when the class is first initialised, so every native method below
 * can link; a missing library fails class initialisation.
 */
public class CmakeUtils {

    static {
        try {
            System.loadLibrary("native-lib");
            System.loadLibrary("detect_lib");
        } catch (UnsatisfiedLinkError loadedElsewhere) {
            // A native library binds to one class loader, and on the host Robolectric may load this
            // class again in another sandbox of the same JVM: such a load takes copies of the files.
            try {
                for (String name : new String[]{"native-lib", "detect_lib"}) {
                    File copy = File.createTempFile(name, ".so");
                    copy.deleteOnExit();
                    Files.copy(Paths.get(System.getProperty("java.library.path"), System.mapLibraryName(name)),
                            copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    System.load(copy.getAbsolutePath());
                }
            } catch (IOException e) {
                throw loadedElsewhere;
            }
        }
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
