/*
 * Stand-in for the AWS SDK's key pair credentials (stubs/: S3 cannot be reached from here).
 * The local bucket folder needs no keys, so they are not kept.
 */
package com.amazonaws.auth;

public class BasicAWSCredentials implements AWSCredentials {

    public BasicAWSCredentials(String accessKey, String secretKey) {
    }
}
