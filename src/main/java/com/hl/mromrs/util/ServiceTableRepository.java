/*
 * Loads service entries from the HTTPService.csv asset once, on the first getInstance call, into a
 * list of ServiceTable objects, and afterwards hands out that same list. Later getInstance calls
 * return the first instance and ignore their context argument.
 */
package com.hl.mromrs.util;

import android.content.Context;

import com.hl.mromrs.db.ServiceTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ServiceTableRepository {
    private static ServiceTableRepository instance;
    private        Context                context;
    private        List<ServiceTable>     tables = new ArrayList<>();
    private ServiceTableRepository(Context context) {
        this.context = context;
    }
    public static ServiceTableRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceTableRepository(context);
            instance.loadTables();
        }
        return instance;
    }
    private void loadTables() {
        try (InputStream inputStream = context.getAssets().open("HTTPService.csv")) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            List<String> strings = new ArrayList<>();
            String string;
            while ((string = bufferedReader.readLine()) != null) {
                strings.add(string);
            }
            // 去掉表头行
            strings.remove(0);
            // Fields 1 to 5 become name, url, category and two flags, and field 0 is not read.
            for (String str : strings) {
                // A plain split with no quoting that drops trailing empty fields, so a row with
                // fewer than six fields throws ArrayIndexOutOfBoundsException; parseBoolean is
                // true only for "true" in any letter case.
                String[] strings1 = str.split(",");
                ServiceTable serviceTable = new ServiceTable();
                serviceTable.setName(strings1[1]);
                serviceTable.setUrl(strings1[2]);
                serviceTable.setCategory(strings1[3]);
                serviceTable.setWebDefault(Boolean.parseBoolean(strings1[4]));
                serviceTable.setConnectDefault(Boolean.parseBoolean(strings1[5]));
                tables.add(serviceTable);
            }

        } catch (IOException e) {
            // Rows are parsed only after the whole file is read, so an IOException leaves the list
            // empty.
            e.printStackTrace();
        }
    }

    public List<ServiceTable> getTables() {
        // Returns the internal list itself, so every caller shares it and can change it.
        return tables;
    }
}
