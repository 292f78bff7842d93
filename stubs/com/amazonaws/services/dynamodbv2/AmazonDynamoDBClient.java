/*
 * Stand-in for the DynamoDB client (a cloud table, not rebuilt): its tables are read from the
 * local JSON file named by the system property onyx.remoteconfig.file.
 */
package com.amazonaws.services.dynamodbv2;

import com.amazonaws.auth.AWSCredentials;

import java.io.File;

public class AmazonDynamoDBClient {
    public static final String TABLES_FILE_PROPERTY = "onyx.remoteconfig.file";
    private final AWSCredentials credentials;

    public AmazonDynamoDBClient(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    /** The file that holds the tables, {"tableName": {"hashKey": {attributes}}}, or null. */
    public File tablesFile() {
        String path = System.getProperty(TABLES_FILE_PROPERTY);
        return path == null ? null : new File(path);
    }
}
