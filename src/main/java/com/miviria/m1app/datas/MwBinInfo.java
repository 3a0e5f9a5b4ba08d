/*
 * Decodes a fixed 17-byte header: one command byte, an 8-byte file name, a 4-byte file size and a
 * 4-byte checksum. The name, size and checksum are decoded by `Consts` helpers. Input of any other
 * length only leaves the defaults: `cmd` 0, null name and data, and size and checksum 0.
 */
package com.miviria.m1app.datas;

import com.miviria.m1app.utils.consts.Consts;

import java.util.Arrays;

public class MwBinInfo {

    private static final String TAG = "MwBinInfo";

    int cmd = 0x00;
    byte[] rawData;
    String fileName;
    long fileSize;
    long checkSum;

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setCheckSum(long checkSum) {
        this.checkSum = checkSum;
    }

    public long getCheckSum() {
        return checkSum;
    }

    public MwBinInfo(byte[] rawBinInfo) {

        if (rawBinInfo.length == 17) {

            setRawData(rawBinInfo);
            // Masking with `0x00FF` turns the signed byte into 0..255, so byte -1 becomes 255.
            setCmd(0x00FF & rawBinInfo[0]);

            // `copyOfRange` excludes its end index, so the slices are bytes 1–8, 9–12 and 13–16.
            byte[] fileName = Arrays.copyOfRange(rawBinInfo, 1, 9);
            byte[] fileSize = Arrays.copyOfRange(rawBinInfo, 9, 13);
            byte[] checkSum = Arrays.copyOfRange(rawBinInfo, 13, 17);

            setFileName(Consts.realFileName(fileName));
            setFileSize(Consts.bytesToLongLSB(fileSize));
            setCheckSum(Consts.bytesToLongLSB(checkSum));

        }

    }

}
