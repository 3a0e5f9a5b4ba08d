/*
 * Copies a file's whole contents to another path through NIO channels, creating or truncating the
 * destination first.
 */
package com.miviria.m1app.frgs.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileHandle {

    public static void copyFile(File sourceFile, File destFile) throws IOException {
        FileInputStream inputStream = new FileInputStream(sourceFile);
        FileOutputStream outputStream = new FileOutputStream(destFile);

        FileChannel inputChannel = inputStream.getChannel();
        FileChannel outputChannel = outputStream.getChannel();

        // Copies from position 0 for the source's size as measured at this call.
        inputChannel.transferTo(0, inputChannel.size(), outputChannel);

        inputStream.close();
        outputStream.close();
    }

}
