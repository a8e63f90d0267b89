package com.teltarix.server;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The outcome of an SDK call or a server request: a code (200 is success; 1001 no network, 2001
 * timeout, 2002 exception, 4000 bad argument, other values are HTTP status codes or the server's
 * own), a description, the content, the reply's header fields and extra named values.
 */
public class KeyBaseResult<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int SUCCESS = 200;

    private final int code;
    private final String description;
    private final T content;
    private final Map<String, List<String>> headerFields;
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    protected KeyBaseResult(int code, String description, Map<String, List<String>> headerFields, T content) {
        this.code = code;
        this.description = description;
        this.headerFields = headerFields;
        this.content = content;
    }

    /** A copy of another result, whose content must be of this result's type. */
    @SuppressWarnings("unchecked")
    protected KeyBaseResult(KeyBaseResult<?> result) {
        this(result.code, result.description, result.headerFields, (T) result.content);
        values.putAll(result.values);
    }

    public static <T> KeyBaseResult<T> getResult(int code) {
        return new KeyBaseResult<>(code, null, null, null);
    }

    public static <T> KeyBaseResult<T> getResult(int code, String description) {
        return new KeyBaseResult<>(code, description, null, null);
    }

    public static KeyBaseResult<String> getResult(int code, String description, Map<String, List<String>> headerFields, String content) {
        return new KeyBaseResult<>(code, description, headerFields, content);
    }

    public static KeyBaseResult<String> getSuccessResult(Map<String, List<String>> headerFields, String content) {
        return new KeyBaseResult<>(SUCCESS, null, headerFields, content);
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public T getContent() {
        return content;
    }

    public Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [code=" + code + ", description=" + description + ", content=" + content
                + (values.isEmpty() ? "" : ", " + values) + "]";
    }
}
