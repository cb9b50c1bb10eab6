// Stand-in for RxActivityResult 2's Result (rx_activity_result2) written for this project.
package rx_activity_result2;

import android.content.Intent;

/** The outcome of an activity started for result, with the UI that received it. */
public class Result<T> {
    private final T targetUI;
    private final int resultCode;
    private final Intent data;

    public Result(T targetUI, int resultCode, Intent data) {
        this.targetUI = targetUI;
        this.resultCode = resultCode;
        this.data = data;
    }

    public T targetUI() {
        return targetUI;
    }

    public int resultCode() {
        return resultCode;
    }

    public Intent data() {
        return data;
    }
}
