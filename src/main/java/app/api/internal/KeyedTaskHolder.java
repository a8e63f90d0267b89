package app.api.internal;

public final class KeyedTaskHolder {
    public final ApiKey<?> key;
    /**
     * Each holder gets its own new Boolean task, paired with the key.
     */
    public final w3.j_2<Boolean> task = new w3.j_2<>();

    public KeyedTaskHolder(ApiKey<?> key) {
        this.key = key;
    }
}
