package com.hl.mromrs.model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts bytes as they are read and reports upload progress to the listener. Bulk reads fall back
 * to InputStream's default, which calls read() once per byte, so every byte is counted.
 */
public class ProgressInputStream extends InputStream {
    private static final int BUFFER_SIZE = 10240;
    private InputStream source;
    private long bytesRead;
    private boolean closed;
    private FtpClient.UploadListener listener;
    private File file;
    private long totalSize;
    private double stepSize;
    private long lastReported;
    private FtpClient.TransferProgress progress;
    private long currentTime;
    private long lastTime;

    public ProgressInputStream(InputStream source, FtpClient.UploadListener listener, File file) {
        this.source = source;
        this.bytesRead = 0;
        this.lastReported = 0;
        this.listener = listener;
        this.file = file;
        this.closed = false;
        this.currentTime = lastTime = System.currentTimeMillis();
        this.totalSize = file.length();
        // Bytes per percent: a 2,000,000-byte file gives 20000.0.
        this.stepSize = (totalSize * 1.0 / 100.0);
        this.progress = new FtpClient.TransferProgress();
    }

    @Override
    public int read() throws IOException {
        int readBytes = source.read();
        return countBytes(readBytes);
    }

    @Override
    public void close() throws IOException {
        super.close();
        // A second close throws IOException.
        if (closed) {
            throw new IOException("already closed");
        }
        closed = true;
        source.close();
    }

    // read() returns a single byte value, so each successful read counts as one byte
    private int countBytes(int readBytes) {
        if (readBytes >= 0) {
            bytesRead += 1;
        }
        lastReported = reportProgress(bytesRead, lastReported);
        return readBytes;
    }

    // Reports progress every 5 percent and on completion
    private long reportProgress(long bytesRead, long lastReported) {
        double read = (bytesRead - lastReported) * 1.0;
        double step = read / stepSize;
        // Completion is reported once, when a read brings bytesRead to the file length; the reads
        // that then find the end of the stream report nothing.
        if (step >= 5 || read > 0 && bytesRead == totalSize) {
            currentTime = System.currentTimeMillis();
            long deltaTime = currentTime - lastTime;
            double deltaMillis = deltaTime * 1.0;

            progress.setBytes(bytesRead);
            progress.setElapsedTime(progress.getElapsedTime() + deltaTime);
            // For example, 1,048,576 bytes over 1000 ms gives 1 × 1000 × 8 / 1000 = 8.0.
            double speed = read / (1024 * 1024) * 1000 * 8 / deltaMillis;
            progress.setSpeed(speed);

            listener.onProgress("ftp文件正在上传",
                    bytesRead * 1.0 / stepSize, progress, file);

            // Both marks advance only on a report, so the next interval is measured from the last
            // report.
            lastTime = currentTime;
            lastReported = bytesRead;
        }
        return lastReported;
    }
}
