/*
 * Holds CPU frequency, temperature and per-clock time counters, and packs them into or reads them
 * from a byte buffer through SvpUtil helpers. getData and setData walk one layout: two 32-bit
 * fields, then three entries of clock, a 4-byte reserved gap and a 64-bit seconds count. Each
 * returns the offset just past what it handled.
 */
package com.belrevo.sdk.model;

import com.belrevo.sdk.util.SvpUtil;

public class CpuInfo extends SvpPayload {

    public class CpuStatus {
        public int  clock;
        public int  reserved;
        public long seconds;
    }

    /**
     * The byte layout holds exactly this many entries, so changing it changes the record size.
     */
    public static final int CPU_CLOCK_COUNT = 3;
    public int    curFreq;
    public int    temperature;
    public CpuStatus[] timeInState;

    public CpuInfo() {
        // Every entry is created before clearData runs, because clearData writes into each
        // element.
        timeInState = new CpuStatus[CPU_CLOCK_COUNT];
        for (int i = 0; i < CPU_CLOCK_COUNT; i++) {
            timeInState[i] = new CpuStatus();
        }

        clearData();
    }

    @Override
    public void clearData() {
        curFreq = 0;
        temperature = 0;

        for (int i = 0; i < timeInState.length; i++) {
            timeInState[i].clock = 0;
            timeInState[i].reserved = 0;
            timeInState[i].seconds = 0;
        }
    }

    @Override
    public int getData(byte[] data, int offset) {
        offset = SvpUtil.convertInt32ToByte(curFreq, data, offset);
        offset = SvpUtil.convertInt32ToByte(temperature, data, offset);

        for (int i = 0; i < CPU_CLOCK_COUNT; i++) {
            offset = SvpUtil.convertInt32ToByte(timeInState[i].clock, data, offset);
            // Skips the four reserved bytes without writing them, keeping each entry at 16 bytes
            // as setData expects.
            offset += 4;
            offset = SvpUtil.convertInt64ToByte(timeInState[i].seconds, data, offset);
        }
        return offset;
    }

    @Override
    public int setData(byte[] data, int offset) {
        curFreq = SvpUtil.convertInt32ToInt(data, offset);
        offset += 4;
        temperature = SvpUtil.convertInt32ToInt(data, offset);
        offset += 4;

        // From offset 0 this ends at 8 + 3 × 16 = 56.
        for (int i = 0; i < CPU_CLOCK_COUNT; i++) {
            timeInState[i].clock = SvpUtil.convertInt32ToInt(data, offset);
            offset += 4;
            offset += 4; // reserved
            timeInState[i].seconds = SvpUtil.convertInt64ToInt64(data, offset);
            offset += 8;
        }
        return offset;
    }
}
