package com.teltarix;

import com.teltarix.server.KeyBaseResult;

/** The outcome of a game SDK call, handed to its KGResultCallback. */
public class KGResult<T> extends KeyBaseResult<T> {
    private static final long serialVersionUID = 1L;

    protected KGResult(int code, String description, T content) {
        super(code, description, null, content);
    }

    public static <T> KGResult<T> getSuccessResult() {
        return getSuccessResult(null);
    }

    public static <T> KGResult<T> getSuccessResult(T content) {
        return new KGResult<>(SUCCESS, null, content);
    }

    public static <T> KGResult<T> getResult(int code, String description) {
        return new KGResult<>(code, description, null);
    }

    /** The code of an SDK error: its HTTP status for an API error, 4000 for one on this side. */
    public static <T> KGResult<T> getErrorResult(Throwable error) {
        int code = error instanceof com.kakao.sdk.common.model.ApiError
                ? ((com.kakao.sdk.common.model.ApiError) error).getStatusCode() : 4000;
        return new KGResult<>(code, error.getMessage(), null);
    }
}
