/*
 * Appends the PrefsStore string stored under the given key to the caller's builder, then puts the
 * builder's full text into the map under headerName.
 */
package com.valvano.reader;

import android.content.Context;

import java.util.Map;

public final class HeaderHelper {
    public static void addAuthHeader(Context context, String auth, StringBuilder builder, Map<String, String> hashMap, String headerName) {
        builder.append(PrefsStore.getInstance(context).getString(auth));
        String header = builder.toString();
        hashMap.put(headerName, header);
    }
}
