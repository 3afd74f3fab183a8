package base;

import android.content.Intent;

/**
 * Hands the result of a picker or dialog back to the screen that opened it.
 */
public interface OnSetResult {
    /**
     * Each picker and the screen it returns to agree on the extras inside data.
     */
    void setResult(Intent data);
}
