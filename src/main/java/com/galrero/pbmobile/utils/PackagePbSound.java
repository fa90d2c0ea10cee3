package com.galrero.pbmobile.utils;

import java.util.List;

/**
 * The rings bundled with the app (assets/ring/ring_list.json): the section title and, for each
 * ring, its display name (iphoneFileName) and its asset file name (iphoneFileEName).
 */
public class PackagePbSound {

    private final String title;
    private final List<Arr> arr;

    public PackagePbSound(String title, List<Arr> arr) {
        this.title = title;
        this.arr = arr;
    }

    public String getTitle() {
        return title;
    }

    public List<Arr> getArr() {
        return arr;
    }

    public static class Arr {
        private final String iphoneFileName;
        private final String iphoneFileEName;

        public Arr(String iphoneFileName, String iphoneFileEName) {
            this.iphoneFileName = iphoneFileName;
            this.iphoneFileEName = iphoneFileEName;
        }

        public String getIphoneFileName() {
            return iphoneFileName;
        }

        public String getIphoneFileEName() {
            return iphoneFileEName;
        }
    }
}
