/*
 * Stand-in for the AWS SDK's credentials type (stubs/: S3 cannot be reached from here).
 */
package com.amazonaws.auth;

public interface AWSCredentials {
}
