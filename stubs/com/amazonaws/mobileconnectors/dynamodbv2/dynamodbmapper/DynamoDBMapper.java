/*
 * Stand-in for the DynamoDB mapper (a cloud table, not rebuilt): load reads an item of the
 * class's @DynamoDBTable from the client's local tables file and fills it through the setters of
 * its @DynamoDBAttribute getters.
 */
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public class DynamoDBMapper {
    private final AmazonDynamoDBClient client;

    private DynamoDBMapper(AmazonDynamoDBClient client) {
        this.client = client;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Reads the local JSON file named by the client, where the library sends a request to
     * DynamoDB. A missing file, table or item gives null, and any read or mapping failure becomes
     * an IllegalStateException.
     */
    public <T> T load(Class<T> itemClass, Object hashKey) {
        File file = client.tablesFile();
        if (file == null || !file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject tables = JsonParser.parseReader(reader).getAsJsonObject();
            JsonObject table = tables.getAsJsonObject(itemClass.getAnnotation(DynamoDBTable.class).tableName());
            JsonObject item = table == null ? null : table.getAsJsonObject(String.valueOf(hashKey));
            if (item == null) {
                return null;
            }
            T result = itemClass.getDeclaredConstructor().newInstance();
            Gson gson = new Gson();
            for (Method getter : itemClass.getMethods()) {
                DynamoDBAttribute attribute = getter.getAnnotation(DynamoDBAttribute.class);
                JsonElement value = attribute == null ? null : item.get(attribute.attributeName());
                if (value != null) {
                    Method setter = itemClass.getMethod("s" + getter.getName().substring(1), getter.getReturnType());
                    Object parsed = gson.fromJson(value, getter.getGenericReturnType());
                    setter.invoke(result, parsed);
                }
            }
            return result;
        } catch (Exception e) {
            throw new IllegalStateException("cannot load item " + hashKey, e);
        }
    }

    public static class Builder {
        private AmazonDynamoDBClient client;

        public Builder dynamoDBClient(AmazonDynamoDBClient client) {
            this.client = client;
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration configuration) {
            return this;
        }

        public DynamoDBMapper build() {
            return new DynamoDBMapper(client);
        }
    }
}
