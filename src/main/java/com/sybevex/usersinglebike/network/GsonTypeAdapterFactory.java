/*
 * A Gson TypeAdapterFactory that wraps the adapter of every type. Writing goes straight to the
 * wrapped adapter. Reading first parses the input into a JsonElement tree. JSON objects that carry
 * a "state" key have their "body" reshaped: inside an object body, "list" and "imgs" become JSON
 * null unless they are arrays; inside an array body, each element object's "img" becomes null
 * unless it is an array; a body that is neither object nor array becomes null. The edited tree is
 * logged and then deserialised by the wrapped adapter.
 */
package com.sybevex.usersinglebike.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.orhanobut.logger.Logger;

import java.io.IOException;

public class GsonTypeAdapterFactory implements TypeAdapterFactory {
    /**
     * Key whose presence turns on the body reshaping. An empty name turns it off entirely.
     */
    private String codeElementName = "state";
    private String infoElementName = "reason";
    private String successCode = "0";
    private String loseCode = "2";

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so the wrapped adapter never calls back into it
        // and recursion is avoided.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementTypeAdapter = gson.getAdapter(JsonElement.class);

        // nullSafe makes a JSON null read as null and a null value write as null, so read never
        // sees a null token.
        return new TypeAdapter<T>() {

            // 写入JSON:Java对象->JSON数据
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            // 读取JSON: JSON数据-Java对象
            @Override
            public T read(JsonReader in) throws IOException {
                JsonElement jsonElement = elementTypeAdapter.read(in);

                // Arrays and primitives at the top level are passed through unchanged.
                if (!jsonElement.isJsonObject()) {
                    return delegate.fromJsonTree(jsonElement);
                }
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                // Objects without the "state" key are deserialised unchanged.
                if (TextUtils.isEmpty(codeElementName) || !jsonObject.has(codeElementName)) {
                    return delegate.fromJson(jsonObject.toString());
                }

                // toString reads a JSON null or an object as well, where getAsString would throw.
                jsonObject.get(codeElementName).toString();
                if (!TextUtils.isEmpty(infoElementName) && jsonObject.has(infoElementName)) {
                    jsonObject.get(infoElementName).toString();
                }

                // null out "body" entries that are not of the expected array shape
                if (jsonObject.has("body")) {
                    JsonElement body = jsonObject.get("body");
                    if (body.isJsonObject()) {
                        JsonObject result = body.getAsJsonObject();

                        if (result.has("list")) {
                            JsonElement list = result.get("list");
                            if (!list.isJsonArray()) {
                                // replace the "list" element with null
                                result.add("list", null);
                            }
                        }

                        if (result.has("imgs")) {
                            JsonElement imgs = result.get("imgs");
                            if (!imgs.isJsonArray()) {
                                // replace the "imgs" element with null
                                result.add("imgs", null);
                            }
                        }

                    } else if (body.isJsonArray()) {

                        JsonArray array = body.getAsJsonArray();
                        JsonObject tmp;
                        for (int i= 0; i< array.size(); i++) {
                            JsonElement ele = array.get(i);
                            if (ele.isJsonObject()) {

                                tmp = ele.getAsJsonObject();
                                if (tmp.has("img")) {
                                    JsonElement img = tmp.get("img");
                                    if (!img.isJsonArray()) {
                                        // replace the "img" element with null
                                        tmp.add("img", null);
                                    }
                                }
                            }
                        }

                    } else {
                        // A primitive or JSON-null body becomes null, so a body field of object or
                        // list type reads as null.
                        jsonObject.add("body", null);
                    }
                }
                Logger.d(jsonObject.toString());
                // The edited tree is turned back into a string and parsed again by the wrapped
                // adapter.
                return delegate.fromJson(jsonObject.toString());
            }
        }.nullSafe();
    }
}
