package com.dralatec.traceback.integration;

/** An HTTP answer: its body (getBody) and its status (getDetail). */
public final class Record {
    private final String body;
    private final Detail detail;

    public Record(String body, int code, String message) {
        this.body = body;
        this.detail = new Detail(code);
    }

    public String getBody() {
        return body;
    }

    public Detail getDetail() {
        return detail;
    }

    public static final class Detail {
        private final int code;

        Detail(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
