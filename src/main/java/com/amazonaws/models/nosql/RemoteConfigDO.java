/*
 * Maps one row of a DynamoDB table, keyed by userId, to a plain object that the DynamoDB mapper
 * fills through the setters and reads through the annotated getters. The two nested string maps
 * are stored as attributes of that same row.
 */
package com.amazonaws.models.nosql;

import android.support.annotation.Keep;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.Map;

@DynamoDBTable(tableName = "onyxcamerarelease-mobilehub-1699835068-RemoteConfig")

@Keep
public class RemoteConfigDO {
    /**
     * Outer keys map to inner string-to-string maps; the mapper stores and loads both levels as
     * one attribute.
     */
    private Map<String, Map<String, String>> _buildModels;
    private Map<String, Map<String, String>> _licenseKeys;
    private String _userId;

    @DynamoDBAttribute(attributeName = "buildModels")
    public Map<String, Map<String, String>> getBuildModels() {
        return _buildModels;
    }

    @DynamoDBAttribute(attributeName = "licenseKeys")
    public Map<String, Map<String, String>> getLicenseKeys() {
        return _licenseKeys;
    }

    /**
     * userId is the table's hash key, so each userId identifies exactly one row of this object.
     */
    @DynamoDBHashKey(attributeName = "userId")
    @DynamoDBAttribute(attributeName = "userId")
    public String getUserId() {
        return _userId;
    }

    public void setBuildModels(final Map<String, Map<String, String>> _buildModels) {
        this._buildModels = _buildModels;
    }
    public void setLicenseKeys(final Map<String, Map<String, String>> _licenseKeys) {
        this._licenseKeys = _licenseKeys;
    }
    public void setUserId(final String _userId) {
        this._userId = _userId;
    }

}
