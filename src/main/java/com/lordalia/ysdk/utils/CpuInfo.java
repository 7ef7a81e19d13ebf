/*
 * Collects CPU details from the Linux proc and sysfs files in one shared instance created when the
 * class loads. The constructor first parses /proc/cpuinfo into the inner Cpu holder. It then walks
 * that holder's core list, reads each core's maximum frequency and keeps the largest in maxCpu.
 * getCpu and getMaxCpu hand out these cached results, while the static frequency readers and
 * getCpuInfo reread their files on every call. A file that cannot be opened or read leaves empty
 * strings, a null core list or zero in place of the values.
 */
package com.lordalia.ysdk.utils;

import com.lordalia.pay.virtual.utils.LOG;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CpuInfo {

    private static final String TAG = "CpuInfo";
    /**
     * Starts with empty processor and hardware strings; getAllCpuInfo fills it in, and its core
     * list stays null if /proc/cpuinfo cannot be read.
     */
    private Cpu cpu = new Cpu();
    /**
     * Highest cpuinfo_max_freq value over all counted cores, in the kernel's kHz units; zero when
     * no core file could be read.
     */
    private int maxCpu;
    private static final String MinPath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
    private static final String CurPath = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
    private static final String CPU_CONFIG_PATH = "/proc/cpuinfo";

    /**
     * Built eagerly during class initialization, so the constructor's file reads run once, on the
     * first use of the class.
     */
    private static CpuInfo cpuInfo = new CpuInfo();

    /**
     * 单例模式  确保在应用内只被实例化一次
     */
    private CpuInfo() {
        long l = System.currentTimeMillis();
        // Must run before the loop, which takes its core count from the list this call stores.
        getAllCpuInfo();
        if (cpu.getCpuCores() != null) {
            for (int i = 0; i < cpu.getCpuCores().size(); i++) {
                // A core whose file is missing yields 0, which never replaces a larger value
                // already kept; e.g. reads of 1800000, 0 and 2400000 leave maxCpu at 2400000.
                int c = getMaxCPU(i);
                if (maxCpu > c) {
                    c = maxCpu;
                }

                maxCpu = c;
            }
        }
        LOG.i(TAG,"获取cpu信息的总时间："+(System.currentTimeMillis()-l));
    }

    public static CpuInfo getInstance() {
        return cpuInfo;
    }


    public String[] getCpuInfo() {
        String[] cpuInfo = {"", ""};
        String[] arrayOfString;
        try {
            FileReader fr = new FileReader(CPU_CONFIG_PATH);

            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            // Keeps the first line's tokens from the third on, each followed by a space, dropping
            // the key and the colon; e.g. "Processor : Model rev 4" gives "Model rev 4 ".
            arrayOfString = localBufferedReader.readLine().split("\\s+");
            for (int i = 2; i < arrayOfString.length; i++) {
                cpuInfo[0] = cpuInfo[0] + arrayOfString[i] + " ";
            }

            // Takes the third token of the second line, the value after "key :", so that line
            // needs at least three tokens; on an IOException both entries stay empty.
            arrayOfString = localBufferedReader.readLine().split("\\s+");
            cpuInfo[1] = cpuInfo[1] + arrayOfString[2];
            localBufferedReader.close();
        } catch (IOException ex) {

        }

        return cpuInfo;
    }


    private void getAllCpuInfo() {
        try {
            FileReader fr = new FileReader(CPU_CONFIG_PATH);
            BufferedReader br = new BufferedReader(fr);
            String text;
            List<CpuCore> cpuCores = new ArrayList<>();
            while ((text = br.readLine()) != null) {
                // Splits on every colon, so a value that itself holds a colon keeps only the part
                // before its first colon; lines without a colon are skipped.
                String[] split = text.split(":");
                if (split.length > 1) {
                    String key = split[0].trim();
                    String value = split[1].trim();
                    // Key matching is case sensitive: "Processor" names the chip, while each
                    // lower-case "processor" line marks one core, so the list size is the core
                    // count.
                    if ("Processor".equals(key)) {
                        cpu.setProcessor(value);
                    } else if ("Hardware".equals(key)) {
                        cpu.setHardware(value);
                    } else if ("processor".equals(key)) {
                        cpuCores.add(new CpuCore());
                    }
                }
            }
            // Only reached when the whole file was read; after an exception the core list stays
            // null and the constructor skips its loop.
            cpu.setCpuCores(cpuCores);
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Cpu getCpu() {
        return cpu;
    }

    public float getMaxCpu() {
        // Converts kHz to GHz and rounds up to two decimals; e.g. 2016000 becomes 2.016 and then
        // 2.02.
        BigDecimal bigDecimal = BigDecimal.valueOf(maxCpu / 1000000f);
        return bigDecimal.setScale(2, BigDecimal.ROUND_UP).floatValue();
    }


    /**
     * Reads cpu0's current scaling frequency in kHz; returns 0 if the file cannot be opened or
     * read.
     */
    public static int getCurCPU() {
        FileReader fr = null;
        int cur = 0;
        BufferedReader br = null;
        try {
            fr = new FileReader(CurPath);
            br = new BufferedReader(fr);
            cur = Integer.parseInt(br.readLine().trim());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cur;
    }

    /**
     * Reads the maximum frequency of core n from its own cpufreq directory, in kHz; returns 0 when
     * that core's file is missing or unreadable.
     */
    public static int getMaxCPU(int n) {
        FileReader fr = null;
        int max = 0;
        BufferedReader br = null;
        try {
            fr = new FileReader("/sys/devices/system/cpu/cpu" + n + "/cpufreq/cpuinfo_max_freq");
            br = new BufferedReader(fr);
            max = Integer.parseInt(br.readLine().trim());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return max;
    }

    /**
     * Same read as getCurCPU, but of cpu0's minimum hardware frequency.
     */
    public static int getMinCPU() {
        FileReader fr = null;
        int min = 0;
        BufferedReader br = null;
        try {
            fr = new FileReader(MinPath);
            br = new BufferedReader(fr);
            min = Integer.parseInt(br.readLine().trim());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return min;
    }

    /**
     * Holder for the parsed /proc/cpuinfo fields; being a non-static inner class, it is created
     * only through a CpuInfo object.
     */
    public class Cpu {
        private String processor = "";
        private String hardware = "";
        private List<CpuCore> cpuCores;

        public List<CpuCore> getCpuCores() {
            return cpuCores;
        }

        public String getHardware() {
            return hardware;
        }

        public String getProcessor() {
            return processor;
        }

        public void setCpuCores(List<CpuCore> cpuCores) {
            this.cpuCores = cpuCores;
        }

        public void setHardware(String hardware) {
            this.hardware = hardware;
        }

        public void setProcessor(String processor) {
            this.processor = processor;
        }
    }

    /**
     * One empty marker per processor line; callers use only how many there are.
     */
    public class CpuCore {
        private int processor;

    }
}
