/*
 * matches needs the whole name to match, so cpu0 and cpu12 pass while cpufreq and cpuidle do not.
 */
package com.priderex.caesar.sdksync.common;

import java.io.File;
import java.io.FileFilter;

/**
 * 只接受 cpu0、cpu1 … 这类CPU核心目录
 */
final class CpuDirFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.getName().matches("cpu[0-9]+");
    }
}
