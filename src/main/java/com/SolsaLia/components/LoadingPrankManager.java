/*
 * Keeps a shared in-memory list of prank identifiers marked as loading, and separately checks
 * whether a prank is stored by matching file names in a folder on external storage.
 */
package com.SolsaLia.components;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadingPrankManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share one list.
     */
    private static LoadingPrankManager instance = new LoadingPrankManager();

    private List<String> prankIdentifiersList;

    private LoadingPrankManager() {
        prankIdentifiersList = new ArrayList<>();
    }

    public static LoadingPrankManager getInstance() {
        return instance;
    }

    public void startLoadPrank(String prankIdentifier) {
        prankIdentifiersList.add(prankIdentifier);
    }

    /**
     * List.remove drops only the first equal entry, so an identifier started twice stays loading
     * until it is finished twice.
     */
    public void finisLoadingPrank(String prankIdentifier) {
        prankIdentifiersList.remove(prankIdentifier);
    }

    public boolean isLoading(String prankIdentifier) {

        return prankIdentifiersList != null && prankIdentifiersList.contains(prankIdentifier);
    }

    public boolean isPrankLoaded(String prankIdentifier) {
        return isPrankLoaded(prankIdentifier, ".prankdial");
    }

    /**
     * Strips ".mp3" from each file name in the folder nameF under the storage root, so "abc.mp3"
     * matches "abc"; unreadable storage or a missing folder gives false.
     */
    public boolean isPrankLoaded(String prankIdentifier, String nameF){
        List<String> names = new ArrayList<>();

        String fileName = nameF;
        File root = Environment.getExternalStorageDirectory();
        if (root.canRead()){
            File dir = new File(root, fileName);

            if (dir.exists() && dir.isDirectory()) {

                File[] files = dir.listFiles();

                // listFiles() returns null when the directory cannot be read
                if (files != null) {
                    for (File file : files) {
                        names.add(file.getName().replace(".mp3", ""));
                    }
                }
            }
        }

        return names.contains(prankIdentifier);
    }
}
