/*
 * Stand-in for the AWS SDK's S3 upload handle (stubs/: S3 cannot be reached from here).
 * The copy runs on its own thread; waitForUploadResult waits for it and reports its failure.
 */
package com.amazonaws.mobileconnectors.s3.transfermanager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Upload {
    private final Thread copier;
    private IOException failure;

    Upload(final File source, final File target) {
        copier = new Thread(new Runnable() {
            public void run() {
                try {
                    Files.createDirectories(target.getParentFile().toPath());
                    Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    failure = e;
                }
            }
        }, "s3-upload");
        copier.start();
    }

    public void waitForUploadResult() throws InterruptedException {
        copier.join();
        if (failure != null) {
            throw new IllegalStateException("Upload failed", failure);
        }
    }
}
