/*
 * Stand-in for the AWS SDK's S3 TransferManager (stubs/: S3 cannot be reached from here).
 * An upload copies the file into a local bucket folder: <amrm.s3.dir>/<bucket>/<key>, where the
 * system property amrm.s3.dir defaults to <java.io.tmpdir>/amrm-s3.
 */
package com.amazonaws.mobileconnectors.s3.transfermanager;

import com.amazonaws.auth.AWSCredentials;

import java.io.File;

public class TransferManager {
    private boolean shutDown;

    public TransferManager(AWSCredentials credentials) {
    }

    public Upload upload(String bucketName, String key, File file) {
        if (shutDown) {
            throw new IllegalStateException("TransferManager is shut down");
        }
        File bucket = new File(System.getProperty("amrm.s3.dir",
                new File(System.getProperty("java.io.tmpdir"), "amrm-s3").getPath()), bucketName);
        return new Upload(file, new File(bucket, key));
    }

    public void shutdownNow() {
        shutDown = true;
    }
}
